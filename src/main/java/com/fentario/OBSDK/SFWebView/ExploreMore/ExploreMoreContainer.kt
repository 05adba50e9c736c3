/*
 * Keeps one prebuilt widget view ready, lays it over an activity's content on request, and takes
 * it down again on dismissal or a link click. configure stores the settings, config and a weakly
 * held delegate, and builds the widget when nothing blocks it. show checks the timing and count
 * limits, then attaches the widget on the main thread. Hiding clears the widget, stamps the
 * dismissal time and schedules a delayed rebuild. Because it observes the process lifecycle, the
 * counters and the pending rebuild are reset whenever the app stops.
 */
package com.fentario.OBSDK.SFWebView.ExploreMore

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import java.lang.ref.WeakReference
import java.util.Date
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import tv.melsadex.sdk.internal.ExploreMoreDelegate
import tv.melsadex.sdk.internal.WidgetConfig
import tv.melsadex.sdk.internal.WidgetView
import tv.melsadex.sdk.internal.ExploreMoreSettings

class ExploreMoreContainer(private val contextRef: WeakReference<Context?>) :
    DefaultLifecycleObserver {

    private val logTag = "ExploreMoreContainer"

    /**
     * Null before the first build and after each hide; show can only attach when this is non-null.
     */
    private var widget: WidgetView? = null

    private var settings: ExploreMoreSettings? = null

    private var config: WidgetConfig? = null

    /**
     * Held weakly; createWidget builds nothing once the delegate has been released.
     */
    private var delegate: WeakReference<ExploreMoreDelegate?>? = null

    private var showing: Boolean = false

    /**
     * Incremented on each successful show and compared with settings.maxShowCount; reset sets it
     * back to 0.
     */
    private var shownCount: Int = 0

    private var createdAt: Date? = null

    /**
     * Stays null until the first hide; show uses it to measure the interval between shows.
     */
    private var lastDismissedAt: Date? = null

    /**
     * Pending rebuild; while it is non-null, configure does not build a widget.
     */
    private var dismissJob: Job? = null

    /**
     * Only the runnable from the latest accepted show is kept, and dismiss runs it.
     */
    private var dismissListener: Runnable? = null

    init {
        // Registering in init means every instance receives the process onStop for as long as it
        // is registered.
        ProcessLifecycleOwner.get()
            .lifecycle
            .addObserver(this)
    }

    val isShowing: Boolean
        get() = showing

    /**
     * The widget is kept while it is on screen so that a later dismiss can still remove it, and
     * any pending rebuild is cancelled.
     */
    fun reset() {
        this.shownCount = 0
        this.lastDismissedAt = null
        if (!showing) {
            this.widget = null
        }
        this.dismissJob?.cancel()
        this.dismissJob = null
    }


    internal fun configure(
        settings: ExploreMoreSettings,
        config: WidgetConfig,
        delegate: ExploreMoreDelegate?
    ) {
        this.settings = settings
        this.config = config
        this.delegate = WeakReference(delegate)
        Log.d(logTag, "Explore More settings set")
        // Builds only when nothing is shown, no widget exists and no rebuild is waiting, so
        // repeated configure calls never replace a ready widget.
        if (!showing && this.widget == null && this.dismissJob == null) {
            if (this.shownCount < settings.maxShowCount) {
                createWidget()
            }
        }
    }

    fun show(activity: Activity, onExploreMoreDismissed: Runnable?) {
        Log.d(logTag, "Trying to show Explore More")
        if (showing) {
            // Already shown: this caller is not shown anything, so its flow continues at once.
            onExploreMoreDismissed?.run()
            return
        }
        this.dismissListener = onExploreMoreDismissed
        val now = Date().getTime()


        val time = lastDismissedAt?.let { now - it.getTime() }
        // Once a dismissal has happened, showing again requires both that more than
        // settings.showTimerInterval seconds have passed and that shownCount is still below
        // settings.maxShowCount. For example, with showTimerInterval = 30, a dismissal 20 seconds
        // ago blocks the show. Before the first dismissal neither limit is checked.
        if (lastDismissedAt != null && !((time!! / 1000) > (settings?.showTimerInterval ?: 0) && shownCount < (settings?.maxShowCount
                ?: 0))
        ) {
            Log.d(logTag, "Explore More not shown - limits reached")
            onExploreMoreDismissed?.run()
            return
        }

        val widget = widget
        if (widget != null) {
            // The count and flag change before the coroutine attaches the view, so a second show
            // call in between takes the early return.
            shownCount++
            showing = true
            CoroutineScope(Dispatchers.Main).launch {
                attachToActivity(activity, widget)
                Log.d(logTag, "Explore More shown")
            }
        } else {
            Log.d(logTag, "Explore More not shown - widget not created")
            if (onExploreMoreDismissed != null) {
                onExploreMoreDismissed.run()
            }
        }
    }

    fun dismiss() {
        // A link click hides the widget through hideWidget directly, so only this path runs the
        // stored listener.
        if (!this.showing) return
        hideWidget()
        if (this.dismissListener != null) {
            this.dismissListener!!.run()
        }
        Log.d(logTag, "Explore More dismissed")
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        reset()
    }

    private fun createWidget() {
        val config = this.config
        val delegate = (if (this.delegate != null) this.delegate!!.get() else null)
        val context = contextRef.get()
        if (config != null && delegate != null && context != null) {
            // On a click, the URL goes to the delegate and the widget is hidden, which starts the
            // same rebuild timer as dismiss.
            this.widget = WidgetView(context, null, 0, config) { url: String ->
                delegate.onOrganicClick(url)
                hideWidget()
            }
            this.createdAt = Date()
            Log.d(logTag, "Explore More widget created")
        } else {
            Log.d(logTag, "Explore More widget not created - config not set")
        }
    }

    private fun hideWidget() {
        val widget = widget ?: return
        // Removing the view is posted to the main thread, while the fields below update at once on
        // the calling thread.
        CoroutineScope(Dispatchers.Main).launch {
            (widget.getParent() as? ViewGroup)?.removeView(widget)
        }
        this.widget = null
        this.lastDismissedAt = Date()
        scheduleAutoDismiss()
        showing = false
        Log.d(logTag, "Explore More removed from screen")
    }

    // Recreates the widget once the configured interval has passed
    private fun scheduleAutoDismiss() {
        val settings = settings ?: return
        if (shownCount < settings.maxShowCount) {
            // Waits settings.showTimerInterval seconds before building the next widget, for example
            // 30 becomes 30000 ms. It only runs while shows remain.
            dismissJob = CoroutineScope(Dispatchers.Main).launch {
                // Reads the settings field again when the delay starts, so a configure call made
                // after scheduling can change the wait.
                delay((this@ExploreMoreContainer.settings!!.showTimerInterval * 1000).toLong())
                createWidget()
                dismissJob?.cancel()
                // Clearing the job lets configure build a widget again.
                dismissJob = null
            }
        }
    }

    /**
     * Returns the content view's top minus the visible frame's top. For example, content top 0 and
     * frame top 63 gives -63.
     */
    private fun getStatusBarOffset(activity: Activity): Int {
        val r = Rect()
        val window = activity.window
        window.getDecorView().getWindowVisibleDisplayFrame(r)
        val statusBarHeight = r.top
        return (window.findViewById<View>(android.R.id.content))!!.top - statusBarHeight
    }

    private fun attachToActivity(activity: Activity, view: View) {
        // abs turns that offset into top padding, so an offset of -63 becomes 63 px of padding.
        view.setPadding(0, abs(getStatusBarOffset(activity)), 0, 0)
        // Both -1 values are MATCH_PARENT, so the widget covers the whole window.
        activity.window.addContentView(view, ViewGroup.LayoutParams(-1, -1))
    }
}
