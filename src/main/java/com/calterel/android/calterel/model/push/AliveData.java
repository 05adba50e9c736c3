/*
 * Holds one device status snapshot for the push model: device and OS descriptors, language, the
 * last known coordinates and location id, an opt-out flag, the push token, tag and topic lists,
 * identifiers for the install and user, and the ApplicationData it belongs to. Callers fill it
 * through setters and read it back through getters, and no method validates, derives or links any
 * value.
 */
package com.calterel.android.calterel.model.push;

import java.util.List;

public class AliveData {

	private ApplicationData application;
	private String deviceModel;
	private String deviceSystemName;
	private String deviceSystemVersion;
	private String language;
	/**
	 * Latitude, location id, longitude and optout use wrapper types, so an unset value stays null
	 * instead of reading as 0 or false; unboxing one of these getters into a primitive while it is
	 * null throws NullPointerException.
	 */
	private Double lastLatitude;
	private Integer lastLocationId;
	private Double lastLongitude;
	private Boolean optout;
	private String pushToken;
	/**
	 * The list setters store the caller's list itself, not a copy, so later changes to that list
	 * show through getTags and getTopics.
	 */
	private List<String> tags;
	private List<String> topics;
	private String uniqueId;
	private String userId;
	
	public ApplicationData getApplication() {
		return application;
	}
	public String getDeviceModel() {
		return deviceModel;
	}
	public String getDeviceSystemName() {
		return deviceSystemName;
	}
	public String getDeviceSystemVersion() {
		return deviceSystemVersion;
	}
	public String getLanguage() {
		return language;
	}
	public Double getLastLatitude() {
		return lastLatitude;
	}
	public Integer getLastLocationId() {
		return lastLocationId;
	}
	public Double getLastLongitude() {
		return lastLongitude;
	}
	public Boolean getOptout() {
		return optout;
	}
	public String getPushToken() {
		return pushToken;
	}
	public List<String> getTags() {
		return tags;
	}
	public List<String> getTopics() {
		return topics;
	}
	/**
	 * The accessors spell ID in capitals while the fields are uniqueId and userId, so field and
	 * accessor names differ when searching or when keys are derived from either.
	 */
	public String getUniqueID() {
		return uniqueId;
	}
	public String getUserID() {
		return userId;
	}
	
	public void setApplication(ApplicationData application) {
		this.application = application;
	}
	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}
	public void setDeviceSystemName(String deviceSystemName) {
		this.deviceSystemName = deviceSystemName;
	}
	public void setDeviceSystemVersion(String deviceSystemVersion) {
		this.deviceSystemVersion = deviceSystemVersion;
	}
	public void setLanguage(String language) {
		this.language = language;
	}
	public void setLastLatitude(Double lastLatitude) {
		this.lastLatitude = lastLatitude;
	}
	public void setLastLocationId(Integer lastLocationId) {
		this.lastLocationId = lastLocationId;
	}
	public void setLastLongitude(Double lastLongitude) {
		this.lastLongitude = lastLongitude;
	}
	public void setOptout(Boolean optout) {
		this.optout = optout;
	}
	public void setPushToken(String pushToken) {
		this.pushToken = pushToken;
	}
	public void setTags(List<String> tags) {
		this.tags = tags;
	}
	public void setTopics(List<String> topics) {
		this.topics = topics;
	}
	public void setUniqueID(String uniqueId) {
		this.uniqueId = uniqueId;
	}
	public void setUserID(String userId) {
		this.userId = userId;
	}
}
