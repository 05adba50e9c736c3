/*
 * Hosts a single Google Ad Manager inline adaptive banner positioned over a WebView inside a
 * RelativeLayout, and reports the ad's lifecycle back to the page's JavaScript. The caller sets
 * the ad unit with setAdUnitId2 and then calls tryToLoadAd2. That call sizes and places this view,
 * then on a background thread initializes Mobile Ads and posts createAndLoadAdView to the main
 * looper. createAndLoadAdView builds the ad view, attaches a listener and starts the request.
 * Listener callbacks put widgetIdx and event data into JSON and hand it to dispatchEventToJs,
 * which evaluates a bridge call on the WebView on the UI thread.
 */
package tv.melsadex.sdk.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.initialization.InitializationStatus;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/** GoogleBannerView contains logic and UI related to the Google banner view. */
class GoogleBannerView extends FrameLayout {
    private static final String OUTBRAIN_TAG = "OBSDK-GMA";

    /**
     * Keys of the JSON payloads sent to the page; every reported event carries the widgetIdx key.
     */
    final String BannerReasonKey = "reason";
    final String BannerHeightKey = "height";
    final String BannerWidgetIdxKey = "widgetIdx";

    /**
     * Event names given to the JavaScript bridge dispatcher, one per reported listener callback.
     */
    final String BannerAdLoadedJSEvent = "onNativeGoogleAdsAdLoaded";
    final String BannerAdLoadFailedJSEvent = "onNativeGoogleAdsLoadFailed";
    final String BannerAdImpressionJSEvent = "onNativeGoogleAdsAdImpression";
    final String BannerAdClickJSEvent = "onNativeGoogleAdsAdClick";


    private AdManagerAdView adView;
    /**
     * Held weakly, so get() may return null once the context or WebView is collected; each use
     * reads them again.
     */
    private final WeakReference<Context> contextRef;
    private final WeakReference<WebView> webViewRef;
    /**
     * Set on the first tryToLoadAd2 call that finds a context, so later calls return without
     * loading again.
     */
    private final AtomicBoolean adLoadStarted = new AtomicBoolean(false);
    /**
     * Read in createAndLoadAdView, so setAdUnitId2 has to run before tryToLoadAd2 schedules the
     * load.
     */
    private String adUnitId = null;
    private int widgetIdx;

    public GoogleBannerView(@NonNull Context context, @NonNull WebView webView) {
        super(context);
        Log.i(OUTBRAIN_TAG, "Outbrain init GoogleBannerView");
        this.contextRef = new WeakReference<>(context);
        this.webViewRef = new WeakReference<>(webView);
    }

    private static void onMobileAdsInitialized(InitializationStatus initializationStatus) {
        // No-op initialization callback
    }

    /**
     * Runs on the thread started in tryToLoadAd2. The initialization callback does nothing, so the
     * ad load posted to the main looper does not wait for initialization to complete. The ad view
     * itself is created on the main thread.
     */
    private void initializeAds(Context ctx, int webviewWidthDP) {
        MobileAds.initialize(ctx, GoogleBannerView::onMobileAdsInitialized);

        // The ad view is created and loaded on the main thread
        new Handler(Looper.getMainLooper()).post(() -> loadAd2(ctx, webviewWidthDP));
    }

    private void createAndLoadAdView(Context ctx, int webviewWidthDP) {
        adView = new AdManagerAdView(ctx);
        adView.setAdUnitId(this.adUnitId);
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        int widthPixels = displayMetrics.widthPixels;
        int deviceWidth = DisplayUtils.pxToDp(getContext(), (float) widthPixels);
        // A caller width of zero or less falls back to the screen width converted to dp.
        int adSizeWidth = webviewWidthDP > 0 ? webviewWidthDP : deviceWidth;

        Log.i(OUTBRAIN_TAG, "getInlineAdaptiveBannerAdSize adWidth: " + webviewWidthDP);
        Log.i(OUTBRAIN_TAG, "getInlineAdaptiveBannerAdSize deviceWidthInDp: " + deviceWidth);
        Log.i(OUTBRAIN_TAG, "getInlineAdaptiveBannerAdSize adSizeWidth: " + adSizeWidth);

        // The maximum banner height is the width times 0.8333333, truncated. For example, a width
        // of 360 dp gives 299.99998, which becomes a 299 dp cap.
        AdSize size = AdSize.getInlineAdaptiveBannerAdSize(adSizeWidth, (int) (adSizeWidth * 0.8333333));
        Log.i(OUTBRAIN_TAG, "getInlineAdaptiveBannerAdSize ad size: " + size);
        adView.setAdSize(size);
        LayoutParams fl = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        fl.gravity = Gravity.CENTER_VERTICAL;

        adView.setLayoutParams(fl);
        // Clears any earlier child so the frame holds only the newly created ad view.
        this.removeAllViews();
        this.addView(adView);

        adView.setAdListener(
                new AdListener() {
                    @Override
                    public void onAdClosed() {
                        Log.i(OUTBRAIN_TAG, "Google Ad closed.");
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                        Log.e(OUTBRAIN_TAG, "Google Ad failed to load: " + adError.getMessage());
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put(BannerWidgetIdxKey, widgetIdx);
                            jsonObject.put(BannerReasonKey, adError.getMessage());
                            dispatchEventToJs(BannerAdLoadFailedJSEvent, jsonObject);
                        } catch (JSONException e) {
                            Log.e(OUTBRAIN_TAG, "onAdFailedToLoad: " + e.getLocalizedMessage());
                        }
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                        Log.i(OUTBRAIN_TAG, "Google Ad impression.");
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put(BannerWidgetIdxKey, widgetIdx);
                            dispatchEventToJs(BannerAdImpressionJSEvent, jsonObject);
                        } catch (JSONException e) {
                            Log.e(OUTBRAIN_TAG, "onAdImpression: " + e.getLocalizedMessage());
                        }
                    }

                    @Override
                    public void onAdLoaded() {
                        Log.i(OUTBRAIN_TAG, "Google Ad loaded successfully.");
                        GoogleBannerView.this.setVisibility(View.VISIBLE);
                        JSONObject jsonObject = new JSONObject();
                        // With no ad size, the view becomes visible but is not resized and no
                        // loaded event is sent.
                        AdSize adSize = adView.getAdSize();
                        if (adSize != null) {
                            int height = adSize.getHeight();
                            int width = adSize.getWidth();
                            WebView webView = webViewRef.get();
                            // The WebView width is used only for the log lines below.
                            int webViewDesiredWidth = webView != null ? webView.getWidth() : 0;
                            int heightPx = DisplayUtils.dpToPx(adView.getContext(), height);
                            int widthPx = DisplayUtils.dpToPx(adView.getContext(), width);
                            // Assumes the parent is a RelativeLayout. The params object is changed
                            // here and then re-applied on the UI thread, so the new height takes
                            // effect through setLayoutParams and requestLayout.
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) GoogleBannerView.this.getLayoutParams();

                            // Replaces the placeholder height that tryToLoadAd2 set from the
                            // cached value with the served ad's height in pixels.
                            layoutParams.height = heightPx;

                            Log.i(OUTBRAIN_TAG, "Ad size in DP: " + width + "x" + height);
                            Log.i(OUTBRAIN_TAG, "Ad size in Px: " + widthPx + "x" + heightPx);
                            Log.i(OUTBRAIN_TAG, "WebView width DP: " +  DisplayUtils.pxToDp(adView.getContext(), (float) webViewDesiredWidth));
                            Log.i(OUTBRAIN_TAG, "WebView width PX: " +  webViewDesiredWidth);

                            DisplayUtils.runOnUiThread(contextRef.get(), () -> applyLayoutParams(layoutParams));

                            try {
                                // Height is reported in dp, not the pixel value applied to the
                                // layout.
                                jsonObject.put(BannerHeightKey, height);
                                jsonObject.put(BannerWidgetIdxKey, widgetIdx);
                                dispatchEventToJs(BannerAdLoadedJSEvent, jsonObject);
                            } catch (JSONException e) {
                                Log.e(OUTBRAIN_TAG, "onAdLoaded: " + e.getLocalizedMessage());
                            }
                        }
                    }

                    private void applyLayoutParams(RelativeLayout.LayoutParams layoutParams) {
                        GoogleBannerView.this.setLayoutParams(layoutParams);
                        GoogleBannerView.this.requestLayout();
                    }

                    @Override
                    public void onAdOpened() {
                        Log.i(OUTBRAIN_TAG, "Google Ad opened.");
                    }

                    @Override
                    public void onAdClicked() {
                        Log.i(OUTBRAIN_TAG, "Google Ad clicked.");
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put(BannerWidgetIdxKey, widgetIdx);
                            dispatchEventToJs(BannerAdClickJSEvent, jsonObject);
                        } catch (JSONException e) {
                            Log.e(OUTBRAIN_TAG, "onAdClicked: " + e.getLocalizedMessage());
                        }
                    }
                });

        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
        // The test-device check only feeds the log line and does not change the request.
        boolean isTest = adRequest.isTestDevice(this.getContext());
        Log.i(OUTBRAIN_TAG, "Test device hash: " + isTest);


        Log.i(OUTBRAIN_TAG, "GoogleBannerView - loadAd()");
        adView.loadAd(adRequest);
    }

    /**
     * topMargin is in dp and converted to pixels. The call does nothing if no layout params are
     * set yet.
     */
    protected void setTopMargin(int topMargin) {
        int px = DisplayUtils.dpToPx(getContext(), topMargin);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        if (layoutParams != null) {
            layoutParams.topMargin = px;
            this.setLayoutParams(layoutParams);
        }
    }

    /**
     * Expects the view to already have RelativeLayout.LayoutParams, meaning it has been added to a
     * RelativeLayout, because those params are cast and changed without a null check. All size
     * arguments are in dp.
     */
    protected void tryToLoadAd2(int topMargin, int webviewWidthDP, int adHeightDPUsedForCaching, int widgetIdx) {


        Context context = contextRef.get();
        // A collected context returns before the started flag is set, so a later call can still
        // try.
        if (context == null) {
            Log.e(OUTBRAIN_TAG, "GoogleBannerView is missing ctx");
            return;
        }

        // getAndSet makes the check and the marking one atomic step, so two racing calls cannot
        // both proceed.
        if (adLoadStarted.getAndSet(true)) {
            Log.i(OUTBRAIN_TAG, "tryToLoadAd() already called");
            return;
        }
        this.widgetIdx = widgetIdx;

        // Reserves space at the cached ad height until onAdLoaded applies the real height.
        int height = DisplayUtils.dpToPx(getContext(), adHeightDPUsedForCaching);
        int margin = DisplayUtils.dpToPx(getContext(), topMargin);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        layoutParams.height = height;

        WebView webView = webViewRef.get();
        // Aligns this view's top with the WebView's top, offset by the margin. Without a WebView,
        // neither the rule nor the margin is set.
        if (webView != null) {
            layoutParams.addRule(RelativeLayout.ALIGN_TOP, webView.getId());
            layoutParams.topMargin = margin;
        }
        this.setLayoutParams(layoutParams);


        RequestConfiguration requestConfiguration =
                new RequestConfiguration.Builder().build();

        MobileAds.setRequestConfiguration(requestConfiguration);
        // Initialization runs off the calling thread, and initializeAds then posts the view work
        // back to the main thread.
        new Thread(() -> initializeAds(context, webviewWidthDP)).start();
    }

    private void loadAd2(Context ctx, int webviewWidth) {
        createAndLoadAdView(ctx, webviewWidth);
    }

    public void setAdUnitId2(String id) {
        this.adUnitId = id;
    }

    /**
     * Builds one bridge call. For example, event onNativeGoogleAdsAdClick with payload
     * {"widgetIdx":3} becomes
     * OBBridgeCommunicator.bridgeEventsDispatcher({"event":"onNativeGoogleAdsAdClick","payload":{"widgetIdx":3}});.
     */
    private void dispatchEventToJs(String event, JSONObject payload) {
        final String js = "OBBridgeCommunicator.bridgeEventsDispatcher({" +
                "\"event\":\"" + event + "\"," +
                "\"payload\":" + payload.toString() + "});";
        DisplayUtils.runOnUiThread(contextRef.get(), new Runnable() {
            @Override
            public void run() {
                // The WebView is read again when the runnable executes, and the event is dropped
                // if it has been collected by then.
                WebView webView = webViewRef.get();
                if (webView != null) {
                    Log.i(OUTBRAIN_TAG, "reportGoogleAdEvent - JS: " + js);
                    webView.evaluateJavascript(js, null);
                }
            }
        });
    }
}
