/*
 * Turns a Melsadex NativeAd into an AdMob UnifiedNativeAdMapper so AdMob mediation can render it.
 * Mapping runs from the constructor. It needs a title plus either a main image or a video. It
 * copies the text assets, builds a MediaView and an AdChoices view, and then resolves the icon.
 * The icon is either kept as a URL or loaded as a bitmap on a background coroutine. The listener
 * gets exactly one success or failure callback per mapper. Later, when AdMob calls trackViews with
 * the publisher's views, each clickable view is bound to its Melsadex component, and the container
 * is registered together with its lifecycle.
 */
package tv.melsadex.adapter.admob.nativead

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView

import androidx.lifecycle.findViewTreeLifecycleOwner

import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper
import com.google.android.gms.ads.nativead.NativeAdOptions

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import tv.melsadex.coil.request.ErrorResult
import tv.melsadex.coil.request.ImageRequest
import tv.melsadex.coil.request.SuccessResult
import tv.melsadex.sdk.NativeAd
import tv.melsadex.sdk.android.R
import tv.melsadex.sdk.renderer.MediaView
import tv.melsadex.sdk.renderer.bind
import tv.melsadex.sdk.utils.CoilLoader
import tv.melsadex.sdk.utils.SafeDispatcherContexts
import tv.melsadex.sdk.utils.ViewUtils
import tv.melsadex.sdk.utils.logger.MelsadexLog
import tv.melsadex.sdk.utils.sumologger.SumoLogger

class MelsadexNativeAdMapper(
  private val context: Context,
  val nativeAd: NativeAd,
  private val options: NativeAdOptions,
  private val mapperListener: NativeAdMapperListener
) : UnifiedNativeAdMapper() {

  /**
   * Receives the outcome of the mapping started in the constructor; success is also reported when
   * only the icon fails to load.
   */
  interface NativeAdMapperListener {
    fun onMappingSuccess(adMapper: MelsadexNativeAdMapper)
    fun onMappingFailed(message: String?)
  }

  companion object {
    private const val TAG = "MelsadexNativeAdMapper"
  }

  /**
   * Both flags make the Melsadex SDK handle clicks and impressions itself. mapNativeAd runs inside
   * the constructor, so a listener callback may fire before construction finishes.
   */
  init {
    overrideClickHandling = true
    overrideImpressionRecording = true
    mapNativeAd()
  }

  /**
   * Called by AdMob once the publisher's native ad views are registered, after mapping has
   * succeeded.
   */
  override fun trackViews(
    containerView: View,
    clickableAssetViews: MutableMap<String, View>,
    nonClickableAssetViews: MutableMap<String, View>
  ) {
    // Base tracking runs first, then each clickable asset view is bound to its Melsadex component.
    super.trackViews(containerView, clickableAssetViews, nonClickableAssetViews)

    // Keys are AdMob's native asset ids
    clickableAssetViews.forEach {
      // Keys outside this list are ignored, and views in nonClickableAssetViews are never bound.
      when (it.key) {
        "3001" -> it.value.bind(nativeAd.title)
        "3002" -> it.value.bind(nativeAd.callToAction)
        "3003" -> it.value.bind(nativeAd.icon)
        "3004" -> it.value.bind(nativeAd.body)
        "3005" -> it.value.bind(nativeAd.advertiser)
        "3007" -> it.value.bind(nativeAd.price)
        "3008" -> it.value.bind(nativeAd.mainImage)
        "3009" -> it.value.bind(nativeAd.starRating)
        "3011" -> it.value.bind(nativeAd.adChoices)
      }
    }

    nativeAd.registerContainerView(containerView)

    // The view-tree lifecycle owner is found by walking up the parent views, so the lookup is
    // deferred to the first layout pass. The listener removes itself so registration happens once;
    // if no owner is found, null is passed.
    containerView.viewTreeObserver.addOnGlobalLayoutListener(object :
      ViewTreeObserver.OnGlobalLayoutListener {
      override fun onGlobalLayout() {
        containerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        this@MelsadexNativeAdMapper.nativeAd.registerLifecycle(containerView.findViewTreeLifecycleOwner()?.lifecycle)
      }
    })
  }

  private fun mapNativeAd() {
    // Without a title, or without both a main image and a video, the mapper reports "no headline
    // found" and sets no assets.
    if (nativeAd.title != null && (nativeAd.mainImage != null || nativeAd.videoComponent != null)) {
      headline = nativeAd.title!!.text

      val mediaView = MediaView(context)

      mediaView.mediaScale = nativeAd.mediaScale

      // When both a main image and a video exist, the main image wins.
      if (nativeAd.mainImage != null) {
        mediaView.bind(nativeAd.mainImage)
      } else if (nativeAd.videoComponent != null) {
        mediaView.bind(nativeAd.videoComponent)
      }

      setMediaView(mediaView)

      nativeAd.body?.let { body = it.text }
      nativeAd.advertiser?.let { advertiser = it.text }
      nativeAd.callToAction?.let { callToAction = it.text }
      nativeAd.price?.let { price = it.text }
      // A text such as "4.5" becomes 4.5. Text that fails to parse, such as "four", is logged and
      // leaves starRating unset, and mapping continues.
      nativeAd.starRating?.let {
        try {
          starRating = it.text.toDouble()
        } catch (e: Exception) {
          MelsadexLog.e(TAG, "Fail to parse stars rating number: " + e.message)
        }
      }

      if (nativeAd.adChoices != null) {
        adChoicesContent = createAdChoicesView(context)
      }

      if (nativeAd.icon == null) {
        mapperListener.onMappingSuccess(this)
        return
      }

      // When the publisher asks for URLs, the icon carries only the parsed URI, with a null
      // drawable and scale 1.0, and success is reported synchronously.
      if (options.shouldReturnUrlsForImageAssets()) {
        val icon = MelsadexNativeMappedImage(null, Uri.parse(nativeAd.icon?.url), 1.0)
        this@MelsadexNativeAdMapper.icon = icon
        mapperListener.onMappingSuccess(this)
      } else {
        // Icon needs to be loaded asynchronously (background thread)
        CoroutineScope(SafeDispatcherContexts.IO).launch {
          val loader = CoilLoader.imageLoader(context)
          val request = ImageRequest.Builder(context)
            .data(nativeAd.icon?.url)
            .build()
          when (val result = loader.execute(request)) {
            is SuccessResult -> {
              val iconBitmap = (result.drawable as? BitmapDrawable)?.bitmap
              val icon = MelsadexNativeMappedImage(
                BitmapDrawable(context.resources, iconBitmap),
                Uri.parse(nativeAd.icon?.url),
                1.0
              )
              this@MelsadexNativeAdMapper.icon = icon
            }

            is ErrorResult -> {
              MelsadexLog.e(
                TAG,
                "Failed to get icon ${nativeAd.icon?.url} : ${result.throwable.message}"
              )
              // Also reports the failure remotely when a logger instance exists.
              SumoLogger.getLatestInstance()?.sendError(
                "$TAG.mapNativeAd",
                "Admob failed to get icon ${nativeAd.icon?.url}",
                result.throwable
              )
            }
          }

          // Call back on main thread
          withContext(SafeDispatcherContexts.main) {
            mapperListener.onMappingSuccess(this@MelsadexNativeAdMapper)
          }
        }
      }
    } else {
      mapperListener.onMappingFailed("no headline found")
    }
  }

  private fun createAdChoicesView(context: Context): View {
    // Add ad choices icon
    val view = ImageView(context)
    // An 8dp padding is converted to pixels for the device density and applied on all four sides
    // of the AdChoices icon.
    val padding = ViewUtils.dpToPx(context, 8)
    view.setPadding(padding, padding, padding, padding)
    view.setImageResource(R.drawable.melsadex_ic_adchoices)
    return view
  }
}
