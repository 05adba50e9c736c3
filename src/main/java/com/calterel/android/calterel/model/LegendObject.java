package com.calterel.android.calterel.model;

/**
 * One entry of a colour legend: the colour and its label.
 */
public class LegendObject {

    /**
     * Both fields are final and set only by the constructor.
     */
    private final int color;
    private final String text;

    public LegendObject(int color, String text) {
        this.color = color;
        this.text = text;
    }

    public int getColor() {
        return color;
    }

    public String getText() {
        return text;
    }
}
