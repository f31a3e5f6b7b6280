package com.belrazo.binder.sdk.util;

import java.io.File;

public class FileUtils {
    /**
     * An absolute path stands as it is; a relative one is resolved against folder.
     */
    public static File getLocalFile(String path, String folder) {
        File file = new File(path);
        return file.isAbsolute() || folder == null ? file : new File(folder, path);
    }
}
