package com.calterel.android.calterel.adv;

import androidx.core.graphics.x;

import java.util.List;

/**
 * Builds a one-item list through the x.a helper.
 */
public final class SingletonListHelper {
    public static List singletonList(Object item) {
        return x.a(new Object[]{item});
    }
}
