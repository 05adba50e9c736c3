package com.calterel.android.calterel.model.snow;

import com.google.gson.annotations.SerializedName;

/**
 * The contacts shown on the resort detail ("contactDetails"); a key absent from the payload
 * leaves its field null.
 */
public class ResortContactDetails {

	@SerializedName("phone")
	private String phone;

	@SerializedName("email")
	private String email;

	@SerializedName("website")
	private String website;

	public String getEmail() {
		return email;
	}

	public String getPhone() {
		return phone;
	}

	public String getWebsite() {
		return website;
	}
}
