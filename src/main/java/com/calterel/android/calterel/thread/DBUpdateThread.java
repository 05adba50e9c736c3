/*
 * Runs one update of the locations table through DBUtils on its own low-priority thread; callers
 * must use start() for the work to run off the calling thread.
 */
package com.calterel.android.calterel.thread;

import android.content.Context;

import com.calterel.android.calterel.model.DBUtils;

import java.util.List;

public class DBUpdateThread extends Thread {

    /**
     * 2 lies between Thread.MIN_PRIORITY (1) and NORM_PRIORITY (5).
     */
    private final int LOW_PRIORITY = 2;


    private Context context = null;
    private List<String> queries = null;
    private String timestamp = null;

    public DBUpdateThread(Context context, String tag, List<String> queries, String timestamp) {
        // The tag becomes the thread's name.
        super(tag);
        this.setPriority(LOW_PRIORITY);
        this.context = context;
        this.queries = queries;
        this.timestamp = timestamp;
    }

    @Override
    public void run() {
        // No Runnable is given to this thread, so super.run() does nothing before the update.
        super.run();
        DBUtils.updateLocationsTable(context, queries, timestamp);
    }
}
