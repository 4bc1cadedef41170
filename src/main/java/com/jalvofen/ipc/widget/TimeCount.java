package com.jalvofen.ipc.widget;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * Counts down on a button: while running the button is disabled and shows the seconds left; at
 * the end it is enabled again with the text it had when the TimeCount was made.
 */
public class TimeCount extends CountDownTimer {

    private Button mButton;
    private CharSequence mText;

    public TimeCount(Button button, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        mButton = button;
        mText = button.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mButton.setEnabled(false);
        mButton.setText(millisUntilFinished / 1000 + "s");
    }

    @Override
    public void onFinish() {
        mButton.setText(mText);
        mButton.setEnabled(true);
    }
}
