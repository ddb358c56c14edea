package com.selnolin.yiteli.util;

import android.os.Environment;

import java.io.File;

/**
 * Cleans up the MyPicture folder that PublishedActivity saves camera photos into: on external
 * storage when it is mounted, otherwise under the system root directory.
 */
public class FileUtils {

    /**
     * Deletes the photos in the picture folder and then the folder itself. Does nothing if the
     * folder does not exist.
     */
    public static void deleteDir() {
        File root = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                ? Environment.getExternalStorageDirectory()
                : Environment.getRootDirectory();
        File dir = new File(root, "MyPicture");
        // listFiles() returns null when the folder is missing or unreadable, and then the loop is
        // skipped.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        // A folder can only be deleted once it is empty, which is why the files are deleted first.
        dir.delete();
    }
}
