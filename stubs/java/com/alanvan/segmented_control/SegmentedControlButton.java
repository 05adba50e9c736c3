/*
 * Small replacement of the alanvan segmented control library (com.alanvan.segmented_control) for
 * this project, written from the app's calls: one option of a SegmentedControlGroup, a text view
 * with its text centred; the group selects it when it is tapped.
 */
package com.alanvan.segmented_control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

public class SegmentedControlButton extends AppCompatTextView {

    public SegmentedControlButton(Context context) {
        this(context, null);
    }

    public SegmentedControlButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }
}
