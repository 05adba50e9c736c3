/*
 * Fills a day-detail ad row through a chain of fallbacks. inflateAndLoad inflates the layout and
 * calls loadWidget, which stops early for Extra subscribers or when consent does not allow ad
 * requests. Otherwise it calls loadGAMDisplay. A failed Ad Manager banner moves on to
 * loadGAMNative, and a failed or disabled native ad moves on to loadOutbrainPassback, which adds a
 * Melsadex feed view. A remote-config flag switches each step, and a disabled step falls straight
 * through to the next one. Each format's views come from the inflated layout by id, and clicks on
 * the banner or the feed set a skip-interstitial flag on the main activity.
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
 * Day-detail ad row that tries GAM display, then GAM native, then a Melsadex feed placement, stopping
 * at the first that shows.
 */
public class NativeAdDayDetailWidget extends LinearLayout implements MelsadexAdPlacementEventsDelegate {

    private static final boolean DEBUG = false;
    private NativeAd nativeAd = null;
    private AdManagerAdView displayAdView = null;
    private MelsadexAdPlacementFeed melsadexAdPlacementFeed = null;
    private View melsadexAd = null;
    /**
     * loadGAMDisplay sets a new request ID on this logger, so every event logged after that
     * carries the ID until the next request.
     */
    private final AdLogHelper adLogger = new AdLogHelper("NativeAdDayDetail", "NATIVE_DAY_DETAIL");
    /**
     * Static, so the count is shared by every widget in the process and keeps IDs made in the same
     * millisecond apart.
     */
    private static long requestCounter = 0;

    // This constructor is used when creating the view in code.
    public NativeAdDayDetailWidget(Context context) {
        super(context);
    }

    // This constructor is used when this view is used in a view definition.
    public NativeAdDayDetailWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeAdDayDetailWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * For example, the third request at millisecond time 5000 gives NATIVE_DAY_5000_3.
     */
    private String generateRequestId() {
        requestCounter += 1;
        return "NATIVE_DAY_" + System.currentTimeMillis() + "_" + requestCounter;
    }

    /**
     * Called when another format has shown and also when no ad will be shown, so the feed
     * container stays visible only after the passback adds its view.
     */
    private void hideOutbrainContainer() {
        View outbrainContainer = findViewById(R.id.widget_outbrain_container);
        outbrainContainer.setVisibility(GONE);
    }

    public static NativeAdDayDetailWidget inflateAndLoad(Context context, ViewGroup parent) {
        // attachToRoot is false, so the caller must add the returned widget to parent itself, and
        // loading starts before it is attached.
        NativeAdDayDetailWidget widget = (NativeAdDayDetailWidget) LayoutInflater.from(context).inflate(R.layout.day_detail_widget_native_ad_row, parent, false);
        widget.loadWidget();
        return widget;
    }

    private void loadGAMDisplay() {
        boolean enableDisplay = FirebaseRemoteConfigManager.getInstance().getGamX40DetailEnabled();
        // With display disabled, no request ID is set and the chain starts at native.
        if (!enableDisplay) {
            loadGAMNative();
            return;
        }

        adLogger.setRequestId(generateRequestId());
        logAdEvent("CYCLE_START", "Starting GAM Display request");

        String adUnit = FirebaseRemoteConfigManager.getInstance().getGamX40DetailAdUnit();
        // AdUtils limits this flexible size to a height of 100, and the standard banner and large
        // banner sizes are also allowed, so the server may fill any of the three.
        AdSize customSize = AdUtils.getAdSizeWithMaxHeight(getContext(), 100);
        displayAdView = new AdManagerAdView(getContext());
        displayAdView.setAdSizes(customSize, AdSize.BANNER, AdSize.LARGE_BANNER);
        displayAdView.setAdUnitId(adUnit);
        displayAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                logAdEvent("BANNER_SHOWN", "GAM Display loaded");
                logAdEvent("CYCLE_END", "Ad cycle completed successfully - banner visible");
                FrameLayout displayContainer = findViewById(R.id.widget_display_container);
                // The view is placed only once it has loaded, so a failed banner never takes
                // space, and any earlier view in the container is cleared first.
                displayContainer.removeAllViews();
                displayContainer.addView(displayAdView);
                displayContainer.setVisibility(VISIBLE);
                hideOutbrainContainer();
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                logAdEvent("PASSBACK_NATIVE", "GAM Display no fill, trying native");
                // Dropping the reference keeps destroyAd from touching the failed view.
                displayAdView = null;
                loadGAMNative();
            }

            @Override
            public void onAdOpened() {
                logAdEvent("OPENED", "GAM Display ad opened");
            }

            @Override
            public void onAdClosed() {
                logAdEvent("CLOSED", "GAM Display ad closed");
            }

            @Override
            public void onAdClicked() {
                logAdEvent("CLICK", "User clicked on GAM Display ad");
                // The main activity may not be set, so the skip-interstitial flag is set only when
                // it exists.
                if (FragmentsManager.getInstance().getMainActivity() != null) {
                    FragmentsManager.getInstance().getMainActivity().setSkipLoadInterstitial(true);
                }
            }
        });

        displayAdView.loadAd(AdUtils.createAdRequest(getContext()).build());
    }

    private void loadGAMNative() {
        // Native is skipped when AdUtils reports an outbrain test or the remote flag is off, and
        // the chain goes on to the passback.
        if (!AdUtils.isOutbrainTest() &&
                FirebaseRemoteConfigManager.getInstance().isAdvGAMNativeDayDetailEnabled()) {
            String unitId = FirebaseRemoteConfigManager.getInstance().getAdvAdUnitNativeDayDetail();
            AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(getContext(), unitId).forNativeAd(nativeAd -> {
                // The lambda parameter shadows the field, so this. is needed to keep the ad where
                // destroyAd can release it.
                this.nativeAd = nativeAd;
                // Assign native ad object to the native view.
                NativeAdView adView = findViewById(R.id.native_ad_view);
                // Set the headline view.
                TextView headlineView = findViewById(R.id.native_ad_headline);
                headlineView.setText(nativeAd.getHeadline());
                // Each asset view is registered with the NativeAdView so the SDK can track it, and
                // setNativeAd is called only after all views are set.
                adView.setHeadlineView(headlineView);
                // Set the body view.
                TextView bodyView = findViewById(R.id.native_ad_body);
                bodyView.setText(nativeAd.getBody());
                adView.setBodyView(bodyView);
                // Set the cta view.
                TextView ctaView = findViewById(R.id.native_ad_cta);
                ctaView.setText(nativeAd.getCallToAction());
                adView.setCallToActionView(ctaView);
                // Set the media content.
                MediaView mediaView = findViewById(R.id.native_ad_media_view);
                adView.setMediaView(mediaView);
                // Media content may be null, so the media view is filled only when content exists.
                if (nativeAd.getMediaContent() != null) {
                    mediaView.setMediaContent(nativeAd.getMediaContent());
                    mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                adView.setNativeAd(nativeAd);
                logAdEvent("BANNER_SHOWN", "GAM Native loaded");
                logAdEvent("CYCLE_END", "Ad cycle completed successfully - banner visible");
                Dips.setMaxWidgetWidth(getContext(), NativeAdDayDetailWidget.this);
                View innerContainer = findViewById(R.id.widget_inner_container);
                // The inner container is shown only after binding, so an unfilled native layout
                // never appears.
                innerContainer.setVisibility(View.VISIBLE);
                hideOutbrainContainer();
            });
            AdLoader adLoader = adLoaderBuilder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    logAdEvent("PASSBACK_OUTBRAIN", "GAM Native no fill, trying Outbrain");
                    loadOutbrainPassback();
                }
            }).build();
            adLoader.loadAd(AdUtils.createAdRequest(getContext()).build());
        } else {
            loadOutbrainPassback();
        }
    }

    private void loadOutbrainPassback() {
        // This is the end of the chain: with the passback disabled nothing is shown and the feed
        // container is hidden.
        if (!FirebaseRemoteConfigManager.getInstance().isAdvOutbrainPBNativeDay0Enabled()) {
            logAdEvent("NO_PASSBACK", "Outbrain passback disabled, no more passback available");
            logAdEvent("CYCLE_END", "Ad cycle completed with no fill");
            hideOutbrainContainer();
            return;
        }
        
        Uri articleUri = null;
        // Any failure while getting or parsing the content URL is swallowed, which leaves the
        // article URI null, and the feed is still configured with it.
        try {
            articleUri = Uri.parse(ContentUrlMapper.getContentUrl(getContext()));
        } catch (Exception e) {
        }
        
        // Only the article URI and the remote-config ad unit vary between loads. The other
        // arguments are fixed values.
        MelsadexAdPlacementFeedConfig melsadexAdPlacementFeedConfig = new MelsadexAdPlacementFeedConfig(
                articleUri,
                FirebaseRemoteConfigManager.getInstance().getAdvOutbrainPBNativeDay0Adunit(),
                "YOUR_MELSADEX_PARTNER_KEY",
                0,
                null,
                false,
                false,
                null,
                null,
                null
        );
        // Passing this widget as the events delegate routes placement events to onPlacementEvent.
        melsadexAdPlacementFeed = new MelsadexAdPlacementFeed(
                getContext(),
                melsadexAdPlacementFeedConfig,
                NativeAdDayDetailWidget.this
        );
        // The feed view is added and shown at once, and BANNER_SHOWN is logged without waiting for
        // any placement event.
        melsadexAd = melsadexAdPlacementFeed.loadAd();
        // The feed takes the container's full width and wraps its own height.
        LinearLayout.LayoutParams melsadexLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout melsadexContainer = findViewById(R.id.widget_outbrain_container);
        melsadexContainer.addView(melsadexAd, melsadexLayoutParams);
        findViewById(R.id.widget_outbrain_container).setVisibility(VISIBLE);
        logAdEvent("BANNER_SHOWN", "Outbrain passback loaded");
        logAdEvent("CYCLE_END", "Ad cycle completed successfully - banner visible");
    }

    private void loadWidget() {
        // The subscription is checked before consent. Both skips hide the feed container and
        // return without starting the chain.
        if (BillingManager.getInstance(getContext()).isExtraActive()) {
            logAdEvent("SKIP_EXTRA_ACTIVE", "User has Extra subscription, skipping ads");
            hideOutbrainContainer();
            return;
        }
        if (!UserMessagingPlatform.getConsentInformation(getContext()).canRequestAds()) {
            logAdEvent("SKIP_NO_CONSENT", "User has not granted ad consent");
            hideOutbrainContainer();
            return;
        }
        loadGAMDisplay();
    }

    private void logAdEvent(String event, String message) {
        // Every event goes through one log call, with the event name and details as separate
        // fields.
        adLogger.log("EVENT", "event=" + event, "details=" + message);
    }

    /**
     * The Melsadex placement is not released here, only the GAM native and display objects.
     */
    public void destroyAd() {
        // Only objects that were created get released, and the display view field is also cleared
        // after it is destroyed.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        if (displayAdView != null) {
            displayAdView.destroy();
            displayAdView = null;
        }
    }

    @Override
    public void onPlacementEvent(@NonNull MelsadexAdPlacement<?, ?> melsadexAdPlacement, @NonNull MelsadexAdPlacementEventName eventName, @Nullable Map<String, ?> data) {
        // Both paid and organic clicks set the skip-interstitial flag, and all other placement
        // events are ignored.
        if (eventName == MelsadexAdPlacementEventName.CLICKED || eventName == MelsadexAdPlacementEventName.CLICKED_ORGANIC) {
            logAdEvent("CLICK", "User clicked on Outbrain ad");
            if (FragmentsManager.getInstance().getMainActivity() != null) {
                FragmentsManager.getInstance().getMainActivity().setSkipLoadInterstitial(true);
            }
        }
    }
}
