/*
 * Shows a single anchored banner that refreshes itself, built on the Google Mobile Ads, Prebid and
 * Amazon APS libraries plus a Melsadex feed placement. The view starts hidden, and each request
 * cycle runs one chain: runDFPAds chooses an ad unit and builds targeting, loadAdRequest adds
 * Prebid and then Amazon bids, and loadAd sends the Ad Manager request. If Ad Manager fails, the
 * cycle falls back to AdMob and then to the Melsadex feed. Every outcome of a cycle ends in
 * showBanner, which swaps the creative in or hides the view, then starts the timer. When the timer
 * fires, the next cycle waits until MainActivity reports a user interaction; isRequestInProgress
 * keeps cycles from overlapping.
 */
package com.calterel.android.calterel.adv;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.ump.UserMessagingPlatform;
import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.fragment.StandardNotificationFragment;
import com.calterel.android.calterel.manager.AdvCustomBackgroundManager;
import com.calterel.android.calterel.manager.BillingManager;
import com.calterel.android.calterel.manager.FirebaseRemoteConfigManager;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.model.Meteo;
import com.calterel.android.calterel.utils.AdLogHelper;
import com.calterel.android.calterel.utils.AdUtils;
import com.calterel.android.calterel.utils.AnalyticsUtils;
import com.calterel.android.calterel.utils.Dips;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.prebid.mobile.BannerAdUnit;
import org.prebid.mobile.BannerParameters;
import org.prebid.mobile.ResultCode;
import org.prebid.mobile.Signals;
import org.prebid.mobile.addendum.AdViewUtils;
import org.prebid.mobile.addendum.PbFindSizeError;

import tv.melsadex.sdk.combinedsdk.MelsadexAdPlacementEventName;
import tv.melsadex.sdk.combinedsdk.adplacement.MelsadexAdPlacementFeed;
import tv.melsadex.sdk.combinedsdk.adplacement.config.MelsadexAdPlacementFeedConfig;
import tv.melsadex.sdk.combinedsdk.adplacement.interfaces.MelsadexAdPlacementEventsDelegate;
import tv.melsadex.sdk.combinedsdk.adplacement.interfaces.core.MelsadexAdPlacement;

/**
 * Acts as its own Melsadex event delegate, so clicks on the feed ad arrive through
 * onPlacementEvent.
 */
public class MeteoBannerAdView extends RelativeLayout implements MelsadexAdPlacementEventsDelegate {

	private static final String TAG = "WeatherBannerAdView";
	private static final boolean DEBUG = false;

	private Context ctx;
	/**
	 * Refresh delay after a filled cycle, in milliseconds; init replaces it with the remote-config
	 * value in seconds times 1000, so 30 becomes 30000.
	 */
	private int ad_refresh = 10000;
	private int ad_refresh_no_fill = 10000;
	private String adUnit = null;
	private String specialAdUnit = null;
	private Bundle parametri = null;
	private BaseAdView dfpBanner;
	private BaseAdView dfpLoadingBanner;
	private MelsadexAdPlacementFeed melsadexAdPlacementFeed = null;
	private View melsadexAd = null;
	private static final String UNIT_NAME = "DFP_AD_UNIT";
	private static final String SPECIAL_UNIT_NAME = "DFP_SPECIAL_AD_UNIT";
	private boolean canShowBanner = true;
	private boolean isFirstRequest = true;
	/**
	 * Set when a cycle starts and cleared by every terminal callback; while it is true, runDFPAds
	 * returns at once and the timer keeps polling instead of starting a new request.
	 */
	private boolean isRequestInProgress = false;
	/**
	 * Result of the most recent cycle; showBanner uses it to choose between attaching a creative
	 * and hiding the view, and startTimer uses it to choose the refresh delay.
	 */
	private boolean bannerHasLoaded = false;
	private boolean bannerWasPreviouslyFilled = false;
	private boolean canLogTimer = true;
	/**
	 * Bound to the main looper, so the refresh runnable runs on the UI thread, where the ad views
	 * and layout are changed.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean isTimerActive = false;
	private final AdLogHelper adLogger = new AdLogHelper(TAG, "FLOOR");
	/**
	 * Both counters are static, so they are shared by every instance of this view: advcount and
	 * the request-id suffix keep rising across banners.
	 */
	private static int callCounter = 0;
	private static long requestCounter = 0;

	/**
	 * Runs once the refresh delay ends, then re-posts itself every 200 ms until the user has
	 * interacted since the last request; a user who never touches the app gets no further
	 * refreshes.
	 */
	private final Runnable adCheckRunnable = new Runnable() {
		@Override
		public void run() {

			// stopTimer clears this flag, so a run that is already queued does nothing after the
			// timer has been stopped.
			if (!isTimerActive) return;

			if (canLogTimer) {canLogTimer = false;}

			// Lets MainActivity start recording interactions only once the refresh delay is over,
			// so touches made during the delay do not count toward the next request.
			MainActivity.setCanRegisterUserInteractionForBanner(true);
			// Closes the window before requesting, so the interaction that triggered this request
			// cannot trigger another; showBanner later resets the interaction flag itself.
			if (MainActivity.userHasInteractedSinceLastBannerRequest() && !isRequestInProgress){

				MainActivity.setCanRegisterUserInteractionForBanner(false);

				runDFPAds();
			} else {
				// Schedule next execution
				mainHandler.postDelayed(this, 200);
			}
		}
	};

	public MeteoBannerAdView(Context ctx, AttributeSet attrs, int defStyle) {
		super(ctx, attrs, defStyle);
		this.ctx = ctx;
		init();
	}

	public MeteoBannerAdView(Context ctx) {
		super(ctx);
		this.ctx = ctx;
		init();
	}

	public MeteoBannerAdView(Context ctx, AttributeSet attrs) {
		super(ctx ,attrs);
		this.ctx = ctx;
		init();
	}

	private void init() {
		// Remote config gives seconds and the timer needs milliseconds; a value of 0 for the
		// filled refresh turns auto-refresh off entirely (see startTimer).
		ad_refresh = FirebaseRemoteConfigManager.getInstance().getAdvDisplayRefresh() * 1000;
		ad_refresh_no_fill = FirebaseRemoteConfigManager.getInstance().getAdvDisplayRefreshAfterNoFill() * 1000;
		adUnit = FirebaseRemoteConfigManager.getInstance().getAdvAdUnitFloor();
		
		setVisibility(View.GONE);
	}

	/**
	 * The special unit is loaded only here, not in init, so until this is called every request
	 * uses the standard or bundled unit.
	 */
	public void setAdUnit(){
		adUnit = FirebaseRemoteConfigManager.getInstance().getAdvAdUnitFloor();
		specialAdUnit = FirebaseRemoteConfigManager.getInstance().getAdvAdUnitSpecial();
	}

	/**
	 * Builds the key-value targeting for a request from the launch count, the app version and,
	 * when available, the current location and the first day's forecast. Any exception partway
	 * through is swallowed, so the bundle keeps the keys added up to that point. For example, if
	 * the location has no map, only start, newmediation and app_version are sent.
	 */
	private Bundle createDFPCustomParams(Meteo meteo) {
		Bundle customParams = new Bundle();
		customParams.putInt("start", MainActivity.getTodayLaunchCount(ctx));
		customParams.putInt("newmediation", 1);

		customParams.putString("app_version", AnalyticsUtils.getMinorAppVersion(this.getContext()));

		if (meteo != null) {
			// A missing map entry or an unparsable symbol ends the whole block here; keys that
			// come later, such as the advertising-targeting entries, are then skipped.
			try {
				customParams.putString("com", (String) meteo.getLocalita().get("nome"));

				customParams.putString("pid", (String) meteo.getLocalita().get("pid"));

				if(meteo.getLocalita().get("rid") != null){
					customParams.putString("rid", (String) meteo.getLocalita().get("rid"));
				}

				if (meteo.getDaily() != null) {
					// Only the first daily entry is used; the degree sign is removed, so "18°" is
					// sent as "18".
					customParams.putString("tmin", ((String) ((Map) meteo.getDaily().get(0)).get("min")).replaceAll("°", ""));
					customParams.putString("tmax", ((String) ((Map) meteo.getDaily().get(0)).get("max")).replaceAll("°", ""));

					// Throws on a non-numeric symbol, which the catch below absorbs, leaving
					// previsione and the targeting entries out.
					int dailySym = Integer.parseInt((String) ((Map) meteo.getDaily().get(0)).get("simbolo"));
					// Folds symbols of 100 and above onto the 0–99 range, so 103 becomes 3 while 7
					// stays 7.
					dailySym = dailySym >= 100 ? dailySym - 100 : dailySym;
					customParams.putInt("previsione", dailySym);
				}
				// Keys written here overwrite any earlier key with the same name, such as pid or
				// com.
				if (meteo.getAdvTargeting() != null && meteo.getAdvTargeting().size() > 0) {
					for (String key : meteo.getAdvTargeting().keySet()) {
						customParams.putString(key, (String) meteo.getAdvTargeting().get(key));
					}
				}
			} catch (Exception e) {
			} 
		}
		return customParams;
	}

	/**
	 * Debug ad custom parameters from bundle Usage: debugParams();
	 */
	@SuppressWarnings("unused")
	private void debugParams() {
		if ((parametri != null) && (parametri.size() > 0)) {
			String msg = "DFP custom params: ";
			for (String key : parametri.keySet()) {
				msg += key + "=" + parametri.get(key) + ", ";
			}
		}
	}

	/**
	 * Format ad parameters as a readable string for logging
	 * @return Formatted parameter string
	 */
	private String formatParams() {
		// Gives "none" for a null or empty bundle, otherwise entries in bundle order such as
		// "start=2, newmediation=1"; used only for request log lines.
		if (parametri == null || parametri.isEmpty()) {
			return "none";
		}
		StringBuilder sb = new StringBuilder();
		for (String key : parametri.keySet()) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(key).append("=").append(parametri.get(key));
		}
		return sb.toString();
	}

	/**
	 * Generate unique request ID for tracking
	 * @return Unique request identifier
	 */
	private String generateRequestId() {
		// The id combines wall-clock time with the static counter, which is incremented before
		// use, so the first id ends in "_1".
		return "BANNER_" + System.currentTimeMillis() + "_" + (++requestCounter);
	}

	private AdSize getAdSize() {
		Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float density = outMetrics.density;

		// The width is converted to dp (pixels divided by density): 1080 px at density 2.625 gives
		// 411 dp.
		float adWidthPixels = outMetrics.widthPixels;

		// On tablets 270 dp are subtracted from the available width
		int oneSixthInPixels = ((int) (adWidthPixels / density)) - 270;

		// Tablets get the dp width minus 270 (an 800 dp screen yields 530), leaving room for other
		// content beside the banner; phones get the full dp width.
		int adWidth = getContext().getResources().getBoolean(R.bool.isTablet) ? oneSixthInPixels : (int) (adWidthPixels / density);

		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getContext(), adWidth);
	}

	/**
	 * On pause, only the timer is cancelled and the attached creative stays. Otherwise a request
	 * starts at once, without waiting for an interaction; it is still ignored if a cycle is
	 * already running.
	 */
	public void forceStopBanner(boolean onPause) {
		if (onPause) {
			stopTimer();
		} else {
			isFirstRequest = true;
			runDFPAds();
		}
	}

	/**
	 * Clicks on the feed placement set the same flag as clicks on the Google banners, so the main
	 * activity skips its next interstitial load.
	 */
	@Override
	public void onPlacementEvent(
			@NonNull MelsadexAdPlacement<?, ?> melsadexAdPlacement,
			@NonNull MelsadexAdPlacementEventName melsadexAdPlacementEventName,
			@Nullable Map<String, ?> map) {
		// Handle click events for interstitial skip logic
		if (melsadexAdPlacementEventName == MelsadexAdPlacementEventName.CLICKED ||
			melsadexAdPlacementEventName == MelsadexAdPlacementEventName.CLICKED_ORGANIC) {
			logAdEvent("CLICK", "User clicked on Outbrain ad");
			if (FragmentsManager.getInstance().getMainActivity() != null) {
				FragmentsManager.getInstance().getMainActivity().setSkipLoadInterstitial(true);
			}
		}
	}

	/**
	 * Registers a 320x50 Prebid unit that declares OMID 1 support; fetchDemand adds its bid
	 * keywords to the shared builder.
	 */
	private void addMagniteBid(AdManagerAdView mAdManagerAdView, AdManagerAdRequest.Builder builder) {

		BannerAdUnit mAdUnit = new BannerAdUnit(MagniteAdUnits.BANNER_FLOOR, 320, 50);

		logBidRequest("MAGNITE", MagniteAdUnits.BANNER_FLOOR);

		BannerParameters parameters = new BannerParameters();
		parameters.setApi(Collections.singletonList(Signals.Api.OMID_1));
		mAdUnit.setBannerParameters(parameters);

		// The callback continues to Amazon whatever the result code, so a Prebid failure or no-bid
		// never stops the Ad Manager request.
		mAdUnit.fetchDemand(builder, (ResultCode resultCode) -> {
			adLogger.logDebug("Prebid result code: " + resultCode);
			logBidResponse("MAGNITE", resultCode.name(), "resultCode=" + resultCode);
			addAmazonBid(mAdManagerAdView, builder);
		});

	} private void addAmazonBid(AdManagerAdView mAdManagerAdView, AdManagerAdRequest.Builder builder) {

		// When Amazon is enabled, the request is sent only after the APS callback, either success
		// or failure; custom attributes are set on the global AdRegistration before each bid.
		if (FirebaseRemoteConfigManager.getInstance().isAccettaPaghiEnabled()) {

			AdRegistration.addCustomAttribute("contentURL",ContentUrlMapper.getContentUrl(getContext()));
			AdRegistration.addCustomAttribute("schain",FirebaseRemoteConfigManager.getInstance().getAmazonSchainAttribute());

			String slotUUID = FirebaseRemoteConfigManager.getInstance().getAmazonFloorAdunit();
			logBidRequest("AMAZON_APS", slotUUID);
			DTBAdRequest loader = new DTBAdRequest(new DTBAdNetworkInfo(DTBAdNetwork.GOOGLE_AD_MANAGER));
			loader.setSizes(new DTBAdSize(320,50, slotUUID));
			loader.loadAd(new DTBAdCallback() {
				@Override public void onFailure(AdError adError) {
					logBidResponse("AMAZON_APS", "FAILURE", "errorCode=" + adError.getCode() + ", message=" + adError.getMessage());
					loadAd(mAdManagerAdView, builder);
				}
				@Override public void onSuccess(@NonNull DTBAdResponse dtbAdResponse) {
					int adCount = dtbAdResponse.getAdCount();
					logBidResponse("AMAZON_APS", "SUCCESS", "adCount=" + adCount);
					// Amazon's targeting keys are merged only when at least one bid came back;
					// with zero bids the request goes out with the Prebid and page targeting
					// alone.
					if ( adCount > 0 ){
						for (Map.Entry<String, List<String>> entry : dtbAdResponse.getDefaultDisplayAdsRequestCustomParams().entrySet()) {
							builder.addCustomTargeting(entry.getKey(), entry.getValue());
						}
					}
					loadAd(mAdManagerAdView, builder);
				}
			});
		} else {
			logAdEvent("AMAZON_SKIP", "Amazon APS disabled");
			loadAd(mAdManagerAdView, builder);
		}
	}

	/**
	 * Last step of the bid chain. The builder is turned into a request only after every bidder has
	 * had its chance to add targeting.
	 */
	private void loadAd(AdManagerAdView mAdManagerAdView, AdManagerAdRequest.Builder builder) {
		try{
			AdManagerAdRequest request = builder.build();
			String dfpAdUnit = mAdManagerAdView != null ? mAdManagerAdView.getAdUnitId() : "null";
			logAdRequest("DFP", dfpAdUnit);

			// A null view means no request is sent; the analytics request event below is still
			// recorded.
			if (mAdManagerAdView != null){
				mAdManagerAdView.loadAd(request);
			}
			AnalyticsUtils.getInstance().sendEvent("adv","dfp floor banner request");
		} catch (Exception e) {
			logAdError("DFP", "LOAD_EXCEPTION", e.getMessage());
		}
	}

	/**
	 * The request keeps the same parameters bundle in two forms: as custom-event extras for the
	 * AdMob adapter and as Ad Manager custom targeting. Bids are added afterward, in a fixed
	 * order: Prebid first when enabled, then Amazon.
	 */
	private void loadAdRequest(AdManagerAdView tmpDfpBanner) {

		AdManagerAdRequest.Builder adRequestBuilder = new AdManagerAdRequest.Builder();

		// When a stored user id exists it is sent as the publisher-provided id; without it the
		// request carries none.
		String uid = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("user_uuid",null);
		if (uid != null){
			adRequestBuilder.setPublisherProvidedId(uid);
		}

		// updateParams runs before this method in runDFPAds, so the bundle here is never null.
		adRequestBuilder.addCustomEventExtrasBundle(GADMAdmobBannerAdapter.class, parametri);

		if ((parametri != null) && (parametri.size() > 0)) {
			for (String key : parametri.keySet()) {
				adRequestBuilder.addCustomTargeting(key, "" + parametri.get(key));
			}
		}

		// Set the content URL on the request
		ContentUrlMapper.setContentUrl(adRequestBuilder, getContext());

		// Whichever branch runs, the chain always reaches loadAd, so the request goes out once per
		// cycle.
		if (FirebaseRemoteConfigManager.getInstance().isMagniteEnabled()) {
			addMagniteBid(tmpDfpBanner, adRequestBuilder);
		} else {
			addAmazonBid(tmpDfpBanner, adRequestBuilder );
		}
	}

	private void loadAdmobPassback() {
		// Replaces the failed Ad Manager view stored in dfpLoadingBanner, so that showBanner
		// attaches this AdMob view when it fills.
		dfpLoadingBanner = new AdView(getContext());
		dfpLoadingBanner.setAdSize(getAdSize());
		String mAdmobPB320x50Adunit = FirebaseRemoteConfigManager.getInstance().getAdvAdMobPB320x50Adunit();
		dfpLoadingBanner.setAdUnitId(mAdmobPB320x50Adunit);
		logAdRequest("ADMOB_PASSBACK", mAdmobPB320x50Adunit);

		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		adRequestBuilder.setContentUrl(ContentUrlMapper.getContentUrl(getContext()));

		dfpLoadingBanner.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
				logAdNoFill("ADMOB_PASSBACK", loadAdError.getCode(), loadAdError.getMessage());
				// Clearing the pending view makes showBanner fall through to the Melsadex view
				// when the next fallback fills.
				dfpLoadingBanner = null;

				if (FirebaseRemoteConfigManager.getInstance().isAdvOutbrainPB320x50Enabled()) {
					logAdEvent("PASSBACK_OUTBRAIN", "AdMob failed, trying Outbrain passback");
					loadOutbrainPassback();
				} else {
					logAdEvent("NO_PASSBACK", "AdMob failed, no more passback available");
					isRequestInProgress = false;
					bannerHasLoaded = false;
					showBanner();
				}
			}

			@Override
			public void onAdClicked() {
				logAdEvent("CLICK", "User clicked on AdMob passback ad");
				if (FragmentsManager.getInstance().getMainActivity() != null) {
					FragmentsManager.getInstance().getMainActivity().setSkipLoadInterstitial(true);
				}
			}

			@Override
			public void onAdLoaded() {
				logAdResponse("ADMOB_PASSBACK", "LOADED", "adUnit=" + mAdmobPB320x50Adunit);
				isRequestInProgress = false;
				bannerHasLoaded = true;
				showBanner();
			}
		});
		AdRequest adRequest = adRequestBuilder.build();
		dfpLoadingBanner.loadAd(adRequest);
	} private void loadOutbrainPassback() {

		// Last fallback in the chain. The view returned by loadAd is treated as filled at once,
		// with no load callback, so this cycle always ends with bannerHasLoaded true.
		String mOutbrainPB320x50Adunit = FirebaseRemoteConfigManager.getInstance().getAdvOutbrainPB320x50Adunit();
		logAdRequest("OUTBRAIN_PASSBACK", mOutbrainPB320x50Adunit);

		// If the content URL cannot be parsed, pageUrl stays null and the placement is configured
		// without a page URL.
		Uri pageUrl = null;
		try {
			pageUrl = Uri.parse(ContentUrlMapper.getContentUrl(getContext()));
		} catch (Exception e) {
			logAdError("OUTBRAIN_PASSBACK", "URL_PARSE_ERROR", e.getMessage());
		}

		MelsadexAdPlacementFeedConfig placementConfig = new MelsadexAdPlacementFeedConfig(
				pageUrl, // Nullable, can be null
				mOutbrainPB320x50Adunit,
				"YOUR_OUTBRAIN_APP_KEY",
				0, // AppSection, 0 by default
				null,
				false,
				false,
				null,
				null,
				null
		);

		// This view is the delegate, so click events on the placement come back through
		// onPlacementEvent.
		melsadexAdPlacementFeed = new MelsadexAdPlacementFeed(getContext(), placementConfig, this);
		View adView = melsadexAdPlacementFeed.loadAd();
		melsadexAd = adView;

		logAdResponse("OUTBRAIN_PASSBACK", "LOADED", "adUnit=" + mOutbrainPB320x50Adunit);
		// By the time this runs, dfpLoadingBanner is null in both the failure and test-mode paths,
		// so showBanner attaches melsadexAd.
		isRequestInProgress = false;
		bannerHasLoaded = true;
		showBanner();

	} private void logAdError(String network, String errorType, String message) {
		adLogger.logError("ERROR", "network=" + network, "errorType=" + errorType, "errorMessage=" + message);
	} private void logAdEvent(String event, String details) {
		adLogger.log("EVENT", "event=" + event, "details=" + details);
	} private void logAdNoFill(String network, int errorCode, String errorMessage) {
		adLogger.log("NO_FILL", "network=" + network, "errorCode=" + errorCode, "errorMessage=" + errorMessage);
	}

	/**
	 * Every request line includes the current parameters bundle, so the targeting sent can be
	 * traced per network.
	 */
	private void logAdRequest(String network, String adUnit) {
		String paramsStr = formatParams();
		adLogger.log("REQUEST", "network=" + network, "adUnit=" + adUnit, "params=[" + paramsStr + "]");
	}

	private void logAdResponse(String network, String status, String details) {
		adLogger.log("RESPONSE", "network=" + network, "status=" + status, "details=" + details);
	}

	private void logBidRequest(String bidder, String adUnit) {
		adLogger.log("BID_REQUEST", "bidder=" + bidder, "adUnit=" + adUnit);
	} private void logBidResponse(String bidder, String status, String details) {
		adLogger.log("BID_RESPONSE", "bidder=" + bidder, "status=" + status, "details=" + details);
	}

	/**
	 * Starts one request cycle, unless one is already running, the user has the Extra
	 * subscription, or consent forbids ads; the two skip cases hide the view through showBanner,
	 * which still restarts the timer.
	 */
	private void runDFPAds() {

		// Avoid concurrent requests
		if (isRequestInProgress) {
			return;
		}

		// Exclude extra users from ads
		if (BillingManager.getInstance(getContext()).isExtraActive()) {
			isRequestInProgress = false;
			bannerHasLoaded = false;
			logAdEvent("SKIP_EXTRA_ACTIVE", "User has Extra subscription, skipping ads");
			showBanner();
			return;
		}

		// Check if we can actually request ads (consent)
		if (!UserMessagingPlatform.getConsentInformation(getContext()).canRequestAds()) {
			isRequestInProgress = false;
			bannerHasLoaded = false;
			logAdEvent("SKIP_NO_CONSENT", "User has not granted ad consent");
			showBanner();
			return;
		}

		// Initialize new request with unique ID
		adLogger.setRequestId(generateRequestId());
		logAdEvent("CYCLE_START", "Starting new ad request cycle");

		isRequestInProgress = true;
		// Keeps the previous cycle's fill state before this cycle starts to change
		// bannerHasLoaded.
		bannerWasPreviouslyFilled = bannerHasLoaded;

		// Clears any earlier Melsadex view so showBanner cannot show a stale one when this cycle
		// fills from Ad Manager or AdMob.
		melsadexAd = null;

		// Handle Outbrain test mode - skip DFP/AdMob and go directly to Outbrain
		if (AdUtils.isOutbrainTest()) {
			dfpLoadingBanner = null;
			logAdEvent("OUTBRAIN_TEST_MODE", "Outbrain test mode active, loading Outbrain directly");
			loadOutbrainPassback();
			return;
		}

		// A new Ad Manager view is built for each cycle and held as the pending banner; the banner
		// on screen stays in dfpBanner until showBanner swaps the new one in.
		final AdManagerAdView tmpDfpBanner = new AdManagerAdView(ctx);
		dfpLoadingBanner = tmpDfpBanner;
		// Offers both the adaptive size from getAdSize and the fixed 320x50 size, so either kind
		// of creative can fill.
		tmpDfpBanner.setAdSizes(getAdSize(), AdSize.BANNER);

		// The special unit applies only when the current content fragment is a special
		// notification and setAdUnit has supplied a special unit.
		if (FragmentsManager.getInstance() != null &&
				FragmentsManager.getInstance().getActualContentFragment() != null &&
				FragmentsManager.getInstance().getActualContentFragment() instanceof StandardNotificationFragment &&
				((StandardNotificationFragment) FragmentsManager.getInstance().getActualContentFragment()).isSpecialNotification() &&
				specialAdUnit != null) {
			// Apply special ad unit for notification pages
			dfpLoadingBanner.setAdUnitId(specialAdUnit);
		} else if (adUnit != null){
			// Standard ad unit:
			dfpLoadingBanner.setAdUnitId(adUnit);
		} else {
			// Fallback to the bundled ad unit:
			dfpLoadingBanner.setAdUnitId(ctx.getString(R.string.DFP_AD_UNIT));
		}

		dfpLoadingBanner.setAdListener(new AdListener() {
			private String getErrorReason(int errorCode) {
				String errorReason = "";
				switch(errorCode) {
					case AdRequest.ERROR_CODE_INTERNAL_ERROR:
						errorReason = "Internal error";
						break;
					case AdRequest.ERROR_CODE_INVALID_REQUEST:
						errorReason = "Invalid request";
						break;
					case AdRequest.ERROR_CODE_NETWORK_ERROR:
						errorReason = "Network Error";
						break;
					case AdRequest.ERROR_CODE_NO_FILL:
						errorReason = "No fill";
						break;
				}
				return errorReason;
			}

			@Override
			public void onAdClicked() {
				logAdEvent("CLICK", "User clicked on DFP ad");
				if (FragmentsManager.getInstance().getMainActivity() != null) {
					FragmentsManager.getInstance().getMainActivity().setSkipLoadInterstitial(true);
				}
			}

			@Override
			public void onAdClosed() {
				logAdEvent("CLOSED", "DFP ad closed");
			}

			@Override
			public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {

				String errorReason = getErrorReason(loadAdError.getCode());
				logAdNoFill("DFP", loadAdError.getCode(), errorReason + " - " + loadAdError.getMessage());
				dfpLoadingBanner = null;

				if (FirebaseRemoteConfigManager.getInstance().isAdvAdMobPB320x50Enabled()) {
					logAdEvent("PASSBACK_ADMOB", "DFP failed, trying AdMob passback");
					loadAdmobPassback();
				} else if (FirebaseRemoteConfigManager.getInstance().isAdvOutbrainPB320x50Enabled()) {
					logAdEvent("PASSBACK_OUTBRAIN", "DFP failed, trying Outbrain passback");
					loadOutbrainPassback();
				} else {
					logAdEvent("NO_PASSBACK", "DFP failed, no passback available");
					isRequestInProgress = false;
					bannerHasLoaded = false;
					showBanner();
				}
			}

			@Override
			public void onAdOpened() {
				logAdEvent("OPENED", "DFP ad opened");
			}

			@Override
			public void onAdLoaded() {
				logAdResponse("DFP", "LOADED", "adUnit=" + tmpDfpBanner.getAdUnitId());
				isRequestInProgress = false;
				bannerHasLoaded = true;
				// Prebid creatives can render at a size different from the slot; when one is
				// found, the view is resized to it before being shown, and otherwise it is shown
				// unchanged.
				AdViewUtils.findPrebidCreativeSize(tmpDfpBanner, new AdViewUtils.PbFindSizeListener() {
					@Override public void success(int width, int height) {
						logAdEvent("PREBID_RESIZE", "width=" + width + ", height=" + height);
						tmpDfpBanner.setAdSizes(new AdSize(width, height));
						showBanner();
					}
					@Override public void failure(@NonNull PbFindSizeError error) {
						logAdEvent("PREBID_RESIZE_SKIP", "No Prebid creative found");
						showBanner();
					}
				});
			}
		});

		updateParams();

		loadAdRequest(tmpDfpBanner);
	}

	/**
	 * Ends every cycle, filled or not. It resets the interaction flag and restarts the timer, so
	 * the next refresh again needs a fresh user interaction after the delay.
	 */
	private void showBanner() {

		isFirstRequest = false;
		canLogTimer = true;
		MainActivity.setUserHasInteractedSinceLastBannerRequest(false);
		// Views are removed first so that at most one creative is attached, whether the new one
		// comes from Ad Manager, AdMob or Melsadex.
		removeAllViews();
		if (bannerHasLoaded){
			// Assumes the parent gave this view RelativeLayout params; other params would make the
			// cast throw.
			RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams)getLayoutParams();
			llp.height = LayoutParams.WRAP_CONTENT;
			RelativeLayout.LayoutParams paramsLater = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			paramsLater.addRule(RelativeLayout.CENTER_IN_PARENT);
			if (dfpLoadingBanner != null){
				if (dfpBanner != null) {
					dfpBanner.destroy();
				}
				// The old on-screen banner is destroyed before the pending one takes its place, so
				// only one Google ad view is kept alive at a time.
				dfpBanner = dfpLoadingBanner;
				dfpLoadingBanner = null;
				addView(dfpBanner, paramsLater);
				logAdEvent("BANNER_SHOWN", "DFP/AdMob banner displayed");
			} else if (melsadexAd != null) {
				// The Melsadex placement gets a fixed 50 dp height while the other banners wrap their
				// content.
				llp.height = Dips.asIntPixels(50, getContext());
				addView(melsadexAd, paramsLater);
				logAdEvent("BANNER_SHOWN", "Melsadex/Outbrain banner displayed");
			}
			setLayoutParams(llp);
			// A filled banner stays hidden while setCanShowBanner(false) is in effect or a custom
			// background campaign is active, but it is still attached and refreshed.
			if (canShowBanner && !AdvCustomBackgroundManager.getInstance().isCampaignActive()) {
				setVisibility(View.VISIBLE);
			}
			logAdEvent("CYCLE_END", "Ad cycle completed successfully - banner visible");
		}
		else {
			setVisibility(View.GONE);
			logAdEvent("BANNER_HIDDEN", "No fill - banner hidden");
			logAdEvent("CYCLE_END", "Ad cycle completed with no fill");
		}
		// Called on every path, so a no-fill or skipped cycle still schedules a retry using the
		// no-fill delay.
		startTimer();
	}

	/**
	 * Chooses the delay from the current fill state: with 30 s filled and 10 s no-fill, a no-fill
	 * cycle retries after 10000 ms.
	 */
	private void startTimer() {
		int timeToWait = ad_refresh;
		// Only the filled refresh value is checked, so setting it to 0 disables refresh even after
		// a no-fill.
		if (timeToWait == 0) {
			return;
		}
		// The earlier callback is removed first, so the runnable is never queued twice.
		if (!bannerHasLoaded) {
			timeToWait = ad_refresh_no_fill;
			adLogger.logDebug("Switch timer for no fill");
		}
		stopTimer();
		isTimerActive = true;
		mainHandler.postDelayed(adCheckRunnable, timeToWait);
	}

	/**
	 * Stops the refresh loop: the flag stops a run that is already queued from continuing, and
	 * removeCallbacks cancels pending posts, including the 200 ms re-posts.
	 */
	private void stopTimer() {
		isTimerActive = false;
		mainHandler.removeCallbacks(adCheckRunnable);
	}

	/**
	 * Rebuilds the parameters for each request from the current forecast, and falls back to an
	 * empty bundle when the fragments manager or forecast lookup fails.
	 */
	private void updateParams() {
		// Update params before using them
		parametri = null;
		try {
			if (FragmentsManager.getInstance() != null) {
				parametri = createDFPCustomParams(FragmentsManager.getInstance().getCurrentMeteoInfo());
			}
		} catch (Exception e) {
		}
		if (parametri == null) {
			parametri = new Bundle();
		}
		// advcount numbers the requests from all instances: the first request sends "1", the next
		// "2".
		callCounter++;
		parametri.putString("advcount",Integer.toString(callCounter));
	}

	/**
	 * Only read in showBanner, so a change takes effect when the next cycle ends and does not hide
	 * a banner already visible.
	 */
	public void setCanShowBanner(boolean canShowBanner) {
		this.canShowBanner = canShowBanner;
	}

}
