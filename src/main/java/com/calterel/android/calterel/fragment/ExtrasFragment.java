/*
 * Shows a subscription paywall with three plans, fills in their prices once the billing product
 * list arrives, and starts a purchase for the plan the user picked. onCreateView inflates the
 * layout and caches the views, then onViewCreated requests the available subscriptions and wires
 * up the click handlers. The three plan buttons share selectedProductIndex with the continue
 * button, which uses it to index productDetailsList, whose slots 0, 1 and 2 are filled by product
 * id in the billing callback. Other handlers open the privacy and terms URLs from remote config, a
 * redeem-code dialog and an info dialog.
 */
package com.calterel.android.calterel.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.ProductDetails;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.manager.BillingManager;
import com.calterel.android.calterel.manager.FirebaseRemoteConfigManager;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.utils.AnalyticsUtils;

import java.util.List;

public class ExtrasFragment extends Fragment {
    private TextView majorPlan;
    private TextView majorPlanPrice;
    private TextView majorPlanPriceMontly;
    private TextView freeTrial;
    private TextView midPlan;
    private TextView midPlanPrice;
    private TextView midPlanPriceMontly;
    private TextView lowerPlan;
    private TextView lowerPlanPrice;

    private TextView privacy;
    private TextView terms;
    private TextView extraCode;
    private View view;
    /**
     * Price text of the EXTRA_SUB_ANNUALE product, kept so the major plan button can rebuild the
     * continue info text after another plan was chosen; it stays null until the billing callback
     * sees that product.
     */
    private String annualFormattedPrice;

    private TextView information;
    private LinearLayout majorPlanButton;
    private LinearLayout midPlanButton;
    private LinearLayout lowerPlanButton;
    private LinearLayout continueButton;
    private TextView continueTitle;
    private TextView continueSubtitle;
    private TextView continueInfos;

    /**
     * Index into productDetailsList of the chosen plan: 0 is EXTRA_SUB_ANNUALE, 1 is
     * EXTRA_SUB_SEMESTRALE and 2 is EXTRA_SUB_MENSILE. It starts at 0, which matches the continue
     * texts the billing callback sets first.
     */
    private int selectedProductIndex = 0;

    /**
     * Null until the billing callback runs, then three slots filled by product id; a slot stays
     * null if its product is not returned.
     */
    private ProductDetails[] productDetailsList;

    public ExtrasFragment() {

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        String name = "Extras";
        AnalyticsUtils.getInstance().sendScreenView(getActivity(), name);

        // Turns the drawer toggle back on. Phones (R.bool.isTablet false) get the menu icon, while
        // tablets have their navigation icon cleared.
        FragmentsManager.getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(true);
        if (!getContext().getResources().getBoolean(R.bool.isTablet)) {
            FragmentsManager.getInstance().getMainActivity().getToolbar().setNavigationIcon(R.drawable.header_menu_icon);
        } else {
            FragmentsManager.getInstance().getMainActivity().getToolbar().setNavigationIcon(null);
        }
        FragmentsManager.getInstance().getMainActivity().getSupportActionBar().setTitle("");

        // The view is not attached here (attachToRoot false), because the fragment manager adds
        // the returned view itself.
        view = inflater.inflate(R.layout.fragment_extras, container, false);

        majorPlanButton = view.findViewById(R.id.major_plan_button);
        midPlanButton = view.findViewById(R.id.mid_plane_button);
        lowerPlanButton = view.findViewById(R.id.lower_plan_button);
        continueButton = view.findViewById(R.id.continue_button);

        majorPlan = view.findViewById(R.id.major_plan);
        majorPlanPrice = view.findViewById(R.id.major_plan_price);
        majorPlanPriceMontly = view.findViewById(R.id.major_plan_price_monthly);
        freeTrial = view.findViewById(R.id.free_trial);
        midPlan = view.findViewById(R.id.mid_plan);
        midPlanPrice = view.findViewById(R.id.mid_plan_price);
        midPlanPriceMontly = view.findViewById(R.id.mid_plan_price_montly);
        lowerPlan = view.findViewById(R.id.lower_plan);
        lowerPlanPrice = view.findViewById(R.id.lower_plan_price);

        information = view.findViewById(R.id.extra_service_info);

        terms = view.findViewById(R.id.terms);
        privacy = view.findViewById(R.id.privacy);
        extraCode = view.findViewById(R.id.extra_code);

        continueTitle = view.findViewById(R.id.extra_continue_title);
        continueSubtitle = view.findViewById(R.id.extra_continue_subtitle);
        continueInfos = view.findViewById(R.id.extra_continue_info_text);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The getFakeAbBG view is hidden only while this screen is resumed, and leaving the screen
        // shows it again.
        FragmentsManager.getInstance().getMainActivity().getFakeAbBG().setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentsManager.getInstance().getMainActivity().getFakeAbBG().setVisibility(View.GONE);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The callback replaces productDetailsList with a fresh three-slot array and routes each
        // product by id. It calls getString and getView, so it needs the fragment to still be
        // attached when it runs.
        BillingManager.getInstance(getContext()).getAvailableSubscriptions(productDetailsList -> {
            this.productDetailsList = new ProductDetails[3];
            for(ProductDetails productDetails : productDetailsList) {
                String formattedPrice = "";
                float price = 0;
                // Any exception in this block, such as an empty offer or phase list, leaves
                // formattedPrice empty and price 0, so the plan shows an empty price and 0 per
                // month.
                try {
                    if(productDetails.getSubscriptionOfferDetails() != null) {
                        int priceIndex = 0;
                        // Takes the last pricing phase of the first offer, so any phases before it
                        // are skipped; for example, with two phases priceIndex is 1.
                        priceIndex = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().size() - 1;
                        formattedPrice = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(priceIndex).getFormattedPrice();
                        // Converts micros to units; for example, 29990000 micros gives 29.99f.
                        price = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(priceIndex).getPriceAmountMicros() / 1000000f;
                    }
                } catch (Exception e) {

                }
                // Ids are matched ignoring case. A product whose id matches none of the three
                // constants gets no slot and changes no text.
                if(productDetails.getProductId().equalsIgnoreCase(BillingManager.EXTRA_SUB_ANNUALE)) {
                    this.productDetailsList[0] = productDetails;
                    majorPlanPrice.setText(formattedPrice);
                    // The per-month figure is the price divided by 12; for example, 29.99 gives
                    // about 2.4992 before R.string.extra_sub_month formats it.
                    majorPlanPriceMontly.setText(getString(R.string.extra_sub_month, price/12));
                    annualFormattedPrice = formattedPrice;

                    // The continue texts start in the major plan state, in line with the default
                    // selectedProductIndex of 0.
                    continueTitle.setText(getString(R.string.continua));
                    continueSubtitle.setText(getString(R.string.continue_description, formattedPrice));

                    continueInfos.setText(getString(R.string.continue_info, formattedPrice));

                } else if (productDetails.getProductId().equalsIgnoreCase(BillingManager.EXTRA_SUB_SEMESTRALE)){
                    this.productDetailsList[1] = productDetails;
                    midPlanPrice.setText(formattedPrice);
                    // Divides by 6 instead of 12; for example, 18.00 gives 3.00 per month.
                    midPlanPriceMontly.setText(getString(R.string.extra_sub_month, price/6));
                } else if (productDetails.getProductId().equalsIgnoreCase(BillingManager.EXTRA_SUB_MENSILE)){
                    this.productDetailsList[2] = productDetails;
                    lowerPlanPrice.setText(formattedPrice);
                }
            }
            // The main container becomes visible only after every returned product has been
            // routed, even when some slots stayed null.
            getView().findViewById(R.id.main_container).setVisibility(View.VISIBLE);
        });

        // Each plan handler marks its own button selected and the other two deselected, colours
        // its own texts custom_blue and the rest white, resets the continue texts and sets
        // selectedProductIndex. The three handlers differ only in which plan they highlight.
        majorPlanButton.setOnClickListener((View v) -> {
            // Returns early when detached, because every drawable and colour lookup below needs a
            // context.
            if(getContext() == null) {
                return;
            }
            majorPlanButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.border_button_selected));
            midPlanButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.border_button_deselected));
            lowerPlanButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.border_button_deselected));

            majorPlan.setTextColor(ContextCompat.getColor(getContext(), R.color.custom_blue));
            majorPlanPrice.setTextColor(ContextCompat.getColor(getContext(), R.color.custom_blue));
            majorPlanPriceMontly.setTextColor(ContextCompat.getColor(getContext(), R.color.custom_blue));
            // freeTrial is coloured as part of the major plan, so it follows that plan's selection
            // state.
            freeTrial.setTextColor(ContextCompat.getColor(getContext(), R.color.custom_blue));

            midPlan.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            midPlanPrice.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            midPlanPriceMontly.setTextColor(ContextCompat.getColor(getContext(), R.color.white));

            lowerPlan.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            lowerPlanPrice.setTextColor(ContextCompat.getColor(getContext(), R.color.white));

            continueTitle.setText(getString(R.string.continua));
            continueSubtitle.setVisibility(View.VISIBLE);

            // Reuses the annual price cached by the billing callback rather than reading it from
            // productDetailsList.
            continueInfos.setText(getString(R.string.continue_info, annualFormattedPrice));

            selectedProductIndex = 0;
        });

        midPlanButton.setOnClickListener((View v) -> {
            if(getContext() == null) {
                return;
            }
            majorPlanButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.border_button_deselected));
            midPlanButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.border_button_selected));
            lowerPlanButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.border_button_deselected));

            majorPlan.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            majorPlanPrice.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            majorPlanPriceMontly.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            freeTrial.setTextColor(ContextCompat.getColor(getContext(), R.color.white));

            midPlan.setTextColor(ContextCompat.getColor(getContext(), R.color.custom_blue));
            midPlanPrice.setTextColor(ContextCompat.getColor(getContext(), R.color.custom_blue));
            midPlanPriceMontly.setTextColor(ContextCompat.getColor(getContext(), R.color.custom_blue));

            lowerPlan.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            lowerPlanPrice.setTextColor(ContextCompat.getColor(getContext(), R.color.white));

            // The mid and lower plans both use continua_2 and continue_info_2 and hide the
            // subtitle, which only the major plan shows.
            continueTitle.setText(getString(R.string.continua_2));
            continueSubtitle.setVisibility(View.GONE);

            continueInfos.setText(getString(R.string.continue_info_2));

            selectedProductIndex = 1;
        });

        lowerPlanButton.setOnClickListener((View v) -> {
            if(getContext() == null) {
                return;
            }
            majorPlanButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.border_button_deselected));
            midPlanButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.border_button_deselected));
            lowerPlanButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.border_button_selected));

            majorPlan.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            majorPlanPrice.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            majorPlanPriceMontly.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            freeTrial.setTextColor(ContextCompat.getColor(getContext(), R.color.white));

            midPlan.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            midPlanPrice.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            midPlanPriceMontly.setTextColor(ContextCompat.getColor(getContext(), R.color.white));

            lowerPlan.setTextColor(ContextCompat.getColor(getContext(), R.color.custom_blue));
            lowerPlanPrice.setTextColor(ContextCompat.getColor(getContext(), R.color.custom_blue));

            continueTitle.setText(getString(R.string.continua_2));
            continueSubtitle.setVisibility(View.GONE);

            continueInfos.setText(getString(R.string.continue_info_2));

            selectedProductIndex = 2;
        });

        privacy.setOnClickListener(v -> {
            // Calls setSkipLoadInterstitial(true) on MainActivity before an outside activity
            // starts. The terms, redeem and continue handlers make the same call first.
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).setSkipLoadInterstitial(true);
            }
            String url = FirebaseRemoteConfigManager.getInstance().getPrivacyPolicyUrl();
            try {
                // When no app can handle the URL, the ActivityNotFoundException is caught and the
                // tap does nothing.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
            }
        });
        terms.setOnClickListener(v -> {
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).setSkipLoadInterstitial(true);
            }
            String url = FirebaseRemoteConfigManager.getInstance().getEulaURL();
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
            }
        });
        extraCode.setOnClickListener(v -> {
            // The EditText is created fresh for each tap and read only when the positive button is
            // pressed.
            EditText edittext = new EditText(getContext());

            new MaterialAlertDialogBuilder(getContext())
                    .setTitle("Extra Code")
                    .setView(edittext)
                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                        if (getActivity() instanceof MainActivity) {
                            ((MainActivity) getActivity()).setSkipLoadInterstitial(true);
                        }
                        // The typed text is appended unchanged as the value of the code parameter.
                        String url = "https://play.google.com/redeem?code=" + edittext.getText();
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        getContext().startActivity(i);
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        });

        information.setOnClickListener(v -> {
            // The message is the remote config info text rendered as HTML, so its tags become
            // formatted text in the dialog.
            new MaterialAlertDialogBuilder(getContext())
                    .setTitle("Info")
                    .setMessage(Html.fromHtml(FirebaseRemoteConfigManager.getInstance().getExtraInfoText()))
                    .setPositiveButton(R.string.ok, null)
                    .show();
        });

        continueButton.setOnClickListener((View v) -> {
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).setSkipLoadInterstitial(true);
            }
            // Starts the purchase for whichever product the billing callback stored in the slot
            // chosen by selectedProductIndex.
            BillingManager.getInstance(getContext()).launchBillingFlow(getActivity(), productDetailsList[selectedProductIndex]);
        });
    }
}
