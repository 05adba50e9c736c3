/*
 * Describes one map tile frame: a timestamp, the tile URL and whether the frame is a forecast.
 * Being Serializable lets it travel inside a serialized RadarMetadata's tile lists.
 */
package com.calterel.android.calterel.model.radar;

import java.io.Serializable;

public class RadarTileInfo implements Serializable{

	private long timestamp;
	private String url;
	private boolean isForecast;
	
	public boolean isForecast() {
		return isForecast;
	}
	public void setForecast(boolean isForecast) {
		this.isForecast = isForecast;
	}
	public long getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	
}
