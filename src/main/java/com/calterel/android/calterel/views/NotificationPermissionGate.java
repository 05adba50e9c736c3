package com.calterel.android.calterel.views;

/**
 * Implementato dall'Activity host per richiedere il permesso notifiche o aprire le impostazioni.
 */
public interface NotificationPermissionGate {
	/**
	 * Called when system notifications are disabled, so the host can ask for the permission or
	 * send the user to settings.
	 */
	void requestNotificationsOrOpenSettings();
}
