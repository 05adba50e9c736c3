// Stands in for the resource class of the Melsadex SDK module (tv.melsadex.sdk.android), which the SDK's own
// build generates; its one drawable lives in the app's resources.
package tv.melsadex.sdk.android;

public final class R {

    public static final class drawable {
        public static final int melsadex_ic_adchoices = com.calterel.android.calterel.R.drawable.melsadex_ic_adchoices;
    }
}
