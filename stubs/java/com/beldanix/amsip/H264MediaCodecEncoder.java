// Stand-in for the amsip SDK's H264MediaCodecEncoder (hardware H.264 bridge for the native engine):
// mMediaCodecInfo is the device's H.264 encoder, null when it has none.
package com.beldanix.amsip;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

public class H264MediaCodecEncoder {
    public static MediaCodecInfo mMediaCodecInfo = find(true);

    static MediaCodecInfo find(boolean encoder) {
        if (Build.VERSION.SDK_INT < 16) return null;
        for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            if (info.isEncoder() != encoder) continue;
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase("video/avc")) return info;
            }
        }
        return null;
    }
}
