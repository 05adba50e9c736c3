package tv.melsadex.sdk.combinedsdk.adplacement

import android.view.ViewGroup
import com.fentario.OBSDK.Entities.OBRecommendation
import com.fentario.OBSDK.Entities.OBRecommendationsResponse
import com.fentario.OBSDK.Viewability.OBFrameLayout
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import tv.melsadex.sdk.combinedsdk.MelsadexAdPlacementEventName
import tv.melsadex.sdk.combinedsdk.adplacement.config.MelsadexAdPlacementRecommendationsConfig
import tv.melsadex.sdk.combinedsdk.adplacement.interfaces.MelsadexAdPlacementEventsDelegate
import tv.melsadex.sdk.combinedsdk.adplacement.interfaces.core.MelsadexAdPlacementObservable
import tv.melsadex.sdk.combinedsdk.adplacement.interfaces.core.MelsadexAdPlacementSuspendable
import tv.melsadex.sdk.internal.OutbrainRecommendations
import tv.melsadex.sdk.internal.Placement
import tv.melsadex.sdk.internal.RecommendationsListener

/**
 * Offers two loading styles, an observable and a suspend function; each call sends a separate
 * request.
 */
class MelsadexAdPlacementRecommendations(
        val config: MelsadexAdPlacementRecommendationsConfig,
        val delegate: MelsadexAdPlacementEventsDelegate?
) : MelsadexAdPlacementSuspendable<
        MelsadexAdPlacementRecommendationsConfig,
        MelsadexAdPlacementObservable<OBRecommendationsResponse>,
        OBRecommendationsResponse
        >
{
    companion object {
        /**
         * One shared instance, so every null response in the process fails with the same exception
         * object.
         */
        internal val RESPONSE_IS_NULL_EXCEPTION: IllegalStateException = IllegalStateException("Recommendations response is null")

        /**
         * Use this method to set the test mode for Outbrain RTB.
         * TRUE - test mode is on.
         * FALSE - test mode is off.
         */
        @JvmStatic
        fun setTestRTB(isTestRTB: Boolean) {
            OutbrainRecommendations.setTestRTB(isTestRTB)
        }

        /**
         * Please call this method in order to configure viewability for
         * **each** Outbrain listing layout.
         *
         * @param viewGroup container view where listing is displayed
         * @param rec recommendation for which viewability should be configured
         */
        @JvmStatic
        fun configureViewabilityPerListingFor(viewGroup: ViewGroup, rec: OBRecommendation) {
            OutbrainRecommendations.configureViewabilityPerListingFor(viewGroup, rec)
        }

        /**
         * Please call this method in order to configure viewability for
         * **each** Outbrain listing layout.
         *
         * @param outbrainRecContainer container view where listing is displayed
         * @param rec recommendation for which viewability should be configured
         */
        @JvmStatic
        fun configureViewabilityPerListingFor(outbrainRecContainer: OBFrameLayout, rec: OBRecommendation) {
            OutbrainRecommendations.configureViewabilityPerListingFor(outbrainRecContainer, rec)
        }

        /**
         * Call this method to retrieve the AdChoices url to setup inside an icon
         * that redirect to that.
         *
         * @return AdChoices Outbrain url
         */
        @JvmStatic
        fun getAdChoicesURL(): String {
            return OutbrainRecommendations.getOutbrainAboutURL()
        }

        /**
         * Underling method to handle the click url for a Outbrain listing.
         *
         * @param rec recommendation for which you require the click url.
         * @return url to open when click handler is being called.
         */
        @JvmStatic
        fun getUrl(rec: OBRecommendation): String? {
            return OutbrainRecommendations.getUrl(rec)
        }
    }

    // One observable per placement; repeated loadAd calls post their results to it.
    private val observable = MelsadexAdPlacementObservable<OBRecommendationsResponse>()

    private fun createRecommendationsListener(
            onSuccess: (OBRecommendationsResponse?) -> Unit,
            onFailure: (Exception?) -> Unit
    ) = object : RecommendationsListener {

        override fun handleResponse(obRecommendationsResponse: OBRecommendationsResponse?) {
            onSuccess(obRecommendationsResponse)
        }

        override fun handleFailure(exception: Exception?) {
            onFailure(exception)
        }
    }

    private fun logOnSuccess() = delegate?.onPlacementEvent(this, MelsadexAdPlacementEventName.READY, null)

    private fun logOnFailure(exception: Exception?) {
        delegate?.onPlacementEvent(
                this,
                MelsadexAdPlacementEventName.FAILED,
                mapOf("error" to (exception?.message ?: "Unknown error"))
        )
    }

    override fun loadAd(): MelsadexAdPlacementObservable<OBRecommendationsResponse> {
        delegate?.onPlacementEvent(this, MelsadexAdPlacementEventName.LOADED, null)

        val placement = Placement()
        placement.articleUrl = config.articleUrl.toString()
        placement.widgetId = config.widgetId
        placement.widgetIndex = config.widgetIndex

        OutbrainRecommendations.requestRecommendations(placement, createRecommendationsListener(
                onSuccess = { result ->
                    if (result != null) {
                        logOnSuccess()
                        observable.postResult(result)
                    } else {
                        logOnFailure(RESPONSE_IS_NULL_EXCEPTION)
                    }
                },
                onFailure = { logOnFailure(it) }
        ))

        return observable
    }

    override suspend fun loadAdSuspend(): OBRecommendationsResponse = suspendCancellableCoroutine { continuation ->
        var isSuspensionCancelled = false
        delegate?.onPlacementEvent(this, MelsadexAdPlacementEventName.LOADED, null)

        val placement = Placement()
        placement.articleUrl = config.articleUrl.toString()
        placement.widgetId = config.widgetId
        placement.widgetIndex = config.widgetIndex

        OutbrainRecommendations.requestRecommendations(placement, createRecommendationsListener(
                onSuccess = {
                    if (it != null) {
                        if (!isSuspensionCancelled) {
                            isSuspensionCancelled = true
                            logOnSuccess()
                            continuation.resume(it)
                        }
                    } else {
                        if (!isSuspensionCancelled) {
                            isSuspensionCancelled = true
                            logOnFailure(RESPONSE_IS_NULL_EXCEPTION)
                            continuation.resumeWithException(RESPONSE_IS_NULL_EXCEPTION)
                        }
                    }
                },
                onFailure = {
                    if (!isSuspensionCancelled) {
                        isSuspensionCancelled = true
                        logOnFailure(it)
                        // resumeWithException needs a non-null Throwable, so a null failure is
                        // replaced with a generic exception.
                        continuation.resumeWithException(it ?: Exception("Unknown error"))
                    }
                }
        ))

        // After cancellation, later callbacks are ignored and no READY or FAILED event is sent.
        continuation.invokeOnCancellation {
            isSuspensionCancelled = true
        }
    }
}
