package com.dratevan.base.helpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileHelper {

    /**
     * Replaces any file at to. A rename is tried first; across file systems the file is copied
     * and the source deleted.
     */
    public static void moveFile(final File from, final File to) throws IOException {
        deleteFile(to);
        if (!from.renameTo(to)) {
            CloseHelper.copy(new FileInputStream(from), new FileOutputStream(to));
            deleteFile(from);
        }
    }

    /**
     * A missing file is fine; one that stays throws IOException.
     */
    public static void deleteFile(final File file) throws IOException {
        if (file.exists() && !file.delete()) {
            throw new IOException("cannot delete " + file);
        }
    }
}
