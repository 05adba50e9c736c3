/*
 * Acts as a mediation custom event that serves a banner by loading an AdMob AdView itself.
 * requestBannerAd builds the view with the ad unit and size it is given, attaches the extras
 * bundle to the request, and forwards load, click, open, close and failure events to the mediation
 * listener. onDestroy releases the view.
 */
package com.calterel.android.calterel.adv;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

public class GADMAdmobBannerAdapter implements CustomEventBanner {

    /**
     * Holds the view created by the last requestBannerAd call; a new request replaces it without
     * destroying the old one.
     */
    AdView mAdView;

    @Override
    public void requestBannerAd(final Context context, final CustomEventBannerListener
            customEventBannerListener, final String s, final AdSize adSize, final MediationAdRequest
                                        mediationAdRequest, final Bundle bundle) {
        final CustomEventBannerListener customEventBannerListener1 = customEventBannerListener;


        mAdView = new AdView(context);
        mAdView.setAdSize(adSize);
        mAdView.setAdUnitId(s);

        // The bundle is attached as custom event extras keyed by this class.
        AdRequest request = new AdRequest.Builder()
                .addCustomEventExtrasBundle(getClass(), bundle).build();

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The same view is handed to mediation, which then displays it.
                customEventBannerListener1.onAdLoaded(mAdView);
            }

            @Override
            public void onAdClicked() {
                customEventBannerListener1.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                customEventBannerListener1.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(@NonNull final LoadAdError adError) {
                customEventBannerListener1.onAdFailedToLoad(adError);
            }

            @Override
            public void onAdOpened() {
                customEventBannerListener1.onAdOpened();
            }
        });
        mAdView.loadAd(request);

    }

    /**
     * Pause and resume do nothing here, so mAdView is not paused with the host; it is destroyed
     * in onDestroy.
     */
    @Override
    public void onPause() {


    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {
        // The view is cleared after destroy, so a second call does nothing.
        if (mAdView != null) {
            mAdView.destroy();
            mAdView = null;
        }
    }

}
