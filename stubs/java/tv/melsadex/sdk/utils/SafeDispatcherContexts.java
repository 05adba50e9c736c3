// Stands in for the Melsadex SDK's coroutine contexts (tv.melsadex.sdk.utils), which the bundled SDK sources
// lack: the IO and main dispatchers, with failures of a launched job logged instead of thrown.
package tv.melsadex.sdk.utils;

import android.util.Log;

import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.CoroutineExceptionHandlerKt;
import kotlinx.coroutines.Dispatchers;
import kotlin.coroutines.CoroutineContext;

public final class SafeDispatcherContexts {

    private static final CoroutineExceptionHandler LOG_FAILURE = CoroutineExceptionHandlerKt.CoroutineExceptionHandler(
            (context, throwable) -> {
                Log.e("SafeDispatcherContexts", "Coroutine failed", throwable);
                return kotlin.Unit.INSTANCE;
            });

    public static final CoroutineContext IO = Dispatchers.getIO().plus(LOG_FAILURE);
    public static final CoroutineContext main = Dispatchers.getMain().plus(LOG_FAILURE);
}
