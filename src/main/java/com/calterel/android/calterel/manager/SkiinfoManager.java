package com.calterel.android.calterel.manager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.calterel.android.calterel.model.HighlightedLifts;
import com.calterel.android.calterel.model.snow.Skiinfo;
import com.calterel.android.calterel.model.snow.SkiinfoMap;
import com.calterel.android.calterel.model.snow.SkiinfoRegion;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to manage skiinfo access and highlighted lifts access
 * <p>
 * This class provide static methods, backed by Firebase Remote Config, for:
 * <ul>
 * <li> getting skiinfo resorts and regions
 * <li> getting highlighted lifts
 *</ul>
 */
public class SkiinfoManager {


    /**
     * Get a list of all highlighted lifts from remote config.
     * @return  list of all HighlightedLifts
     */
    public static ArrayList<HighlightedLifts> getHighlightedLifts() {
        return FirebaseRemoteConfigManager.getInstance().getHighlightedLifts();
    }

    /**
     * Get a list of all highlighted lifts filtered by region.
     * @param region string of regionId to retrieve data
     * @return  list of HighlightedLifts filtered by the requested region
     */
    public static ArrayList<HighlightedLifts> getHighlightedLiftsByRegionName(String region) {
        ArrayList<HighlightedLifts> list = getHighlightedLifts();

        //result list
        ArrayList<HighlightedLifts> rl = new ArrayList<>();
        for (HighlightedLifts lift : list) {
            // Region ids are compared case-sensitively here, unlike getListFromRegion.
            if (lift.getRegionId().equals(region))
                rl.add(lift);
        }

        return rl;
    }

    /**
     * This method return the highlightedLifts corresponding to a specific lid (highlighted lift lid, not locality one)
     *
     * @param liftLid
     *  <ul>
     *      <li> if ok return highlighted lift data
     *      <li> if there is no highlighted lift for the given lid returns null
     *   </ul>
     *
     */
    public static HighlightedLifts getHighlightedliftsByLid(int liftLid) {
        ArrayList<HighlightedLifts> liftList = getHighlightedLifts();
        for (HighlightedLifts lift : liftList) {
            if (lift.getLid() == liftLid)
                return lift;
        }
        return null;
    }

    /**
     * Retrieve a list of Skiinfo whose resort name contains the given name (case insensitive).
     *
     * @param name String name to find
     * @return ArrayList<Skiinfo> of matching resorts, at most 5 items
     */
    public static ArrayList<Skiinfo> getListFromLocalityName(String name) {
        return getListFromLocalityName(name, 5);
    }

    /**
     * retrieve a list of Skiinfo given the regionId
     *
     * @param region string of regionId to retrieve data
     * @return ArrayList<Skiinfo> of resorts available for the given region name
     */
    public static ArrayList<Skiinfo> getListFromRegion(String region) {
        ArrayList<Skiinfo> rl = new ArrayList<Skiinfo>();
        ArrayList<Skiinfo> all = getSkiinfo();
        for (Skiinfo skiinfo : all) {
            // Region ids are compared case-insensitively. A null region or region id throws.
            if (skiinfo.getSkiinfoMap().getRegionId().toLowerCase().equals(region.toLowerCase()))
                rl.add(skiinfo);
        }

        return rl;

    }

    /**
     * Retrieve all data of skiinfo from the remote config resort map
     *
     * @return list of all skiinfo
     */

    public static ArrayList<Skiinfo> getSkiinfo() {

        // The resort map is a JSON object whose keys become the Skiinfo keys and whose values are
        // strings holding the SkiinfoMap JSON.
        String json_skimap = FirebaseRemoteConfigManager.getInstance().getSkiinfoResortMap();

        ArrayList<Skiinfo> skiimapList = new ArrayList<>();

        try {
            // If the whole map cannot be parsed, an empty list is returned. A null config string
            // would throw here instead.
            JSONObject skiimapObjet = new JSONObject(json_skimap.trim());

            Iterator<?> keys = skiimapObjet.keys();

            while (keys.hasNext()) {

                String key = (String) keys.next();

                Gson gson = new Gson();

                // A bad entry is logged and skipped, so the other resorts are still returned.
                try {
                    SkiinfoMap skiimap_insert = gson.fromJson(skiimapObjet.getString(key), SkiinfoMap.class);
                    Skiinfo skiInfo = new Skiinfo(key, skiimap_insert);
                    skiimapList.add(skiInfo);
                } catch (JsonSyntaxException jse) {
                    jse.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        return skiimapList;
    }

    /**
     * It returns the corresponding skiInfo object given the skiinfo Lid
     *
     * @param skiinfoLid skiinfo lid
     * @return Skiinfo object, null if it is not found
     */
    public static Skiinfo getSkiinfoFromSkiinfoLid(int skiinfoLid) {
        // The resort map is parsed again on every call, and the first resort whose id matches is
        // returned.
        for (Skiinfo skiInfo : getSkiinfo()) {
            if (skiInfo.getSkiinfoMap().getId() == skiinfoLid)
                return skiInfo;
        }

        return null;
    }

    /**
     * This method get the skiinfo lid given the meteo id of the resort
     *
     * @return <ul>
     * <li> the int value of skiinfo lid
     * <li> -1 if not found
     */

    public static int getSkiinfoLid(int meteoId) {
        // The whole resort map is parsed again on every call. The first match is returned,
        // otherwise -1.
        for (Skiinfo skiInfo : getSkiinfo()) {
            // Each meteo id is parsed as an int. A non-numeric id throws NumberFormatException and
            // ends the search.
            if (Integer.parseInt(skiInfo.getMeteoId()) == meteoId)
                return skiInfo.getSkiinfoMap().getId();
        }

        return -1;
    }

    /**
     * Get all regions list available for skiinfo (from remote config)
     *
     * @return list of skiinfoRegion
     */
    public static ArrayList<SkiinfoRegion> getSkiinfoRegions() {
        String regions = FirebaseRemoteConfigManager.getInstance().getSkiinfoRegions();

        Type listType = new TypeToken<ArrayList<SkiinfoRegion>>() {
        }.getType();
        // Gson returns null for empty or null input, so callers may get null, not an empty list.
        ArrayList<SkiinfoRegion> regionList = new Gson().fromJson(regions, listType);

        return regionList;
    }

    /**
     * retrieve a list of Skiinfo whose resort name contains the given name (case insensitive).
     *
     * @param name name to find
     * @param max  number of items after which the search stops
     * @return ArrayList<Skiinfo> of matching resorts
     */
    public static ArrayList<Skiinfo> getListFromLocalityName(String name, int max) {
        ArrayList<Skiinfo> rl = new ArrayList<Skiinfo>();
        ArrayList<Skiinfo> all = getSkiinfo();

        for (Skiinfo skiinfo : all) {
            // The match is a case-insensitive substring test, so an empty name matches every
            // resort.
            if (skiinfo.getSkiinfoMap().getName().toLowerCase().indexOf(name.toLowerCase()) >= 0) {
                rl.add(skiinfo);
                // max is checked only after an item is added, so a max of 0 or less never stops
                // the loop and every match is returned.
                if (rl.size() == max)
                    break;
            }
        }

        return rl;
    }


}
