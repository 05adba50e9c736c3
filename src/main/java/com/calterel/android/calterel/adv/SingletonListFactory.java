/*
 * Returns a one-item unmodifiable list through List.of, which rejects a null item.
 */
package com.calterel.android.calterel.adv;

import java.util.List;

/**
 * Builds a one-item list.
 */
public final class SingletonListFactory {

    public static List singletonList(Object item) {
	    return List.of(item);
    }
}
