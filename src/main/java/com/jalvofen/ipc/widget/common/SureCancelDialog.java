/*
 * Asks the user to confirm: a message with cancel and sure buttons. It has IpcDialog's look and
 * layout (dialog_ipc) in its sure/cancel form, without the input field. The buttons only call the
 * listener; callers dismiss the dialog themselves.
 */
package com.jalvofen.ipc.widget.common;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalvofen.ipc.R;

public class SureCancelDialog extends Dialog {

    private TextView mTvInfo;
    private View mTvSure;
    private View mTvCancel;

    public SureCancelDialog(Context context) {
        super(context, R.style.upgrade_dialog);
        setContentView(R.layout.dialog_ipc);
        mTvInfo = findViewById(R.id.tv_title);
        mTvSure = findViewById(R.id.tv_sure);
        mTvCancel = findViewById(R.id.tv_cancel);
        findViewById(R.id.et_input).setVisibility(View.GONE);
        findViewById(R.id.rlyt_info_area).setVisibility(View.INVISIBLE);

        // The same size as IpcDialog's.
        float density = context.getResources().getDisplayMetrics().density;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = (int) (312 * density);
        params.height = (int) (213 * density);
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
    }

    public void setInfo(String info) {
        mTvInfo.setText(info);
    }

    public void setInfo(int resId) {
        mTvInfo.setText(resId);
    }

    public void setMyOnClickListener(final IpcDialogOnClickListener listener) {
        mTvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSure();
            }
        });
        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel();
            }
        });
    }

    public interface IpcDialogOnClickListener {
        void onSure();

        void onCancel();
    }
}
