/*
 * Handles AdMob native mediation requests by driving the Melsadex SDK. loadNativeAd stores the
 * AdMob callback, context and options. It parses the placement id from the server parameters,
 * applies the mediation extras, and requests an ad with this adapter as the listener. SDK errors
 * are turned into AdMob AdErrors. A received ad is handed to a MelsadexNativeAdMapper, whose
 * success or failure callbacks finally complete the AdMob load callback. loadNativeAd must run
 * before any SDK callback, because context and options are lateinit.
 */
package tv.melsadex.adapter.admob.nativead

import android.content.Context

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationNativeAdCallback
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper
import com.google.android.gms.ads.nativead.NativeAdOptions

import tv.melsadex.adapter.admob.MelsadexAdMobErrorMapper
import tv.melsadex.adapter.admob.MelsadexContextAdapter
import tv.melsadex.sdk.AdOpportunityTrackerView
import tv.melsadex.sdk.NativeAd
import tv.melsadex.sdk.NativeAdListener
import tv.melsadex.sdk.MelsadexMediationSettings
import tv.melsadex.sdk.MelsadexSDK
import tv.melsadex.sdk.mediation.MelsadexAdapterListener

/**
 * Handle native request and call the Melsadex SDK
 */
open class MelsadexNativeAdapter : MelsadexContextAdapter(), NativeAdListener,
  MelsadexNativeAdMapper.NativeAdMapperListener {

  /**
   * Set in loadNativeAd and read in onAdReceived to build the mapper.
   */
  private lateinit var context: Context
  private var mediationAdLoadCallback: MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback>? =
    null
  private var nativeAd: NativeAd? = null
  /**
   * Holds the per-ad callback that AdMob returns from onSuccess.
   */
  private var nativeAdListener: MediationNativeAdCallback? = null
  private lateinit var nativeAdOptions: NativeAdOptions
  private var publisherListener: MelsadexAdapterListener? = null
  private var trackerView: AdOpportunityTrackerView? = null

  companion object {
    const val TAG = "MelsadexNativeAdapter"
  }

  /**
   * Keeps the tracker view and forwards it to the publisher listener, if one is set.
   */
  override fun adOpportunityTrackerView(trackerView: AdOpportunityTrackerView) {
    this.trackerView = trackerView
    publisherListener?.adOpportunityTrackerView(trackerView)
  }

  override fun loadNativeAd(
    mediationConfiguration: MediationNativeAdConfiguration,
    callback: MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback>
  ) {
    mediationAdLoadCallback = callback
    context = mediationConfiguration.context
    nativeAdOptions =
      mediationConfiguration.nativeAdOptions // Holds the request's native ad options
    // A missing "parameter" fails at !!, and a non-numeric one such as "abc" fails parsing. Either
    // way AdMob gets an invalid-request error and no SDK call is made.
    val pid = try {
      Integer.parseInt(mediationConfiguration.serverParameters.getString("parameter")!!) // Gets the PID string
    } catch (e: Exception) {
      callback.onFailure(
        AdError(
          AdRequest.ERROR_CODE_INVALID_REQUEST,
          "PID is null. aborted.",
          TAG
        )
      )
      return
    }

    val mediationExtras = mediationConfiguration.mediationExtras
    val details = MelsadexMediationSettings.fromBundle(mediationExtras)
    addingContextInfos(details)

    // Looks up an optional publisher listener using the listener key from the request settings.
    publisherListener = setupPublisherListenerIfAvailable(details.adRequestSettings.listenerKey)

    val nativePlacement = MelsadexSDK.createNativePlacement(
      context,
      pid,
      details.adPlacementSettings
    )

    // Results arrive through this adapter's NativeAdListener methods.
    nativePlacement.requestAd(details.adRequestSettings, this)
  }

  /**
   * The numeric code is ignored; the AdMob error code is derived only from the description text.
   */
  override fun onAdError(code: Int, description: String) {
    mediationAdLoadCallback?.onFailure(
      AdError(
        MelsadexAdMobErrorMapper.map(description),
        description,
        TAG
      )
    )
  }

  override fun onAdReceived(nativeAd: NativeAd) {
    this.nativeAd = nativeAd
    // The mapper is not stored. Its constructor maps at once and may call onMappingSuccess or
    // onMappingFailed before it returns.
    MelsadexNativeAdMapper(
      context,
      nativeAd,
      nativeAdOptions,
      this
    )
  }

  override fun onFailToReceiveAd(failReason: String) {
    mediationAdLoadCallback?.onFailure(
      AdError(
        MelsadexAdMobErrorMapper.map(failReason),
        failReason,
        TAG
      )
    )
  }

  /**
   * A null message is replaced by "Mapping failed" for both the mapped code and the text.
   */
  override fun onMappingFailed(message: String?) {
    if (message != null) {
      mediationAdLoadCallback?.onFailure(
        AdError(
          MelsadexAdMobErrorMapper.map(message),
          message,
          TAG
        )
      )
    } else {
      mediationAdLoadCallback?.onFailure(
        AdError(
          MelsadexAdMobErrorMapper.map("Mapping failed"),
          "Mapping failed",
          TAG
        )
      )
    }
  }

  override fun onMappingSuccess(adMapper: MelsadexNativeAdMapper) {
    // AdMob's onSuccess returns the per-ad callback, which is kept for the ad's lifetime.
    nativeAdListener = mediationAdLoadCallback?.onSuccess(adMapper)
  }
}
