package com.calterel.android.calterel.model;

/**
 * Carries no data; its type alone marks the "customize home" button entry.
 */
public class CustomizeHomeButton { }
