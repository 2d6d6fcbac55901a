/*
 * Part of the stand-in for the ArcSoft face engines (not served by any registry): a plain engine
 * that computes everything from the NV21 image it is given. The face is the region whose luminance
 * differs from the background (the image's border); its feature is an 8 x 8 luminance grid,
 * normalised; two features match by their cosine similarity (0..1).
 */
package com.arcsoft.standin;

import android.graphics.Rect;

import java.nio.ByteBuffer;

public final class FaceImage {

    public static final int CP_PAF_NV21 = 2050;
    public static final int MOK = 0;
    public static final int MERR_INVALID_PARAM = 2;
    public static final int MERR_NOT_INITIALISED = 5;
    public static final int MERR_NO_FEATURE = 0x7002;
    public static final int DEGREE_0 = 1;

    private static final int THRESHOLD = 40;
    private static final int GRID = 8;

    private FaceImage() {
    }

    public static boolean isValid(byte[] data, int width, int height, int format) {
        return data != null && format == CP_PAF_NV21 && width > 0 && height > 0
                && data.length >= width * height;
    }

    private static int luma(byte[] data, int width, int x, int y) {
        return data[y * width + x] & 0xff;
    }

    /**
     * The bounding box of the pixels that differ from the background, or null when too few do.
     */
    public static Rect findFace(byte[] data, int width, int height) {
        long sum = 0;
        int count = 0;
        for (int x = 0; x < width; x++) {
            sum += luma(data, width, x, 0) + luma(data, width, x, height - 1);
            count += 2;
        }
        for (int y = 0; y < height; y++) {
            sum += luma(data, width, 0, y) + luma(data, width, width - 1, y);
            count += 2;
        }
        int background = (int) (sum / count);
        int left = width, top = height, right = -1, bottom = -1, pixels = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (Math.abs(luma(data, width, x, y) - background) > THRESHOLD) {
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = Math.max(right, x);
                    bottom = Math.max(bottom, y);
                    pixels++;
                }
            }
        }
        if (pixels < Math.max(16, width * height / 400)) {
            return null;
        }
        return new Rect(left, top, right + 1, bottom + 1);
    }

    /**
     * The face's feature, or null when the box holds no pixel of the image.
     */
    public static byte[] feature(byte[] data, int width, int height, Rect face) {
        Rect box = new Rect(face);
        if (!box.intersect(0, 0, width, height)) {
            return null;
        }
        float[] grid = new float[GRID * GRID];
        float mean = 0;
        for (int gy = 0; gy < GRID; gy++) {
            int y0 = box.top + gy * box.height() / GRID;
            int y1 = Math.max(y0 + 1, box.top + (gy + 1) * box.height() / GRID);
            for (int gx = 0; gx < GRID; gx++) {
                int x0 = box.left + gx * box.width() / GRID;
                int x1 = Math.max(x0 + 1, box.left + (gx + 1) * box.width() / GRID);
                long sum = 0;
                for (int y = y0; y < Math.min(y1, height); y++) {
                    for (int x = x0; x < Math.min(x1, width); x++) {
                        sum += luma(data, width, x, y);
                    }
                }
                float cell = (float) sum / ((y1 - y0) * (x1 - x0));
                grid[gy * GRID + gx] = cell;
                mean += cell / grid.length;
            }
        }
        double norm = 0;
        for (int i = 0; i < grid.length; i++) {
            grid[i] -= mean;
            norm += grid[i] * grid[i];
        }
        ByteBuffer feature = ByteBuffer.allocate(grid.length * 4);
        for (float cell : grid) {
            feature.putFloat(norm == 0 ? 0 : (float) (cell / Math.sqrt(norm)));
        }
        return feature.array();
    }

    /**
     * The cosine similarity of two features, 0 when they point apart.
     */
    public static float similarity(byte[] a, byte[] b) {
        ByteBuffer first = ByteBuffer.wrap(a);
        ByteBuffer second = ByteBuffer.wrap(b);
        double dot = 0;
        while (first.hasRemaining() && second.hasRemaining()) {
            dot += first.getFloat() * second.getFloat();
        }
        return (float) Math.max(0, Math.min(1, dot));
    }
}
