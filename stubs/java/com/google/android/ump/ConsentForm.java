package com.google.android.ump;

import android.app.Activity;

/**
 * Stand-in for the User Messaging Platform's ConsentForm. See {@link UserMessagingPlatform}: the
 * stand-in's form closes as soon as it is shown.
 */
public interface ConsentForm {

    void show(Activity activity, OnConsentFormDismissedListener onConsentFormDismissedListener);

    interface OnConsentFormDismissedListener {

        /** error is null when the form closed normally. */
        void onConsentFormDismissed(FormError error);
    }
}
