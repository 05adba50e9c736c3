package com.calterel.android.calterel.model.snow;

import com.google.gson.annotations.SerializedName;

/**
 * The "links" object of a ski report, which wraps the link sections under its own "links" key.
 */
public class LinksUpper {

	@SerializedName("links")
	private Links links;

	public Links getLinks() {
		return links;
	}
}
