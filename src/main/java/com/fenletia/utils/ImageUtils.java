package com.fenletia.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtils {

    /**
     * Decodes the file, sampled down by a power of two only while both sides stay at least the
     * requested size. Returns null when the file cannot be decoded.
     */
    public static Bitmap decodeBitmapFromFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Bilinear resize to exactly width x height.
     */
    public static Bitmap tfResizeBilinear(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * A cell of the [x][y] mask becomes 1 where any cell within n (a square of radius n) is 1.
     */
    public static int[][] dilate(int[][] mask, int n) {
        return morph(mask, n, true);
    }

    /**
     * A cell of the [x][y] mask stays 1 only where every cell within n that lies inside the image
     * is 1.
     */
    public static int[][] erode(int[][] mask, int n) {
        return morph(mask, n, false);
    }

    private static int[][] morph(int[][] mask, int n, boolean anyOne) {
        int width = mask.length, height = width == 0 ? 0 : mask[0].length;
        int[][] result = new int[width][height];
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // dilate looks for a 1 in the square, erode for anything else
                boolean found = false;
                for (int i = Math.max(0, x - n); i <= Math.min(width - 1, x + n) && !found; i++) {
                    for (int j = Math.max(0, y - n); j <= Math.min(height - 1, y + n) && !found; j++) {
                        found = (mask[i][j] == 1) == anyOne;
                    }
                }
                result[x][y] = found == anyOne ? 1 : 0;
            }
        }
        return result;
    }
}
