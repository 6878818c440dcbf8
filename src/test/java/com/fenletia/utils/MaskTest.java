/*
 * Checks two image helpers: dilate and erode on 0/1 grids at the image border, and that
 * DeeplabProcessor returns one mask value for each pixel of the input bitmap.
 */
package com.fenletia.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MaskTest {

    @Test
    public void dilateAndErodeStayInsideTheImageAtItsEdges() {
        int[][] corner = {{1, 0, 0}, {0, 0, 0}, {0, 0, 0}};
        // With radius 1, the corner 1 spreads only to neighbours inside the array. The result is a
        // 2 by 2 block, and nothing falls outside the grid.
        assertArrayEquals(new int[][]{{1, 1, 0}, {1, 1, 0}, {0, 0, 0}}, ImageUtils.dilate(corner, 1));

        int[][] full = {{1, 1, 1}, {1, 1, 1}, {1, 1, 0}};
        // The single 0 clears every cell within 1 of it. Neighbours outside the grid do not count
        // as 0, so the other edge cells stay 1.
        assertArrayEquals(new int[][]{{1, 1, 1}, {1, 0, 0}, {1, 0, 0}}, ImageUtils.erode(full, 1));
    }

    @Test
    public void thePersonMaskIsMappedBackToTheBitmapsOwnSize() {
        Bitmap bitmap = Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.clipRect(30, 10, 50, 20);
        canvas.drawColor(Color.BLACK);
        DeeplabProcessor.initialize(RuntimeEnvironment.getApplication());

        int[] mask = DeeplabProcessor.getPersonMask(bitmap);
        assertEquals(60 * 30, mask.length);
        // Row 15, column 40 lies inside the black block (x 30 to 50, y 10 to 20), so it is 1. The
        // other three probes lie on white, so they are 0.
        assertEquals(1, mask[15 * 60 + 40]);
        assertEquals(0, mask[15 * 60 + 10]);
        assertEquals(0, mask[25 * 60 + 40]);
        assertEquals(0, mask[5 * 60 + 40]);
    }
}
