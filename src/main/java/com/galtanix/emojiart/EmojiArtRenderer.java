/*
 * Turns a bitmap into a mosaic in which each source pixel becomes a 15 by 15 cell. Each cell is
 * filled with the pixel's colour reduced to four levels per channel, and an emoji drawable chosen
 * for that reduced colour is drawn on top. The reduced colour picks a group of drawable ids from a
 * 64-entry table, and the cell's row and column pick one id inside that group. Decoded emoji
 * bitmaps are kept in a byte-limited LRU cache for the length of one call, and a caller-supplied
 * task gets a percentage after each row.
 */
package com.galtanix.emojiart;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.util.LruCache;

/**
 * Has only static members: the colour-to-emoji tables and one rendering method, which keeps all
 * its working state in locals.
 */
public class EmojiArtRenderer {
  /**
   * Each group lists the drawable ids that can stand for one reduced colour, from 2 to 6 ids per
   * group. Some ids appear in more than one group; for example e_1f42c is in groups 11 and 27.
   * Because the cache is keyed by resource id, such a drawable is decoded only once.
   */
  private final static int[] emojiGroup1 = new int[]{
      R.drawable.e_1f393, R.drawable.e_1f3a5, R.drawable.e_1f482, R.drawable.e_1f4a3, R.drawable.e_2660, R.drawable.e_2663
  };
  private final static int[] emojiGroup2 = new int[]{
      R.drawable.e_1f4f1, R.drawable.e_1f688
  };
  private final static int[] emojiGroup3 = new int[]{
      R.drawable.e_1f455, R.drawable.e_1f68e
  };
  private final static int[] emojiGroup4 = new int[]{
      R.drawable.e_1f499, R.drawable.e_1f699
  };
  private final static int[] emojiGroup5 = new int[]{
      R.drawable.e_1f334, R.drawable.e_1f335
  };
  private final static int[] emojiGroup6 = new int[]{
      R.drawable.e_1f38d, R.drawable.e_1f69b
  };
  private final static int[] emojiGroup7 = new int[]{
      R.drawable.e_1f41f, R.drawable.e_1f46e
  };
  private final static int[] emojiGroup8 = new int[]{
      R.drawable.e_1f30e, R.drawable.e_267f
  };
  private final static int[] emojiGroup9 = new int[]{
      R.drawable.e_267b, R.drawable.e_2705
  };
  private final static int[] emojiGroup10 = new int[]{
      R.drawable.e_1f40d, R.drawable.e_1f438
  };
  private final static int[] emojiGroup11 = new int[]{
      R.drawable.e_1f42c, R.drawable.e_1f457
  };
  private final static int[] emojiGroup12 = new int[]{
      R.drawable.e_1f433, R.drawable.e_1f698
  };
  private final static int[] emojiGroup13 = new int[]{
      R.drawable.e_1f384, R.drawable.e_1f49a
  };
  private final static int[] emojiGroup14 = new int[]{
      R.drawable.e_1f331, R.drawable.e_1f50b
  };
  private final static int[] emojiGroup15 = new int[]{
      R.drawable.e_1f420, R.drawable.e_1f472
  };
  private final static int[] emojiGroup16 = new int[]{
      R.drawable.e_1f3ca, R.drawable.e_1f6a3
  };
  private final static int[] emojiGroup17 = new int[]{
      R.drawable.e_1f369, R.drawable.e_1f3c8, R.drawable.e_1f45e
  };
  private final static int[] emojiGroup18 = new int[]{
      R.drawable.e_1f346, R.drawable.e_1f52e
  };
  private final static int[] emojiGroup19 = new int[]{
      R.drawable.e_1f47f, R.drawable.e_1f608
  };
  private final static int[] emojiGroup20 = new int[]{
      R.drawable.e_1f233, R.drawable.e_1f685
  };
  private final static int[] emojiGroup21 = new int[]{
      R.drawable.e_1f3ae, R.drawable.e_1f40a, R.drawable.e_1f4fa
  };
  private final static int[] emojiGroup22 = new int[]{
      R.drawable.e_1f31a, R.drawable.e_1f426, R.drawable.e_1f47d, R.drawable.e_1f4be, R.drawable.e_1f4de, R.drawable.e_1f68a
  };
  private final static int[] emojiGroup23 = new int[]{
      R.drawable.e_1f310, R.drawable.e_2693
  };
  private final static int[] emojiGroup24 = new int[]{
      R.drawable.e_1f3b5, R.drawable.e_1f4ba
  };
  private final static int[] emojiGroup25 = new int[]{
      R.drawable.e_1f332, R.drawable.e_1f34f
  };
  private final static int[] emojiGroup26 = new int[]{
      R.drawable.e_1f422, R.drawable.e_1f432
  };
  private final static int[] emojiGroup27 = new int[]{
      R.drawable.e_1f3ac, R.drawable.e_1f42c
  };
  private final static int[] emojiGroup28 = new int[]{
      R.drawable.e_1f4bb, R.drawable.e_1f4d8
  };
  private final static int[] emojiGroup29 = new int[]{
      R.drawable.e_1f41b, R.drawable.e_1f452
  };
  private final static int[] emojiGroup30 = new int[]{
      R.drawable.e_1f340, R.drawable.e_1f343
  };
  private final static int[] emojiGroup31 = new int[]{
      R.drawable.e_1f4b6, R.drawable.e_1f6b4
  };
  private final static int[] emojiGroup32 = new int[]{
      R.drawable.e_1f3bd, R.drawable.e_1f68d
  };
  private final static int[] emojiGroup33 = new int[]{
      R.drawable.e_1f4d5, R.drawable.e_23f0, R.drawable.e_260e
  };
  private final static int[] emojiGroup34 = new int[]{
      R.drawable.e_1f377, R.drawable.e_1f392, R.drawable.e_1f48b
  };
  private final static int[] emojiGroup35 = new int[]{
      R.drawable.e_1f337, R.drawable.e_1f347
  };
  private final static int[] emojiGroup36 = new int[]{
      R.drawable.e_1f52f, R.drawable.e_2614
  };
  private final static int[] emojiGroup37 = new int[]{
      R.drawable.e_1f358, R.drawable.e_1f3c0, R.drawable.e_1f4a9
  };
  private final static int[] emojiGroup38 = new int[]{
      R.drawable.e_1f419, R.drawable.e_1f479
  };
  private final static int[] emojiGroup39 = new int[]{
      R.drawable.e_1f43d, R.drawable.e_1f45a
  };
  private final static int[] emojiGroup40 = new int[]{
      R.drawable.e_1f47e, R.drawable.e_1f49c
  };
  private final static int[] emojiGroup41 = new int[]{
      R.drawable.e_1f3a8, R.drawable.e_1f4b0, R.drawable.e_1f69a
  };
  private final static int[] emojiGroup42 = new int[]{
      R.drawable.e_1f348, R.drawable.e_1f434, R.drawable.e_1f435
  };
  private final static int[] emojiGroup43 = new int[]{
      R.drawable.e_1f480, R.drawable.e_1f4f7, R.drawable.e_1f508, R.drawable.e_1f5ff, R.drawable.e_1f690, R.drawable.e_1f694
  };
  private final static int[] emojiGroup44 = new int[]{
      R.drawable.e_1f36c, R.drawable.e_1f3b5
  };
  private final static int[] emojiGroup45 = new int[]{
      R.drawable.e_1f333, R.drawable.e_1f3be
  };
  private final static int[] emojiGroup46 = new int[]{
      R.drawable.e_1f350, R.drawable.e_1f4d7
  };
  private final static int[] emojiGroup47 = new int[]{
      R.drawable.e_1f33f, R.drawable.e_1f375
  };
  private final static int[] emojiGroup48 = new int[]{
      R.drawable.e_1f48e, R.drawable.e_2744
  };
  private final static int[] emojiGroup49 = new int[]{
      R.drawable.e_1f34e, R.drawable.e_1f460, R.drawable.e_1f47a
  };
  private final static int[] emojiGroup50 = new int[]{
      R.drawable.e_1f349, R.drawable.e_1f444, R.drawable.e_1f697
  };
  private final static int[] emojiGroup51 = new int[]{
      R.drawable.e_1f380, R.drawable.e_1f459
  };
  private final static int[] emojiGroup52 = new int[]{
      R.drawable.e_1f496, R.drawable.e_1f498
  };
  private final static int[] emojiGroup53 = new int[]{
      R.drawable.e_1f383, R.drawable.e_1f621, R.drawable.e_26d4
  };
  private final static int[] emojiGroup54 = new int[]{
      R.drawable.e_1f341, R.drawable.e_1f351, R.drawable.e_1f363
  };
  private final static int[] emojiGroup55 = new int[]{
      R.drawable.e_1f302, R.drawable.e_1f33a, R.drawable.e_1f380
  };
  private final static int[] emojiGroup56 = new int[]{
      R.drawable.e_1f45b, R.drawable.e_1f6ba
  };
  private final static int[] emojiGroup57 = new int[]{
      R.drawable.e_1f31e, R.drawable.e_1f34a, R.drawable.e_1f458
  };
  private final static int[] emojiGroup58 = new int[]{
      R.drawable.e_1f354, R.drawable.e_1f364, R.drawable.e_1f68c
  };
  private final static int[] emojiGroup59 = new int[]{
      R.drawable.e_1f437, R.drawable.e_1f445
  };
  private final static int[] emojiGroup60 = new int[]{
      R.drawable.e_1f338, R.drawable.e_1f45a, R.drawable.e_1f645
  };
  private final static int[] emojiGroup61 = new int[]{
      R.drawable.e_1f33b, R.drawable.e_1f42f, R.drawable.e_1f4d2, R.drawable.e_1f60a, R.drawable.e_1f695
  };
  private final static int[] emojiGroup62 = new int[]{
      R.drawable.e_1f34b, R.drawable.e_1f424, R.drawable.e_1f431, R.drawable.e_1f477, R.drawable.e_26a0
  };
  private final static int[] emojiGroup63 = new int[]{
      R.drawable.e_1f31d, R.drawable.e_1f34c, R.drawable.e_1f4a1, R.drawable.e_1f696, R.drawable.e_2b50
  };
  private final static int[] emojiGroup64 = new int[]{
      R.drawable.e_1f35a, R.drawable.e_1f40f, R.drawable.e_1f41a, R.drawable.e_1f552, R.drawable.e_1f6bd, R.drawable.e_2709
  };

  // Indexed by quantized color: red * 16 + green * 4 + blue, each channel in 0..3
  private final static int[][] emojiGroupTable = new int[][]{
      emojiGroup1, emojiGroup2, emojiGroup3, emojiGroup4, emojiGroup5, emojiGroup6, emojiGroup7, emojiGroup8, emojiGroup9, emojiGroup10, emojiGroup11, emojiGroup12, emojiGroup13, emojiGroup14, emojiGroup15,
      emojiGroup16, emojiGroup17, emojiGroup18, emojiGroup19, emojiGroup20, emojiGroup21, emojiGroup22, emojiGroup23, emojiGroup24, emojiGroup25, emojiGroup26, emojiGroup27, emojiGroup28, emojiGroup29, emojiGroup30,
      emojiGroup31, emojiGroup32, emojiGroup33, emojiGroup34, emojiGroup35, emojiGroup36, emojiGroup37, emojiGroup38, emojiGroup39, emojiGroup40, emojiGroup41, emojiGroup42, emojiGroup43, emojiGroup44, emojiGroup45,
      emojiGroup46, emojiGroup47, emojiGroup48, emojiGroup49, emojiGroup50, emojiGroup51, emojiGroup52, emojiGroup53, emojiGroup54, emojiGroup55, emojiGroup56, emojiGroup57, emojiGroup58, emojiGroup59, emojiGroup60,
      emojiGroup61, emojiGroup62, emojiGroup63, emojiGroup64
  };

  /**
   * Reads the whole source with getPixel and returns a new ARGB_8888 bitmap 15 times wider and
   * taller than the source. The source is not modified. progressDelegate is called once per source
   * row, so it must not be null.
   */
  public static Bitmap createEmojiMosaic(Context context, Bitmap originalImage, EmojiArtActivity.SaveTask progressDelegate) {
    Resources resources = context.getResources();
    int originalImageWidth = originalImage.getWidth();
    int originalImageHeight = originalImage.getHeight();
    // Fixed side of one cell in output pixels. Both the output size and each cell's rectangle are
    // multiples of this value.
    int emojiImageSize = 15;
    // Output memory grows with the square of the cell size: a 100 by 100 source gives a 1500 by
    // 1500 bitmap, which is 9,000,000 bytes at 4 bytes per pixel.
    Bitmap mosaic = Bitmap.createBitmap(emojiImageSize * originalImageWidth, emojiImageSize * originalImageHeight, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(mosaic);
    // Decoded emoji bitmaps, limited by byte size
    LruCache<Integer, Bitmap> bitmapCache = new LruCache<Integer, Bitmap>(1024 * 1024) {
      @TargetApi(12)
      @Override
      protected int sizeOf(Integer key, Bitmap value) {
        // getByteCount exists only from API 12. Older versions compute the same total from bytes
        // per row times rows, so the 1 MiB budget is counted in bytes on every version.
        if (Build.VERSION.SDK_INT >= 12) {
          return value.getByteCount();
        } else {
          return value.getRowBytes() * value.getHeight();
        }
      }
    };
    // One Paint serves both the background rectangle and the emoji bitmap. Its colour is reset for
    // every cell before the rectangle is drawn.
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    paint.setStyle(Paint.Style.FILL);
    // The rectangle is reused across cells. Top and bottom are set once per row and left and right
    // once per column, so no object is allocated per cell.
    Rect emojiDestinationRect = new Rect();
    for (int row = 0; row < originalImageHeight; row++) {
      int top = row * emojiImageSize;
      emojiDestinationRect.top = top;
      emojiDestinationRect.bottom = top + emojiImageSize;
      for (int column = 0; column < originalImageWidth; column++) {
        int left = column * emojiImageSize;
        emojiDestinationRect.left = left;
        emojiDestinationRect.right = left + emojiImageSize;
        // getPixel returns a packed ARGB int. The shifts below take red from bits 16 to 23, green
        // from bits 8 to 15 and blue from bits 0 to 7.
        int color = originalImage.getPixel(column, row);
        // Each channel is rounded to the nearest level 0..3: 0..42 gives 0, 43..127 gives 1,
        // 128..212 gives 2 and 213..255 gives 3. Alpha is ignored.
        int red = Math.round(((color >>> 16) & 0xff) / 85f);
        int green = Math.round(((color >>> 8) & 0xff) / 85f);
        int blue = Math.round((color & 0xff) / 85f);
        // Turns each level back into a channel value of 0, 85, 170 or 255 with full alpha. For
        // orange (255, 128, 0) the cell is filled with (255, 170, 0). Any transparent parts of the
        // emoji drawn next show this colour.
        paint.setColor(0xff000000 | ((red * 85 & 0xff) << 16) | ((green * 85 & 0xff) << 8) | ((blue * 85) & 0xff));
        canvas.drawRect(emojiDestinationRect, paint);
        // Example: orange (255, 128, 0) gives 3, 2, 0, so index 3*16 + 2*4 + 0 = 56, which is
        // emojiGroup57. Every index stays in 0..63, matching the 64 groups.
        int[] emojiGroup = emojiGroupTable[red * 16 + green * 4 + blue];
        // This works out to (row + column) mod the group size, so neighbouring cells of the same
        // colour cycle through the group along each row and column. For a 2-entry group, row 3 and
        // column 4 give (1 + 4) % 2 = 1, and row 3, column 5 gives 0.
        int emojiResId = emojiGroup[((row % emojiGroup.length) + column) % emojiGroup.length];
        Bitmap emojiBitmap = bitmapCache.get(emojiResId);
        // On a miss the drawable is decoded and stored. If the stored bitmaps then exceed 1 MiB,
        // LruCache evicts the least recently used entries, and those drawables are decoded again
        // the next time a cell needs them.
        if (emojiBitmap == null) {
          emojiBitmap = BitmapFactory.decodeResource(resources, emojiResId);
          bitmapCache.put(emojiResId, emojiBitmap);
        }
        // The bitmap is drawn at its decoded size with its top-left corner on the cell's corner.
        // It is not scaled into emojiDestinationRect.
        canvas.drawBitmap(emojiBitmap, left, top, paint);
      }
      // Reports the finished row's index as a share of the height, truncated by the int cast. For
      // example, row 49 of 200 gives 24. Because row stays below the height, the value reported
      // here is at most 99.
      progressDelegate.reportProgress((int) (100.0f * row / originalImageHeight));
    }
    // Empties the cache so it holds no decoded emoji once the method returns; the mosaic is the
    // only bitmap returned.
    bitmapCache.evictAll();
    return mosaic;
  }
}
