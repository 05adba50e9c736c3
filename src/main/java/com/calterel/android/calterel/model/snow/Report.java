/*
 * Collects one resort's current snow report as Gson reads it: the latest snow amount and date, the
 * open flag with its name, and nested reports for lifts, nordic trails, reported weather, snow
 * park, snow quality, snowfall and terrain. Nested reports stay null when their key is absent and
 * the int fields stay 0, so an absent openflag looks the same as an openflag of 0.
 */
package com.calterel.android.calterel.model.snow;

import com.google.gson.annotations.SerializedName;

public class Report {

	@SerializedName("latestSnow")
	private int latestSnow;
	
	/**
	 * latestSnowDate stays a raw string; nothing here parses it or ties it to latestSnow.
	 */
	@SerializedName("latestSnowDate")
	private String latestSnowDate;
	
	@SerializedName("liftsReport")
	private LiftsReport liftsReport;
	
	/**
	 * getNordicReport is public but returns the package-private NordicReport, so code outside this
	 * package cannot name that type.
	 */
	@SerializedName("nordicReport")
	private NordicReport nordicReport;
	
	@SerializedName("openflag")
	private int openflag;
	
	/**
	 * Two fields read the keys openflagName and openflagname, which differ only in case. Gson
	 * matches keys exactly, so each field is filled only from its own spelling and is null when
	 * that spelling is absent. Callers that want the name may need to check both getters.
	 */
	@SerializedName("openflagName")
	private String openflagName;
	
	@SerializedName("openflagname")
	private String openflagname;
	
	@SerializedName("resortReportedWeather")
	private ResortReportedWeather resortReportedWeather;
	
	@SerializedName("snowParkReport")
	private SnowParkReport snowParkReport;
	
	@SerializedName("snowQuality")
	private SnowQuality snowQuality;
	
	@SerializedName("snowfall")
	private Snowfall snowfall;
	
	@SerializedName("terrainReport")
	private TerrainReport terrainReport;
	
	public int getLatestSnow() {
		return latestSnow;
	}

	public String getLatestSnowDate() {
		return latestSnowDate;
	}

	public LiftsReport getLiftsReport() {
		return liftsReport;
	}

	public NordicReport getNordicReport() {
		return nordicReport;
	}

	public int getOpenflag() {
		return openflag;
	}

	public String getOpenflagName() {
		return openflagName;
	}

	public String getOpenflagname() {
		return openflagname;
	}

	public ResortReportedWeather getResortReportedWeather() {
		return resortReportedWeather;
	}

	public SnowParkReport getSnowParkReport() {
		return snowParkReport;
	}

	public SnowQuality getSnowQuality() {
		return snowQuality;
	}

	public Snowfall getSnowfall() {
		return snowfall;
	}

	public TerrainReport getTerrainReport() {
		return terrainReport;
	}

	public void setLatestSnow(int latestSnow) {
		this.latestSnow = latestSnow;
	}

	public void setLatestSnowDate(String latestSnowDate) {
		this.latestSnowDate = latestSnowDate;
	}

	public void setLiftsReport(LiftsReport liftsReport) {
		this.liftsReport = liftsReport;
	}

	public void setNordicReport(NordicReport nordicReport) {
		this.nordicReport = nordicReport;
	}

	public void setOpenflag(int openflag) {
		this.openflag = openflag;
	}

	public void setOpenflagName(String openflagName) {
		this.openflagName = openflagName;
	}

	public void setOpenflagname(String openflagname) {
		this.openflagname = openflagname;
	}

	public void setResortReportedWeather(ResortReportedWeather resortReportedWeather) {
		this.resortReportedWeather = resortReportedWeather;
	}

	public void setSnowParkReport(SnowParkReport snowParkReport) {
		this.snowParkReport = snowParkReport;
	}

	public void setSnowQuality(SnowQuality snowQuality) {
		this.snowQuality = snowQuality;
	}

	public void setSnowfall(Snowfall snowfall) {
		this.snowfall = snowfall;
	}

	public void setTerrainReport(TerrainReport terrainReport) {
		this.terrainReport = terrainReport;
	}
}
