/*
 * Immutable holder of four integer edge coordinates, set once in the constructor and read through
 * getters. With no setters, any change of edges needs a new instance.
 */
package com.jalvofen.ipc.widget.zoom;

/**
 * The four edges of the video surface, animated by VertexEvaluator.
 */
public class Vertex {

    private final int left;
    private final int top;
    private final int right;
    private final int bottom;

    public Vertex(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getRight() {
        return right;
    }

    public int getBottom() {
        return bottom;
    }
}
