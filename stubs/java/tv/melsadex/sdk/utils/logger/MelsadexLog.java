// Stands in for the Melsadex SDK's logger (tv.melsadex.sdk.utils.logger), which the bundled SDK sources
// lack: it writes to the Android log.
package tv.melsadex.sdk.utils.logger;

import android.util.Log;

public final class MelsadexLog {

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
