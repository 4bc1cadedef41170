/*
 * Connects the view fields of TfRecordPlaybackActivity to the views in its layout and releases
 * them again. The constructor looks up each view by id in the source view and casts it to the
 * field's type. It also gives the backward icon a debounced click listener that calls
 * mediaReconnect. The one-argument constructor uses the activity window's decor view as the
 * source. unbind clears the fields, detaches that listener and calls the parent unbind; a second
 * call throws IllegalStateException because target is already null.
 */
package com.jalvofen.ipc.activity;

import android.support.annotation.UiThread;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvofen.ipc.R;
import com.jalvofen.ipc.base.ToolbarActivity_ViewBinding;
import com.jalvofen.ipc.widget.Callipers;

public class TfRecordPlaybackActivity_ViewBinding extends ToolbarActivity_ViewBinding {
  private TfRecordPlaybackActivity target;

  /**
   * Kept so unbind can remove the click listener installed on it.
   */
  private View tfBackwardView;

  @UiThread
  public TfRecordPlaybackActivity_ViewBinding(TfRecordPlaybackActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TfRecordPlaybackActivity_ViewBinding(TfRecordPlaybackActivity target, View source) {
    // The parent binds its own views first, before this class fills in its fields.
    super(target, source);

    this.target = target;

    // Each lookup throws, naming the field in its message, if the id is absent from source or the
    // view has a different type.
    target.mCallipers = Utils.findRequiredViewAsType(source, R.id.record_callipers, "field 'mCallipers'", Callipers.class);
    target.mTime = Utils.findRequiredViewAsType(source, R.id.time, "field 'mTime'", TextView.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.tf_record_list, "field 'mListView'", ListView.class);
    target.mSvVideo = Utils.findRequiredViewAsType(source, R.id.zoom_layout, "field 'mSvVideo'", SurfaceView.class);
    View view;
    // Looked up once as a plain View, so the same instance is both cast into mTfBackward and given
    // the click listener.
    view = Utils.findRequiredView(source, R.id.tf_icon_backward, "field 'mTfBackward' and method 'mediaReconnect'");
    target.mTfBackward = Utils.castView(view, R.id.tf_icon_backward, "field 'mTfBackward'", ImageView.class);
    tfBackwardView = view;
    // DebouncingOnClickListener drops rapid repeat taps, so a quick double tap calls
    // mediaReconnect once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.mediaReconnect();
      }
    });
    target.mTfProgress = Utils.findRequiredViewAsType(source, R.id.tf_loading_progress, "field 'mTfProgress'", ProgressBar.class);
    target.mFlVideoContainer = Utils.findRequiredViewAsType(source, R.id.tfrecord_flVideoContainer, "field 'mFlVideoContainer'", RelativeLayout.class);
    target.mHoldLinearLayout = Utils.findRequiredViewAsType(source, R.id.tfrecord_media_hold_linearLayout_port, "field 'mHoldLinearLayout'", LinearLayout.class);
    target.mFishEyeTfrecordLayout = Utils.findRequiredViewAsType(source, R.id.fisheye_tfrecord_time_relativelayout, "field 'mFishEyeTfrecordLayout'", RelativeLayout.class);
    target.mFishEyeTfrecordTime = Utils.findRequiredViewAsType(source, R.id.fisheye_tfrecord_data_time, "field 'mFishEyeTfrecordTime'", TextView.class);
    target.mFishEyeTfrecordWeek = Utils.findRequiredViewAsType(source, R.id.fisheye_tfrecord_week, "field 'mFishEyeTfrecordWeek'", TextView.class);
    target.mFishEyeTfrecordBps = Utils.findRequiredViewAsType(source, R.id.fisheye_tfrecord_bps, "field 'mFishEyeTfrecordBps'", TextView.class);
  }

  @Override
  public void unbind() {
    TfRecordPlaybackActivity target = this.target;
    // A null target marks bindings that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCallipers = null;
    target.mTime = null;
    target.mListView = null;
    target.mSvVideo = null;
    target.mTfBackward = null;
    target.mTfProgress = null;
    target.mFlVideoContainer = null;
    target.mHoldLinearLayout = null;
    target.mFishEyeTfrecordLayout = null;
    target.mFishEyeTfrecordTime = null;
    target.mFishEyeTfrecordWeek = null;
    target.mFishEyeTfrecordBps = null;

    tfBackwardView.setOnClickListener(null);
    tfBackwardView = null;

    // The parent unbind runs last, after this class's fields and listener are cleared.
    super.unbind();
  }
}
