/*
 * Connects the scanner activity's annotated fields to views in its layout and routes taps on the
 * share button to setShareAccount. unbind reverses all of this, after which this binding object
 * cannot be used again.
 */
package com.jalvofen.ipc.activity;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.app.zxing.ViewfinderView;
import com.jalvofen.ipc.R;
import com.jalvofen.ipc.base.ToolbarActivity_ViewBinding;

public class QRScanCodeActivity_ViewBinding extends ToolbarActivity_ViewBinding {
  private QRScanCodeActivity target;

  /**
   * Kept so that unbind can detach the click listener from the button.
   */
  private View sharedToStbView;

  @UiThread
  public QRScanCodeActivity_ViewBinding(QRScanCodeActivity target) {
    // With a single argument, the window's decor view is used as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public QRScanCodeActivity_ViewBinding(final QRScanCodeActivity target, View source) {
    super(target, source);

    this.target = target;

    // Each required lookup throws an IllegalStateException that names the field when the view is
    // missing or has the wrong type.
    target.mPreviewView = Utils.findRequiredViewAsType(source, R.id.preview_view, "field 'mPreviewView'", SurfaceView.class);
    target.mViewFinderView = Utils.findRequiredViewAsType(source, R.id.viewfinder_view, "field 'mViewFinderView'", ViewfinderView.class);
    target.mScanText = Utils.findRequiredViewAsType(source, R.id.scan_text, "field 'mScanText'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.share_device_list, "field 'mRecyclerView'", RecyclerView.class);
    target.qrcodeLayout = Utils.findRequiredViewAsType(source, R.id.qrcode_layout, "field 'qrcodeLayout'", FrameLayout.class);
    target.mScanResult = Utils.findRequiredViewAsType(source, R.id.scan_result, "field 'mScanResult'", LinearLayout.class);

    View view;
    view = Utils.findRequiredView(source, R.id.sharedtostb, "method 'setShareAccount'");
    sharedToStbView = view;
    // The debouncing listener drops a repeat tap that arrives before the previous one has been
    // handled, so one press starts one share request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setShareAccount();
      }
    });
  }

  @Override
  public void unbind() {
    QRScanCodeActivity target = this.target;
    // A second call to unbind throws, because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPreviewView = null;
    target.mViewFinderView = null;
    target.mScanText = null;
    target.mRecyclerView = null;
    target.qrcodeLayout = null;
    target.mScanResult = null;

    // Removing the listener stops the button from keeping a reference to the activity once it is
    // unbound.
    sharedToStbView.setOnClickListener(null);
    sharedToStbView = null;

    super.unbind();
  }
}
