package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's MediaContent, the media of a native ad. No native ad is
 * ever delivered here, so no instance exists.
 */
public interface MediaContent {
}
