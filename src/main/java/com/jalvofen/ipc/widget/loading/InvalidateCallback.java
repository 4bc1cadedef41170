/*
 * Declares a single callback, redraw, that takes no arguments and returns nothing.
 */
package com.jalvofen.ipc.widget.loading;

public interface InvalidateCallback {

    void redraw();
}
