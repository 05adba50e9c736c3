package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the User Messaging Platform (Google's consent SDK), a plain consent service for a
 * user whose consent is required:
 * <ul>
 * <li>an update succeeds; it turns an unknown status into {@link ConsentInformation.ConsentStatus#REQUIRED}
 * and keeps a status already obtained;</li>
 * <li>the consent form is always available; shown, it closes at once with no error, the status
 * becomes {@link ConsentInformation.ConsentStatus#OBTAINED}, and no consent string (no IABTCF_*
 * preference) is written, as no choice was made;</li>
 * <li>{@link ConsentInformation#reset()} forgets the status.</li>
 * </ul>
 * The status is kept in the app's private preferences, like the real SDK keeps it across runs.
 * Every callback runs on the main looper.
 */
public final class UserMessagingPlatform {

    private static ConsentState consentState;

    private UserMessagingPlatform() {
    }

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        if (consentState == null) {
            consentState = new ConsentState(context.getApplicationContext());
        }
        return consentState;
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener onSuccess,
                                       OnConsentFormLoadFailureListener onFailure) {
        ConsentState state = (ConsentState) getConsentInformation(context);
        // onFailure is never called here; the real load fails when no form is available.
        state.post(() -> onSuccess.onConsentFormLoadSuccess(state));
    }

    public interface OnConsentFormLoadSuccessListener {

        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {

        void onConsentFormLoadFailure(FormError error);
    }

    /** The consent status of this app's user, and the consent form that sets it. */
    private static final class ConsentState implements ConsentInformation, ConsentForm {

        private static final String KEY_STATUS = "consent_status";

        private final SharedPreferences prefs;
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        ConsentState(Context context) {
            prefs = context.getSharedPreferences(UserMessagingPlatform.class.getName(), Context.MODE_PRIVATE);
        }

        void post(Runnable callback) {
            mainHandler.post(callback);
        }

        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                             OnConsentInfoUpdateSuccessListener onSuccess,
                                             OnConsentInfoUpdateFailureListener onFailure) {
            // Asks no server and never calls onFailure; the real update can fail or report consent
            // not required.
            if (getConsentStatus() == ConsentStatus.UNKNOWN) {
                prefs.edit().putInt(KEY_STATUS, ConsentStatus.REQUIRED).apply();
            }
            post(onSuccess::onConsentInfoUpdateSuccess);
        }

        @Override
        public int getConsentStatus() {
            return prefs.getInt(KEY_STATUS, ConsentStatus.UNKNOWN);
        }

        @Override
        public boolean isConsentFormAvailable() {
            return true;
        }

        @Override
        public boolean canRequestAds() {
            int status = getConsentStatus();
            return status == ConsentStatus.OBTAINED || status == ConsentStatus.NOT_REQUIRED;
        }

        @Override
        public void reset() {
            prefs.edit().remove(KEY_STATUS).apply();
        }

        @Override
        public void show(Activity activity, OnConsentFormDismissedListener onConsentFormDismissedListener) {
            prefs.edit().putInt(KEY_STATUS, ConsentStatus.OBTAINED).apply();
            post(() -> onConsentFormDismissedListener.onConsentFormDismissed(null));
        }
    }
}
