/*
 * Wraps Android MediaCodec as an H.264 encoder behind IVideoEncoder. A static initializer scans
 * the installed codecs once, when the class loads, and records a hardware AVC encoder whose name
 * is on a fixed list. start creates and configures that codec, falling back to the platform's
 * default AVC encoder when no name was found. getInputFb then hands out a codec-owned input
 * buffer, and encode queues that same buffer and drains every ready output buffer to the callback.
 * Callers must call start first, fill frames in the layout given by getExpectedColorFormat, and
 * call stop before start can succeed again.
 */
package com.mk.video.codec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.util.Log;

import com.mk.video.Configs;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import lombok.SneakyThrows;

public class MediaCodecAvcEncoder implements IVideoEncoder {
    private static final String TAG = "MediaCodecAvcEncoder";
    private static final String H264_MIME_TYPE = "video/avc";
    /**
     * Names are compared exactly with MediaCodecInfo.getName.
     */
    private static final ArrayList<String> avcEncoderList = new ArrayList<String>();
    /**
     * Static, so it is shared by every instance; it stays null when no listed encoder is
     * installed.
     */
    private static String encoderName;

    private MediaCodec encoder = null;
    private ByteBuffer[] iBuffers;
    private ByteBuffer[] oBuffers;
    private long startTime;
    /**
     * Zero until start runs selectEncoderInputColorFormat.
     */
    private int colorFormat = 0x0;
    private int w = 0;
    private int h =0;
    private OnFrameEncoded cb = null;

    static {
        // only list hw encoders here
        avcEncoderList.add("OMX.qcom.video.encoder.avc");
        avcEncoderList.add("OMX.IMG.TOPAZ.VIDEO.Encoder");
        avcEncoderList.add("OMX.MTK.VIDEO.ENCODER.AVC");
        avcEncoderList.add("OMX.SEC.AVC.Encoder");
        avcEncoderList.add("OMX.Exynos.AVC.Encoder");
        avcEncoderList.add("OMX.rk.video_encoder.avc");
        avcEncoderList.add("OMX.k3.video.encoder.avc");

        // The break only leaves the inner loop over types, so scanning goes on and a later
        // matching codec overwrites encoderName; the last match in MediaCodecList order is kept.
        int count = MediaCodecList.getCodecCount();

        for (int i = 0; i < count; i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);

            String[] types = info.getSupportedTypes();

            for (String type : types) {
                if (type.equals(H264_MIME_TYPE)) {
                    Log.i(TAG, "found avc codec name:" +info.getName());
                    if (avcEncoderList.contains(info.getName())) {
                        MediaCodecAvcEncoder.encoderName = info.getName();
                        Log.i(TAG, "found hw avc encoder:" + info.getName());
                        break;
                    }
                }
            }
        }
    }

    public MediaCodecAvcEncoder() {

    }

    /**
     * The MTK encoder is given planar YUV 4:2:0 and every other encoder semi-planar, so frame
     * producers must ask getExpectedColorFormat rather than assume one layout.
     */
    private void selectEncoderInputColorFormat() {
        if ("OMX.MTK.VIDEO.ENCODER.AVC".equals(encoderName)) {
            //HardCode for special application device;
            colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
        } else {
            colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
        }
    }

    @Override
    @SneakyThrows
    public boolean start(int w, int h, int fps, OnFrameEncoded cb) {
        if (encoder != null) {
            return false;
        }

        this.cb = cb;
        // Base time for the presentation timestamps computed in encode.
        startTime = System.currentTimeMillis();

        this.w = w;
        this.h = h;

        selectEncoderInputColorFormat();

        // Falls back to whatever AVC encoder the platform picks when the scan found no listed
        // hardware encoder.
        encoder = encoderName != null ? MediaCodec.createByCodecName(MediaCodecAvcEncoder.encoderName)
                : MediaCodec.createEncoderByType(H264_MIME_TYPE);
        if (encoder == null) {
            Log.e(TAG, "create encoder failed, name:"+ encoderName);
            return false;
        }

        MediaFormat mediaFormat = MediaFormat.createVideoFormat(H264_MIME_TYPE, w, h);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, Configs.BIT_RATE);
		mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
		mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
		// An I-frame interval of 1 asks for roughly one key frame per second.
		mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);

        Log.i(TAG, "encoder codec configure!");
        encoder.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        Log.i(TAG, "encoder codec start!");
        encoder.start();
        Log.i(TAG, "encoder codec started!");

        // Cached buffer arrays are indexed by the values the dequeue calls return.
        iBuffers = encoder.getInputBuffers();
        oBuffers = encoder.getOutputBuffers();
        if (iBuffers == null || oBuffers == null) {
            Log.e(TAG, "io buffers null!");
            return false;
        }else if (iBuffers.length <= 0 || oBuffers.length <=0) {
            Log.e(TAG, "buffer length error, i buffer size:" + iBuffers.length +", o buffer size:" +oBuffers.length);
            return false;
        }
        return true;
    }

    @Override
    public ByteBuffer getInputFb() {
        if (encoder == null) {
            return null;
        }

        ByteBuffer inputBuffer = null;
        int index = -1;
        try{
            index = encoder.dequeueInputBuffer(-1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (index >= 0 && index <= iBuffers.length - 1) {
            inputBuffer = iBuffers[index];
        }else {
            Log.e(TAG, "index out of bound, index:" + index);
        }

        return inputBuffer;
    }

    @Override
    public void encode(ByteBuffer inputBuffer) {
        if (encoder == null) {
            return;
        }

        // Matches by identity, so only the exact buffer returned by getInputFb is accepted.
        int index = -1;
        for (int i = 0;i < iBuffers.length;++i) {
            if (iBuffers[i] == inputBuffer) {
                index = i;
                break;
            }
        }

        if (index < 0) {
            Log.e(TAG, "buffer is not obtained from this codec!");
            return;
        }

        long currentTime = System.currentTimeMillis();
        // YUV 4:2:0 frame size
        int length = w * h * 3 / 2;

        // Milliseconds since start times 1000 give microseconds, so a frame 40 ms in is stamped
        // 40000.
        encoder.queueInputBuffer(index, 0, length, (currentTime - startTime) * 1000, 0);

        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        int outIndex;

        // Drains with a 1 µs timeout until INFO_TRY_AGAIN_LATER, delivering every output ready
        // now; a buffers-changed signal refreshes the cached array, and other out-of-range values
        // are only logged.
        while ((outIndex = encoder.dequeueOutputBuffer(bufferInfo,1)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
            if (outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                oBuffers = encoder.getOutputBuffers();
            } else if (outIndex >= 0 && outIndex <= oBuffers.length - 1) {
                ByteBuffer outBuffer = oBuffers[outIndex];
                if (cb != null) {
                    // The last argument is true when the buffer carries codec configuration data
                    // rather than a coded frame.
                    cb.onCodedFrame(outBuffer, bufferInfo.offset,
                            bufferInfo.size,0 != (bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG));
                }
                // The buffer goes back to the codec right after the callback, so the callback must
                // copy any bytes it wants to keep.
                encoder.releaseOutputBuffer(outIndex, false);
            }else {
                Log.e(TAG, "o index out of bound, index:" + outIndex);
            }
        }
    }

    @Override
    public void stop() {
        if (encoder == null) {
            return;
        }

        encoder.stop();
        encoder.release();
        // Clearing the field lets a later start create a new codec.
        encoder = null;
    }

    @Override
    public int getExpectedColorFormat() {
        return colorFormat;
    }
}
