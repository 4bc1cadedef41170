/*
 * Turns touches on the surface view into dragging and pinch-zooming by rewriting the view's edges
 * directly. onTouch passes each event to the gesture detector first, then to a mode state machine:
 * one finger drags, a second finger switches to scaling, lifting one finger returns to dragging,
 * and lifting the last finger snaps the size back into range with an animation. zoomMove,
 * zoomScale and zoomEnd each read the current bounds of the parent layout and the surface view and
 * apply their result through setSurfaceViewLTRB. The scale limits depend on whether the activity
 * requested landscape orientation.
 */
package com.jalvofen.ipc.widget.zoom;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class ZoomListenter implements View.OnTouchListener {
    private static final int MODE_NONE = 0;
    private static final int MODE_DOWN = 1;
    private static final int MODE_DRAG = 2;
    private static final int MODE_SCALE = 3;
    /**
     * Gesture state: ACTION_DOWN sets DRAG, a second pointer sets SCALE, lifting one pointer goes
     * back to DRAG, and UP or CANCEL resets it to NONE.
     */
    private int mMode = MODE_NONE;

    private static final float ASPECT_RATIO = (9f / 16f);
    private GestureDetector mGestureDetector;
    /**
     * When true, onTouch returns false, so the event counts as not consumed and the view's own
     * touch handling also runs.
     */
    private boolean isForLand = false;
    /**
     * Height-to-width factor used to derive the surface height from its width. The constructor
     * always replaces the default; for example, width 1080 × 0.5625 gives a height of 607.
     */
    private float mRatio = ASPECT_RATIO;

    /**
     * Duration in milliseconds, as ValueAnimator.setDuration expects.
     */
    private static final int ANIMATION_TIME = 500;
    private ZoomSurfaceViewLayout mZoomSurfaceViewLayout;
    private Activity mActivity;

    /**
     * Finger distance at the last applied scale step. Each step's factor is relative to it, so
     * scaling compounds across moves.
     */
    private double mOldDist;

    /**
     * Raw screen position used as the drag reference. It is reset after each applied move, so
     * every drag delta is incremental.
     */
    private float mDownX;
    private float mDownY;
    private static final float SCALE_0_5 = 0.5f;
    private static final float SCALE_1_7 = 1.7f;
    private static final float SCALE_1_0 = 1.0f;
    private static final float SCALE_2_2 = 2.2f;
    private static final float SCALE_2_0 = 2.0f;

    public ZoomListenter(Activity activity, ZoomSurfaceViewLayout layout, GestureDetector detector, float ratio) {
        mActivity = activity;
        mZoomSurfaceViewLayout = layout;
        mGestureDetector = detector;
        mRatio = ratio;
    }

    public void setForLand(boolean isLand) {
        isForLand = isLand;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Log.d("zoom", "zoom1 action event =" + event.getAction());
        // Every event reaches the detector first. If the detector handles one while no gesture is
        // active, the method returns before the mode changes, so that event neither starts a drag
        // nor is consumed.
        boolean isForceZoom = mGestureDetector.onTouchEvent(event);
        if (isForceZoom && mMode == MODE_NONE) {
            Log.d("zoom", "zoom onTouch mode = NONE");
            return false;
        }

        // ACTION_MASK strips the pointer-index bits, so POINTER_DOWN and POINTER_UP match
        // whichever finger acted.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                Log.d("zoom", "zoom action ACTION_DOWN =");
                mMode = MODE_DRAG;
                setDownXY(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                Log.d("zoom", "zoom action ACTION_POINTER_DOWN =");
                // The baseline distance is measured between pointers 0 and 1 when the second
                // finger lands.
                mOldDist = calculateDist(event);
                mMode = MODE_SCALE;
                break;
            case MotionEvent.ACTION_MOVE:
                Log.d("zoom", "zoom action ACTION_MOVE mMode =" + mMode);
                if (mMode == MODE_SCALE) {
                    double newDist = calculateDist(event);
                    Log.d("zoom", "zoom newDist =" + newDist + ";mOldDist =" + mOldDist);
                    // Only changes larger than 5 px apply a step. For example, an old distance of
                    // 200 and a new one of 210 scale by 1.05 and make 210 the baseline, while 203
                    // changes nothing.
                    if (newDist > mOldDist + 5) {
                        double scale = newDist / mOldDist;
                        zoomScale(scale);
                        Log.d("zoom", "zoom out scale=" + scale + ", newDist =" + newDist + ", mOldDist=" + mOldDist);
                        mOldDist = newDist;
                    }
                    // After a zoom-out step, mOldDist already equals newDist, so this check cannot
                    // also fire on the same event.
                    if (newDist < mOldDist - 5) {
                        double scale = newDist / mOldDist;
                        zoomScale(scale);
                        Log.d("zoom", "zoom in scale=" + scale + ", newDist =" + newDist + ", mOldDist=" + mOldDist);
                        mOldDist = newDist;
                    }
                } else if (mMode == MODE_DRAG) {
                    zoomMove(event);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                Log.d("zoom", "zoom action ACTION_POINTER_UP =");
                mMode = MODE_DRAG;
                // the drag goes on from where the finger that stays down is now
                int keep = event.getActionIndex() == 0 ? 1 : 0;
                // getRawX() and getX() both refer to the first pointer, so their difference is the
                // view's screen offset. Adding it turns the remaining finger's view coordinate
                // into a screen coordinate, like the ones zoomMove compares against.
                mDownX = event.getX(keep) + event.getRawX() - event.getX();
                mDownY = event.getY(keep) + event.getRawY() - event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Log.d("zoom", "zoom action ACTION_UP =");
                // zoomEnd runs while the mode is still set and may start a settle animation.
                zoomEnd();
                mMode = MODE_NONE;
                break;
            default:
                break;
        }
        return isForLand ? false : true;
    }

    private void setDownXY(MotionEvent event) {
        mDownX = event.getRawX();
        mDownY = event.getRawY();
    }

    /**
     * Needs at least two pointers and measures only the first two; for example, (0,0) and (30,40)
     * give 50.
     */
    private double calculateDist(MotionEvent event) {
        //event.getX(1) 就是第二个点的X坐标， event.getX(0) 就是第一个点的X坐标
        float dx = event.getX(1) - event.getX(0);
        float dy = event.getY(1) - event.getY(0);
        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * 移动SurfaceView
     *
     * @param event
     */
    private void zoomMove(MotionEvent event) {
        int moveX = (int) (event.getRawX() - mDownX);
        int moveY = (int) (event.getRawY() - mDownY);
        Log.d("zoom", "zoom zoomMove 0 moveX=" + moveX + ", moveY=" + moveY);
        // Moves under 4 px on both axes are ignored without resetting the reference, so a slow
        // drag builds up until it crosses the threshold.
        if (Math.abs(moveX) < 4 && Math.abs(moveY) < 4) {
            return;
        }

        int parentWidth = mZoomSurfaceViewLayout.getWidth();
        int parentHeight = mZoomSurfaceViewLayout.getHeight();
        int childWidth = mZoomSurfaceViewLayout.getSurfaceView().getWidth();
        int childHeight = mZoomSurfaceViewLayout.getSurfaceView().getHeight();
        // A surface no larger than the parent in both dimensions stays where it is.
        if (childWidth <= parentWidth && childHeight <= parentHeight) {
            return;
        }
        // The reference moves only once a move will actually be applied.
        mDownX = event.getRawX();
        mDownY = event.getRawY();
        int parentLeft = mZoomSurfaceViewLayout.getLeft();
        int parentTop = mZoomSurfaceViewLayout.getTop();
        int parentRight = mZoomSurfaceViewLayout.getRight();
        int parentBottom = mZoomSurfaceViewLayout.getBottom();
        int childLeft = mZoomSurfaceViewLayout.getSurfaceView().getLeft();
        int childTop = mZoomSurfaceViewLayout.getSurfaceView().getTop();
        int toLeft = childLeft + moveX;
        int toTop = childTop + moveY;
        int toRight = toLeft + childWidth;
        int toBottom = toTop + childHeight;
        // These clamps keep the child covering the parent. For example, with a parent spanning 0
        // to 1080, a child 1620 wide at left -100 and moveX of +200 gives left 100, which is
        // clamped to 0 with right at 1620.
        if (toLeft > parentLeft) {
            toLeft = parentLeft;
            toRight = toLeft + childWidth;
        }
        if (toRight < parentRight) {
            toRight = parentRight;
            toLeft = parentRight - childWidth;
        }
        if (toTop > parentTop) {
            toTop = parentTop;
            toBottom = toTop + childHeight;
        }
        if (toBottom < parentBottom) {
            toBottom = parentBottom;
            toTop = parentBottom - childHeight;
        }
        setSurfaceViewLTRB(toLeft, toTop, toRight, toBottom);
    }

    /**
     * 缩放SurfaceView
     *
     * @param scale
     */
    private void zoomScale(double scale) {

        int parentLeft = mZoomSurfaceViewLayout.getLeft();
        int parentTop = mZoomSurfaceViewLayout.getTop();
        int parentWidth = mZoomSurfaceViewLayout.getWidth();
        int parentHeight = mZoomSurfaceViewLayout.getHeight();

        int childLeft = mZoomSurfaceViewLayout.getSurfaceView().getLeft();
        int childTop = mZoomSurfaceViewLayout.getSurfaceView().getTop();
        int childWidth = mZoomSurfaceViewLayout.getSurfaceView().getWidth();
        // Height comes from width and mRatio rather than from the view, so the aspect stays fixed
        // over repeated steps. For example, width 1080 at scale 1.1 becomes 1188 with height 668.
        int childHeight = (int) (childWidth * mRatio);
        Log.d("shinn", "shinn zoomScale 0 childLeft=" + childLeft + ", childTop=" + childTop
                + ", childWidth=" + childWidth + ", childHeight=" + childHeight);
        childWidth = (int) (childWidth * scale);
        childHeight = (int) (childWidth * mRatio);

        //竖屏等比例
        float limit_scale_max = SCALE_2_2;
        float limit_scale_min = SCALE_0_5;

        // Portrait allows 0.5 to 2.2 times the parent width; landscape allows 1.0 to 1.7.
        if (mActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            limit_scale_max = SCALE_1_7;
            limit_scale_min = SCALE_1_0;
        }

        if (childWidth > parentWidth * limit_scale_max) {
            childWidth = (int) (parentWidth * limit_scale_max);
            childHeight = (int) (childWidth * mRatio);
        } else if (childWidth < parentWidth * limit_scale_min || childHeight < parentHeight * limit_scale_min) {
            childWidth = (int) (parentWidth * limit_scale_min);
            // At the landscape minimum, the height is pinned to the parent's height instead of
            // being derived from the ratio.
            if (limit_scale_min == SCALE_1_0) {
                childHeight = parentHeight;
            } else {
                childHeight = (int) (childWidth * mRatio);
            }

        }

        // Scaling is centred on the parent, not on the fingers. For example, parent left 0 and
        // width 1080 with a child 1188 wide gives left -54 and right 1134.
        int toLeft = parentLeft - (childWidth - parentWidth) / 2;
        int toTop = parentTop - (childHeight - parentHeight) / 2;
        int toRight = toLeft + childWidth;
        int toBottom = toTop + childHeight;
        Log.d("shinn", "shinn zoomScale toLeft=" + toLeft + ";toTop=" + toTop + ";toRight=" + toRight + ";toBottom=" + toBottom);
        setSurfaceViewLTRB(toLeft, toTop, toRight, toBottom);
    }

    /**
     * 收尾SurfaceView
     */
    private void zoomEnd() {
        // On release, a surface narrower than the parent snaps to exactly the parent's size. One
        // wider than 2.0 times the parent width (1.7 in landscape) shrinks to that limit. Anything
        // in between keeps its size and any drag offset.
        float scale_limit = SCALE_2_0;
        if (mActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            scale_limit = SCALE_1_7;
        }
        int parentLeft = mZoomSurfaceViewLayout.getLeft();
        int parentTop = mZoomSurfaceViewLayout.getTop();
        int parentWidth = mZoomSurfaceViewLayout.getWidth();
        int parentHeight = mZoomSurfaceViewLayout.getHeight();

        int childLeft = mZoomSurfaceViewLayout.getSurfaceView().getLeft();
        int childTop = mZoomSurfaceViewLayout.getSurfaceView().getTop();
        int childWidth = mZoomSurfaceViewLayout.getSurfaceView().getWidth();
        int childHeight = mZoomSurfaceViewLayout.getSurfaceView().getHeight();
        Log.d("shinn", "shinn zoomEnd 0 childLeft=" + childLeft + ", childTop=" + childTop
                + ", childWidth=" + childWidth + ", childHeight=" + childHeight);

        // The start bounds are captured before the target size is computed, so the animation
        // begins from where the fingers left the surface.
        Vertex startVertex = new Vertex(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
        if (childWidth < parentWidth) {
            childWidth = parentWidth;
            childHeight = parentHeight;
        } else if (childWidth > parentWidth * scale_limit) {
            childWidth = (int) (parentWidth * scale_limit);
            childHeight = (int) (childWidth * mRatio);
        } else {
            return;
        }
        // The target is centred on the parent, so any drag offset is dropped while the size
        // animates.
        int toLeft = parentLeft - (childWidth - parentWidth) / 2;
        int toTop = parentTop - (childHeight - parentHeight) / 2;
        int toRight = toLeft + childWidth;
        int toBottom = toTop + childHeight;
        Log.d("shinn", "shinn zoomEnd toLeft=" + toLeft + ";toTop=" + toTop + ";toRight=" + toRight + ";toBottom=" + toBottom);

        Vertex endVertex = new Vertex(toLeft, toTop, toRight, toBottom);
        startAnimator(startVertex, endVertex);
    }

    /**
     * 用ValueAnimator把surfaceView的位置从startVertex过渡到endVertex
     *
     * @param startVertex
     * @param endVertex
     */
    private void startAnimator(Vertex startVertex, Vertex endVertex) {
        // ofObject uses the given evaluator to produce intermediate Vertex values, and each
        // frame's value is applied as the surface bounds.
        ValueAnimator valueAnimator = ValueAnimator.ofObject(
                new VertexEvaluator(), startVertex, endVertex
        );
        valueAnimator.setDuration(ANIMATION_TIME);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Vertex vertex = (Vertex) animation.getAnimatedValue();
                setSurfaceViewLTRB(vertex.getLeft(), vertex.getTop(), vertex.getRight(), vertex.getBottom());
            }
        });
        valueAnimator.start();
    }

    /**
     * 设置surfaceView的位置信息
     *
     * @param toLeft
     * @param toTop
     * @param toRight
     * @param toBottom
     */
    private void setSurfaceViewLTRB(int toLeft, int toTop, int toRight, int toBottom) {
        // Setting the edges directly moves and resizes the view without requesting a layout pass.
        mZoomSurfaceViewLayout.getSurfaceView().setLeft(toLeft);
        mZoomSurfaceViewLayout.getSurfaceView().setTop(toTop);
        mZoomSurfaceViewLayout.getSurfaceView().setRight(toRight);
        mZoomSurfaceViewLayout.getSurfaceView().setBottom(toBottom);
    }

}
