/*
 * Shows a camera feed on an OpenGL ES surface in one of several panoramic view modes and turns
 * touch gestures into numeric view parameters for a native renderer. Callers push YUV frames
 * through drawYUVFrame, which copies them into frameData. On every frame the GlRenderer thread
 * snapshots viewParams and deltaOffsets under the frameData lock and hands them, with the current
 * mode's source rectangle, to GL2JNILib. setView fills the per-mode rectangles that both rendering
 * and hit testing read, and setMode switches modes. Drags edit the parameters directly, a release
 * starts inertia ticks on dragHandler, and a double tap in circle mode runs a stepped zoom on
 * transitionHandler.
 */
package com.fenrino.pano.panocam;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.widget.LinearLayout;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

public class PanoCamView extends GLSurfaceView
{
    public static final int SCREEN_ORIENTATION_PORTRAIT = 0;
    public static final int SCREEN_ORIENTATION_LANDSCAPE = 1;
    /**
     * Mode values also index the twelve-slot per-mode arrays below, so any new mode value must
     * stay under 12 or the array reads throw.
     */
    public static final int VIEW_MODE_FOUR_DIRECT = 4;
    public static final int VIEW_MODE_WIDE_SINGLE = 5;
    public static final int VIEW_MODE_WIDE_DOUBLE = 6;
    public static final int VIEW_MODE_CIRCLE = 8;
    public static final int VIEW_MODE_CYLINDER = 9;
    public static final int VIEW_MODE_BLEND = 10;

    /**
     * Tag for the Log.i call in saveBitmap.
     */
    private static String logTag = "PanoCamView";
    private static final String CLASS_SIMPLE_NAME = PanoCamView.class.getSimpleName();

    /**
     * Static, so every instance shares it and each constructor call replaces it with a fresh
     * ARGB_8888 options object.
     */
    private static BitmapFactory.Options decodeOptions;

    /*
     * Animation
     */
    int circleState = 0; // 0 - zoomed out, 1 - zoomed in
    /**
     * Selects which cylinder branch transitionHandler follows: 0 climbs viewParams[16] up to 220,
     * 1 walks it back down to 0.
     */
    int cylinderState = 0;
    int blendState = 0;
    /**
     * Starts at 0, which matches no mode constant, so its per-mode array slots stay zero until
     * setMode picks a real mode.
     */
    private int viewMode = 0;
    private Bitmap frameBitmap;

    /**
     * Set to 1 by drawFrame and to 0 by drawYUVFrame after a successful copy.
     */
    private int needsUpload = 1;
    /**
     * True from the first pinch scale event until ACTION_UP; while it is set, onScroll ignores
     * single-finger circle drags so a pinch does not also pan.
     */
    private boolean userScaling = false;

    /**
     * Circle zoom animation tuning. Field initializers run top to bottom, so the derived steps
     * below see these values: yawStep is 18.999998 / 50, about 0.38.
     */
    float yawRange = 18.999998f;
    float pitchMax = 2.5f;
    float pitchMin = -2.4f;
    float zoomMax = 5.0f;
    float zoomRange = 20.0f;
    /**
     * Number of 25 ms ticks in one circle zoom, so a full zoom takes about 1.25 s plus the 30 ms
     * first delay.
     */
    int animFrames = 50;
    float yawStep = yawRange / animFrames;
    float smoothing = 0.01f;
    float startYaw = 0.0f;
    float startPitch = (float) (0.0 * Math.PI / 180);
    /**
     * -20 / 50 = -0.4, added to viewParams[13] on each zoom-in tick and subtracted on each
     * zoom-out tick, so a full zoom turns it by 20 in total.
     */
    float zoomStep = -zoomRange / animFrames;
    /**
     * -2.4 / 50 = -0.048 per tick; startZoomIn resets it to this value and startZoomOut may
     * overwrite it.
     */
    float pitchStep = pitchMin / animFrames;
    /**
     * Counts completed zoom ticks, from 0 (zoomed out) up to animFrames (zoomed in).
     */
    int animProgress = 0;
    int spareCounter = 0;

    /*
     * Touch control
     */
    int pointerCount = 0;

    /**
     * Allocated once at the 1536 x 1536 YUV 4:2:0 maximum (3,538,944 bytes). It is also the lock
     * shared by drawYUVFrame and the render thread, and it stays null until the first frame, so
     * the renderer draws nothing before then.
     */
    private byte[] frameData = null;
    /**
     * Size of the frame currently held in frameData; it is passed to the native upload so it can
     * read only the valid part of the oversized buffer.
     */
    private int frameWidth = 0;
    private int frameHeight = 0;

    /*
     * Frame timing
     */
    private long prevFrameTime = 0;
    /**
     * Together with prevFrameTime, paces onDrawFrame to at least 30 ms per frame.
     */
    private long frameTime = 0;

    /*
     * Touch position & view layout
     */
    private float downX = 0;
    /**
     * Previous touch position, which onTouchEvent uses to compute per-event deltas; (0, 0) means
     * there is no previous point, and the next event reseeds it.
     */
    private float downY = 0;

    /**
     * Layout sizes written by setView and updateLayout; displayHeight follows the letterboxed
     * height.
     */
    private int layoutWidth = 0;
    private int layoutHeight = 0;
    private int viewWidth = 0;
    private int viewX = 0;
    private int viewY = 0;
    private int containerWidth = 0;
    private int containerHeight = 0;
    private int displayHeight = 0;

    /**
     * Multipliers for drag gains; setMode only accepts positive values.
     */
    private float yawSensitivity = 1.0f;
    private float pitchSensitivity = 1.0f;
    private float rollSensitivity = 1.0f;

    /**
     * Largest 3:2 box that fits the view, computed in setView.
     */
    private int wideWidth = 0;
    private int wideHeight = 0;
    /**
     * Blend-mode panel under the finger: 0 before any blend touch, then 1 for the lower panel or 2
     * for the upper. It is sent to the native side every frame.
     */
    private int activePanel = 0;

    /*
     * Inertia
     */
    private boolean dragging = false;
    /**
     * dragging is set on every ACTION_MOVE and cleared on ACTION_UP, which then starts inertia.
     */
    private boolean pendingFlag = false;

    /**
     * Last per-event drag amount in parameter units; startInertia uses it as the starting speed of
     * the glide.
     */
    private float scrollDeltaX = 0;
    private float scrollDeltaY = 0;
    /**
     * Inertia schedule: the glide runs stepCount ticks, and each tick adds scrollDelta minus step
     * times stepIndex, so the increments shrink linearly toward zero.
     */
    private float stepX = 0;
    private float stepY = 0;
    private int stepCount = 0;
    private int stepIndex = 0;

    /*
     * Four Direction
     */
    private int touchedSide = 0; // 0 - bottom/right, 1 - top/right,
    // 2 - top/left, 3 - bottom/left
    /*
     * Double Wide
     */
    private int faceIndex = 0; // touched half, 0 - lower, 1 - upper
    /**
     * Yaw-style offsets sent to the native side. Slots 4 to 7 belong to the four-direct quadrants
     * (touchedSide + 4), and slots 10 and 11 to the blend panels 1 and 2.
     */
    private float[] deltaOffsets = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Parameter block copied to the native renderer every frame. Indices used here are 4 to 7
     * (quadrant pitch), 10 to 12 (wide pans), 13, 14 and 23 (circle), 15 and 16 (cylinder), 17 and
     * 18 (blend tilt), 20, and 22 (zoom tick count).
     */
    private float[] viewParams = new float[25];
    /**
     * Raised by setMode on a real mode change and cleared by the renderer once it has passed the
     * flag to the native side.
     */
    private boolean modeChanged = false;
    /**
     * Set to 2 when a cylinder zoom-out finishes; the renderer forwards it once and then zeroes
     * it.
     */
    int resetCounter = 0;

    /*
     * Four Direction
     */
    private final float cornerRatio = 0.772f;
    /**
     * Four-direct pitch bounds: viewParams[6] and [7] stay within [0.28, 1.65], and [4] and [5]
     * within [-1.65, -0.28]. A move that would leave the range is dropped, not clamped.
     */
    private final float edgeRatio = 0.695f;
    private final float maxPitchLimit = 1.65f;
    private final float minPitchLimit = 0.28f;
    private final float minYawLimit = 0.28f;
    private final float maxTiltLimit = 0.78f;

    private final float tiltRatio = 0.8f;
    private final float tiltRange = 0.62f;
    private final float maxZoomLimit = 1.9f;

    /**
     * Reset to zero on every ACTION_UP.
     */
    float touchOffsetX = 0.0f;
    float touchOffsetY = 0.0f;
    float zOffset = 0.0f;
    /**
     * Set when a double tap starts a circle zoom and cleared by transitionHandler at its end;
     * meanwhile new double taps are ignored and pinch zoom is frozen.
     */
    boolean animating = false;

    /**
     * Running sum of zoomStep over the zoom ticks, so it returns to its start after a full zoom in
     * and out.
     */
    float animYawAccum = 0.0f;

    private GestureDetector gestureDetector;

    private ScaleGestureDetector scaleDetector;

    /**
     * Static, so the context and assets of the most recently constructed view are the ones passed
     * to GL2JNILib.initialize.
     */
    private static Context appContext;

    private static AssetManager assetManager;

    private SurfaceHolder surfaceHolder;
    /**
     * Created in initGl and registered with GLSurfaceView; its callbacks run on the GL thread, not
     * the UI thread.
     */
    private GlRenderer renderer;

    private boolean surfaceReady = false;

    /*
     * Rendering
     */
    int surfaceWidth;
    /**
     * Surface size reported by onSurfaceChanged on the GL thread.
     */
    int surfaceHeight;
    private int renderWidth = 1080;
    private int renderHeight = 1080;

    /**
     * Fixed to 1536 in onSurfaceCreated, the same cap that drawYUVFrame enforces on frame size.
     */
    int textureWidth;
    int textureHeight;

    private int spareD = 0;

    /*
     * Zooming
     */
    private float zoomFactor = 1.0f;
    /**
     * zoomFactor is kept in [minZoom, maxZoom] = [1, 3] by onScale and sent to the native side
     * every frame.
     */
    private float scaleSensitivity = 1.0f;

    private final float maxZoom = 3.0f;
    private final float minZoom = 1.0f;
    private int spareL = 0;

    private int orientation = 0;

    // touch position angle and radius on the blend circle
    private float touchAngle = 0.0f;
    /**
     * touchRadius is the finger's distance from the blend circle's center; it scales the tilt of
     * the active panel.
     */
    private float touchRadius = 0.0f;

    /**
     * Latest blend tilt and yaw per panel; setView resets the tilts to -0.78 and 0.78.
     */
    float tiltLeft = 0.0f;

    float yawLeft = 0.0f;

    float tiltRight = 0.0f;

    float yawRight = 0.0f;

    private int spareX = 0;
    private int spareY = 0;

    /*
     * SensorManager
     */
    private SensorManager sensorManager;
    /**
     * getDefaultSensor returns null on devices without a gyroscope, so this can be null.
     */
    private static Sensor gyroscope;

    /**
     * Just under pi; the blend-mode angle code adds or subtracts it to move atan results into the
     * upper quadrants.
     */
    float HALF_TURN = 3.1415925f;

    /**
     * Per-mode source rectangle (size and offset inside the view), indexed by mode constant and
     * filled by setView; the renderer passes the current mode's entry to the native side.
     */
    private int[] srcWidths;

    private int[] srcHeights;

    private int[] srcOffsetX;

    private int[] srcOffsetY;

    /**
     * Per-mode touch bounds derived from the source rectangles in setView; touch handlers read
     * them for the current mode to hit-test quadrants, halves and panels.
     */
    private int[] dstLeft;

    private int[] dstBottom;

    private int[] centerX;

    private int[] centerY;

    private int[] dstRight;

    private int[] dstTop;

    public PanoCamView(Context context, AssetManager manager)
    {
        super(context);

        // Both are static, so a second PanoCamView replaces the values used by every instance.
        appContext = context;
        assetManager = manager;

        surfaceHolder = this.getHolder();
        surfaceReady = true;

        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        decodeOptions.inPurgeable = true;

        /*
         * Per-mode source regions and touch bounds, indexed by view mode
         */
        srcWidths = new int[12];
        srcHeights = new int[12];
        srcOffsetX = new int[12];
        srcOffsetY = new int[12];
        dstLeft = new int[12];
        dstBottom = new int[12];
        centerX = new int[12];
        centerY = new int[12];
        dstRight = new int[12];
        dstTop = new int[12];

        /*
         * RGB 565, 16-bit depth, no stencil
         */
        initGl(false, 16, 0);

        this.requestFocus();
        this.setFocusableInTouchMode(true);
        // GLSurfaceView requires setRenderer, called inside initGl above, before setRenderMode, so
        // this order cannot be swapped.
        this.setRenderMode(RENDERMODE_CONTINUOUSLY);

        /*
         * Gyroscope control
         */
        sensorManager = (SensorManager) context
                .getSystemService(Context.SENSOR_SERVICE);
        // Only the sensor is looked up here; nothing in this class registers a listener for it.
        gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);

        // The listener fields are initialized before the constructor body runs, so both detectors
        // receive non-null listeners.
        scaleDetector = new ScaleGestureDetector(context, scaleListener);
        gestureDetector = new GestureDetector(context, gestureListener);
    }

    /**
     * Handles single-finger drags and double taps; onTouchEvent feeds it every event except
     * two-finger circle-mode events.
     */
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener()
    {
        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e)
        {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY)
        {
            float curY = e2.getY();
            float curX = e2.getX();
            int leftEdge = dstLeft[viewMode];
            int bottomEdge = dstBottom[viewMode];
            int topEdge = dstTop[viewMode];
            int centerx = centerX[viewMode];
            int centery = centerY[viewMode];
            int rightEdge = dstRight[viewMode];

            // Dominant-axis filter: a drag whose movement is more than three times larger on one
            // axis drops the other axis. For example, distanceX 2 and distanceY 10 becomes a
            // purely vertical scroll.
            if (Math.abs(distanceY) > 3 * Math.abs(distanceX))
            {
                distanceX = 0;
            }
            else if (Math.abs(distanceX) > 3 * Math.abs(distanceY))
            {
                distanceY = 0;
            }

            {
                // Scroll is applied here only for circle mode with one finger and no pinch in
                // progress; the other modes are handled in onTouchEvent's ACTION_MOVE, which has
                // no circle branch.
                if (!(PanoCamView.this.viewMode == VIEW_MODE_CIRCLE && pointerCount == 1 && !userScaling))
                {
                    return true;
                }
                // Zoomed-in circle: yaw gain 0.02 per pixel, and viewParams[23] clamped to [-18,
                // 0.6]. For example, distanceX 10 at sensitivity 1 adds 0.2 to viewParams[13] and
                // seeds inertia with 0.2.
                if (circleState == 1)
                {
                    viewParams[13] += distanceX * 0.02 * yawSensitivity;
                    scrollDeltaX = 0.02F * distanceX * yawSensitivity;
                    viewParams[23] -= distanceY * 0.02 * yawSensitivity;
                    if (viewParams[23] <= -18)
                    {
                        viewParams[23] = -18f;
                    }
                    else if (viewParams[23] >= 60 / 100F)
                    {
                        viewParams[23] = 60 / 100F;
                    }
                }
                else
                {
                    // Zoomed-out circle: a larger yaw gain of 0.05 with a smaller inertia seed of
                    // 0.01 per pixel, and viewParams[14] clamped to [0, 14].
                    viewParams[13] += distanceX * 0.05 * yawSensitivity;
                    scrollDeltaX = 0.01F * distanceX * yawSensitivity;
                    viewParams[14] -= distanceY * 0.02 * yawSensitivity;
                    if (viewParams[14] >= 14)
                    {
                        viewParams[14] = 14;
                    }
                    else if (viewParams[14] < 0)
                    {
                        viewParams[14] = 0;
                    }
                }
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e)
        {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY)
        {
            return true;
        }

        @Override
        public boolean onDown(MotionEvent event)
        {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e)
        {
            // Toggles the circle zoom according to circleState; the animating flag keeps a second
            // double tap from starting a zoom that overlaps the first.
            if (!animating)
            {
                if (PanoCamView.this.viewMode == VIEW_MODE_CIRCLE
                        && circleState == 0)
                {
                    animating = true;
                    PanoCamView.this.startZoomIn();
                }
                else if (PanoCamView.this.viewMode == VIEW_MODE_CIRCLE
                        && circleState == 1)
                {
                    animating = true;
                    PanoCamView.this.startZoomOut();
                }
            }
            return super.onDoubleTap(e);
        }
    };

    private ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener()
    {
        @Override
        public boolean onScale(ScaleGestureDetector detector)
        {
            // Set before the animating check, so a pinch during a zoom still blocks onScroll
            // panning until the finger lifts.
            userScaling = true;

            if (animating)
            {
                return true;
            }
            float scaleFactor = detector.getScaleFactor();
            // scaleSensitivity multiplies every scale event, not the total pinch. For example,
            // zoom 1.5, scale factor 1.2 and sensitivity 1 give 1.8, and a result past a bound
            // snaps to 3 or 1.
            zoomFactor = zoomFactor * scaleFactor * scaleSensitivity;
            if (zoomFactor >= maxZoom)
            {
                zoomFactor = maxZoom;
            }
            else if (zoomFactor <= minZoom)
            {
                zoomFactor = minZoom;
            }

            return true;
        }

    };

    /**
     * Starts a decaying glide after a drag, reading the scrollDeltaX and scrollDeltaY fields,
     * which the only caller also passes in. Each mode sets a cap on the starting speed, a per-tick
     * decrement and a minimum speed below which no glide starts.
     */
    private void startInertia(float scrollX, float scrollY)
    {
        float threshold = 0;
        float rangeX = 0;
        float rangeY = 0;
        float speed = 0;

        // Both wide modes use the same settings; circle and cylinder also vary with circleState,
        // and any other mode takes the fallback at the end.
        if (viewMode == VIEW_MODE_WIDE_SINGLE || viewMode == VIEW_MODE_WIDE_DOUBLE)
        {
            rangeX = 20.0F;
            rangeY = 20.0F;
            speed = 0.1F;
            threshold = 0.1F;
        }
        else if (viewMode == VIEW_MODE_CIRCLE)
        {
            if (circleState == 0)
            {
                rangeX = 5.0F;
                rangeY = 5.0F;
                speed = 0.1F;
                threshold = 0.1F;
            }
            else if (circleState == 1)
            {
                rangeX = 0.4F;
                rangeY = 0.4F;
                speed = 0.002F;
                threshold = 0.002F;
            }
            else
            {
                rangeX = 0.0F;
                rangeY = 10.0F;
                speed = 0.005F;
                threshold = 0.005F;
            }
        }
        else if (viewMode == VIEW_MODE_CYLINDER)
        {
            if (circleState == 0)
            {
                rangeX = 0.5F;
                rangeY = 0.5F;
                speed = 0.0025F;
                threshold = 0.0025F;
            }
            else if (circleState == 1)
            {
                rangeX = 0.1F;
                rangeY = 0.1F;
                speed = 0.0005F;
                threshold = 0.0005F;
            }
            else
            {
                rangeX = 0.0F;
                rangeY = 10.0F;
                speed = 0.005F;
                threshold = 0.005F;
            }
        }
        else if (viewMode == VIEW_MODE_FOUR_DIRECT)
        {
            rangeX = 0.02F;
            rangeY = 0.02F;
            speed = 0.0001F;
            threshold = 0.0001F;
        }
        else
        {
            rangeX = 0.0F;
            rangeY = 10.0F;
            speed = 0.005F;
            threshold = 0.005F;
        }

        // Caps the horizontal starting speed at plus or minus rangeX. For example, a wide-mode
        // swipe of 35 becomes 20.
        if (scrollDeltaX < -rangeX)
        {
            scrollDeltaX = -rangeX;
        }
        else if (scrollDeltaX >= rangeX)
        {
            scrollDeltaX = rangeX;
        }

        if (scrollDeltaY < -rangeY)
        {
            scrollDeltaY = -rangeX;
        }
        else if (scrollDeltaY >= rangeY)
        {
            scrollDeltaY = rangeY;
        }

        // A drag slower than the threshold on both axes ends without a glide.
        if (Math.abs(scrollDeltaX) < threshold && Math.abs(scrollDeltaY) < threshold)
        {
            return;
        }

        // The number of ticks is the larger speed divided by the decrement. For example, a
        // wide-single scrollDeltaX of 2.0 with speed 0.1 gives 20 ticks with stepX 0.1.
        stepCount = (int) (Math.max(Math.abs(scrollDeltaX), Math.abs(scrollDeltaY)) / speed);
        stepIndex = 0;

        if (stepCount > 0)
        {
            stepX = scrollDeltaX / stepCount;
            stepY = scrollDeltaY / stepCount;

            // The first tick runs 30 ms later; ACTION_DOWN and setMode remove pending ticks to
            // stop a glide.
            dragHandler.sendEmptyMessageDelayed(0, 30);
        }
    }

    /**
     * A no-argument Handler binds to the Looper of the thread that creates the view, so these
     * ticks run on that thread, like touch handling.
     */
    private Handler dragHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    float tiltValue = (scrollDeltaY - stepY * stepIndex) * 0.01F;
                    if (viewMode == VIEW_MODE_WIDE_SINGLE)
                    {
                        // Each tick adds the remaining speed. With 2.0 and step 0.1 the ticks add
                        // 2.0, 1.9, down to 0.1, which is 20 ticks and 21 in total.
                        viewParams[11] += scrollDeltaX - stepX * stepIndex;
                    }
                    else if (viewMode == VIEW_MODE_WIDE_DOUBLE)
                    {
                        // faceIndex, set by the last ACTION_MOVE, picks which half keeps gliding:
                        // 0 moves viewParams[12] and 1 moves viewParams[10].
                        if (faceIndex == 0)
                        {
                            viewParams[12] += scrollDeltaX - stepX * stepIndex;
                        }
                        else if (faceIndex == 1)
                        {
                            viewParams[10] += scrollDeltaX - stepX * stepIndex;
                        }
                    }
                    else if (viewMode == VIEW_MODE_CIRCLE)
                    {
                        viewParams[13] += scrollDeltaX - stepX * stepIndex;
                    }
                    else if (viewMode == VIEW_MODE_CYLINDER)
                    {
                        viewParams[15] += scrollDeltaX - stepX * stepIndex;
                    }
                    else if (viewMode == VIEW_MODE_FOUR_DIRECT)
                    {
                        // The quadrant's yaw slot is touchedSide + 4, so side 0 maps to slot 4 and
                        // side 3 to slot 7.
                        deltaOffsets[touchedSide + 4] += scrollDeltaX - stepX
                                * stepIndex;

                        float scrollY = scrollDeltaY - stepY * stepIndex;

                        // Sides 2 and 3 subtract from a positive pitch kept in [0.28, 1.65]; sides
                        // 0 and 1 add to a negative one kept in [-1.65, -0.28]. A step that would
                        // cross a bound is skipped.
                        if (touchedSide == 2)
                        {
                            if (viewParams[6] - scrollY >= minPitchLimit
                                    && viewParams[6] - scrollY <= maxPitchLimit)
                            {
                                viewParams[6] -= scrollY;
                            }
                        }
                        else if (touchedSide == 3)
                        {
                            if (viewParams[7] - scrollY >= minPitchLimit
                                    && viewParams[7] - scrollY <= maxPitchLimit)
                            {
                                viewParams[7] -= scrollY;
                            }
                        }
                        else if (touchedSide == 0)
                        {
                            if (viewParams[4] + scrollY <= -minYawLimit
                                    && viewParams[4] + scrollY >= -maxPitchLimit)
                            {
                                viewParams[4] += scrollY;
                            }
                        }
                        else if (touchedSide == 1)
                        {
                            if (viewParams[5] + scrollY <= -minYawLimit
                                    && viewParams[5] + scrollY >= -maxPitchLimit)
                            {
                                viewParams[5] += scrollY;
                            }
                        }
                    }

                    // Reschedules until stepCount ticks have run, with stepIndex going from 0 to
                    // stepCount - 1.
                    if (stepIndex + 1 < stepCount)
                    {
                        stepIndex++;
                        dragHandler.sendEmptyMessageDelayed(0, 30);
                    }
                    break;
            }
        }
    };

    /**
     * Writes the bitmap as a JPEG at quality 80 into an "aa" folder under external storage,
     * creating the folder when needed. Every exception, including the one from a null bitmap, is
     * caught and ignored, so the caller gets no result.
     */
    private void saveBitmap(Bitmap bitmap, String name)
    {
        String sdcardRoot = null;
        String storageState = Environment.getExternalStorageState();
        if (storageState.equalsIgnoreCase(Environment.MEDIA_MOUNTED))
        {
            sdcardRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        else
        {
            // Fallback root used when external storage reports anything other than mounted.
            sdcardRoot = "/mnt/sdcard";
        }

        String desPath = sdcardRoot + "/aa/";

        Log.i(logTag, desPath);

        File desTempFile = new File(desPath);
        if (!desTempFile.exists())
        {
            desTempFile.mkdirs();
        }

        try
        {

            File file = new File(desPath, name);
            if (!file.exists())
            {
                // The file is created before compressing, so a failed compress can leave an empty
                // file behind.
                file.createNewFile();
            }
            try (BufferedOutputStream bos = new BufferedOutputStream(
                    new FileOutputStream(file)))
            {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                bos.flush();
            }
        }
        catch (Exception e)
        {
        }

    }

    private void initGl(boolean translucent, int depth, int stencil)
    {
        /*
         * Uses a translucent RGBA 8888 surface if translucent is true,
         * an opaque RGB 565 surface otherwise.
         */
        if (translucent)
        {
            // The holder format is changed only in the translucent case; otherwise the surface
            // keeps its default format.
            this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        }

        // GLSurfaceView needs the context factory and config chooser in place before setRenderer,
        // which is why they come first.
        setEGLContextFactory(new ContextFactory());

        setEGLConfigChooser(
                translucent ? new ConfigChooser(8, 8, 8, 8, depth, stencil)
                        : /* RGBA 32bpp */new ConfigChooser(5, 6, 5, 0, depth,
                        stencil)
		/* RGB 565bpp */
        );

        renderer = new GlRenderer();
        setRenderer(renderer);
    }

    /**
     * Creates an OpenGL ES 2 context by passing EGL_CONTEXT_CLIENT_VERSION 2 in the attribute
     * list.
     */
    private static class ContextFactory implements
            GLSurfaceView.EGLContextFactory
    {
        private static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

        public EGLContext createContext(
                EGL10 egl,
                EGLDisplay display,
                EGLConfig config)
        {
            int[] attrib_list = {EGL_CONTEXT_CLIENT_VERSION, 2,
                    EGL10.EGL_NONE};

            return egl.eglCreateContext(display, config,
                    EGL10.EGL_NO_CONTEXT,
                    attrib_list);
        }

        public void destroyContext(
                EGL10 egl,
                EGLDisplay display,
                EGLContext context)
        {
            egl.eglDestroyContext(display, context);
            context = EGL10.EGL_NO_CONTEXT;
            display = EGL10.EGL_NO_DISPLAY;
        }
    }

    /**
     * Chooses an EGL config: it asks EGL for every config meeting CONFIG_SPEC, then picks the
     * first whose color sizes equal the requested ones exactly and whose depth and stencil are at
     * least the requested ones.
     */
    private static class ConfigChooser implements
            GLSurfaceView.EGLConfigChooser
    {
        private static int glesBit = 4;

        private static int[] CONFIG_SPEC = {
                EGL10.EGL_RED_SIZE,
                4,
                EGL10.EGL_GREEN_SIZE,
                4,
                EGL10.EGL_BLUE_SIZE,
                4,
                EGL10.EGL_RENDERABLE_TYPE,
                glesBit, EGL10.EGL_NONE
        };

        public ConfigChooser(
                int r,
                int g,
                int b,
                int a,
                int depth,
                int stencil)
        {
            redSize = r;
            greenSize = g;
            blueSize = b;
            alphaSize = a;
            depthSize = depth;
            stencilSize = stencil;
        }

        /*
         * This EGL config specification is used to specify 2.0 rendering. We
         * use a minimum size of 4 bits for red/green/blue, but will perform
         * actual matching in chooseConfig() below.
         */

        private int[] configValue = new int[1];
        /**
         * One-element output array reused by every getConfigAttrib query on this chooser.
         */
        protected int redSize;
        protected int greenSize;
        protected int blueSize;
        protected int alphaSize;
        protected int depthSize;
        protected int stencilSize;

        private int getConfigAttrib(
                EGL10 egl,
                EGLDisplay display,
                EGLConfig config,
                int attribute,
                int defaultValue)
        {
            // When the query fails the default is returned; every caller passes 0, so a failed
            // query can only satisfy a requested size of 0.
            if (egl.eglGetConfigAttrib(display, config, attribute, configValue))
            {
                return configValue[0];
            }
            return defaultValue;
        }

        private void visitConfigs(
                EGL10 egl,
                EGLDisplay display,
                EGLConfig[] configs)
        {
            int index = 0;
            int nconfig = configs.length;
            for (; index < nconfig; index++)
            {
            }
        }

        public EGLConfig findMatchingConfig(
                EGL10 egl,
                EGLDisplay display,
                EGLConfig[] configs)
        {
            // Configs are tried in the order EGL returned them. For a 5-6-5-0 request with depth
            // 16, a config with depth 24 and stencil 8 qualifies if its colors are exactly
            // 5/6/5/0, while an 8/8/8 config never does.
            for (EGLConfig config : configs)
            {
                int d = getConfigAttrib(egl, display, config,
                        EGL10.EGL_DEPTH_SIZE, 0);
                int s = getConfigAttrib(egl, display, config,
                        EGL10.EGL_STENCIL_SIZE, 0);
                if (d >= depthSize && s >= stencilSize)
                {
                    int r = getConfigAttrib(egl, display, config,
                            EGL10.EGL_RED_SIZE, 0);
                    int g = getConfigAttrib(egl, display, config,
                            EGL10.EGL_GREEN_SIZE, 0);
                    int b = getConfigAttrib(egl, display, config,
                            EGL10.EGL_BLUE_SIZE, 0);
                    int a = getConfigAttrib(egl, display, config,
                            EGL10.EGL_ALPHA_SIZE, 0);
                    if (r == redSize && g == greenSize && b == blueSize
                            && a == alphaSize)
                    {
                        return config;
                    }
                }
            }

            // Returned when no config matches exactly.
            return null;
        }

        public EGLConfig chooseConfig(
                EGL10 egl,
                EGLDisplay display)
        {
            int[] num_config = new int[1];
            // The first call passes a null array only to learn how many configs match; the second
            // call fills an array of that size.
            egl.eglChooseConfig(display, CONFIG_SPEC, null, 0, num_config);
            int numConfigs = num_config[0];
            if (numConfigs <= 0)
            {
                // Reached when the display offers no config meeting the minimum spec.
                throw new IllegalArgumentException(
                        "No configs match configSpec");
            }

            EGLConfig[] configs = new EGLConfig[numConfigs];
            egl.eglChooseConfig(display, CONFIG_SPEC, configs, numConfigs,
                    num_config);

            visitConfigs(egl, display, configs);

            return findMatchingConfig(egl, display, configs);
        }
    }

    /**
     * Letterboxes the view for the modes with a fixed aspect ratio, centering it vertically inside
     * the container set by setView. The other modes get the full container height.
     */
    private void updateLayout()
    {
        LinearLayout.LayoutParams vParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // Wide single is 5:3. For example, with a 1080 x 1920 container, 1080 < 3200, so the
        // height becomes 648 and the top margin viewY + 636. The math is integer and multiplies
        // before dividing.
        if (viewMode == VIEW_MODE_WIDE_SINGLE && viewWidth < containerHeight * 5 / 3)
        {
            vParams.setMargins(viewX, viewY
                    + (containerHeight - viewWidth * 3 / 5) / 2, 0, 0);

            // setLayoutParams runs before the width and height writes, so they change the params
            // just installed.
            setLayoutParams(vParams);

            getLayoutParams().width = viewWidth;
            getLayoutParams().height = viewWidth * 3 / 5;

            layoutHeight = viewWidth * 3 / 5;
            displayHeight = viewWidth * 3 / 5;
        }
        else if (viewMode == VIEW_MODE_BLEND
                && viewWidth < containerHeight * 3 / 2)
        {
            vParams.setMargins(viewX, viewY
                    + (containerHeight - viewWidth * 2 / 3) / 2, 0, 0);

            setLayoutParams(vParams);

            getLayoutParams().width = viewWidth;
            getLayoutParams().height = viewWidth * 2 / 3;

            layoutHeight = viewWidth * 2 / 3;
            displayHeight = viewWidth * 2 / 3;
        }
        else
        {
            // Wide double and every other mode fill the whole container height.
            vParams.setMargins(viewX, viewY, 0, 0);
            setLayoutParams(vParams);

            getLayoutParams().width = viewWidth;
            getLayoutParams().height = containerHeight;

            layoutHeight = containerHeight;
            displayHeight = containerHeight;
        }

    }

    /**
     * Returns -1 and changes nothing if any sensitivity is zero or negative; otherwise it stores
     * the sensitivities, switches the mode and returns 0.
     */
    public int setMode(
            int mode,
            float ySensitivity,
            float pSensitivity,
            float rSensitivity)
    {
        if (ySensitivity <= 0 || pSensitivity <= 0 || rSensitivity <= 0)
        {
            return -1;
        }
        synchronized (this)
        {
            yawSensitivity = ySensitivity;
            pitchSensitivity = pSensitivity;
            rollSensitivity = rSensitivity;

            // A real change cancels any glide still running and resets viewParams[16] to 0.117,
            // and modeChanged tells the native side on the next frame.
            if (viewMode != mode)
            {
                dragHandler.removeMessages(0);
                stepCount = 0;
                stepIndex = 0;

                viewParams[16] = 0.117F;
                modeChanged = true;
            }
            // Computed before viewMode is overwritten because it compares the old and new modes.
            // The layout is redone only when entering or leaving wide single, wide double, blend
            // or cylinder, so for example circle to four-direct keeps the current layout.
            boolean modeChange = viewMode != mode
                    && (mode == VIEW_MODE_WIDE_SINGLE
                    || viewMode == VIEW_MODE_WIDE_SINGLE
                    || mode == VIEW_MODE_WIDE_DOUBLE
                    || viewMode == VIEW_MODE_WIDE_DOUBLE
                    || mode == VIEW_MODE_BLEND
                    || viewMode == VIEW_MODE_BLEND
                    || mode == VIEW_MODE_CYLINDER
                    || viewMode == VIEW_MODE_CYLINDER);
            viewMode = mode;

            // The four quadrant pitches go back to their limit values on every call, even when the
            // mode does not change.
            viewParams[6] = minPitchLimit;
            viewParams[7] = minPitchLimit;

            viewParams[4] = -minPitchLimit;
            viewParams[5] = -minPitchLimit;

            if (modeChange)
            {
                updateLayout();
            }

            return 0;
        }
    }

    public void setOrientation(int orientation)
    {
        this.orientation = orientation;
    }

    /**
     * Rejects zero or negative values with false and keeps the old sensitivity; onScale multiplies
     * this into every scale step.
     */
    public boolean setScaleSensitivity(float sensitivity)
    {
        if (sensitivity <= 0)
        {
            return false;
        }
        scaleSensitivity = sensitivity;
        return true;
    }

    /*
     * Positions the view and computes the per-mode source regions and
     * touch bounds.
     */

    public void setView(
            int left,
            int top,
            int width,
            int height)
    {
        // Shares the lock on this with setMode so the layout and per-mode rectangles are not
        // rebuilt while a mode switch reads them.
        synchronized (this)
        {
            LinearLayout.LayoutParams vParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            vParams.setMargins(left, top, 0, 0);
            setLayoutParams(vParams);

            getLayoutParams().width = width;
            getLayoutParams().height = height;
            layoutHeight = height;
            layoutWidth = width;

            displayHeight = height;
            containerWidth = width;
            containerHeight = height;
            viewWidth = width;

            viewX = left;
            viewY = top;

            // Portrait or square. For example, 1080 x 1920 gives circle and cylinder a 1080 square
            // offset by (1920 - 1080) / 2 = 420 down, wide single 1080 x 648 and blend 1080 x 720,
            // both at the top.
            if (height >= width)
            {
                srcHeights[VIEW_MODE_CIRCLE] = width;
                srcWidths[VIEW_MODE_CIRCLE] = width;
                srcOffsetX[VIEW_MODE_CIRCLE] = 0;
                srcOffsetY[VIEW_MODE_CIRCLE] = (height - width) / 2;
                // wide
                srcHeights[VIEW_MODE_WIDE_SINGLE] = width * 3 / 5;
                srcWidths[VIEW_MODE_WIDE_SINGLE] = width;
                srcOffsetX[VIEW_MODE_WIDE_SINGLE] = 0;
                srcOffsetY[VIEW_MODE_WIDE_SINGLE] = 0;

                srcHeights[VIEW_MODE_WIDE_DOUBLE] = width;
                srcWidths[VIEW_MODE_WIDE_DOUBLE] = width;
                srcOffsetX[VIEW_MODE_WIDE_DOUBLE] = 0;
                srcOffsetY[VIEW_MODE_WIDE_DOUBLE] = 0;

                srcHeights[VIEW_MODE_FOUR_DIRECT] = height;
                srcWidths[VIEW_MODE_FOUR_DIRECT] = width;
                srcOffsetX[VIEW_MODE_FOUR_DIRECT] = 0;
                srcOffsetY[VIEW_MODE_FOUR_DIRECT] = 0;

                srcHeights[VIEW_MODE_CYLINDER] = width;
                srcWidths[VIEW_MODE_CYLINDER] = width;
                srcOffsetX[VIEW_MODE_CYLINDER] = 0;
                srcOffsetY[VIEW_MODE_CYLINDER] = (height - width) / 2;

                srcHeights[VIEW_MODE_BLEND] = width * 2 / 3;
                srcWidths[VIEW_MODE_BLEND] = width;
                srcOffsetX[VIEW_MODE_BLEND] = 0;
                srcOffsetY[VIEW_MODE_BLEND] = 0;
            }
            else
            {
                // Landscape. Circle, four-direct and cylinder take the full view; wide and blend
                // get the largest box of their ratio.
                srcHeights[VIEW_MODE_CIRCLE] = height;
                srcWidths[VIEW_MODE_CIRCLE] = width;
                srcOffsetX[VIEW_MODE_CIRCLE] = 0;
                srcOffsetY[VIEW_MODE_CIRCLE] = 0;

                // wide
                if (width * 3 / 5 <= height)
                {
                    // For 1920 x 1080, 1152 is more than 1080, so the else branch gives 1800 x
                    // 1080 centered with offsetX 960 - 900 = 60.
                    srcHeights[VIEW_MODE_WIDE_SINGLE] = width * 3 / 5;
                    srcWidths[VIEW_MODE_WIDE_SINGLE] = width;
                    srcOffsetX[VIEW_MODE_WIDE_SINGLE] = 0;
                }
                else
                {
                    srcHeights[VIEW_MODE_WIDE_SINGLE] = height;
                    srcWidths[VIEW_MODE_WIDE_SINGLE] = height * 5 / 3;
                    srcOffsetX[VIEW_MODE_WIDE_SINGLE] = width / 2 - height * 5 / 6;
                }
                srcOffsetY[VIEW_MODE_WIDE_SINGLE] = 0;

                if (width * 3 / 5 <= height)
                {
                    srcHeights[VIEW_MODE_WIDE_DOUBLE] = width * 3 / 5;
                    srcWidths[VIEW_MODE_WIDE_DOUBLE] = width;
                    srcOffsetX[VIEW_MODE_WIDE_DOUBLE] = 0;
                }
                else
                {
                    srcHeights[VIEW_MODE_WIDE_DOUBLE] = height;
                    srcWidths[VIEW_MODE_WIDE_DOUBLE] = height * 5 / 3;
                    srcOffsetX[VIEW_MODE_WIDE_DOUBLE] = width / 2 - height * 5 / 6;
                }
                srcOffsetY[VIEW_MODE_WIDE_DOUBLE] = 0;

                srcHeights[VIEW_MODE_FOUR_DIRECT] = height;
                srcWidths[VIEW_MODE_FOUR_DIRECT] = width;
                srcOffsetX[VIEW_MODE_FOUR_DIRECT] = 0;
                srcOffsetY[VIEW_MODE_FOUR_DIRECT] = 0;

                srcHeights[VIEW_MODE_CYLINDER] = height;
                srcWidths[VIEW_MODE_CYLINDER] = width;
                srcOffsetX[VIEW_MODE_CYLINDER] = 0;
                srcOffsetY[VIEW_MODE_CYLINDER] = 0;

                // Blend is fitted to 3:2 and kept left-aligned. For 1920 x 1080, 1080 is not above
                // 1280, so the size is 1620 x 1080 at offsetX 0.
                if (height > width * 2 / 3)
                {
                    srcHeights[VIEW_MODE_BLEND] = width * 2 / 3;
                    srcWidths[VIEW_MODE_BLEND] = width;
                    srcOffsetX[VIEW_MODE_BLEND] = 0;
                    srcOffsetY[VIEW_MODE_BLEND] = 0;
                }
                else
                {
                    srcHeights[VIEW_MODE_BLEND] = height;
                    srcWidths[VIEW_MODE_BLEND] = height * 3 / 2;
                    srcOffsetX[VIEW_MODE_BLEND] = 0;
                    srcOffsetY[VIEW_MODE_BLEND] = 0;
                }

            }

            // The touch bounds are derived from the rectangles of all twelve slots; slots with no
            // mode stay all zero. For example, landscape wide single gets left 60, right 1860, top
            // 0, bottom 1080 and center (960, 540).
            for (int index = 0; index < 12; index++)
            {
                dstLeft[index] = srcOffsetX[index];
                dstTop[index] = srcOffsetY[index];
                dstBottom[index] = dstTop[index] + srcHeights[index];
                centerX[index] = dstLeft[index] + srcWidths[index] / 2;
                centerY[index] = dstTop[index] + srcHeights[index] / 2;
                dstRight[index] = dstLeft[index] + srcWidths[index];
            }

            // For 1920 x 1080, 1920 > 1620, so the box is 1620 x 1080; for 1080 x 1920 it is 1080
            // x 720.
            if (width > height * 3 / 2)
            {
                wideWidth = height * 3 / 2;
                wideHeight = height;
            }
            else
            {
                wideWidth = width;
                wideHeight = width * 2 / 3;
            }

            // Each resize puts both blend panels back at full tilt: panel 1 at -0.78 and panel 2
            // at +0.78.
            viewParams[17] = -maxTiltLimit;
            tiltLeft = viewParams[17];

            viewParams[18] = maxTiltLimit;
            tiltRight = viewParams[18];

            // Only the modes that updateLayout letterboxes need the margins recomputed after the
            // new container size.
            if (viewMode == VIEW_MODE_BLEND || viewMode == VIEW_MODE_WIDE_DOUBLE
                    || viewMode == VIEW_MODE_WIDE_SINGLE)
            {
                updateLayout();
            }
        }
    }

    public void drawFrame(Bitmap bitmap, boolean clearBuffers)
    {
        // The bitmap is kept only for saveOrigPic; the YUV path in drawYUVFrame is what feeds the
        // renderer.
        frameBitmap = bitmap;
        needsUpload = 1;
        this.requestRender();
    }

    /**
     * Runs the stepped transitions. Message 0 is a circle zoom-in tick, 1 a zoom-out tick, 2 and 3
     * cylinder up and down ticks, and 4 and 5 change viewParams[20]. After each message, the
     * current mode and state decide whether to schedule another tick, not the message code.
     */
    private Handler transitionHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    if (animProgress < animFrames)
                    {
                        // viewParams[22] counts up to animFrames, 50, so the native side sees how
                        // far the zoom-in has gone.
                        viewParams[22] += 1;
                        animProgress++;
                    }
                    viewParams[14] -= 0.4;
                    if (viewParams[14] <= 0)
                    {
                        viewParams[14] = 0;
                    }
                    animYawAccum += zoomStep;
                    viewParams[13] += zoomStep;
                    if (pitchStep != 0)
                    {
                        // viewParams[23] falls by 0.048 per tick and is floored at pitchMin,
                        // reaching -2.4 after 50 ticks.
                        viewParams[23] += pitchStep;
                        if (viewParams[23] < pitchMin)
                        {
                            viewParams[23] = pitchMin;
                        }
                    }
                    break;
                case 1:

                    // Reverse of case 0: the tick count falls and viewParams[13] gets back the 0.4
                    // per tick.
                    if (animProgress > 0)
                    {
                        viewParams[22]--;
                        animProgress--;
                    }

                    animYawAccum -= zoomStep;
                    viewParams[13] -= zoomStep;
                    if (pitchStep != 0)
                    {
                        viewParams[23] -= pitchStep;
                        // The clamp side follows pitchStep's sign so that the pitch stops at 0
                        // instead of overshooting.
                        if (pitchStep < 0)
                        {
                            if (viewParams[23] > 0)
                            {
                                viewParams[23] = 0;
                            }
                        }
                        else if (pitchStep > 0)
                        {
                            if (viewParams[23] < 0)
                            {
                                viewParams[23] = 0;
                            }
                        }
                    }
                    break;
                case 2:
                    // The step doubles once viewParams[16] reaches 20: starting from 0.117 it
                    // takes 20 ticks of 1, then ticks of 2 up to the 220 cap checked below.
                    if (viewParams[16] < 20)
                    {
                        viewParams[16] += 1;
                    }
                    else
                    {
                        viewParams[16] += 2;
                    }
                    break;
                case 3:
                    if (viewParams[16] < 20)
                    {
                        viewParams[16] -= 1;
                    }
                    else
                    {
                        viewParams[16] -= 2;
                    }
                    break;
                case 4:
                    if (viewParams[20] < 32)
                    {
                        viewParams[20] += 0.8;
                    }
                    break;
                case 5:
                    if (viewParams[20] > 0)
                    {
                        viewParams[20] -= 0.8;
                    }
                    else
                    {
                        viewParams[20] -= 2;
                    }
                    break;
                default:
                    break;
            }

            // Zoom-in ends after animFrames ticks: the state becomes zoomed in and double taps
            // work again.
            if (viewMode == VIEW_MODE_CIRCLE && circleState == 0)
            {
                if (animProgress < animFrames)
                {
                    transitionHandler.sendEmptyMessageDelayed(0, 25);
                }
                else
                {
                    circleState = 1;
                    animating = false;
                    transitionHandler.removeMessages(0);
                    animProgress = animFrames;
                }
            }
            else if (viewMode == VIEW_MODE_CIRCLE && circleState == 1)
            {
                if (animProgress > 0)
                {
                    transitionHandler.sendEmptyMessageDelayed(1, 25);
                }
                else
                {
                    // The end of a zoom-out forces the tick count to exactly 0, so the next zoom
                    // starts clean.
                    viewParams[22] = 0;
                    circleState = 0;
                    animating = false;
                    transitionHandler.removeMessages(1);
                    animProgress = 0;
                }
            }
            else if (viewMode == VIEW_MODE_CYLINDER && cylinderState == 0)
            {
                // The cylinder climb stops at 220, which overwrites any overshoot from the
                // two-unit steps.
                if (viewParams[16] < 220)
                {
                    transitionHandler.sendEmptyMessageDelayed(2, 25);
                }
                else
                {
                    viewParams[16] = 220;
                    cylinderState = 1;
                    animating = false;
                    transitionHandler.removeMessages(2);
                }
            }
            else if (viewMode == VIEW_MODE_CYLINDER && cylinderState == 1)
            {
                if (viewParams[16] > 0)
                {
                    transitionHandler.sendEmptyMessageDelayed(3, 30);
                }
                else
                {
                    // A reset count of 2 goes to the native side on the next frame when the
                    // cylinder returns to 0.
                    resetCounter = 2;
                    viewParams[16] = 0;
                    cylinderState = 0;
                    animating = false;
                    transitionHandler.removeMessages(3);
                }
            }
        }
    };

    private void startZoomIn()
    {
        // pitchStep is recomputed on every zoom-in because startZoomOut may have replaced it.
        animProgress = 0;
        pitchStep = pitchMin / animFrames;
        transitionHandler.sendEmptyMessageDelayed(0, 30);
    }

    private void startZoomOut()
    {
        if (viewParams[23] != 0)
        {
            // The pitch is unwound in 50 steps, but the step size is raised to at least 0.5 with
            // the sign kept. For example, -2.4 gives -0.048, which becomes -0.5, so about five
            // ticks bring the pitch back to 0. When the pitch is already 0, the previous pitchStep
            // is kept.
            pitchStep = viewParams[23] / animFrames;
            if (Math.abs(pitchStep) < 0.5 && Math.abs(pitchStep) > 0)
            {
                pitchStep = pitchStep * 0.5f / Math.abs(pitchStep);
            }
        }
        transitionHandler.sendEmptyMessageDelayed(1, 30);
    }

    /**
     * Its callbacks run on the GLSurfaceView render thread; the view state it reads is written on
     * the UI thread.
     */
    private class GlRenderer implements Renderer
    {
        public void onDrawFrame(GL10 gl)
        {
            float[] deltas = deltaOffsets;
            float[] params = null;
            // Before the first YUV frame, nothing is drawn and only the frame pacing runs.
            if (frameData != null)
            {
                // Holding the frameData lock keeps drawYUVFrame from rewriting the buffer while
                // the native side reads it.
                synchronized (frameData)
                {
                    System.currentTimeMillis();

                    // The flags are captured before the native call and cleared afterward only if
                    // they still hold the captured values, so a mode change or reset made during
                    // the call is sent on the next frame.
                    boolean modeSwitching = modeChanged;
                    int resets = resetCounter;

                    int m = viewMode;
                    /*
                     * Snapshot of the view parameters for the native renderer
                     */
                    params = new float[25];

                    // The parameters are copied into fresh arrays, so the native side gets a fixed
                    // snapshot while touch handlers keep writing to the live arrays.
                    for (int index = 0; index < 25; index++)
                    {
                        params[index] = viewParams[index];

                    }
                    float[] offsets = new float[12];
                    for (int index = 0; index < 12; index++)
                    {
                        offsets[index] = deltas[index];
                    }

                    /*
                     * Sending image to GL surface
                     */
                    GL2JNILib.updateYUVTexture(srcOffsetX[m], srcOffsetY[m],
                            srcWidths[m], srcHeights[m],
                            frameWidth, frameHeight,
                            offsets, params, zoomFactor, m,
                            modeSwitching, activePanel, resets, frameData);

                    GL2JNILib.stepFrame(m);
                    // When the flag has not changed during the call, it has now been delivered
                    // once and is cleared.
                    if (modeSwitching == modeChanged)
                    {
                        modeChanged = false;
                    }
                    if (resets == resetCounter)
                    {
                        resetCounter = 0;
                    }
                }
            }
            try
            {
                // Pacing: for example, 12 ms spent since the last frame gives an 18 ms sleep,
                // capping the rate at about 33 frames per second. prevFrameTime is read after the
                // sleep.
                frameTime = System.currentTimeMillis();
                long consumed = frameTime - prevFrameTime;
                if (consumed < 30)
                {
                    Thread.sleep(30 - consumed);
                }
                prevFrameTime = System.currentTimeMillis();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        public void onSurfaceChanged(GL10 gl, int width, int height)
        {
            surfaceWidth = width;
            surfaceHeight = height;

            // Tells the native renderer the new surface size on every resize.
            GL2JNILib.resizeView(width, height);
        }

        public void onSurfaceCreated(GL10 gl, EGLConfig config)
        {
            try
            {
                // Texture size matches the 1536-pixel cap on incoming frames.
                textureWidth = 1536;
                textureHeight = 1536;
                int m = viewMode;

                // Initialized with the rectangle of the mode active when the surface is created.
                // With GLSurfaceView's default settings the context is released on pause, so this
                // runs again after a resume.
                GL2JNILib.initialize(srcOffsetX[m], srcOffsetY[m],
                        srcWidths[m], srcHeights[m],
                        textureWidth, textureHeight, null, viewMode,
                        appContext, appContext.getAssets());

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }
    }

    /**
     * Copies one YUV 4:2:0 frame (width x height x 3 / 2 bytes) into the shared buffer and returns
     * 0, or returns -1 without copying when the buffer is null or too short or the frame exceeds
     * 1536 x 1536 pixels. For example, 1280 x 720 needs 1,382,400 bytes.
     */
    public int drawYUVFrame(byte[] buffer, int width, int height)
    {
        int status = -1;

        System.currentTimeMillis();

        if (buffer != null && buffer.length >= width * height * 3 / 2
                && width * height <= 1536 * 1536)
        {
            // The first call allocates the full-size buffer without locking because frameData was
            // null, so the renderer is not yet reading it.
            if (frameData == null)
            {
                frameData = new byte[1536 * 1536 * 3 / 2];

                System.arraycopy(buffer, 0, frameData, 0, width * height
                        * 3 / 2);

                frameWidth = width;
                frameHeight = height;
            }
            else
            {
                synchronized (frameData)
                {
                    // Both branches copy the frame; a new size also updates frameWidth and
                    // frameHeight while still inside the lock, so the renderer never sees a size
                    // that does not match the data.
                    if (frameWidth != width || frameHeight != height)
                    {
                        System.arraycopy(buffer, 0, frameData, 0, width
                                * height * 3 / 2);
                        frameWidth = width;
                        frameHeight = height;
                    }
                    else
                    {
                        System.arraycopy(buffer, 0, frameData, 0, width
                                * height * 3 / 2);
                    }
                }
            }

            status = 0;

            needsUpload = 0;
            System.currentTimeMillis();
        }
        return status;
    }

    @Override
    public void onPause()
    {
        // The native resources are released after GLSurfaceView has paused its render thread.
        super.onPause();
        GL2JNILib.releaseResources();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    public void saveOrigPic()
    {
        // Saves whatever bitmap drawFrame last received; before any drawFrame call the bitmap is
        // null and saveBitmap quietly gives up.
        saveBitmap(frameBitmap, "test.jpg");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        super.surfaceDestroyed(holder);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        float curY = event.getY();
        float curX = event.getX();
        int leftEdge = dstLeft[viewMode];
        int bottomEdge = dstBottom[viewMode];
        int topEdge = dstTop[viewMode];
        int centerx = centerX[viewMode];
        int centery = centerY[viewMode];
        int rightEdge = dstRight[viewMode];

        boolean result = true;

        // Seeds the previous point on the first event after a release, so the first move gives a
        // zero delta instead of a jump from (0, 0).
        if (downY == 0 && downX == 0)
        {
            downX = curX;
            downY = curY;
        }

        pointerCount = event.getPointerCount();

        // A two-finger touch in circle mode goes only to the pinch detector: the gesture detector,
        // the action switch and the update of the previous point are all skipped.
        if (pointerCount >= 2 && viewMode == VIEW_MODE_CIRCLE)
        {
            result = scaleDetector.onTouchEvent(event);
        }
        else
        {
            gestureDetector.onTouchEvent(event);

            int action = event.getAction();
            // getAction is not masked, so a second finger's pointer-down or pointer-up events
            // match none of these cases.
            switch (action)
            {
                case MotionEvent.ACTION_DOWN:
                    if (viewMode == VIEW_MODE_BLEND)
                    {
                        // With h = bottom - top, the blend panels lie right of the h x h circle,
                        // in the x range (left + h, left + 1.5h]. The lower half selects panel 1
                        // and the upper half panel 2. For example, with h = 720 at the origin, x
                        // in (720, 1080] and y above 360 select panel 1.
                        if (curX > bottomEdge - topEdge + leftEdge
                                && curX <= (bottomEdge - topEdge) * 3 / 2
                                + leftEdge
                                && curY > (bottomEdge - topEdge) / 2
                                + topEdge
                                && curY <= bottomEdge - topEdge + topEdge)
                        {
                            activePanel = 1;
                        }
                        else if (curX > bottomEdge - topEdge + leftEdge
                                && curX <= (bottomEdge - topEdge) * 3 / 2
                                + leftEdge
                                && curY > topEdge
                                && curY <= (bottomEdge - topEdge) / 2
                                + topEdge)
                        {
                            activePanel = 2;
                        }
                    }

                    // A new touch stops any glide and clears the horizontal speed.
                    dragHandler.removeMessages(0);
                    stepCount = 0;
                    stepIndex = 0;
                    scrollDeltaX = 0;
                    stepX = 0;
                    break;
                case MotionEvent.ACTION_UP:

                    userScaling = false;

                    touchOffsetX = 0.0f;
                    touchOffsetY = 0.0f;
                    downX = 0;
                    downY = 0;

                    // Only a touch that moved starts inertia; a plain tap does not.
                    if (dragging)
                    {
                        dragging = false;
                        startInertia(scrollDeltaX, scrollDeltaY);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The deltas are measured from the previous event, not from the down point,
                    // because the previous point is updated at the end of every event.
                    float dy = curY - downY;

                    float dx = curX - downX;

                    dragging = true;
                    float tiltValue = dy * 0.01F;

                    if (viewMode == VIEW_MODE_WIDE_SINGLE)
                    {
                        // For example, a move of dx = 10 at sensitivity 1 pans by 2.0 and seeds
                        // inertia with 2.0.
                        viewParams[11] += dx * 0.2 * yawSensitivity;
                        scrollDeltaX = dx * 0.2F * yawSensitivity;
                        scrollDeltaY = 0;
                    }
                    else if (viewMode == VIEW_MODE_WIDE_DOUBLE)
                    {
                        // The half above the center line pans viewParams[10] and sets faceIndex 1
                        // so inertia continues on that half; the lower half pans viewParams[12].
                        if (curY < centery)
                        {
                            viewParams[10] += dx * 0.2 * yawSensitivity;
                            scrollDeltaX = dx * 0.2F * yawSensitivity;
                            scrollDeltaY = 0;
                            faceIndex = 1;
                        }
                        else
                        {
                            viewParams[12] += dx * 0.2 * yawSensitivity;
                            scrollDeltaX = dx * 0.2F * yawSensitivity;
                            scrollDeltaY = 0;
                            faceIndex = 0;
                        }
                    }
                    else if (viewMode == VIEW_MODE_CYLINDER)
                    {
                        // Zoomed-in cylinder drags are finer (0.001) and viewParams[16] is not
                        // clamped; in the other state, yaw moves at 0.005 per pixel and
                        // viewParams[16] is kept in [0, 1.16].
                        if (cylinderState == 1)
                        {
                            viewParams[15] -= dx * 0.001 * yawSensitivity;
                            viewParams[16] -= dy * 0.001 * pitchSensitivity;
                            scrollDeltaX = -dx * 0.001F * yawSensitivity;

                        }
                        else
                        {
                            viewParams[15] -= dx * 0.005 * yawSensitivity;
                            scrollDeltaX = -dx * 0.005F * yawSensitivity;
                            viewParams[16] -= dy * 0.001 * pitchSensitivity;
                            if (viewParams[16] <= 0)
                            {
                                viewParams[16] = 0;
                            }
                            else if (viewParams[16] >= 1.16F)
                            {
                                viewParams[16] = 1.16F;
                            }
                        }
                    }
                    else if (viewMode == VIEW_MODE_FOUR_DIRECT)
                    {
                        // The quadrants meet at the center: top-left is side 2 (slot 6), top-right
                        // side 1 (slot 5), bottom-left side 3 (slot 7) and bottom-right side 0
                        // (slot 4). The pitch change is 0.001 x dy, so dy = 50 gives 0.05. A touch
                        // outside every quadrant keeps the previous side.
                        if (curX > leftEdge && curX < centerx && curY > topEdge
                                && curY < centery)
                        {
                            deltaOffsets[6] += -0.002 * dx;
                            if (viewParams[6] - 0.1 * tiltValue >= minPitchLimit
                                    && viewParams[6] - 0.1 * tiltValue <= maxPitchLimit)
                            {
                                viewParams[6] -= 0.1 * tiltValue;
                            }
                            touchedSide = 2;
                            scrollDeltaX = -0.01F * dx;
                        }
                        else if (curX >= centerx && curX < rightEdge
                                && curY > topEdge && curY < centery)
                        {
                            deltaOffsets[5] += -0.002 * dx;
                            if (viewParams[5] + 0.1 * tiltValue <= -minPitchLimit
                                    && viewParams[5] + 0.1 * tiltValue >= -maxPitchLimit)
                            {
                                viewParams[5] += 0.1 * tiltValue;
                            }
                            touchedSide = 1;
                            scrollDeltaX = -0.01F * dx;
                        }
                        else if (curX > leftEdge && curX < centerx
                                && curY >= centery && curY < bottomEdge)
                        {
                            deltaOffsets[7] += -0.002 * dx;
                            if (viewParams[7] - 0.1 * tiltValue >= minPitchLimit
                                    && viewParams[7] - 0.1 * tiltValue <= maxPitchLimit)
                            {
                                viewParams[7] -= 0.1 * tiltValue;
                            }
                            touchedSide = 3;
                            scrollDeltaX = -0.01F * dx;
                        }
                        else if (curX >= centerx && curX < rightEdge
                                && curY >= centery && curY < bottomEdge)
                        {
                            deltaOffsets[4] -= 0.002 * dx;
                            if (viewParams[4] + 0.1 * tiltValue <= -minPitchLimit
                                    && viewParams[4] + 0.1 * tiltValue >= -maxPitchLimit)
                            {
                                viewParams[4] += 0.1 * tiltValue;
                            }
                            touchedSide = 0;
                            scrollDeltaX = -0.01F * dx;
                        }
                        // The vertical inertia seed is set whichever quadrant was hit, including
                        // none.
                        scrollDeltaY = 0.1F * tiltValue;

                    }
                    else if (viewMode == VIEW_MODE_BLEND)
                    {
                        // Radius is half the blend height (integer division); the circle sits at
                        // the left, centered at (left + r, top + r).
                        float radius = (bottomEdge - topEdge) / 2;
                        float radian = 0.0f;
                        if ((leftEdge + radius - curX)
                                * (leftEdge + radius - curX)
                                + (curY - (topEdge + radius))
                                * (curY - (topEdge + radius)) <= radius
                                * radius)
                        {
                            // atan of horizontal over vertical offset; a point level with the
                            // center divides by zero in float, giving infinity, so the angle comes
                            // out as plus or minus pi/2.
                            touchAngle =
                                    (float) Math.atan((leftEdge + radius - curX)
                                            / (curY - (topEdge + radius)));
                            touchRadius =
                                    (float) Math.sqrt((leftEdge + radius - curX)
                                            * (leftEdge + radius - curX)
                                            + (curY - (topEdge + radius))
                                            * (curY - (topEdge + radius)));
                            if (curX >= leftEdge && curX < leftEdge + radius
                                    && curY > topEdge + radius
                                    && curY <= topEdge + 2 * radius)
                            {
                                // The lower half keeps the raw atan; the upper-left adds pi and
                                // the upper-right subtracts pi. For example, 100 left of and 100
                                // above the center gives atan(-1) = -0.785, then 3.1416 - 0.785 =
                                // 2.356. A point exactly on the vertical center line matches no
                                // branch and leaves radian at 0.
                                radian = touchAngle;
                            }
                            else if (curX >= leftEdge
                                    && curX < leftEdge + radius
                                    && curY >= topEdge && curY < topEdge
                                    + radius)
                            {
                                radian = HALF_TURN + touchAngle;
                            }
                            else if (curX > leftEdge + radius
                                    && curX < leftEdge + 2 * radius
                                    && curY >= topEdge && curY < topEdge
                                    + radius)
                            {
                                radian = touchAngle - HALF_TURN;

                            }
                            else if (curX > leftEdge + radius
                                    && curX < leftEdge + 2 * radius
                                    && curY > topEdge + radius
                                    && curY <= topEdge + 2 * radius)
                            {
                                radian = touchAngle;
                            }

                            // Tilt grows with distance from the center at 1.7 x 0.78 / r per pixel
                            // and is capped at 0.78, which is reached about 0.59 r out. For
                            // example, r = 360 and distance 100 give 0.368.
                            if (activePanel == 1)
                            {
                                tiltLeft = touchRadius * 1.7F * maxTiltLimit
                                        / radius;
                                if (tiltLeft > maxTiltLimit)
                                {
                                    tiltLeft = maxTiltLimit;
                                }
                                yawLeft = radian;

                                deltaOffsets[10] = -yawLeft;

                                viewParams[17] = -tiltLeft;

                            }
                            else if (activePanel == 2)
                            {
                                tiltRight = touchRadius * 1.7F * maxTiltLimit
                                        / radius;
                                if (tiltRight > maxTiltLimit)
                                {
                                    tiltRight = maxTiltLimit;
                                }
                                yawRight = radian;

                                deltaOffsets[11] = -yawRight;

                                viewParams[18] = -tiltRight;
                            }
                        }
                        else if (curX > bottomEdge - topEdge + leftEdge
                                && curX <= (bottomEdge - topEdge) * 3 / 2
                                + leftEdge
                                && curY > (bottomEdge - topEdge) / 2
                                + topEdge
                                && curY <= bottomEdge - topEdge + topEdge)
                        {
                            // A drag on the lower panel tilts it by -0.003 per pixel of dy and
                            // clamps at plus or minus 0.78, unlike the four-direct pitches, which
                            // drop an overshooting step. dx turns the panel's yaw offset.
                            activePanel = 1;
                            if (viewParams[17] - 0.003 * dy >= -maxTiltLimit
                                    && viewParams[17] - 0.003 * dy <= maxTiltLimit)
                            {
                                viewParams[17] -= 0.003 * dy;
                            }
                            else if (viewParams[17] - 0.003 * dy < -maxTiltLimit)
                            {
                                viewParams[17] = -maxTiltLimit;
                            }
                            else if (viewParams[17] - 0.003 * dy > maxTiltLimit)
                            {
                                viewParams[17] = maxTiltLimit;
                            }

                            deltaOffsets[10] -= 0.01 * dx;
                        }
                        else if (curX > bottomEdge - topEdge + leftEdge
                                && curX <= (bottomEdge - topEdge) * 3 / 2
                                + leftEdge
                                && curY > topEdge
                                && curY <= (bottomEdge - topEdge) / 2
                                + topEdge)
                        {
                            // Same rule for the upper panel, using viewParams[18] and
                            // deltaOffsets[11].
                            activePanel = 2;
                            if (viewParams[18] - 0.003 * dy >= -maxTiltLimit
                                    && viewParams[18] - 0.003 * dy <= maxTiltLimit)
                            {
                                viewParams[18] -= 0.003 * dy;
                            }
                            else if (viewParams[18] - 0.003 * dy < -maxTiltLimit)
                            {
                                viewParams[18] = -maxTiltLimit;
                            }
                            else if (viewParams[18] - 0.003 * dy > maxTiltLimit)
                            {
                                viewParams[18] = maxTiltLimit;
                            }

                            deltaOffsets[11] -= 0.01 * dx;
                        }
                        scrollDeltaY = 0.1F * tiltValue;
                    }

                    break;

            }
            // The current point becomes the base for the next event's delta.
            downY = curY;
            downX = curX;
        }

        // In the pinch branch this is the scale detector's result; otherwise the event is always
        // consumed.
        return result;
    }
}
