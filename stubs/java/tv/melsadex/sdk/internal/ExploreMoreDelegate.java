// Stands in for the Melsadex SDK's explore-more delegate (tv.melsadex.sdk.internal), which the bundled SDK
// sources lack: what an organic click in a widget is handed to.
package tv.melsadex.sdk.internal;

public interface ExploreMoreDelegate {
    void onOrganicClick(String url);
}
