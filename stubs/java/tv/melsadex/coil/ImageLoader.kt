// Stands in for the image loader of the Coil library shaded into the Melsadex SDK (tv.melsadex.coil), which
// the bundled sources lack (Kotlin, for its suspend function): it hands the request on to Glide.
package tv.melsadex.coil

import android.content.Context
import com.bumptech.glide.Glide
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tv.melsadex.coil.request.ErrorResult
import tv.melsadex.coil.request.ImageRequest
import tv.melsadex.coil.request.ImageResult
import tv.melsadex.coil.request.SuccessResult

class ImageLoader(private val context: Context) {
    suspend fun execute(request: ImageRequest): ImageResult = withContext(Dispatchers.IO) {
        try {
            SuccessResult(Glide.with(context).load(request.data).submit().get())
        } catch (e: Exception) {
            ErrorResult(e)
        }
    }
}
