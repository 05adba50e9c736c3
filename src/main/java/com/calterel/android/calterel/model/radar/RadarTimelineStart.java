package com.calterel.android.calterel.model.radar;

/**
 * The frame the radar animation starts from ("timeline_start").
 */
public class RadarTimelineStart extends RadarTimelinePoint {
}
