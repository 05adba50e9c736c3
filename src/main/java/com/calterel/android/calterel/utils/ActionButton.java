package com.calterel.android.calterel.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatImageView;

public class ActionButton extends AppCompatImageView {

    @SuppressLint("InlinedApi")
    public static final int ATTR_STYLE = android.R.attr.actionButtonStyle;
    private Menu mMenu;
    private MenuItem mMenuItem;

    public ActionButton(Context context) {
        this(context, null);
    }

    public ActionButton(Context context, AttributeSet attrs) {
        // The attrs argument is passed on, so XML attributes reach the view.
        this(context, attrs, ATTR_STYLE);
    }

    public ActionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Both listeners read mMenu and mMenuItem, so a click or long press before setMenuData
        // throws NullPointerException.
        setOnClickListener(mOnClick);
        setOnLongClickListener(mOnLongClick);

        /**
         * Removes the minimum width and leaves some padding on the right.
         */
        setMinimumWidth(0);
        // 30 is in raw pixels, not dp.
        setPadding(0, 0, 30, 0);
    }

    /**
     * Sets the icon of the button from a drawable resource id.
     */
    public void setIcon(@DrawableRes int resId) {
        setImageDrawable(getResources().getDrawable(resId));
    }

    /**
     * Sets all the data from a menu: the item with the given id provides icon and title,
     * and clicks are forwarded to the menu with performIdentifierAction.
     *
     * @param menu The menu of the Activity
     * @param id   The id of the element. (e.g. R.id.mybutton)
     */
    public void setMenuData(Menu menu, int id) {
        this.mMenu = menu;
        // findItem returns null for an unknown id, and the next lines then throw.
        mMenuItem = menu.findItem(id);
        // The view takes the menu item's id, so lookups by that id find this button.
        setId(id);
        setImageDrawable(mMenuItem.getIcon());
        setContentDescription(mMenuItem.getTitle());
    }

    /**
     * Sets the padding of the button.
     *
     * @param left   The left padding (px)
     * @param top    The top padding (px)
     * @param right  The right padding (px)
     * @param bottom The bottom padding (px)
     */

    public void setUserPadding(int left, int top, int right, int bottom) {
        setPadding(left, top, right, bottom);
    }

    /**
     * Listener for the clicks, so the buttons can process it.
     */
    private View.OnClickListener mOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mMenu.performIdentifierAction(mMenuItem.getItemId(), 0);
        }
    };

    /**
     * Shows a short Toast with the item's title when the user holds the button.
     */
    private OnLongClickListener mOnLongClick = new OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            Toast.makeText(v.getContext(), mMenuItem.getTitle(), Toast.LENGTH_SHORT).show();
            // Returning true consumes the long press.
            return true;
        }
    };
}
