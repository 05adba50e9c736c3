/*
 * Wraps one native ad placement and turns its callbacks into placement events for the delegate.
 * The constructor builds the placement from the config, and loadAd sends the request and returns a
 * function that registers the view. The stored ad and the weakly held view are shared state, so
 * the ad can be bound whether it arrives before or after the view is registered.
 */
package tv.melsadex.sdk.combinedsdk.adplacement

import android.content.Context
import java.lang.ref.WeakReference
import tv.melsadex.sdk.AdOpportunityTrackerView
import tv.melsadex.sdk.AdPlacementSettings
import tv.melsadex.sdk.AdRequestSettings
import tv.melsadex.sdk.NativeAd
import tv.melsadex.sdk.NativeAdListener
import tv.melsadex.sdk.NativeAdPlacement
import tv.melsadex.sdk.MelsadexSDK
import tv.melsadex.sdk.VideoPlaybackListener
import tv.melsadex.sdk.combinedsdk.MelsadexAdPlacementEventName
import tv.melsadex.sdk.combinedsdk.adplacement.config.MelsadexAdPlacementMediaNativeConfig
import tv.melsadex.sdk.combinedsdk.adplacement.interfaces.MelsadexAdPlacementEventsDelegate
import tv.melsadex.sdk.combinedsdk.adplacement.interfaces.core.MelsadexAdPlacement
import tv.melsadex.sdk.renderer.NativeAdView

class MelsadexAdPlacementMediaNative(context: Context, val config: MelsadexAdPlacementMediaNativeConfig, val delegate: MelsadexAdPlacementEventsDelegate?) :
        MelsadexAdPlacement<MelsadexAdPlacementMediaNativeConfig, (NativeAdView) -> Unit>, NativeAdListener, VideoPlaybackListener {

    private val placement: NativeAdPlacement
    private var nativeAd: NativeAd? = null
    /**
     * Held weakly so the placement does not keep the view alive; once the view is collected,
     * adding trackers and binding quietly do nothing.
     */
    private var nativeAdView: WeakReference<NativeAdView>? = null

    init {
        with(config) {
            // Only mediaScale is taken from the config here; pid goes to the placement and
            // articleUrl is sent with each request.
            val settings = AdPlacementSettings(mediaScale = mediaScale)
            placement = MelsadexSDK.createNativePlacement(
                    context = context,
                    pid = pid,
                    settings = settings
            )
        }
    }

    override fun adOpportunityTrackerView(trackerView: AdOpportunityTrackerView) {
        // Adds nothing if no view has been registered yet or the view has been collected.
        nativeAdView?.get()?.addView(trackerView)
    }

    fun clean() {
        // Does nothing until an ad has been received.
        nativeAd?.clean()
    }

    override fun onAdClicked() {
        delegate?.onPlacementEvent(this, MelsadexAdPlacementEventName.CLICKED, null)
    }

    override fun onAdError(code: Int, description: String) {
        // The reason joins code and description with a space, so code 3 with "timeout" gives "3
        // timeout".
        delegate?.onPlacementEvent(this, MelsadexAdPlacementEventName.FAILED, mapOf("reason" to "$code $description"))
    }

    override fun onAdImpression() {
        delegate?.onPlacementEvent(this, MelsadexAdPlacementEventName.VIEWED, null)
    }

    /**
     * The ad is stored so a view registered later can still be bound when that view is
     * registered.
     */
    override fun onAdReceived(nativeAd: NativeAd) {
        delegate?.onPlacementEvent(this, MelsadexAdPlacementEventName.READY, null)
        this.nativeAd = nativeAd
        // Binds here if the view was registered before the ad arrived; a view registered afterwards
        // is bound when it is registered.
        nativeAdView?.get()?.bind(nativeAd)
    }

    override fun onAudioStart() {
        delegate?.onPlacementEvent(this, MelsadexAdPlacementEventName.START_PLAY_AUDIO, null)
    }

    override fun onAudioStop() {
        delegate?.onPlacementEvent(this, MelsadexAdPlacementEventName.STOP_PLAY_AUDIO, null)
    }

    override fun onFailToReceiveAd(failReason: String) {
        delegate?.onPlacementEvent(this, MelsadexAdPlacementEventName.FAILED, mapOf("reason" to failReason))
    }

    override fun onVideoComplete() {
        delegate?.onPlacementEvent(this, MelsadexAdPlacementEventName.COMPLETE, null)
    }

    override fun onVideoPause() {
        delegate?.onPlacementEvent(this, MelsadexAdPlacementEventName.PAUSE, null)
    }

    override fun onVideoPlay() {
        delegate?.onPlacementEvent(this, MelsadexAdPlacementEventName.PLAY, null)
    }

    override fun loadAd(): (NativeAdView) -> Unit {
        // LOADED is sent when the request goes out, before READY or FAILED.
        delegate?.onPlacementEvent(this, MelsadexAdPlacementEventName.LOADED, null)
        // This object is passed as both the ad listener and the video listener, so every callback
        // above arrives here.
        placement.requestAd(AdRequestSettings("${config.articleUrl}"), this, this)
        return {
            // Each call replaces any earlier view, so only the latest registered view gets
            // trackers and binding.
            nativeAdView = WeakReference(it)
            nativeAd?.let { ad -> it.bind(ad) }
        }
    }
}
