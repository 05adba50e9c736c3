package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's LoadAdError, the error an ad load fails with. The
 * stand-in only ever fails loads with {@link AdRequest#ERROR_CODE_NO_FILL}.
 */
public final class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain, AdError cause) {
        super(code, message, domain, cause);
    }
}
