// Stands in for the Melsadex SDK's TCF consent versions (tv.melsadex.sdk.utils.userConsent), which the
// bundled SDK sources lack.
package tv.melsadex.sdk.utils.userConsent;

public enum TCFVersion {
    V1,
    V2
}
