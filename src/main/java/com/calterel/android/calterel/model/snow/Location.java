package com.calterel.android.calterel.model.snow;

import com.google.gson.annotations.SerializedName;

/**
 * Address and coordinates of a resort.
 */
public class Location {

	@SerializedName("street")
	private String street;

	@SerializedName("zip")
	private String zip;

	@SerializedName("city")
	private String city;

	@SerializedName("latitude")
	private double latitude;

	@SerializedName("longitude")
	private double longitude;

	public String getCity() {
		return city;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getStreet() {
		return street;
	}

	public String getZip() {
		return zip;
	}
}
