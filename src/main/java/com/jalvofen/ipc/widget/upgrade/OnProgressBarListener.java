/*
 * Callback contract that reports a progress value as current against max.
 */
package com.jalvofen.ipc.widget.upgrade;

public interface OnProgressBarListener {
  void onProgressChange(int current, int max);
}
