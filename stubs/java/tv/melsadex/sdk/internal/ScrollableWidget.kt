// Stands in for the Melsadex SDK's scrollable web widget (tv.melsadex.sdk.internal), which the bundled SDK
// sources lack (Kotlin, for the named arguments of WidgetView). No widget is served here: the content
// view stays empty and loads nothing.
package tv.melsadex.sdk.internal

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

internal class ScrollableWidget(
    context: Context,
    url: String,
    widgetId: String,
    widgetIndex: Int,
    installationKey: String,
    exploreMoreDelegate: ExploreMoreDelegate,
    darkMode: Boolean,
) : FrameLayout(context) {
    val content: View = View(context)
    var scrollChangeEnabled: Boolean = false

    init {
        addView(content)
    }

    /**
     * @param scrollView the view whose scrolling the widget follows
     */
    fun setOnScrollChangedListener(scrollView: ViewGroup) {
    }
}
