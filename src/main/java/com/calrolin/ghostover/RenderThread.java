package com.calrolin.ghostover;

import android.annotation.SuppressLint;
import android.graphics.Canvas;

/**
 * Render thread used to play media files on canvas (Constantly)
 *
 */
class RenderThread extends Thread {
    // Logger tag
    private static final String TAG = "BDGORenderThread";

    // Target frame rate
    private long requestedFPS;
    private BDGhostoverPlayer view;
    private boolean running = false;

    /**
     * Constructor
     * @param view The BDGhostoverPlayer class object
     * @param requestedFPS Target frame rate
     */
    RenderThread(BDGhostoverPlayer view, long requestedFPS) {
        this.view = view;
        this.requestedFPS = requestedFPS;
    }

    /**
     * Fire the thread running process
     */
    @SuppressLint("WrongCall")
    @Override
    public void run() {
        // This is an integer division. For example, 30 FPS gives 33 ms, and an FPS of 0 would
        // throw ArithmeticException.
        long framePeriod = 1000 / requestedFPS;
        // running is a plain, non-volatile field, so setRunning(false) from another thread is not
        // guaranteed to be seen promptly. It must be set true before start(), or the loop never
        // runs.
        while (running) {
            long calcFPSTime = System.currentTimeMillis();
            Canvas c = null;
            try {
                // lockCanvas can return null while the surface is not ready. onDraw then receives
                // null, and any exception it throws is swallowed.
                c = view.getHolder().lockCanvas();
                // Draw only when the canvas could be locked
                try {
                    synchronized (view.getHolder()) {
                        view.onDraw(c);
                    }
                } catch (Exception e) {
                }
            } catch (Exception e) {
            }
            // The canvas is posted only when it was locked. Unlocking a null canvas is never
            // attempted.
            if (c != null) {
                try {
                    view.getHolder().unlockCanvasAndPost(c);
                } catch (Exception e) {
                }

            }
            long framePeriodActual = System.currentTimeMillis() - calcFPSTime;
            long sleepTime = framePeriod - framePeriodActual;
            try {
                // When a frame overruns its period, the thread still sleeps 10 ms so it does not
                // spin with no pause.
                if (sleepTime > 0)
                    Thread.sleep(sleepTime);
                else
                    Thread.sleep(10);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Method to set the running flag
     * @param run Boolean State
     */
    void setRunning(boolean run) {
        running = run;
    }
}
