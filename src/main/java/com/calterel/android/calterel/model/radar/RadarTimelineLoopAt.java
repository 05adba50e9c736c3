package com.calterel.android.calterel.model.radar;

/**
 * The frame after which the radar animation starts over ("timeline_loop_at").
 */
public class RadarTimelineLoopAt extends RadarTimelinePoint {
}
