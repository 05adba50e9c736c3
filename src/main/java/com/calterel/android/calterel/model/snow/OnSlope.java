/*
 * Describes on-slope snow conditions as Gson reads them: the same top and bottom surface texts and
 * ids as OffSlope, plus lower and upper depths. Each value has its own JSON key and a plain getter
 * and setter.
 */
package com.calterel.android.calterel.model.snow;

import com.google.gson.annotations.SerializedName;

public class OnSlope {

	/**
	 * lowerDepth and upperDepth are separate ints. Nothing here checks that lowerDepth is at most
	 * upperDepth, and a missing key reads 0.
	 */
	@SerializedName("lowerDepth")
	private int lowerDepth;
	
	@SerializedName("surfaceBottom")
	private String surfaceBottom;
	
	@SerializedName("surfaceBottomId")
	private int surfaceBottomId;
	
	@SerializedName("surfaceTop")
	private String surfaceTop;
	
	@SerializedName("surfaceTopId")
	private int surfaceTopId;
	
	@SerializedName("upperDepth")
	private int upperDepth;

	public int getLowerDepth() {
		return lowerDepth;
	}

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

	public int getUpperDepth() {
		return upperDepth;
	}

	public void setLowerDepth(int lowerDepth) {
		this.lowerDepth = lowerDepth;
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

	public void setUpperDepth(int upperDepth) {
		this.upperDepth = upperDepth;
	}
}
