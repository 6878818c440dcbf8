/*
 * Helpers shared by the screen tests: write a small real image file, and run the AsyncTasks that a
 * PausedExecutorService holds back.
 */
package com.fenletia.backgroundremover;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;

import org.robolectric.android.util.concurrent.PausedExecutorService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Photos for the tests, and the background work the screens start. */
class TestPhotos {

    /** A white photo with a red block in its middle half. */
    static File write(File file, int width, int height, Bitmap.CompressFormat format) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        // Limits the second fill to the middle half. For 40 by 30 that is x from 10 to 30 and y
        // from 7 to 22, by integer division.
        canvas.clipRect(width / 4, height / 4, width * 3 / 4, height * 3 / 4);
        canvas.drawColor(Color.RED);
        // Without this, writing fails when a test has deleted the folder.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 95, out);
        }
        return file;
    }

    /** Runs the queued AsyncTasks and what their results start, to the end. */
    static void runTasks(PausedExecutorService background) {
        // Each round runs the tasks queued so far, then delivers their results on the main thread,
        // which may queue new tasks. Three rounds finish chains up to three tasks deep.
        for (int i = 0; i < 3; i++) {
            background.runAll();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
