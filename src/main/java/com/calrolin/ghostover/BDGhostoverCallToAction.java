/*
 * Holds one call-to-action of an ad: an identifier, a type among open-landing, close and mute,
 * start and end times and an on-screen rectangle, filled through setters.
 */
package com.calrolin.ghostover;

import android.graphics.Rect;

class BDGhostoverCallToAction {

    public static final int ACTION_TYPE_OPEN_LANDING = 0;
    public static final int ACTION_TYPE_CLOSE = 1;
    public static final int ACTION_TYPE_MUTE = 2;

    private String actionId;
    /**
     * One of the ACTION_TYPE_ constants; nothing here checks the value.
     */
    private int type;

    private double startTime;
    private double endTime;

    private Rect position;

    String getActionId() {
        return actionId;
    }

    double getEndTime() {
        return endTime;
    }

    Rect getPosition() {
        return position;
    }

    double getStartTime() {
        return startTime;
    }

    public int getType() {
        return type;
    }

    void setActionId(String actionId) {
        this.actionId = actionId;
    }

    void setEndTime(double endTime) {
        this.endTime = endTime;
    }

    void setPosition(Rect position) {
        this.position = position;
    }

    void setStartTime(double startTime) {
        this.startTime = startTime;
    }

    public void setType(int type) {
        this.type = type;
    }

}
