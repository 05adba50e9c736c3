/*
 * A two-button intro view whose presses are forwarded to a DialogCMPInfoListener. Build it only
 * through inflateAndLoad: the root of dialog_cmp_intro must be this class, and loadDialog, which
 * wires the buttons, runs only there. The click handlers call the listener directly, so
 * setListener must be called before the user can tap either button.
 */
package com.calterel.android.calterel.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.calterel.android.calterel.R;

public class DialogCMPIntro extends LinearLayout {

    private DialogCMPInfoListener listener;
    private RelativeLayout subscribeButton;
    private RelativeLayout continueButton;

    public interface DialogCMPInfoListener {
        void subscribeButtonPressed();

        void continueButtonPressed();
    }

    public DialogCMPIntro(Context context) {
        super(context);
    }

    /**
     * Inflated without a parent, so the caller must attach the returned view to a window or
     * container itself.
     */
    public static DialogCMPIntro inflateAndLoad(Context context) {
        DialogCMPIntro dialog = (DialogCMPIntro) LayoutInflater.from(context).inflate(R.layout.dialog_cmp_intro, null, false);
        dialog.loadDialog();
        return dialog;
    }

    /**
     * Looks up both buttons in the inflated children, so it must run after inflation; the plain
     * constructors never call it.
     */
    private void loadDialog() {
        continueButton = findViewById(R.id.continue_button);
        subscribeButton = findViewById(R.id.subscribe_button);

        subscribeButton.setOnClickListener(v -> {
            listener.subscribeButtonPressed();
        });
        continueButton.setOnClickListener(v -> {
            listener.continueButtonPressed();
        });
    }

    /**
     * The listener is read when a tap happens, not when the handlers are set, so it can be
     * supplied after inflateAndLoad.
     */
    public void setListener(DialogCMPInfoListener listener) {
        this.listener = listener;
    }

    public DialogCMPIntro(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DialogCMPIntro(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DialogCMPIntro(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
