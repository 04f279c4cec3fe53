/*
 * Makes a high-contrast grey copy of a page in two passes: grey values with their minimum and
 * maximum, then a stretch of that span to 0..255.
 */
package com.jk.camera;

import android.graphics.Bitmap;
import android.graphics.Color;

public class ImageNativeUtils {

    /**
     * A strong document look: the page in grey, stretched so that its darkest pixel turns black
     * and its brightest white.
     */
    public static Bitmap nativeButiStrong(Bitmap bitmap, int mode) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int min = 255;
        int max = 0;
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            // Integer luma with the BT.601 weights: grey 60 stays 60, and pure red becomes 76.
            pixels[i] = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
            min = Math.min(min, pixels[i]);
            max = Math.max(max, pixels[i]);
        }
        // The floor of 1 keeps a single-tone page from dividing by zero; such a page turns all
        // black.
        int range = Math.max(1, max - min);
        for (int i = 0; i < pixels.length; i++) {
            // With 60 and 180 as extremes, 60 maps to 0, 120 to 127 and 180 to 255.
            int grey = (pixels[i] - min) * 255 / range;
            pixels[i] = Color.rgb(grey, grey, grey);
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
