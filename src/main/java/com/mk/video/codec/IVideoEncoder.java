/*
 * Encoder contract used by AndroidVideoCodec: start with size, fps and callback, fill getInputFb
 * and pass it to encode; output arrives through OnFrameEncoded, with isCsd marking codec specific
 * data.
 */
package com.mk.video.codec;

import java.nio.ByteBuffer;

public interface IVideoEncoder {
    public interface OnFrameEncoded {
        public void onCodedFrame(ByteBuffer oBuffer, int offset, int size, boolean isCsd);
    }

    public boolean start(int w, int h, int fps, OnFrameEncoded cb);

    public void stop();

    public void encode(ByteBuffer inbuf);

    public int getExpectedColorFormat();

    public ByteBuffer getInputFb();
}
