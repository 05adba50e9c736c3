/*
 * Mutable per-view flags and title; url must be assigned before it is read.
 */
package tv.melsadex.sdk.internal

class ViewState {
    var title: String? = null
    lateinit var url: String
    var loaded: Boolean = false
    var active: Boolean = false
    var expanded: Boolean = false
    var muted: Boolean = false

    companion object
}
