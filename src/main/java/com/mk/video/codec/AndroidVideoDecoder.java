/*
 * Wraps a MediaCodec H.264 ("video/avc") decoder. A static block scans the device's codecs for
 * names on a fixed list, records a match, and logs it. init(sps, pps) creates the decoder,
 * configures it with those as csd-0 and csd-1 and with the shared static render surface, and
 * starts it. Each public operation is synchronized and works the same way: it stores its arguments
 * in fields, then runs a Runnable inline on the calling thread, and that Runnable writes its
 * result back into fields. Output format changes update the static latestW and latestH and notify
 * the static listeners, and release clears those listeners.
 */
package com.mk.video.codec;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import com.mk.video.Configs;

import java.nio.ByteBuffer;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class AndroidVideoDecoder {

	public interface OnFormatChangedListener {
		public void onNewResolution(int w, int h);
	}

	final static private String TAG = AndroidVideoDecoder.class.getSimpleName();
	/**
	 * Always reports true.
	 */
	public static boolean willRenderToSurface() {
		return true;
	}
	/**
	 * Static and shared by all decoder instances; release on any instance clears it.
	 */
	public static ArrayList<OnFormatChangedListener> formatChangedListeners;
	static {
		formatChangedListeners = new ArrayList<OnFormatChangedListener>();
	}
	private static final ArrayList<String> avcDecoderList;
	private MediaCodec.BufferInfo info;

	private static String decoderName = null;

	private long timeout;

	static {
		// known hardware AVC decoders
		avcDecoderList = new ArrayList<String>();
		avcDecoderList.add("OMX.qcom.video.decoder.avc");
		avcDecoderList.add("OMX.IMG.MSVDX.Decoder.AVC");
		avcDecoderList.add("OMX.MTK.VIDEO.DECODER.AVC");
		avcDecoderList.add("OMX.SEC.AVC.Decoder");
		avcDecoderList.add("OMX.Exynos.AVC.Decoder");
		avcDecoderList.add("OMX.rk.video_decoder.avc");
		avcDecoderList.add("OMX.k3.video.decoder.avc");

		// check avc decoder list
		int nCnt = MediaCodecList.getCodecCount();
		int i, j;

		for (i = 0; i < nCnt; ++i) {
			MediaCodecInfo mci = MediaCodecList.getCodecInfoAt(i);
			String[] types = mci.getSupportedTypes();
			for(j = 0; j < types.length; ++j) {
				if(types[j].equals("video/avc")) {
					Log.i(TAG, "found avc codec name:" + mci.getName());
					if (avcDecoderList.contains(mci.getName())) {
						decoderName = mci.getName();
						Log.i(TAG, "found hw avc decoder:" + mci.getName());
						// This break leaves only the loop over types, so the scan goes on and a
						// later matching codec overwrites decoderName. The name stays null if no
						// codec matches.
						break;
					}
				}
			}
		}

		renderSurface = null;

		latestW = -1;
		latestH = -1;
	}
	private MediaCodec decoder;
	private int width;
	private int height;
	private int fps;
	private byte[] sps, pps;
	public static native void nativeInit();
	public static native void resetCodec();
	public static native void resumeCodec();
	private static Surface renderSurface;

	public static int latestW = -1;
	public static int latestH = -1;

	/**
	 * Resets the static latest size to -1 until this decoder reports an output format change.
	 */
	public AndroidVideoDecoder(int w, int h, int fps) {
		width = w;
		height = h;
		this.fps = fps;
		latestH = -1;
		latestW = -1;
	}

	public static void init() {
		nativeInit();
	}

	private long startTime;

	/**
	 * Runs the setup on the calling thread while holding the instance lock. It returns inited,
	 * which is false if creation or configuration failed before any earlier success.
	 */
	public synchronized boolean init(byte[] sps, byte[] pps) {
		Log.i("trace_xxx", "init surface set to:" + renderSurface);
		this.pps = pps;
		this.sps = sps;
		initRunnable.run();
		return inited;
	}

	private boolean inited = false;

	private Runnable initRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				byte[] mySps = sps;
				byte[] myPps = pps;
				Log.i(TAG, "create decoder");
				decoder = MediaCodec.createDecoderByType("video/avc");
				Log.i(TAG, "decoder created:" + decoder);
				if (decoder == null) {
					Log.e(TAG, "create decoder failed!");
					return;
				}
				// The format size comes from Configs: CAP_H is the width and CAP_W the height,
				// 1280x720 by default. The constructor's width and height are not used here.
				MediaFormat format = MediaFormat.createVideoFormat("video/avc", Configs.CAP_H, Configs.CAP_W);
				format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);

				// Without a surface, planar YUV420 output is requested so that the output buffers
				// hold raw frames; with a surface, frames are rendered to it.
				if (renderSurface == null) {
					format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
				}

				ByteBuffer csd = ByteBuffer.wrap(mySps);
				ByteBuffer csdpps = ByteBuffer.wrap(myPps);
				format.setByteBuffer("csd-0", csd);
				format.setByteBuffer("csd-1", csdpps);
				Log.i(TAG, "start configure");
				try {
					decoder.configure(format, renderSurface, null, 0);
				} catch (Exception e) {
					e.printStackTrace();
					decoder.release();
					decoder = null;
					return;
				}
				Log.i(TAG, "configure done!");
				decoder.start();
				Log.i(TAG, "started decoder!");
				iBuffers = decoder.getInputBuffers();
				oBuffers = decoder.getOutputBuffers();
				Log.i(TAG,"init succeeed");
				startTime = System.currentTimeMillis();
				inited = true;
			} catch (Throwable t) {
				throw rethrow(t);
			}
		}

		// Rethrows a checked exception without wrapping it
		@SuppressWarnings("unchecked")
		private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
			// The unchecked generic cast lets a checked Throwable leave Runnable.run without being
			// wrapped.
			throw (T) thrown;
		}
	};

	private ByteBuffer[] iBuffers;
	private ByteBuffer[] oBuffers;

	public ByteBuffer[] getInputBuffers() {
		return iBuffers;
	}

	public ByteBuffer[] getOutputBuffers() {
		return oBuffers;
	}

	/**
	 * Waits up to 100,000 microseconds (100 ms) for a free input buffer. It returns -1 when there
	 * is no decoder or when MediaCodec times out.
	 */
	public synchronized int dequeueInputBuffer() {
		if (decoder != null) {
			iBufferIndex = -1;
			dequedIBuffer = false;
			dequeueIBufferRunnable.run();
			return iBufferIndex;
		}
		return -1;
	}

	/**
	 * The Runnable waits 1 microsecond whatever timeoutUs is. The result is a buffer index or a
	 * negative MediaCodec INFO code.
	 */
	public synchronized int dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {
		if (decoder != null) {
			oBufferIndex = -1;
			dequeuedOBuffer = false;
			this.info = info;
			dequeueOBufferRunnable.run();
			return oBufferIndex;
		}
		return -1;
	}

	private int i2q_index;
	private int i2q_offset;
	private int i2q_size;
	private long inputPresentationTime;
	private int i2q_flags;

	public synchronized void queueInputBuffer(int index, int offset, int size, long presentationTimeUs, int flags) {
		if (decoder != null) {
			i2q_queued = false;
			i2q_index = index;
			i2q_offset = offset;
			i2q_size = size;
			inputPresentationTime = presentationTimeUs;
			i2q_flags = flags;
			queueInputBufferRunnable.run();
		}
	}

	private int o2r_index = -1;
	private boolean o2r_released = false;

	private Runnable releaseOutputBufferRunnable = new Runnable() {
		@Override
		public void run() {
			// The buffer is rendered to the surface only when one is set; otherwise it is just
			// returned to the codec.
			decoder.releaseOutputBuffer(o2r_index, renderSurface != null);
			o2r_released = true;
		}
	};

	public synchronized void releaseOutputBuffer(int index) {
		if (decoder != null) {
			o2r_index = index;
			o2r_released = false;
			releaseOutputBufferRunnable.run();
		}
	}

	private boolean i2q_queued = false;
	private long i2q_counter = 0;

	private Runnable queueInputBufferRunnable = new Runnable() {
		@Override
		public void run() {
			// Both branches set 0, so every buffer is queued with presentation time 0 whatever the
			// caller passed.
			if (i2q_flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
				inputPresentationTime = 0;
			} else {
				inputPresentationTime = 0;
			}
			decoder.queueInputBuffer(i2q_index, i2q_offset, i2q_size, inputPresentationTime, i2q_flags);
			i2q_queued = true;
			i2q_counter++;
		}
	};

	private int oBufferIndex = -1;
	private boolean dequeuedOBuffer = false;

	private Runnable dequeueOBufferRunnable = new Runnable() {
		@Override
		public void run() {
			oBufferIndex = decoder.dequeueOutputBuffer(info, 1);
			// The cached array is refreshed so that getOutputBuffers returns the codec's new
			// output buffers.
			if (oBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
				oBuffers = decoder.getOutputBuffers();
			} else if (oBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				// These calls take the same instance lock again (reentrant). Listeners run on the
				// calling thread while that lock is held.
				int w = getOutputWidth();
				int h = getOutputHeight();
				latestW = w;
				latestH = h;
				for (OnFormatChangedListener ls : formatChangedListeners) {
					ls.onNewResolution(w, h);
				}
			}
			dequeuedOBuffer = true;
		}
	};

	private int iBufferIndex = -1;
	private boolean dequedIBuffer = false;

	private Runnable dequeueIBufferRunnable = new Runnable() {
		@Override
		public void run() {
			iBufferIndex = decoder.dequeueInputBuffer(100000);
			dequedIBuffer = true;
		}
	};

	public synchronized int getOutputColorFormat() {
		// This and the next two getters dereference decoder, so they need a decoder that was
		// initialised and not released.
		return decoder.getOutputFormat().getInteger(MediaFormat.KEY_COLOR_FORMAT);
	}

	public synchronized int getOutputWidth() {
		return decoder.getOutputFormat().getInteger(MediaFormat.KEY_WIDTH);
	}

	public synchronized int getOutputHeight() {
		return decoder.getOutputFormat().getInteger(MediaFormat.KEY_HEIGHT);
	}

	/**
	 * Calling it twice only logs an error. Clearing the listeners affects every instance, because
	 * the list is static.
	 */
	public synchronized void release() {
		Log.i(TAG, "release android decoder!");
		if (decoder != null) {
			decoder.stop();
			decoder.release();
			decoder = null;
			formatChangedListeners.clear();
			Log.i(TAG, "decoder released!");
		} else {
			Log.e(TAG, "trying to release a codec that was released?");
		}
	}

	/**
	 * Uses the class lock, not the instance lock. A new surface takes effect at the next init;
	 * releaseOutputBuffer reads it on every call.
	 */
	public static synchronized void setRenderSurface(Surface surface) {
		Log.i("trace_xxx", "set android decoder surface to" + surface);
		renderSurface = surface;
	}

	public static synchronized void releaseSurface() {
		Log.i("trace_xxx", "release android decoder surface!");
		renderSurface = null;
	}

	public static synchronized boolean isRenderSurfaceValid() {
		return renderSurface != null;
	}
}
