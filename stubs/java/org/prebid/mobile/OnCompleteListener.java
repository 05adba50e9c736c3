package org.prebid.mobile;

/**
 * Stand-in for Prebid Mobile's OnCompleteListener, called when a demand fetch has finished.
 */
public interface OnCompleteListener {

    void onComplete(ResultCode resultCode);
}
