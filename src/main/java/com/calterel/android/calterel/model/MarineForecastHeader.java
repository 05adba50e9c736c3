/*
 * An empty class that declares no fields or methods.
 */
package com.calterel.android.calterel.model;

public class MarineForecastHeader { }
