/*
 * Returns how many processors the Java runtime reports as currently available.
 */
package com.belrazo.mxvideo;

public class MXCPUMemoryUtil {
    public static int getNumCores() {
        return Runtime.getRuntime().availableProcessors();
    }
}
