// Stands in for the Melsadex SDK's ad aspect ratio (tv.melsadex.sdk), which the bundled SDK sources lack.
package tv.melsadex.sdk;

public class AdRatio {

    private final int width;
    private final int height;

    public AdRatio(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * @return the height that keeps this ratio at the given width
     */
    public int calculateHeight(int width) {
        return Math.round((float) width * height / this.width);
    }
}
