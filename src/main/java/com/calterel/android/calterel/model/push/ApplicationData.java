package com.calterel.android.calterel.model.push;

/**
 * The app's name, version and build as sent to the push service.
 */
public class ApplicationData {

	private String name;
	private String version;
	private String build;

	public void setBuild(String build) {
		this.build = build;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
