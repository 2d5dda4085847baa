package com.alviria.topfanz.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

/**
 * Scaled decoding of drawables and tiling of several bitmaps into one.
 */
public class Bitmaps {

    /**
     * Decodes the drawable and scales it to exactly width x height pixels.
     */
    public static Bitmap getScale(Resources resources, int drawableResId, int width, int height) {
        Bitmap decoded = BitmapFactory.decodeResource(resources, drawableResId);
        return Bitmap.createScaledBitmap(decoded, width, height, true);
    }

    /**
     * Draws bitmaps[row][column] into a width x height bitmap split into equal cells, one per
     * entry. Each image sits paddingLeft from its cell's left edge and half the padding from its
     * top, so the padding lies between the images, also when the result is tiled.
     */
    public static Bitmap combineImageIntoOne(int width, int height, int padding, int paddingLeft, Bitmap[][] bitmaps) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        int cellHeight = height / bitmaps.length;
        for (int row = 0; row < bitmaps.length; row++) {
            int cellWidth = width / bitmaps[row].length;
            for (int column = 0; column < bitmaps[row].length; column++) {
                canvas.drawBitmap(bitmaps[row][column], column * cellWidth + paddingLeft,
                        row * cellHeight + padding / 2, null);
            }
        }
        return result;
    }
}
