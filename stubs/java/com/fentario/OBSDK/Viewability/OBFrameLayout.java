// Stands in for the Outbrain SDK's viewability container (com.fentario.OBSDK.Viewability), which is not on
// the class path: a plain FrameLayout.
package com.fentario.OBSDK.Viewability;

import android.content.Context;
import android.widget.FrameLayout;

public class OBFrameLayout extends FrameLayout {

    public OBFrameLayout(Context context) {
        super(context);
    }
}
