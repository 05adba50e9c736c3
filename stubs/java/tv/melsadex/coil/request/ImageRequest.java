// Stands in for the image request of the Coil library shaded into the Melsadex SDK (tv.melsadex.coil.request),
// which the bundled sources lack; tv.melsadex.coil.ImageLoader hands it on to Glide.
package tv.melsadex.coil.request;

import android.content.Context;

public class ImageRequest {

    private final Context context;
    private final Object data;

    private ImageRequest(Context context, Object data) {
        this.context = context;
        this.data = data;
    }

    public Context getContext() {
        return context;
    }

    public Object getData() {
        return data;
    }

    public static class Builder {

        private final Context context;
        private Object data;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder data(Object data) {
            this.data = data;
            return this;
        }

        public ImageRequest build() {
            return new ImageRequest(context, data);
        }
    }
}
