/*
 * Wraps an Android Dialog built from one inflated layout that works in two modes: a confirm/cancel
 * form with a title, a text input and sure and cancel text views, or a progress panel with a
 * loading view, an info title and tips. The constructor inflates the layout, sizes the window and
 * binds the views, so every setter works right after construction. Call setStatus before show,
 * because show picks the visible section from the stored mode. In progress mode, loadingSuccess or
 * loadingFailed hands the loading view a listener that closes the dialog half a second after its
 * animation ends.
 */
package com.jalvofen.ipc.widget.loading;

import android.animation.Animator;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.socks.library.KLog;
import com.jalvofen.ipc.R;

public class IpcDialog {

    public static final int STATUS_SURE_CANCEL = 0;//确认取消模式
    public static final int STATUS_PROGRESS_ING = 1;//进度模式

    private Context mContext;
    private Dialog mDialog;
    private View mDialogContentView;
    private int mStatus = STATUS_SURE_CANCEL; //0：确认取消状态  1：加载中状态
    private Animator.AnimatorListener mAnimatorListener;

    public IpcDialog(Context context) {
        mContext = context;
        init();
    }

    private void init() {
        mDialog = new Dialog(mContext, R.style.upgrade_dialog);
        mDialogContentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_ipc, null);
        mDialog.setContentView(mDialogContentView);

        // Given to the loading view's finish calls. When an animation ends while the dialog is
        // showing, it posts a dismiss 500 ms later through a new Handler, which is bound to the
        // Looper of the thread running onAnimationEnd.
        mAnimatorListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mDialog.isShowing()) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            mDialog.dismiss();
                        }
                    }, 500);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        };

        // initViews searches the view set as content above, so it must follow the inflate.
        initParams();

        initViews();
    }

    private void initParams() {
        // Sizes the window to 312 by 213 dp, converted to pixels with truncation: at density 1.5
        // this gives 468 by 319, since 213 × 1.5 = 319.5.
        WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
        float density = getDensity(mContext);
        params.width = (int) (312 * density);
        params.height = (int) (213 * density);
        KLog.d("dialog", "dialog density=" + density);
        params.gravity = Gravity.CENTER;
        mDialog.getWindow().setAttributes(params);
    }

    public float getDensity(Context context) {
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        return dm.density;
    }

    /**
     * Views bound once by initViews. show() makes the sure-cancel group and the info area take
     * turns being visible.
     */
    EditText mEtInput;
    TextView mTvCancel;
    TextView mTvSure;
    LinearLayout mLlytBottomArea;
    TextView mTvTitle;
    RelativeLayout mRlytSureCancel;
    TextView mTvInfoTitle;
    LoadingView2 mViewMain;
    TextView mTvTips;
    RelativeLayout mRlytInfoArea;

    private void initViews() {
        mTvTitle = mDialogContentView.findViewById(R.id.tv_title);
        mEtInput = mDialogContentView.findViewById(R.id.et_input);
        mTvCancel = mDialogContentView.findViewById(R.id.tv_cancel);
        mTvSure = mDialogContentView.findViewById(R.id.tv_sure);
        mLlytBottomArea = mDialogContentView.findViewById(R.id.llyt_bottom_area);
        mRlytSureCancel = mDialogContentView.findViewById(R.id.rlyt_sure_cancel);
        mTvInfoTitle = mDialogContentView.findViewById(R.id.tv_info_title);
        mViewMain = (LoadingView2) mDialogContentView.findViewById(R.id.view_main);
        mTvTips = mDialogContentView.findViewById(R.id.tv_tips);
        mRlytInfoArea = mDialogContentView.findViewById(R.id.rlyt_info_area);
    }

    /**
     * 设置背景
     */
    public void setBackground(int color) {
        // The layout root's background must be a GradientDrawable, or this cast throws. The ARGB
        // color replaces its fill.
        GradientDrawable gradientDrawable = (GradientDrawable) mDialogContentView.getBackground();
        gradientDrawable.setColor(color);
    }

    public void show() {
        // Any status other than STATUS_SURE_CANCEL shows the progress panel. INVISIBLE keeps the
        // hidden section's space in the layout. Progress mode turns off touch-outside cancel,
        // while sure-cancel mode leaves that setting unchanged.
        if (mStatus == STATUS_SURE_CANCEL) {
            mRlytSureCancel.setVisibility(View.VISIBLE);
            mRlytInfoArea.setVisibility(View.INVISIBLE);
        } else {
            mRlytSureCancel.setVisibility(View.INVISIBLE);
            mRlytInfoArea.setVisibility(View.VISIBLE);
            mDialog.setCanceledOnTouchOutside(false);
        }

        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    public Dialog getDialog() {
        return mDialog;
    }

    public void setCanceledOnTouchOutside(boolean flag) {
        mDialog.setCanceledOnTouchOutside(flag);
    }

    /**
     * Only show() reads this, so a change takes effect at the next show.
     */
    public void setStatus(int status) {
        mStatus = status;
    }

    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    public String getInputText() {
        return mEtInput.getText().toString();
    }

    /**
     * 设置按钮监听器
     */
    public void setMyOnClickListener(final IpcDialog.IpcDialogOnClickListener listener) {
        // Each call replaces the previous handlers. The buttons do not close the dialog
        // themselves, so the listener must call dismiss if the dialog should close. A null
        // listener fails only when a button is clicked.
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

    public void setInfoTitle(String infoTitle) {
        this.mTvInfoTitle.setText(infoTitle);
    }

    public void setLoadViewSize(int w, int h) {
        // Unlike the animation methods below, this has no null check on the loading view.
        mViewMain.setUpWH(w, h);
    }

    public void startLoadingAnim() {
        // mViewMain is null only if the layout has no view with id view_main.
        if (mViewMain != null) {
            mViewMain.startLoading();
        }
    }

    public void loadingSuccess() {
        if (mViewMain != null) {
            // Success and failure share mAnimatorListener, so both close the dialog after their
            // end animation.
            mViewMain.loadingComplete(mAnimatorListener);
        }
    }

    public void loadingFailed() {
        if (mViewMain != null) {
            mViewMain.loadingFailed(mAnimatorListener);
        }
    }

    public void setTips(String tips) {
        this.mTvTips.setText(tips);
    }

    /**
     * Callbacks for the sure and cancel text views, wired up by setMyOnClickListener.
     */
    public interface IpcDialogOnClickListener {
        void onSure();

        void onCancel();
    }
}
