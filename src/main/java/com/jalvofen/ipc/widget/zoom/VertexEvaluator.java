/*
 * Interpolates linearly between two Vertex rectangles for a ValueAnimator, edge by edge, and
 * returns a new Vertex for each frame.
 */
package com.jalvofen.ipc.widget.zoom;

import android.animation.TypeEvaluator;

public class VertexEvaluator implements TypeEvaluator{

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        Vertex startVertex = (Vertex) startValue;
        Vertex endVertex = (Vertex) endValue;

        float startLeft = startVertex.getLeft();
        float currentLeft = startLeft + (fraction * (endVertex.getLeft() - startLeft));

        float startTop = startVertex.getTop();
        float currentTop = startTop + (fraction * (endVertex.getTop() - startTop));

        float startRight = startVertex.getRight();
        float currentRight = startRight + (fraction * (endVertex.getRight() - startRight));

        float startBottom = startVertex.getBottom();
        float currentBottom = startBottom + (fraction * (endVertex.getBottom() - startBottom));

        // Casting truncates toward zero, e.g. left moving from 0 to -270 at fraction 0.3 gives
        // -81, and -80.5 would become -80; anything that is not a Vertex fails at the casts above.
        return new Vertex((int) currentLeft, (int) currentTop, (int) currentRight, (int) currentBottom);
    }
}
