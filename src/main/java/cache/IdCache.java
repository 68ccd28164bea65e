package cache;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps a record id to the one live object holding that record, so every part of the app shares it.
 */
public class IdCache {
    private final Map<Long, Object> objects = new HashMap<>();

    public synchronized Object get(Long id) {
        return objects.get(id);
    }

    public synchronized void put(Long id, Object object) {
        objects.put(id, object);
    }

    public synchronized void remove(Long id) {
        objects.remove(id);
    }
}
