/*
 * Runnable that delivers a stored error to the instance's current listener through
 * ghostOverDidFailToReceiveAd, doing nothing when no listener is set.
 */
package com.calrolin.ghostover;

class BDGhostoverFailNotifier implements Runnable {

    final BDGhostover ghostOver;
    final BDGhostoverError error;

    BDGhostoverFailNotifier(BDGhostover ghostOver, BDGhostoverError error) {
        this.ghostOver = ghostOver;
        this.error = error;
    }

    @Override
    public void run() {
        if (ghostOver.listener != null) {
            ghostOver.listener.ghostOverDidFailToReceiveAd(ghostOver, error);
        }
    }

}
