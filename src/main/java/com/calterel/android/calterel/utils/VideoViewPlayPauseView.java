package com.calterel.android.calterel.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

import java.util.Timer;
import java.util.TimerTask;

public class VideoViewPlayPauseView extends VideoView {


    private TimerTask mTimerTaskSecond;
    public PlayPauseListener mPlayPauseListener;
    Timer timerSecond = new Timer();

    private boolean isStarted = false;

    public VideoViewPlayPauseView(Context context) {
        super(context);
    }

    public VideoViewPlayPauseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoViewPlayPauseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private TimerTask taskSecondElapsed() {
        return new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread, not the UI thread; assumes a listener is set, which
                // start() guarantees before scheduling.
                mPlayPauseListener.onSecondElapsed(getCurrentPosition());
            }
        };
    }

    public void cancelTimer() {
        // cancel ends the timer thread; startTimer creates a new timer when needed.
        if (timerSecond != null) {
            timerSecond.cancel();
            timerSecond = null;
        }
    }

    // The view leaves the window when its screen is destroyed, so the timer thread ends with it.
    @Override
    protected void onDetachedFromWindow() {
        cancelTimer();
        super.onDetachedFromWindow();
    }


    // Pauses the media player and calls the listener if one is set.
    @Override
    public void pause() {
        super.pause();
        isStarted = false;
        if (mPlayPauseListener != null) {
            mPlayPauseListener.onPause();
        }

        if (mTimerTaskSecond != null) mTimerTaskSecond.cancel();
    }

    // Sets the listener for the play/pause event.
    public void setPlayPauseListener(PlayPauseListener listener) {
        mPlayPauseListener = listener;
    }

    // setta manualmente se è avviato
    public void setStarted(boolean started) {
        isStarted = started;
    }

    // Starts the media player from the current position and calls the listener if one is set.
    @Override
    public void start() {
        super.start();
        if (mPlayPauseListener != null) {
            // The isStarted guard keeps a repeated start() from firing onPlay again and scheduling
            // a second timer task.
            if (!isStarted){
                isStarted = true;
                // se è la prima partenza mette in start
                mPlayPauseListener.onPlay(this);

                startTimer();
            }
        }
    }

    public void startTimer() {
        mTimerTaskSecond = taskSecondElapsed();
        if (timerSecond == null){
            timerSecond = new Timer();
        }
        // Fires at once, then every second, until the task is cancelled by pause() or stopTimer().
        timerSecond.schedule(mTimerTaskSecond, 0, 1000);
    }

    public void stopTimer() {
        if (mTimerTaskSecond != null) mTimerTaskSecond.cancel();
    }

    // Interface used to allow the creator/owner of the VideoViewPlayPause to act on play/pause events.
    public interface PlayPauseListener {
        void onPlay(VideoViewPlayPauseView vView);
        void onPause();
        void onSecondElapsed(int currentPositionSecond);
    }

}
