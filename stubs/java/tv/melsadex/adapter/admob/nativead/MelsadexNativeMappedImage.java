// Stands in for the Melsadex AdMob adapter's mapped image (tv.melsadex.adapter.admob.nativead), which the
// bundled sources lack: a native ad image as Google's mediation mapper takes it.
package tv.melsadex.adapter.admob.nativead;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.android.gms.ads.formats.NativeAd;

public class MelsadexNativeMappedImage extends NativeAd.Image {

    private final Drawable drawable;
    private final Uri uri;
    private final double scale;

    public MelsadexNativeMappedImage(Drawable drawable, Uri uri, double scale) {
        this.drawable = drawable;
        this.uri = uri;
        this.scale = scale;
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public double getScale() {
        return scale;
    }
}
