/*
 * Runs the consent-or-pay step shown inside onboarding. preload starts fetching consent
 * information and a consent form straight away; show either proceeds at once if that preload has
 * settled or records the request so settlePreload proceeds later, letting the two arrive in either
 * order. From proceed the flow shows the consent form, compares the stored purpose consents with a
 * string from remote config, and on partial consent may offer an extras dialog where the user
 * returns to the form, continues in limited mode or buys a subscription. Success, limited mode,
 * purchase and every error route end in complete, whose finished guard makes the callback run at
 * most once.
 */
package com.calterel.android.calterel;

import android.preference.PreferenceManager;
import android.util.Log;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.ProductDetails;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.calterel.android.calterel.manager.BillingManager;
import com.calterel.android.calterel.manager.FirebaseRemoteConfigManager;
import com.calterel.android.calterel.manager.LimitedModeManager;
import com.calterel.android.calterel.utils.AnalyticsUtils;
import com.calterel.android.calterel.views.DialogExtras;

/**
 * Embedded version of the CMP consent flow (Accetta o Paghi) shown inside the onboarding.
 */
public class OnboardingCmpStep implements BillingManager.BillingListener {

    /* Analytics */
    private static final String EVENT_CONSENT_ACCEPTED = "cmp_consent_accepted";
    private static final String EVENT_CONTINUE_LIMITED = "cmp_continue_limited";
    private static final String EVENT_SUBSCRIPTION_PURCHASED = "cmp_subscription_purchased";

    private final AppCompatActivity activity;
    private ConsentInformation consentInformation;
    private ConsentForm preloadedForm;
    private Runnable onComplete;
    /**
     * Once set, proceed, restartConsentFlow and complete return early, so late consent or billing
     * callbacks cannot restart the flow.
     */
    private boolean finished = false;
    /**
     * True after preload ends with any outcome; together with showRequested it decides whether
     * show or settlePreload calls proceed.
     */
    private boolean preloadSettled = false;
    private boolean showRequested = false;
    /**
     * Set when no form should be shown: consent not needed, no form available, or a load or update
     * error.
     */
    private boolean skip = false;

    private OnboardingCmpStep(@NonNull AppCompatActivity activity) {
        this.activity = activity;
    }

    @NonNull
    public static OnboardingCmpStep preload(@NonNull AppCompatActivity activity) {
        OnboardingCmpStep step = new OnboardingCmpStep(activity);
        // Preload starts in the factory so the network work overlaps the earlier onboarding pages.
        step.beginPreload();
        return step;
    }

    /**
     * Shows the already-preloaded consent flow (if any). onComplete runs when the whole step
     * is over, whether the user consented, actively continued in limited mode, or purchased
     * the subscription. If it is not needed at all, onComplete runs immediately.
     */
    public void show(@NonNull Runnable onComplete) {
        // Stored before proceeding, because proceed can reach complete synchronously and run it.
        this.onComplete = onComplete;
        if (preloadSettled) {
            proceed();
        } else {
            showRequested = true;
        }
    }

    private void beginPreload() {
        // When consent is not needed, preload settles at once and consentInformation stays null,
        // which proceed treats as skip.
        if (!isCmpNeeded()) {
            skip = true;
            settlePreload();
            return;
        }

        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();
        consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                () -> {
                    // Each of the four outcomes calls settlePreload exactly once; failures set
                    // skip, so the step then completes without showing anything.
                    if (consentInformation.isConsentFormAvailable()) {
                        UserMessagingPlatform.loadConsentForm(activity,
                                form -> {
                                    preloadedForm = form;
                                    settlePreload();
                                },
                                formError -> {
                                    skip = true;
                                    settlePreload();
                                });
                    } else {
                        skip = true;
                        settlePreload();
                    }
                },
                formError -> {
                    Log.d("CMP ERROR", formError.toString());
                    skip = true;
                    settlePreload();
                });
    }

    private void settlePreload() {
        preloadSettled = true;
        if (showRequested) {
            proceed();
        }
    }

    private void proceed() {
        if (finished) return;
        // Null consent information only happens on the not-needed path, where there is nothing to
        // ask.
        if (skip || consentInformation == null) {
            complete();
            return;
        }
        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
            // The preloaded form is used once and cleared; a later REQUIRED check loads a fresh
            // form through loadCMPForm.
            if (preloadedForm != null) {
                ConsentForm form = preloadedForm;
                preloadedForm = null;
                showConsentForm(form);
            } else {
                loadCMPForm(false);
            }
        } else {
            // Even without a form to show, the stored consents are checked, and with false a
            // partial consent resets and asks again instead of offering the extras dialog.
            checkIfNoConsentAndShowExtra(false);
        }
    }

    private void showConsentForm(ConsentForm form) {
        // remember when the consent form was last shown
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putLong("iab_cmp_last_seen_timestamp", System.currentTimeMillis())
                .apply();
        // After dismissal the form is reloaded with analytics on: if consent is still REQUIRED it
        // is shown again, otherwise the purpose check runs and a partial consent leads to the
        // extras dialog.
        form.show(activity, formError -> {
            AnalyticsUtils.getInstance().setUserPropertyCMPConsentStatus();
            loadCMPForm(true);
        });
    }

    /**
     * sendAnalytics also picks the partial-consent branch in checkIfNoConsentAndShowExtra: true
     * shows the extras dialog, false resets and restarts; a load error ends the step.
     */
    private void loadCMPForm(boolean sendAnalytics) {
        UserMessagingPlatform.loadConsentForm(activity,
                form -> {
                    if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                        showConsentForm(form);
                    } else {
                        checkIfNoConsentAndShowExtra(sendAnalytics);
                    }
                },
                formError -> complete());
    }

    private void checkIfNoConsentAndShowExtra(boolean sendAnalytics) {
        //if the user has purchased the subscription skip everything
        if (BillingManager.getInstance(activity).isExtraActive()) {
            LimitedModeManager.setActive(activity, false);
            complete();
        } else {
            String iabTCFPurposeConsent = PreferenceManager.getDefaultSharedPreferences(activity).getString("IABTCF_PurposeConsents", null);
            String cmpAllConsentString = FirebaseRemoteConfigManager.getInstance().getCMPAllConsentString();
            // Full consent means the stored purpose string equals the remote-config string
            // ignoring case; a missing stored string always counts as partial.
            if (iabTCFPurposeConsent != null && iabTCFPurposeConsent.equalsIgnoreCase(cmpAllConsentString)) {
                if (sendAnalytics) {
                    AnalyticsUtils.getInstance().sendEvent(EVENT_CONSENT_ACCEPTED, null);
                }
                LimitedModeManager.setActive(activity, false);
                complete();
            } else {
                if (!sendAnalytics) {
                    //reset and ask for the consents again instead of showing the extras dialog
                    consentInformation.reset();
                    restartConsentFlow();
                } else {
                    // Reached only after the user has answered a form, since only the form
                    // dismissal path passes true.
                    showExtrasDialog();
                }
            }
        }
    }

    private void showExtrasDialog() {
        DialogExtras dialogExtras = DialogExtras.inflateAndLoad(activity);
        // Cancelling the dialog is handled like pressing back to consent: consents are reset and
        // the form is requested again.
        AlertDialog extrasDialog = new MaterialAlertDialogBuilder(activity)
                .setView(dialogExtras)
                .setCancelable(true)
                .setOnCancelListener(dialog -> {
                    consentInformation.reset();
                    restartConsentFlow();
                }).show();
        dialogExtras.setListener(new DialogExtras.DialogExtrasListener() {
            @Override
            public void backToConsentPressed() {
                extrasDialog.dismiss();
                consentInformation.reset();
                restartConsentFlow();
            }

            @Override
            public void continueLimitedPressed() {
                extrasDialog.dismiss();
                AnalyticsUtils.getInstance().sendEvent(EVENT_CONTINUE_LIMITED, null);
                LimitedModeManager.setActive(activity, true);
                complete();
            }

            @Override
            public void purchaseItem(ProductDetails productDetails) {
                extrasDialog.dismiss();
                // This step becomes the billing listener so needsToRefreshUI gets the purchase
                // result; the listener is removed there and in complete.
                BillingManager.getInstance(activity).setBillingListener(OnboardingCmpStep.this);
                BillingManager.getInstance(activity).launchBillingFlow(activity, productDetails, true);
            }
        });
        applyTabletSizing(extrasDialog);
    }

    private void applyTabletSizing(AlertDialog dialog) {
        if (activity.getResources().getBoolean(R.bool.isTablet) && dialog.getWindow() != null) {
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            // On tablets the dialog takes 60% of the screen height, e.g. 2000 px tall gives 1200
            // px.
            layoutParams.height = (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.60f);
            dialog.getWindow().setAttributes(layoutParams);
        }
    }

    /**
     * Fetches consent information again after a reset; unlike the preload, an unavailable form or
     * an update error ends the step instead of skipping silently.
     */
    private void restartConsentFlow() {
        if (finished) return;
        if (consentInformation == null) {
            complete();
            return;
        }
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();
        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                () -> {
                    if (consentInformation.isConsentFormAvailable()) {
                        loadCMPForm(false);
                    } else {
                        complete();
                    }
                },
                formError -> {
                    Log.d("CMP ERROR", formError.toString());
                    complete();
                });
    }

    /**
     * refresh the ui after the subscription purchase on the extras dialog
     * @param hasPurchases - true if the user purchased the subscription, false otherwise
     */
    @Override
    public void needsToRefreshUI(boolean hasPurchases) {
        // Removed first so later billing updates do not re-enter this step.
        BillingManager.getInstance(activity).removeBillingListener();
        if (hasPurchases) {
            AnalyticsUtils.getInstance().sendEvent(EVENT_SUBSCRIPTION_PURCHASED, null);
            LimitedModeManager.setActive(activity, false);
            complete();
        } else {
            // Without a purchase the user is sent back to the consent form rather than left
            // without a choice.
            restartConsentFlow();
        }
    }

    private boolean isCmpNeeded() {
        // Needed only when the remote flag is on and no extra subscription is active.
        return FirebaseRemoteConfigManager.getInstance().isAccettaPaghiEnabled()
                && !BillingManager.getInstance(activity).isExtraActive();
    }

    private void complete() {
        if (finished) return;
        finished = true;
        // Before the callback, the billing listener is dropped, analytics services are enabled and
        // the consent user property is updated, so the caller sees the final consent state.
        BillingManager.getInstance(activity).removeBillingListener();
        AnalyticsUtils.getInstance().enableAvailableAnalyticsService();
        AnalyticsUtils.getInstance().setUserPropertyCMPConsentStatus();
        // In onboarding this is finishOnboarding, which closes the activity.
        if (onComplete != null) onComplete.run();
    }
}
