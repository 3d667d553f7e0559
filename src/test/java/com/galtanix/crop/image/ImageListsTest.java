/*
 * Runs MemoryCache and MergedImageList under Robolectric, using stub sources whose items report
 * only a size, so that order is checked without any pictures.
 */
package com.galtanix.crop.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageListsTest {

    @Test
    public void memoryCacheKeepsEvictedValuesWhileTheyAreHeld() {
        // With capacity 1 the second put evicts first, yet get still returns it because the test
        // holds it.
        MemoryCache<String, Object> cache = new MemoryCache<String, Object>(1);
        Object first = new Object();
        Object second = new Object();
        cache.put("first", first);
        cache.put("second", second);
        assertSame(first, cache.get("first"));
        assertSame(second, cache.get("second"));
        // put returns the value it replaced.
        assertSame(first, cache.put("first", second));
        cache.clear();
        // clear drops even held values.
        assertNull(cache.get("second"));
    }

    /**
     * Each item's size is sizes[index]; every other method returns null, false or nothing.
     */
    private static ImageSource source(final long... sizes) {
        return new ImageSource() {
            @Override
            public ImageItem getImage(final int index) {
                return new ImageItem() {
                    @Override
                    public Bitmap getBitmap(int targetWidth, int targetHeight) {
                        return null;
                    }

                    @Override
                    public Bitmap getThumbnail(boolean crop) {
                        return null;
                    }

                    @Override
                    public boolean setRotation(int rotation) {
                        return false;
                    }

                    @Override
                    public long size() {
                        return sizes[index];
                    }
                };
            }

            @Override
            public ImageItem findImage(Uri uri) {
                return null;
            }

            @Override
            public void close() {
            }

            @Override
            public int size() {
                return sizes.length;
            }
        };
    }

    @Test
    public void mergedImageListOrdersTheSourcesItemsBySize() {
        Uri uri = Uri.parse("file:///photo.jpg");
        // Two stub sources of three items each, plus one URI image, give 7 items; the URI item
        // reports size 0.
        MergedImageList list = new MergedImageList(new ImageSource[] {source(9, 5, 1),
                source(8, 7, 2), new UriImageSource(null, uri)}, 2);
        assertEquals(7, list.size());
        // Asked out of order, so that later answers come from the recorded runs.
        long[] expected = {9, 8, 7, 5, 2, 1, 0};
        // The order is by size, largest first, across sources: 9 and 8 from the heads, then 7 from
        // the second source, then 5.
        for (int index : new int[] {4, 0, 3, 6, 1, 5, 2})
            assertEquals(expected[index], list.getImage(index).size());
        // findImage returns the same item object that the list hands out by index.
        assertSame(list.getImage(6), list.findImage(uri));
    }
}
