/*
 * Writes a bitmap as a JPEG at quality 90 into an "intruder" folder under the app's private files
 * directory. Each file is named by the current time in milliseconds, and the absolute path is
 * returned, or null on failure.
 */
package app.locker.core.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 入侵者照片保存到应用私有目录
 */
public final class ImageSaver {

    private ImageSaver() {}

    /**
     * @return 保存后的文件路径，失败返回 null
     */
    public static String save(Context context, Bitmap bitmap) {
        File dir = new File(context.getFilesDir(), "intruder");
        // Returns null when the folder does not exist and cannot be created.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, "intruder_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            LogUtils.log("ImageSaver", "保存失败：" + e);
            return null;
        }
    }
}
