// Stands in for the Melsadex SDK's placement container view (tv.melsadex.sdk.combinedsdk), which the bundled
// SDK sources lack: a view that holds one placement view.
package tv.melsadex.sdk.combinedsdk;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public abstract class MelsadexAdPlacementContainerView<T extends View> extends FrameLayout {

    protected MelsadexAdPlacementContainerView(Context context) {
        super(context);
    }

    public abstract T getPlacementView();
}
