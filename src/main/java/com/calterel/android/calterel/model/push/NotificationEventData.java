/*
 * Carries one notification event: the application, an event string, the notification id and the
 * device's unique id, each set and read through a plain accessor. notificationId is a primitive
 * int, so an id that was never set reads as 0, the same as a real id of 0.
 */
package com.calterel.android.calterel.model.push;

public class NotificationEventData {

	private ApplicationData application;
	private String event;
	private int notificationId;
	private String uniqueId;
	
	public ApplicationData getApplication() {
		return application;
	}
	public String getEvent() {
		return event;
	}
	public int getNotificationId() {
		return notificationId;
	}
	public String getUniqueID() {
		return uniqueId;
	}
	
	public void setApplication(ApplicationData application) {
		this.application = application;
	}
	public void setEvent(String event) {
		this.event = event;
	}
	public void setNotificationId(int notificationId) {
		this.notificationId = notificationId;
	}
	public void setUniqueID(String uniqueId) {
		this.uniqueId = uniqueId;
	}
}
