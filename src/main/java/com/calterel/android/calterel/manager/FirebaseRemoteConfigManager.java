/*
 * Exposes the app's remotely controlled settings as typed getters over the Firebase Remote Config
 * singleton: feature switches, ad unit identifiers and timings, service URLs and tokens, version
 * gates and a few JSON payloads. Every getter looks up its parameter at call time through
 * FirebaseRemoteConfig.getInstance(), so nothing is cached here and each call sees whatever values
 * the library currently holds. The only state kept is the lazily built shared instance and the
 * application context stored by init. The dev-mode checks in the snow, webcam and push URL getters
 * read that context, so init has to run before those are used. Most getters pass the raw string,
 * long or boolean through; a few narrow longs to int, scale a value, substitute a fallback for an
 * empty string, or parse JSON into lists of model objects.
 */
package com.calterel.android.calterel.manager;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calterel.android.calterel.config.AppConfiguration;
import com.calterel.android.calterel.model.HighlightMenuTag;
import com.calterel.android.calterel.model.HighlightedLifts;
import com.calterel.android.calterel.utils.VariantUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseRemoteConfigManager {
	
	/**
	 * Shared instance handed out by getInstance; it stays null until the first getInstance call
	 * creates it.
	 */
	private static FirebaseRemoteConfigManager instance;
	
	/**
	 * Parameter keys looked up in Remote Config, one per setting. The remote side must match the
	 * string value, not the constant name, and the two differ in places: SKI_INFO_REGION reads
	 * "ski_info_regions", RECOMMENDED_APP_VERSION reads "app_recommended_version" and
	 * AIR_QUALITY_WIDGET_CONFIG reads "widget_air_quality_config". Editing a string points its
	 * getter at a different parameter, and an unset parameter comes back as the library's static
	 * default (empty string, 0 or false) instead of failing.
	 */
	private final String SKI_INFO_RESORTS_MAP = "ski_info_resorts_map";
	private final String SKI_INFO_ENABLED = "ski_info_enabled";
	private final String SKI_INFO_REGION = "ski_info_regions";
	private final String SKI_INFO_HIGHLIGHTED_LIFTS = "ski_info_highlight_resorts";
	private final String SNOW_PROVIDER_URL = "snow_provider_url";
	private final String SNOW_PROVIDER_TOKEN = "snow_provider_token";
	private final String APP_MENU_HIGHLIGHT_TAGS = "app_menu_highlight_tags";
	private final String USER_WILL_START_SESSION_MORE_THAN_4 = "user_will_start_session_more_than_4";
	private final String USER_WILL_START_SESSION_MORE_THAN_2_W = "user_will_start_session_more_than_2_w";
	private final String INTERACTIVE_RADAR_ENABLED = "interactive_radar_enabled";
	private final String INTERACTIVE_RADAR_WIDGET_ENABLED = "interactive_radar_widget_enabled";
	private final String INTERACTIVE_AIR_QUALITY_ENABLED = "interactive_air_quality_enabled";
	private final String INTERACTIVE_AIR_QUALITY_MAPS_CHECK_URL = "interactive_air_quality_maps_check_url";
	/**
	 * Ad unit keys read by the plain string getters further down; their values are returned
	 * unchanged, with no fallback when empty.
	 */
	private final String ADV_ADUNIT_320_50_FLOOR = "adv_adunit_320_50_floor";
	private final String ADV_ADUNIT_300_250_BASSO = "adv_adunit_300_250_basso";
	private final String ADV_ADUNIT_300_250_VIEW = "adv_adunit_300_250_view";
	private final String ADV_ADUNIT_300X250_HOME = "adv_adunit_300x250_home";
	private final String ADV_ADUNIT_INTERSTITIAL = "adv_adunit_interstitial";
	private final String ADV_ADUNIT_APP_OPEN = "adv_adunit_app_open";
	private final String ADV_ADUNIT_HOME_SFONDO_NATIVE = "adv_adunit_home_sfondo_native";
	private final String ADV_ADUNIT_NATIVE_HOME = "adv_adunit_native_home";
	private final String ADV_ADUNIT_NATIVE_DAY_DETAIL = "adv_adunit_native_day_detail";
	private final String ADV_ADUNIT_SPECIAL = "adv_adunit_special";
	private final String ADV_ADUNIT_PARASITE_INTERSTITIAL = "adv_adunit_parasite_interstitial";
	private final String ADV_OUTBRAIN_ENABLED = "adv_outbrain_enabled";
	private final String ADV_SFONDO_NATIVE_FREQ_CAP = "adv_sfondo_native_freq_cap";
	/**
	 * Frequency-cap and interstitial timing keys. Some back long getters and others back int
	 * getters, so the getter's return type, not the key, decides whether narrowing happens.
	 */
	private final String ADV_APP_OPEN_FREQ_CAP = "adv_app_open_freq_cap";
	private final String ADV_INTERSTITIAL_PAUSE_AFTER_NEW_INSTALL = "adv_interstitial_pause_after_new_install";
	private final String ADV_INT_MAX = "adv_int_max";
	private final String ADV_INT_NO_TAP_RETRY_DELAY = "adv_int_no_tap_retry_delay";
	private final String ADV_INT_NO_TAP_RETRY_MAX = "adv_int_no_tap_retry_max";
	private final String ADV_INT_RETRY_DELAY = "adv_int_retry_delay";
	private final String ADV_INT_RETRY_MAX = "adv_int_retry_max";
	private final String ADV_INT_WAIT = "adv_int_wait";
	private final String VIDEO_WEBVIEW_PLAYER_URL = "video_webview_player_url";
	private final String VIDEO_WEBVIEW_PLAYER_ENABLED = "video_webview_player_enabled";
	private final String FORECAST_ITALY = "forecast_italy";
	private final String FORECAST_ITALY_LOW = "forecast_italy_low";
	private final String AIR_QUALITY_WIDGET_CONFIG = "widget_air_quality_config";
	private final String POLLINI_URL = "pollini_section_url";
	private final String WEATHER_ITALY_ENABLED = "weather_italy_enabled";
	private final String WS_CACHE_BASE_TTL = "ws_cache_base_ttl";
	private final String WS_GPS_LOCATION_CHANGE_HYSTERESIS = "ws_gps_location_change_hysteresis";
	private final String PRIVACY_POLICY_URL = "privacy_policy_url";
	private final String EULA_URL = "eula_url";
	private final String APP_FORECAST_HOURLY_THRESHOLD = "app_forecast_hourly_threshold";
	private final String INTERST_CLUSTER_ACTIVE = "interst_cluster_active";
	private final String INTERST_CLUSTER_FUNCTION_NAME = "interst_cluster_function_name";
	private final String WEBCAM_API_URL = "webcam_api_url";
	private final String WEBCAM_API_TOKEN = "webcam_api_token";
	private final String WEBCAM_WIDGET_ENABLED = "webcam_widget_enabled";
	private final String WEBCAM_FILTER_WIDGET_LOCALITIES_ENABLED = "webcam_filter_widget_localities_enabled";
	private final String WEBCAM_FILTER_WIDGET_LOCALITIES_LIST = "webcam_filter_widget_localities_list";
	private final String COMPARE_FORECASTS_ENABLED = "compare_forecasts_enabled";
	private final String COMPARE_FORECASTS_SOURCE_ECMWF  = "compare_forecasts_source_ecmwf";
	private final String COMPARE_FORECASTS_SOURCE_UKMO = "compare_forecasts_source_ukmo";
	private final String COMPARE_FORECASTS_SOURCE_ETAGFS = "compare_forecasts_source_etagfs";
	private final String COMPARE_FORECASTS_SOURCE_ETAHD  = "compare_forecasts_source_etahd";
	private final String WEATHER_API_BASE_URL = "weather_api_base_url";
	private final String WEATHER_API_TOKEN = "weather_api_token";
	private final String WEATHER_API_PRECIPITATION_COLOR_MAP = "weather_api_precipitation_color_map";
	private final String GEOLOC_LIDS_EXCLUSION_MAP = "geoloc_lids_exclusion_map";
	private final String ADV_DISPLAY_REFRESH = "adv_display_refresh";
	private final String ADV_REFRESH_AFTER_NO_FILL = "adv_refresh_after_no_fill";
	private final String ADV_300_250_INTERNAL_MIN_ROWS = "adv_300_250_internal_min_rows";
	private final String APP_MAX_BACKGROUND_TIME = "app_max_background_time";
	private final String EXTRA_INFO_TEXT = "extra_info_text";
	private final String VIDEO_BACKGROUND_CONFIG = "video_background_config";
	private final String ANALYTICS_ENABLED = "analytics_enabled";
	private final String ANALYTICS_SET_CONSENT_FROM_CMP = "analytics_set_consent_from_cmp";
	private final String ACCETTA_PAGHI_ENABLED = "accetta_o_paghi_enabled";
	private final String CMP_ALL_CONSENT_STRING = "cmp_all_consent_string";
	private final String GEOLOC_DISTANCE_THRESHOLD = "geoloc_distance_threshold";
	private final String FORCE_APP_UPDATE = "force_app_update";
	private final String APP_MINIMUM_VERSION = "app_minimum_version";
	/**
	 * From here the keys come in ENABLED/ADUNIT pairs, each read by its own boolean and string
	 * getter. The pairing exists only in the naming: nothing here checks that a unit string is set
	 * when its flag is true.
	 */
	private final String ADV_ADMOB_PB_320_50_FLOOR_ENABLED = "adv_admob_pb_320_50_floor_enabled";
	private final String ADV_ADMOB_PB_320_50_FLOOR_ADUNIT = "adv_admob_pb_320_50_floor_adunit";
	private final String ADV_ADMOB_PB_300_250_BASSO_ENABLED = "adv_admob_pb_300_250_basso_enabled";
	private final String ADV_ADMOB_PB_300_250_BASSO_ADUNIT = "adv_admob_pb_300_250_basso_adunit";
	private final String ADV_ADMOB_PB_300_250_HOME_ENABLED = "adv_admob_pb_300_250_home_enabled";
	private final String ADV_ADMOB_PB_300_250_HOME_ADUNIT = "adv_admob_pb_300_250_home_adunit";
	private final String ADV_ADMOB_PB_300_250_VIEW_ENABLED = "adv_admob_pb_300_250_view_enabled";
	private final String ADV_ADMOB_PB_300_250_VIEW_ADUNIT = "adv_admob_pb_300_250_view_adunit";
	private final String ADV_ADMOB_PB_INTERSTITIAL_FIRST_ENABLED = "adv_admob_pb_interstitial_first_enabled";
	private final String ADV_ADMOB_PB_INTERSTITIAL_FIRST_ADUNIT = "adv_admob_pb_interstitial_first_adunit";
	private final String ADV_ADMOB_PB_INTERSTITIAL_SECOND_ENABLED = "adv_admob_pb_interstitial_second_enabled";
	private final String ADV_ADMOB_PB_INTERSTITIAL_SECOND_ADUNIT = "adv_admob_pb_interstitial_second_adunit";
	private final String ADV_ADMOB_PB_INTERSTITIAL_PARASITE_ENABLED = "adv_admob_pb_interstitial_parasite_enabled";
	private final String ADV_ADMOB_PB_INTERSTITIAL_PARASITE_ADUNIT = "adv_admob_pb_interstitial_parasite_adunit";
	private final String ADV_OUTBRAIN_PB_320_50_FLOOR_ENABLED = "adv_outbrain_pb_320_50_floor_enabled";
	private final String ADV_OUTBRAIN_PB_320_50_FLOOR_ADUNIT = "adv_outbrain_pb_320_50_floor_adunit";
	private final String ADV_OUTBRAIN_PB_300_250_BASSO_ENABLED = "adv_outbrain_pb_300_250_basso_enabled";
	private final String ADV_OUTBRAIN_PB_300_250_BASSO_ADUNIT = "adv_outbrain_pb_300_250_basso_adunit";
	private final String ADV_OUTBRAIN_PB_300_250_HOME_ENABLED = "adv_outbrain_pb_300_250_home_enabled";
	private final String ADV_OUTBRAIN_PB_300_250_HOME_ADUNIT = "adv_outbrain_pb_300_250_home_adunit";
	private final String ADV_OUTBRAIN_PB_300_250_VIEW_ENABLED = "adv_outbrain_pb_300_250_view_enabled";
	private final String ADV_OUTBRAIN_PB_300_250_VIEW_ADUNIT = "adv_outbrain_pb_300_250_view_adunit";
	private final String ADV_OUTBRAIN_HOME_NATIVE_ENABLED = "adv_outbrain_home_native_enabled";
	private final String ADV_OUTBRAIN_HOME_NATIVE_ADUNIT = "adv_outbrain_home_native_adunit";
	private final String ADV_OUTBRAIN_DAY_0_NATIVE_ENABLED = "adv_outbrain_day_0_native_enabled";
	private final String ADV_OUTBRAIN_DAY_0_NATIVE_ADUNIT = "adv_outbrain_day_0_native_adunit";
	private final String ADV_GAM_NATIVE_HOME_ENABLED = "adv_gam_native_home_enabled";
	private final String ADV_GAM_NATIVE_DAY_DETAIL_ENABLED = "adv_gam_native_day_detail_enabled";
	private final String ADV_DAY_NATIVE_DETAIL_HOUR_THRESHOLD = "adv_day_native_detail_hour_threshold";
	private final String ADV_ADUNIT_300_250_SWIPE = "adv_adunit_300_250_swipe";
	private final String ADV_300_250_SWIPE_ENABLED = "adv_300_250_swipe_enabled";
	private final String ADV_300_250_SWIPE_WAIT = "adv_300_250_swipe_wait";
	private final String ADV_300_250_SWIPE_NOSCROLL_TIME = "adv_300_250_swipe_noscroll_time";
	private final String PUSH_SERVICE_API_BASE_URL = "push_service_api_base_url";
	private final String PUSH_SERVICE_API_KEY = "push_service_api_key";
	private final String PUSH_SERVICE_ENABLED = "push_service_enabled";
	private final String NEWS_WIDGET_ENABLED = "news_widget_enabled";
	private final String EPHEMERIDES_WIDGET_ENABLED = "ephemerides_widget_enabled";
	private final String RECOMMENDED_APP_UPDATE = "recommended_app_update";
	private final String RECOMMENDED_APP_VERSION = "app_recommended_version";
	private final String ADV_300_250_VIEW_MAX_NOFILL_BEFORE_HIDE = "adv_300_250_view_max_nofill_before_hide";
	private final String CLIMATIC_AVERAGES_BASE_URL = "climatic_average_api_base_url";
	private final String CLIMATIC_AVERAGES_WIDGET_ENABLED = "climatic_average_widget_enabled";
	private final String RADAR_V2_ENABLED = "radar_v2_enabled";
	private final String RADAR_V1_CONFIG_JSON_URL = "radar_v1_config_json_url";
	private final String RADAR_V2_CONFIG_JSON_URL = "radar_v2_config_json_url";
	private final String BASE_AUTH_RADAR_V2_ENABLED = "base_auth_radar_v2_enabled";
	private final String BASE_AUTH_RADAR_V2_USERNAME = "base_auth_radar_v2_username";
	private final String BASE_AUTH_RADAR_V2_PASSWORD = "base_auth_radar_v2_password";
	private final String AIR_QUALITY_WIDGET_ENABLED = "widget_air_quality_enabled";
	private final String API_FORECASTS_USE_REALLID_ENABLED = "api_forecasts_use_reallid_enabled";
	private final String ADV_MAGNITE_ENABLED = "adv_magnite_enabled";
	private final String ADV_AMAZON_SCHAIN = "amazon_schain_url_attribute";
	private final String ADV_INTERSTITIAL_ASKING_REVIEW_DELAY = "adv_interstitial_asking_review_delay";
	private final String SUBSCRIPTIONS_GRACE_PERIOD = "sub_grace_period";
	/**
	 * These keys back the getters that replace an empty remote string with a fixed literal, unlike
	 * the other ad unit keys.
	 */
	private final String ADV_AMAZON_FLOOR_ADUNIT = "adv_amazon_floor_adunit";
	private final String ADV_AMAZON_INTERSTITIAL_1ST_ADUNIT = "adv_amazon_interstitial_1st_adunit";
	private final String ADV_AMAZON_INTERSTITIAL_2ND_ADUNIT = "adv_amazon_interstitial_2nd_adunit";
	private final String ADV_AMAZON_INTERSTITIAL_PARASITE_ADUNIT = "adv_amazon_interstitial_parasite_adunit";
	private final String ADV_AMAZON_MIDDLE_ADUNIT = "adv_amazon_middle_adunit";
	private final String ADV_AMAZON_MIDDLE_HOME_ADUNIT = "adv_amazon_middle_home_adunit";
	private final String ADV_AMAZON_MIDDLE_SWIPE_ADUNIT = "adv_amazon_middle_swipe_adunit";
	private final String ADV_AMAZON_MIDDLE_VIEW_ADUNIT = "adv_amazon_middle_view_adunit";
	private final String ADV_GAM_X40_HOME_ENABLED = "adv_gam_x40_home_enabled";
	private final String ADV_X40_HOME_ADUNIT = "adv_adunit_x40_home";
	private final String ADV_GAM_X40_DETAIL_ENABLED = "adv_gam_x40_detail_enabled";
	private final String ADV_X40_DETAIL_ADUNIT = "adv_adunit_x40_detail";
	private final String WS_BASE_URL = "ws_base_url";
	/**
	 * Application-wide context saved by init and passed to AppConfiguration.isDevMode; it is null
	 * until init runs.
	 */
	private Context appContext;

	/**
	 * Creates the instance on the first call and returns that same object afterwards, so all
	 * callers going through here share the appContext set by one init call.
	 */
	public static FirebaseRemoteConfigManager getInstance() {
		if (instance == null) {
			instance = new FirebaseRemoteConfigManager();
		}
		return instance;
	}

	/**
	 * The constructor is public as well, so an instance built directly has its own appContext,
	 * null until init is called on it.
	 */
	public FirebaseRemoteConfigManager() {}

	/**
	 * Stores context.getApplicationContext() instead of the given context, so passing an Activity
	 * or Service does not keep that component referenced by this long-lived object. Calling init
	 * again replaces the stored context.
	 */
	public void init(Context context) {
		appContext = context.getApplicationContext();
	}


	/**
	 * The remote long is narrowed with a plain (int) cast, so a value outside the int range wraps,
	 * for example 2147483648 becomes -2147483648. An unset parameter gives 0.
	 */
	public int getWSCacheTTL() {
		return (int) FirebaseRemoteConfig.getInstance().getLong(WS_CACHE_BASE_TTL);
	}

	/**
	 * Narrowed to int the same way as getWSCacheTTL.
	 */
	public int getLocationChangeHysteresis() {
		return (int) FirebaseRemoteConfig.getInstance().getLong(WS_GPS_LOCATION_CHANGE_HYSTERESIS);
	}

	/**
	 * Boolean flags like this one read false when the parameter is unset.
	 */
	public boolean isWeatherItalyEnabled() {
		return FirebaseRemoteConfig.getInstance().getBoolean(WEATHER_ITALY_ENABLED);
	}


	public boolean isAirQualityWidgetEnabled() {
		return FirebaseRemoteConfig.getInstance().getBoolean(AIR_QUALITY_WIDGET_ENABLED);
	}

	/**
	 * Returned as the raw remote string; any JSON inside is left for the caller to parse.
	 */
	public String getSkiinfoResortMap() {
		return FirebaseRemoteConfig.getInstance().getString(SKI_INFO_RESORTS_MAP);
	}

	public String getSkiinfoRegions() {
		return FirebaseRemoteConfig.getInstance().getString(SKI_INFO_REGION);
	}

	/**
	 * Deserialises the parameter as a JSON array of HighlightedLifts. The TypeToken keeps the
	 * element type, which a plain ArrayList.class would lose. Gson returns null for an empty
	 * string, so an unset parameter yields null rather than an empty list. Malformed JSON makes
	 * Gson throw JsonSyntaxException, which is not caught here.
	 */
	public ArrayList<HighlightedLifts> getHighlightedLifts() {
		String json = FirebaseRemoteConfig.getInstance().getString(SKI_INFO_HIGHLIGHTED_LIFTS);
		Type listType = new TypeToken<ArrayList<HighlightedLifts>>(){}.getType();
		return new Gson().fromJson(json, listType);
	}

	/**
	 * Compares the raw string with "1" instead of using getBoolean, so only the exact text 1
	 * enables the feature; "true", "01" or " 1" all give false.
	 */
	public boolean isSkiinfoEnabled() {
		return "1".equals(FirebaseRemoteConfig.getInstance().getString(SKI_INFO_ENABLED));
	}

	/**
	 * In dev mode this returns a fixed URL literal and never reads the remote value; otherwise it
	 * returns the remote string. Dev mode is decided from appContext, so this depends on init
	 * having run.
	 */
	public String getSnowProviderUrl() {
		FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
		return AppConfiguration.isDevMode(appContext) ? "https://snow-provider.forecast-app.example" : remoteConfig.getString(SNOW_PROVIDER_URL);
	}

	/**
	 * Follows the same dev-mode switch as getSnowProviderUrl, returning a fixed token literal in
	 * dev mode.
	 */
	public String getSnowProviderToken() {
		FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
		return AppConfiguration.isDevMode(appContext) ? "SNOW_PROVIDER_DEV_TOKEN" : remoteConfig.getString(SNOW_PROVIDER_TOKEN);
	}

	/**
	 * Parses a JSON object whose keys are numeric menu ids. Each value is read as text and
	 * deserialised by Gson into a HighlightMenuTagBody. For example, an object with the single key
	 * "3" produces one HighlightMenuTag with menu id 3. An empty parameter returns null before any
	 * parsing starts.
	 */
	public ArrayList<HighlightMenuTag> getHighlightMenuTags() {
		String tags = FirebaseRemoteConfig.getInstance().getString(APP_MENU_HIGHLIGHT_TAGS);
		if (tags.isEmpty()) {
			return null;
		}
		try {
			ArrayList<HighlightMenuTag> menuTags = new ArrayList<>();
			JSONObject tagsJson = new JSONObject(tags.trim());
			for (Iterator<String> iter = tagsJson.keys(); iter.hasNext(); ) {
				String k = iter.next();
				String v = tagsJson.getString(k);
				HighlightMenuTag.HighlightMenuTagBody tagBody = new Gson().fromJson(v, HighlightMenuTag.HighlightMenuTagBody.class);
				// Integer.parseInt throws NumberFormatException for a non-numeric key, and a body
				// Gson cannot read throws JsonSyntaxException. Neither is a JSONException, so both
				// reach the caller instead of turning into a null result.
				menuTags.add(new HighlightMenuTag(Integer.parseInt(k), tagBody));
			}
			return menuTags;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Re-reads and re-parses the whole parameter on every call, then returns the first tag whose
	 * menu id matches, so if the same id appears twice the later one is never returned. Null
	 * covers three cases the caller cannot tell apart: an empty parameter, unparsable JSON and no
	 * matching id.
	 */
	public HighlightMenuTag getHighlightMenuTagByMenuId(int menuId) {
		ArrayList<HighlightMenuTag> menuTags = getHighlightMenuTags();
		if (menuTags == null) {
			return null;
		}
		for (HighlightMenuTag tag : menuTags) {
			if (tag.getMenuId() == menuId) {
				return tag;
			}
		}
		return null;
	}

	/**
	 * Read as a boolean; false when unset.
	 */
	public boolean getUserWillAStartSessionMoreThan4() {
		return FirebaseRemoteConfig.getInstance().getBoolean(USER_WILL_START_SESSION_MORE_THAN_4);
	}

	public boolean getUserWillAStartSessionMoreThan2Weekly() {
		return FirebaseRemoteConfig.getInstance().getBoolean(USER_WILL_START_SESSION_MORE_THAN_2_W);
	}

	/**
	 * Each of the interactive map and widget switches below is a separate boolean parameter, read
	 * independently.
	 */
	public boolean isEnabledInteractiveRadarMap() {
		return FirebaseRemoteConfig.getInstance().getBoolean(INTERACTIVE_RADAR_ENABLED);
	}

	public boolean isClimaticAveragesWidgetEnabled() {
		return FirebaseRemoteConfig.getInstance().getBoolean(CLIMATIC_AVERAGES_WIDGET_ENABLED);
	}

	public boolean isEnabledInteractiveRadarWidgetMap() {
		return FirebaseRemoteConfig.getInstance().getBoolean(INTERACTIVE_RADAR_WIDGET_ENABLED);
	}

	public boolean isEnabledInteractiveAirQualityMap() {
		return FirebaseRemoteConfig.getInstance().getBoolean(INTERACTIVE_AIR_QUALITY_ENABLED);
	}

	/**
	 * Returned as the raw remote string with no dev-mode override.
	 */
	public String getInteractiveAirQualityMapsCheckURL() {
		return FirebaseRemoteConfig.getInstance().getString(INTERACTIVE_AIR_QUALITY_MAPS_CHECK_URL);
	}

	/**
	 * Ad unit getters from here on return the remote string unchanged; an unset parameter gives an
	 * empty string, not null.
	 */
	public String getAdvAdUnitFloor() {
		return FirebaseRemoteConfig.getInstance().getString(ADV_ADUNIT_320_50_FLOOR);
	}

	public String getAdvAdUnitRectangle() {
		return FirebaseRemoteConfig.getInstance().getString(ADV_ADUNIT_300_250_BASSO);
	}

	public String getAdvAdUnitRectangleView() {
		return FirebaseRemoteConfig.getInstance().getString(ADV_ADUNIT_300_250_VIEW);
	}

	public String getAdvAdUnitRectangleHome() { return FirebaseRemoteConfig.getInstance().getString(ADV_ADUNIT_300X250_HOME); }

	public String getAdvAdUnitInterstitial() {
		return FirebaseRemoteConfig.getInstance().getString(ADV_ADUNIT_INTERSTITIAL);
	}

	public String getAdvAdUnitAppOpen() {
		return FirebaseRemoteConfig.getInstance().getString(ADV_ADUNIT_APP_OPEN);
	}

	public String getAdvAdUnitSfondoNative() { return FirebaseRemoteConfig.getInstance().getString(ADV_ADUNIT_HOME_SFONDO_NATIVE); }

	public String getAdvAdUnitNativeHome() { return FirebaseRemoteConfig.getInstance().getString(ADV_ADUNIT_NATIVE_HOME); }

	public String getAdvAdUnitNativeDayDetail() { return FirebaseRemoteConfig.getInstance().getString(ADV_ADUNIT_NATIVE_DAY_DETAIL); }

	public String getAdvAdUnitSpecial() { return FirebaseRemoteConfig.getInstance().getString(ADV_ADUNIT_SPECIAL); }

	public String getAdvAdUnitParasiteInterstitial() { return FirebaseRemoteConfig.getInstance().getString(ADV_ADUNIT_PARASITE_INTERSTITIAL); }

	/**
	 * Single boolean switch; the paired Outbrain flags further down are separate parameters and
	 * are not combined with this one here.
	 */
	public boolean isAdvOutbrainEnabled() {
		return FirebaseRemoteConfig.getInstance().getBoolean(ADV_OUTBRAIN_ENABLED);
	}

	/**
	 * Returned as a long without narrowing, unlike the int interstitial settings below.
	 */
	public long frequencyCapSfondoNative() {
		return FirebaseRemoteConfig.getInstance().getLong(ADV_SFONDO_NATIVE_FREQ_CAP);
	}

	public long getAdvAppOpenFrequencyCap() {
		return FirebaseRemoteConfig.getInstance().getLong(ADV_APP_OPEN_FREQ_CAP);
	}

	/**
	 * The interstitial count, wait and retry settings are all narrowed to int as in getWSCacheTTL.
	 * An unset parameter reads as 0.
	 */
	public int getAdvIntMax() {
		return (int) FirebaseRemoteConfig.getInstance().getLong(ADV_INT_MAX);
	}

	public int getAdvIntWait() {
		return (int) FirebaseRemoteConfig.getInstance().getLong(ADV_INT_WAIT);
	}

	public int getAdvIntRetryMax() {
		return (int) FirebaseRemoteConfig.getInstance().getLong(ADV_INT_RETRY_MAX);
	}

	public int getAdvIntNoTapRetryDelay() {
		return (int) FirebaseRemoteConfig.getInstance().getLong(ADV_INT_NO_TAP_RETRY_DELAY);
	}

	public int getAdvIntNoTapRetryMax() {
		return (int) FirebaseRemoteConfig.getInstance().getLong(ADV_INT_NO_TAP_RETRY_MAX);
	}

	public int getAdvIntRetryDelay() {
		return (int) FirebaseRemoteConfig.getInstance().getLong(ADV_INT_RETRY_DELAY);
	}

	/**
	 * Kept as a long, so large values are not truncated the way the int getters above truncate
	 * theirs.
	 */
	public long getAdvInterstitialPauseAfterNewInstall() {
		return FirebaseRemoteConfig.getInstance().getLong(ADV_INTERSTITIAL_PAUSE_AFTER_NEW_INSTALL);
	}

	public String getVideoWebviewPlayerUrl() {
		return FirebaseRemoteConfig.getInstance().getString(VIDEO_WEBVIEW_PLAYER_URL);
	}

	public boolean isVideoWebviewPlayerEnabled() {
		return FirebaseRemoteConfig.getInstance().getBoolean(VIDEO_WEBVIEW_PLAYER_ENABLED);
	}

	/**
	 * Two separate parameters hold the full and the low variant; both come back as raw strings for
	 * the caller to interpret.
	 */
	public String getForecastItalyLocationsMap() {
		return FirebaseRemoteConfig.getInstance().getString(FORECAST_ITALY);
	}

	public String getForecastItalyLocationsMapLow() {
		return FirebaseRemoteConfig.getInstance().getString(FORECAST_ITALY_LOW);
	}

	/**
	 * Raw config string; no parsing or validation happens here.
	 */
	public String getAirWidgetConfig() {
		return FirebaseRemoteConfig.getInstance().getString(AIR_QUALITY_WIDGET_CONFIG);
	}

	public String getPolliniUrl() { return FirebaseRemoteConfig.getInstance().getString(POLLINI_URL); }

	public String getPrivacyPolicyUrl() { return FirebaseRemoteConfig.getInstance().getString(PRIVACY_POLICY_URL); }

	public String getEulaURL() { return FirebaseRemoteConfig.getInstance().getString(EULA_URL); }

	/**
	 * Returned as a long, unnarrowed.
	 */
	public long getAppForecastHourlyThreshold() {
		return FirebaseRemoteConfig.getInstance().getLong(APP_FORECAST_HOURLY_THRESHOLD);
	}

	/**
	 * The cluster function name and its on/off flag are independent parameters; nothing here
	 * requires the name to be non-empty when the flag is true.
	 */
	public String getInterstitialClusterFunctionName() {
		return FirebaseRemoteConfig.getInstance().getString(INTERST_CLUSTER_FUNCTION_NAME);
	}

	public boolean isInterstitialClusterEnabled() {
		return FirebaseRemoteConfig.getInstance().getBoolean(INTERST_CLUSTER_ACTIVE);
	}

	public boolean isWebcamWidgetEnabled() {
		return FirebaseRemoteConfig.getInstance().getBoolean(WEBCAM_WIDGET_ENABLED);
	}

	/**
	 * Dev mode returns a fixed URL literal; otherwise the remote value. Like the other dev-mode
	 * getters, this reads appContext set by init.
	 */
	public String getWebcamApiURL() {
		return AppConfiguration.isDevMode(appContext)
				? "https://dev.forecast-app.example/webcam/api/"
				: FirebaseRemoteConfig.getInstance().getString(WEBCAM_API_URL);
	}

	/**
	 * Same dev-mode switch as getWebcamApiURL, returning a fixed token literal in dev mode.
	 */
	public String getWebcamApiToken() { return AppConfiguration.isDevMode(appContext) ? "WEBCAM_API_DEV_TOKEN" : FirebaseRemoteConfig.getInstance().getString(WEBCAM_API_TOKEN); }

	public boolean isWebcamFilterWidgetLocalitiesEnabled() { return FirebaseRemoteConfig.getInstance().getBoolean(WEBCAM_FILTER_WIDGET_LOCALITIES_ENABLED); }

	/**
	 * The localities list stays a raw string; splitting or parsing it is left to the caller.
	 */
	public String getWebcamFilterWidgetLocalitiesList() { return FirebaseRemoteConfig.getInstance().getString(WEBCAM_FILTER_WIDGET_LOCALITIES_LIST); }

	/**
	 * In light builds this returns false before Remote Config is consulted, so the remote flag
	 * cannot enable the feature there. The four source getters below are not gated this way and
	 * return their strings in every variant.
	 */
	public boolean isCompareForecastsEnabled() {
		if (VariantUtils.isLightVersion()) {
			return false;
		} else {
			return FirebaseRemoteConfig.getInstance().getBoolean(COMPARE_FORECASTS_ENABLED);
		}
	}

	public String getCompareForecastsSourceECMWF() {
		return FirebaseRemoteConfig.getInstance().getString(COMPARE_FORECASTS_SOURCE_ECMWF);
	}

	public String getCompareForecastsSourceUKMO() {
		return FirebaseRemoteConfig.getInstance().getString(COMPARE_FORECASTS_SOURCE_UKMO);
	}

	public String getCompareForecastsSourceETAGFS() { return FirebaseRemoteConfig.getInstance().getString(COMPARE_FORECASTS_SOURCE_ETAGFS); }

	public String getCompareForecastsSourceETAHD() { return FirebaseRemoteConfig.getInstance().getString(COMPARE_FORECASTS_SOURCE_ETAHD); }

	/**
	 * Read straight from Remote Config with no dev-mode override, unlike the snow, webcam and push
	 * URLs.
	 */
	public String getWSBaseUrl() {
		return FirebaseRemoteConfig.getInstance().getString(WS_BASE_URL);
	}

	public String getWeatherApiURL() { return FirebaseRemoteConfig.getInstance().getString(WEATHER_API_BASE_URL); }

	public String getWeatherApiToken() { return FirebaseRemoteConfig.getInstance().getString(WEATHER_API_TOKEN); }

	public String getWeatherApiPrecipitationColorMap() { return FirebaseRemoteConfig.getInstance().getString(WEATHER_API_PRECIPITATION_COLOR_MAP); }

	/**
	 * Expects a JSON array and copies each element as a string into a new list; for example,
	 * ["a","b"] gives a list of two entries. An empty parameter, malformed JSON, or an object in
	 * place of an array all return null. The failure path does not print anything, unlike
	 * getHighlightMenuTags.
	 */
	public List<String> getGeoLocLidsExclusionMap() {
		String geoLocLidsExclusionMap = FirebaseRemoteConfig.getInstance().getString(GEOLOC_LIDS_EXCLUSION_MAP);
		if (geoLocLidsExclusionMap.isEmpty()) {
			return null;
		}
		try {
			List<String> lids = new ArrayList<>();
			JSONArray lidsArray = new JSONArray(geoLocLidsExclusionMap);
			for(int i = 0; i < lidsArray.length(); i++){
				lids.add(lidsArray.getString(i));
			}
			return lids;
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * The display refresh settings and the minimum row count are narrowed to int as in
	 * getWSCacheTTL.
	 */
	public int getAdvDisplayRefresh() {
		return (int) FirebaseRemoteConfig.getInstance().getLong(ADV_DISPLAY_REFRESH);
	}

	public int getAdvDisplayRefreshAfterNoFill() {
		return (int) FirebaseRemoteConfig.getInstance().getLong(ADV_REFRESH_AFTER_NO_FILL);
	}

	public int getAdvInternalMinRows() {
		return (int) FirebaseRemoteConfig.getInstance().getLong(ADV_300_250_INTERNAL_MIN_ROWS);
	}

	/**
	 * Kept as a long, unnarrowed.
	 */
	public long getAppMaxBackgroundTime() { return FirebaseRemoteConfig.getInstance().getLong(APP_MAX_BACKGROUND_TIME); }

	public String getExtraInfoText() { return FirebaseRemoteConfig.getInstance().getString(EXTRA_INFO_TEXT); }

	public String getVideoBackgroundConfig() { return FirebaseRemoteConfig.getInstance().getString(VIDEO_BACKGROUND_CONFIG); }

	/**
	 * Analytics enablement and consent-from-CMP are two independent flags; this class does not
	 * combine them.
	 */
	public boolean isFirebaseAnalyticsEnabled() { return FirebaseRemoteConfig.getInstance().getBoolean(ANALYTICS_ENABLED); }

	public boolean isFirebaseAnalyticsSetConsentEnabled() { return FirebaseRemoteConfig.getInstance().getBoolean(ANALYTICS_SET_CONSENT_FROM_CMP); }

	public boolean isAccettaPaghiEnabled() {
		return FirebaseRemoteConfig.getInstance().getBoolean(ACCETTA_PAGHI_ENABLED);
	}

	/**
	 * Returned as the raw remote string.
	 */
	public String getCMPAllConsentString() { return FirebaseRemoteConfig.getInstance().getString(CMP_ALL_CONSENT_STRING); }

	/**
	 * Scales the remote value by 1000 in long arithmetic, so a remote value of 5 returns 5000. An
	 * unset parameter returns 0.
	 */
	public long getGeolocDistanceThreshold() {
		return 1000L * FirebaseRemoteConfig.getInstance().getLong(GEOLOC_DISTANCE_THRESHOLD);
	}

	/**
	 * The recommended version and the two update switches are narrowed to int. The minimum version
	 * below stays a string, so callers comparing versions handle the two types differently.
	 */
	public int getAppRecommendedVersion() {
		return (int) FirebaseRemoteConfig.getInstance().getLong(RECOMMENDED_APP_VERSION);
	}

	public int getOptionalAppUpdate() {
		return (int) FirebaseRemoteConfig.getInstance().getLong(RECOMMENDED_APP_UPDATE);
	}

	public int getForceAppUpdate() {
		return (int) FirebaseRemoteConfig.getInstance().getLong(FORCE_APP_UPDATE);
	}

	/**
	 * Returned as text with no parsing.
	 */
	public String getAppMinimumVersion() {
		return FirebaseRemoteConfig.getInstance().getString(APP_MINIMUM_VERSION);
	}

	/**
	 * Each flag and ad unit pair in this block is read as two separate parameters, and nothing
	 * here cross-checks them.
	 */
	public boolean isAdvAdMobPB320x50Enabled() {
		return FirebaseRemoteConfig.getInstance().getBoolean(ADV_ADMOB_PB_320_50_FLOOR_ENABLED);
	}

	public String getAdvAdMobPB320x50Adunit() {
		return FirebaseRemoteConfig.getInstance().getString(ADV_ADMOB_PB_320_50_FLOOR_ADUNIT);
	}

	public boolean isAdvAdMobPB300x250BassoEnabled() {
		return FirebaseRemoteConfig.getInstance().getBoolean(ADV_ADMOB_PB_300_250_BASSO_ENABLED);
	}

	public String getAdvAdMobPB300x250BassoAdunit() {
		return FirebaseRemoteConfig.getInstance().getString(ADV_ADMOB_PB_300_250_BASSO_ADUNIT);
	}

	public boolean isAdvAdMobPB300x250HomeEnabled() {
		return FirebaseRemoteConfig.getInstance().getBoolean(ADV_ADMOB_PB_300_250_HOME_ENABLED);
	}

	public String getAdvAdMobPB300x250HomeAdunit() {
		return FirebaseRemoteConfig.getInstance().getString(ADV_ADMOB_PB_300_250_HOME_ADUNIT);
	}

	public boolean isAdvAdMobPB300x250ViewEnabled() {
		return FirebaseRemoteConfig.getInstance().getBoolean(ADV_ADMOB_PB_300_250_VIEW_ENABLED);
	}

	public String getAdvAdMobPB300x250ViewAdunit() {
		return FirebaseRemoteConfig.getInstance().getString(ADV_ADMOB_PB_300_250_VIEW_ADUNIT);
	}

	public boolean isAdvAdMobPBInterstitialFirstEnabled() {
		return FirebaseRemoteConfig.getInstance().getBoolean(ADV_ADMOB_PB_INTERSTITIAL_FIRST_ENABLED);
	}

	public String getAdvAdMobPBInterstitialFirstAdunit() {
		return FirebaseRemoteConfig.getInstance().getString(ADV_ADMOB_PB_INTERSTITIAL_FIRST_ADUNIT);
	}

	public boolean isAdvAdMobPBInterstitialSecondEnabled() {
		return FirebaseRemoteConfig.getInstance().getBoolean(ADV_ADMOB_PB_INTERSTITIAL_SECOND_ENABLED);
	}

	public String getAdvAdMobPBInterstitialSecondAdunit() {
		return FirebaseRemoteConfig.getInstance().getString(ADV_ADMOB_PB_INTERSTITIAL_SECOND_ADUNIT);
	}

	public boolean isAdvAdMobPBInterstitialParasiteEnabled() {
		return FirebaseRemoteConfig.getInstance().getBoolean(ADV_ADMOB_PB_INTERSTITIAL_PARASITE_ENABLED);
	}

	public String getAdvAdMobPBInterstitialParasiteAdunit() {
		return FirebaseRemoteConfig.getInstance().getString(ADV_ADMOB_PB_INTERSTITIAL_PARASITE_ADUNIT);
	}

	/**
	 * Same flag and unit pairing as the block above, against a different set of keys.
	 */
	public boolean isAdvOutbrainPB320x50Enabled() {
		return FirebaseRemoteConfig.getInstance().getBoolean(ADV_OUTBRAIN_PB_320_50_FLOOR_ENABLED);
	}

	public String getAdvOutbrainPB320x50Adunit() {
		return FirebaseRemoteConfig.getInstance().getString(ADV_OUTBRAIN_PB_320_50_FLOOR_ADUNIT);
	}

	public boolean isAdvOutbrainPB300x250BassoEnabled() {
		return FirebaseRemoteConfig.getInstance().getBoolean(ADV_OUTBRAIN_PB_300_250_BASSO_ENABLED);
	}

	public String getAdvOutbrainPB300x250BassoAdunit() {
		return FirebaseRemoteConfig.getInstance().getString(ADV_OUTBRAIN_PB_300_250_BASSO_ADUNIT);
	}

	public boolean isAdvOutbrainPB300x250HomeEnabled() {
		return FirebaseRemoteConfig.getInstance().getBoolean(ADV_OUTBRAIN_PB_300_250_HOME_ENABLED);
	}

	public String getAdvOutbrainPB300x250HomeAdunit() {
		return FirebaseRemoteConfig.getInstance().getString(ADV_OUTBRAIN_PB_300_250_HOME_ADUNIT);
	}

	public boolean isAdvOutbrainPB300x250ViewEnabled() {
		return FirebaseRemoteConfig.getInstance().getBoolean(ADV_OUTBRAIN_PB_300_250_VIEW_ENABLED);
	}

	public String getAdvOutbrainPB300x250ViewAdunit() {
		return FirebaseRemoteConfig.getInstance().getString(ADV_OUTBRAIN_PB_300_250_VIEW_ADUNIT);
	}

	public boolean isAdvOutbrainPBNativeHomeEnabled() {
		return FirebaseRemoteConfig.getInstance().getBoolean(ADV_OUTBRAIN_HOME_NATIVE_ENABLED);
	}

	public String getAdvOutbrainPBNativeHomeAdunit() {
		return FirebaseRemoteConfig.getInstance().getString(ADV_OUTBRAIN_HOME_NATIVE_ADUNIT);
	}

	public boolean isAdvOutbrainPBNativeDay0Enabled() {
		return FirebaseRemoteConfig.getInstance().getBoolean(ADV_OUTBRAIN_DAY_0_NATIVE_ENABLED);
	}

	public String getAdvOutbrainPBNativeDay0Adunit() {
		return FirebaseRemoteConfig.getInstance().getString(ADV_OUTBRAIN_DAY_0_NATIVE_ADUNIT);
	}

	/**
	 * The two native flags are plain booleans. The ad unit strings for these slots are read by
	 * separate getters and are not tied to the flags here.
	 */
	public boolean isAdvGAMNativeHomeEnabled() {
		return FirebaseRemoteConfig.getInstance().getBoolean(ADV_GAM_NATIVE_HOME_ENABLED);
	}

	public boolean isAdvGAMNativeDayDetailEnabled() {
		return FirebaseRemoteConfig.getInstance().getBoolean(ADV_GAM_NATIVE_DAY_DETAIL_ENABLED);
	}

	/**
	 * Narrowed to int as in getWSCacheTTL.
	 */
	public int getAdvDayNativeDetailHourThreshold() {
		return (int) FirebaseRemoteConfig.getInstance().getLong(ADV_DAY_NATIVE_DETAIL_HOUR_THRESHOLD);
	}

	/**
	 * The swipe slot settings are split across four parameters: the unit string, two int timings
	 * and a boolean switch. Each is read independently.
	 */
	public String getAdvMiddleSwipeAdUnit() {	return FirebaseRemoteConfig.getInstance().getString(ADV_ADUNIT_300_250_SWIPE); }

	public int getAdvMiddleSwipeWait() { return (int) FirebaseRemoteConfig.getInstance().getLong(ADV_300_250_SWIPE_WAIT); }

	public int getAdvMiddleSwipeNoScrollTime() { return (int) FirebaseRemoteConfig.getInstance().getLong(ADV_300_250_SWIPE_NOSCROLL_TIME); }

	public boolean isAdvMiddleSwipeEnabled() {	return FirebaseRemoteConfig.getInstance().getBoolean(ADV_300_250_SWIPE_ENABLED); }

	/**
	 * Only the base URL has a dev-mode literal. getPushServiceApiKey reads the remote key in every
	 * mode, so in dev mode the dev URL is paired with the remote key.
	 */
	public String getPushServiceApiBaseURL() {
		FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
		return AppConfiguration.isDevMode(appContext) ? "https://push-dev.forecast-app.example/v1/" : remoteConfig.getString(PUSH_SERVICE_API_BASE_URL);
	}

	public String getPushServiceApiKey() {
		return FirebaseRemoteConfig.getInstance().getString(PUSH_SERVICE_API_KEY);
	}

	public boolean isPushServiceEnabled() {
		return FirebaseRemoteConfig.getInstance().getBoolean(PUSH_SERVICE_ENABLED);
	}

	/**
	 * Widget switches are plain booleans, each false when unset.
	 */
	public boolean isNewsWidgetEnabled() {
		return FirebaseRemoteConfig.getInstance().getBoolean(NEWS_WIDGET_ENABLED);
	}

	public boolean isEphemeridesWidgetEnabled() {
		return FirebaseRemoteConfig.getInstance().getBoolean(EPHEMERIDES_WIDGET_ENABLED);
	}

	/**
	 * Narrowed to int as in getWSCacheTTL.
	 */
	public int getAdv300250ViewMaxNofillBeforeHide() { return (int) FirebaseRemoteConfig.getInstance().getLong(ADV_300_250_VIEW_MAX_NOFILL_BEFORE_HIDE); }

	/**
	 * Narrowed to int as in getWSCacheTTL; 0 when unset.
	 */
	public int getSubscriptionsGracePeriod() { return (int) FirebaseRemoteConfig.getInstance().getLong(SUBSCRIPTIONS_GRACE_PERIOD); }

	public String getClimaticAveragesBaseUrl() {
		return FirebaseRemoteConfig.getInstance().getString(CLIMATIC_AVERAGES_BASE_URL);
	}

	/**
	 * The version 2 flag does not affect what the other radar getters return: both config URLs and
	 * the three basic-auth parameters are readable whatever the flag says.
	 */
	public boolean isRadarV2Enabled() {
		return FirebaseRemoteConfig.getInstance().getBoolean(RADAR_V2_ENABLED);
	}

	public String getRadarV1ConfigURL() {
		return FirebaseRemoteConfig.getInstance().getString(RADAR_V1_CONFIG_JSON_URL);
	}

	public String getRadarV2ConfigURL() {
		return FirebaseRemoteConfig.getInstance().getString(RADAR_V2_CONFIG_JSON_URL);
	}

	public boolean isRadarV2BaseAuthEnabled() {
		return FirebaseRemoteConfig.getInstance().getBoolean(BASE_AUTH_RADAR_V2_ENABLED);
	}

	public String getRadarV2BaseAuthUsername() {
		return FirebaseRemoteConfig.getInstance().getString(BASE_AUTH_RADAR_V2_USERNAME);
	}

	public String getRadarV2BaseAuthPassword() {
		return FirebaseRemoteConfig.getInstance().getString(BASE_AUTH_RADAR_V2_PASSWORD);
	}

	/**
	 * Plain boolean; false when unset.
	 */
	public boolean isApiForecastsUseReallidEnabled() {
		return FirebaseRemoteConfig.getInstance().getBoolean(API_FORECASTS_USE_REALLID_ENABLED);
	}

	public boolean isMagniteEnabled() { return FirebaseRemoteConfig.getInstance().getBoolean(ADV_MAGNITE_ENABLED); }

	/**
	 * When the remote string is empty, this getter and the others in this group return a fixed
	 * literal, so callers never receive an empty unit id from them. The first and second
	 * interstitial getters share the same fallback literal.
	 */
	public String getAmazonFloorAdunit() { String v = FirebaseRemoteConfig.getInstance().getString(ADV_AMAZON_FLOOR_ADUNIT); return v.isEmpty() ? "AMAZON_FLOOR_ADUNIT_ID" : v; }

	public String getAmazonInterstitial1stAdunit() { String v = FirebaseRemoteConfig.getInstance().getString(ADV_AMAZON_INTERSTITIAL_1ST_ADUNIT); return v.isEmpty() ? "AMAZON_INTERSTITIAL_ADUNIT_ID" : v; }

	public String getAmazonInterstitial2ndAdunit() { String v = FirebaseRemoteConfig.getInstance().getString(ADV_AMAZON_INTERSTITIAL_2ND_ADUNIT); return v.isEmpty() ? "AMAZON_INTERSTITIAL_ADUNIT_ID" : v; }

	public String getAmazonInterstitialParasiteAdunit() { String v = FirebaseRemoteConfig.getInstance().getString(ADV_AMAZON_INTERSTITIAL_PARASITE_ADUNIT); return v.isEmpty() ? "AMAZON_INTERSTITIAL_PARASITE_ADUNIT_ID" : v; }

	public String getAmazonMiddleAdunit() { String v = FirebaseRemoteConfig.getInstance().getString(ADV_AMAZON_MIDDLE_ADUNIT); return v.isEmpty() ? "AMAZON_MIDDLE_ADUNIT_ID" : v; }

	public String getAmazonMiddleHomeAdunit() { String v = FirebaseRemoteConfig.getInstance().getString(ADV_AMAZON_MIDDLE_HOME_ADUNIT); return v.isEmpty() ? "AMAZON_MIDDLE_HOME_ADUNIT_ID" : v; }

	public String getAmazonMiddleSwipeAdunit() { String v = FirebaseRemoteConfig.getInstance().getString(ADV_AMAZON_MIDDLE_SWIPE_ADUNIT); return v.isEmpty() ? "AMAZON_MIDDLE_SWIPE_ADUNIT_ID" : v; }

	public String getAmazonMiddleViewAdunit() { String v = FirebaseRemoteConfig.getInstance().getString(ADV_AMAZON_MIDDLE_VIEW_ADUNIT); return v.isEmpty() ? "AMAZON_MIDDLE_VIEW_ADUNIT_ID" : v; }

	/**
	 * Unlike the unit getters just above, this has no fallback and can return an empty string.
	 */
	public String getAmazonSchainAttribute() { return FirebaseRemoteConfig.getInstance().getString(ADV_AMAZON_SCHAIN); }

	/**
	 * Narrowed to int as in getWSCacheTTL.
	 */
	public int getMinimumDelayFromInterstitialBeforeAskingForReview() { return (int) FirebaseRemoteConfig.getInstance().getLong(ADV_INTERSTITIAL_ASKING_REVIEW_DELAY); }

	/**
	 * These read booleans despite the get prefix; the home and detail units each pair one flag
	 * with one unit string, with no cross-check.
	 */
	public boolean getGamX40HomeEnabled() { return FirebaseRemoteConfig.getInstance().getBoolean(ADV_GAM_X40_HOME_ENABLED); }

	public String getGamX40HomeAdUnit() { return FirebaseRemoteConfig.getInstance().getString(ADV_X40_HOME_ADUNIT); }

	public boolean getGamX40DetailEnabled() { return FirebaseRemoteConfig.getInstance().getBoolean(ADV_GAM_X40_DETAIL_ENABLED); }

	public String getGamX40DetailAdUnit() { return FirebaseRemoteConfig.getInstance().getString(ADV_X40_DETAIL_ADUNIT); }

	/**
	 * Copies every parameter the library currently knows into a TreeMap, so keys come back in
	 * ascending string order. Each value is rendered with asString whatever its intended type, so
	 * a boolean flag appears as its stored text. The result is a new map built on each call, so
	 * editing it does not change Remote Config.
	 */
	public Map<String, String> getAllConfigs() {
		Map<String, FirebaseRemoteConfigValue> allKeys = FirebaseRemoteConfig.getInstance().getAll();
        Map<String, String> outMap = new TreeMap<>();
        for (Map.Entry<String, FirebaseRemoteConfigValue> entry : allKeys.entrySet()) {
			final FirebaseRemoteConfigValue val = entry.getValue();
			final String key = entry.getKey();
			outMap.put(key, val.asString());
		}
		return outMap;
	}
}
