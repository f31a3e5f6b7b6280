package com.quabeza;

import java.io.File;

/**
 * Finds the local files of the resources an element refers to, inside one folder.
 */
public class ResourceProvider {
    private final String folder;

    public ResourceProvider(String folder) {
        this.folder = folder;
    }

    public String getLocalPath(String href) {
        return href == null ? null : new File(folder, href).getAbsolutePath();
    }
}
