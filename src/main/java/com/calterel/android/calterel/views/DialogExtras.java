/*
 * A subscription plan chooser that offers three plans, a continue button and two exit actions.
 * inflateAndLoad inflates dialog_extras, whose root must be this class, and loadDialog binds every
 * child view. loadDialog then asks BillingManager for the available subscriptions and, in the
 * callback, fills a three-slot array and the price labels. Each plan button restyles all three
 * plans, rewrites the continue texts and records which slot is selected. The continue button
 * passes that slot's ProductDetails, or null, to the listener, which must be set before any tap.
 */
package com.calterel.android.calterel.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.ProductDetails;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.manager.BillingManager;

import java.util.List;

public class DialogExtras extends RelativeLayout {

    public interface DialogExtrasListener {
        void backToConsentPressed();

        void continueLimitedPressed();

        void purchaseItem(ProductDetails product);
    }

    /**
     * Null until the billing callback runs; then slot 0 holds EXTRA_SUB_ANNUALE, slot 1
     * EXTRA_SUB_SEMESTRALE and slot 2 EXTRA_SUB_MENSILE. A slot stays null if that product was not
     * returned.
     */
    private ProductDetails[] productDetailsList;
    /**
     * Starts at 0, so the first plan is selected even if the user never taps a plan button.
     */
    private int selectedProductIndex = 0;

    private LinearLayout majorPlanButton;
    private LinearLayout midPlanButton;
    private LinearLayout lowerPlanButton;
    private LinearLayout continueButton;
    private TextView majorPlan;
    private TextView majorPlanPrice;
    private TextView majorPlanPriceMontly;
    private TextView freeTrial;
    private TextView midPlan;
    private TextView midPlanPrice;
    private TextView midPlanPriceMontly;
    private TextView lowerPlan;
    private TextView lowerPlanPrice;
    private LinearLayout backToConsentButton;
    private RelativeLayout continueLimitedButton;
    private TextView continueSubtitle;
    private TextView continueTitle;
    private TextView continueInfos;
    private DialogExtrasListener listener;

    /**
     * Set by the billing callback from the first plan's price and reused when the first plan
     * button restores its info text.
     */
    private String annualFormattedPrice;

    public DialogExtras(Context context) {
        super(context);
    }

    /**
     * Inflated without a parent; the caller attaches the view and then calls setListener.
     */
    public static DialogExtras inflateAndLoad(Context context) {
        DialogExtras dialog = (DialogExtras) LayoutInflater.from(context).inflate(R.layout.dialog_extras, null, false);
        dialog.loadDialog();
        return dialog;
    }

    private void loadDialog() {
        majorPlanButton = findViewById(R.id.major_plan_button);
        midPlanButton = findViewById(R.id.mid_plane_button);
        lowerPlanButton = findViewById(R.id.lower_plan_button);
        continueButton = findViewById(R.id.continue_button);
        majorPlan = findViewById(R.id.major_plan);
        majorPlanPrice = findViewById(R.id.major_plan_price);
        majorPlanPriceMontly = findViewById(R.id.major_plan_price_monthly);
        freeTrial = findViewById(R.id.free_trial);
        midPlan = findViewById(R.id.mid_plan);
        midPlanPrice = findViewById(R.id.mid_plan_price);
        midPlanPriceMontly = findViewById(R.id.mid_plan_price_montly);
        lowerPlan = findViewById(R.id.lower_plan);
        lowerPlanPrice = findViewById(R.id.lower_plan_price);
        backToConsentButton = findViewById(R.id.back_to_consent);
        continueLimitedButton = findViewById(R.id.continue_limited_button);
        continueTitle = findViewById(R.id.extra_continue_title);
        continueSubtitle = findViewById(R.id.extra_continue_subtitle);
        continueInfos = findViewById(R.id.extra_continue_info_text);

        // The lambda parameter shadows the field of the same name, so the field is reached as
        // this.productDetailsList.
        BillingManager.getInstance(getContext()).getAvailableSubscriptions(productDetailsList -> {
            // A new three-slot array on each callback, so slots from an earlier result are not
            // kept.
            this.productDetailsList = new ProductDetails[3];
            for (ProductDetails productDetails : productDetailsList) {
                String prezzo = "";
                float prezzo1 = 0;
                try {
                    if (productDetails.getSubscriptionOfferDetails() != null) {
                        // Takes the last pricing phase of the first offer as the price shown for
                        // the product.
                        List<ProductDetails.PricingPhase> pricingPhases = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList();
                        prezzo = pricingPhases.get(pricingPhases.size() - 1).getFormattedPrice();
                        // Micros divided by one million, so 23990000 micros gives 23.99.
                        prezzo1 = pricingPhases.get(pricingPhases.size() - 1).getPriceAmountMicros() / 1000000f;
                    }
                } catch (Exception ignored) {
                }

                // Product ids are compared ignoring case. Ids that match none of the three
                // constants are skipped.
                if (productDetails.getProductId().equalsIgnoreCase(BillingManager.EXTRA_SUB_ANNUALE)) {
                    this.productDetailsList[0] = productDetails;
                    majorPlanPrice.setText(prezzo);
                    // Per-month figure for the first plan: 23.99 / 12 ≈ 2.00. The second plan
                    // divides by 6.
                    majorPlanPriceMontly.setText(getResources().getString(R.string.extra_sub_month, (prezzo1 / 12f)));
                    annualFormattedPrice = prezzo;

                    // Continue texts are filled for the first plan here because it is the default
                    // selection.
                    continueTitle.setText(getResources().getString(R.string.continua));
                    continueSubtitle.setText(getResources().getString(R.string.continue_description, prezzo));
                    continueInfos.setText(getResources().getString(R.string.continue_info, prezzo));
                } else if (productDetails.getProductId().equalsIgnoreCase(BillingManager.EXTRA_SUB_SEMESTRALE)) {
                    this.productDetailsList[1] = productDetails;
                    midPlanPrice.setText(prezzo);
                    midPlanPriceMontly.setText(getResources().getString(R.string.extra_sub_month, (prezzo1 / 6f)));
                } else if (productDetails.getProductId().equalsIgnoreCase(BillingManager.EXTRA_SUB_MENSILE)) {
                    this.productDetailsList[2] = productDetails;
                    lowerPlanPrice.setText(prezzo);
                }
            }
        });

        // Shows the first plan as selected, puts back the subtitle and the annual price text that
        // the other two buttons hide or replace, and selects slot 0.
        majorPlanButton.setOnClickListener(v -> {
            if (getContext() != null) {
                majorPlanButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.border_button_extra_selected));
                midPlanButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.border_button_extra_deselected));
                lowerPlanButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.border_button_extra_deselected));
                majorPlan.setTextColor(ContextCompat.getColor(getContext(), R.color.base_cmp));
                majorPlanPrice.setTextColor(ContextCompat.getColor(getContext(), R.color.base_cmp));
                majorPlanPriceMontly.setTextColor(ContextCompat.getColor(getContext(), R.color.base_cmp));
                freeTrial.setTextColor(ContextCompat.getColor(getContext(), R.color.base_cmp));
                midPlan.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                midPlanPrice.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                midPlanPriceMontly.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                lowerPlan.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                lowerPlanPrice.setTextColor(ContextCompat.getColor(getContext(), R.color.white));

                continueTitle.setText(getResources().getString(R.string.continua));
                continueSubtitle.setVisibility(View.VISIBLE);
                continueInfos.setText(getResources().getString(R.string.continue_info, annualFormattedPrice));
                selectedProductIndex = 0;
            }
        });

        // Shows the second plan as selected, hides the continue subtitle, uses the non-priced
        // continue texts and selects slot 1.
        midPlanButton.setOnClickListener(v -> {
            if (getContext() != null) {
                majorPlanButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.border_button_extra_deselected));
                midPlanButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.border_button_extra_selected));
                lowerPlanButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.border_button_extra_deselected));
                majorPlan.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                majorPlanPrice.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                majorPlanPriceMontly.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                freeTrial.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                midPlan.setTextColor(ContextCompat.getColor(getContext(), R.color.base_cmp));
                midPlanPrice.setTextColor(ContextCompat.getColor(getContext(), R.color.base_cmp));
                midPlanPriceMontly.setTextColor(ContextCompat.getColor(getContext(), R.color.base_cmp));
                lowerPlan.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                lowerPlanPrice.setTextColor(ContextCompat.getColor(getContext(), R.color.white));

                continueTitle.setText(getResources().getString(R.string.continua_2));
                continueSubtitle.setVisibility(View.GONE);
                continueInfos.setText(getResources().getString(R.string.continue_info_2));
                selectedProductIndex = 1;
            }
        });

        // Same text changes as the second plan button, but highlights the third plan and selects
        // slot 2.
        lowerPlanButton.setOnClickListener(v -> {
            if (getContext() != null) {
                majorPlanButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.border_button_extra_deselected));
                midPlanButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.border_button_extra_deselected));
                lowerPlanButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.border_button_extra_selected));
                majorPlan.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                majorPlanPrice.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                majorPlanPriceMontly.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                freeTrial.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                midPlan.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                midPlanPrice.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                midPlanPriceMontly.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                lowerPlan.setTextColor(ContextCompat.getColor(getContext(), R.color.base_cmp));
                lowerPlanPrice.setTextColor(ContextCompat.getColor(getContext(), R.color.base_cmp));

                continueTitle.setText(getResources().getString(R.string.continua_2));
                continueSubtitle.setVisibility(View.GONE);
                continueInfos.setText(getResources().getString(R.string.continue_info_2));
                selectedProductIndex = 2;
            }
        });

        backToConsentButton.setOnClickListener(v -> {
            listener.backToConsentPressed();
        });

        continueLimitedButton.setOnClickListener(v -> {
            listener.continueLimitedPressed();
        });

        // Passes null when the billing callback has not run yet. It also passes null when it has
        // run but the selected slot was never filled.
        continueButton.setOnClickListener(v -> {
            if (productDetailsList != null) {
                listener.purchaseItem(productDetailsList[selectedProductIndex]);
            } else {
                listener.purchaseItem(null);
            }
        });
    }

    /**
     * The listener is read on each tap, so it can be set after inflateAndLoad but must be set
     * before user interaction.
     */
    public void setListener(DialogExtrasListener listener) {
        this.listener = listener;
    }

    public DialogExtras(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DialogExtras(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DialogExtras(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
