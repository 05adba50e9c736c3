/*
 * Adapts the BDGhostover singleton to a Google Mobile Ads mediation custom-event interstitial.
 * requestInterstitialAd installs a listener on the singleton, flattens the custom-event extras
 * into one URL-encoded cust_params value added to the server parameter, and requests an ad. The
 * inner listener then turns BDGhostover callbacks into load, open, close, click and
 * leave-application events on the stored mediation listener. It also sets the ghostOverReay flag,
 * which gates showInterstitial.
 */
package com.calterel.android.calterel.adv;

import android.content.Context;
import android.os.Bundle;

import com.calrolin.ghostover.BDGhostover;
import com.calrolin.ghostover.BDGhostoverError;
import com.calrolin.ghostover.BDGhostoverListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Set;

public class GADMGhostOverAdapter implements CustomEventInterstitial {
    /**
     * Stored in a field because the BDGhostover callbacks arrive later, on the inner listener.
     */
    private CustomEventInterstitialListener customEventInterstitialListener;
    private BDGhostover mGhostOver;
    /**
     * Set by a ready callback or an 805 error, and nothing in this class resets it.
     */
    private boolean ghostOverReay = false;

    @Override
    public void requestInterstitialAd(Context context, CustomEventInterstitialListener customEventInterstitialListener, String serverParameter, MediationAdRequest mediationAdRequest, Bundle customEventExtra) {
        this.customEventInterstitialListener = customEventInterstitialListener;
        mGhostOver = BDGhostover.getInstance();
        // Without the singleton there is nothing to request from, so the failure is reported as a
        // network error.
        if (mGhostOver == null) {
            customEventInterstitialListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
            return;
        }
        // The listener is replaced on every request, so callbacks from the shared singleton go to
        // this adapter's stored mediation listener.
        mGhostOver.setListener(new BDGhostoverListenerImpl());
        String custParams = "";
        if (customEventExtra != null && customEventExtra.size() > 0) {
            StringBuilder custParamsBuilder = new StringBuilder();
            // pRemaining is true only before the first pair, so & goes between pairs and never
            // before the first; for example, extras {a=1, b=2} give a=1&b=2, in the Bundle's key
            // order.
            boolean pRemaining = true;
            Set<String> keySet = customEventExtra.keySet();
            for (String key : keySet) {
                if (pRemaining) pRemaining = false;
                else custParamsBuilder.append("&");
                // Values go through string conversion, so a null value is written as the text
                // null.
                custParamsBuilder.append(key).append("=").append(customEventExtra.get(key));
            }
            custParams = custParamsBuilder.toString();
        }
        String encodedCustParams = "";
        try {
            // The whole joined string is encoded, so its = and & become %3D and %26 and all pairs
            // travel as one cust_params value.
            encodedCustParams = URLEncoder.encode(custParams, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The cust_params pair is joined to serverParameter with &, and the result is the only
        // entry in the request array.
        mGhostOver.requestAd(new String[]{serverParameter + "&cust_params=" + encodedCustParams});
    }

    @Override
    public void showInterstitial() {
        // playAd is skipped until a callback has marked the ad ready.
        if (ghostOverReay) {
            mGhostOver.playAd();
        }
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    private class BDGhostoverListenerImpl extends BDGhostoverListener {
        /**
         * An interrupted playback, a completed playback and an orientation-pause timeout are all
         * reported as onAdClosed.
         */
        @Override
        public void ghostOverDidBreak(BDGhostover ghostOver, long currentPlaybackTimeMillis) {
            customEventInterstitialListener.onAdClosed();
        }
        @Override
        public void ghostOverDidFailToReceiveAd(BDGhostover ghostOver, BDGhostoverError error) {
            // Error code 805 is handled as a successful load: the ad is marked ready and
            // onAdLoaded is reported. Every other error is reported as no fill.
            if (error.getCode() == 805) {
                ghostOverReay = true;
                customEventInterstitialListener.onAdLoaded();
            } else {
                customEventInterstitialListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        }
        @Override
        public void ghostOverDidReachCompletion(BDGhostover ghostOver, long skippableRemainingTimeSeconds) {
            customEventInterstitialListener.onAdClosed();
        }
        @Override
        public void ghostOverDidStartPlayback(BDGhostover ghostOver, long playbackDurationMillis) {
            customEventInterstitialListener.onAdOpened();
        }
        @Override
        public void ghostOverPauseOnUnsopportedOrientationTimedOut(BDGhostover ghostOver, long remainingTimeMillis) {
            customEventInterstitialListener.onAdClosed();
        }
        @Override
        public void ghostOverReadyToPlay(BDGhostover ghostOver) {
            ghostOverReay = true;
            customEventInterstitialListener.onAdLoaded();
        }
        @Override
        public void ghostOverWillPresentLandingScreen(BDGhostover ghostOver) {
            customEventInterstitialListener.onAdClicked();
            customEventInterstitialListener.onAdLeftApplication();
        }
    }
}
