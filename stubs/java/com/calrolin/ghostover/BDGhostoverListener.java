// Stands in for the Ghostover SDK's public listener (com.calrolin.ghostover.BDGhostoverListener), which
// the bundled SDK sources lack: every callback that BDGhostover makes, each doing nothing unless
// overridden.
package com.calrolin.ghostover;

public abstract class BDGhostoverListener {

    public void ghostOverReadyToPlay(BDGhostover ghostOver) {
    }

    public void ghostOverDidFailToReceiveAd(BDGhostover ghostOver, BDGhostoverError error) {
    }

    public void ghostOverDidStartPlayback(BDGhostover ghostOver, long playbackDurationMillis) {
    }

    public void ghostOverDidBreak(BDGhostover ghostOver, long currentPlaybackTimeMillis) {
    }

    public void ghostOverDidReachCompletion(BDGhostover ghostOver, long skippableRemainingTimeSeconds) {
    }

    public void ghostOverDidUpdatePlaybackTime(BDGhostover ghostOver, long timeElapsed, long adDuration) {
    }

    public void ghostOverDidChangeMuteState(BDGhostover ghostOver, boolean isMuted) {
    }

    public void ghostOverPauseOnUnsopportedOrientationTimedOut(BDGhostover ghostOver, long remainingTimeMillis) {
    }

    public void ghostOverWillPresentLandingScreen(BDGhostover ghostOver) {
    }
}
