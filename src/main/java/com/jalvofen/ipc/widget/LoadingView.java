/*
 * Builds a row of 13 small red bars and spins each one endlessly around its horizontal axis, with
 * each bar starting 100 ms after the one before so the spin ripples along the row. All bar
 * animations live in one shared AnimatorSet built in the constructor, which callers drive through
 * startAnimSet and stopAnimSet.
 */
package com.jalvofen.ipc.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

public class LoadingView extends LinearLayout {

    AnimatorSet animSet = new AnimatorSet();
    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for(int i=0; i<13; i++) {
            View view = new View(context);
            LayoutParams layoutParams = new LayoutParams(dip2px(7),
                    dip2px(10));
            layoutParams.leftMargin=dip2px(2) ;
            view.setBackgroundColor(Color.parseColor("#FF0000"));
            view.setLayoutParams(layoutParams);
            addView(view);

            ObjectAnimator oaRotation = ObjectAnimator.ofFloat(view, "rotationX", 0, 360);
            oaRotation.setRepeatCount(ValueAnimator.INFINITE);
            oaRotation.setRepeatMode(ValueAnimator.RESTART);
            oaRotation.setInterpolator(new LinearInterpolator());
            // Stagger: bar i waits i*100 ms, so the last bar (i = 12) begins 1200 ms after the set
            // starts.
            oaRotation.setStartDelay(i*100);

            ObjectAnimator oaScale = ObjectAnimator.ofFloat(view, "scaleY", 1.5f, 1.5f, 1.5f);
            oaScale.setRepeatCount(ValueAnimator.INFINITE);
            oaScale.setRepeatMode(ValueAnimator.RESTART);
            oaScale.setStartDelay(i*100);

            // Linking each pair with play(...).with(...) puts every bar's animators into the one
            // set, so a single start or end drives all 13 bars.
            animSet.play(oaRotation).with(oaScale);
            // Applies 2500 ms to every child animation in the set, so one full turn of each bar
            // takes 2.5 s.
            animSet.setDuration(2500);

        }

    }
    public void startAnimSet(){
        animSet.start();
    }
    public void stopAnimSet(){
        animSet.end();
    }
    public int dip2px( float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 7 dp at density 2.75
        // gives 19.25 + 0.5 = 19.75, truncated to 19.
        return (int) (dpValue * scale + 0.5f);
    }

}
