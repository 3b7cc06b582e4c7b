/*
 * Returns the text after the last dot of a path's final name. It returns null for a null path, a
 * name with no dot, a name whose only dot is first, or a name ending in a dot.
 */
package com.locker.app.util;

import java.io.File;

/**
 *    desc   : 文件工具类
 */
public final class FileUtils {

    private FileUtils() {}

    /**
     * 获取文件后缀（不含点），例如 "/a/b.txt" 得到 "txt"；没有后缀时返回 null
     */
    public static String getFileExtension(String path) {
        if (path == null) {
            return null;
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // A dot at index 0 means a name like ".profile" has no extension, and "a." also gives
        // null.
        if (dot <= 0 || dot == name.length() - 1) {
            return null;
        }
        return name.substring(dot + 1);
    }
}
