package tv.melsadex.sdk.combinedsdk.adplacement.extensions

import android.view.View
import tv.melsadex.sdk.combinedsdk.MelsadexAdPlacementContainerView
import tv.melsadex.sdk.combinedsdk.adplacement.interfaces.DarkModeTogglable

/**
 * Extension function to toggle `DarkMode` on views that implement the [DarkModeTogglable] interface.
 *
 * @param darkMode `true` to enable dark mode, `false` to disable it.
 * @sample
 * ```kotlin
 * lateinit var melsadexInReadView: MelsadexInReadAdPlacementView
 * // ...
 * melsadexInReadView.toggleDarkMode(true)
 * ```
 */
fun <T> MelsadexAdPlacementContainerView<T>.toggleDarkMode(darkMode: Boolean)
    where T : View, T : DarkModeTogglable = (placementView).toggleDarkMode(darkMode)
