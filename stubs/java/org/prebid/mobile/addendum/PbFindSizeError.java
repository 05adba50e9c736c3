package org.prebid.mobile.addendum;

/**
 * Stand-in for Prebid Mobile's PbFindSizeError: why the size of a Prebid creative was not found.
 */
public final class PbFindSizeError {

    private final int code;
    private final String message;

    PbFindSizeError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
