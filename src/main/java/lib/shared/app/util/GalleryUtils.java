/*
 * Writes a bitmap as a JPEG into the shared Pictures directory and asks the media scanner to index
 * it so gallery apps can see it. A missing folder that can't be created, a failed compress or an
 * IO error returns false.
 */
package lib.shared.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 保存图片到系统相册
 */
public final class GalleryUtils {

    private GalleryUtils() {}

    public static boolean saveToGallery(Bitmap bitmap, String fileName, Context context) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // mkdirs is tried only when the folder is missing; reaching the return means it could not
        // be created.
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        File file = new File(dir, fileName);
        // A file that already has this name is overwritten, and try-with-resources closes the
        // stream on every path.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 90 on the 0 to 100 JPEG scale.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                return false;
            }
        } catch (IOException e) {
            return false;
        }
        // 通知相册扫描新文件
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
        return true;
    }
}
