/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package com.calterel.android.calterel.adapter;

public final class WebcamAdapterStub {
}
