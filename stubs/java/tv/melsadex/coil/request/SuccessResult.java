// Stands in for the success result of the Coil library shaded into the Melsadex SDK (tv.melsadex.coil.request),
// which the bundled sources lack.
package tv.melsadex.coil.request;

import android.graphics.drawable.Drawable;

public class SuccessResult extends ImageResult {

    private final Drawable drawable;

    public SuccessResult(Drawable drawable) {
        this.drawable = drawable;
    }

    public Drawable getDrawable() {
        return drawable;
    }
}
