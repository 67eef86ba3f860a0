/*
 * Converts colours and density units, turns drawables into bitmaps, and swaps one exact colour in
 * a bitmap for another.
 */
package de.rendavia.mticket.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class GraphicUtils {
    public static final String TAG = "GraphicUtils";

    public static String convertColorToString(int rgbColor) {
        // Masking with 16777215 drops the alpha byte, so 0x80FF8800 becomes "#FF8800".
        return String.format("#%06X", 16777215 & rgbColor);
    }

    public static int convertDipToPix(float dip, Context context) {
        // Adding 0.5 before truncation rounds to the nearest pixel. For example, 10 dip at density
        // 2.625 is 26.25, plus 0.5 is 26.75, giving 26.
        return (int) ((dip * context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    public static Bitmap convertDrawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Other drawables are rendered at their intrinsic size. Bitmap.createBitmap throws if
        // either size is zero or negative, as with drawables that report -1.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static int convertPixToDip(float pix, Context context) {
        return (int) ((pix / context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    public static int parseColor(String colorString) {
        if (colorString == null) {
            // Null and unparsable strings both yield 0, fully transparent black, which callers
            // cannot tell apart from a parsed zero colour.
            return 0;
        }
        if (!colorString.startsWith("#", 0)) {
            colorString = "#" + colorString;
        }
        try {
            return Color.parseColor(colorString);
        } catch (Exception e) {
            LogCat.stackTrace(TAG, "Parsing color: " + colorString + " failed!", e);
            return 0;
        }
    }

    public static Bitmap replaceColor(Bitmap src, int fromColor, int targetColor) {
        // Works on a mutable copy, so src stays unchanged. Only pixels that match fromColor
        // exactly, alpha included, are replaced.
        Bitmap result = src.copy(src.getConfig(), true);
        int[] pixels = new int[(result.getWidth() * result.getHeight())];
        result.getPixels(pixels, 0, result.getWidth(), 0, 0, result.getWidth(), result.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            if (pixels[i] == fromColor) {
                pixels[i] = targetColor;
            }
        }
        result.setPixels(pixels, 0, result.getWidth(), 0, 0, result.getWidth(), result.getHeight());
        return result;
    }
}
