package com.calterel.android.calterel.widget;

import android.widget.RemoteViews;

import java.util.Map;

public final class RemoteViewsFactory {

    // Builds size-dependent remote views from a size-to-layout map
    public static RemoteViews createRemoteViews(Map map) {
        return new RemoteViews(map);
    }

}
