package com.calterel.android.calterel.model.snow;

import com.google.gson.annotations.SerializedName;

/**
 * The resort profile link section; its url opens the resort page.
 */
public class Profile {

	@SerializedName("url")
	private String url;

	public String getUrl() {
		return url;
	}
}
