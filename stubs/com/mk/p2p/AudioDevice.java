package com.mk.p2p;

import android.util.Log;

import com.mw.audio.media.AudioDeviceFactory;
import com.mw.audio.media.javaimpl.JavaAudioSink;
import com.mw.audio.media.javaimpl.JavaAudioSource;
import com.mw.audio.media.javaimpl.UdpTransport;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;

/**
 * Stand-in for the camera SDK's audio path (part of its native library, which does not exist here).
 * Between setupAudioDevice and releaseAudioDevice it drives the app's Java audio devices on the
 * stand-in thread: the attached camera's sound goes into JavaAudioSink (listening), and while the
 * phone talks, JavaAudioSource's frames go out through UdpTransport to the camera.
 */
final class AudioDevice {
    private static final String TAG = "AudioDevice";
    private static final int FS = 16000;
    private static final int PT = 20; // ms per frame
    private static final int DEPTH = 4; // packets buffered before playing
    private static final int PERIOD = FS / (1000 / PT); // samples per frame
    private static final int UDP_PORT = 5000; // UdpTransport's
    private static JavaAudioSink sink;
    private static JavaAudioSource source;
    private static UdpTransport transport; // binds its port for good, so one for the process
    private static DatagramSocket camera; // the cameras' end of the talk channel
    private static boolean talking;

    private AudioDevice() {
    }

    static void open() {
        if (sink == null) {
            sink = new JavaAudioSink();
            sink.start(FS, PT, DEPTH);
            source = (JavaAudioSource) AudioDeviceFactory.createAudioSource();
            source.start(FS, 1, PT, AudioDevice::talk, sink);
        }
    }

    static void close() {
        if (sink != null) {
            source.stop();
            sink.stop();
            source = null;
            sink = null;
        }
    }

    /** One tick's sound each way with the attached camera c. */
    static void step(Cameras.Camera c, boolean listen, boolean talk) throws IOException {
        if (sink == null) {
            return;
        }
        talking = talk && openTalkChannel();
        byte[] sound = new byte[PERIOD * 2]; // the camera's microphone in a quiet room
        for (int i = 0; i < Cameras.TICK_MS / PT; i++) {
            if (listen) {
                sink.write(sound, 0, sound.length);
            }
            source.onPeriodicNotification(null); // the recorder's period, which Robolectric never signals
        }
        if (camera != null) {
            byte[] b = new byte[2048];
            DatagramPacket p = new DatagramPacket(b, b.length);
            try {
                while (true) {
                    camera.receive(p);
                    synchronized (Cameras.LOCK) {
                        c.talkBytes += p.getLength();
                    }
                    p.setLength(b.length);
                }
            } catch (SocketTimeoutException e) {
                // all that arrived is taken
            }
        }
    }

    private static boolean openTalkChannel() throws IOException {
        if (transport == null) {
            try {
                new DatagramSocket(UDP_PORT, InetAddress.getByName("0.0.0.0")).close();
            } catch (SocketException e) {
                Log.e(TAG, "UDP port " + UDP_PORT + " is taken: no talk-back", e);
                return false;
            }
            transport = new UdpTransport();
            transport.start((buffer, pos, length) -> {
                JavaAudioSink s = sink;
                if (s != null) {
                    s.write(buffer, pos, length);
                }
            });
            camera = new DatagramSocket(0, InetAddress.getLoopbackAddress());
            camera.setSoTimeout(1);
        }
        return true;
    }

    private static void talk(short[] frame) {
        if (talking) {
            ByteBuffer b = ByteBuffer.allocate(frame.length * 2);
            b.asShortBuffer().put(frame);
            transport.sendAudio(b.array(), 0, b.capacity(), camera.getLocalSocketAddress());
        }
    }
}
