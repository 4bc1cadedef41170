/*
 * Returns the MediaCodec encoder on API 16 and above, otherwise the native X264Encoder.
 */
package com.mk.video.codec;

import android.os.Build;

public class VideoEncoderFactory {
    public static IVideoEncoder createVideoEncoder() {
        IVideoEncoder encoder = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            encoder = new MediaCodecAvcEncoder();
        }else {
            encoder = new X264Encoder();
        }

        return encoder;
    }
}
