/*
 * CardView that forwards its attach and detach to one optional listener, after the framework's own
 * handling has run.
 */
package com.jalvofen.ipc.widget;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;

public class ExtCardView extends CardView{
    private OnActionToWindowListener onActionToWindowListener = null;

    public ExtCardView(@NonNull Context context) {
        super(context);
    }

    public ExtCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtCardView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    protected void onAttachedToWindow(){
        super.onAttachedToWindow();

        // Called after super, so the card is already attached when the listener runs.
        if(onActionToWindowListener != null){
            onActionToWindowListener.onAttachedToWindow();
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(onActionToWindowListener != null) {
            onActionToWindowListener.onDetachedFromWindow();
        }
    }

    public static interface OnActionToWindowListener{
        public void onAttachedToWindow();
        public void onDetachedFromWindow();
    }

    /**
     * Only one listener is kept; a new one replaces the old, and null stops the callbacks.
     */
    public void setOnActionToWindowListener(OnActionToWindowListener onActionToWindowListener) {
        this.onActionToWindowListener = onActionToWindowListener;
    }
}
