// Stands in for the Melsadex SDK's view helpers (tv.melsadex.sdk.utils), which the bundled SDK sources
// lack: dp and pixel conversions (rounded) with the display density.
package tv.melsadex.sdk.utils;

import android.content.Context;

public final class ViewUtils {

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int pxToDp(Context context, int px) {
        return pxToDp(context, (float) px);
    }

    public static int pxToDp(Context context, float px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }
}
