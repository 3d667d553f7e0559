/*
 * Stand-in for the support library's size-bounded cache under its shrunk name: a(key) gets,
 * a(key, value) puts, a() empties it, b(key, value) is the size of an entry. It hands on to
 * android.util.LruCache, which does that work.
 */
package android.support.v4.c;

import android.util.LruCache;

public class e<K, V> extends LruCache<K, V> {

    public e(int maxSize) {
        super(maxSize);
    }

    public final V a(K key) {
        return get(key);
    }

    public final V a(K key, V value) {
        return put(key, value);
    }

    public final void a() {
        evictAll();
    }

    protected int b(K key, V value) {
        return 1;
    }

    @Override
    protected final int sizeOf(K key, V value) {
        return b(key, value);
    }
}
