/*
 * Handles taps on a zoomable video surface. A single tap in landscape mode toggles the player's
 * control view after a short delay, and a double tap cancels that pending toggle and steps the
 * surface view through three zoom levels. The two gestures share the handler message MSG_SINGLE.
 * Each zoom step reads the current bounds of the parent and the surface, works out a target
 * rectangle centred on the parent, and animates the surface's edges to it over 500 ms.
 * setIVideoPlayView and setForLand(true) must be called before single taps have any effect.
 */
package com.jalvofen.ipc.widget.zoom;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.jalvofen.ipc.activity.IVideoPlayView;

public class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener {

    private Activity mActivity;
    private final static int ANIMATION_TIME = 500;
    private final static float SCALE_1_5 = 1.5f;
    private final static float SCALE_2_0 = 2.0f;
    private final static float SCALE_1_3 = 1.3f;
    private final static float SCALE_1_7 = 1.7f;
    private static final float ASPECT_RATIO = 9f / 16f;
    private ZoomSurfaceViewLayout mZoomSurfaceViewLayout;
    /**
     * Height-to-width ratio used for zoomed heights; the constructor always replaces this 9:16
     * default.
     */
    private float mRatio = ASPECT_RATIO;
    private IVideoPlayView mIVideoPlayView;
    private boolean isForLand = false;

    private final static int MSG_SINGLE = 3;
    private final static int TOUCH_TIME = 300;

    /**
     * Created with no Looper argument, so it runs on the thread that builds the listener, which
     * must have a looper.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SINGLE) {
                // Flips the current state: hidden controls are shown and visible ones hidden.
                boolean isHide = mIVideoPlayView.isHideLandControlView();
                if (isHide) {
                    mIVideoPlayView.showLandControlView();
                } else {
                    mIVideoPlayView.hideLandControlView();
                }
            }

        }
    };

    public PlayerGestureListener(Activity activity, ZoomSurfaceViewLayout view, float ratio) {
        this.mActivity = activity;
        this.mZoomSurfaceViewLayout = view;
        this.mRatio = ratio;
    }

    public void setForLand(boolean forLand) {
        isForLand = forLand;
    }

    public void setIVideoPlayView(IVideoPlayView iVideoPlayView) {
        this.mIVideoPlayView = iVideoPlayView;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (mIVideoPlayView != null && isForLand) {
            // delayed so that a following double tap can cancel it
            mHandler.removeMessages(MSG_SINGLE);
            // Removing the pending message first keeps at most one toggle queued, 300 ms after the
            // latest tap.
            mHandler.sendEmptyMessageDelayed(MSG_SINGLE, TOUCH_TIME);
        }
        return super.onSingleTapUp(e);
    }

    @Override
    public void onLongPress(MotionEvent e) {
        super.onLongPress(e);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    @Override
    public boolean onDown(MotionEvent e) {

        return super.onDown(e);
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // Drops any toggle queued by the first tap of the pair; returning true consumes the event.
        mHandler.removeMessages(MSG_SINGLE);
        zoomDoubleTap();
        return true;
    }

    /**
     * Cycles the surface width through 1x, scale1 and scale2 of the parent width. Portrait
     * example: a 1080x608 parent at 0,0 with an equal child gives width 1620, height
     * (int)(1620*0.5625)=911, left 0-(540/2)=-270, top 0-(303/2)=-151, so the rectangle is
     * -270,-151,1350,760. The next tap gives 2160x1215. The tap after that finds 2160 not below
     * 2160 and resets to the parent size.
     */
    private void zoomDoubleTap() {

        int parentLeft = mZoomSurfaceViewLayout.getLeft();
        int parentTop = mZoomSurfaceViewLayout.getTop();
        int parentWidth = mZoomSurfaceViewLayout.getWidth();
        int parentHeigh = mZoomSurfaceViewLayout.getHeight();

        int childLeft = mZoomSurfaceViewLayout.getSurfaceView().getLeft();
        int childTop = mZoomSurfaceViewLayout.getSurfaceView().getTop();
        int childWidth = mZoomSurfaceViewLayout.getSurfaceView().getWidth();
        int childHeight = mZoomSurfaceViewLayout.getSurfaceView().getHeight();
        Vertex startVertex = new Vertex(childLeft, childTop, childLeft + childWidth, childTop + childHeight);

        float scale1;
        float scale2;

        // Compares the requested orientation exactly, so only SCREEN_ORIENTATION_LANDSCAPE picks
        // the smaller 1.3/1.7 steps; any other value uses 1.5/2.0.
        if (mActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            scale1 = SCALE_1_3;
            scale2 = SCALE_1_7;
        } else {
            scale1 = SCALE_1_5;
            scale2 = SCALE_2_0;
        }

        int toIntLeft;
        int toIntTop;
        int toIntRight;
        int toIntBottom;

        Log.d("shinn", "shinn zoomDoubleTap 0 childLeft=" + childLeft +
                ", childTop=" + childTop + ", childWidth=" + childWidth + ", childHeight=" + childHeight);
        Log.d("shinn", "shinn zoomDoubleTap 0 scale1=" + scale1 + ", scale2=" + scale2 + ";childWidth=" + childWidth + ";parentWidth=" + parentWidth);

        // A surface narrower than the parent snaps back to fill it exactly.
        if (childWidth < parentWidth) {
            toIntRight = childWidth = parentWidth;
            toIntBottom = childHeight = parentHeigh;
        } else if (childWidth < parentWidth * scale1) {
            toIntRight = childWidth = (int) (parentWidth * scale1);
            toIntBottom = childHeight = (int) (childWidth * mRatio);
        } else if (childWidth < parentWidth * scale2) {
            toIntRight = childWidth = (int) (parentWidth * scale2);
            toIntBottom = childHeight = (int) (childWidth * mRatio);
        } else {
            toIntRight = childWidth = parentWidth;
            toIntBottom = childHeight = parentHeigh;
        }
        // Half the excess width and height go off each side, so a larger surface gets negative
        // offsets and stays centred on the parent.
        toIntLeft = parentLeft - (childWidth - parentWidth) / 2;
        toIntTop = parentTop - (childHeight - parentHeigh) / 2;
        // toIntRight and toIntBottom held the width and height until here; adding the offsets
        // turns them into edge coordinates.
        toIntRight += toIntLeft;
        toIntBottom += toIntTop;

        Log.d("shinn", "shinn zoomDoubleTap 1 toLeft=" + toIntLeft +
                ", toTop=" + toIntTop + ", toRight=" + toIntRight + ", toBottom=" + toIntBottom);

        Vertex endVertex = new Vertex(toIntLeft, toIntTop, toIntRight, toIntBottom);

        startAnimator(startVertex, endVertex);
    }


    private void startAnimator(Vertex begin, Vertex end) {
        // VertexEvaluator blends all four edges together, so position and size change in step on
        // each frame.
        ValueAnimator animator = ValueAnimator.ofObject(new VertexEvaluator(), begin, end);
        animator.setDuration(ANIMATION_TIME);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Vertex value = (Vertex) animation.getAnimatedValue();
                setSurfaceViewLTRB(value.getLeft(), value.getTop(), value.getRight(), value.getBottom());
            }
        });
        animator.start();
    }

    /**
     * Sets the edges directly without requesting a layout, so the values hold only until the
     * parent next lays out its children.
     */
    private void setSurfaceViewLTRB(int l, int t, int r, int b) {
        mZoomSurfaceViewLayout.getSurfaceView().setLeft(l);
        mZoomSurfaceViewLayout.getSurfaceView().setTop(t);
        mZoomSurfaceViewLayout.getSurfaceView().setRight(r);
        mZoomSurfaceViewLayout.getSurfaceView().setBottom(b);
    }
}
