// Stand-in for jjdxm-ijkplayer (com.dou361.ijkplayer.listener.OnShowThumbnailListener).
package com.dou361.ijkplayer.listener;

import android.widget.ImageView;

public interface OnShowThumbnailListener {
    /** Load the picture shown before and instead of the video into ivThumbnail. */
    void onShowThumbnail(ImageView ivThumbnail);
}
