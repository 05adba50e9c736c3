package tv.melsadex.sdk.combinedsdk.adplacement.interfaces.core

/**
 * A generic observable class for handling asynchronous results.
 *
 * This class allows for the one-time delivery of a result to a single callback. If a result is posted before a callback is subscribed, the result is stored and delivered to the callback when it is subscribed.
 *
 * @param T The type of the result being observed.
 *
 * @constructor Creates a new instance of MelsadexAdPlacementObservable.
 */
class MelsadexAdPlacementObservable<T> {
  /**
   * Only one callback is held, so a later subscribe replaces the earlier one and the earlier one
   * gets no further results.
   */
  private var callback: MelsadexAdPlacementCallback<T>? = null
  /**
   * Because null means "nothing posted yet", a posted null result is stored but never replayed to
   * a later subscriber.
   */
  private var result: T? = null

  /**
   * Posts a result to be delivered to the subscribed callback.
   *
   * If a callback is already subscribed, the result is delivered immediately.
   * If no callback is subscribed, the result is stored and will be delivered when a callback subscribes.
   *
   * @param result The result to be posted.
   */
  internal fun postResult(result: T) {
    // The result is stored even after delivery, so a later subscriber still receives it; a second
    // post overwrites it and is delivered again to the current callback.
    this.result = result
    callback?.onResultReady(result)
  }

  /**
   * Subscribes a callback to receive the result.
   *
   * If a result has already been posted, it is delivered to the callback immediately.
   * This method should only be called once per instance.
   *
   * @param callback The callback to subscribe for receiving the result.
   */
  fun subscribe(callback: MelsadexAdPlacementCallback<T>) {
    this.callback = callback
    // Replays the stored result right away when the post came first, so the callback sees it
    // whichever call happens first.
    result?.let { callback.onResultReady(it) }
  }

  /**
   * Subscribes a lambda function to receive the result.
   *
   * If a result has already been posted, it is delivered to the lambda function immediately.
   * This method should only be called once per instance.
   *
   * @param onResult The lambda function to subscribe for receiving the result.
   */
  fun subscribe(onResult: (T) -> Unit) {
    // Wraps the lambda in a callback, so it shares the single-callback and replay rules above.
    subscribe(object : MelsadexAdPlacementCallback<T> {
      override fun onResultReady(result: T) {
        onResult(result)
      }
    })
  }
}
