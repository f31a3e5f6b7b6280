// Stand-in for the amsip SDK's H264MediaCodecDecoder (hardware H.264 bridge for the native engine):
// mMediaCodecInfo is the device's H.264 decoder, null when it has none.
package com.beldanix.amsip;

import android.media.MediaCodecInfo;

public class H264MediaCodecDecoder {
    public static MediaCodecInfo mMediaCodecInfo = H264MediaCodecEncoder.find(false);
}
