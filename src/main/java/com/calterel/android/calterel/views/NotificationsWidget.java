/*
 * A home row that asks the user to turn notifications on when they are blocked by the system or
 * switched off in the app's preference, and hides itself when both are on. The check runs at
 * inflation and again each time the window becomes visible, so coming back from a settings screen
 * updates the row. A click first checks limited mode, then the system permission, and sends the
 * user to the step that is still needed.
 */
package com.calterel.android.calterel.views;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;

import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.NotificationsSettingsActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.manager.LimitedModeManager;
import com.calterel.android.calterel.utils.Dips;

public class NotificationsWidget extends LinearLayout {

	public NotificationsWidget(Context context) {
		super(context);
	}

	public NotificationsWidget(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public NotificationsWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);

		if (visibility == View.VISIBLE)
			loadWidget();
	}

	private void loadWidget(){
		boolean isSystemNotificationEnabled = NotificationManagerCompat.from(getContext()).areNotificationsEnabled();
		// An unset "notification_enabled" preference counts as enabled.
		boolean arePreferedNotificationEnabled = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("notification_enabled", true);

		if (isSystemNotificationEnabled && arePreferedNotificationEnabled) {
			// Hides both the row and its inner container.
			this.setVisibility(View.GONE);
			findViewById(R.id.widget_inner_container).setVisibility(View.GONE);
		}
		else {
			this.setVisibility(View.VISIBLE);
			findViewById(R.id.widget_inner_container).setVisibility(View.VISIBLE);

			// The state is read again at click time, since it may have changed after the row was
			// loaded.
			findViewById(R.id.notifications_row_button).setOnClickListener(v->{
				Context ctx = getContext();
				// Limited mode takes precedence: it shows the consent screen when hosted by
				// MainActivity, and the return skips the notification steps.
				if (LimitedModeManager.isActive(ctx)) {
					if (ctx instanceof MainActivity)
						((MainActivity) ctx).showCmpFromLimitedMode();
					return;
				}
				if (!NotificationManagerCompat.from(ctx).areNotificationsEnabled()) {
					// A host that implements NotificationPermissionGate handles the request;
					// otherwise the system app-notification settings screen opens for this
					// package.
					if (ctx instanceof NotificationPermissionGate)
						((NotificationPermissionGate) ctx).requestNotificationsOrOpenSettings();
					else
						ctx.startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
								.putExtra(Settings.EXTRA_APP_PACKAGE, ctx.getPackageName()));
				} else {
					// Reached when the system allows notifications but the app preference is off,
					// so the in-app settings open.
					ctx.startActivity(new Intent(ctx, NotificationsSettingsActivity.class));
				}
			});
		}
	}

	/**
	 * Loads right away so the row has the correct visibility before it is attached; the caller
	 * must add it to the parent.
	 */
	public static NotificationsWidget inflateAndLoad(Context context, ViewGroup parent){
		NotificationsWidget widget = (NotificationsWidget) LayoutInflater.from(context).inflate(R.layout.home_widget_notifications_row, parent, false);
		Dips.setMaxWidgetWidth(context, widget);
		widget.loadWidget();
		return widget;
	}

}
