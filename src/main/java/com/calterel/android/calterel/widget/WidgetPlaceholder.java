/*
 * Declares an empty final class with no members or behaviour.
 */
package com.calterel.android.calterel.widget;

public final class WidgetPlaceholder {
}
