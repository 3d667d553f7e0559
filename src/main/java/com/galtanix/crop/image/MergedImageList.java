package com.galtanix.crop.image;

import android.net.Uri;

import java.util.Arrays;
import java.util.Comparator;
import java.util.PriorityQueue;

/**
 * Presents several ImageSources as one list merged by each item's size(). Items are pulled from
 * the sources only as far as the highest index requested so far, and the order already produced is
 * remembered in runs so earlier indexes can be answered without the queue.
 */
public class MergedImageList implements ImageSource {
    private final ImageSource[] sources;

    // The ImageItems in this queue are from each ImageSource. The next
    // call to getImage will take the ImageItem that comes first in sort order.
    private final PriorityQueue<SourceEntry> queue;

    // We record the sequence of items produced by each source. For example, if
    // the sources are: A1 B1 B2 B3 A2 A3 A4, then "runs" will be filled with
    //     {(0, 1), (1, 3), (0, 3)}.
    // The format is such that runs[i] >> 32 is the source index and
    // runs[i] & 0xffffffff is the "run length".
    private long[] runs;
    private int runCount;

    // This array is set by getImage(int). It records for each source how many
    // of its items lie in the runs before the requested index.
    private int[] consumed;

    // lastSource is the source index of the most recently polled element,
    // or -1 if no element has been polled yet.
    private int lastSource;

    /**
     * Each source with at least one item puts its first item into the queue here, so the queue
     * holds at most one pending item per source.
     */
    public MergedImageList(ImageSource sources[], int sortOrder) {
        // create a defensive copy
        this.sources = sources.clone();
        // sortOrder 1 selects ascending order, anything else descending
        queue = new PriorityQueue<SourceEntry>(4,
                sortOrder == 1 ? new AscendingComparator()
                        : new DescendingComparator());
        runs = new long[16];
        runCount = 0;
        consumed = new int[this.sources.length];
        lastSource = -1;

        // initialize the priority queue by putting the first element of
        // each source to the queue.
        queue.clear();
        int length = this.sources.length;
        for(int i=0; i < length; i++) {
            ImageSource source =  this.sources[i];
            SourceEntry entry = new SourceEntry(source, i);
            if (entry.advance()) queue.add(entry);
        }
    }

    /**
     * Takes the next item in merged order and logs it. An item from the same source as the
     * previous one lengthens the last run instead of adding a new one. The array doubles when
     * full: 16, 32, 64 and so on.
     */
    private SourceEntry pollNext() {
        SourceEntry entry = queue.poll();
        if(entry == null) return null;

        if(entry.sourceIndex == lastSource) {
            // The length sits in the low 32 bits, so incrementing the whole long adds one to the
            // length and leaves the source index untouched.
            runs[runCount - 1]++;
        } else {
            lastSource = entry.sourceIndex;
            if(runs.length == runCount) {
                long[] newRuns = new long[runCount * 2];
                System.arraycopy(runs, 0, newRuns, 0, runCount);
                runs = newRuns;

            }
            //noinspection PointlessBitwiseExpression
            runs[runCount++] = ((long) lastSource << 32) | (1L);
        }
        return entry;
    }

    /**
     * Walks the recorded runs first. With runs {(0,1),(1,3),(0,3)} and index 5, the third run
     * starts at merged index 4 and consumed[0] is 1, so the position in source 0 is 5 - 4 + 1 = 2,
     * the item A3.
     */
    @Override
    public ImageItem getImage(int index) {
        if(index < 0 || index >= size())
            throw new IndexOutOfBoundsException("index " + index
                    + " out of range max is " + size());

        Arrays.fill(consumed, 0);
        int nextInRun = 0;
        int nextIndex = 0;
        for (int endIndex = runCount; nextInRun < endIndex; ++nextInRun) {
            long run = runs[nextInRun];
            //noinspection PointlessBitwiseExpression
            int length = (int) ((run & 0xffffffffL));
            int srcIndex = (int) (run >> 32);
            int newNextIndex = nextIndex + length;
            if (newNextIndex > index) {
                int posInSource = index - nextIndex + consumed[srcIndex];
                return sources[srcIndex].getImage(posInSource);
            } else {
                consumed[srcIndex] += length;
                nextIndex = newNextIndex;
            }
        }
        // the element is not in any of "run". It should be the first element
        // of some source in the priority queue.
        while(true) {
            // Past the recorded runs, polls and logs items until the requested index is reached.
            // Returns null once every source is exhausted. Each polled entry goes back into the
            // queue if its source has another item.
            SourceEntry entry = pollNext();
            if(entry == null) return null;
            if(nextIndex == index) {
                ImageItem image = entry.image;
                if(entry.advance()) queue.add(entry);
                return image;
            }
            if(entry.advance()) queue.add(entry);
            nextIndex++;
        }
    }

    @Override
    public ImageItem findImage(Uri uri) {
        for(ImageSource source : sources) {
            ImageItem image = source.findImage(uri);
            if (image != null) return image;
        }
        return null;
    }

    /**
     * Equal ranks fall back to the source index, so the lower-indexed source comes first.
     */
    private static class AscendingComparator implements Comparator<SourceEntry> {
        public int compareAscending(SourceEntry e1, SourceEntry e2) {
            if (e1.rank != e2.rank) return e1.rank < e2.rank ? -1 : 1;
            return e1.sourceIndex - e2.sourceIndex;
        }

        @Override
        public int compare(SourceEntry e1, SourceEntry e2) {
            return compareAscending(e1, e2);
        }
    }

    /**
     * Only the rank order is reversed; ties still put the lower-indexed source first.
     */
    private static class DescendingComparator implements Comparator<SourceEntry> {
        public int compareDescending(SourceEntry e1, SourceEntry e2) {
            if (e1.rank != e2.rank) return e1.rank < e2.rank ? 1 : -1;
            return e1.sourceIndex - e2.sourceIndex;
        }

        @Override
        public int compare(SourceEntry e1, SourceEntry e2) {
            return compareDescending(e1, e2);
        }
    }

    /**
     * position starts at -1, so the first advance() loads item 0. A source of size 0 never yields
     * an entry.
     */
    private static class SourceEntry {
        int sourceIndex;
        long rank;
        // Before the entry is returned by pollNext(), it contains the image
        // to return. Otherwise, it contains the next image to be returned
        // from the associated source.
        ImageItem image;
        private int position = -1;
        private final ImageSource source;

        public SourceEntry(ImageSource source, int sourceIndex) {
            this.source = source;
            this.sourceIndex = sourceIndex;
        }
        public boolean advance() {
            if (position >= source.size() - 1) return false;
            image = source.getImage(++position);
            rank = image.size();
            return true;
        }
    }

    @Override
    public void close() {
        for (ImageSource s : sources) s.close();
    }

    /**
     * Recomputed from the sources on every call.
     */
    @Override
    public int size() {
        int sum = 0;
        for(ImageSource source : sources) sum += source.size();
        return sum;
    }
}
