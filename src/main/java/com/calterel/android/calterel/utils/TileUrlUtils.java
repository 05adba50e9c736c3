/*
 * Builds image URLs for map overlay layers chosen by an integer type. Types 1 and 8 give tile URLs
 * made from a base URL plus zoom, x and y, and a remote-config flag picks the path layout. Types 2
 * to 7 give one whole image on a fixed host, with baseRadarUrl used as the file name. Any other
 * type gives null. The two-argument overload asks for tile 0,0 at zoom 0.
 */
package com.calterel.android.calterel.utils;

import com.calterel.android.calterel.manager.FirebaseRemoteConfigManager;

import java.util.Locale;

public class TileUrlUtils {


    /**
     * Deepest zoom used when the remote-config flag is on; deeper requests are mapped to the
     * covering tile at this level. It is public and not final, so other code can change it at
     * runtime.
     */
    public static int TARGET_ZOOM = 8;


    public static String getTileUrl(int radarType, String baseRadarUrl) {
        return getTileUrl(radarType, baseRadarUrl, 0, 0, 0);
    }

    /**
     * Returns "minx,miny,maxx,maxy" in Web Mercator metres, with y counted down from the top edge;
     * for example zoom 0, x 0, y 0 gives the whole world extent.
     */
    private static String xyzToBounds(int x, int y, int zoom) {
        double[] bottomLeft = new double[]{-20037508.342789244,
                20037508.342789244};
        // Each tile is the world width divided by 2^zoom; zoom 1 gives tiles of about 20037508 m.
        double tileSize = bottomLeft[1] * 2 / Math.pow(2, zoom);
        double minx = bottomLeft[0] + tileSize * x;
        double miny = bottomLeft[1] - tileSize * (y + 1);
        double maxx = bottomLeft[0] + tileSize * (x + 1);
        double maxy = bottomLeft[1] - tileSize * (y);
        return minx + "," + miny + "," + maxx + "," + maxy;
    }

    public static String getTileUrl(int radarType, String baseRadarUrl, int x, int y,
                                    int zoom) {

        if (radarType == 1 || radarType == 8) {

            if(!FirebaseRemoteConfigManager.getInstance().isRadarV2Enabled()){
                if (radarType == 1) {
                    // Legacy path layout: type 1 and type 8 differ only in the fixed suffix after
                    // the coordinates.
                    return String.format(Locale.ITALIAN, "%s/512/%d/%d/%d/2/1_1.png",
                            baseRadarUrl,
                            zoom,
                            x,
                            y
                    );
                } else {
                    return String.format(Locale.ITALIAN, "%s/512/%d/%d/%d/0/1_0.png",
                            baseRadarUrl,
                            zoom,
                            x,
                            y
                    );
                }
            } else{
                // Clamp to TARGET_ZOOM, scaling the tile coordinates down accordingly
                if (zoom > TARGET_ZOOM) {
                    // A right shift by zoomdiff floors x and y divided by 2^zoomdiff, which gives
                    // the parent tile. For example zoom 10, x 545, y 370 becomes zoom 8, x 136, y
                    // 92.
                    int zoomdiff = zoom - TARGET_ZOOM;
                    x >>= zoomdiff;
                    y >>= zoomdiff;
                    zoom = TARGET_ZOOM;
                }

                return String.format(Locale.ITALIAN, "%s/%d/%d/%d.png",
                        baseRadarUrl,
                        zoom,
                        x,
                        y
                );
            }
        }  else if (radarType == 2) {

            // Types 2 to 7 ignore x, y and zoom entirely.
            return "https://www.maps-host.example/portale/mappe_app/aria/composition_europe_o3_forecast_surface/"+baseRadarUrl+".png";
        }  else if (radarType == 3) {

            return "https://www.maps-host.example/portale/mappe_app/aria/composition_europe_no2_forecast_surface/"+baseRadarUrl+".png";
        }   else if (radarType == 4) {

            return "https://www.maps-host.example/portale/mappe_app/aria/composition_europe_so2_forecast_surface/"+baseRadarUrl+".png";
        }   else if (radarType == 5) {

            return "https://www.maps-host.example/portale/mappe_app/aria/composition_europe_co_forecast_surface/"+baseRadarUrl+".png";
        }  else if (radarType == 6) {

            return "https://www.maps-host.example/portale/mappe_app/aria/composition_europe_pm10_forecast_surface/"+baseRadarUrl+".png";
        }  else if (radarType == 7) {

            return "https://www.maps-host.example/portale/mappe_app/aria/composition_europe_pm2p5_forecast_surface/"+baseRadarUrl+".png";
        }

        // Callers must handle null for any unrecognised type.
        return null;
    }

}
