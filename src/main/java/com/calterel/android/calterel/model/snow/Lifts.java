/*
 * Counts a resort's lifts by kind as Gson reads them: double, triple and quad chairs, high-speed
 * quads and sixes, eight-seat lifts, gondolas and surface lifts, plus an overall numLifts. Each
 * count is an int with its own JSON key and a plain getter and setter.
 */
package com.calterel.android.calterel.model.snow;

import com.google.gson.annotations.SerializedName;

public class Lifts {

	/**
	 * Any count whose key is missing stays 0, so a zero can mean either none or not reported.
	 */
	@SerializedName("numDoubleChairs")
	private int numDoubleChairs;
	
	@SerializedName("numEightLifts")
	private int numEightLifts;
	
	@SerializedName("numGondolasTrans")
	private int numGondolasTrans;

	@SerializedName("numHighSpeedQuads")
	private int numHighSpeedQuads;
	
	@SerializedName("numHighSpeedSix")
	private int numHighSpeedSix;
	
	/**
	 * numLifts comes from its own key. Nothing here derives it from the per-kind counts or checks
	 * that it matches their sum, so it can disagree with them.
	 */
	@SerializedName("numLifts")
	private int numLifts;
	
	@SerializedName("numQuadChairs")
	private int numQuadChairs;
	
	@SerializedName("numSurfaceLifts")
	private int numSurfaceLifts;
	
	@SerializedName("numTripleChairs")
	private int numTripleChairs;

	public int getNumDoubleChairs() {
		return numDoubleChairs;
	}

	public int getNumEightLifts() {
		return numEightLifts;
	}

	public int getNumGondolasTrans() {
		return numGondolasTrans;
	}

	public int getNumHighSpeedQuads() {
		return numHighSpeedQuads;
	}

	public int getNumHighSpeedSix() {
		return numHighSpeedSix;
	}

	public int getNumLifts() {
		return numLifts;
	}

	public int getNumQuadChairs() {
		return numQuadChairs;
	}

	public int getNumSurfaceLifts() {
		return numSurfaceLifts;
	}

	public int getNumTripleChairs() {
		return numTripleChairs;
	}

	public void setNumDoubleChairs(int numDoubleChairs) {
		this.numDoubleChairs = numDoubleChairs;
	}

	public void setNumEightLifts(int numEightLifts) {
		this.numEightLifts = numEightLifts;
	}

	public void setNumGondolasTrans(int numGondolasTrans) {
		this.numGondolasTrans = numGondolasTrans;
	}

	public void setNumHighSpeedQuads(int numHighSpeedQuads) {
		this.numHighSpeedQuads = numHighSpeedQuads;
	}

	public void setNumHighSpeedSix(int numHighSpeedSix) {
		this.numHighSpeedSix = numHighSpeedSix;
	}

	public void setNumLifts(int numLifts) {
		this.numLifts = numLifts;
	}

	public void setNumQuadChairs(int numQuadChairs) {
		this.numQuadChairs = numQuadChairs;
	}

	public void setNumSurfaceLifts(int numSurfaceLifts) {
		this.numSurfaceLifts = numSurfaceLifts;
	}

	public void setNumTripleChairs(int numTripleChairs) {
		this.numTripleChairs = numTripleChairs;
	}
}
