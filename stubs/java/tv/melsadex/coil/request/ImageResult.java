// Stands in for the image result of the Coil library shaded into the Melsadex SDK (tv.melsadex.coil.request),
// which the bundled sources lack: a SuccessResult or an ErrorResult.
package tv.melsadex.coil.request;

public abstract class ImageResult {
}
