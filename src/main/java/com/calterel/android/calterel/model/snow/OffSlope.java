/*
 * Describes off-slope snow surfaces as Gson reads them: a surface text and a numeric id for both
 * the top and the bottom. The text and the id for each position come from separate keys and are
 * not checked against each other here, and a missing id reads 0. The class is package-private.
 */
package com.calterel.android.calterel.model.snow;

import com.google.gson.annotations.SerializedName;

class OffSlope {

	@SerializedName("surfaceBottom")
	private String surfaceBottom;
	
	@SerializedName("surfaceBottomId")
	private int surfaceBottomId;
	
	@SerializedName("surfaceTop")
	private String surfaceTop;
	
	@SerializedName("surfaceTopId")
	private int surfaceTopId;

	public String getSurfaceBottom() {
		return surfaceBottom;
	}

	public int getSurfaceBottomId() {
		return surfaceBottomId;
	}

	public String getSurfaceTop() {
		return surfaceTop;
	}

	public int getSurfaceTopId() {
		return surfaceTopId;
	}

	public void setSurfaceBottom(String surfaceBottom) {
		this.surfaceBottom = surfaceBottom;
	}

	public void setSurfaceBottomId(int surfaceBottomId) {
		this.surfaceBottomId = surfaceBottomId;
	}

	public void setSurfaceTop(String surfaceTop) {
		this.surfaceTop = surfaceTop;
	}

	public void setSurfaceTopId(int surfaceTopId) {
		this.surfaceTopId = surfaceTopId;
	}
}
