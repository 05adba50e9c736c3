/*
 * Groups the settings for drawing the radar map: layer opacities, a bounding box, zoom limits, a
 * widget zoom, two lists of tiles, and timeline start and loop markers. Every member is a plain
 * field behind a getter and setter, with no checks between them, for example that minZoom stays
 * below maxZoom.
 */
package com.calterel.android.calterel.model.radar;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Model Class for RADAR metadata.
 * This Classes will contain all information
 * for control the Radar Map on Screen 
 *
 */

public class RadarMetadata implements Serializable{

	/**
	 * Unset double fields read 0.0, so an instance that was never filled reports zero opacity and
	 * zero zoom bounds.
	 */
	private double alphaRadar;
	private double alphaSatellite;
	private RadarBoundingBox boundingBox;
	private double maxZoom;
	private double minZoom;
	/**
	 * The radar and satellite layers share RadarTileInfo as their element type, and both setters
	 * keep the caller's ArrayList itself rather than a copy.
	 */
	private ArrayList<RadarTileInfo> radarTileInfos;
	
	private ArrayList<RadarTileInfo> satelliteInfos;
	/**
	 * Java serialization of an instance works only if each non-null object reached from it is
	 * itself Serializable; RadarTileInfo is, and the bounding box and timeline types must be as
	 * well.
	 */
	private RadarTimelineLoopAt timelineLoopAt;
	
	private RadarTimelineStart timelineStart;
	private double widgetZoom;
	
	public double getAlphaRadar() {
		return alphaRadar;
	}
	public double getAlphaSatellite() {
		return alphaSatellite;
	}
	public RadarBoundingBox getBoundingBox() {
		return boundingBox;
	}
	public double getMaxZoom() {
		return maxZoom;
	}
	public double getMinZoom() {
		return minZoom;
	}
	public ArrayList<RadarTileInfo> getRadarTileInfos() {
		return radarTileInfos;
	}
	public ArrayList<RadarTileInfo> getSatelliteInfos() {
		return satelliteInfos;
	}
	public RadarTimelineLoopAt getTimelineLoopAt() {
		return timelineLoopAt;
	}
	public RadarTimelineStart getTimelineStart() {
		return timelineStart;
	}
	public double getWidgetZoom() {
		return widgetZoom;
	}
	public void setAlphaRadar(double alphaRadar) {
		this.alphaRadar = alphaRadar;
	}
	public void setAlphaSatellite(double alphaSatellite) {
		this.alphaSatellite = alphaSatellite;
	}
	public void setBoundingBox(RadarBoundingBox boundingBox) {
		this.boundingBox = boundingBox;
	}
	public void setMaxZoom(double maxZoom) {
		this.maxZoom = maxZoom;
	}
	public void setMinZoom(double minZoom) {
		this.minZoom = minZoom;
	}
	public void setRadarTileInfos(ArrayList<RadarTileInfo> radarTileInfos) {
		this.radarTileInfos = radarTileInfos;
	}
	public void setSatelliteInfos(ArrayList<RadarTileInfo> satelliteInfos) {
		this.satelliteInfos = satelliteInfos;
	}
	public void setTimelineLoopAt(RadarTimelineLoopAt timelineLoopAt) {
		this.timelineLoopAt = timelineLoopAt;
	}
	public void setTimelineStart(RadarTimelineStart timelineStart) {
		this.timelineStart = timelineStart;
	}
	public void setWidgetZoom(double widgetZoom) {
		this.widgetZoom = widgetZoom;
	}
}
