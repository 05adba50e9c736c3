package org.prebid.mobile;

/**
 * Stand-in for Prebid Mobile's ResultCode, the outcome of a demand fetch. The stand-in's auctions
 * never have bids.
 */
public enum ResultCode {
    NO_BIDS
}
