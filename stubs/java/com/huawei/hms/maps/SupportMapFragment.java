package com.huawei.hms.maps;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for Huawei Map Kit's SupportMapFragment. HMS Core is not installed here, so no map is
 * ever ready and the fragment stays empty.
 */
public class SupportMapFragment extends Fragment {

    public void getMapAsync(OnMapReadyCallback callback) {
    }
}
