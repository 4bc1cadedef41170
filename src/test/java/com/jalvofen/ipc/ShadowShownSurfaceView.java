package com.jalvofen.ipc;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * A SurfaceView whose surface the display shows (Robolectric has no display): show() tells the view's callbacks
 * that its surface exists, and lockCanvas lends a canvas of the view's size, so what the view draws runs.
 * Use with @Config(shadows = ShadowShownSurfaceView.class).
 */
@Implements(SurfaceView.class)
public class ShadowShownSurfaceView extends ShadowSurfaceView {
    @RealObject
    private SurfaceView view;
    private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
        @Override
        public Canvas lockCanvas() {
            return new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                    Bitmap.Config.ARGB_8888));
        }
    };

    @Override
    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Override
    public FakeSurfaceHolder getFakeSurfaceHolder() {
        return holder;
    }

    /** Creates the surface of each SurfaceView shown under root, as the window does when it comes up. */
    public static void show(View root) {
        if (root instanceof SurfaceView && root.isShown()) {
            FakeSurfaceHolder h = shadowOf((SurfaceView) root).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback cb : h.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
                cb.surfaceCreated(h);
            }
            h.emitSurfaceChanged(0, root.getWidth(), root.getHeight());
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                show(((ViewGroup) root).getChildAt(i));
            }
        }
    }
}
