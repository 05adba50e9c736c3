/*
 * Hosts a ScrollableWidget built from a WidgetConfig and forwards organic clicks to an optional
 * listener as URLs. The widget is created in a coroutine on the main dispatcher, so it is added
 * after the constructor returns. Until then the widget field is unset, and reading it would throw.
 */
package tv.melsadex.sdk.internal

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class WidgetView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    config: WidgetConfig,
    private val listener: ((String) -> Unit)? = null,
) : ConstraintLayout(context, attrs, defStyleAttr), ExploreMoreDelegate {
    private lateinit var widget: ScrollableWidget

    init {
        isClickable = true
        isFocusable = true
        // Dispatchers.Main queues the block on the main thread, so creation runs only after init
        // has finished.
        CoroutineScope(Dispatchers.Main).launch {
            widget =
                ScrollableWidget(
                    context = context,
                    url = config.url,
                    widgetId = config.widgetId,
                    widgetIndex = config.widgetIndex,
                    installationKey = config.installationKey,
                    exploreMoreDelegate = this@WidgetView,
                    darkMode = config.darkMode,
                )
            widget.content.run {
                isVerticalScrollBarEnabled = true
            }
            widget.run {
                layoutParams =
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                    )
                content.run {
                    setBackgroundColor(android.graphics.Color.WHITE)
                }
                // This view is passed in as the scroll listener and receives the widget's scroll
                // changes.
                scrollChangeEnabled = true
                setOnScrollChangedListener(this@WidgetView)
            }

            addView(widget)
        }
    }

    /**
     * The widget calls this through the exploreMoreDelegate set above; with no listener the URL is
     * dropped.
     */
    override fun onOrganicClick(url: String) {
        listener?.invoke(url)
    }
}
