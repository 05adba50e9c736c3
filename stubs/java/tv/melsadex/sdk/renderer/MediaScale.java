// Stands in for the Melsadex SDK's media object-fit option (tv.melsadex.sdk.renderer), which the bundled SDK
// sources lack; no caller names a value.
package tv.melsadex.sdk.renderer;

public enum MediaScale {
}
