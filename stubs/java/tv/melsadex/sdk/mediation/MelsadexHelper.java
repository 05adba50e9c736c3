// Stands in for the Melsadex SDK's mediation helper (tv.melsadex.sdk.mediation), which the bundled SDK sources
// lack: it keeps the publisher's listeners (weakly) under the keys it hands out, so that the adapter
// finds a listener by the key set in MelsadexMediationSettings.
package tv.melsadex.sdk.mediation;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public final class MelsadexHelper {

    private static final Map<Integer, WeakReference<MelsadexAdapterListener>> listeners = new HashMap<>();
    private static int lastKey = 0;

    public static synchronized int attachListener(MelsadexAdapterListener listener) {
        listeners.put(++lastKey, new WeakReference<>(listener));
        return lastKey;
    }

    public static synchronized MelsadexAdapterListener getListener(int key) {
        WeakReference<MelsadexAdapterListener> listener = listeners.get(key);
        return listener != null ? listener.get() : null;
    }
}
