/*
 * Binds SettingsActivity's setting rows, switches, seek bars and divider views to its fields,
 * after the parent binding has handled the toolbar. Clicks on seven rows are routed to the
 * matching activity methods. Those rows are also kept in private fields, and unbind uses them to
 * detach the listeners. unbind clears the activity fields, removes the listeners and ends with the
 * parent's unbind; it may run only once per binding.
 */
package com.jalvofen.ipc.activity;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvofen.ipc.R;
import com.jalvofen.ipc.base.ToolbarActivity_ViewBinding;
import com.jalvofen.ipc.widget.ItemSeekbarLayout;
import com.jalvofen.ipc.widget.SettingAndAboutItem;
import com.jalvofen.ipc.widget.SettingSwitchCompat;
import com.jalvofen.ipc.widget.VolumeSeekbarLayout;

public class SettingsActivity_ViewBinding extends ToolbarActivity_ViewBinding {
  private SettingsActivity target;

  private View view2131689781;

  private View view2131689785;

  private View view2131689783;

  private View view2131689784;

  private View view2131689782;

  private View view2131689786;

  private View view2131689787;

  @UiThread
  public SettingsActivity_ViewBinding(SettingsActivity target) {
    // Looks up every id under the window's decor view, so the whole activity layout is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingsActivity_ViewBinding(final SettingsActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // Each required lookup fails with the quoted description if the id is missing or the view is
    // not of the requested type, so binding stops at the first absent view.
    target.mCameraName = Utils.findRequiredViewAsType(source, R.id.camera_name, "field 'mCameraName'", SettingAndAboutItem.class);
    target.mInfrared = Utils.findRequiredViewAsType(source, R.id.infrared, "field 'mInfrared'", SettingSwitchCompat.class);
    target.mPilot = Utils.findRequiredViewAsType(source, R.id.pilot_lamp, "field 'mPilot'", SettingSwitchCompat.class);
    target.mRotate = Utils.findRequiredViewAsType(source, R.id.rotate, "field 'mRotate'", SettingSwitchCompat.class);
    // mVolume is only the switch; the seek bar under volume_progressbar and the plain view under
    // volume_switch_view are bound separately.
    target.mVolume = Utils.findRequiredViewAsType(source, R.id.volume_switch, "field 'mVolume'", SettingSwitchCompat.class);
    target.mVolumeSeekbarLayout = Utils.findRequiredViewAsType(source, R.id.volume_progressbar, "field 'mVolumeSeekbarLayout'", VolumeSeekbarLayout.class);
    target.mVmd = Utils.findRequiredViewAsType(source, R.id.vmd, "field 'mVmd'", SettingSwitchCompat.class);
    target.mMdSeekbarLayout = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'mMdSeekbarLayout'", ItemSeekbarLayout.class);
    // A row that is both a field and a click target is found once as a plain View and then cast
    // for the field. The same instance therefore holds the listener and is cleared again in
    // unbind.
    view = Utils.findRequiredView(source, R.id.share_video, "field 'mShareVideo' and method 'gotoShareAccount'");
    target.mShareVideo = Utils.castView(view, R.id.share_video, "field 'mShareVideo'", SettingAndAboutItem.class);
    view2131689781 = view;
    // Debounced, so a quick double tap triggers gotoShareAccount only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoShareAccount();
      }
    });
    view = Utils.findRequiredView(source, R.id.upgrade_online, "field 'mUpgradeOnline' and method 'enterUpgradeOnline'");
    target.mUpgradeOnline = Utils.castView(view, R.id.upgrade_online, "field 'mUpgradeOnline'", SettingAndAboutItem.class);
    view2131689785 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.enterUpgradeOnline();
      }
    });
    view = Utils.findRequiredView(source, R.id.timezone, "field 'mTimeZone' and method 'selectTimezone'");
    target.mTimeZone = Utils.castView(view, R.id.timezone, "field 'mTimeZone'", SettingAndAboutItem.class);
    view2131689783 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectTimezone();
      }
    });
    view = Utils.findRequiredView(source, R.id.language_select, "field 'mLanguageSelect' and method 'selectLanguage'");
    target.mLanguageSelect = Utils.castView(view, R.id.language_select, "field 'mLanguageSelect'", SettingAndAboutItem.class);
    view2131689784 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectLanguage();
      }
    });
    // These four views are stored as plain Views and get no listener, so unbind only nulls them.
    target.mVolumeView = Utils.findRequiredView(source, R.id.volume_switch_view, "field 'mVolumeView'");
    target.mVmdView = Utils.findRequiredView(source, R.id.vmd_view, "field 'mVmdView'");
    target.mPilotLine = Utils.findRequiredView(source, R.id.pilot_lamp_line, "field 'mPilotLine'");
    target.mInfraredLine = Utils.findRequiredView(source, R.id.infrared_line, "field 'mInfraredLine'");
    // Rows that have only a click method are not stored on the activity; the private field is the
    // only reference used later to remove the listener.
    view = Utils.findRequiredView(source, R.id.recording_and_playback, "method 'goRecordPlayback'");
    view2131689782 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goRecordPlayback();
      }
    });
    view = Utils.findRequiredView(source, R.id.camera_info, "method 'checkCameraInfo'");
    view2131689786 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.checkCameraInfo();
      }
    });
    view = Utils.findRequiredView(source, R.id.reboot, "method 'doReboot'");
    view2131689787 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doReboot();
      }
    });
  }

  @Override
  public void unbind() {
    SettingsActivity target = this.target;
    // Throws on a second call, because this.target is set to null just below and the view fields
    // are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCameraName = null;
    target.mInfrared = null;
    target.mPilot = null;
    target.mRotate = null;
    target.mVolume = null;
    target.mVolumeSeekbarLayout = null;
    target.mVmd = null;
    target.mMdSeekbarLayout = null;
    target.mShareVideo = null;
    target.mUpgradeOnline = null;
    target.mTimeZone = null;
    target.mLanguageSelect = null;
    target.mVolumeView = null;
    target.mVmdView = null;
    target.mPilotLine = null;
    target.mInfraredLine = null;

    // Listeners are removed before the references are dropped, so the detached views no longer
    // call back into the activity.
    view2131689781.setOnClickListener(null);
    view2131689781 = null;
    view2131689785.setOnClickListener(null);
    view2131689785 = null;
    view2131689783.setOnClickListener(null);
    view2131689783 = null;
    view2131689784.setOnClickListener(null);
    view2131689784 = null;
    view2131689782.setOnClickListener(null);
    view2131689782 = null;
    view2131689786.setOnClickListener(null);
    view2131689786 = null;
    view2131689787.setOnClickListener(null);
    view2131689787 = null;

    // The parent unbind runs last and clears the toolbar bindings after this class's own fields.
    super.unbind();
  }
}
