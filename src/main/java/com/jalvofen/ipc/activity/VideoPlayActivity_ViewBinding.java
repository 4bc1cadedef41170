/*
 * Butter Knife view binding for VideoPlayActivity: it sets the activity's view fields from ids in
 * the source view and sends clicks on eight of them to activity methods. Each required lookup
 * throws if the id is absent or the view has another type, so the layout must contain all these
 * ids. Clickable views are also kept in this object's own fields so that unbind can remove their
 * listeners. unbind clears every activity field set here, detaches those listeners and then calls
 * the parent unbind. Portrait and landscape controls have separate ids, each with its own handler.
 */
package com.jalvofen.ipc.activity;

import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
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
import com.jalvofen.ipc.widget.ExtensiblePageIndicator;
import com.jalvofen.ipc.widget.zoom.ZoomSurfaceViewLayout;

public class VideoPlayActivity_ViewBinding extends ToolbarActivity_ViewBinding {
  private VideoPlayActivity target;

  /**
   * Views that got click listeners, kept only so unbind can detach those listeners.
   */
  private View controlScreenShotView;
  private View controlPtzView;
  private View clarityView;
  private View vpVolumeView;
  private View vpVolumeLandView;
  private View clarityLandView;
  private View controlScreenShotLandView;
  private View controlPtzLandView;

  @UiThread
  public VideoPlayActivity_ViewBinding(VideoPlayActivity target) {
    // Binds against the window's decor view, which holds the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VideoPlayActivity_ViewBinding(final VideoPlayActivity target, View source) {
    super(target, source);

    // Stored so unbind can reach the activity and so a second unbind can be detected.
    this.target = target;

    target.mFlVideoContainer = Utils.findRequiredViewAsType(source, R.id.flVideoContainer, "field 'mFlVideoContainer'", RelativeLayout.class);
    View view;
    // Views that need a listener are found as plain Views first and then cast for the field, so
    // the untyped View can be kept for unbind; the description names the field and the method for
    // error messages.
    view = Utils.findRequiredView(source, R.id.monitor_control_screen_shot, "field 'mControlScreenShot' and method 'onScreenShotClick'");
    target.mControlScreenShot = Utils.castView(view, R.id.monitor_control_screen_shot, "field 'mControlScreenShot'", ImageView.class);
    controlScreenShotView = view;
    // Each listener forwards to one activity method; the clicked view argument is not passed on.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onScreenShotClick();
      }
    });
    // The portrait PTZ button calls enterLandScreen, while its landscape counterpart further down
    // calls enterPortScreen.
    view = Utils.findRequiredView(source, R.id.monitor_control_ptz, "field 'mControlPtz' and method 'enterLandScreen'");
    target.mControlPtz = Utils.castView(view, R.id.monitor_control_ptz, "field 'mControlPtz'", ImageView.class);
    controlPtzView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.enterLandScreen();
      }
    });
    // Views that need no listener are bound in one typed lookup and are not tracked for unbind.
    target.mZoomLayout = Utils.findRequiredViewAsType(source, R.id.zoom_layout, "field 'mZoomLayout'", ZoomSurfaceViewLayout.class);
    view = Utils.findRequiredView(source, R.id.clarity, "field 'mClarity' and method 'setClarity'");
    target.mClarity = Utils.castView(view, R.id.clarity, "field 'mClarity'", ImageView.class);
    clarityView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setClarity();
      }
    });
    target.mFunctionLayout = Utils.findRequiredViewAsType(source, R.id.device_function_layout, "field 'mFunctionLayout'", RelativeLayout.class);
    target.mFunctionLayout_Land = Utils.findRequiredViewAsType(source, R.id.device_function_layout_land, "field 'mFunctionLayout_Land'", RelativeLayout.class);
    target.mDeviceInfoReflash = Utils.findRequiredViewAsType(source, R.id.device_reflash, "field 'mDeviceInfoReflash'", ImageView.class);
    // Portrait volume button; the landscape one has its own id and calls setVolumeLandEnable
    // instead.
    view = Utils.findRequiredView(source, R.id.vp_volume, "field 'mVpVolume' and method 'setVolumeEnable'");
    target.mVpVolume = Utils.castView(view, R.id.vp_volume, "field 'mVpVolume'", ImageView.class);
    vpVolumeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setVolumeEnable();
      }
    });
    target.extensiblePageIndicator = Utils.findRequiredViewAsType(source, R.id.flexibleIndicator, "field 'extensiblePageIndicator'", ExtensiblePageIndicator.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.container, "field 'mViewPager'", ViewPager.class);
    target.mRecordLayout = Utils.findRequiredViewAsType(source, R.id.recording_layout, "field 'mRecordLayout'", LinearLayout.class);
    target.mChronometer = Utils.findRequiredViewAsType(source, R.id.countDown, "field 'mChronometer'", Chronometer.class);
    target.mRecordingDot = Utils.findRequiredViewAsType(source, R.id.recording_dot, "field 'mRecordingDot'", ImageView.class);
    target.mMediaHoldLinear = Utils.findRequiredViewAsType(source, R.id.media_hold_linearLayout_port, "field 'mMediaHoldLinear'", LinearLayout.class);
    // Landscape controls use their own ids and handlers, so both orientations' buttons must exist
    // in the layout at the same time.
    view = Utils.findRequiredView(source, R.id.vp_volume_land, "field 'mVpVolume_Land' and method 'setVolumeLandEnable'");
    target.mVpVolume_Land = Utils.castView(view, R.id.vp_volume_land, "field 'mVpVolume_Land'", ImageView.class);
    vpVolumeLandView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setVolumeLandEnable();
      }
    });
    view = Utils.findRequiredView(source, R.id.clarity_land, "field 'mClarity_Land' and method 'setClarityLand'");
    target.mClarity_Land = Utils.castView(view, R.id.clarity_land, "field 'mClarity_Land'", ImageView.class);
    clarityLandView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setClarityLand();
      }
    });
    view = Utils.findRequiredView(source, R.id.monitor_control_screen_shot_land, "field 'mControlScreenShot_Land' and method 'onScreenShotLandClick'");
    target.mControlScreenShot_Land = Utils.castView(view, R.id.monitor_control_screen_shot_land, "field 'mControlScreenShot_Land'", ImageView.class);
    controlScreenShotLandView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onScreenShotLandClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.monitor_control_ptz_land, "field 'mControlPtz_Land' and method 'enterPortScreen'");
    target.mControlPtz_Land = Utils.castView(view, R.id.monitor_control_ptz_land, "field 'mControlPtz_Land'", ImageView.class);
    controlPtzLandView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.enterPortScreen();
      }
    });
    // Landscape containers mirror the portrait pager, indicator and media layouts with their own
    // ids.
    target.mMediaHoldRelative = Utils.findRequiredViewAsType(source, R.id.media_hold_relativeLayout_land, "field 'mMediaHoldRelative'", RelativeLayout.class);
    target.mViewPager_Land = Utils.findRequiredViewAsType(source, R.id.container_land, "field 'mViewPager_Land'", ViewPager.class);
    target.mExtensiblePageIndicator_Land = Utils.findRequiredViewAsType(source, R.id.flexibleIndicator_land, "field 'mExtensiblePageIndicator_Land'", ExtensiblePageIndicator.class);
    target.mLoadingProgress = Utils.findRequiredViewAsType(source, R.id.loading_progress, "field 'mLoadingProgress'", ProgressBar.class);
    target.mRealTimeDotLand = Utils.findRequiredViewAsType(source, R.id.real_time_dot_land, "field 'mRealTimeDotLand'", ImageView.class);
    // Last lookup; each field set in this constructor has a matching null assignment in unbind.
    target.mLicenseResult = Utils.findRequiredViewAsType(source, R.id.license_result, "field 'mLicenseResult'", TextView.class);
  }

  @Override
  public void unbind() {
    VideoPlayActivity target = this.target;
    // A second unbind throws instead of doing nothing, because target is set to null right after
    // this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the activity's references to the bound views.
    target.mFlVideoContainer = null;
    target.mControlScreenShot = null;
    target.mControlPtz = null;
    target.mZoomLayout = null;
    target.mClarity = null;
    target.mFunctionLayout = null;
    target.mFunctionLayout_Land = null;
    target.mDeviceInfoReflash = null;
    target.mVpVolume = null;
    target.extensiblePageIndicator = null;
    target.mViewPager = null;
    target.mRecordLayout = null;
    target.mChronometer = null;
    target.mRecordingDot = null;
    target.mMediaHoldLinear = null;
    target.mVpVolume_Land = null;
    target.mClarity_Land = null;
    target.mControlScreenShot_Land = null;
    target.mControlPtz_Land = null;
    target.mMediaHoldRelative = null;
    target.mViewPager_Land = null;
    target.mExtensiblePageIndicator_Land = null;
    target.mLoadingProgress = null;
    target.mRealTimeDotLand = null;
    target.mLicenseResult = null;

    // Each listener is removed before its view reference is dropped; the listeners hold the
    // activity, so leaving them would keep it reachable from the views.
    controlScreenShotView.setOnClickListener(null);
    controlScreenShotView = null;
    controlPtzView.setOnClickListener(null);
    controlPtzView = null;
    clarityView.setOnClickListener(null);
    clarityView = null;
    vpVolumeView.setOnClickListener(null);
    vpVolumeView = null;
    vpVolumeLandView.setOnClickListener(null);
    vpVolumeLandView = null;
    clarityLandView.setOnClickListener(null);
    clarityLandView = null;
    controlScreenShotLandView.setOnClickListener(null);
    controlScreenShotLandView = null;
    controlPtzLandView.setOnClickListener(null);
    controlPtzLandView = null;

    // Parent unbind runs last, after this class has released everything it bound.
    super.unbind();
  }
}
