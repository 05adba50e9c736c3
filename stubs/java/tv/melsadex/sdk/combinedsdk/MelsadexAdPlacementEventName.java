// Stands in for the Melsadex SDK's placement events (tv.melsadex.sdk.combinedsdk), which the bundled SDK
// sources lack: the events that the placements send to their MelsadexAdPlacementEventsDelegate.
package tv.melsadex.sdk.combinedsdk;

public enum MelsadexAdPlacementEventName {
    LOADED,
    READY,
    FAILED,
    VIEWED,
    CLICKED,
    CLICKED_ORGANIC,
    PLAY,
    PAUSE,
    COMPLETE,
    START_PLAY_AUDIO,
    STOP_PLAY_AUDIO
}
