// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.SmartRefreshLayout): the called members.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Holds its content under a header (a ClassicsHeader child, or one it adds) that shows only while the
 * content is pulled down or refreshing. Pulling the content down from its top far enough, or autoRefresh(),
 * starts a refresh: the listener's onRefresh, until finishRefresh().
 */
public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {

    /**
     * Only switches the header's visibility and text: pull or release text while dragging,
     * refreshing text until finishRefresh, then the finished text for FINISH_SHOWN_MS before the
     * header hides. The library instead drags the content down with the finger and animates the
     * header in and out; this stub never moves the content.
     */
    private static final int FINISH_SHOWN_MS = 500;

    private ClassicsHeader mHeader;
    private OnRefreshListener mRefreshListener;
    private boolean mRefreshing;
    private final int mTouchSlop;
    private final int mTriggerDistance;
    private float mDownY;
    private boolean mDragging;

    private final Runnable mHideHeader = new Runnable() {
        @Override
        public void run() {
            mHeader.setVisibility(GONE);
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTriggerDistance = (int) (64 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        header();
    }

    /** The ClassicsHeader child; one is added in front of the content if the layout has none. */
    private ClassicsHeader header() {
        if (mHeader == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) instanceof ClassicsHeader) {
                    mHeader = (ClassicsHeader) getChildAt(i);
                }
            }
            if (mHeader == null) {
                mHeader = new ClassicsHeader(getContext());
                addView(mHeader, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            mHeader.setVisibility(GONE);
        }
        return mHeader;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    /** Starts a refresh once the layout is in its window; false if one is going on. */
    @Override
    public boolean autoRefresh() {
        if (mRefreshing) {
            return false;
        }
        post(new Runnable() {
            @Override
            public void run() {
                startRefresh();
            }
        });
        return true;
    }

    @Override
    public RefreshLayout finishRefresh() {
        if (mRefreshing) {
            mRefreshing = false;
            header().showState(ClassicsHeader.REFRESH_HEADER_FINISH, true);
            postDelayed(mHideHeader, FINISH_SHOWN_MS);
        }
        return this;
    }

    @Override
    public boolean isRefreshing() {
        return mRefreshing;
    }

    private void startRefresh() {
        if (mRefreshing) {
            return;
        }
        mRefreshing = true;
        removeCallbacks(mHideHeader);
        header().showState(ClassicsHeader.REFRESH_HEADER_REFRESHING, false);
        header().setVisibility(VISIBLE);
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh(this);
        }
    }

    private boolean contentCanScrollUp() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header() && child.canScrollVertically(-1)) {
                return true;
            }
        }
        return false;
    }

    /** Whether this gesture pulls the content down: it moved down from where the content can't scroll up. */
    private boolean isPulling(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mDragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mDragging && !mRefreshing
                && ev.getY() - mDownY > mTouchSlop && !contentCanScrollUp()) {
            mDragging = true;
        }
        return mDragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isPulling(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isPulling(ev)) {
            return ev.getActionMasked() == MotionEvent.ACTION_DOWN;
        }
        boolean farEnough = ev.getY() - mDownY >= mTriggerDistance;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                removeCallbacks(mHideHeader);
                header().showState(farEnough ? ClassicsHeader.REFRESH_HEADER_RELEASE
                        : ClassicsHeader.REFRESH_HEADER_PULLDOWN, false);
                header().setVisibility(VISIBLE);
                return true;
            case MotionEvent.ACTION_UP:
                mDragging = false;
                if (farEnough) {
                    startRefresh();
                } else {
                    header().setVisibility(GONE);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                header().setVisibility(GONE);
                return true;
            default:
                return true;
        }
    }
}
