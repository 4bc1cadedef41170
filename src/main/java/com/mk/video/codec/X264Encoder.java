/*
 * Implements IVideoEncoder on native methods that share an opaque handle, where 0 means not
 * started. start allocates a direct input buffer for one YUV 4:2:0 frame and a fixed 512 KiB
 * output buffer, then creates the native instance. encode hands both buffers to native code and
 * reports the returned byte count to the callback. stop destroys the instance.
 */
package com.mk.video.codec;

import android.annotation.SuppressLint;
import android.media.MediaCodecInfo;
import android.util.Log;

import java.nio.ByteBuffer;

@SuppressLint("InlinedApi")
public class X264Encoder implements IVideoEncoder {
    private static final String TAG = "X264Encoder";

    private ByteBuffer iBuffer;
    private ByteBuffer oBuffer;
    private long handle = 0;
    private OnFrameEncoded cb = null;

    private native long createInst(int width, int height);
    private native int encode(long handle, ByteBuffer iBuffer, ByteBuffer oBuffer);
    private native void destroyInst(long handle);

    public X264Encoder() {

    }

    @Override
    public boolean start(int w, int h, int fps, OnFrameEncoded cb) {
        if (handle != 0) {
            return false;
        }

        // For example 320x240 needs 320*240*3/2 = 115200 bytes.
        int inputSize = w * h * 3 / 2;
        int outputSize = 512 *1024;
        this.iBuffer = ByteBuffer.allocateDirect(inputSize);
        this.oBuffer = ByteBuffer.allocateDirect(outputSize);

        this.handle = createInst(w,h);

        this.cb = cb;

        return true;
    }

    @Override
    public ByteBuffer getInputFb() {
        return iBuffer;
    }

    @Override
    public int getExpectedColorFormat() {
        return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
    }

    @Override
    public void encode(ByteBuffer inputBuffer) {
        if (this.handle == 0) {
            return;
        }

        // The native call writes into oBuffer and returns the coded size, which becomes the
        // buffer's limit; the config-data flag is always passed as false.
        int size = this.encode(this.handle, inputBuffer, this.oBuffer);
        Log.i(TAG, "encoded frame size:" + size);
        this.oBuffer.limit(size);

        if (size > 0 && cb != null) {
            cb.onCodedFrame(this.oBuffer, 0, size, false);
        }
    }

    @Override
    public void stop() {
        if (this.handle != 0) {
            destroyInst(this.handle);
        }
        // Zeroing the handle lets start run again; the buffers are simply replaced then.
        this.handle = 0;
    }
}
