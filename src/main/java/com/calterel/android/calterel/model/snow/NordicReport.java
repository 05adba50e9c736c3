/*
 * Holds the cross-country kilometres figure that Gson reads from the key xCtryKilometers, or 0
 * when that key is absent. The class is package-private, so only code in this package can name it.
 */
package com.calterel.android.calterel.model.snow;

import com.google.gson.annotations.SerializedName;

class NordicReport {

	@SerializedName("xCtryKilometers")
	private int xCtryKilometers;

	public int getXCtryKilometers() {
		return xCtryKilometers;
	}

	public void setXCtryKilometers(int xCtryKilometers) {
		this.xCtryKilometers = xCtryKilometers;
	}
}
