package com.belrazo.binder.sdk.util;

import java.io.File;

public class ResourcePathUtils {
    /**
     * The local file of a resource path: file:// URLs lose their scheme, relative paths are
     * resolved against folder.
     */
    public static File toLocalFile(String path, String folder) {
        if (path.startsWith("file://")) path = path.substring(7);
        return FileUtils.getLocalFile(path, folder);
    }
}
