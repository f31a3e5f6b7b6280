// Stand-in for the amsip SDK's AudioInput (microphone capture driven by the native engine): the
// state flags and audio source AmsipService sets for it.
package com.beldanix.amsip;

public class AudioInput {
    public static volatile boolean beready, restart;
    public static volatile int mAudiomanager_audio_source;
}
