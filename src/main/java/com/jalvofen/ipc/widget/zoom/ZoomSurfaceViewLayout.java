/*
 * Hosts one SurfaceView, inflated from a layout resource, and wires it for dragging, pinch-zooming
 * and gesture handling. The constructor measures the screen's short-to-long side ratio, then
 * builds a PlayerGestureListener, a GestureDetector around it, and a ZoomListenter sharing that
 * detector and ratio, which it installs on the surface view. When this layout's bounds change, the
 * surface view is resized to fill it. Landscape mode and the play-view callback are passed on to
 * the listeners.
 */
package com.jalvofen.ipc.widget.zoom;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.socks.library.KLog;
import com.jalvofen.ipc.R;
import com.jalvofen.ipc.activity.IVideoPlayView;

/**
 * 封装SurfaceView，方便拖拽缩放SurfaceView
 */

public class ZoomSurfaceViewLayout extends LinearLayout {
    private SurfaceView mSurfaceView;
    private static final float ASPECT_RATIO = (9f / 16f);
    private Context mContext;
    private Activity mActivity;
    private GestureDetector mGestureDetector;
    private PlayerGestureListener mGestureListener;
    private ZoomListenter mZoomListenter;
    private float mRatio = ASPECT_RATIO;
    public ZoomSurfaceViewLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext=context;
        // The context must be an Activity; any other context makes this cast throw.
        mActivity=(Activity)context;

        LayoutInflater.from(context).inflate(R.layout.zoom_surface_view_layout,this);
        mSurfaceView=this.findViewById(R.id.surface_view_child);
        // The ratio is computed before initListener because both listeners receive it at
        // construction.
        mRatio=getScreenSizeRatio();
        initListener();
    }

    private void initListener(){
        mGestureListener=new PlayerGestureListener(mActivity,this, mRatio);
        // The detector is built before ZoomListenter, which needs it in its constructor.
        mGestureDetector=new GestureDetector(mContext, mGestureListener);
        mZoomListenter=new ZoomListenter(mActivity,this, mGestureDetector, mRatio);
        mSurfaceView.setOnTouchListener(mZoomListenter);
    }

    /**
     * In landscape a single tap shows or hides the control view of iVideoPlayView.
     */
    public void setForLand(boolean forLand) {
        // Both listeners get the flag: the gesture listener for its tap handling, and
        // ZoomListenter to stop consuming touches.
        mGestureListener.setForLand(forLand);
        mZoomListenter.setForLand(forLand);
    }

    public void setIVideoPlayView(IVideoPlayView iVideoPlayView) {
        mGestureListener.setIVideoPlayView(iVideoPlayView);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        Log.d("shinn","shinn zoom onLayout changed="+changed+";l,t,r,b="+l+","+t+","+r+","+b);
        // The surface is resized only when this layout's own bounds change; for example, l=0,
        // r=1080, t=0, b=608 gives 1080×608.
        if (changed){
            setSurfaceViewSize(r-l, b-t);
        }
    }

    /**
     * 设置SurfaceView的布局尺寸，缓冲区尺寸为布局尺寸的1.5倍
     *
     * @param width
     * @param height
     */
    public void setSurfaceViewSize(int width,int height){
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)mSurfaceView.getLayoutParams();
        layoutParams.width=width;
        layoutParams.height=height;
        // For example, a 1080×608 layout gets a 1620×912 drawing buffer.
        mSurfaceView.getHolder().setFixedSize((int)(layoutParams.width * 1.5f), (int)(layoutParams.height * 1.5f));
        mSurfaceView.setLayoutParams(layoutParams);
    }

    public SurfaceView getSurfaceView() {
        return mSurfaceView;
    }

    /**
     * Returns the short side over the long side in any orientation; for example, 1920×1080 either
     * way gives 0.5625.
     */
    private float getScreenSizeRatio(){
        WindowManager wm = mActivity.getWindowManager();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        float w=displayMetrics.widthPixels;
        float h=displayMetrics.heightPixels;
        float ratio=w/h;
        KLog.d("xxx w/h="+ratio+", w="+w+", h="+h);
        if (ratio>1)
            ratio=h/w;
        return ratio;
    }
}
