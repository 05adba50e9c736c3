/*
 * Home-screen row that shows ads from one source at a time, trying them in a fixed fallback chain:
 * a GAM display banner, then a GAM native ad, then a Melsadex feed placement. The static factory
 * inflates the row layout and calls loadWidget, which stops early when the Extra subscription is
 * active or consent cannot be requested. After that, each loader either shows its result in its
 * own container or calls the next loader, either because remote config disables it or because
 * loading fails. Every step is logged through one AdLogHelper, whose request id is generated only
 * when the display stage runs. Clicks on display or Melsadex ads tell the main activity to skip
 * loading its interstitial, and destroyAd releases the GAM ads.
 */
package com.calterel.android.calterel.adv;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.ump.UserMessagingPlatform;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.adapter.HomeDayAdapter;
import com.calterel.android.calterel.manager.BillingManager;
import com.calterel.android.calterel.manager.FirebaseRemoteConfigManager;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.utils.AdLogHelper;
import com.calterel.android.calterel.utils.AdUtils;
import com.calterel.android.calterel.utils.Dips;

import java.util.Map;

import tv.melsadex.sdk.combinedsdk.MelsadexAdPlacementEventName;
import tv.melsadex.sdk.combinedsdk.adplacement.MelsadexAdPlacementFeed;
import tv.melsadex.sdk.combinedsdk.adplacement.config.MelsadexAdPlacementFeedConfig;
import tv.melsadex.sdk.combinedsdk.adplacement.interfaces.MelsadexAdPlacementEventsDelegate;
import tv.melsadex.sdk.combinedsdk.adplacement.interfaces.core.MelsadexAdPlacement;

/**
 *
 * Advertising logic:
 * 1. GAM Display
 *    - if enabled in remote config -> load it and display it.
 *    - if disabled or no fill -> use fallbacks below (start with passback native advertising).
 * 2. GAM Native (Passback) - displayed with setMaxWidgetWidth(getContext(), this)
 *    - if enabled in remote config -> load it and display it.
 * 3. Outbrain (Passback)
 *    - if enabled in remote config -> load it and display it.
 */
public class NativeAdHomeWidget extends LinearLayout implements MelsadexAdPlacementEventsDelegate {

    /**
     * When true, exceptions from building the Melsadex content URL are printed; otherwise they are
     * swallowed silently.
     */
    private static final boolean DEBUG = false;

    // Logger for this widget
    private final AdLogHelper adLogger = new AdLogHelper("NativeAdHome", "NATIVE_HOME");
    /**
     * Static, so it is shared by every widget instance and keeps ids distinct even when two cycles
     * start in the same millisecond.
     */
    private static long requestCounter = 0;

    /**
     * Set in the native-ad callback and kept so that destroyAd can release it.
     */
    private NativeAd nativeAd = null;
    /**
     * Non-null from the start of a display request until it fails or destroyAd runs, so destroyAd
     * only touches a live banner view.
     */
    private AdManagerAdView displayAdView = null; // AD MANAGER AD VIEW
    /**
     * The feed object is held in a field so the placement stays referenced while its view is on
     * screen and reporting events to this delegate.
     */
    private MelsadexAdPlacementFeed melsadexAdPlacementFeed = null;
    /**
     * View returned by the feed and placed in the Outbrain container.
     */
    private View melsadexAd = null;

    public NativeAdHomeWidget(Context context) {
        super(context);
    }

    /**
     * Used by layout inflation; none of the constructors start loading, only inflateAndLoad does.
     */
    public NativeAdHomeWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeAdHomeWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Generates a unique request ID for ad loading cycles.
     * This ID is used to group all logs related to a single ad loading cycle.
     */
    private String generateRequestId() {
        long timestamp = System.currentTimeMillis();
        requestCounter++;
        // Example: two cycles at timestamp 1000 give NATIVE_HOME_1000_1 and NATIVE_HOME_1000_2,
        // because the shared counter rises on every call.
        return "NATIVE_HOME_" + timestamp + "_" + requestCounter;
    }

    /**
     * Factory method
     */
    public static NativeAdHomeWidget inflateAndLoad(Context ctx, @Nullable ViewGroup parent,
                                                     @Nullable HomeDayAdapter.HomeWidgetsListener listener) {
        LayoutInflater inflater = LayoutInflater.from(ctx);
        // The root of home_widget_native_ad_row must be this class or the cast throws;
        // attachToRoot is false, so the caller adds the returned row to its parent.
        NativeAdHomeWidget widget = (NativeAdHomeWidget) inflater.inflate(R.layout.home_widget_native_ad_row, parent, false);
        // Loading starts before the row is attached; the callbacks only need findViewById on
        // children that inflation has already created.
        widget.loadWidget();
        return widget;
    }

    private void loadWidget() {

        // Skip ads if user has Extra subscription or has not granted consent
        if (BillingManager.getInstance(getContext()).isExtraActive()) {
            logAdEvent("SKIP_EXTRA_ACTIVE", "User has Extra subscription, skipping ads");
            return;
        }

        // canRequestAds reads the consent state already stored by UMP; no consent form is
        // requested from here.
        com.google.android.ump.ConsentInformation consentInformation =
                UserMessagingPlatform.getConsentInformation(getContext());
        if (!consentInformation.canRequestAds()) {
            logAdEvent("SKIP_NO_CONSENT", "User has not granted ad consent");
            return;
        }

        // Both gates passed, so the chain always enters at the display stage, which may itself
        // skip straight to native.
        loadGAMDisplay();
    }

    /**
     * Logs an ad event using the standardized logger.
     *
     * @param eventKey The event type (e.g., "BANNER_SHOWN", "CYCLE_END", etc.)
     * @param message The event details
     */
    private void logAdEvent(String eventKey, String message) {
        // Every event is logged as two fields, for example event=CLICK and details=User clicked on
        // GAM Display ad.
        adLogger.log("EVENT", "event=" + eventKey, "details=" + message);
    }

    /**
     * GAM DISPLAY
     */
    private void loadGAMDisplay() {
        // With display disabled, the native stage runs without a new request id or a CYCLE_START
        // event, so its logs carry whatever id the logger already holds.
        if (!FirebaseRemoteConfigManager.getInstance().getGamX40HomeEnabled()) {
            loadGAMNative();
            return;
        }

        // Generate new requestId for this ad loading cycle
        adLogger.setRequestId(generateRequestId());

        // Starting banner loading cycle
        logAdEvent("CYCLE_START", "Starting GAM Display request");

        // The ad unit comes from remote config on each call, so a config change takes effect on
        // the next widget load.
        String GAMAdUnit = FirebaseRemoteConfigManager.getInstance().getGamX40HomeAdUnit();

        // Ad size limited to a max height of 100
        AdSize adSize = AdUtils.getAdSizeWithMaxHeight(getContext(), 100);

        // A new view is built per call and is only added to the hierarchy in onAdLoaded, so a
        // failed request never shows an empty banner.
        displayAdView = new AdManagerAdView(getContext());
        // Several sizes are offered, the adaptive one capped at a height of 100 plus the two fixed
        // banners, and the served ad picks one of them.
        displayAdView.setAdSizes(adSize, AdSize.BANNER, AdSize.LARGE_BANNER);
        displayAdView.setAdUnitId(GAMAdUnit);

        displayAdView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                // Banner is loaded, now it can be shown
                logAdEvent("BANNER_SHOWN", "GAM Display loaded");

                logAdEvent("CYCLE_END", "Ad cycle completed successfully - banner visible");

                FrameLayout displayContainer = findViewById(R.id.widget_display_container);
                // Clearing first detaches any earlier child, including this same view on a
                // repeated onAdLoaded, so addView does not fail because the view already has a
                // parent.
                displayContainer.removeAllViews();
                displayContainer.addView(displayAdView);
                displayContainer.setVisibility(VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError error) {
                logAdEvent("PASSBACK_NATIVE", "GAM Display no fill, trying native");
                // Cleared so that destroyAd skips the failed view before the chain moves on to the
                // native stage.
                displayAdView = null;
                loadGAMNative();
            }

            @Override
            public void onAdClicked() {
                // Code to be executed when the user clicks on an ad.
                logAdEvent("CLICK", "User clicked on GAM Display ad");
                // The main activity may not be registered yet, so the null check avoids a crash;
                // when set, the flag makes it skip its interstitial after the user returns from
                // the ad.
                if (FragmentsManager.getInstance().getMainActivity() != null) {
                    FragmentsManager.getInstance().getMainActivity().setSkipLoadInterstitial(true);
                }
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
                logAdEvent("CLOSED", "GAM Display ad closed");
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
                logAdEvent("OPENED", "GAM Display ad opened");
            }
        });

        // The request is built by AdUtils; its outcome arrives only through the listener above.
        displayAdView.loadAd(AdUtils.createAdRequest(getContext()).build());
    }

    /**
     * GAM NATIVE (PASSBACK)
     */
    private void loadGAMNative() {
        // Native runs only when Outbrain test mode is off and the remote flag is on; otherwise the
        // else branch goes straight to Outbrain.
        if ((!AdUtils.isOutbrainTest () && FirebaseRemoteConfigManager.getInstance().isAdvGAMNativeHomeEnabled())) {

            String nativeAdUnit = FirebaseRemoteConfigManager.getInstance().getAdvAdUnitNativeHome();

            AdLoader adLoader = new AdLoader.Builder(getContext(), nativeAdUnit)
                    .forNativeAd(nativeAd -> {

                        // Stored for destroyAd; the lambda parameter shadows the field, hence the
                        // explicit this.
                        this.nativeAd = nativeAd;

                        NativeAdView adView = findViewById(R.id.native_ad_view);

                        TextView titleTextView = findViewById(R.id.native_ad_headline);
                        titleTextView.setText(nativeAd.getHeadline());
                        // Registering each asset view on the NativeAdView lets the SDK attribute
                        // clicks and impressions to that view.
                        adView.setHeadlineView(titleTextView);

                        TextView bodyTextView = findViewById(R.id.native_ad_body);
                        bodyTextView.setText(nativeAd.getBody());
                        adView.setBodyView(bodyTextView);

                        TextView ctaTextView = findViewById(R.id.native_ad_cta);
                        ctaTextView.setText(nativeAd.getCallToAction());
                        adView.setCallToActionView(ctaTextView);

                        // MEDIA CONTENT
                        MediaView mediaView = findViewById(R.id.native_ad_media_view);
                        adView.setMediaView(mediaView);

                        // With no media content the media view stays registered but empty, and
                        // only the headline, body and call to action show.
                        if (nativeAd.getMediaContent() != null) {
                            mediaView.setMediaContent(nativeAd.getMediaContent());
                            mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
                        }

                        // Assign native ad object to the native view.
                        adView.setNativeAd(nativeAd);

                        logAdEvent("BANNER_SHOWN", "GAM Native loaded");

                        logAdEvent("CYCLE_END", "Ad cycle completed successfully - banner visible");

                        // HOME WIDGET: LIMIT WIDTH
                        Dips.setMaxWidgetWidth(getContext(), this);

                        // The inner container is made visible only after every asset is bound.
                        findViewById(R.id.widget_inner_container).setVisibility(VISIBLE);
                    })
                    .withAdListener(new AdListener() {

                                            @Override
                                            public void onAdFailedToLoad(LoadAdError adError) {
                                                logAdEvent("PASSBACK_OUTBRAIN", "GAM Native no fill, trying Outbrain");
                                                // No-fill and other load errors alike fall through
                                                // to the last stage of the chain.
                                                loadOutbrainPassback();
                                            }

                                        }
                    )
                    .build();

            adLoader.loadAd(AdUtils.createAdRequest(getContext()).build());

        } else {
            // Reached when native is disabled or Outbrain test mode is on.
            loadOutbrainPassback();
        }
    }

    /**
     * OUTBRAIN (PASSBACK)
     */
    private void loadOutbrainPassback() {
        // Check if Outbrain passback is enabled before calling it
        if (!FirebaseRemoteConfigManager.getInstance().isAdvOutbrainPBNativeHomeEnabled()) {
            // Last stage of the chain, so the cycle ends here with nothing shown.
            logAdEvent("NO_PASSBACK", "Outbrain passback disabled, no more passback available");
            logAdEvent("CYCLE_END", "Ad cycle completed with no fill");
            return;
        }

        // The URL stays null if mapping or parsing throws, and the feed config is then built with
        // a null content URL.
        Uri url = null;
        try {
            url = Uri.parse(ContentUrlMapper.getContentUrl(getContext()));
        } catch (Exception e) {
            if (DEBUG) e.printStackTrace();
        }

        String outbrainAdUnit = FirebaseRemoteConfigManager.getInstance().getAdvOutbrainPBNativeHomeAdunit();

        // This widget is passed as the events delegate, so clicks on the placement arrive in
        // onPlacementEvent.
        MelsadexAdPlacementFeedConfig mMelsadexAdPlacementFeedConfig = new MelsadexAdPlacementFeedConfig(
                url,
                outbrainAdUnit,
                "YOUR_OUTBRAIN_PARTNER_KEY",
                0,
                null,
                false,
                false,
                null,
                null,
                null
        );

        melsadexAdPlacementFeed = new MelsadexAdPlacementFeed(getContext(), mMelsadexAdPlacementFeedConfig, this);
        // loadAd returns the view at once, and BANNER_SHOWN is logged right after adding it rather
        // than on a fill callback.
        melsadexAd = melsadexAdPlacementFeed.loadAd();

        // Add Outbrain ad to container
        LinearLayout.LayoutParams melsadexParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout outbrainContainer = findViewById(R.id.widget_outbrain_container);
        // The view is appended without clearing the container first, unlike the display path.
        outbrainContainer.addView(melsadexAd, melsadexParams);
        findViewById(R.id.widget_outbrain_container).setVisibility(VISIBLE);

        logAdEvent("BANNER_SHOWN", "Outbrain passback loaded");

        logAdEvent("CYCLE_END", "Ad cycle completed successfully - banner visible");
    }

    /**
     * Releases the GAM native ad and display banner; the Melsadex feed and its view are left as
     * they are, and the native reference is kept after destroy.
     */
    public void destroyAd() {
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        if (displayAdView != null) {
            displayAdView.destroy();
            displayAdView = null;
        }
    }

    @Override
    public void onPlacementEvent(
            @NonNull MelsadexAdPlacement<?, ?> melsadexAdPlacement,
            @NonNull MelsadexAdPlacementEventName melsadexAdPlacementEventName,
            @Nullable Map<String, ?> map) {
        // Only paid and organic clicks are acted on; every other placement event and its map are
        // ignored.
        if (melsadexAdPlacementEventName == MelsadexAdPlacementEventName.CLICKED
        ||  melsadexAdPlacementEventName == MelsadexAdPlacementEventName.CLICKED_ORGANIC) {
            logAdEvent("CLICK", "User clicked on Outbrain ad");
            if (FragmentsManager.getInstance().getMainActivity() != null) {
                FragmentsManager.getInstance().getMainActivity().setSkipLoadInterstitial(true);
            }
        }
    }
}
