/*
 * Stand-in for android_extend's ImageConverter (not served by any registry): Bitmap to NV21
 * (format 2050), BT.601 luminance, V and U interleaved per 2 x 2 block.
 */
package com.guo.android_extend.image;

import android.graphics.Bitmap;

public class ImageConverter {

    public static final int CP_PAF_NV21 = 2050;

    private int mWidth;
    private int mHeight;
    private int mFormat;

    public boolean initial(int width, int height, int format) {
        mWidth = width;
        mHeight = height;
        mFormat = format;
        return format == CP_PAF_NV21;
    }

    public boolean convert(Bitmap bitmap, byte[] data) {
        if (mFormat != CP_PAF_NV21 || bitmap.getWidth() != mWidth || bitmap.getHeight() != mHeight
                || data.length < mWidth * mHeight) {
            return false;
        }
        int[] pixels = new int[mWidth * mHeight];
        bitmap.getPixels(pixels, 0, mWidth, 0, 0, mWidth, mHeight);
        int uvStart = mWidth * mHeight;
        for (int y = 0; y < mHeight; y++) {
            for (int x = 0; x < mWidth; x++) {
                int p = pixels[y * mWidth + x];
                int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
                data[y * mWidth + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                int uv = uvStart + (y / 2) * mWidth + (x & ~1);
                if (y % 2 == 0 && x % 2 == 0 && uv + 1 < data.length) {
                    data[uv] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    data[uv + 1] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        return true;
    }

    public void destroy() {
        mWidth = 0;
        mHeight = 0;
    }
}
