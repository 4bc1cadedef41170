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
    private static final byte[] SPS = {0, 0, 0, 1, 0x67, 0x42, (byte) 0xc0, 0x1f};
    private static final byte[] PPS = {0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c, (byte) 0x80};

    /** Where the SDK takes the phone camera's encoded frames (its native side). */
    @Implements(AndroidVideoCodec.class)
    public static class ShadowAndroidVideoCodec {
        static final List<byte[]> frames = new ArrayList<>();

        @Implementation
        protected void ProvideEncodedFrame(ByteBuffer data, int offset, int size, byte[] csd) {
            byte[] frame = new byte[size];
            data.position(offset);
            data.get(frame);
            synchronized (frames) {
                frames.add(frame);
            }
        }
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
        for (int i = 0; i < 3; i++) {
            int in = decoder.dequeueInputBuffer();
            ByteBuffer buffer = decoder.getInputBuffers()[in];
            buffer.clear();
            buffer.put(new byte[]{0, 0, 0, 1, 0x65, 1, 2, 3});
            decoder.queueInputBuffer(in, 0, buffer.position(), 0, 0);
            int out = decoder.dequeueOutputBuffer(info, 0);
            if (out >= 0) {
                decoder.releaseOutputBuffer(out);
                decoded++;
            }
        }
        decoder.release();
        AndroidVideoDecoder.releaseSurface();
        surface.release();
        assertEquals(2, decoded); // the first output is the picture format
        assertArrayEquals(new int[]{1280, 720}, size);
        assertEquals(1280, AndroidVideoDecoder.latestW);
        assertEquals(720, AndroidVideoDecoder.latestH);
    }

    @Test
    public void phoneCameraFramesReachTheSdkEncodedWhole() throws Exception {
        String name = "OMX.qcom.video.encoder.avc";
        ShadowMediaCodecList.reset(); // the codec list as the phone has it, not as the app's start found it
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 1280, 720)).setIsEncoder(true)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar})
                        .build())
                .build());
        // the phone's hardware encoder: each picture becomes one 100-byte IDR frame
        ShadowMediaCodec.addEncoder(name, new ShadowMediaCodec.CodecConfig(1280 * 720 * 3 / 2, 64 * 1024,
                (in, out) -> {
                    byte[] frame = new byte[100];
                    frame[3] = 1;
                    frame[4] = 0x65;
                    out.put(frame);
                }));
        CameraModule module = new CameraModule(0);
        module.setShouldCapture(true, new TextureView(RuntimeEnvironment.getApplication()));
        Camera camera = ReflectionHelpers.getField(module, "camera");
        for (int i = 0; i < 3; i++) {
            shadowOf(camera).invokePreviewCallback(new byte[1280 * 720 * 3 / 2]);
        }
        // the first output is the picture format: two of the three pictures are out
        ProgramStart.waitFor("the encoded frames", () -> count() == 2);
        module.stop(false);
        byte[] idr = new byte[100];
        idr[3] = 1;
        idr[4] = 0x65;
        for (byte[] frame : ShadowAndroidVideoCodec.frames) {
            assertArrayEquals(idr, frame);
        }
    }
}
