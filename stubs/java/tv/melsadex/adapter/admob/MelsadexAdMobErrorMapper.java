// Stands in for the Melsadex AdMob adapter's error mapping (tv.melsadex.adapter.admob), which the bundled
// sources lack: a no-fill description gives AdMob's no-fill code, any other one an internal error.
package tv.melsadex.adapter.admob;

import com.google.android.gms.ads.AdRequest;

public final class MelsadexAdMobErrorMapper {

    public static int map(String description) {
        return description.toLowerCase().contains("no fill") ? AdRequest.ERROR_CODE_NO_FILL : AdRequest.ERROR_CODE_INTERNAL_ERROR;
    }
}
