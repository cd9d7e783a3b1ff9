package nightmare.launcher;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds up to capacity values by key. Past it, the least recently used one is dropped.
 */
public final class LruCache {

	private final Map<Long, Object> values;

	public LruCache(int capacity) {
		this.values = new LinkedHashMap<>(16, 0.75f, true) {
			@Override
			protected boolean removeEldestEntry(Map.Entry<Long, Object> eldest) {
				return size() > capacity;
			}
		};
	}

	public Object get(long key) {
		return values.get(key);
	}

	public void put(Object value, long key) {
		values.put(key, value);
	}

	public void clear() {
		values.clear();
	}

}
