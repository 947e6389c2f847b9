/*
 * Runs as a started service that records the screen to an MP4 file. The start intent carries the
 * screen-capture permission result, the capture size and density, and the output path.
 * onStartCommand reads these, then builds the projection, the recorder and a virtual display that
 * mirrors onto the recorder's input surface, in that order, before starting the recorder.
 * onDestroy tears down whichever of the three exist, so stopping the service ends the recording.
 */
package com.jaldaria.dgame.dGameAppAndroidCore;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

public class RecordScreen extends Service {

    public String m_strOutputFile;
    private int resultCode;
    private Intent resultData = null;
    private MediaProjection mediaProjection = null;
    private MediaRecorder mediaRecorder = null;
    private VirtualDisplay virtualDisplay = null;
    private Context context = null;

    /* 屏幕宽度(像素) */
    private int mScreenWidth;
    /* 屏幕高度(像素) */
    private int mScreenHeight;
    /* 屏幕密度(dpi) */
    private int mScreenDensity;

    /**
     * Shared across instances; set true only after mediaRecorder.start() succeeds.
     */
    public static boolean s_bRecording = false;

    public RecordScreen() {

    }



    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("Record", "onStartCommand");

        try {
            resultCode = intent.getIntExtra("resultCode", -1);
            resultData = intent.getParcelableExtra("resultData");
            mScreenWidth = intent.getIntExtra("mScreenWidth", 0);
            mScreenHeight = intent.getIntExtra("mScreenHeight", 0);
            mScreenDensity = intent.getIntExtra("mScreenDensity", 0);
            m_strOutputFile = intent.getStringExtra("outputFile");

            // The virtual display needs the recorder's surface, which exists only after prepare,
            // so the recorder is built before the display. Any failure, including a null intent,
            // lands in the catch and leaves the objects built so far for onDestroy to release.
            mediaProjection = createMediaProjection();
            mediaRecorder = createMediaRecorder();
            virtualDisplay = createVirtualDisplay();
            mediaRecorder.start();
            s_bRecording = true;
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Record failed", Toast.LENGTH_LONG).show();
        }

        // If the process is killed, the system does not restart the service with a null intent.
        return Service.START_NOT_STICKY;
    }


    public MediaProjection createMediaProjection() {
        return ((MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE)).getMediaProjection(resultCode, resultData);
    }

    private MediaRecorder createMediaRecorder() {
        MediaRecorder mediaRecorder = new MediaRecorder();
        // MediaRecorder requires the sources before the output format, and the encoders, size and
        // frame rate after it; reordering these calls throws IllegalStateException.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        // The bit rate is five bits per pixel per second: 1080 x 1920 gives 10,368,000 bit/s.
        mediaRecorder.setVideoEncodingBitRate(mScreenWidth * 5 * mScreenHeight);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mediaRecorder.setVideoSize(mScreenWidth, mScreenHeight);
        mediaRecorder.setVideoFrameRate(60);

        try {
            mediaRecorder.setOutputFile(m_strOutputFile);
            mediaRecorder.prepare();
        } catch (Exception e) {
            // The half-built recorder is released here; the rethrown RuntimeException reaches the
            // catch in onStartCommand.
            mediaRecorder.release();
            throw new RuntimeException(e);
        }

        return mediaRecorder;
    }

    private VirtualDisplay createVirtualDisplay() {
        return mediaProjection.createVirtualDisplay("mediaProjection", mScreenWidth,
                mScreenHeight, mScreenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                mediaRecorder.getSurface(), null, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The display is released first so nothing keeps drawing into the recorder's surface while
        // it stops.
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                // 录制没有开始或没有数据时stop会抛出
                e.printStackTrace();
            }
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
