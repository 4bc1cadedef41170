/*
 * Draws a horizontally scrollable 24‑hour ruler on a SurfaceView and reports which time sits under
 * a fixed indicator line at the horizontal centre. Two values drive everything: currentScale, the
 * pixels per 15‑minute tick, and currentX, the screen x of 00:00. Every time computation turns
 * centre‑minus‑currentX into seconds using 900 seconds per tick. Touch handling pans or
 * pinch‑zooms by changing those two values, then calls forceRedraw, which paints the ticks,
 * labels, the PointInfo segments (start and end in seconds) and the indicator onto the locked
 * surface canvas. Redraws and finger lifts call back into the listeners with the time under the
 * indicator and with the segment under it.
 */
package com.jalvofen.ipc.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.socks.library.KLog;
import com.jalvofen.ipc.R;

import java.util.List;

public class Callipers extends SurfaceView implements SurfaceHolder.Callback {
    private static final int NONE = 0;
    private static final int SINGLE = 1;
    private static final int DOUBLE = 2;
    /**
     * Pixel threshold for pinch handling: the finger spacing must exceed it before a zoom step is
     * computed.
     */
    private static final int DYNAMIC_RANGE = 5;
    /**
     * Hour tick count, one for each hour from 00:00 through 24:00, so there are 24 hour intervals.
     */
    private static final int MAX_HOURS = 25;
    /**
     * Quarter‑hour tick count from 00:00 through 24:00, so there are 96 intervals of currentScale
     * pixels each.
     */
    private static final int MAX_MINUTES = 97;
    /**
     * Set on finger release and cleared by the next segment callback or by any setCurrentX call,
     * so OnPointTouchListener fires at most once per release.
     */
    private boolean mAllowTouch = false;
    private int mPlayPosition = -1;
    private PlayPositionListener mPositionListener = null;
    /**
     * Pixels per 15‑minute interval. Zero means not yet set, and forceRedraw then replaces it with
     * getMinScale.
     */
    private float currentScale = 0;
    /**
     * Screen x of 00:00. The time under the indicator is (getCenterX() - currentX) / currentScale
     * intervals.
     */
    private float currentX = 0;
    private int rectColor = Color.RED;
    private int indicatorColor = Color.YELLOW;
    private int scaleColor = Color.WHITE;
    private int textColor = Color.WHITE;
    private int backgroundColor = getResources().getColor(R.color.color_blue);
    /**
     * Holds NONE, SINGLE or DOUBLE and selects how ACTION_MOVE is read.
     */
    private int mode = 0;
    /**
     * Last x of the first finger, moved forward after each applied step so each pan or zoom step
     * is measured from the previous one.
     */
    private float actionDownX = 0;
    private float actionMoveX = 0;
    /**
     * Last x of the second finger, used with actionDownX as the reference spacing for pinch zoom.
     */
    private float actionPointerDownX = 0;
    private float actionPointerMoveX = 0;
    private int textSize = 30;
    private int rectUnselectAlpha = 80;
    private int rectSelectAlpha = 250;
    private int minuteScaleHeight = 20;
    private int hourScaleHeight = 30;
    private int timeDistance = 15;
    private int indicatorDistance = 30;
    private List<PointInfo> pis = null;
    private OnPointTouchListener onPointTouchListener = null;
    private OnTimeChangeListener onTimeChangeListener = null;
    /**
     * Segment chosen through animaCurrentTime(PointInfo). checkTimeRect keeps the indicator inside
     * it.
     */
    private PointInfo mPointInfo;

    public Callipers(Context context) {
        super(context);
        init();
    }

    public Callipers(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Callipers(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        forceRedraw();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * Scale at which the whole 96‑interval day spans the view width. getWidth() / 24 is integer
     * division, so a width of 1080 gives 45 / 4f = 11.25 px, and a width of 1000 gives 41 / 4f =
     * 10.25 px.
     */
    private float getMinScale() {
        return getWidth() / (MAX_HOURS - 1) / 4f;
    }

    private float getMaxScale() {
        return 100;
    }

    /**
     * Pixel length of the full day, 96 intervals times currentScale.
     */
    private float getCallipersWidth() {
        return (MAX_MINUTES - 1) * currentScale;
    }

    public int getRectColor() {
        return rectColor;
    }

    public void setRectColor(int rectColor) {
        this.rectColor = rectColor;
    }

    public int getIndicatorColor() {
        return indicatorColor;
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
    }

    public int getScaleColor() {
        return scaleColor;
    }

    public void setScaleColor(int scaleColor) {
        this.scaleColor = scaleColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    private float getCenterX() {
        return getWidth() / 2;
    }

    public float getCurrentX() {
        return currentX;
    }

    /**
     * Works out the currentX that puts `start` seconds under the centre line and animates there
     * over 500 ms. For start = 3700 at scale 20, st = 4 whole intervals, sl = 100 s, stl = 2.22
     * px, so the target is centre minus 82.22.
     */
    public void animaCurrentTime(float start) {
        int st = (int) start / 15 / 60;
        float sl = start % (15 * 60);
        float stl = currentScale * sl / (15 * 60);
        float to_currentX = getCenterX() - (currentScale * st + stl);

        // ObjectAnimator finds setCurrentX through the "CurrentX" property name, so every frame
        // goes through setCurrentX and redraws.
        ObjectAnimator animator = ObjectAnimator.ofFloat
                (this, "CurrentX", getCurrentX(), to_currentX);
        animator.setDuration(500);
        animator.start();
    }

    /**
     * Same move as animaCurrentTime(float), but it also records the segment so that checkTimeRect
     * can later pull the indicator back to the segment's start.
     */
    public void animaCurrentTime(PointInfo pointInfo) {
        mPointInfo = pointInfo;
        int st = (int) mPointInfo.getStart() / 15 / 60;
        float sl = mPointInfo.getStart() % (15 * 60);
        float stl = currentScale * sl / (15 * 60);
        float to_currentX = getCenterX() - (currentScale * st + stl);

        ObjectAnimator animator = ObjectAnimator.ofFloat
                (this, "CurrentX", getCurrentX(), to_currentX);
        animator.setDuration(500);
        animator.start();
    }

    /**
     * Position handed back through PlayPositionListener when checkTimeRect jumps back to the
     * segment start.
     */
    public void setPlayPosition(int position) {
        mPlayPosition = position;
    }

    /**
     * ACTION_MASK strips the pointer index, so a second finger arrives as ACTION_POINTER_DOWN and
     * its x is read from pointer index 1.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = true;

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mode = SINGLE;
                actionDownX = event.getX(0);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mode = DOUBLE;
                actionPointerDownX = event.getX(1);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one of two fingers stops all handling until a new ACTION_DOWN, so the
                // remaining finger does not pan.
                mode = NONE;
                break;
            case MotionEvent.ACTION_UP:
                mode = NONE;
                // Allowing the callback before the redraw lets testTouch report the segment under
                // the indicator for this release.
                mAllowTouch = true;
                forceRedraw();
                checkTimeRect();
                break;
            case MotionEvent.ACTION_MOVE:
                actionMoveX = event.getX(0);
                if (mode == SINGLE) {
                    // A 3 px dead zone ignores jitter. Dragging right is applied only while 00:00
                    // is left of the centre, and the step is clamped so 00:00 stops exactly at the
                    // centre.
                    if (actionDownX + 3 < actionMoveX) {
                        if (currentX < getCenterX()) {
                            if (currentX + actionMoveX - actionDownX > getCenterX()) {
                                currentX = getCenterX();
                            } else {
                                currentX += actionMoveX - actionDownX;
                            }
                            actionDownX = actionMoveX;
                            forceRedraw();
                        }
                    } else if (actionDownX - 3 > actionMoveX) {
                        // Dragging left is applied only while the end of the day is right of the
                        // centre, and the step is clamped so 24:00 stops exactly at the centre.
                        if (getCallipersWidth() + currentX > getCenterX()) {
                            if (getCallipersWidth() + currentX + actionMoveX - actionDownX
                                    < getCenterX()) {
                                currentX = getCenterX() - getCallipersWidth();
                            } else {
                                currentX += actionMoveX - actionDownX;
                            }
                            actionDownX = actionMoveX;
                            forceRedraw();
                        }
                    }
                } else if (mode == DOUBLE) {
                    actionPointerMoveX = event.getX(1);
                    // Both the new spacing and the old spacing are measured between the two
                    // fingers. The ratio of new to old is the zoom factor.
                    if (Math.abs(actionPointerMoveX - actionMoveX) > DYNAMIC_RANGE) {
                        double xDownDistance = Math.abs(actionPointerDownX - actionDownX);
                        double xMoveDistance = Math.abs(actionPointerMoveX - actionMoveX);

                        if (actionDownX != actionMoveX || actionPointerDownX != actionPointerMoveX) {
                            if (xMoveDistance > DYNAMIC_RANGE) {
                                // Example: a spacing of 200 that grows to 250 gives rate 1.25, so
                                // a scale of 20 becomes 25. If the old spacing is 0, the double
                                // division yields Infinity, which fails the range check below.
                                float rate = (float) (xMoveDistance / xDownDistance);
                                float scale2Update = currentScale * rate;
                                float minScale = getMinScale();
                                float maxScale = getMaxScale();
                                // Out‑of‑range steps leave the reference positions unchanged, so
                                // the next move is again compared with the last accepted spacing.
                                if (scale2Update >= minScale && scale2Update <= maxScale) {
                                    actionDownX = actionMoveX;
                                    actionPointerDownX = actionPointerMoveX;

                                    // Change in the total day length in pixels. currentX shifts by
                                    // this amount only if the day would still cover the centre
                                    // line afterwards.
                                    float extend = Math.abs(scale2Update - currentScale) * 96;
                                    if (scale2Update > currentScale && currentX - extend + getCallipersWidth()
                                            > getCenterX()) {
                                        currentX -= extend;
                                    } else if (scale2Update < currentScale && currentX + extend
                                            < getCenterX()) {
                                        currentX += extend;
                                    }
                                    currentScale = scale2Update;
                                    forceRedraw();
                                }
                            }
                        }
                    }
                }
                break;
            default:
                ret = super.onTouchEvent(event);
                break;
        }

        return ret;
    }

    // 指示器时间点超出当前片段时，跳回片段起点
    private void checkTimeRect() {
        // Converts the centre position back to seconds and truncates it to whole seconds. If that
        // time falls outside the recorded segment, the indicator animates to the segment start and
        // the play position listener is told.
        if (mPointInfo != null) {
            // 当前刻度
            int st = (int) ((getCenterX() - currentX) / currentScale);
            float b = st * 15 * 60;
            float l = (getCenterX() - currentX) % currentScale;
            l = (l * 15 * 60f / currentScale);
            // A remainder within one second of a full 900‑second interval is treated as zero.
            if (Math.abs(l - 15 * 60) < 1) {
                l = 0;
            }
            float s = b + l;

            int h = (int) (s / 3600);
            int m = (int) (s - h * 3600) / 60;
            int t = (int) (s - h * 3600 - m * 60);
            float current = h * 3600 + m * 60 + t;

            if (current < mPointInfo.getStart() || current > mPointInfo.getEnd()) {
                animaCurrentTime(mPointInfo.getStart());
                if (mPositionListener != null) {
                    mPositionListener.playCurrentSec(mPlayPosition);
                }
            }
        }
    }

    private void init() {
        getHolder().addCallback(this);
    }

    /**
     * 分钟数转为 HH:mm 文本
     */
    private String getTextFromMinutes(int minutes) {
        // Example: 360 gives 06:00, and 1440 gives 24:00.
        int hour = minutes / 60;
        int minute = minutes % 60;
        return getHHTimeInfo(hour) + ":" + getHHTimeInfo(minute);
    }

    private String getHHTimeInfo(int time) {
        return time < 10 ? "0" + time : "" + time;
    }

    /**
     * Centres the text horizontally on x and moves the baseline down by twice the font's bottom
     * metric.
     */
    private void drawText(Canvas canvas, float x, float y, String text, Paint paint) {
        float textWidth = paint.measureText(text);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float textHeight = fontMetrics.bottom;
        canvas.drawText(text, x - textWidth / 2, y + 2 * textHeight, paint);
    }

    private void renderText(Canvas canvas, float x, float y, float scaleDistance, int timeDistance,
            int count, Paint paint) {
        // init counts the ticks since the last label, and the current scale decides how many ticks
        // must pass before the next label is drawn.
        int init = 0;
        float t = 12;
        for (int i = 0; i < count; i++) {
            // The first tick is always labelled. Below 12 px a label appears every 24 ticks (6
            // hours), and each 12 px band after that uses a shorter gap down to every tick from 96
            // px up to the maximum. Below 12 px with timeDistance 15, the labels fall on ticks 0,
            // 24, 48… and read 00:00, 06:00, 12:00.
            if (i == 0 || currentScale < t && init >= 24 ||
                    currentScale >= t && currentScale < 2 * t && init >= 16 ||
                    currentScale >= 2 * t && currentScale < 3 * t && init >= 12 ||
                    currentScale >= 3 * t && currentScale < 4 * t && init >= 8 ||
                    currentScale >= 4 * t && currentScale < 5 * t && init >= 6 ||
                    currentScale >= 5 * t && currentScale < 6 * t && init >= 4 ||
                    currentScale >= 6 * t && currentScale < 7 * t && init >= 3 ||
                    currentScale >= 7 * t && currentScale < 8 * t && init >= 2 ||
                    currentScale >= 8 * t && currentScale <= getMaxScale() && init >= 1) {
                drawText(canvas, x + i * scaleDistance, y, getTextFromMinutes(i * timeDistance),
                        paint);
                init = 0;
            }
            init++;
        }
    }

    public int getRectUnselectAlpha() {
        return rectUnselectAlpha;
    }

    public void setRectUnselectAlpha(int rectUnselectAlpha) {
        this.rectUnselectAlpha = rectUnselectAlpha;
    }

    public int getRectSelectAlpha() {
        return rectSelectAlpha;
    }

    public void setRectSelectAlpha(int rectSelectAlpha) {
        this.rectSelectAlpha = rectSelectAlpha;
    }

    public int getMinuteScaleHeight() {
        return minuteScaleHeight;
    }

    public void setMinuteScaleHeight(int minuteScaleHeight) {
        this.minuteScaleHeight = minuteScaleHeight;
    }

    public int getHourScaleHeight() {
        return hourScaleHeight;
    }

    public void setHourScaleHeight(int hourScaleHeight) {
        this.hourScaleHeight = hourScaleHeight;
    }

    public int getTimeDistance() {
        return timeDistance;
    }

    public void setTimeDistance(int timeDistance) {
        this.timeDistance = timeDistance;
    }

    public int getIndicatorDistance() {
        return indicatorDistance;
    }

    public void setIndicatorDistance(int indicatorDistance) {
        this.indicatorDistance = indicatorDistance;
    }

    /**
     * Paint order sets the layering: background first, then all segments faint, then the segment
     * under the indicator opaque, then ticks, baselines and labels, with the indicator on top.
     */
    private void drawScale(Canvas canvas, float startX, float startY) {
        // Clears the previous frame's pixels before the opaque background fill.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.drawColor(getBackgroundColor());

        Paint paint = new Paint();
        paint.reset();
        paint.setColor(getRectColor());
        paint.setAlpha(rectUnselectAlpha);
        paint.setStyle(Paint.Style.FILL);
        drawPic(canvas, paint);

        paint.reset();
        paint.setColor(getRectColor());
        paint.setAlpha(rectSelectAlpha);
        paint.setStyle(Paint.Style.FILL);
        testTouch(canvas, paint);

        paint.reset();
        paint.setColor(getScaleColor());
        drawMinuteScale(canvas, startX, startY, startX, startY + minuteScaleHeight, currentScale,
                paint);
        // Bottom ticks run upward from the view's bottom edge. startY is 0 from forceRedraw, so
        // startY + getHeight() is the bottom.
        drawMinuteScale(canvas, startX, startY + getHeight(), startX,
                getHeight() - minuteScaleHeight, currentScale, paint);
        // Hour ticks use four times the quarter‑hour spacing.
        drawHourScale(canvas, startX, startY, startX, startY + hourScaleHeight, currentScale * 4,
                paint);
        drawHourScale(canvas, startX, startY + getHeight(), startX, getHeight() - hourScaleHeight,
                currentScale * 4, paint);

        // Both baselines span currentScale * 96, the whole day. The lower one sits 2 px above the
        // bottom edge.
        drawBaseline(canvas, startX, startY, startX + currentScale * 96, startY, paint);
        drawBaseline(canvas, startX, getHeight() + startY - 2, startX + currentScale * 96,
                getHeight() + startY - 2, paint);

        paint.reset();
        paint.setColor(getTextColor());
        paint.setTextSize(textSize);
        renderText(canvas, startX, (startY + 35), currentScale, timeDistance, MAX_MINUTES, paint);
        renderText(canvas, startX, getHeight() - 50, currentScale, timeDistance, MAX_MINUTES, paint);

        paint.reset();
        paint.setColor(getIndicatorColor());
        paint.setStyle(Paint.Style.FILL);
        float centerX = getWidth() / 2;
        // Drawing the indicator also reports the current time, so every redraw notifies
        // OnTimeChangeListener.
        drawIndicator(canvas, centerX, 0, centerX, getHeight(), paint, indicatorDistance);
    }

    /**
     * Returns early when there are no segments or when 00:00 is still right of the centre.
     * Otherwise it finds the first segment whose inclusive start–end range contains the centre
     * time, repaints it with the selected alpha and, if a release allowed it, reports the segment
     * with the seconds elapsed since its start.
     */
    private void testTouch(Canvas canvas, Paint paint) {
        if (pis == null || pis.size() <= 0) {
            return;
        }

        if (getCenterX() < currentX) {
            return;
        }

        int st = (int) ((getCenterX() - currentX) / currentScale);
        float b = st * 15 * 60;
        float l = (getCenterX() - currentX) % currentScale;
        l = (15 * 60 * l / currentScale);
        float s = b + l;

        for (int i = 0; i < pis.size(); i++) {
            if (pis.get(i).start <= s && pis.get(i).end >= s) {
                drawPicRect(canvas, paint, pis.get(i), i);

                if (onPointTouchListener != null && mAllowTouch) {
                    onPointTouchListener.onTouch(pis.get(i), (long) (s - pis.get(i).start));
                    mAllowTouch = false;
                }
                // Only the first matching segment is highlighted or reported.
                break;
            }
        }
    }

    private void drawBaseline(Canvas canvas, float startX, float startY, float stopX, float stopY,
            Paint paint) {
        canvas.drawLine(startX, startY, stopX, stopY, paint);
    }

    private void drawIndicator(Canvas canvas, float x1, float y1, float x2, float y2, Paint paint,
            int distance) {
        canvas.drawLine(x1, y1, x2, y2, paint);
        notifyTimeChange();
    }

    /**
     * Example: 3725.6 seconds splits into h = 1, m = 2 and t = 5, which gives 01:02:05.
     */
    private void notifyTimeChange() {
        if (onTimeChangeListener != null) {
            int st = (int) ((getCenterX() - currentX) / currentScale);
            float b = st * 15 * 60;
            float l = (getCenterX() - currentX) % currentScale;
            l = (l * 15 * 60f / currentScale);
            if (Math.abs(l - 15 * 60) < 1) {
                l = 0;
            }
            float s = b + l;

            int h = (int) (s / 3600);
            int m = (int) (s - h * 3600) / 60;
            int t = (int) (s - h * 3600 - m * 60);
            String text = getHHTimeInfo(h) + ":" + getHHTimeInfo(m) + ":" + getHHTimeInfo(t);
            onTimeChangeListener.onChange(text);
        }
    }

    /**
     * Builds a closed three‑vertex path and draws it with the given paint.
     */
    private void drawTriangle(Canvas canvas, float x1, float y1, float x2, float y2, float x3,
            float y3, Paint paint) {
        Path path = new Path();
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        path.lineTo(x3, y3);
        path.close();
        canvas.drawPath(path, paint);
    }

    /**
     * Draws count parallel lines, each shifted increment pixels further right than the one before.
     */
    private void drawScale(Canvas canvas, float startX, float startY, float stopX, float stopY,
            float increment, int count, Paint paint) {
        for (int i = 0; i < count; i++) {
            canvas.drawLine(startX + i * increment, startY, stopX + i * increment, stopY, paint);
        }
    }

    private void drawHourScale(Canvas canvas, float startX, float startY, float stopX, float stopY,
            float increment, Paint paint) {
        drawScale(canvas, startX, startY, stopX, stopY, increment, MAX_HOURS, paint);
    }

    private void drawMinuteScale(Canvas canvas, float startX, float startY, float stopX,
            float stopY, float increment, Paint paint) {
        drawScale(canvas, startX, startY, stopX, stopY, increment, MAX_MINUTES, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        forceRedraw();
    }

    /**
     * The first draw happens after the surface exists and the width is known, which gives
     * getMinScale a real value. lockCanvas returns null when no surface is available, and then
     * nothing is drawn.
     */
    public void forceRedraw() {
        if (currentScale == 0) {
            currentScale = getMinScale();
        }

        Canvas canvas = getHolder().lockCanvas();
        if (canvas != null) {
            KLog.d("currentX = " + currentX);
            drawScale(canvas, currentX, 0);
            getHolder().unlockCanvasAndPost(canvas);
        }
    }

    /**
     * Setter used by the animator. Clearing mAllowTouch keeps animated moves from firing the
     * segment callback.
     */
    public void setCurrentX(float current) {
        mAllowTouch = false;
        currentX = current;
        forceRedraw();
    }

    /**
     * Moves instantly to `start` seconds with the same centring arithmetic as animaCurrentTime.
     */
    public void setCurrentTiem(float start) {
        int st = (int) start / 15 / 60;
        float sl = start % (15 * 60);
        float stl = currentScale * sl / (15 * 60);
        currentX = getCenterX() - (currentScale * st + stl);
        forceRedraw();
    }

    public void initPis() {
        this.pis = null;
    }

    public void setPis(List<PointInfo> pis) {
        this.pis = pis;
    }

    public List<PointInfo> getPis() {
        return pis;
    }

    /**
     * Paints every segment with the caller's paint. testTouch later repaints the one under the
     * indicator on top.
     */
    private void drawPic(Canvas canvas, Paint paint) {
        if (pis == null || pis.size() <= 0) {
            return;
        }
        for (int i = 0; i < pis.size(); i++) {
            drawPicRect(canvas, paint, pis.get(i), i);
        }
    }

    /**
     * Maps start and end seconds to x through whole 900‑second intervals plus a fractional part,
     * and fills the full view height between them.
     */
    private void drawPicRect(Canvas canvas, Paint paint, PointInfo pi, int i) {
        int st = (int) pi.start / 15 / 60;
        float sl = pi.start % (15 * 60);
        float stl = currentScale * sl / (15 * 60);
        int et = (int) pi.end / 15 / 60;
        float el = pi.end % (15 * 60);
        float etl = currentScale * el / (15 * 60);
        canvas.drawRect(currentX + currentScale * st + stl, 0, currentX + currentScale * et + etl,
                getHeight(), paint);
    }

    public void setOnPointTouchListener(OnPointTouchListener onPointTouchListener) {
        this.onPointTouchListener = onPointTouchListener;
    }

    public void setOnTimeChangeListener(OnTimeChangeListener onTimeChangeListener) {
        this.onTimeChangeListener = onTimeChangeListener;
    }

    /**
     * distance is the whole seconds between the segment start and the indicator time.
     */
    public interface OnPointTouchListener {
        void onTouch(PointInfo pi, long distance);
    }

    /**
     * Receives the indicator time formatted as HH:mm:ss.
     */
    public interface OnTimeChangeListener {
        void onChange(String text);
    }

    /**
     * Receives the position set by setPlayPosition when the indicator is pulled back into the
     * selected segment.
     */
    public interface PlayPositionListener {
        void playCurrentSec(int position);
    }

    public void setPlayPositionListener(PlayPositionListener listener) {
        mPositionListener = listener;
    }

    /**
     * A time segment in seconds from 00:00. The ruler treats start and end as inclusive bounds.
     */
    public static class PointInfo {
        private float start = 0;
        private float end = 0;

        public float getStart() {
            return start;
        }

        public void setStart(float start) {
            this.start = start;
        }

        public float getEnd() {
            return end;
        }

        public void setEnd(float end) {
            this.end = end;
        }

        @Override
        public String toString() {
            return "PointInfo{" +
                    "start=" + start +
                    ", end=" + end +
                    '}';
        }
    }
}
