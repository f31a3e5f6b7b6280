// Stand-in for the amsip SDK's VideoCameraPreview: only the size of the small (picture in picture)
// preview, which VideoDisplay reads.
package com.beldanix.amsip;

public class VideoCameraPreview {
    public static int miniWidth, miniHeight;
}
