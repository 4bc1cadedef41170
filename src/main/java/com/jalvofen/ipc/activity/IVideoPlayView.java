/*
 * Show, hide and query the land control view's visibility.
 */
package com.jalvofen.ipc.activity;

public interface IVideoPlayView {
    void showLandControlView();

    void hideLandControlView();

    boolean isHideLandControlView();

}
