/*
 * Decides whether a middle-swipe banner may be requested, gathers header bids, loads a Google Ad
 * Manager banner, and hosts that banner in a fragment page with left and right arrows. The static
 * loadAd runs a chain of skip checks, then builds the banner and its request. It then either
 * fetches Prebid demand and then an Amazon APS bid, or only the APS bid, and each path ends by
 * loading the banner. Results reach the caller through AdMiddleSwipeListener, which is expected to
 * pass the view back through setAdView and later call showAd. The time of the last impression is
 * kept in SharedPreferences to pace later requests.
 */
package com.calterel.android.calterel.adv;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.manager.BillingManager;
import com.calterel.android.calterel.manager.FirebaseRemoteConfigManager;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.utils.AdLogHelper;
import com.calterel.android.calterel.utils.AdUtils;

import java.util.List;
import java.util.Map;

import org.prebid.mobile.BannerAdUnit;
import org.prebid.mobile.BannerParameters;
import org.prebid.mobile.OnCompleteListener;
import org.prebid.mobile.ResultCode;
import org.prebid.mobile.Signals;
import org.prebid.mobile.addendum.AdViewUtils;
import org.prebid.mobile.addendum.PbFindSizeError;

public class AdMiddleSwipeFragment extends Fragment {
    private static String TAG = "WeatherAppMiddleSwipeAdView";
    /**
     * Shared by every load cycle; loadAd gives it a new request id before each cycle, so the bid,
     * request and response lines of one cycle carry the same id.
     */
    private static final AdLogHelper adLogger = new AdLogHelper(TAG, "MIDDLE_SWIPE");
    private AdManagerAdView adView;
    private AdMiddleSwipeNavigationListener navigationListener;
    /**
     * Set once showAd has attached the banner, so repeated showAd calls never add the same view
     * twice.
     */
    private boolean adShown;
    /**
     * Static and only incremented by generateRequestId, so ids built in the same millisecond still
     * differ by their counter part.
     */
    private static long requestCounter = 0;

    public AdMiddleSwipeFragment() {
        adView = null;
        navigationListener = null;
        adShown = false;
    }

    /**
     * Sets page context on the APS registration, asks for a 300x250 bid, and loads the banner from
     * the callback. Because loadAd runs on both success and failure, a failed bid only costs the
     * APS targeting and never the ad request itself.
     */
    private static void addAmazonBid(@NonNull final AdManagerAdView bannerAdView, @NonNull final AdManagerAdRequest.Builder builder) {
        String currentContentUrl = ContentUrlMapper.getContentUrl(bannerAdView.getContext());
        // These attributes are set on AdRegistration before each bid, so the content URL follows
        // whichever screen is active at request time.
        AdRegistration.addCustomAttribute("contentURL", currentContentUrl);
        AdRegistration.addCustomAttribute("schain", FirebaseRemoteConfigManager.getInstance(). getAmazonSchainAttribute());
        String adSlot = FirebaseRemoteConfigManager.getInstance(). getAmazonMiddleSwipeAdunit();
        logBidRequest("AMAZON_APS", adSlot);
        DTBAdRequest adLoader = new DTBAdRequest(new DTBAdNetworkInfo(DTBAdNetwork.GOOGLE_AD_MANAGER));
        // 300x250 matches AdSize.MEDIUM_RECTANGLE, which is one of the sizes the banner accepts.
        adLoader.setSizes(new DTBAdSize(300, 250, adSlot));
        adLoader.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(AdError adError) {
                reportBidResponse("AMAZON_APS", "FAILURE", "errorCode=" + adError.getCode() + ", message=" + adError.getMessage());
                reportAdRequest("DFP", bannerAdView.getAdUnitId());
                bannerAdView.loadAd(builder.build());
            }

            @Override
            public void onSuccess(DTBAdResponse adResponse) {
                int adCount = adResponse.getAdCount();
                reportBidResponse("AMAZON_APS", "SUCCESS", "adCount=" + adCount);
                // Targeting keys are added only when at least one bid came back; with zero bids
                // the request goes out with just the Prebid and base targeting.
                if (adCount > 0) {
                    Map<String, List<String>> apsCustomParams = adResponse.getDefaultDisplayAdsRequestCustomParams();
                    for (Map.Entry<String, List<String>> param : apsCustomParams.entrySet()) {
                        builder.addCustomTargeting(param.getKey(), param.getValue());
                    }
                }
                reportAdRequest("DFP", bannerAdView.getAdUnitId());
                bannerAdView.loadAd(builder.build());
            }
        });
    }

    /**
     * Prebid's fetchDemand writes its targeting into the same builder, so the APS parameters added
     * afterwards sit on top of it in the one request that is sent.
     */
    private static void addMagniteBid(@NonNull final AdManagerAdView bannerAdView, @NonNull final AdManagerAdRequest.Builder builder) {
        final BannerAdUnit magniteAdLoader = new BannerAdUnit(MagniteAdUnits.BANNER_MIDDLE_SWIPE, 300, 250);
        BannerParameters bParams = new BannerParameters();
        // Declares OMID 1 as the only supported API framework for this slot's bids.
        bParams.setApi(SingletonListHelper.singletonList(Signals.Api.OMID_1));
        magniteAdLoader.setBannerParameters(bParams);
        // Prebid demand is fetched first, then the Amazon bid is added before the request
        magniteAdLoader.fetchDemand(builder, new OnCompleteListener() {
            @Override
            public void onComplete(@NonNull ResultCode resultCode) {
                adLogger.logDebug("Prebid result code: " + resultCode);
                addAmazonBid(bannerAdView, builder);
            }
        });
    }

    /**
     * Each gate that fails logs its reason, calls onAdFailedToLoad and returns, so the caller gets
     * exactly one failure callback and no request is made. The gates run in order: subscription,
     * consent, remote switch, session flag, wait time. Once past them, success or failure arrives
     * later through the banner's listener.
     */
    public static void loadAd(@NonNull final MainActivity context, @NonNull final AdMiddleSwipeListener listener) {
        if (BillingManager.getInstance(context).isExtraActive()) {
            final String details = "User has Plus build or Extra subscription, skipping ads";
            logAdEvent("SKIP_PLUS_OR_EXTRA", details);
            listener.onAdFailedToLoad();
            return;
        }
        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(context);
        if (!consentInformation.canRequestAds()) {
            final String details = "User has not granted ad consent";
            logAdEvent("SKIP_NO_CONSENT", details);
            listener.onAdFailedToLoad();
            return;
        }
        boolean isAdvMiddleSwipeEnabled = FirebaseRemoteConfigManager.getInstance().isAdvMiddleSwipeEnabled();
        if (!isAdvMiddleSwipeEnabled) {
            final String details = "Middle swipe ad is disabled via remote config";
            logAdEvent("SKIP_DISABLED", details);
            listener.onAdFailedToLoad();
            return;
        }
        boolean alreadyShown = context.isShownInterstitialOrMiddleSwipe();
        if (alreadyShown) {
            final String details = "Interstitial or middle swipe already shown in session";
            logAdEvent("SKIP_ALREADY_SHOWN", details);
            listener.onAdFailedToLoad();
            return;
        }
        final long waitSeconds = FirebaseRemoteConfigManager.getInstance().getAdvMiddleSwipeWait();
        long lastAdShowedTime = getLastAdShowedTime(context);
        final long timeNow = System.currentTimeMillis();
        // Skipped in test locations and when no impression was ever stored (the stored default is
        // -1). Example: with a 300 s wait and the last impression 120 s ago, 120000 < 300000, so
        // the cycle is skipped.
        if (!AdUtils.isTestLocation() && lastAdShowedTime > 0) {
            long elapsedTime = timeNow - lastAdShowedTime;
            if (elapsedTime < waitSeconds * 1000) {
                final String details = "Wait time not elapsed, waitSeconds=" + waitSeconds + ", elapsed=" + (elapsedTime / 1000) + "s";
                logAdEvent("SKIP_WAIT_TIME", details);
                listener.onAdFailedToLoad();
                return;
            }
        }
        // The id is set only here, so the skip events logged above still carry the previous
        // cycle's id.
        adLogger.setRequestId(generateRequestId());
        logAdEvent("CYCLE_START", "Starting new ad request cycle");
        final AdManagerAdView dfpBanner = new AdManagerAdView(context);
        AdSize adSize = AdUtils.getAdSize(context, 2.0F);
        // Accepts either the adaptive size or a plain 300x250 rectangle, whichever the server
        // fills.
        dfpBanner.setAdSizes(adSize, AdSize.MEDIUM_RECTANGLE);
        dfpBanner.setAdUnitId(FirebaseRemoteConfigManager.getInstance().getAdvMiddleSwipeAdUnit());
        dfpBanner.setAdListener(new AdListener() {
            // Maps codes 0 to 3 to short text; any other code gives an empty reason, and the SDK
            // message still follows it in the no-fill log.
            private String getErrorReason(int errorCode) {
                String errorReason;
                switch (errorCode) {
                    case 0:
                        errorReason = "Internal error";
                        break;
                    case 1:
                        errorReason = "Invalid request";
                        break;
                    case 2:
                        errorReason = "Network Error";
                        break;
                    case 3:
                        errorReason = "No fill";
                        break;
                    default:
                        errorReason = "";
                        break;
                }
                return errorReason;
            }

            @Override
            public void onAdClicked() {
                final String details = "User clicked on DFP ad";
                reportAdEvent("CLICK", details);
                // A click marks the activity so it skips loading an interstitial; without an
                // activity reference the click is only logged.
                if (FragmentsManager.getInstance().getMainActivity() != null) {
                    FragmentsManager.getInstance().getMainActivity().setSkipLoadInterstitial(true);
                }
            }

            @Override
            public void onAdClosed() {
                getAdLogger().logDebug("onAdClosed");
                final String details = "DFP ad closed";
                reportAdEvent("CLOSED", details);
            }

            @Override
            public void onAdLoaded() {
                getAdLogger().logDebug("Ad loaded");
                final String details = "adUnit=" + dfpBanner.getAdUnitId();
                reportAdResponse("DFP", "LOADED", details);
                // The session flag is checked again because an interstitial can be shown while
                // this banner is loading; in that case the loaded banner is dropped and reported
                // as a failure.
                boolean alreadyShown = context.isShownInterstitialOrMiddleSwipe();
                if (alreadyShown) {
                    final String skipDetails = "Interstitial shown while ad was loading, discarding";
                    reportAdEvent("SKIP_ALREADY_SHOWN_POST_LOAD", skipDetails);
                    listener.onAdFailedToLoad();
                    return;
                }
                // Claimed before the asynchronous size lookup, so an interstitial checking the
                // flag meanwhile sees the slot as taken.
                context.setShownInterstitialOrMiddleSwipe(true);
                // If a Prebid creative is inside the banner, the view is resized to that
                // creative's size; otherwise it keeps its sizes. Either way onAdLoaded is called
                // exactly once.
                AdViewUtils.findPrebidCreativeSize(dfpBanner, new AdViewUtils.PbFindSizeListener() {
                    @Override
                    public void success(int width, int height) {
                        final String details = "width=" + width + ", height=" + height;
                        reportAdEvent("PREBID_RESIZE", details);
                        dfpBanner.setAdSizes(new AdSize(width, height));
                        listener.onAdLoaded(dfpBanner);
                    }

                    @Override
                    public void failure(@NonNull PbFindSizeError error) {
                        reportAdEvent("PREBID_RESIZE_SKIP", "No Prebid creative found");
                        listener.onAdLoaded(dfpBanner);
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError error) {
                String errorReason = getErrorReason(error.getCode());
                final String logMessage = String.format("Ad failed to load: %s", errorReason);
                getAdLogger().logDebug(logMessage);
                // The log entry carries both the mapped reason and the SDK message, for example
                // "No fill - " followed by the SDK text for code 3.
                reportAdNoFill("DFP", error.getCode(), errorReason + " - " + error.getMessage());
                listener.onAdFailedToLoad();
            }

            @Override
            public void onAdImpression() {
                getAdLogger().logDebug("onAdImpression");
                reportAdEvent("IMPRESSION", "Ad impression registered");
                // The impression, not the load, sets the time that the wait-time gate in loadAd
                // measures from.
                markAdShown(context);
                listener.onAdShown();
            }

            @Override
            public void onAdOpened() {
                getAdLogger().logDebug("onAdOpened");
                reportAdEvent("OPENED", "DFP ad opened");
            }
        });
        getAdLogger().logDebug("Start request");
        // The base request is created first so the bid helpers can add their targeting to it
        // before the banner's loadAd runs.
        AdManagerAdRequest.Builder ad_request_builder = AdUtils.createAdRequest(context);
        if (FirebaseRemoteConfigManager.getInstance().isMagniteEnabled()) {
            addMagniteBid(dfpBanner, ad_request_builder);
        } else {
            addAmazonBid(dfpBanner, ad_request_builder);
        }
    }

    /**
     * Package-level entry that stores the current time as the last impression.
     */
    static void markAdShown(@NonNull final Context context) {
        setAdShowed(context);
    }

    /**
     * Returns -1 when nothing was stored, which loadAd treats as no earlier impression.
     */
    private static long getLastAdShowedTime(@NonNull final Context context) {
        SharedPreferences prefs = context.getSharedPreferences("native_ad_fullscreen", Context.MODE_PRIVATE);
        long result = prefs.getLong("last_ad_showed_time", -1);
        return result;
    }

    /**
     * apply writes asynchronously, so a read right after still sees the new value from the
     * in-memory prefs.
     */
    private static void setAdShowed(@NonNull final Context context) {
        SharedPreferences prefs = context.getSharedPreferences("native_ad_fullscreen", Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        SharedPreferences.Editor eddytor = prefs.edit();
        eddytor.putLong("last_ad_showed_time", now);
        eddytor.apply();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        View instance = inflater.inflate(R.layout.fragment_ad_middle_swipe, container, false);
        // The left arrow passes true and the right passes false; setNavigationListener has to be
        // called before the view can be clicked.
        instance.findViewById(R.id.middle_swipe_arrow_left).setOnClickListener(v -> {
            navigationListener.performScroll(true);
        });
        instance.findViewById(R.id.middle_swipe_arrow_right).setOnClickListener(v -> {
            navigationListener.performScroll(false);
        });
        return instance;
    }

    public void setAdView(@NonNull final AdManagerAdView adView) {
        this.adView = adView;
    }

    public void setNavigationListener(@NonNull final AdMiddleSwipeNavigationListener navigationListener) {
        this.navigationListener = navigationListener;
    }

    /**
     * Does nothing until the view exists and expects setAdView to have been called; after the
     * first attach, later calls return without change.
     */
    public void showAd() {
        if (getView() != null && !adShown) {
            adShown = true;
            final FrameLayout container = getView().findViewById(R.id.middle_swipe_container);
            container.addView(adView);
        }
    }

    static AdLogHelper getAdLogger() {
        return adLogger;
    }

    /**
     * Example: the third cycle of the process at time 1000 ms gives "MIDDLE_SWIPE_1000_3".
     */
    private static String generateRequestId() {
        return "MIDDLE_SWIPE_" + System.currentTimeMillis() + "_" + (++requestCounter);
    }

    private static void logAdEvent(@NonNull final String eventType, @NonNull final String message) {
        adLogger.log("EVENT", "event=" + eventType, "details=" + message);
    }

    private static void logAdRequest(@NonNull final String adNetwork, @NonNull final String adUnit) {
        adLogger.log("REQUEST", "network=" + adNetwork, "adUnit=" + adUnit);
    }

    private static void logAdResponse(@NonNull final String adNetwork, @NonNull final String status, @NonNull final String details) {
        adLogger.log("RESPONSE", "network=" + adNetwork, "status=" + status, "details=" + details);
    }

    private static void logAdNoFill(@NonNull final String adNetwork, int errorCode, @NonNull final String errorMessage) {
        adLogger.log("NO_FILL", "network=" + adNetwork, "errorCode=" + errorCode, "errorMessage=" + errorMessage);
    }

    /**
     * These package-level report methods forward unchanged to the private log helpers, so the
     * callbacks and other classes log in the same format.
     */
    static void reportAdEvent(@NonNull final String eventType, @NonNull final String message) {
        logAdEvent(eventType, message);
    }

    static void reportAdRequest(@NonNull final String adNetwork, @NonNull final String adUnit) {
        logAdRequest(adNetwork, adUnit);
    }

    static void reportAdResponse(@NonNull final String adNetwork, @NonNull final String status, @NonNull final String details) {
        logAdResponse(adNetwork, status, details);
    }

    static void reportAdNoFill(@NonNull final String adNetwork, int errorCode, @NonNull final String errorMessage) {
        logAdNoFill(adNetwork, errorCode, errorMessage);
    }

    private static void logBidRequest(@NonNull final String partnerName, @NonNull final String adSlot) {
        adLogger.log("BID_REQUEST", "bidder=" + partnerName, "adUnit=" + adSlot);
    }

    private static void logBidResponse(@NonNull final String partnerName, @NonNull final String status, @NonNull final String details) {
        adLogger.log("BID_RESPONSE", "bidder=" + partnerName, "status=" + status, "details=" + details);
    }

    static void reportBidResponse(@NonNull final String partnerName, @NonNull final String status, @NonNull final String details) {
        logBidResponse(partnerName, status, details);
    }

    /**
     * loadAd calls either onAdLoaded or onAdFailedToLoad, not both, for each call; onAdShown
     * follows an impression.
     */
    public interface AdMiddleSwipeListener {
        void onAdLoaded(@NonNull final AdManagerAdView adView);

        void onAdFailedToLoad();

        void onAdShown();
    }

    public interface AdMiddleSwipeNavigationListener {

        /**
         * true scrolls toward the page left of the ad, false toward the right, as wired in
         * onCreateView.
         */
        void performScroll(final boolean left);
    }
}
