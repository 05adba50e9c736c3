/*
 * Computes the vertical span of a view that is currently on screen, in the view's own pixel
 * coordinates. It returns null when the view is detached or fully clipped, and it logs only on
 * request.
 */
package tv.melsadex.sdk.internal

import android.graphics.Rect
import android.util.Log
import android.view.View
import tv.melsadex.sdk.utils.ViewUtils

internal object RectCalculator {
    fun calculate(
        container: View,
        logsEnabled: Boolean,
    ): VisibleRect? {
        if (!container.isVisible()) {
            if (logsEnabled) {
                Log.i(TAG, "Container not visible")
            }
            return null
        }

        val tW = container.measuredWidth
        val tH = container.measuredHeight
        val r = Rect()
        // The visible rect is queried again to get its bounds; they are local, so a 400px view
        // with its top half scrolled off gives from = 200 and to = 400.
        if (!container.getLocalVisibleRect(r)) {
            if (logsEnabled) {
                Log.i(TAG, "Container not visible")
            }
            return null
        }
        val from = r.top
        val to = r.bottom
        if (logsEnabled && container.context != null) {
            Log.i(
                TAG,
                "Viewability - tW: $tW , tH: $tH , from: $from (${ViewUtils.pxToDp(container.context, from)}dp) , to: $to (${ViewUtils.pxToDp(container.context, to)}dp)",
            )
        }

        return VisibleRect(from = from, to = to)
    }

    private fun View.isVisible(): Boolean = getLocalVisibleRect(Rect()) && isAttachedToWindow

    private const val TAG = "MelsadexRectCalculator"
}
