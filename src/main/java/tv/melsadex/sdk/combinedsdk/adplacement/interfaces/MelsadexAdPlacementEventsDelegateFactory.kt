package tv.melsadex.sdk.combinedsdk.adplacement.interfaces

import android.util.Log
import tv.melsadex.sdk.combinedsdk.MelsadexAdPlacementEventName
import tv.melsadex.sdk.combinedsdk.adplacement.interfaces.core.MelsadexAdPlacement

/**
 * Object used to create a [MelsadexAdPlacementEventsDelegate] with a Factory pattern
 *
 */
object MelsadexAdPlacementEventsDelegateFactory {
  private const val TAG = "MelsadexEventsDelegate"

  /**
   * Creates a customized instance of [MelsadexAdPlacementEventsDelegate].
   *
   * @param logTag An optional tag to be used for logging. If `null`, a default [TAG] is used.
   * @param customHandler A lambda function that allows for custom handling of events (in addition to logging).
   *                      This function receives the [MelsadexAdPlacement] instance, the [MelsadexAdPlacementEventName]
   *                      and additional data ([Map]`<String, Any?>`?).
   * @return A newly created [MelsadexAdPlacementEventsDelegate] instance.
   */
  fun create(
    logTag: String? = null,
    customHandler: (
      (
      melsadexAdPlacement: MelsadexAdPlacement<*, *>,
      event: MelsadexAdPlacementEventName,
      data: Map<String, Any?>?
    ) -> Unit
    )? = null,
  ): MelsadexAdPlacementEventsDelegate {
    // Every event is logged at debug level before the custom handler runs, so a handler that
    // throws still leaves the log line written.
    return MelsadexAdPlacementEventsDelegate { melsadexAdPlacement, event, data ->
      Log.d(logTag ?: TAG, "${melsadexAdPlacement::class.simpleName}: $event: $data")
      // The handler is optional; with null, the delegate only logs.
      customHandler?.invoke(melsadexAdPlacement, event, data)
    }
  }
}
