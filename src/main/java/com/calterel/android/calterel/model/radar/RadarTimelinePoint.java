package com.calterel.android.calterel.model.radar;

import java.io.Serializable;

/**
 * A frame of the radar timeline: its timestamp and its index in the frame list. The subclasses
 * name the role the metadata gives it.
 */
public abstract class RadarTimelinePoint implements Serializable {

	private long timestamp;
	private int index;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
