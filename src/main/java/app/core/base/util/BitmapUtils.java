/*
 * Rotates a bitmap by a matrix and returns a newly created bitmap covering the whole source.
 */
package app.core.base.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 *    desc   : 图片处理工具类
 */
public final class BitmapUtils {

    private BitmapUtils() {}

    /** 将图片顺时针旋转 degrees 度，返回新的图片 */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Filtering is on for smoother edges. For 90 or 270 degrees, the result's width and height
        // are swapped relative to the source.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
