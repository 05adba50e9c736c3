/*
 * Loads one custom-format native ad that supplies a sponsored background and keeps its assets for
 * the screens that draw it. startRequest stores the listener, turns the optional Meteo into a
 * targeting Bundle, then builds and sends an ad request. When the ad loads, the images, click URLs
 * and tracker strings are copied into fields, the campaign flag is set, and both listeners are
 * called. A no-fill error clears the flag and calls the campaign listener instead. The single
 * shared instance also holds one interstitial, which is shown at most once per setInsterstitial
 * call.
 */
package com.calterel.android.calterel.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;
import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.model.Meteo;

import java.util.Map;
import java.util.Set;

public class AdvCustomBackgroundManager {

    /**
     * Asset names read as text from the loaded ad; being public, other classes can use the same
     * keys.
     */
    public static final String CLICK_URL = "ClickThroughUrl";
    public static final String CLICK_SECONDARY_URL = "ClickThroughUrlSecondary";

    private static final String TAG = "AdvCustomBackgroundManager";
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static AdvCustomBackgroundManager mInstance;
    private AdvCustomBackgroundManagerListener listener;
    private AdvCustomBackgroundManagerCampaignListener campaignListener;

    /**
     * Becomes true only after a loaded ad carries a FloorImage asset.
     */
    private boolean hasFooterAd = false;
    /**
     * Starts true, is set true on each load, and is set false by a no-fill error or by
     * resetValues.
     */
    private boolean isCampaignActive = true;

    /**
     * Held until showInterstitial shows it and drops the reference.
     */
    private InterstitialAd insterstitial = null;

    private final String BACKGROUND_IMAGE = "BackgroundImage";
    private final String PRIMARY_IMAGE = "PrimaryImage";
    private final String FLOOR_IMAGE = "FloorImage";
    private final String TRACKER_THIRD_PARTY_CLIK = "ThirdPartyClickTracker";
    private final String TRACKER_THIRD_PARTY_IMPRESSION = "ThirdPartyImpressionTracker";

    /**
     * Built by createDFPCustomParams in startRequest; each entry becomes a custom targeting key in
     * the next request.
     */
    private Bundle advBundle;

    /**
     * Images are overwritten on every load and may become null. The text fields below change only
     * when the new ad has that asset, so a later ad without CLICK_URL keeps the earlier clickUrl.
     */
    private NativeAd.Image backgroundImage;
    private NativeAd.Image primaryImage;
    private NativeAd.Image floorImage;
    private String clickUrl;
    private String clickSecondaryUrl;
    private String trackerThirdPartyClick;
    private String trackerThirdPartyImpression;

    /**
     * Receives the loaded ad and its click events. startRequest replaces any listener set before.
     */
    public interface AdvCustomBackgroundManagerListener {
        void onAdvCustomBackgroundLoaded(NativeCustomFormatAd nativeCustomFormatAd);
        void onAdvCustomBackgroundClick (NativeCustomFormatAd nativeCustomFormatAd, String filename);
    }

    /**
     * Told when a load turns the campaign on or a no-fill turns it off.
     */
    public interface AdvCustomBackgroundManagerCampaignListener {
        void onCampaignActived();
        void onCampaignDeactived();
    }

    private AdvCustomBackgroundManager (){

    }

    /**
     * Always puts "start" (today's launch count) and "sfondonativeok". With a Meteo it adds
     * location ids, today's temperatures, the weather code and every advTargeting entry. Any
     * exception stops the filling part-way, so the keys already added are still returned.
     */
    private Bundle createDFPCustomParams(Context context, @Nullable Meteo meteo) {
        Bundle result = new Bundle();
        int todayLaunchCount = MainActivity.getTodayLaunchCount(context);
        result.putInt("start", todayLaunchCount);
        result.putInt("sfondonativeok", 1);
        if(meteo != null){
            try{
                result.putString("lid", (String) meteo.getLocalita().get("lid"));
                result.putString("com", (String) meteo.getLocalita().get("nome"));
                result.putString("pid", (String) meteo.getLocalita().get("pid"));
                if(meteo.getLocalita().get("rid") != null){
                    result.putString("rid", (String) meteo.getLocalita().get("rid"));
                }
                if(meteo.getDaily() != null){
                    // Strips the degree sign, so a "min" of "12°" is sent as "12".
                    result.putString("tmin", ((String) ((Map) meteo.getDaily().get(0)).get("min")).replaceAll("\u00B0",""));
                    result.putString("tmax", ((String) ((Map) meteo.getDaily().get(0)).get("max")).replaceAll("\u00B0",""));
                    int weatherValue = Integer.parseInt((String) ((Map) meteo.getDaily().get(0)).get("simbolo"));
                    // Codes of 100 or more are reduced by 100, so 103 is sent as 3 and 7 stays 7.
                    if(weatherValue >= 100){
                        weatherValue = weatherValue - 100;
                    }
                    result.putInt("previsione",weatherValue);
                }
                if(meteo.getAdvTargeting() != null && meteo.getAdvTargeting().size() > 0){
                    Set<String> keys = meteo.getAdvTargeting().keySet();
                    // Entries are written last, so an advTargeting key with the same name as a key
                    // above replaces that value.
                    for(String key : keys){
                        result.putString(key, (String) meteo.getAdvTargeting().get(key));
                    }
                }
            } catch (Exception e){

            }
        }
        return result;
    }

    public static AdvCustomBackgroundManager getInstance(){
        if (mInstance == null) {
            mInstance = new AdvCustomBackgroundManager();
        }
        return mInstance;
    }

    public NativeAd.Image getBackgroundImage() {
        return backgroundImage;
    }

    public String getClickSecondaryUrl() {
        return clickSecondaryUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public NativeAd.Image getFloorImage() {
        return floorImage;
    }

    public NativeAd.Image getPrimaryImage() {
        return primaryImage;
    }

    /**
     * Throws NullPointerException if no primary image has been loaded, so call it only after a
     * successful load.
     */
    public Uri getPrimaryImageUri(){
        return primaryImage.getUri();
    }

    public String getTrackerThirdPartyClick() {
        return trackerThirdPartyClick;
    }

    public String getTrackerThirdPartyImpression() {
        return trackerThirdPartyImpression;
    }

    public boolean hasFooterAd() {
        return hasFooterAd;
    }

    public boolean isCampaignActive(){
        return isCampaignActive;
    }

    /**
     * Clears only the campaign flag. Images, URLs and trackers keep their last values.
     */
    public void resetValues(){
        isCampaignActive = false;
    }

    private void setCampaignActive(boolean campaignActive) {
        isCampaignActive = campaignActive;
    }

    public void setCampaignListener(AdvCustomBackgroundManagerCampaignListener campaignListener) {
        this.campaignListener = campaignListener;
    }

    public void setInsterstitial(InterstitialAd insterstitial) {
        this.insterstitial = insterstitial;
    }

    public void setListener(AdvCustomBackgroundManagerListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the ad once. Later calls do nothing until setInsterstitial supplies a new one.
     */
    public void showInterstitial(Activity activity){
        if(insterstitial != null){
            insterstitial.show(activity);
            insterstitial = null;
        }
    }

    /**
     * Synchronized on the instance, so two startRequest calls cannot build their loaders at the
     * same moment.
     */
    private synchronized void startDfpRequest(final Context context) {
        AdLoader.Builder builder = new AdLoader.Builder(
                context,
                FirebaseRemoteConfigManager.getInstance().getAdvAdUnitSfondoNative()
                );
        AdLoader adLoader = builder.forCustomFormatAd(
                "11837748",
                (NativeCustomFormatAd nativeCustomFormatAd) -> {
                    // The flag is set before the callbacks run, so listeners already see
                    // isCampaignActive() as true.
                    setCampaignActive(true);
                    backgroundImage = nativeCustomFormatAd.getImage(BACKGROUND_IMAGE);
                    primaryImage = nativeCustomFormatAd.getImage(PRIMARY_IMAGE);
                    floorImage = nativeCustomFormatAd.getImage(FLOOR_IMAGE);
                    hasFooterAd = floorImage == null ? false : true;

                    if(nativeCustomFormatAd.getText(CLICK_URL) != null){
                        clickUrl = nativeCustomFormatAd.getText(CLICK_URL).toString();
                    }
                    if(nativeCustomFormatAd.getText(CLICK_SECONDARY_URL) != null){
                        clickSecondaryUrl = nativeCustomFormatAd.getText(CLICK_SECONDARY_URL).toString();
                        // An empty secondary URL is turned into null, so callers only have to
                        // check for null.
                        if(clickSecondaryUrl.isEmpty()){
                            clickSecondaryUrl = null;
                        }
                    }
                    if(nativeCustomFormatAd.getText(TRACKER_THIRD_PARTY_CLIK) != null){
                        trackerThirdPartyClick = nativeCustomFormatAd.getText(TRACKER_THIRD_PARTY_CLIK).toString();
                    }
                    if(nativeCustomFormatAd.getText(TRACKER_THIRD_PARTY_IMPRESSION) != null){
                        trackerThirdPartyImpression = nativeCustomFormatAd.getText(TRACKER_THIRD_PARTY_IMPRESSION).toString();
                    }

                    // Listeners are called after every field is filled, so the getters already
                    // return this ad's values.
                    if(listener != null){
                        listener.onAdvCustomBackgroundLoaded(nativeCustomFormatAd);
                    }
                    if(campaignListener != null){
                        campaignListener.onCampaignActived();
                    }

                },
                (NativeCustomFormatAd customBaseNativeAd, String filename) -> {
                    // Handle clicks here
                    if(listener != null){
                        listener.onAdvCustomBackgroundClick(customBaseNativeAd, filename);
                    }
                }
        ).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // Only no-fill turns the campaign off. Other load errors leave isCampaignActive
                // unchanged and call no listener.
                if(loadAdError.getCode() == AdRequest.ERROR_CODE_NO_FILL){
                    setCampaignActive(false);
                    if(campaignListener != null){
                        campaignListener.onCampaignDeactived();
                    }
                }
            }
        }).build();

        // Add TargetingContent
        AdManagerAdRequest.Builder adManagerAdRequestBuilder = new AdManagerAdRequest.Builder();

        //Setting "ppid (Publisher Provided ID)"
        SharedPreferences appprefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The publisher-provided id comes from the default preferences. Without a stored
        // "user_uuid", none is set.
        String user_uuid = appprefs.getString("user_uuid", null);
        if(user_uuid != null){
            adManagerAdRequestBuilder.setPublisherProvidedId(user_uuid);
        }

        if(advBundle != null){
            for(String key : advBundle.keySet()){
                // Values are turned into strings by concatenation, so the int "previsione" value 3
                // becomes "3".
                adManagerAdRequestBuilder.addCustomTargeting(key, ""+advBundle.get(key));
            }
        }
        final AdRequest adManagerRequest = adManagerAdRequestBuilder.build();

        // Request a custom format ad.
        adLoader.loadAd(adManagerRequest);
    }


    /**
     * advBundle must be built before startDfpRequest, because the request reads it to add the
     * targeting.
     */
    public void startRequest(final Context context, @Nullable Meteo meteo, AdvCustomBackgroundManagerListener listener) {
        this.listener = listener;
        advBundle = createDFPCustomParams(context, meteo);
        startDfpRequest(context);
    }
}
