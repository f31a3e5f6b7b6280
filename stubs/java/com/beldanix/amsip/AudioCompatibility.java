// Stand-in for the amsip SDK's AudioCompatibility (per-device audio settings for the native engine):
// picks the in-call AudioManager mode, stream type, recording source and a sample rate the device takes.
package com.beldanix.amsip;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;

public class AudioCompatibility {
    public static int mAudiomanager_mode_internal = AudioManager.MODE_IN_CALL;
    public static int mAudiomanager_mode_speakermode = AudioManager.MODE_IN_CALL;
    public static int mAudiomanager_stream_type = AudioManager.STREAM_VOICE_CALL;
    public static int mAudiomanager_audio_source_internal = MediaRecorder.AudioSource.MIC;
    public static int mAudiomanager_audio_source_speakermode = MediaRecorder.AudioSource.MIC;
    /** Mode to set before the in-call mode on devices that need it, -1 for none. */
    public static int mAudiomanager_wa_galaxyS = -1;

    public static void configureAudioManagerMode(Context context) {
        int mode = Build.VERSION.SDK_INT >= 11 ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_IN_CALL;
        mAudiomanager_mode_internal = mode;
        mAudiomanager_mode_speakermode = mode;
    }

    public static void configureAudioManagerStreamType() {
        mAudiomanager_stream_type = AudioManager.STREAM_VOICE_CALL;
    }

    /** Uses VOICE_COMMUNICATION when the device can record from it, MIC otherwise. */
    public static void configureAudioRecordAudioSource() {
        int source = MediaRecorder.AudioSource.MIC;
        if (Build.VERSION.SDK_INT >= 11) {
            AudioRecord rec = null;
            try {
                rec = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, 8000, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, Math.max(getMinBuffer(8000), 4096));
                if (rec.getState() == AudioRecord.STATE_INITIALIZED) source = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
            } catch (Exception e) {
                // source stays MIC
            } finally {
                if (rec != null) rec.release();
            }
        }
        mAudiomanager_audio_source_internal = source;
        mAudiomanager_audio_source_speakermode = source;
    }

    /** The given rate when the device records at it, else 8000. */
    public static int getRate(int rate) {
        return getMinBuffer(rate) > 0 ? rate : 8000;
    }

    private static int getMinBuffer(int rate) {
        return AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
    }
}
