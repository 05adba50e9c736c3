package com.calterel.android.calterel.model.radar;

import java.io.Serializable;

/**
 * The area covered by the radar ("bounding_box" of the radar metadata), in degrees.
 */
public class RadarBoundingBox implements Serializable {

	private double minLat;
	private double maxLat;
	private double minLon;
	private double maxLon;

	public double getMaxLat() {
		return maxLat;
	}

	public double getMaxLon() {
		return maxLon;
	}

	public double getMinLat() {
		return minLat;
	}

	public double getMinLon() {
		return minLon;
	}

	/**
	 * True when the point lies inside the box, edges included.
	 */
	public boolean locationIsInBound(double latitude, double longitude) {
		return latitude >= minLat && latitude <= maxLat && longitude >= minLon && longitude <= maxLon;
	}

	public void setMaxLat(double maxLat) {
		this.maxLat = maxLat;
	}

	public void setMaxLon(double maxLon) {
		this.maxLon = maxLon;
	}

	public void setMinLat(double minLat) {
		this.minLat = minLat;
	}

	public void setMinLon(double minLon) {
		this.minLon = minLon;
	}
}
