// Stand-in for the amsip SDK's AudioOutput (playback driven by the native engine): the state flags
// AmsipService sets for it.
package com.beldanix.amsip;

public class AudioOutput {
    public static volatile boolean beready, restart;
}
