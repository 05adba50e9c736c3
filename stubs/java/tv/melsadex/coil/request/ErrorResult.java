// Stands in for the error result of the Coil library shaded into the Melsadex SDK (tv.melsadex.coil.request),
// which the bundled sources lack.
package tv.melsadex.coil.request;

public class ErrorResult extends ImageResult {

    private final Throwable throwable;

    public ErrorResult(Throwable throwable) {
        this.throwable = throwable;
    }

    public Throwable getThrowable() {
        return throwable;
    }
}
