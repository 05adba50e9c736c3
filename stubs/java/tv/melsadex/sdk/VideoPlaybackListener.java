// Stands in for the Melsadex SDK's video playback listener (tv.melsadex.sdk), which the bundled SDK sources
// lack.
package tv.melsadex.sdk;

public interface VideoPlaybackListener {
    void onVideoPlay();
    void onVideoPause();
    void onVideoComplete();
    void onAudioStart();
    void onAudioStop();
}
