/*
 * Connects a Google Mobile Ads mediation custom-event interstitial to a direct InterstitialAd
 * load, using the server parameter as the ad unit ID. requestInterstitialAd keeps the Activity and
 * starts the load. The load callback stores the loaded ad and forwards load, open and close events
 * to the mediation listener, and it also reports load failures to analytics. showInterstitial
 * needs both the loaded ad and the Activity, so it only has an effect after a successful load.
 */
package com.calterel.android.calterel.adv;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.calterel.android.calterel.utils.AnalyticsUtils;

public class GADMAdmobInterstitialAdapter implements CustomEventInterstitial {
    /**
     * Kept because InterstitialAd.show needs an Activity, while the request only hands over a
     * Context.
     */
    private Activity activity = null;
    /**
     * Null until the load callback succeeds, and showInterstitial does nothing while it is null.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    public void requestInterstitialAd(Context context, CustomEventInterstitialListener customEventInterstitialListener, String serverParameter, MediationAdRequest mediationAdRequest, Bundle customEventExtra) {
        if (context instanceof Activity) activity = (Activity) context;
        // Fails at once when there is no Activity, because the ad could not be shown later, and
        // the load is never started.
        if (activity == null) {
            customEventInterstitialListener.onAdFailedToLoad(new AdError(0, "No Activity", "undefined"));
            return;
        }
        InterstitialAd.load(context, serverParameter, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                // The full-screen callback is attached before onAdLoaded is reported, so open and
                // close events reach the mediation listener even if show is called right away.
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        customEventInterstitialListener.onAdClosed();
                    }
                    @Override
                    public void onAdShowedFullScreenContent() {
                        customEventInterstitialListener.onAdOpened();
                    }
                });
                customEventInterstitialListener.onAdLoaded();
            }
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // The isfirst key only has to be present in the extras, whatever its value, to
                // pick the separate event name.
                String eventName = (customEventExtra != null && customEventExtra.containsKey("isfirst")) ?
                        "admob_android_interstitial_isfirst_error" : "admob_android_interstitial_error";
                Bundle params = new Bundle();
                params.putString("admob_error_domain", loadAdError.getDomain());
                params.putInt("admob_error_code", loadAdError.getCode());
                params.putString("admob_error_message", loadAdError.getMessage());
                // A cause is optional on a load error, so its message is added only when one
                // exists.
                if (loadAdError.getCause() != null) {
                    params.putString("admob_error_underlying_desc", loadAdError.getCause().getMessage());
                }
                AnalyticsUtils.getInstance().sendEventWithBundle(eventName, params);
                customEventInterstitialListener.onAdFailedToLoad(loadAdError);
            }
        });
    }

    @Override
    public void showInterstitial() {
        if (mInterstitialAd != null && activity != null) {
            mInterstitialAd.show(activity);
        }
    }

    /**
     * All three lifecycle callbacks are empty, so nothing here pauses, resumes or releases the
     * loaded ad.
     */
    @Override
    public void onDestroy() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }
}
