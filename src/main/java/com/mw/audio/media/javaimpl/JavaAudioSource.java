/*
 * Records mono 16-bit audio with AudioRecord and drives the whole audio pipeline from its position
 * notifications. After start registers this object as the listener, each period of samples
 * triggers onPeriodicNotification. That method reads one mic frame and asks the IShortAudioFrame
 * (the sink) for the frame being played. When echo cancellation is enabled it runs both frames
 * through the VqeWrapper, then hands the result to the IAudioRecordCallback. start must succeed
 * before any notification arrives, and stop releases both the recorder and the native processor.
 */
package com.mw.audio.media.javaimpl;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioRecord.OnRecordPositionUpdateListener;
import android.media.MediaRecorder;

import com.mw.audio.api.impl.Log;
import com.mw.audio.media.IAudioSource;
import com.mw.audio.media.IShortAudioFrame;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public class JavaAudioSource implements IAudioSource, OnRecordPositionUpdateListener {
    private static final String TAG = "JavaAudioSource";
    private AudioRecord audioRecord;
    private short[] buffer;
    private short[] refBuffer;
    private IAudioRecordCallback cb;
    private int period;
    private VqeWrapper vqeWrapper;

    private ShortBuffer sbOut;
    private ShortBuffer sbRef;
    private ShortBuffer sbMic;
    private IShortAudioFrame safCb;

    @Override
    public boolean start(int fs, int ch, int pt, IAudioRecordCallback cb, IShortAudioFrame safCb) {
        if(audioRecord!=null){
            Log.e(TAG, "reinitializing audio recoder!!?");
            return false;
        }
        int minSize = AudioRecord.getMinBufferSize(fs, AudioFormat.CHANNEL_IN_MONO,AudioFormat.ENCODING_PCM_16BIT);
        Log.i(TAG,String.format("min buffer size:%d, fs:%d",minSize,fs));
        // VOICE_COMMUNICATION is the normal source; forceAecOff switches to the plain MIC source.
        int recordSrc = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
        if(Globals.forceAecOff){
            recordSrc = MediaRecorder.AudioSource.MIC;
        }
        // The record buffer is twice the platform minimum size.
        audioRecord = new AudioRecord(recordSrc,
                fs,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                minSize*2);
        // samples per pt milliseconds
        period = fs/(1000/pt);
        // Example: fs 8000 and pt 10 give 8000/100 = 80 samples per frame.
        buffer = new short[period];
        refBuffer = new short[period];
        Log.i(TAG, "update period:"+period);
        // Registers this object so that each period of recorded samples triggers
        // onPeriodicNotification.
        audioRecord.setRecordPositionUpdateListener(this);
        int ret = audioRecord.setPositionNotificationPeriod(period);
        if(ret!=AudioRecord.SUCCESS){
            Log.e(TAG, "setPositionNotificationPeriod failed ret:"+ret);
            audioRecord.release();
            audioRecord = null;
            return false;
        }
        else{
            audioRecord.startRecording();
            this.cb = cb;
            this.safCb = safCb;
            // The echo processor is created only after recording starts, using the ConfigManager
            // settings.
            vqeWrapper = new VqeWrapper();
            // Native-order direct buffers of period shorts hold the mic, reference and output
            // frames passed to native code.
            this.sbMic = ByteBuffer.allocateDirect(period*2).order(ByteOrder.nativeOrder()).asShortBuffer();
            this.sbRef = ByteBuffer.allocateDirect(period*2).order(ByteOrder.nativeOrder()).asShortBuffer();
            this.sbOut = ByteBuffer.allocateDirect(period*2).order(ByteOrder.nativeOrder()).asShortBuffer();
            // This first frame is read and dropped; only the read's result is logged.
            ret = audioRecord.read(buffer, 0, buffer.length);
            Log.i(TAG, "first read return :"+ret);
            return true;
        }
    }

    @Override
    public boolean stop() {
        try{
            // Stopping before a successful start throws inside the try, and the exception is
            // printed; the result is still true, and clearing audioRecord allows start to run
            // again.
            audioRecord.stop();
            audioRecord.release();
            vqeWrapper.destroy();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        audioRecord = null;
        return true;
    }

    @Override
    public void onMarkerReached(AudioRecord recorder) {
    }

    @Override
    public void onPeriodicNotification(AudioRecord recorder) {
        // buffer and refBuffer are reused every period, so cb receives the same array each time
        // and must copy it to keep a frame.
        audioRecord.read(buffer, 0, buffer.length);
        // Without a safCb, frames are read but never reach cb.
        if(safCb!=null) {
            // Pulls the frame being played now into refBuffer; it is the echo reference for this mic
            // frame.
            safCb.stepFrame(refBuffer, vqeWrapper);
            // Near-end processing needs isAecOn to be true and forceAecOff to be false, while the
            // sink's far-end step checks only isAecOn.
            if(Globals.isAecOn && !Globals.forceAecOff) {
                sbMic.position(0);
                sbMic.put(buffer);
                sbRef.position(0);
                sbRef.put(refBuffer);
                vqeWrapper.ProcessFrame(sbMic, sbRef, sbOut, period);
                sbOut.position(0);
                sbOut.get(buffer);
            }
            if(cb!=null) {
                cb.onNewFrame(buffer);
            }
        }
    }
}
