/*
 * Declares an empty final class that has no members and no behavior.
 */
package com.calterel.android.calterel.manager;

public final class EmptyMarker {
}
