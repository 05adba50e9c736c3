package androidx.core.graphics;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for a minified library helper: "x" is an obfuscated class name that no published
 * androidx.core holds. Its a(Object[]) turns the given items into a list; the SingletonList*
 * classes use it to build a one-item list.
 */
public final class x {

    private x() {
    }

    public static List a(Object[] items) {
        return Collections.unmodifiableList(Arrays.asList(items));
    }
}
