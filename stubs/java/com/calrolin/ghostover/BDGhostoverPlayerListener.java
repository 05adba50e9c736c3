// Stands in for the Ghostover SDK's player callbacks (com.calrolin.ghostover.BDGhostoverPlayerListener),
// which the bundled SDK sources lack: what BDGhostoverPlayer reports and BDGhostover.PlayerListener
// implements.
package com.calrolin.ghostover;

interface BDGhostoverPlayerListener {
    void playerSetupDidSucceed();
    void playerSetupDidFail();
    void playerDidStartPlaybackAd(long duration);
    void playerDidReachFirstQuartile(long playbackTime);
    void playerDidReachMidPoint(long playbackTime);
    void playerDidReachThirdQuartile(long playbackTime);
    void playerDidReachCompletion(long playbackTime);
    void playerDidUpdateAdPlaybackTime(long timeElapsed, long adDuration);
    void playerDidBreak(long playbackTime);
    void playerDidChangeMuteState(boolean isMuted);
    void playerDidTapCallToActionOpenLanding(String actionId);
    void playerDidTapCallToActionClose(long playbackTime);
    void playerPauseOnUnsupportedOrientationTimedOut(long timeElapsed);
}
