/*
 * Declares an empty final class with no declared members, which cannot be subclassed.
 */
package com.calterel.android.calterel.adv;

public final class EmptyMarker {
    }
