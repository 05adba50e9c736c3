/*
 * Holds the current lift status of a resort as Gson reads it: lifts open now and at the weekend, a
 * perLiftsOpen figure, and a returnBySki value with its display text. perLiftsOpen is read from
 * its own key rather than computed from liftsOpen here, and any absent int key leaves 0.
 */
package com.calterel.android.calterel.model.snow;

import com.google.gson.annotations.SerializedName;

public class LiftsReport {

	@SerializedName("liftsOpen")
	private int liftsOpen;
	
	@SerializedName("liftsOpenWeekend")
	private int liftsOpenWeekend;
	
	@SerializedName("perLiftsOpen")
	private int perLiftsOpen;
	
	/**
	 * returnBySki and returnBySkiText are both kept as strings, and neither is parsed or checked
	 * against the other.
	 */
	@SerializedName("returnBySki")
	private String returnBySki;
	
	@SerializedName("returnBySkiText")
	private String returnBySkiText;

	public int getLiftsOpen() {
		return liftsOpen;
	}

	public int getLiftsOpenWeekend() {
		return liftsOpenWeekend;
	}

	public int getPerLiftsOpen() {
		return perLiftsOpen;
	}

	public String getReturnBySki() {
		return returnBySki;
	}

	public String getReturnBySkiText() {
		return returnBySkiText;
	}

	public void setLiftsOpen(int liftsOpen) {
		this.liftsOpen = liftsOpen;
	}

	public void setLiftsOpenWeekend(int liftsOpenWeekend) {
		this.liftsOpenWeekend = liftsOpenWeekend;
	}

	public void setPerLiftsOpen(int perLiftsOpen) {
		this.perLiftsOpen = perLiftsOpen;
	}

	public void setReturnBySki(String returnBySki) {
		this.returnBySki = returnBySki;
	}

	public void setReturnBySkiText(String returnBySkiText) {
		this.returnBySkiText = returnBySkiText;
	}
}
