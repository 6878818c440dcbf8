package com.fenletia.utils;

import android.content.Context;
import android.graphics.Bitmap;

import org.tensorflow.lite.Interpreter;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Runs the DeepLab v3 segmentation model and turns its label scores into a person mask.
 */
public class DeeplabProcessor {

    private static final String MODEL_FILE = "deeplabv3_257_mv_gpu.tflite";
    private static final int INPUT_SIZE = 257;
    private static final int NUM_LABELS = 21;
    private static final int PERSON_LABEL = 15;

    private static Interpreter interpreter;

    public static boolean isInitialized() {
        return interpreter != null;
    }

    public static void initialize(Context context) {
        interpreter = new Interpreter(new File(context.getFilesDir(), MODEL_FILE));
    }

    /**
     * Returns the person mask of the bitmap as int[width*height], row-major: 1 where the pixel
     * belongs to the person, 0 elsewhere.
     */
    public static int[] getPersonMask(Bitmap bitmap) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[INPUT_SIZE * INPUT_SIZE];
        ImageUtils.tfResizeBilinear(bitmap, INPUT_SIZE, INPUT_SIZE).getPixels(pixels, 0, INPUT_SIZE, 0, 0, INPUT_SIZE, INPUT_SIZE);
        ByteBuffer input = ByteBuffer.allocateDirect(pixels.length * 3 * 4).order(ByteOrder.nativeOrder());
        for (int pixel : pixels) {
            input.putFloat(((pixel >> 16 & 0xFF) - 127.5f) / 127.5f);
            input.putFloat(((pixel >> 8 & 0xFF) - 127.5f) / 127.5f);
            input.putFloat(((pixel & 0xFF) - 127.5f) / 127.5f);
        }
        ByteBuffer scores = ByteBuffer.allocateDirect(pixels.length * NUM_LABELS * 4).order(ByteOrder.nativeOrder());
        interpreter.run(input, scores);

        int[] person = new int[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int best = 0;
            for (int label = 1; label < NUM_LABELS; label++) {
                if (scores.getFloat((i * NUM_LABELS + label) * 4) > scores.getFloat((i * NUM_LABELS + best) * 4)) {
                    best = label;
                }
            }
            person[i] = best == PERSON_LABEL ? 1 : 0;
        }
        // Nearest input pixel for each pixel of the bitmap
        int[] mask = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                mask[y * width + x] = person[(y * INPUT_SIZE / height) * INPUT_SIZE + x * INPUT_SIZE / width];
            }
        }
        return mask;
    }
}
