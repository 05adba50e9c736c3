package com.calterel.android.calterel.model.snow;

import com.calterel.android.calterel.model.webcam.Region;

/**
 * A region of the snow section, from the remote config list "ski_info_regions": the same id, name
 * and image as a webcam region. Its id is the "rid" of the resorts in the region.
 */
public class SkiinfoRegion extends Region {

    public String getRegionName() {
        return getName();
    }
}
