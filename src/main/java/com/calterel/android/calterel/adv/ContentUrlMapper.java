/*
 * Works out the web page that matches the screen the user is on, for use as the content URL of ad
 * requests. A forecast screen yields a location page built from the current weather data and its
 * stored geographic info, with a suffix for the chosen day. Other screen types map to fixed
 * section pages, and anything unknown falls back to the site root. setContentUrl applies the
 * result to an Ad Manager request builder.
 */
package com.calterel.android.calterel.adv;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.calterel.android.calterel.fragment.DayDetailPagerFragment;
import com.calterel.android.calterel.fragment.EarthquakeFragment;
import com.calterel.android.calterel.fragment.HomeFragment;
import com.calterel.android.calterel.fragment.HomeNewsFragment;
import com.calterel.android.calterel.fragment.NewsListFragment;
import com.calterel.android.calterel.fragment.RadarListFragment;
import com.calterel.android.calterel.fragment.RadarMapsNewFragment;
import com.calterel.android.calterel.fragment.SatelliteListFragment;
import com.calterel.android.calterel.fragment.SnowFragment;
import com.calterel.android.calterel.fragment.SnowLocalityFragment;
import com.calterel.android.calterel.fragment.SnowResortDetailFragment;
import com.calterel.android.calterel.fragment.TrafficDetailFragment;
import com.calterel.android.calterel.fragment.TrafficListFragment;
import com.calterel.android.calterel.fragment.VideoListFragment;
import com.calterel.android.calterel.fragment.VideoSkyFragment;
import com.calterel.android.calterel.fragment.WebcamHomeFragment;
import com.calterel.android.calterel.fragment.WebcamLocationFragment;
import com.calterel.android.calterel.fragment.WebcamRegionFragment;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.model.DBUtils;
import com.calterel.android.calterel.model.Meteo;

import java.util.Map;

public class ContentUrlMapper {

    @NonNull
    public static String getContentUrl(@NonNull final Context context) {
        String result = "https://www.forecast-site.example";
        // Without a fragments manager there is no screen to inspect, so the site root is used.
        if (FragmentsManager.getInstance() == null) {
            return result;
        }
        Fragment activeFragment = FragmentsManager.getInstance().getActualContentFragment();
        // A null fragment fails every instanceof test and falls through to the site root.
        if (activeFragment instanceof HomeFragment || activeFragment instanceof DayDetailPagerFragment) {
            Meteo meteoData = FragmentsManager.getInstance().getCurrentMeteoInfo();
            
            if (meteoData == null) {
                return result;
            }
            
            try {
                // Prefers "nome_db" over "nome" and turns spaces into '+'; for example "Reggio
                // Emilia" becomes "Reggio+Emilia".
                String city = meteoData.getLocalita().get("nome_db") != null
                        ? ((String) meteoData.getLocalita().get("nome_db")).replace(" ", "+")
                        : ((String) meteoData.getLocalita().get("nome")).replace(" ", "+");
                
                final String lid = (String) meteoData.getLocalita().get("lid");
                Map<String, String> locationGeoInfo = DBUtils.getLocationGeoInfo(context, lid);
                
                // The lower-cased continent becomes a "-name" path suffix, but Europe, matched
                // ignoring case, gets none, so European cities sit directly under the main meteo
                // path.
                String contintentePartUrl = "-" + locationGeoInfo.get("continente_nome").toLowerCase();
                
                if (locationGeoInfo.get("continente_nome").equalsIgnoreCase("europa")) {
                    contintentePartUrl = "";
                }
                
                result = "https://www.forecast-site.example/meteo" + contintentePartUrl + "/" + city;
                
                // A content URL supplied with the weather data replaces the built one, yet the day
                // suffix below is still appended to it.
                if (meteoData.getAdvContentUrl() != null) {
                    result = meteoData.getAdvContentUrl();
                }
                
                if (activeFragment instanceof DayDetailPagerFragment) {
                    int dayIndex = ((DayDetailPagerFragment) activeFragment).getSelectedDayIndex();
                    // Index 0 adds nothing, 1 and 2 add fixed words, and higher indexes add the
                    // number itself, e.g. 4 appends "/4".
                    if (dayIndex == 1) {
                        result += "/domani";
                    } else if (dayIndex == 2) {
                        result += "/dopodomani";
                    } else if (dayIndex > 2) {
                        result += "/" + dayIndex;
                    }
                }
            }
            catch (Exception e) {
                return "https://www.forecast-site.example";
            }
        }
        else {
            if (activeFragment instanceof RadarMapsNewFragment || activeFragment instanceof RadarListFragment ) {
                result = "https://www.forecast-site.example/portale/radar-italia";
            }
            else {
                // Section screens map to fixed pages; a fragment type not listed keeps the site
                // root set at the start.
                if (activeFragment instanceof WebcamHomeFragment || activeFragment instanceof WebcamRegionFragment || activeFragment instanceof WebcamLocationFragment) {
                    result = "https://www.forecast-site.example/webcam";
                }
                else {
                    if (activeFragment instanceof VideoSkyFragment || activeFragment instanceof VideoListFragment) {
                        result = "https://www.forecast-site.example/video/";
                    }
                    else {
                        if (activeFragment instanceof SatelliteListFragment) {
                            result = "https://www.forecast-site.example/portale/situazione-immagini-satellite";
                        }
                        else {
                            if (activeFragment instanceof TrafficListFragment || activeFragment instanceof TrafficDetailFragment) {
                                result = "https://www.forecast-site.example/traffico/";
                            }
                            else {
                                if (activeFragment instanceof HomeNewsFragment || activeFragment instanceof NewsListFragment) {
                                    result = "https://www.forecast-site.example/notizie/";
                                }
                                else {
                                    if (activeFragment instanceof EarthquakeFragment) {
                                        result = "https://www.forecast-site.example/terremoto/";
                                    }
                                    else if (activeFragment instanceof SnowFragment || activeFragment instanceof SnowLocalityFragment || activeFragment instanceof SnowResortDetailFragment) {
                                        result = "https://www.forecast-site.example/neve";
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Computes the URL at call time, so it reflects the screen active when the request is built.
     */
    public static void setContentUrl(@NonNull final AdManagerAdRequest.Builder builder, @NonNull final Context context) {
        builder.setContentUrl(getContentUrl(context));
    }

}
