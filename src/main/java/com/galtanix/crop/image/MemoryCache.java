/*
 * A bounded cache that keeps at most capacity values strongly, in least-recently-accessed order,
 * and weakly remembers every value ever put. An evicted value can still be returned by get while
 * something else keeps it alive. Both maps are keyed alike, and each call first drains the
 * reference queue so keys whose values were collected leave the weak map. All public methods are
 * synchronized on the cache.
 */
package com.galtanix.crop.image;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class MemoryCache<K, V> {
    private final HashMap<K, KeyedWeakRef<K, V>> refs;
    private final HashMap<K, V> values;
    private ReferenceQueue<V> refQueue;

    public MemoryCache(final int capacity) {
        refs = new HashMap<K, KeyedWeakRef<K, V>>();
        // Access order is set by the third argument, so get also refreshes an entry. With capacity
        // 2, put A, put B, get A, put C evicts B, not A.
        values = new LinkedHashMap<K, V>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > capacity;
            }
        };
        refQueue = new ReferenceQueue<V>();
    }

    @SuppressWarnings("unchecked")
    private void purgeCleared() {
        // Each cleared weak reference carries its key, so the matching weak-map entry can be
        // dropped without scanning.
        KeyedWeakRef<K, V> ref = (KeyedWeakRef<K, V>) refQueue.poll();
        while (ref != null) {
            refs.remove(ref.key);
            ref = (KeyedWeakRef<K, V>) refQueue.poll();
        }
    }

    public synchronized V get(K key) {
        purgeCleared();
        V value = values.get(key);
        // A miss in the strong map falls back to the weak reference, whose get() yields null once
        // the value has been collected.
        if (value == null) {
            KeyedWeakRef<K, V> ref = refs.get(key);
            value = ref == null ? null : ref.get();
        }
        return value;
    }

    public synchronized V put(K key, V value) {
        purgeCleared();
        values.put(key, value);
        KeyedWeakRef<K, V> ref = refs.put(key,
                new KeyedWeakRef<K, V>(key, value, refQueue));
        // Returns the value previously stored under the key if it has not been collected yet,
        // otherwise null.
        return ref == null ? null : ref.get();
    }

    public synchronized void clear() {
        values.clear();
        refs.clear();
        // A fresh queue means references cleared after this call land in the old, never-polled
        // queue, so they cannot remove keys put afterwards.
        refQueue = new ReferenceQueue<V>();
    }

    private static class KeyedWeakRef<K, V> extends WeakReference<V> {
        K key;
        public KeyedWeakRef(K key, V value, ReferenceQueue<V> queue) {
            super(value, queue);
            this.key = key;
        }
    }
}
