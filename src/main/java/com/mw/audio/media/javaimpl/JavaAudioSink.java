/*
 * Plays received audio through an Android AudioTrack, paced by the capture side rather than by its
 * own thread. write queues a copy of each incoming packet, and stepFrame, called by the source
 * once per recorded frame, takes one packet, turns it into 16-bit samples, optionally runs it
 * through the echo processor's far-end step and writes it to the track. The queue works as a
 * jitter buffer: nothing plays until more than bufferLen packets wait, and the queue is trimmed to
 * twice that depth. start must succeed before stepFrame can play anything, and stop and stepFrame
 * lock this object so they cannot overlap.
 */
package com.mw.audio.media.javaimpl;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.mw.audio.api.impl.Log;
import com.mw.audio.media.IAudioSink;
import com.mw.audio.media.IShortAudioFrame;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Arrays;
import java.util.LinkedList;

public class JavaAudioSink implements IAudioSink, IShortAudioFrame {
    private static final String TAG = "JavaAudioSink";
    private AudioTrack audioTrack;
    private int period;
    private short[] zeros;
    private int playBufferLen;
    private int playBufferMaxLen;
    /**
     * Jitter queue of packet copies, appended by write and drained by stepFrame under its own
     * lock.
     */
    private LinkedList<byte[]> pkts = new LinkedList<byte[]>();
    /**
     * True while the queue refills; no packet is played until the queue holds more than
     * playBufferLen.
     */
    private boolean buffering = true;
    private ShortBuffer sbRef;

    @SuppressWarnings("deprecation")
    @Override
    public boolean start(int fs, int pt, int bufferLen) {
        if(audioTrack!=null){
            Log.e(TAG, "track has already started!");
            return false;
        }
        this.playBufferLen = bufferLen;
        // Cap for the queue: with bufferLen 5, once more than 10 packets are queued the oldest are
        // dropped.
        this.playBufferMaxLen = this.playBufferLen*2;
        int minSize = AudioTrack.getMinBufferSize(fs, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        Log.i(TAG, "min buffer size:"+minSize);
        audioTrack = new AudioTrack(
                AudioManager.STREAM_MUSIC,
                fs,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                minSize,
                AudioTrack.MODE_STREAM);
        // Samples per frame, using integer division: fs 16000 and pt 20 give 16000/50 = 320, while
        // pt 30 gives 16000/33 = 484.
        period = fs/(1000/pt);
        int ret = audioTrack.setPositionNotificationPeriod(period);
        if(ret == AudioTrack.SUCCESS) {
            // prefill with silent periods
            zeros = new short[period];
            for(int i=0; i<zeros.length; ++i){
                zeros[i] = 0;
            }
            // Eight silent periods are queued right after play, e.g. 160 ms at pt 20, so the track
            // already holds audio ahead of the first real frame.
            audioTrack.play();
            audioTrack.write(zeros, 0, zeros.length);
            audioTrack.write(zeros, 0, zeros.length);
            audioTrack.write(zeros, 0, zeros.length);
            audioTrack.write(zeros, 0, zeros.length);
            audioTrack.write(zeros, 0, zeros.length);
            audioTrack.write(zeros, 0, zeros.length);
            audioTrack.write(zeros, 0, zeros.length);
            audioTrack.write(zeros, 0, zeros.length);
            // Direct buffer of period shorts (2 bytes each, in the native byte order) for the native
            // far-end call.
            this.sbRef = ByteBuffer.allocateDirect(period*2).order(ByteOrder.nativeOrder()).asShortBuffer();
            return true;
        }
        else{
            Log.e(TAG, "setPositionNotificationPeriod failed, ret:"+ret);
            audioTrack.release();
            audioTrack = null;
            return false;
        }
     }

    @Override
    public void write(byte[] array, int pos, int len) {
        // Copies the bytes so the caller may reuse its buffer, such as a receive buffer that the
        // next datagram overwrites.
        byte[] pkt = new byte[len];
        System.arraycopy(array, pos, pkt, 0, len);
        synchronized(pkts){
            pkts.addLast(pkt);
        }
    }

    @Override
    public synchronized void stop() {
        try{
            audioTrack.stop();
            audioTrack.release();
        }
        catch(Exception e){
            e.printStackTrace();
        }
        audioTrack = null;
    }

    @Override
    public synchronized void stepFrame(short[] array, VqeWrapper vqeWrapper) {
        // Hysteresis: buffering ends once more than playBufferLen packets wait (6 for bufferLen 5)
        // and starts again when the queue runs dry.
        if (buffering) {
            synchronized (pkts) {
                if (pkts.size() > playBufferLen) {
                    buffering = false;
                    Log.i(TAG, "play audio buffering stop!");
                }
            }
        } else {
            synchronized (pkts) {
                if (pkts.isEmpty()) {
                    buffering = true;
                    Log.i(TAG, "play audio buffering start!");
                }
            }
        }
        // An empty queue always means buffering. Only stepFrame removes packets, and it holds this
        // object's lock, so the removeFirst below always finds a packet.
        if (pkts.size() <= 0) {
            Log.e(TAG, "play audio pkt size:" + pkts.size());
            buffering = true;
        }
        // After stop there is no track: nothing is played.
        if (!buffering && audioTrack != null) {
            // When buffering or stopped, array is left untouched and nothing is written to the
            // track.
            byte[] pkt;
            synchronized (pkts) {
                // prevent overflow
                if (pkts.size() > playBufferMaxLen) {
                    // discard the oldest pkts
                    while (pkts.size() > playBufferMaxLen) {
                        pkts.removeFirst();
                    }
                    Log.i(TAG, "play audio buffering thin!");
                }
                // Example: with bufferLen 5 and 13 packets queued, trimming leaves 10, and one
                // more is taken to play, leaving 9.
                pkt = pkts.removeFirst();
            }
            // ByteBuffer.wrap defaults to big-endian, so the packet bytes are read as big-endian
            // 16-bit samples; a short packet is padded with silence and a long one is cut to
            // array.length.
            ByteBuffer bb = ByteBuffer.wrap(pkt);
            ShortBuffer sb = bb.asShortBuffer();
            int samples = Math.min(sb.remaining(), array.length);
            sb.get(array, 0, samples);
            Arrays.fill(array, samples, array.length, (short) 0);
            if(Globals.isAecOn) {
                // The frame goes through the native buffer and is copied back processed, so the
                // track and the caller's array both get the processed samples; array must not
                // exceed period samples or put throws BufferOverflowException.
                sbRef.position(0);
                sbRef.put(array);
                vqeWrapper.FarendProcess(sbRef, period);
                sbRef.position(0);
                sbRef.get(array);
            }
            audioTrack.write(array, 0, array.length);
        }
    }
}
