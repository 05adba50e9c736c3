package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's RequestConfiguration (global request settings), built
 * through its Builder.
 */
public final class RequestConfiguration {

    private RequestConfiguration() {
    }

    public static final class Builder {

        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
