// Stands in for the Melsadex SDK's display helpers (tv.melsadex.sdk.internal), which the bundled SDK sources
// lack; the conversions are those of tv.melsadex.sdk.utils.ViewUtils.
package tv.melsadex.sdk.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import tv.melsadex.sdk.utils.ViewUtils;

final class DisplayUtils {

    static int dpToPx(Context context, int dp) {
        return ViewUtils.dpToPx(context, dp);
    }

    static int pxToDp(Context context, float px) {
        return ViewUtils.pxToDp(context, px);
    }

    /**
     * Runs the action at once on the main thread, otherwise posts it there.
     */
    static void runOnUiThread(Context context, Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            new Handler(Looper.getMainLooper()).post(action);
        }
    }
}
