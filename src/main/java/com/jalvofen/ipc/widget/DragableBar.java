/*
 * Draws a horizontal strip of colored rectangles, one per Point, and lets the user pan and
 * pinch-zoom the strip or tap a rectangle. onDraw skips points until it finds one that lies in or
 * overlaps the visible width, draws from there, and reports the first and last drawn points
 * through OnDrawTimeInfoListener. The touch listener installed by init changes each point's x,
 * width and origin fields, then calls invalidate so onDraw redraws. The points list, the fields of
 * each Point and the enableMove flag are shared between drawing and touch handling, all of it on
 * the view's own callbacks.
 */
package com.jalvofen.ipc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 从前进入点  --> 含头 含尾的条
 * d               A               B                                  c
 * |---------------|---------------|----------------------------------|
 *
 * 结果为      A ~ B
 */

public class DragableBar extends SurfaceView {
    /**
     * Told on every draw which points open and close the drawn range; both ends are first reported
     * as null, so null means nothing was drawn on that side.
     */
    private OnDrawTimeInfoListener onDrawTimeInfoListener = null;
    /**
     * List order is draw order: drawing starts at the first visible entry and stops at the first
     * entry whose x reaches the canvas width.
     */
    private List<Point> points = new LinkedList<>();
    /**
     * Set by ACTION_DOWN and cleared when any finger lifts, so a single finger pans only until a
     * second finger has come and gone.
     */
    private boolean enableMove = false;

    public DragableBar(Context context) {
        super(context);
        init();
    }

    public DragableBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DragableBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setOnDrawTimeInfoListener(OnDrawTimeInfoListener onDrawTimeInfoListener) {
        this.onDrawTimeInfoListener = onDrawTimeInfoListener;
    }

    /**
     * Appends to the existing entries without clearing them, so repeated calls accumulate, then
     * requests a redraw.
     */
    public void addPoints(List<Point> points) {
        this.points.addAll(points);
        invalidate();
    }

    /**
     * Returns the live list, so changes made through it affect the next draw and the touch
     * handling.
     */
    public List<Point> getPoints() {
        return points;
    }

    /**
     * Walks the list once, drawing each rectangle from the first visible point onward and stopping
     * either past the right edge or at the list's end, and reporting start and end to the listener
     * on the way.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        boolean start = false;
        Paint colorPaint = new Paint();

        Paint txtPaint = new Paint();
        txtPaint.setColor(0xffff0000);
        txtPaint.setTextSize(15);

        Iterator<Point> iter;

        // Resetting both ends first means an empty list, or a list with nothing on screen, leaves
        // the listener holding null for both.
        if(onDrawTimeInfoListener != null){
            onDrawTimeInfoListener.onDrawEndTimeInfo(null);
            onDrawTimeInfoListener.onDrawStartTimeInfo(null);
        }

        Point previous = null;

        for (iter = points.iterator(); iter.hasNext();) {
            Point point = iter.next();

            if (!start) {
                // A point counts as visible when its left edge is inside [0, width), or when it
                // starts left of 0 but its right edge passes 0; e.g. with a canvas 100 wide, x =
                // -30 and width 40 gives a right edge of 10, so drawing starts there.
                if ((point.getX() >= 0 && point.getX() < canvas.getWidth()) ||
                        (point.getX() < 0 && (point.getX() + point.getWidth()) > 0)) {
                    start = true;
                    if(onDrawTimeInfoListener != null){
                        onDrawTimeInfoListener.onDrawStartTimeInfo(point);
                    }
                }
            }

            // Points before the first visible one are not drawn at all.
            if (!start) continue;


            colorPaint.setColor(point.getColor());

            final Rect rect = new Rect();
            // The double x and y are truncated to whole pixels for the rectangle.
            rect.left   = (int) point.getX();
            rect.top    = (int) point.getY();
            rect.right  = (int) point.getX() + point.getWidth();

            // A negative height means "fill the view's height"; the value is written back into the
            // point, so later draws and tap hit tests use the real height.
            if (point.getHeight() < 0){
                point.setHeight(getHeight());
            }

            rect.bottom = (int) point.getY() + point.getHeight();

            canvas.drawRect(rect, colorPaint);

            // drawText puts the text baseline at the point's y, so the red 15-pixel label sits
            // just above the rectangle's top edge.
            if(point.isShowTime()){
                String time = point.getStartTime() + " "+point.getEndTime();
                canvas.drawText(time, (float) point.getX(), (float) point.getY(), txtPaint);
            }

            // The point that starts at or past the right edge has already been drawn off-canvas;
            // the loop ends there and the point before it is reported as the end.
            if (point.getX() >= canvas.getWidth()) {
                if(previous != null && onDrawTimeInfoListener != null){
                    onDrawTimeInfoListener.onDrawEndTimeInfo(previous);
                }
                break;
            }


            // previous is kept only while more entries follow; the last entry in the list is
            // itself reported as the end.
            if(iter.hasNext()){
                previous = point;
            }else{
                if(onDrawTimeInfoListener != null){
                    onDrawTimeInfoListener.onDrawEndTimeInfo(point);
                }
                break;
            }
        }
    }


    /**
     * setWillNotDraw(false) is needed for onDraw to be called on this SurfaceView; the two Z-order
     * calls place the surface above the window, and surfaceCreated triggers the first redraw.
     */
    private void init(){

        /* SurfaceView初始化 */
        setWillNotDraw(false);
        setZOrderOnTop(true);
        setZOrderMediaOverlay(true);

        getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                invalidate();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });


        /* Touch事件 */
        setOnTouchListener(new OnTouchListener() {

            private final String TAG = OnTouchListener.class.getSimpleName();

            private final int NONE = 0;
            private final int SINGLE = 1;
            private final int DOUBLE = 2;

            // Movement threshold in pixels: pan steps of this size or less, and pinch spreads of
            // this size or less, are ignored as jitter.
            private final int DYNAMIC_RANGE = 5;

            // Anchor of the first finger: x is updated after each pan step, and y is only read for
            // the tap hit test.
            private double originX0 = 0;
            private double originY0 = 0;
            // x of the second finger when it went down; together with originX0 this gives the
            // spread a pinch is measured against.
            private double originX1 = 0;

            // True from the first touch until the view is panned or a second finger lifts; a tap
            // is recognized only while it is still true.
            private boolean down = false;

            private int mode = NONE;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean ret = true;

                // Masking strips the pointer index so multi-touch actions such as
                // ACTION_POINTER_DOWN match their cases.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        originX0 = event.getX(0);
                        originY0 = event.getY(0);

                        mode = SINGLE;
                        enableMove = true;
                        down = true;
                        break;
                    // Captures both finger positions as the pinch baseline; originX1 is truncated
                    // to an int.
                    case MotionEvent.ACTION_POINTER_DOWN:
                        originX0 = event.getX(0);
                        originX1 = (int) event.getX(1);
                        mode = DOUBLE;
                        break;
                    case MotionEvent.ACTION_MOVE:

                        // Pinch zoom: rate is current spread divided by baseline spread, and every
                        // point's x and width are set from its origin values times rate, so within
                        // one gesture the scale is relative to its start, anchored at x = 0.
                        // Example: fingers 100 apart moving to 150 gives rate 1.5, so originX 40
                        // and width 20 become x 60 and width 30.
                        if (mode == DOUBLE) {
                            double xOriginDistance = Math.abs(originX0 - originX1);
                            double currentX0 = event.getX(0);
                            double currentX1 = event.getX(1);
                            double xCurrentDistance = Math.abs(currentX0 - currentX1);
                            // The check that the baseline spread is above zero keeps the division
                            // defined.
                            if (!(currentX0 == originX0 && currentX1 == originX1) && xCurrentDistance > DYNAMIC_RANGE
                                    && xOriginDistance > 0) {
                                /* 根据拖动距离做出放 */
                                double rate = xCurrentDistance / xOriginDistance;
                                for (Point p : points) {
                                    p.setX((int) (p.getOriginX() * rate));
                                    p.setWidth((int) (p.getOriginWidth() * rate));
                                }
                                invalidate();
                            }
                        } else if (enableMove && mode == SINGLE) {
                            // Pan: event.getX() reads the first pointer truncated to an int, and a
                            // step happens only when it is more than 5 pixels from the anchor.
                            // Example: anchor 100, finger at 108 shifts every point by +8 and
                            // moves the anchor to 108.
                            int x = (int) event.getX();
                            if (x != originX0 && Math.abs(x - originX0) > DYNAMIC_RANGE) {

                                // Each pan step also rewrites originX and originWidth to the
                                // panned values, so a later pinch scales from the current
                                // position.
                                for (Point p : points) {
                                    p.setOriginX(p.getX());
                                    p.setOriginWidth(p.getWidth());
                                    p.setX(p.getX() + x - originX0);
                                    p.setOriginX(p.getX());
                                }
                                invalidate();
                                down = false;
                                originX0 = x;
                            }
                        }
                        break;

                    // Committing the scaled x and width as new origins lets the next pinch
                    // continue from the current zoom instead of jumping back.
                    case MotionEvent.ACTION_POINTER_UP:
                        for (Point p : points) {
                            p.setOriginX(p.getX());
                            p.setOriginWidth(p.getWidth());
                        }

                        mode = SINGLE;

                        enableMove = false;
                        down = false;

                        break;
                    // mode is set to NONE just before the test, so the tap test depends only on
                    // down, which is still true when no pan step or pointer lift happened.
                    case MotionEvent.ACTION_UP:
                        enableMove = false;
                        mode = NONE;

                        if (down && mode == NONE) {
                            /* onClick事件 */
                            for (Point p : points) {
                                // The hit test uses the touch-down position against each
                                // rectangle; the first hit in list order receives the click with
                                // the down x and ends the handling.
                                if (p.getX() <= originX0 && originX0 <= p.getX() + p.getWidth()) {
                                    if (p.getY() <= originY0 && originY0 <= p.getY() + p.getHeight()) {

                                        if (p.onClickListener != null) {
                                            p.onClickListener.onPointClick(p, originX0);
                                        }

                                        return true;
                                    }
                                }
                            }
                        }

                        down = false;
                        break;
                    // Actions not listed here, such as ACTION_CANCEL, are reported as unhandled.
                    default:
                        ret = false;
                        break;
                }

                return ret;
            }
        });


    }

    /**
     * Both methods get null at the start of every draw, then the first and last drawn points if
     * there are any.
     */
    public static interface OnDrawTimeInfoListener{
        void onDrawStartTimeInfo(Point start);
        void onDrawEndTimeInfo(Point end);
    }

    public static interface OnPointClickListener {
        /**
         * latestX is the x of the touch-down, in view pixels.
         */
        public void onPointClick(Point point, double latestX);
    }

    /**
     * 单个时间点，及其属性
     */
    public static class Point {
        /**
         * Stored by both constructors and only read back through getSection.
         */
        private int section = 0;

        /**
         * 记录初始值
         **/
        private double originX = 0;
        /**
         * The origin values are the baseline that pinch scaling multiplies; the touch handler
         * rewrites originX and originWidth after each pan step and when a finger lifts.
         */
        private double originY = 0;
        private int    originWidth  = 0;
        private int    originHeight = 0;

        /**
         * Current left edge in view pixels, changed by panning and zooming.
         */
        private double x = 0;

        private double y = 0;
        private int width = 0;
        /**
         * A negative value is replaced by the view's height at the next draw.
         */
        private int height = 0;
        /**
         * Set only by the first constructor to the initial size and never changed by the shown
         * code.
         */
        private int pWidth = 0;
        private int pHeight = 0;
        private String startTime = null;
        private String endTime = null;
        private boolean showTime = false;

        /**
         * Rectangles are blue until setColor is called.
         */
        private int color = android.graphics.Color.BLUE;

        /**
         * Read directly by the touch handler when a tap lands on this point.
         */
        private OnPointClickListener onClickListener = null;

        /**
         * Current, origin and p sizes all start equal, so the first pinch scales from the
         * constructed geometry.
         */
        public Point(int x, int y, int width, int height, int section) {
            this.x      = x;
            this.y      = y;
            this.originX = x;
            this.originY = y;

            this.width          = width;
            this.height         = height;
            this.originWidth    = width;
            this.originHeight   = height;
            this.pWidth         = width;
            this.pHeight        = height;
            this.section        = section;
        }

        /**
         * Geometry stays zero, so until x and width are set the point draws as an empty rectangle
         * at 0; a height of 0 is not negative and is therefore not stretched to the view.
         */
        public Point(int section, String startTime, String endTime) {
            this.section = section;
            this.startTime = startTime;
            this.endTime = endTime;
        }

        public int getSection(){
            return section;
        }

        public int getpWidth(){
            return pWidth;
        }

        public int getpHeight(){
            return pHeight;
        }

        public double getX() {
            return x;
        }

        public void setX(double x) {
            this.x = x;
        }

        public double getY() {
            return y;
        }

        public void setY(double y) {
            this.y = y;
        }

        public double getOriginX() {
            return originX;
        }

        public double getOriginY() {
            return originY;
        }

        public int getOriginWidth() {
            return originWidth;
        }

        public int getOriginHeight() {
            return originHeight;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setOnClickListener(OnPointClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public void setOriginX(double originX) {
            this.originX = originX;
        }

        public void setOriginY(double originY) {
            this.originY = originY;
        }

        public void setOriginWidth(int originWidth) {
            this.originWidth = originWidth;
        }

        public void setOriginHeight(int originHeight) {
            this.originHeight = originHeight;
        }

        public boolean isShowTime() {
            return showTime;
        }

        public void setShowTime(boolean showTime) {
            this.showTime = showTime;
        }
    }

}
