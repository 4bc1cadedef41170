/*
 * Builds a fixed-size upgrade dialog that first asks the user to confirm, then switches to a
 * download panel with a progress bar. Construction inflates the layout, sizes the window in
 * density-scaled pixels, looks up every view by id and attaches one click listener. show() reads
 * mStatus to choose what to present, so setStatus and setTips must come before it. Tapping the
 * confirm button swaps the panels and starts the APK download through UpgradeApi with the save
 * path, package info and listener given at construction; the caller then pushes progress through
 * setProgress and setDownloadingTip.
 */
package com.jalvofen.ipc.widget.upgrade;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.socks.library.KLog;
import com.ralterix.api.UpgradeApi;
import com.ralterix.api.UpgradePackageInfo;
import com.jalvofen.ipc.R;

public class UpgradeDialog {
  public final static int STATUS_SURE_CANCEL = 0;
  public final static int STATUS_DOWNLOADING = 1;

  @BindView(R.id.iv_close)
  ImageView mIvClose;
  @BindView(R.id.tv_title)
  TextView mTvTitle;
  @BindView(R.id.tv_description)
  TextView mTvDescription;
  @BindView(R.id.btn_sure)
  Button mBtnSure;
  @BindView(R.id.rlyt_sure_cancel)
  RelativeLayout mRlytSureCancel;
  @BindView(R.id.iv_rocket)
  ImageView mIvRocket;
  @BindView(R.id.tv_downloading)
  TextView mTvDownloading;
  @BindView(R.id.number_progress)
  NumberProgressBar mNumberProgress;
  @BindView(R.id.rlyt_download)
  RelativeLayout mRlytDownload;
  private MyOnClickListener mMyOnClickListener;
  /**
   * Put in front of the package description in show(); it starts empty, so the description appears
   * alone unless setTips is called.
   */
  private String mTips = "";
  private Dialog mDialog;
  private Context mContext;
  private UpgradePackageInfo mUpgradePackageInfo;
  private UpgradeApi.OnDownloadApkListener mOnDownloadApkListener;
  private String mSavePath;
  private View mDialogContentView;

  /**
   * Chooses which panel show() presents; it only takes effect at the next show() call.
   */
  private int mStatus = STATUS_SURE_CANCEL;

  /**
   * Leaves the save path, package info and download listener unset, so show() in the confirm state
   * and the confirm button both reach mUpgradePackageInfo without a value.
   */
  public UpgradeDialog(Context context) {
    mContext = context;
    init();
  }

  public UpgradeDialog(Context context, String savepath, UpgradePackageInfo upgradePackageInfo,
                                       UpgradeApi.OnDownloadApkListener onDownloadApkListener) {
    mContext = context;
    mSavePath = savepath;
    mUpgradePackageInfo = upgradePackageInfo;
    mOnDownloadApkListener = onDownloadApkListener;
    init();

  }


  private void init() {
    mDialog = new Dialog(mContext, R.style.upgrade_dialog);
    mDialogContentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_upgrade, null);
    mDialog.setContentView(mDialogContentView);
    // With both flags false, neither the back key nor an outside touch closes the dialog; only the
    // close icon or dismiss() does.
    mDialog.setCancelable(false);
    mDialog.setCanceledOnTouchOutside(false);
    // Created before initViews because initViews attaches this instance to the buttons.
    mMyOnClickListener = new MyOnClickListener();
    initParams();
    initViews();
  }

  private void initParams() {
    WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
    float density = getDensity(mContext);
    // 312 x 244 dp turned into pixels and truncated, e.g. density 2.0 gives 624 x 488 px, density
    // 2.625 gives 819 x 640 px.
    params.width = (int) (312.0F * density);
    params.height = (int) (244.0F * density);
    KLog.d("dialog", "dialog density=" + density);
    params.gravity = Gravity.CENTER;
    mDialog.getWindow().setAttributes(params);
  }


  /**
   * Returns the display's dp-to-pixel scale factor, 1.0 on a 160 dpi baseline screen.
   */
  public float getDensity(Context context) {
    Resources res = context.getResources();
    DisplayMetrics dm = res.getDisplayMetrics();
    return dm.density; //屏幕密度计算
  }

  /**
   * Fills the fields straight from the inflated content view, so they hold views even when no
   * binding class is run against this object.
   */
  private void initViews() {
    mIvClose = mDialogContentView.findViewById(R.id.iv_close);
    mTvTitle = mDialogContentView.findViewById(R.id.tv_title);
    mTvDescription = mDialogContentView.findViewById(R.id.tv_description);
    mBtnSure = mDialogContentView.findViewById(R.id.btn_sure);
    mRlytSureCancel = mDialogContentView.findViewById(R.id.rlyt_sure_cancel);
    mIvRocket = mDialogContentView.findViewById(R.id.iv_rocket);
    mTvDownloading = mDialogContentView.findViewById(R.id.tv_downloading);
    mNumberProgress = mDialogContentView.findViewById(R.id.number_progress);
    mRlytDownload = mDialogContentView.findViewById(R.id.rlyt_download);

    // Only these two views get click handling; every other view ignores taps.
    mBtnSure.setOnClickListener(mMyOnClickListener);
    mIvClose.setOnClickListener(mMyOnClickListener);
  }


  public void setBackground(int color) {
    // Requires the layout root's background to be a GradientDrawable, otherwise the cast throws
    // ClassCastException.
    GradientDrawable gradientDrawable = (GradientDrawable) mDialogContentView.getBackground();
    gradientDrawable.setColor(color);
  }

  public void setTips(String tips) {
    mTips = tips;
  }

  /** The part of a package's version name from 'V' (or the start) up to (not including) the next '_' (or the end). */
  public static String shortVersionName(String versionName) {
    // Math.max turns a missing 'V' (-1) into 0. Example: "V2.1.0_beta" gives 0..6 = "V2.1.0";
    // "app_V3_x" starts at 4 and stops at the '_' at 6, giving "V3"; "1.2_rc" gives "1.2". A null
    // name throws.
    int start = Math.max(versionName.indexOf('V'), 0);
    int end = versionName.indexOf('_', start);
    return versionName.substring(start, end < 0 ? versionName.length() : end);
  }

  public void show() {
    if (mStatus == STATUS_SURE_CANCEL) {
      String versionName = shortVersionName(mUpgradePackageInfo.getVersionName());
      // The format string gets the short version as its single argument.
      String title = String.format(mContext.getString(R.string.upgrade_dialog_title), versionName);
      mTvTitle.setText(title);
      mTvDescription.setText(mTips + mUpgradePackageInfo.getDescription());
      mRlytDownload.setVisibility(View.GONE);
    } else if (mStatus == STATUS_DOWNLOADING) {
      // In the downloading state the title and description keep whatever text they already had.
      mRlytSureCancel.setVisibility(View.GONE);
    }
    mDialog.show();
  }



  public void dismiss() {
    mDialog.dismiss();
  }

  public boolean isShowing() {
    return mDialog.isShowing();
  }

  public Dialog getDialog() {
    return mDialog;
  }

  public void setCanceledOnTouchOutside(boolean cancel) {
    mDialog.setCanceledOnTouchOutside(cancel);
  }

  public void setStatus(int status) {
    mStatus = status;
  }

  public void setProgress(int progress) {
    // The value is passed through unchanged, with no clamping here.
    mNumberProgress.setProgress(progress);
  }

  public void setDownloadingTip(int resid) {
    // Takes a string resource id, not literal text.
    mTvDownloading.setText(resid);
  }


  private class MyOnClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
      if (v.getId() == R.id.iv_close) {
        // Closing only hides the dialog; no download call is made on this path.
        dismiss();
      } else if (v.getId() == R.id.btn_sure) {
        mRlytSureCancel.setVisibility(View.GONE);
        mRlytDownload.setVisibility(View.VISIBLE);
        // Panels are swapped before the download starts, so the progress bar is visible as the
        // first progress reports arrive.
        UpgradeApi.downloadApk(mSavePath, mUpgradePackageInfo, null, mOnDownloadApkListener);
      }
    }
  }
}
