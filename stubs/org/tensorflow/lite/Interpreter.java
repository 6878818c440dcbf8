/*
 * Stand-in for TensorFlow Lite's Interpreter running the DeepLab v3 model: TensorFlow Lite cannot
 * run on the JVM and the model cannot be had here, so no model file is read. Like the model, it
 * takes a square of normalised RGB floats and gives one score per label (person = 15) for each
 * pixel. The scores come from the input alone: a pixel whose colour lies far from the mean colour
 * of the image's border scores as person, any other pixel as background (label 0).
 */
package org.tensorflow.lite;

import java.io.File;
import java.nio.ByteBuffer;

public class Interpreter {

    private static final int PERSON = 15;
    private static final float PERSON_DISTANCE = 0.25f;

    /**
     * No model is loaded here, whereas TensorFlow Lite reads the file and throws if it cannot.
     */
    public Interpreter(File modelFile) {
    }

    /**
     * Only ByteBuffers are accepted here, while TensorFlow Lite's run also takes arrays.
     */
    public void run(Object input, Object output) {
        ByteBuffer rgb = (ByteBuffer) input;
        ByteBuffer scores = (ByteBuffer) output;
        int pixels = rgb.capacity() / 12;
        int side = (int) Math.round(Math.sqrt(pixels));
        int labels = scores.capacity() / 4 / pixels;
        float[] mean = new float[3];
        int border = 0;
        for (int i = 0; i < pixels; i++) {
            int x = i % side, y = i / side;
            if (x == 0 || y == 0 || x == side - 1 || y == side - 1) {
                for (int c = 0; c < 3; c++) {
                    mean[c] += rgb.getFloat((i * 3 + c) * 4);
                }
                border++;
            }
        }
        scores.rewind();
        for (int i = 0; i < pixels; i++) {
            double distance = 0;
            for (int c = 0; c < 3; c++) {
                float d = rgb.getFloat((i * 3 + c) * 4) - mean[c] / border;
                distance += d * d;
            }
            int label = Math.sqrt(distance) > PERSON_DISTANCE ? PERSON : 0;
            for (int l = 0; l < labels; l++) {
                scores.putFloat(l == label ? 1f : 0f);
            }
        }
    }
}
