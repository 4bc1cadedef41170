/*
 * Drives the audio devices with the 16 kHz, 20 ms setup. JavaAudioSink buffers network packets and
 * plays them frame by frame; JavaAudioSource hands on microphone frames and takes one far-end
 * frame from the sink with each; UdpTransport has to cope with a port it could not bind. packet()
 * builds one frame of identical samples, so step() can name a whole played frame by its first
 * sample.
 */
package com.mw.audio.media.javaimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mw.audio.media.AudioDeviceFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The audio devices as the camera SDK drives them: 16 kHz mono, 20 ms frames of 320 samples. */
@RunWith(RobolectricTestRunner.class)
public class JavaAudioTest {
    /**
     * 16000 Hz times 20 ms gives 320 samples per frame, so each packet is PERIOD * 2 = 640 bytes.
     */
    private static final int FS = 16000, PT = 20, PERIOD = 320;

    /** One frame of sound whose samples all have the value v, as it comes from the network. */
    private static byte[] packet(int v) {
        short[] samples = new short[PERIOD];
        Arrays.fill(samples, (short) v);
        // ByteBuffer is big-endian by default, so each sample is written high byte first.
        ByteBuffer b = ByteBuffer.allocate(PERIOD * 2);
        b.asShortBuffer().put(samples);
        return b.array();
    }

    /** The first sample of the frame the sink plays next, or -1 when it plays nothing. */
    private static int step(JavaAudioSink sink, VqeWrapper vqe) {
        short[] frame = new short[PERIOD];
        // The frame is filled with -1 first, so a frame that stepFrame leaves untouched reads back
        // as -1.
        Arrays.fill(frame, (short) -1);
        sink.stepFrame(frame, vqe);
        return frame[0];
    }

    @Test
    public void sinkBuffersBeyondItsDepthThenPlaysInOrderAndDropsTheOldestOnOverflow() {
        JavaAudioSink sink = new JavaAudioSink();
        // The last argument is a depth of 2.
        assertTrue(sink.start(FS, PT, 2));
        VqeWrapper vqe = new VqeWrapper();
        List<Integer> played = new ArrayList<>();
        for (int p = 1; p <= 2; p++) {
            sink.write(packet(p), 0, PERIOD * 2);
        }
        played.add(step(sink, vqe));
        sink.write(packet(3), 0, PERIOD * 2);
        for (int i = 0; i < 4; i++) {
            played.add(step(sink, vqe));
        }
        for (int p = 4; p <= 9; p++) {
            sink.write(packet(p), 0, PERIOD * 2);
        }
        played.add(step(sink, vqe));
        sink.stop();
        // Tracing the expected list: two queued packets are not played yet (-1). A third starts
        // playback of 1, 2 and 3 in order. The next step finds the queue empty (-1). Writing 4
        // through 9 overflows it, and the next frame played is 6, so the oldest packets, 4 and 5,
        // were dropped.
        assertEquals(Arrays.asList(-1, 1, 2, 3, -1, 6), played);
    }

    @Test
    public void sourceHandsOnEachMicFrameAndPlaysOneFarEndFrameWithIt() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audio, int offset, int size, boolean blocking) {
                // Every read fills the requested range with 7 and reports it as fully read, so
                // each microphone frame is all 7s.
                Arrays.fill(audio, offset, offset + size, (short) 7);
                return size;
            }
        });
        JavaAudioSink sink = new JavaAudioSink();
        sink.start(FS, PT, 2);
        // Three packets exceed the depth of 2, so the sink has frames ready when the source pulls
        // them.
        for (int p = 1; p <= 3; p++) {
            sink.write(packet(p), 0, PERIOD * 2);
        }
        List<short[]> frames = new ArrayList<>();
        JavaAudioSource source = (JavaAudioSource) AudioDeviceFactory.createAudioSource();
        // Each frame is cloned, so the list keeps the values it had at the callback.
        assertTrue(source.start(FS, 1, PT, frame -> frames.add(frame.clone()), sink));
        // the recorder's period notifications, which Robolectric does not send
        source.onPeriodicNotification(null);
        source.onPeriodicNotification(null);
        source.stop();

        // Two notifications give exactly two frames, one for each recorder period.
        assertEquals(2, frames.size());
        short[] seven = new short[PERIOD];
        Arrays.fill(seven, (short) 7);
        assertTrue(Arrays.equals(seven, frames.get(1)));
        assertEquals(3, step(sink, new VqeWrapper())); // frames 1 and 2 played along with the mic's two periods
    }

    @Test
    public void sinkAndSourceStartAgainAfterAStop() {
        JavaAudioSink sink = new JavaAudioSink();
        // Depth 1 this time; a second start after stop must succeed.
        assertTrue(sink.start(FS, PT, 1));
        sink.stop();
        assertTrue(sink.start(FS, PT, 1));
        sink.write(packet(5), 0, PERIOD * 2);
        sink.write(packet(6), 0, PERIOD * 2);
        // Two writes exceed depth 1, and the restarted sink plays 5 first, so order is kept after
        // a restart.
        assertEquals(5, step(sink, new VqeWrapper()));

        JavaAudioSource source = (JavaAudioSource) AudioDeviceFactory.createAudioSource();
        // Each start after a stop must succeed on the same source object.
        assertTrue(source.start(FS, 1, PT, frame -> { }, sink));
        source.stop();
        assertTrue(source.start(FS, 1, PT, frame -> { }, sink));
        source.stop();
        sink.stop();
    }

    @Test
    public void aTransportThatCouldNotBindItsPortDropsWhatIsSent() throws Exception {
        DatagramSocket taken = null;
        try {
            // Binding port 5000 on every interface first makes the transport's own bind fail.
            taken = new DatagramSocket(5000, InetAddress.getByName("0.0.0.0"));
        } catch (SocketException e) {
            // another transport holds the port already
        }
        try {
            UdpTransport transport = new UdpTransport();
            // start reports false when the transport cannot bind its port.
            assertFalse(transport.start((buffer, pos, length) -> { }));
            // Sending after a failed start must not throw; the test passes as long as nothing is
            // thrown.
            transport.sendAudio(new byte[4], 0, 4, new InetSocketAddress(InetAddress.getLoopbackAddress(), 5001));
        } finally {
            // Only a socket that this test opened is closed; a port held by someone else is left
            // alone.
            if (taken != null) {
                taken.close();
            }
        }
    }
}
