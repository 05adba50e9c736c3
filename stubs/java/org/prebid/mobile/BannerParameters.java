package org.prebid.mobile;

import java.util.List;

/**
 * Stand-in for Prebid Mobile's BannerParameters, the banner details of a bid request. The
 * stand-in sends no request, so it keeps nothing.
 */
public final class BannerParameters {

    public void setApi(List<Signals.Api> api) {
    }
}
