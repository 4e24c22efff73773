/*
 * Deletes a file or a folder tree depth first, children before the parent, because a folder must
 * be empty to be deleted. Failures on children are ignored; the result is that of the top delete,
 * and false for a missing path.
 */
package com.ralledor.shortvideo.ybutils;

import java.io.File;

/**
 * 删除文件夹及其中的文件
 */
public class FileDeleteUtils {

    public static boolean deleteDirectory(String path) {
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        if (!file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
