// Stands in for the Melsadex SDK's media view (tv.melsadex.sdk.renderer), which the bundled SDK sources lack:
// the view a native ad's main image or video is bound to.
package tv.melsadex.sdk.renderer;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    private MediaScale mediaScale;

    public MediaView(Context context) {
        super(context);
    }

    public MediaScale getMediaScale() {
        return mediaScale;
    }

    public void setMediaScale(MediaScale mediaScale) {
        this.mediaScale = mediaScale;
    }
}
