// Stand-in for the amsip SDK's VideoOrientationCompatibility: gives the rotation to apply to a camera
// preview for a display orientation.
package com.beldanix.amsip;

public interface VideoOrientationCompatibility {
    int getDisplayRotation(int displayOrientation, boolean frontCamera);
}
