/*
 * Captures microphone audio on a background thread with AudioRecord, reading into a buffer whose
 * contents are then dropped. startRecord sets up and starts one capture and refuses a second while
 * one runs. stopRecord ends it and can also be called when nothing is running.
 */
package com.jaldaria.dgame.dGameAppAndroidCore;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;

public class RecordSound {
    protected Thread writePCMThread;
    private AudioRecord audioRecord;

    public boolean startRecord(int sampleRateInHz, int bitsPerSample, int channelConfig) {
        if (writePCMThread != null || audioRecord != null)
            return false;

        // Only 16 selects 16-bit PCM; 8 and any other value fall back to 8-bit.
        int mFORMATE = bitsPerSample == 8 ? AudioFormat.ENCODING_PCM_8BIT : bitsPerSample == 16 ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT;
        int minBufferSize = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, mFORMATE);
        // getMinBufferSize returns a negative error code when the rate, channel mask or encoding
        // is unsupported.
        if (minBufferSize < 0)
            return false;


        audioRecord = new AudioRecord(AudioSource.DEFAULT, sampleRateInHz, channelConfig, mFORMATE, minBufferSize);
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            audioRecord = null;
            return false;
        }
        audioRecord.startRecording();
        writePCMThread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] data = new byte[minBufferSize];
                // the captured data is read and discarded
                while (!Thread.currentThread().isInterrupted()) {
                    audioRecord.read(data, 0, minBufferSize);
                }
            }
        });
        writePCMThread.start();
        return true;
    }
    public void stopRecord() {
        if (audioRecord != null)
            audioRecord.stop();

        if (writePCMThread != null) {
            // The thread is interrupted and joined before release so no read is still running on
            // the AudioRecord when it is freed.
            writePCMThread.interrupt();
            try {
                writePCMThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            writePCMThread = null;
        }
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }

    }
}
