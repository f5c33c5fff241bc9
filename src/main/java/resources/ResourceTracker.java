/*
 * Keeps a lock object, an ordered tag map, an ordered set of closeables and a volatile closed flag
 * together, plus a helper that closes one resource.
 */
package resources;

import androidx.lifecycle.viewmodel.internal.SynchronizedObject;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

public final class ResourceTracker {
    public final SynchronizedObject registry = new SynchronizedObject();
    public final LinkedHashMap tagMap = new LinkedHashMap();
    public final LinkedHashSet closeableSet = new LinkedHashSet();
    public volatile boolean closed;

    /**
     * Null is ignored; any exception thrown by close is rethrown wrapped in a RuntimeException
     * rather than swallowed.
     */
    public static final void closeQuietly(AutoCloseable autoCloseable) {
        if (autoCloseable != null) {
            try {
                autoCloseable.close();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }
}
