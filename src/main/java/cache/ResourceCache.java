package cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Resources the screens load once and share (by resource id), dropped when the main screen goes
 * or a new one starts, so a theme change loads them again.
 */
public final class ResourceCache {

    private static final Map<Integer, Object> CACHE = new ConcurrentHashMap<>();

    private ResourceCache() {
    }

    public static void reset() {
        CACHE.clear();
    }
}
