package com.google.android.gms.ads;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.mediation.customevent.CustomEvent;

/**
 * Stand-in for the Google Mobile Ads SDK's AdRequest and its Builder. The request goes to no ad
 * server (every load ends in no fill), so the builder keeps none of the targeting it is given.
 */
public class AdRequest {

    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    protected AdRequest() {
    }

    /** No test devices are registered with this stand-in. */
    public boolean isTestDevice(Context context) {
        return false;
    }

    public static class Builder {

        public Builder setContentUrl(String contentUrl) {
            return this;
        }

        public Builder addCustomEventExtrasBundle(Class<? extends CustomEvent> adapterClass, Bundle customEventExtras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
