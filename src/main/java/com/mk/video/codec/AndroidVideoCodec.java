/*
 * Carries raw camera frames into a hardware encoder and carries its coded output on to native
 * code. encoderStart gets an encoder from VideoEncoderFactory, registers this instance as the
 * encoder's callback, and links it to the AsyncFrameSender singleton. encode has native code
 * convert each raw frame into the encoder's input buffer, either planar I420 or NV12 depending on
 * the encoder's expected color format, optionally rotated. onCodedFrame keeps the latest codec
 * specific data and queues every other frame to the sender thread, which copies it into a pooled
 * direct buffer and passes it to ProvideEncodedFrame. encoderStop undoes the links.
 */
package com.mk.video.codec;

import android.annotation.SuppressLint;
import android.media.MediaCodecInfo;
import android.util.Log;

import com.mk.video.Configs;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.LinkedList;

@SuppressLint("NewApi")
public class AndroidVideoCodec implements IVideoEncoder.OnFrameEncoded {

    private final static String TAG = AndroidVideoCodec.class.getSimpleName();
    private IVideoEncoder encoder;
    private long startTime = 0;

    /**
     * Receives the first five bytes of each coded frame so that isIFrame can test them.
     */
    private byte[] start = new byte[5];

    private int width;
    private int height;

    private int linesToSkip;

    private boolean firstSent = false;
    /**
     * Latest codec specific data, replaced on each isCsd callback; it stays null until the first
     * one arrives.
     */
    private byte[] codecSpecificData;

    private int pos = 0;

    /**
     * Synchronized together with encode, so a conversion that is already running finishes before
     * the encoder and the native side are torn down. Clearing the sender's codec makes the sender
     * thread recycle later buffers without delivering them.
     */
    public synchronized void encoderStop() {
        if (encoder != null) {
            encoder.stop();
            NativeStop();
            encoder = null;
            AsyncFrameSender.inst.codec = null;
        }
    }

    /**
     * Not synchronized. The sender is linked only after encoder.start returns, so frames coded
     * before that point reach a sender whose codec is still null.
     */
    public boolean encoderStart(int w, int h, int fps, int linesToSkip) {
        width = w;
        height = h;
        this.linesToSkip = linesToSkip;
        encoder = VideoEncoderFactory.createVideoEncoder();
        encoder.start(w, h, fps, this);
        AsyncFrameSender.inst.codec = this;
        return true;
    }

    // Start code 00 00 00 01 followed by an IDR slice NAL unit (type 5)
    private boolean isIFrame(byte[] b) {
        // Example: 00 00 00 01 65 gives 0x65 & 0x1f = 5, an IDR frame; 00 00 00 01 41 gives 1, not
        // one.
        return b.length >= 5 && b[0] == 0 && b[1] == 0 && b[2] == 0 && 1 == b[3] && 5 == (b[4] & 0x1f);
    }

    @Override
    public void onCodedFrame(ByteBuffer oBuffer, int offset, int size, boolean isCsd) {
        if (isCsd) {
            byte[] csd = new byte[size];
            ((Buffer) oBuffer).position(offset);
            oBuffer.get(csd, 0, csd.length);
            this.codecSpecificData = csd;
        } else {
            ((Buffer) oBuffer).position(offset);
            // Reads five bytes starting at offset and advances the position; sendFrame moves the
            // position back to offset before it copies.
            oBuffer.get(start);
            // Only IDR frames carry the stored codec specific data; every other frame is queued
            // with null.
            AsyncFrameSender.inst.sendFrame(oBuffer, offset, size, isIFrame(start) ? this.codecSpecificData : null);
        }
    }
    private byte[] uvTemp;

    private native void ConvertToI420(byte[] data, int width, int height, ByteBuffer destBuffer, int rotation, int linesToSkip);

    private native void ConvertToNV12(byte[] data, int width, int initHeight, ByteBuffer destBuffer, int rotation, int linesToSkip);

    private native void RotateAndConvertToI420(byte[] data, int width, int height,
            ByteBuffer destBuffer, int rotation, int linesToSkip);

    private native void RotateAndConvertToNV12(byte[] data, int width, int height,
            ByteBuffer destBuffer, int rotation, int linesToSkip);

    private native void NativeStop();

    public static native void NativeTestInit();

    private native void ProvideEncodedFrame(ByteBuffer dataBuffer, int offset, int size, byte[] codecSpecificData);

    /**
     * Returns without encoding when there is no encoder, when data is null, or when a frame is too
     * short. Example: at 720x1280 a frame needs 720*1280*3/2 = 1,382,400 bytes. The length check
     * applies only when downSample is false.
     */
    public synchronized void encode(byte[] data, boolean rotate, boolean downSample) {
        if(encoder==null){
            return;
        }
        if (data == null) {
            Log.e(TAG, "encode data buffer is null!");
            return;
        }
        if (!downSample && data.length < width * height * 3 / 2) {
            Log.e(TAG, "no ds data length error:" + data.length);
            return;
        }

        int expColorFmt = encoder.getExpectedColorFormat();
        // If no input buffer is available, the frame is dropped.
        ByteBuffer inbuf = encoder.getInputFb();
        if (inbuf != null) {
            ((Buffer) inbuf).position(0);
            ((Buffer) inbuf).limit(inbuf.capacity());

            if (rotate) {
                switch (expColorFmt) {
                    case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                        // Rotating swaps the sizes, so height goes in the width argument and width
                        // in the height argument.
                        RotateAndConvertToI420(data, height, width, inbuf, Configs.CAP_DEV_ID, linesToSkip);
                        break;
                    default:
                        RotateAndConvertToNV12(data, height, width, inbuf, Configs.CAP_DEV_ID, linesToSkip);
                        break;
                }
            } else {
                switch (expColorFmt) {
                    case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                        ConvertToI420(data, width, height, inbuf, Configs.CAP_DEV_ID, linesToSkip);
                        break;
                    default:
                        ConvertToNV12(data, width, height, inbuf, Configs.CAP_DEV_ID, linesToSkip);
                        break;
                }
            }
            encoder.encode(inbuf);
        }
    }

    // Swaps the interleaved U and V bytes in place (NV21 <-> NV12)
    private void convertNv(byte[] data) {
        // The interleaved chroma starts right after the Y plane, at width*height. The bytes after
        // that point must be even in number, because each step also touches i + 1.
        int uvStart = width * height;
        for (int i = uvStart; i < data.length; i += 2) {
            byte tmp = data[i];
            data[i] = data[i + 1];
            data[i + 1] = tmp;
        }
    }

    private byte[] rotated;

    /**
     * Rotates an NV frame 90 degrees counterclockwise. The source is read with a row stride of
     * height, so it is height wide and width tall. The output holds source column i (taken from
     * the last column to the first) as a row, and the result buffer is reused and only grows.
     * Chroma is handled the same way, but two bytes at a time, so each U/V pair keeps its order.
     */
    private byte[] rotateNv(byte[] data) {
        if (rotated == null || rotated.length < data.length) {
            rotated = new byte[data.length];
            Log.i(TAG, "allocated array for nv rotation");
        }
        int k = 0;
        for (int i = height - 1; i >= 0; i--) {
            for (int j = 0; j < width; j++) {
                rotated[k++] = data[j * height + i];
            }
        }
        int uvOffset = width * height;
        for (int i = height - 2; i >= 0; i -= 2) {
            for (int j = 0; j < width / 2; j++) {
                rotated[k++] = data[uvOffset + j * height + i];
                rotated[k++] = data[uvOffset + j * height + i + 1];
            }
        }
        return rotated;
    }
    private byte[] downSampledRotated;

    /**
     * Downsamples by two and rotates in one pass. The source is 2*height wide (its row stride) and
     * 2*width tall, and the loops read every other row and column. The output buffer is sized from
     * the first frame's data.length/4 and is never resized afterwards.
     */
    private byte[] downSampleRotateNv(byte[] data) {
        if (downSampledRotated == null) {
            downSampledRotated = new byte[data.length / 4];
            Log.i(TAG, "allocated dsr array!");
        }
        int k = 0;
        int hDouble = height * 2;
        int wDouble = width * 2;
        for (int i = hDouble - 2; i >= 0; i -= 2) {
            for (int j = 0; j < wDouble; j += 2) {
                downSampledRotated[k++] = data[j * hDouble + i];
            }
        }
        int uvOffset = hDouble * wDouble;
        // The chroma loop keeps every other chroma row and every other pair, with i stepping 4
        // bytes. It writes byte i+1 before byte i, which swaps the two bytes of each pair.
        for (int i = hDouble - 4; i >= 0; i -= 4) {
            for (int j = 0; j < wDouble / 2; j += 2) {
                downSampledRotated[k++] = data[uvOffset + j * hDouble + i + 1];
                downSampledRotated[k++] = data[uvOffset + j * hDouble + i];
            }
        }
        return downSampledRotated;
    }

    /**
     * Splits interleaved VU bytes into a U plane followed by a V plane. Example for a 4x2 frame:
     * ylen is 8 and halfuvlen is 2. U takes bytes 9 and 11, V takes bytes 8 and 10, and these are
     * copied back after the Y plane.
     */
    private void convertNv21ToYuv420p(byte[] data) {
        int ylen = width * height;
        int uvlen = width * height / 2;
        int halfuvlen = width * height / 4;
        // The scratch buffer is sized from the dimensions in use at the first call and is not
        // reallocated later.
        if (uvTemp == null) {
            uvTemp = new byte[uvlen];
            Log.i(TAG, "allocated a buffer to convert nv21 to yuv420p, size:" + uvlen);
        }
        for (int i = 0; i < ylen / 2; i += 2) {
            uvTemp[i >> 1] = data[ylen + i + 1];
            uvTemp[halfuvlen + (i >> 1)] = data[ylen + i];
        }
        for (int i = 0; i < uvlen; i++) {
            data[ylen + i] = uvTemp[i];
        }
    }

    /**
     * Single producer/consumer: the constructor starts one consumer thread, and sendFrame, called
     * on the encoder callback thread, feeds it. All the lists are guarded by this object's
     * monitor.
     */
    static class AsyncFrameSender implements Runnable {

        public static AsyncFrameSender inst = new AsyncFrameSender();
        /**
         * Pool of direct buffers that the consumer thread hands back after each delivery, for
         * reuse.
         */
        private LinkedList<ByteBuffer> availableFrames;
        private LinkedList<ByteBuffer> toprocFrames;
        /**
         * Kept in step with toprocFrames, one entry per frame; the entry is null for frames other
         * than IDR frames.
         */
        private LinkedList<byte[]> toprocCsds;
        /**
         * Set by encoderStart and cleared by encoderStop; the consumer thread reads it once per
         * frame.
         */
        public AndroidVideoCodec codec;

        private int bbCreated = 0;

        private AsyncFrameSender() {
            availableFrames = new LinkedList<ByteBuffer>();
            toprocFrames = new LinkedList<ByteBuffer>();
            toprocCsds = new LinkedList<byte[]>();
            (new Thread(this)).start();
        }

        public void sendFrame(ByteBuffer frame, int offset, int size, byte[] codecSpecificData) {
            ByteBuffer bbToSend;
            synchronized (this) {
                // An empty pool gives a new 100*1024 = 102,400 byte buffer. A frame larger than
                // the chosen buffer gets a new buffer of exactly size bytes, and the smaller
                // buffer is not put back in the pool.
                if (availableFrames.isEmpty()) {
                    bbToSend = ByteBuffer.allocateDirect(100 * 1024);
                    bbCreated++;
                    Log.i("zxcvbn", "size:" + bbCreated);
                } else {
                    bbToSend = availableFrames.removeFirst();
                }
                if (bbToSend.capacity() < size) {
                    bbToSend = ByteBuffer.allocateDirect(size);
                }
            }

            ((Buffer) frame).position(offset);
            ((Buffer) bbToSend).position(0);
            bbToSend.put(frame);

            synchronized (this) {
                toprocFrames.addLast(bbToSend);
                toprocCsds.addLast(codecSpecificData);
                // Wakes the consumer thread, which may be blocked in wait.
                notify();
            }
        }

        @Override
        public void run() {
            ByteBuffer byteBuffer;
            byte[] csd;
            while (true) {
                synchronized (this) {
                    // Blocks until sendFrame queues a frame and calls notify.
                    if (toprocFrames.isEmpty()) {
                        try {
                            this.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    byteBuffer = toprocFrames.removeFirst();
                    // The frame and its codec specific data are removed together, so each pair
                    // stays matched.
                    csd = toprocCsds.removeFirst();
                }
                if (byteBuffer != null) {
                    // Reads the shared field once, so the null check and the call use the same
                    // reference.
                    AndroidVideoCodec codec = this.codec;
                    if (codec != null) {
                        // The length is the buffer's position, which is the byte count that
                        // sendFrame wrote.
                        codec.ProvideEncodedFrame(byteBuffer, 0,
                                byteBuffer.position(), csd);
                    }
                    synchronized (this) {
                        // Returns the buffer to the pool; sendFrame resets its position when the
                        // buffer is reused.
                        availableFrames.addLast(byteBuffer);
                    }
                }
            }
        }
    }
}
