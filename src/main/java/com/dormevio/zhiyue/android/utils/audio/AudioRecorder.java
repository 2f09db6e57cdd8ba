/*
 * Records microphone audio to a file through MediaRecorder. startRecording opens the file,
 * configures and starts the recorder, clears stop and schedules a 60-second cap. stopRecording and
 * any start failure both go through release, which cancels the cap and frees the recorder and
 * stream. Errors and the cap reach the caller through the Listener.
 */
package com.dormevio.zhiyue.android.utils.audio;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records from the microphone to a file (AAC in MPEG-4), at most 60 seconds.
 */
public class AudioRecorder {

    public interface Listener {
        void onError(String errorMsg);

        void onDurationReached();
    }

    /**
     * That is 60 seconds. At the cap the recorder is not stopped; the listener is told and must
     * call stopRecording itself.
     */
    static final int MAX_DURATION_MS = 60000;

    protected String mFileName;
    /**
     * This handler uses the main looper, so the cap callback runs on the UI thread whichever
     * thread started recording.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    final Runnable durationCap = new Runnable() {
        @Override
        public void run() {
            // The stop check means a cap firing after stopRecording does nothing.
            if (!stop && listener != null) {
                listener.onDurationReached();
            }
        }
    };
    Listener listener;
    MediaRecorder recorder;
    FileOutputStream out;
    long startTime;
    boolean stop = true;

    public AudioRecorder(String fileName) {
        this.mFileName = fileName;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void startRecording() {
        try {
            out = new FileOutputStream(mFileName);
            recorder = new MediaRecorder();
            // MediaRecorder requires this order: source, then format, then encoder, then output,
            // then prepare and start.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(out.getFD());
            recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                @Override
                public void onError(MediaRecorder mr, int what, int extra) {
                    // This only reports the error. The recorder stays held until stopRecording is
                    // called.
                    fail("录音出错(" + what + ")");
                }
            });
            recorder.prepare();
            recorder.start();
            // Before the first start, startTime is 0, so getDuration would count seconds since
            // boot.
            startTime = SystemClock.elapsedRealtime();
            stop = false;
            handler.postDelayed(durationCap, MAX_DURATION_MS);
        } catch (IOException | RuntimeException e) {
            // Resources are freed before the listener is told. stop stays true, so stopRecording
            // will not call recorder.stop.
            release();
            fail("无法录音: " + e.getMessage());
        }
    }

    public void stopRecording() {
        if (!stop) {
            stop = true;
            try {
                // MediaRecorder.stop throws a RuntimeException when no audio data was taken.
                recorder.stop();
            } catch (RuntimeException e) {
                // stopped before any sound was taken: the file stays empty
            }
        }
        release();
    }

    public boolean isStop() {
        return stop;
    }

    /** Seconds since the recording started. */
    public long getDuration() {
        // Integer division truncates; for example, 1999 ms gives 1. The count keeps growing after
        // the recording stops.
        return (SystemClock.elapsedRealtime() - startTime) / 1000;
    }

    public String getCurFileName() {
        return mFileName;
    }

    private void fail(String message) {
        if (listener != null) {
            listener.onError(message);
        }
    }

    private void release() {
        handler.removeCallbacks(durationCap);
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        try {
            if (out != null) {
                out.close();
            }
        } catch (IOException e) {
            // nothing left to write
        }
        // The stream is cleared even when close fails, so a later release does not close it again.
        out = null;
    }
}
