// Stands in for the Melsadex SDK's suspendable placement contract
// (tv.melsadex.sdk.combinedsdk.adplacement.interfaces.core), which the bundled SDK sources lack (Kotlin,
// for its suspend function).
package tv.melsadex.sdk.combinedsdk.adplacement.interfaces.core

interface MelsadexAdPlacementSuspendable<C, R, S> : MelsadexAdPlacement<C, R> {
    suspend fun loadAdSuspend(): S
}
