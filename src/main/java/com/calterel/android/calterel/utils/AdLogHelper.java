/*
 * Writes ad-related log lines in one format, tagged with the request id and banner type that its
 * setters hold until they are changed.
 */
package com.calterel.android.calterel.utils;

import android.util.Log;

import org.tinylog.Logger;

public final class AdLogHelper{

    private String bannerType;
    private String requestId;
    private final String tag;

    public AdLogHelper(String tag, String bannerType) {
        this.tag = tag;
        this.bannerType = bannerType;
    }

    /**
     * For example, event "load", args "w=320", reqId null and bannerType "top" give "[ADV]
     * type=load | reqId=null | bannerType=top | w=320", because StringBuilder appends a null
     * String as "null".
     */
    private String formatLog(String event, String... args) {
        StringBuilder builder = new StringBuilder();
        builder.append("[ADV]");
        builder
                .append(" type=").append(event)
                .append(" | reqId=").append(this.requestId)
                .append(" | bannerType=").append(this.bannerType);

        for (String arg : args) {
            builder.append(" | ").append(arg);
        }

        return builder.toString();
    }

    public void log(String message, String... args) {
        String msg = formatLog(message, args);
        // Formatted lines go to tinylog at info level, and logError uses its error level.
        Logger.info(msg);
    }

    public void logDebug(String message, Object... args) {
        // String.format runs only when args are given, so a message that contains % with no args
        // is logged as it is.
        String msg = args.length > 0 ? String.format(message, args) : message;
        Log.d(tag, msg);
    }

    public void logError(String message, String... args) {
        String msg = formatLog(message, args);
        Logger.error(msg);
    }

    public void setBannerType(String bannerType) {
        this.bannerType = bannerType;
    }

    /**
     * The id stays in every later line from log and logError until it is set again.
     */
    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

}
