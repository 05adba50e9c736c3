// Stands in for the Melsadex SDK's visible span (tv.melsadex.sdk.internal), which the bundled SDK sources
// lack (Kotlin, for the named arguments of RectCalculator).
package tv.melsadex.sdk.internal

internal data class VisibleRect(val from: Int, val to: Int)
