// Stand-in for jjdxm-ijkplayer (com.dou361.ijkplayer.listener.OnPlayerBackListener).
package com.dou361.ijkplayer.listener;

public interface OnPlayerBackListener {
    /** The player's own back control was tapped. */
    void onPlayerBack();
}
