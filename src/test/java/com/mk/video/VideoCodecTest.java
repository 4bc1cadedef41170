/*
 * Runs the video classes under Robolectric, with a shadow that replaces
 * AndroidVideoCodec.ProvideEncodedFrame and copies each delivered frame and its codec data into
 * static lists. The decoder test feeds a stream to AndroidVideoDecoder and reads back its output
 * and the picture size it reports. The camera test sends preview pictures through CameraModule
 * into a shadowed hardware encoder, and the last test calls onCodedFrame directly. The lists are
 * shared across threads, so every access goes through the frames lock, and setUp clears them
 * because static state outlives each test.
 */
package com.mk.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;
import android.view.TextureView;

import com.jalvofen.ipc.ProgramStart;
import com.mk.video.codec.AndroidVideoCodec;
import com.mk.video.codec.AndroidVideoDecoder;
import com.mk.video.device.CameraModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/** The SDK's video classes as its native side calls them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoCodecTest.ShadowAndroidVideoCodec.class)
public class VideoCodecTest {
    /**
     * Both parameter sets go to the decoder's init; SPS followed by PPS forms the codec data
     * expected with key frames in the last test.
     */
    private static final byte[] SPS = {0, 0, 0, 1, 0x67, 0x42, (byte) 0xc0, 0x1f};
    private static final byte[] PPS = {0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c, (byte) 0x80};

    /** Where the SDK takes the phone camera's encoded frames (its native side). */
    @Implements(AndroidVideoCodec.class)
    public static class ShadowAndroidVideoCodec {
        static final List<byte[]> frames = new ArrayList<>();
        static final List<byte[]> csds = new ArrayList<>();

        @Implementation
        protected void ProvideEncodedFrame(ByteBuffer data, int offset, int size, byte[] csd) {
            // The bytes are copied at the moment of the call, so later changes to the buffer do
            // not affect what the test sees. get() reads frame.length bytes from offset and throws
            // BufferUnderflowException if fewer remain.
            byte[] frame = new byte[size];
            data.position(offset);
            data.get(frame);
            // A frame and its codec data are added under one lock, so both lists always share an
            // index.
            synchronized (frames) {
                frames.add(frame);
                csds.add(csd);
            }
        }
    }

    @Before
    public void setUp() {
        synchronized (ShadowAndroidVideoCodec.frames) {
            ShadowAndroidVideoCodec.frames.clear();
            ShadowAndroidVideoCodec.csds.clear();
        }
    }

    /** The phone's hardware encoder: each picture becomes one 100-byte IDR frame. */
    private static void phoneEncoder() {
        String name = "OMX.qcom.video.encoder.avc";
        ShadowMediaCodecList.reset(); // the codec list as the phone has it, not as the app's start found it
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 1280, 720)).setIsEncoder(true)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar})
                        .build())
                .build());
        // The input buffer holds one 1280x720 YUV420 semi-planar picture, 1280 * 720 * 3 / 2 =
        // 1,382,400 bytes. The output buffer holds 64 KiB, and every input produces one 100-byte
        // frame.
        ShadowMediaCodec.addEncoder(name, new ShadowMediaCodec.CodecConfig(1280 * 720 * 3 / 2, 64 * 1024,
                (in, out) -> out.put(nal(0x65, 100))));
    }

    /** An access unit of the given NAL header and size. */
    private static byte[] nal(int header, int size) {
        // Bytes 0 to 2 stay zero, byte 3 is 1 and byte 4 is the header, followed by zeros. For
        // example, nal(0x41, 100) gives 0,0,0,1,0x41 and then 95 zeros.
        byte[] frame = new byte[size];
        frame[3] = 1;
        frame[4] = (byte) header;
        return frame;
    }

    private static int count() {
        synchronized (ShadowAndroidVideoCodec.frames) {
            return ShadowAndroidVideoCodec.frames.size();
        }
    }

    @Test
    public void decoderTakesTheStreamOnTheSurfaceAndReportsThePictureSize() {
        Surface surface = new Surface(new SurfaceTexture(0));
        AndroidVideoDecoder.setRenderSurface(surface);
        int[] size = new int[2];
        AndroidVideoDecoder.formatChangedListeners.add((w, h) -> {
            size[0] = w;
            size[1] = h;
        });
        AndroidVideoDecoder decoder = new AndroidVideoDecoder(1280, 720, 5);
        assertTrue(decoder.init(SPS, PPS));
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int decoded = 0;
        // Three access units go in and output is polled once after each, with a timeout of 0.
        for (int i = 0; i < 3; i++) {
            int in = decoder.dequeueInputBuffer();
            ByteBuffer buffer = decoder.getInputBuffers()[in];
            buffer.clear();
            buffer.put(new byte[]{0, 0, 0, 1, 0x65, 1, 2, 3});
            decoder.queueInputBuffer(in, 0, buffer.position(), 0, 0);
            int out = decoder.dequeueOutputBuffer(info, 0);
            // Negative results are MediaCodec's status codes, such as a format change or try again
            // later, so only non-negative indexes count as decoded buffers.
            if (out >= 0) {
                decoder.releaseOutputBuffer(out);
                decoded++;
            }
        }
        // The decoder is released before the static render surface and that surface, so it never
        // renders onto a released surface.
        decoder.release();
        AndroidVideoDecoder.releaseSurface();
        surface.release();
        assertEquals(2, decoded); // the first output is the picture format
        // The picture size is checked twice: through the listener and through the static latestW
        // and latestH fields.
        assertArrayEquals(new int[]{1280, 720}, size);
        assertEquals(1280, AndroidVideoDecoder.latestW);
        assertEquals(720, AndroidVideoDecoder.latestH);
    }

    @Test
    public void phoneCameraFramesReachTheSdkEncodedWhole() throws Exception {
        phoneEncoder();
        CameraModule module = new CameraModule(0);
        module.setShouldCapture(true, new TextureView(RuntimeEnvironment.getApplication()));
        // The module's private camera is read by reflection to reach its Robolectric shadow.
        Camera camera = ReflectionHelpers.getField(module, "camera");
        for (int i = 0; i < 3; i++) {
            // Each preview buffer is the size of one 720p YUV420 picture, the same as the
            // encoder's input buffer.
            shadowOf(camera).invokePreviewCallback(new byte[1280 * 720 * 3 / 2]);
        }
        // the first output is the picture format, and the frame after it comes out with it
        ProgramStart.waitFor("the encoded frames", () -> count() == 3);
        // The module is stopped before the frames are read, so no thread adds to the list during
        // the loop.
        module.stop(false);
        for (byte[] frame : ShadowAndroidVideoCodec.frames) {
            assertArrayEquals(nal(0x65, 100), frame);
        }
    }

    @Test
    public void eachEncodedFrameReachesTheSdkWithItsOwnCodecDataWhateverItsSize() throws Exception {
        phoneEncoder();
        AndroidVideoCodec codec = new AndroidVideoCodec();
        codec.encoderStart(1280, 720, 30, 0);
        // The codec data is the 8-byte SPS followed by the 8-byte PPS, 16 bytes in all.
        byte[] csd = new byte[SPS.length + PPS.length];
        System.arraycopy(SPS, 0, csd, 0, SPS.length);
        System.arraycopy(PPS, 0, csd, SPS.length, PPS.length);
        // 150 * 1024 = 153,600 bytes, more than twice the 64 KiB output buffer that phoneEncoder
        // sets up.
        byte[] idr = nal(0x65, 150 * 1024); // a 720p keyframe
        byte[][] sent = {idr, nal(0x41, 100), idr};
        byte[][] sentCsd = {csd, null, csd};
        // the encoder hands over all its output before the SDK has taken the first frame
        synchronized (ShadowAndroidVideoCodec.frames) {
            // The call flagged true passes the codec data itself; only the three frames that
            // follow are counted as frames.
            codec.onCodedFrame(ByteBuffer.wrap(csd), 0, csd.length, true);
            for (byte[] frame : sent) {
                codec.onCodedFrame(ByteBuffer.wrap(frame), 0, frame.length, false);
            }
        }
        // By the expected values, the two frames with header 0x65 arrive with the codec data, and
        // the 0x41 frame arrives with null.
        ProgramStart.waitFor("the encoded frames", () -> count() == 3);
        codec.encoderStop();
        for (int i = 0; i < 3; i++) {
            assertArrayEquals(sent[i], ShadowAndroidVideoCodec.frames.get(i));
            assertArrayEquals(sentCsd[i], ShadowAndroidVideoCodec.csds.get(i));
        }
    }
}
