/*
 * A rectangle banner view that runs one ad request cycle at a time and keeps rotating them.
 * runDFPAds guards against repeat calls, builds an Ad Manager request with targeting taken from
 * the current weather data, then chains optional Magnite (Prebid) demand and an optional Amazon
 * APS bid before loadAd sends it. If the Ad Manager load fails, an AdMob passback and then an
 * Outbrain feed via Melsadex are tried in order. Every path ends in showBanner, which swaps in the
 * new view or handles the no fill, then calls startTimer. The timer waits for the refresh delay
 * and a recorded user interaction before the next cycle; the flags isRequestInProgress, isLoaded
 * and isRotationActive tie these steps together.
 */
package com.calterel.android.calterel.adv;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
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
import org.prebid.mobile.Signals;
import org.prebid.mobile.addendum.AdViewUtils;
import org.prebid.mobile.addendum.PbFindSizeError;

import tv.melsadex.adapter.admob.MelsadexAdapter;
import tv.melsadex.sdk.AdOpportunityTrackerView;
import tv.melsadex.sdk.AdRatio;
import tv.melsadex.sdk.MelsadexMediationSettings;
import tv.melsadex.sdk.combinedsdk.MelsadexAdPlacementEventName;
import tv.melsadex.sdk.combinedsdk.adplacement.MelsadexAdPlacementFeed;
import tv.melsadex.sdk.combinedsdk.adplacement.config.MelsadexAdPlacementFeedConfig;
import tv.melsadex.sdk.combinedsdk.adplacement.interfaces.MelsadexAdPlacementEventsDelegate;
import tv.melsadex.sdk.combinedsdk.adplacement.interfaces.core.MelsadexAdPlacement;
import tv.melsadex.sdk.mediation.MelsadexAdapterListener;
import tv.melsadex.sdk.mediation.MelsadexHelper;

/**
 * Runs its first request from the constructor. Afterwards it reacts to Melsadex placement events
 * (as the delegate passed to the Outbrain feed) and to the Ad Manager and AdMob listeners it
 * installs on each new banner.
 */
public class MeteoRectangleAdView extends RelativeLayout implements MelsadexAdPlacementEventsDelegate {

    public static final String UNIT_NAME = "DFP_AD_300_250_UNIT";
    public static final String DFP_HOME_UNIT = "DFP_HOME_AD_UNIT";
    public static final String DFP_INTERNAL_UNIT = "DFP_INTERNAL_AD_UNIT";
    
    private static final boolean DEBUG = false;
    
    private String TAG = "calteRelRectangleAdView";
    
    /**
     * Ad Manager unit for this slot; when null, runDFPAds falls back to the DFP_AD_300_250_UNIT
     * string resource.
     */
    private String adUnit = null;
    
    private AdLogHelper adLogger;
    
    /**
     * Static, so shared by every instance: callCounter feeds the "advcount" targeting value and
     * requestCounter feeds log request ids, and both keep counting across views.
     */
    private static int callCounter = 0;
    private static long requestCounter = 0;
    private Context ctx;
    /**
     * View currently attached and shown; it is destroyed only when a newer DFP or AdMob banner
     * replaces it in showBanner.
     */
    private BaseAdView dfpBanner;
    /**
     * Banner whose load is pending. showBanner displays it in preference to melsadexAd whenever it
     * is non-null, so failure paths reset it to null.
     */
    private BaseAdView dfpLoadingBanner;
    /**
     * Both refresh intervals are held in milliseconds because the constructor multiplies the
     * remote config seconds by 1000.
     */
    private int ad_refresh_no_fill;
    private int ad_refresh;
    private Bundle parametri = null;
    
    private MelsadexAdapterListener melsadexAdapterListener;
    private int melsadexAdapterListenerKey;
    private MelsadexAdPlacementFeed melsadexAdPlacementFeed = null;
    private View melsadexAd = null;
    
    private boolean isFirstRequest = true;
    private boolean isSingleRequest = false;
    private boolean isRequestInProgress = false; // Richiesta in corso
    private boolean isLoaded = false;
    private boolean bannerWasPreviouslyFilled = false; // Se il banner precedente era filled
    /**
     * A value of -1 means updateParams adds no "day" targeting key.
     */
    private int dayIndex;
    
    private int noFillConsecutiveCount = 0; // Contatore no fill consecutivi
    private int maxNoFillConsecutiveCountBeforeHide = 0; // Numero massimo di no fill consecutivi
    
    private boolean isNestedAdv = false; // Se è un banner annidato
    private boolean isHomeAdv = false; // Se è un banner nella home
    private boolean canLogTimer = true;
    /**
     * The runnable is posted here and removed from here, so stopBannerRotation can cancel any
     * pending refresh check.
     */
    private Handler mainHandler = new Handler();
    private boolean isRotationActive = false;
    
    /**
     * Scheduled by startTimer after the refresh delay. From then on it polls until the user
     * interacts, so a refresh needs both the delay and an interaction.
     */
    private final Runnable checkInteractionsRunnable = new Runnable() {
        @Override
        public void run() {
            if (canLogTimer) {
                canLogTimer = false;
            }
            // Tells MainActivity it may record interactions again. showBanner cleared the
            // interaction flag when the last cycle ended.
            MainActivity.setCanRegisterUserInteractionForRectangleBanner(true);
            
            // The registration window is closed before the request starts, so interactions made
            // during the load do not count towards the next refresh.
            if (MainActivity.userHasInteractedSinceLastRectangleBannerRequest() && !isRequestInProgress) {
                MainActivity.setCanRegisterUserInteractionForRectangleBanner(false);
                runDFPAds();
            } else {
                // Re-posts itself on the same handler. The polling stops only once a request
                // starts or stopBannerRotation removes the callback.
                mainHandler.postDelayed(this, 200); // Controllo ogni 200ms
            }
        }
    };
    
    private void debugParams() {
        if (parametri != null && parametri.size() > 0) {
            String params = "DFP custom params: ";
            for (String key : parametri.keySet()) {
                params += key + "=" + parametri.get(key) + ", ";
            }
        }
    }
    
    /**
     * Wires a view to one slot. The home flag takes precedence over the nested flag wherever the
     * code picks units or settings. suffixDebug is appended to the log tag. The first ad request
     * starts before the constructor returns.
     */
    public MeteoRectangleAdView(Context context, int dayIndex, String adUnit, String suffixDebug, boolean isNestedAdv, boolean isHomeAdv) {
        super(context);
        
        // The application context outlives any activity; it is used for the Ad Manager view and
        // the string resource, while other calls use getContext().
        ctx = context.getApplicationContext();
        // Example: a remote value of 30 gives 30000 ms. A value of 0 for ad_refresh makes
        // startTimer schedule nothing, so the view then never refreshes.
        ad_refresh = FirebaseRemoteConfigManager.getInstance().getAdvDisplayRefresh() * 1000;
        ad_refresh_no_fill = FirebaseRemoteConfigManager.getInstance().getAdvDisplayRefreshAfterNoFill() * 1000;
        this.dayIndex = dayIndex;
        this.adUnit = adUnit;
        this.isNestedAdv = isNestedAdv;
        this.isHomeAdv = isHomeAdv;
        TAG = TAG + "[" + suffixDebug + "]";
        
        // Inizializza il logger strutturato
        this.adLogger = new AdLogHelper(TAG, getBannerType());
        
        setId(R.id.meteoDpf);
        melsadexAdapterListener = new MelsadexMediationAdapterListener();
        // The key returned here is passed to the mediation settings in runDFPAds, so Melsadex
        // mediation callbacks reach this view's listener.
        melsadexAdapterListenerKey = MelsadexHelper.attachListener(melsadexAdapterListener);
        
        // Only nested banners read a threshold. For other slots it stays 0, and showBanner hides
        // them on the first no fill anyway.
        if (isNestedAdv) maxNoFillConsecutiveCountBeforeHide = FirebaseRemoteConfigManager.getInstance().getAdv300250ViewMaxNofillBeforeHide();
        
        // Avvia la rotazione automatica
        isRotationActive = true;
        
        // Rotation must be active first, because runDFPAds returns at once when isRotationActive
        // is false.
        forceStopBanner(false);
    }

    /**
     * Receives Melsadex mediation callbacks for the key registered in the constructor. Only the
     * ratio update has an effect.
     */
    private class MelsadexMediationAdapterListener implements MelsadexAdapterListener {
        @Override
        public void adOpportunityTrackerView(@NonNull AdOpportunityTrackerView adOpportunityTrackerView) {}

        @Override
        public void onRatioUpdated(@NonNull AdRatio adRatio) {
            // This resizes the displayed banner's height to the Melsadex ratio at its current
            // measured width.
            if (dfpBanner == null) return;
            final ViewGroup.LayoutParams layoutParams = dfpBanner.getLayoutParams();
            layoutParams.height = adRatio.calculateHeight(dfpBanner.getMeasuredWidth());
            dfpBanner.setLayoutParams(layoutParams);
        }
    }


    /**
     * Builds the custom targeting values. "start", "newmediation" and "app_version" are always
     * present. Location, temperature, forecast and server-supplied keys are added only when meteo
     * is non-null and reading them does not throw.
     */
    private Bundle createDFPCustomParams(Meteo meteo) {
        Bundle extras = new Bundle();
        extras.putInt("start", MainActivity.getTodayLaunchCount(ctx));
        extras.putInt("newmediation", 1);
        extras.putString("app_version", AnalyticsUtils.getMinorAppVersion(this.getContext()));
        // Any exception inside this block (a failed cast, an empty daily list, an unparsable
        // symbol) stops the remaining keys from being added. Keys already put stay in the bundle,
        // which is still returned.
        if (meteo != null) {
            try {
                extras.putString("com", (String) meteo.getLocalita().get("nome"));
                extras.putString("pid", (String) meteo.getLocalita().get("pid"));

                if (meteo.getLocalita().get("rid") != null) {
                    extras.putString("rid", (String) meteo.getLocalita().get("rid"));
                }


                if (meteo.getDaily() != null) {
                    // Only the first day of the daily list is used. A value such as "12°" is sent
                    // as "12".
                    extras.putString("tmin", ((String) ((Map) meteo.getDaily().get(0)).get("min")).replaceAll("°", ""));
                    extras.putString("tmax", ((String) ((Map) meteo.getDaily().get(0)).get("max")).replaceAll("°", ""));

                    // Symbols of 100 or more are folded down by 100. Example: "105" gives
                    // previsione 5, while "7" stays 7.
                    int simbolo = Integer.parseInt((String) ((Map) meteo.getDaily().get(0)).get("simbolo"));
                    extras.putInt("previsione", simbolo >= 100 ? simbolo - 100 : simbolo);
                }

                // Each server-supplied targeting pair is copied as a string. Its key overwrites
                // any earlier key with the same name.
                if (meteo.getAdvTargeting() != null && meteo.getAdvTargeting().size() > 0) {
                    for (String key : meteo.getAdvTargeting().keySet()) {
                        extras.putString(key, (String) meteo.getAdvTargeting().get(key));
                    }
                }
            } catch(Exception e) { }
        }
        return extras;
    }

    /**
     * First fallback after an Ad Manager failure. It loads an AdMob banner of the same adaptive
     * size into dfpLoadingBanner, so showBanner displays it like a DFP banner.
     */
    private void loadAdmobPassback() {
        // AdMob Passback
        this.dfpLoadingBanner = new AdView(getContext());
        this.dfpLoadingBanner.setAdSize(getAdSize());
        String adUnitToUse;

        // Unit choice follows the slot: home first, then nested, otherwise the lower ("Basso")
        // unit.
        if (isHomeAdv) {
            adUnitToUse = FirebaseRemoteConfigManager.getInstance().getAdvAdMobPB300x250HomeAdunit();
        }
        else if (isNestedAdv) {
            adUnitToUse = FirebaseRemoteConfigManager.getInstance().getAdvAdMobPB300x250ViewAdunit();
        }
        else {
            adUnitToUse = FirebaseRemoteConfigManager.getInstance().getAdvAdMobPB300x250BassoAdunit();
        }

        this.dfpLoadingBanner.setAdUnitId(adUnitToUse);
        
        // Log della richiesta AdMob Passback
        logAdRequest("ADMOB_PASSBACK", adUnitToUse);

        {
            AdRequest.Builder builder = new AdRequest.Builder();
            
            // Aggiungi ContentUrl per targeting
            builder.setContentUrl(ContentUrlMapper.getContentUrl(getContext()));
            
            final String finalAdMobUnit = adUnitToUse;
            this.dfpLoadingBanner.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    logAdResponse("ADMOB_PASSBACK", "LOADED", "adUnit=" + finalAdMobUnit);
                    isRequestInProgress = false;
                    isLoaded = true;
                    // Only a successful load reaches showBanner here; a failure either moves on to
                    // Outbrain or ends the cycle as a no fill.
                    MeteoRectangleAdView.this.showBanner();
                }
                
                @Override
                public void onAdClicked() {
                    logAdEvent("CLICK", "User clicked on AdMob passback ad");
                    if (FragmentsManager.getInstance().getMainActivity() != null)
                        FragmentsManager.getInstance().getMainActivity().setSkipLoadInterstitial(true);
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError errorCode) {
                    logAdNoFill("ADMOB_PASSBACK", errorCode.getCode(), errorCode.getMessage());
                    // Clearing this is required: Outbrain's content is shown through melsadexAd, and
                    // showBanner prefers dfpLoadingBanner when it is non-null.
                    dfpLoadingBanner = null;
                    
                    // Prova Outbrain Passback
                    if (isOutbrainPassbackEnabled()) {
                        logAdEvent("PASSBACK_OUTBRAIN", "AdMob failed, trying Outbrain passback");
                        loadOutbrainPassback();
                    } else {
                        logAdEvent("NO_PASSBACK", "AdMob failed, no more passback available");
                        isRequestInProgress = false;
                        isLoaded = false;
                        showBanner();
                    }
                }               
            });
            this.dfpLoadingBanner.loadAd(builder.build());
        }
    }

    /**
     * Last fallback, also used directly in Outbrain test mode. The cycle is marked loaded as soon
     * as loadAd returns the feed view, without waiting for any load callback.
     */
    private void loadOutbrainPassback() {

        String adUnitToUse;

        if (isHomeAdv) {
            adUnitToUse = FirebaseRemoteConfigManager.getInstance().getAdvOutbrainPB300x250HomeAdunit();
        } else if (isNestedAdv) {
            adUnitToUse = FirebaseRemoteConfigManager.getInstance().getAdvOutbrainPB300x250ViewAdunit();
        } else {
            adUnitToUse = FirebaseRemoteConfigManager.getInstance().getAdvOutbrainPB300x250BassoAdunit();
        }

        // Log della richiesta Outbrain Passback
        logAdRequest("OUTBRAIN_PASSBACK", adUnitToUse);

        // If the content URL fails to parse, the error is logged and the feed config gets a null
        // URL instead of the cycle aborting.
        Uri contentUrl;
        try {
            contentUrl = Uri.parse(ContentUrlMapper.getContentUrl(getContext()));
        } catch (Exception ex) {
            contentUrl = null;
            logAdError("OUTBRAIN_PASSBACK", "URL_PARSE_ERROR", ex.getMessage());
        }

        MelsadexAdPlacementFeedConfig tadPos = new MelsadexAdPlacementFeedConfig(contentUrl, adUnitToUse, "OUTBRAIN_INSTALLATION_KEY", 0, null, false, false, null, null, null);

        melsadexAdPlacementFeed = new MelsadexAdPlacementFeed(getContext(), tadPos, MeteoRectangleAdView.this);

        // The returned view is kept in melsadexAd. showBanner adds it only when dfpLoadingBanner
        // is null, which every caller ensures beforehand.
        melsadexAd = melsadexAdPlacementFeed.loadAd();

        logAdResponse("OUTBRAIN_PASSBACK", "LOADED", "adUnit=" + adUnitToUse);
        isRequestInProgress = false;
        isLoaded = true;
        MeteoRectangleAdView.this.showBanner();
    }

    /**
     * Starts one request cycle. It returns early while a cycle is running or rotation is stopped.
     * Skipped cycles, for an Extra subscription or missing consent, still go through showBanner as
     * a no fill, so the timer keeps rechecking later unless this is a single request.
     */
    private void runDFPAds() {
        if (isRequestInProgress) {
            return;
        }
        if (!isRotationActive) {
            return;
        }
        
        // Controlla se l'utente ha l'abbonamento Extra
        if (BillingManager.getInstance(getContext()).isExtraActive()) {
            // Non richiedere la pubblicità se l'abbonamento Extra è attivo
            isRequestInProgress = false;
            isLoaded = false;
            logAdEvent("SKIP_EXTRA_ACTIVE", "User has Extra subscription, skipping ads");
            showBanner();
            return;
        }

        if (!UserMessagingPlatform.getConsentInformation(getContext()).canRequestAds()) {
            // Non richiedere la pubblicità se non è stato dato il consenso
            isRequestInProgress = false;
            isLoaded = false;
            logAdEvent("SKIP_NO_CONSENT", "User has not granted ad consent");
            showBanner();
            return;
        }
        
        // Genera nuovo ID per questa richiesta
        adLogger.setRequestId(generateRequestId());
        logAdEvent("CYCLE_START", "Starting new ad request cycle");
        
        isRequestInProgress = true;
        bannerWasPreviouslyFilled = isLoaded; // Salva se il banner precedente era filled
        // The previous Outbrain view is cleared so that a later DFP failure with no passback
        // cannot show a stale feed.
        melsadexAd = null;

        // Outbrain Test
        if (AdUtils.isOutbrainTest()) {
            dfpLoadingBanner = null;
            logAdEvent("OUTBRAIN_TEST_MODE", "Outbrain test mode active, loading Outbrain directly");
            loadOutbrainPassback();
            return;
        }

        // A new view is made for every cycle, while the shown banner stays attached until
        // showBanner swaps it. This keeps the old ad visible during the load for home and nested
        // slots.
        final AdManagerAdView tmpDfpBanner = new AdManagerAdView(ctx);
        AdSize squareAdSize = AdSize.MEDIUM_RECTANGLE;
        // Both the adaptive inline size and the fixed 300x250 size are allowed, so either creative
        // shape can fill.
        tmpDfpBanner.setAdSizes(getAdSize(), squareAdSize);
        this.dfpLoadingBanner = tmpDfpBanner;
        if (adUnit != null) tmpDfpBanner.setAdUnitId(adUnit);
        else tmpDfpBanner.setAdUnitId(ctx.getString(R.string.DFP_AD_300_250_UNIT));

        tmpDfpBanner.setAdListener(new AdListener() {
            // Descrizione leggibile del codice di errore
            private String getErrorReason(int errorCode) {
                // Maps the load error codes 0 to 3 to readable names for the no fill log. Any
                // other code gives an empty reason.
                switch (errorCode) {
                    case 0:
                        return "Internal error";
                    case 1:
                        return "Invalid request";
                    case 2:
                        return "Network Error";
                    case 3:
                        return "No fill";
                    default:
                        return "";
                }
            }

            @Override
            public void onAdLoaded() {
                // isLoaded is set before the size lookup so showBanner sees a fill on both the
                // success and failure branches of the Prebid check.
                logAdResponse("DFP", "LOADED", "adUnit=" + tmpDfpBanner.getAdUnitId());
                isRequestInProgress = false;
                isLoaded = true;
                // Adatta la dimensione se la creatività è di Prebid
                AdViewUtils.findPrebidCreativeSize(tmpDfpBanner, new AdViewUtils.PbFindSizeListener() {
                    @Override
                    public void success(int width, int height) {
                        logAdEvent("PREBID_RESIZE", "width=" + width + ", height=" + height);
                        // A Prebid creative is resized to its reported width and height before it
                        // is shown. Otherwise the view keeps the sizes set in runDFPAds.
                        tmpDfpBanner.setAdSizes(new AdSize(width, height));
                        showBanner();
                    }

                    @Override
                    public void failure(@NonNull PbFindSizeError error) {
                        logAdEvent("PREBID_RESIZE_SKIP", "No Prebid creative found");
                        showBanner();
                    }
                });
            }

            @Override
            public void onAdClicked() {
                logAdEvent("CLICK", "User clicked on DFP ad");
                if (FragmentsManager.getInstance().getMainActivity() != null)
                    FragmentsManager.getInstance().getMainActivity().setSkipLoadInterstitial(true);
            }

            @Override
            public void onAdOpened() {
                logAdEvent("OPENED", "DFP ad opened");
            }

            @Override
            public void onAdClosed() {
                logAdEvent("CLOSED", "DFP ad closed");
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError errorCode) {
                String errorReason = getErrorReason(errorCode.getCode());
                logAdNoFill("DFP", errorCode.getCode(), errorReason + " - " + errorCode.getMessage());
                // This drops the failed view so showBanner cannot display it. The passback sets
                // dfpLoadingBanner or melsadexAd.
                dfpLoadingBanner = null;

                // Prova i passback in ordine: AdMob, poi Outbrain
                if (isAdMobPassbackEnabled()) {
                    logAdEvent("PASSBACK_ADMOB", "DFP failed, trying AdMob passback");
                    loadAdmobPassback();
                } else if (isOutbrainPassbackEnabled()) {
                    logAdEvent("PASSBACK_OUTBRAIN", "DFP failed, trying Outbrain passback");
                    loadOutbrainPassback();
                } else {
                    logAdEvent("NO_PASSBACK", "DFP failed, no passback available");
                    isRequestInProgress = false;
                    isLoaded = false;
                    showBanner();
                }
            }
        });

        // Targeting must be rebuilt before the request builder reads parametri below; it also
        // increments the shared advcount.
        updateParams();

        // Only the lower slot is hidden during loading. INVISIBLE keeps its layout space, unlike
        // GONE.
        if (!isHomeAdv && !isNestedAdv) {
            setVisibility(View.INVISIBLE);
        }

        AdManagerAdRequest.Builder req = new AdManagerAdRequest.Builder();

        // The stored user_uuid, when present, is sent as the publisher provided id; without it the
        // request carries none.
        String publisherProvidedId = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("user_uuid", null);

        if(publisherProvidedId != null) {
            req.setPublisherProvidedId(publisherProvidedId);
        }

        // Every targeting value is sent as a string, for example int 1 as "1".
        if (parametri != null && parametri.size() > 0)
            for(String key : parametri.keySet())
                req.addCustomTargeting(key, "" + parametri.get(key));

        req.addCustomEventExtrasBundle(GADMAdmobBannerAdapter.class,parametri);

        ContentUrlMapper.setContentUrl(req, getContext());

        // These settings go into the Melsadex adapter's network extras, which links its callbacks
        // to this view through the listener key.
        MelsadexMediationSettings.Builder builder = new MelsadexMediationSettings.Builder()
                .hideBrowserUrl() // Hide browser url header on top of interstitial ads        
                .setMediationListenerKey(melsadexAdapterListenerKey) // Set the mediation listener key to monitor Melsadex Interstitial lifecycle        
                .disableCrashMonitoring() // Disable crash monitoring
                .pageSlotUrl(ContentUrlMapper.getContentUrl(getContext()));

        // Test locations turn on Melsadex debug and validation mode.
        if (AdUtils.isTestLocation()) {
            builder = builder.enableDebug().enableValidationMode();
        }

        req.addNetworkExtrasBundle(MelsadexAdapter.class, builder.build().toBundle());

        // Both branches end in loadAd. Magnite chains into the Amazon step, so with Magnite
        // enabled both bidders may add targeting before the request is built.
        if (FirebaseRemoteConfigManager.getInstance().isMagniteEnabled()) {
            addMagniteBid(tmpDfpBanner, req);
        }
        else {
            addAmazonBid(tmpDfpBanner, req);
        }
    }

    /**
     * Requests Prebid demand for a 300x250 unit chosen by slot and declares OMID 1 support.
     * Whatever the result code, it continues to the Amazon step on completion.
     */
    private void addMagniteBid(final AdManagerAdView request, AdManagerAdRequest.Builder req) {
        // Magnite Bidding
        String magniteAdUnitId;

        final BannerAdUnit magniteBannerAdUnit;

        if (isHomeAdv) {
            magniteAdUnitId = MagniteAdUnits.BANNER_MIDDLE_HOME;
            magniteBannerAdUnit = new BannerAdUnit(magniteAdUnitId, 300, 250);
        } else if (isNestedAdv) {
            magniteAdUnitId = MagniteAdUnits.BANNER_MIDDLE_VIEW;
            magniteBannerAdUnit = new BannerAdUnit(magniteAdUnitId, 300, 250);
        } else {
            magniteAdUnitId = MagniteAdUnits.BANNER_MIDDLE;
            magniteBannerAdUnit = new BannerAdUnit(magniteAdUnitId, 300, 250);
        }

        // Log della richiesta di bid Magnite
        logBidRequest("MAGNITE", magniteAdUnitId);

        BannerParameters bannerParameters = new BannerParameters();
        bannerParameters.setApi(Collections.singletonList(Signals.Api.OMID_1));
        magniteBannerAdUnit.setBannerParameters(bannerParameters);

        // The request builder is passed to Prebid so its targeting can be attached before loadAd
        // builds the request.
        magniteBannerAdUnit.fetchDemand(req, resultCode -> {
            adLogger.logDebug("Prebid result code: " + resultCode);
            logBidResponse("MAGNITE", resultCode.name(), "resultCode=" + resultCode);
            addAmazonBid(request, req);
        });
    }

    /**
     * Adds an Amazon APS bid when the slot is home or the remote flag allows it. Success, failure
     * and skip all call loadAd exactly once, so the Ad Manager request is sent whatever the bid
     * outcome.
     */
    private void addAmazonBid(final AdManagerAdView request, AdManagerAdRequest.Builder req) {
        // The content URL and schain attributes are set on AdRegistration before each APS request.
        if (isHomeAdv || FirebaseRemoteConfigManager.getInstance().isAccettaPaghiEnabled()) {
            AdRegistration.addCustomAttribute("contentURL", ContentUrlMapper.getContentUrl(getContext()));
            AdRegistration.addCustomAttribute("schain", FirebaseRemoteConfigManager.getInstance().getAmazonSchainAttribute());

            DTBAdRequest apsAdRequest = new DTBAdRequest(new DTBAdNetworkInfo(DTBAdNetwork.GOOGLE_AD_MANAGER));
            String amazonAdUnitId;

            if (isHomeAdv) {
                amazonAdUnitId = FirebaseRemoteConfigManager.getInstance().getAmazonMiddleHomeAdunit();
                apsAdRequest.setSizes(new DTBAdSize(300, 250, amazonAdUnitId)); // 300x250
            } else if (isNestedAdv) {
                amazonAdUnitId = FirebaseRemoteConfigManager.getInstance().getAmazonMiddleViewAdunit();
                apsAdRequest.setSizes(new DTBAdSize(300, 250, amazonAdUnitId)); // 300x250
            } else {
                amazonAdUnitId = FirebaseRemoteConfigManager.getInstance().getAmazonMiddleAdunit();
                apsAdRequest.setSizes(new DTBAdSize(300, 250, amazonAdUnitId)); // 300x250
            }

            // Log della richiesta di bid Amazon
            logBidRequest("AMAZON_APS", amazonAdUnitId);

            apsAdRequest.loadAd(new DTBAdCallback() {
                @Override
                public void onFailure(@NonNull AdError adError) {
                    logBidResponse("AMAZON_APS", "FAILURE", "errorCode=" + adError.getCode() + ", message=" + adError.getMessage());
                    loadAd(request, req);
                }

                @Override
                public void onSuccess(@NonNull DTBAdResponse dtbAdResponse) {
                    int adCount = dtbAdResponse.getAdCount();
                    logBidResponse("AMAZON_APS", "SUCCESS", "adCount=" + adCount);
                    // Amazon's key/value lists are added as targeting only when at least one ad
                    // came back.
                    if (adCount > 0) {
                        for (Map.Entry<String, List<String>> entry : dtbAdResponse.getDefaultDisplayAdsRequestCustomParams().entrySet()) {
                            req.addCustomTargeting(entry.getKey(), entry.getValue());
                        }
                    }
                    loadAd(request, req);
                }
            });
        }
        else {
            logAdEvent("AMAZON_SKIP", "Amazon APS disabled for this banner type");
            loadAd(request, req);
        }
    }

    /**
     * Final step of the chain. The builder is built only here, after every bidder has had its
     * chance to add targeting.
     */
    private void loadAd(final AdManagerAdView request, AdManagerAdRequest.Builder req) {
        AdManagerAdRequest adRequest = req.build();

        // Log della richiesta DFP
        logAdRequest("DFP", request.getAdUnitId());

        request.loadAd(adRequest);

        AnalyticsUtils.getInstance().sendEvent("adv", "dfp medium banner request");
    }

    /**
     * Genera un ID univoco per la richiesta
     */
    private String generateRequestId() {
        // The counter is pre-incremented, so the first id of a process ends in "_1". The
        // millisecond time keeps ids apart across restarts.
        return "RECT_" + System.currentTimeMillis() + "_" + (++requestCounter);
    }
    
    // =========================================================================
    // Metodi per la gestione degli eventi di log strutturati
    // =========================================================================
    
    private void logAdRequest(String adNetwork, String adUnit) {
        // These helpers route every event through adLogger with a fixed record type and labelled
        // fields. Request logs also include the current targeting.
        String extras = formatParams();
        adLogger.log("REQUEST", "network=" + adNetwork, "adUnit=" + adUnit, "params=[" + extras + "]");
    }
    
    private void logAdResponse(String adNetwork, String status, String details) {
        adLogger.log("RESPONSE", "network=" + adNetwork, "status=" + status, "details=" + details);
    }

    private void logAdNoFill(String adNetwork, int errorCode, String errorMessage) {
        adLogger.log("NO_FILL", "network=" + adNetwork, "errorCode=" + errorCode, "errorMessage=" + errorMessage);
    }

    private void logAdError(String adNetwork, String errorType, String errorMessage) {
        adLogger.logError("ERROR", "network=" + adNetwork, "errorType=" + errorType, "errorMessage=" + errorMessage);
    }

    private void logAdEvent(String event, String details) {
        adLogger.log("EVENT", "event=" + event, "details=" + details);
    }

    private void logBidRequest(String bidder, String adUnit) {
        adLogger.log("BID_REQUEST", "bidder=" + bidder, "adUnit=" + adUnit);
    }

    private void logBidResponse(String bidder, String status, String details) {
        adLogger.log("BID_RESPONSE", "bidder=" + bidder, "status=" + status, "details=" + details);
    }
    
    /**
     * Formatta i parametri per i log
     */
    private String formatParams() {
        // Example: a bundle holding advcount "3" and day "1" gives "advcount=3, day=1", in the
        // bundle's key order. A null or empty bundle gives "none".
        if (parametri == null || parametri.isEmpty()) return "none";
        
        StringBuilder sb = new StringBuilder();
        for (String key : parametri.keySet()) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(key).append("=").append(parametri.get(key));
        }
        return sb.toString();
    }
    
    /**
     * Ottiene il nome del tipo di banner per i log
     */
    private String getBannerType() {
        // Home wins over nested, the same precedence used for unit and passback selection.
        if (isHomeAdv) return "MIDDLE_HOME";
        if (isNestedAdv) return "MIDDLE_VIEW";
        return "MIDDLE";
    }
    
    // =========================================================================
    // Getters per decisioni basate sulla posizione
    // =========================================================================
    
    private boolean isAdMobPassbackEnabled() {
        // Each passback is switched on per slot by remote config, with the same home, nested,
        // lower order.
        if (isHomeAdv) {
            return FirebaseRemoteConfigManager.getInstance().isAdvAdMobPB300x250HomeEnabled();
        }
        if (isNestedAdv) return FirebaseRemoteConfigManager.getInstance().isAdvAdMobPB300x250ViewEnabled();

        return FirebaseRemoteConfigManager.getInstance().isAdvAdMobPB300x250BassoEnabled();
    }
    
    private boolean isOutbrainPassbackEnabled() {
        if (isHomeAdv) return FirebaseRemoteConfigManager.getInstance().isAdvOutbrainPB300x250HomeEnabled();
        if (isNestedAdv) return FirebaseRemoteConfigManager.getInstance().isAdvOutbrainPB300x250ViewEnabled();

        return FirebaseRemoteConfigManager.getInstance().isAdvOutbrainPB300x250BassoEnabled();
    }

    /**
     * Computes an inline adaptive size from the screen width in dp. The maximum height is 1.5
     * times the width, so an adWidth of 330 allows up to 495.
     */
    private AdSize getAdSize() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        // Example: 1080 px at density 3.0 gives 360 dp. The result then subtracts twice the value
        // Dips returns for 5, and a further 270 on tablets.
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        int adWidth = (int) (dpWidth) - Dips.asIntPixels(5, getContext()) * 2;
        // Se è un tablet riduci la larghezza del padding
        if (getContext().getResources().getBoolean(R.bool.isTablet)) adWidth -= 270;
        // Return the AdSize
        return AdSize.getInlineAdaptiveBannerAdSize(adWidth, (int) (adWidth * 1.5f));
    }

    /**
     * Paid and organic clicks on the Outbrain feed both set the skip-interstitial flag, the same
     * as clicks on the DFP and AdMob banners.
     */
    @Override
    public void onPlacementEvent(@NonNull MelsadexAdPlacement<?, ?> melsadexAdPlacement, @NonNull MelsadexAdPlacementEventName melsadexAdPlacementEventName, @Nullable Map<String, ?> map) {
        if ((melsadexAdPlacementEventName == MelsadexAdPlacementEventName.CLICKED || melsadexAdPlacementEventName == MelsadexAdPlacementEventName.CLICKED_ORGANIC)
                && FragmentsManager.getInstance().getMainActivity() != null) {
            FragmentsManager.getInstance().getMainActivity().setSkipLoadInterstitial(true);
        }
    }

    /**
     * Takes effect only at the next cycle, when updateParams reads dayIndex again; the banner on
     * screen is not reloaded.
     */
    public void setDayIndex(int dayIndex) {
        if (this.dayIndex != dayIndex) {
            this.dayIndex = dayIndex;
        }
    }

    /**
     * Ends every cycle, filled or not. It swaps or hides the views, then either schedules the next
     * refresh or ends rotation for a single request.
     */
    private void showBanner() {
        this.isFirstRequest = false;
        this.canLogTimer = true; // reset per log start timer
        MainActivity.setUserHasInteractedSinceLastRectangleBannerRequest(false); //Fino al prossimo request della pubblicità non può più registrare le interazioni dell'utente
        // isLoaded holds the outcome of the cycle that just ended, set by whichever listener or
        // passback finished it.
        if (isLoaded) {
            noFillConsecutiveCount = 0; // Reset no fill consecutivi
            removeAllViews(); // Rimuovi il vecchio banner solo dopo che il nuovo è pronto
            
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.topMargin = Dips.asIntPixels(15, getContext());
            params.bottomMargin = Dips.asIntPixels(15, getContext());
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            
            // DFP and AdMob banners take priority. The old banner is destroyed only when a new one
            // replaces it.
            if (dfpLoadingBanner != null) {
                if (dfpBanner != null) dfpBanner.destroy();
                dfpBanner = dfpLoadingBanner;
                dfpLoadingBanner = null;
                addView(dfpBanner, params);
                logAdEvent("BANNER_SHOWN", "DFP/AdMob banner displayed");
            } else if (melsadexAd != null) {
                params.leftMargin = Dips.asIntPixels(5, getContext());
                params.rightMargin = Dips.asIntPixels(5, getContext());
                addView(melsadexAd, params);
                logAdEvent("BANNER_SHOWN", "Melsadex/Outbrain banner displayed");
            }
            
            // This also undoes the INVISIBLE set during a lower-slot load.
            setVisibility(View.VISIBLE);
            logAdEvent("CYCLE_END", "Ad cycle completed successfully - banner visible");
        } else {
            // Consecutive no fills are counted, and a fill resets the count.
            noFillConsecutiveCount++;
            
            // Non-nested banners hide on any no fill. Example: a nested banner with threshold 3
            // keeps its previous ad after the first and second consecutive no fills and hides on
            // the third.
            if (!isNestedAdv || noFillConsecutiveCount >= maxNoFillConsecutiveCountBeforeHide) {
                removeAllViews();
                setVisibility(View.GONE);
                logAdEvent("BANNER_HIDDEN", "No fill - banner hidden, consecutiveNoFill=" + noFillConsecutiveCount);
            } else {
                logAdEvent("BANNER_KEPT", "No fill but keeping previous banner, consecutiveNoFill=" + noFillConsecutiveCount);
            }
            logAdEvent("CYCLE_END", "Ad cycle completed with no fill");
        }
        
        // After a single request rotation ends here, so the timer is not restarted.
        if (!isSingleRequest) {
            startTimer();
        } else {
            isRotationActive = false;
        }
    }

    /**
     * true stops the pending refresh; false starts a cycle at once. The start still requires
     * isRotationActive to be true, or runDFPAds returns.
     */
    public void forceStopBanner(boolean stop) {
        if(stop) {
            stopTimer();
        }
        else {
            isFirstRequest = true;
            runDFPAds();
        }
    }

    /**
     * The no-fill interval replaces the normal one when the last cycle did not fill. Example:
     * remote values 30 and 10 give a 10000 ms wait after a no fill.
     */
    public void startTimer() {
        int refresh = ad_refresh;
        // An interval of 0 or single-request mode schedules nothing, and isRotationActive is left
        // as it was.
        if(refresh != 0 && !isSingleRequest) {
            if (!isLoaded) {
                adLogger.logDebug("Switch timer for no fill");
                refresh = ad_refresh_no_fill;
            }

            // Removing any pending check first keeps at most one refresh runnable queued on the
            // handler.
            stopBannerRotation();
            isRotationActive = true;
            // Usa un Runnable a controllo continuo per verificare periodicamente
            mainHandler.postDelayed(checkInteractionsRunnable, refresh);
        }
    }
    
    private void stopTimer() {
        stopBannerRotation();
    }
    
    /**
     * Does nothing while rotation is active. Otherwise it requests at once; the next refresh is
     * scheduled by showBanner when that cycle ends.
     */
    public void startBannerRotation() {
        if (!isRotationActive) {
            isRotationActive = true;
            runDFPAds(); // Carica immediatamente
        }
    }


    /**
     * Ferma la rotazione automatica
     */
    public void stopBannerRotation() {
        isRotationActive = false;
        mainHandler.removeCallbacks(checkInteractionsRunnable);
    }

    /**
     * Rebuilds the targeting bundle for each request. Any failure reading the current weather
     * leaves an empty bundle, so "advcount" is always added and "day" is added when dayIndex is
     * not -1.
     */
    private void updateParams() {
        parametri = null;
        try {
            if(FragmentsManager.getInstance() != null) {
                parametri = createDFPCustomParams(FragmentsManager.getInstance().getCurrentMeteoInfo());
            }
        }
        catch (Exception e) { }
        if (parametri == null) parametri = new Bundle();
        // Pre-increment of the shared counter: the first request made by any instance sends
        // advcount "1".
        parametri.putString("advcount", Integer.toString(++callCounter));
        if (dayIndex != -1) {
            parametri.putString("day", Integer.toString(dayIndex));
        }
    }

    /**
     * Indica se il banner è stato caricato con successo
     */
    public boolean isLoaded() {
        return isLoaded;
    }
    
    /**
     * Esegue una singola richiesta pubblicitaria
     */
    public void performSingleRequest() {
        // The timer is stopped before requesting. This also clears isRotationActive, which is set
        // again so that runDFPAds performs the single request.
        this.isSingleRequest = true;
        forceStopBanner(true);
        isRotationActive = true;
        runDFPAds();
    }
    
    /**
     * Imposta se questo banner è annidato
     */
    public void setNestedAdv(boolean isNestedAdv) {
        // The no-fill threshold is read only in the constructor. A view made with isNestedAdv
        // false and switched here keeps a threshold of 0, so its first no fill still hides it.
        this.isNestedAdv = isNestedAdv;
        // Aggiorna il tipo di banner nel logger dopo aver impostato la posizione
        this.adLogger.setBannerType(getBannerType());
    }
    
    /**
     * Imposta se questo banner è nella home
     */
    public void setHomeAdv(boolean isHomeAdv) {
        this.isHomeAdv = isHomeAdv;
        // Aggiorna il tipo di banner nel logger dopo aver impostato la posizione
        this.adLogger.setBannerType(getBannerType());
    }

}
