package com.amazon.device.ads;

/**
 * Stand-in for Amazon Publisher Services' AdError: why a bid request failed.
 */
public final class AdError {

    /**
     * Only NO_FILL exists here, while the APS SDK's ErrorCode has more codes.
     */
    public enum ErrorCode {
        NO_FILL
    }

    private final ErrorCode code;
    private final String message;

    AdError(ErrorCode code, String message) {
        this.code = code;
        this.message = message;
    }

    public ErrorCode getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
