// Stands in for the Melsadex SDK's image loader access (tv.melsadex.sdk.utils), which the bundled SDK sources
// lack.
package tv.melsadex.sdk.utils;

import android.content.Context;

import tv.melsadex.coil.ImageLoader;

public final class CoilLoader {

    public static ImageLoader imageLoader(Context context) {
        return new ImageLoader(context.getApplicationContext());
    }
}
