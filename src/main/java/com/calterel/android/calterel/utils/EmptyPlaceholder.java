/*
 * Declares an empty final class with no members.
 */
package com.calterel.android.calterel.utils;

public final class EmptyPlaceholder {
}
