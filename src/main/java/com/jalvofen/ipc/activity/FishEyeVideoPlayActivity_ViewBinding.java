/*
 * Binds the fish-eye player activity's view fields to views in its layout and routes taps on five
 * of them to activity methods, on top of the toolbar bindings the superclass sets up. The
 * constructor finds each required view by id, casts it to the field's type and stores it on the
 * target. Views that get click handlers are also kept in this object, so unbind can later detach
 * those listeners. unbind clears every field, removes the listeners and then lets the superclass
 * clear its own bindings, and it may run only once.
 */
package com.jalvofen.ipc.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvofen.ipc.R;
import com.jalvofen.ipc.base.ToolbarActivity_ViewBinding;

public class FishEyeVideoPlayActivity_ViewBinding extends ToolbarActivity_ViewBinding {
  /**
   * Holds the activity until unbind; null afterwards marks the bindings as already cleared.
   */
  private FishEyeVideoPlayActivity target;

  /**
   * Kept only so unbind can remove this view's click listener; the other numbered view fields
   * serve the same purpose.
   */
  private View view2131689636;

  private View view2131689637;

  private View view2131689639;

  private View view2131689640;

  private View view2131689633;

  @UiThread
  public FishEyeVideoPlayActivity_ViewBinding(FishEyeVideoPlayActivity target) {
    // Uses the window's decor view as the root, so lookups search the whole activity window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FishEyeVideoPlayActivity_ViewBinding(final FishEyeVideoPlayActivity target, View source) {
    // The superclass binds its toolbar views before any field of this activity is set.
    super(target, source);

    this.target = target;

    target.mFishEyeRelativeLayout = Utils.findRequiredViewAsType(source, R.id.fish_eye_relativelayout, "field 'mFishEyeRelativeLayout'", RelativeLayout.class);
    target.mFishEyeLinearLayout = Utils.findRequiredViewAsType(source, R.id.fish_eye_linearlayout, "field 'mFishEyeLinearLayout'", LinearLayout.class);
    View view;
    // findRequiredView throws when the id is absent from the source; the description string names
    // the field and method in that error.
    view = Utils.findRequiredView(source, R.id.fish_eye_volume, "field 'mFishEyeVolume' and method 'setVolumeEnable'");
    target.mFishEyeVolume = Utils.castView(view, R.id.fish_eye_volume, "field 'mFishEyeVolume'", ImageView.class);
    view2131689636 = view;
    // The debouncing listener drops rapid repeat taps, so one burst of taps calls setVolumeEnable
    // once rather than toggling several times.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setVolumeEnable();
      }
    });
    view = Utils.findRequiredView(source, R.id.fish_eye_clarity, "field 'mFishEyeClarity' and method 'setClarity'");
    target.mFishEyeClarity = Utils.castView(view, R.id.fish_eye_clarity, "field 'mFishEyeClarity'", ImageView.class);
    view2131689637 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setClarity();
      }
    });
    // Bound as a field only; no listener is attached to this view here.
    target.mFishEyeTalkBack = Utils.findRequiredViewAsType(source, R.id.fish_eye_talk_back, "field 'mFishEyeTalkBack'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.fish_eye_record, "field 'mFishEyeRecord' and method 'recordVideo'");
    target.mFishEyeRecord = Utils.castView(view, R.id.fish_eye_record, "field 'mFishEyeRecord'", ImageView.class);
    view2131689639 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.recordVideo();
      }
    });
    view = Utils.findRequiredView(source, R.id.fish_eye_screen_shot, "field 'mFishEyeScreenShot' and method 'onScreenShotClick'");
    target.mFishEyeScreenShot = Utils.castView(view, R.id.fish_eye_screen_shot, "field 'mFishEyeScreenShot'", ImageView.class);
    view2131689640 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onScreenShotClick();
      }
    });
    target.mLicenseResult = Utils.findRequiredViewAsType(source, R.id.license_result, "field 'mLicenseResult'", TextView.class);
    view = Utils.findRequiredView(source, R.id.panorama_mode_switch, "field 'mPanoramaViewSwitch' and method 'setPanoramaViewLand'");
    target.mPanoramaViewSwitch = Utils.castView(view, R.id.panorama_mode_switch, "field 'mPanoramaViewSwitch'", ImageView.class);
    view2131689633 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setPanoramaViewLand();
      }
    });
    target.mFishEyeLoadingProgress = Utils.findRequiredViewAsType(source, R.id.fish_eye_loading_progress, "field 'mFishEyeLoadingProgress'", ProgressBar.class);
    target.mChronometer = Utils.findRequiredViewAsType(source, R.id.Chronometer, "field 'mChronometer'", Chronometer.class);
    target.mFishEyeRecordingLayout = Utils.findRequiredViewAsType(source, R.id.fisheye_recording_layout, "field 'mFishEyeRecordingLayout'", LinearLayout.class);
    target.mRecordingDot = Utils.findRequiredViewAsType(source, R.id.fisheye_recording_dot, "field 'mRecordingDot'", ImageView.class);
    target.mRecordingChronometer = Utils.findRequiredViewAsType(source, R.id.fisheye_countDown, "field 'mRecordingChronometer'", Chronometer.class);
    target.mFishEyeBps = Utils.findRequiredViewAsType(source, R.id.fisheye_bps, "field 'mFishEyeBps'", TextView.class);
    target.mFishEyeDataTime = Utils.findRequiredViewAsType(source, R.id.fisheye_data_time, "field 'mFishEyeDataTime'", TextView.class);
    target.mFishEyeWeek = Utils.findRequiredViewAsType(source, R.id.fisheye_week, "field 'mFishEyeWeek'", TextView.class);
    target.mFishEyeReflash = Utils.findRequiredViewAsType(source, R.id.fisheye_device_reflash, "field 'mFishEyeReflash'", ImageView.class);
  }

  @Override
  public void unbind() {
    FishEyeVideoPlayActivity target = this.target;
    // A second unbind fails here instead of nulling fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFishEyeRelativeLayout = null;
    target.mFishEyeLinearLayout = null;
    target.mFishEyeVolume = null;
    target.mFishEyeClarity = null;
    target.mFishEyeTalkBack = null;
    target.mFishEyeRecord = null;
    target.mFishEyeScreenShot = null;
    target.mLicenseResult = null;
    target.mPanoramaViewSwitch = null;
    target.mFishEyeLoadingProgress = null;
    target.mChronometer = null;
    target.mFishEyeRecordingLayout = null;
    target.mRecordingDot = null;
    target.mRecordingChronometer = null;
    target.mFishEyeBps = null;
    target.mFishEyeDataTime = null;
    target.mFishEyeWeek = null;
    target.mFishEyeReflash = null;

    // The anonymous listeners capture the activity, so clearing them stops these views from
    // calling into it after unbinding.
    view2131689636.setOnClickListener(null);
    view2131689636 = null;
    view2131689637.setOnClickListener(null);
    view2131689637 = null;
    view2131689639.setOnClickListener(null);
    view2131689639 = null;
    view2131689640.setOnClickListener(null);
    view2131689640 = null;
    view2131689633.setOnClickListener(null);
    view2131689633 = null;

    // The superclass clears its toolbar bindings last, mirroring the constructor's order.
    super.unbind();
  }
}
