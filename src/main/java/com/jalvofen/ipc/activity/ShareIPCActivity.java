/*
 * Shows which accounts a camera is shared with, and lets the user add or remove a share. Every
 * request uses the device id from the launching intent's "devicesn" extra and the stored user
 * token. initData builds the list and fetches the shares; each successful fetch refills
 * mSharedList, updates the counter and adapter, and reinstalls the row click handler. The share
 * button opens an input dialog whose confirm calls shareIPCDevice, which refetches the list on any
 * server reply. A row's delete action asks for confirmation, then calls unShareAccount, which
 * removes the matching entry locally.
 */
package com.jalvofen.ipc.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galvarix.galvarix_api.MKApi;
import com.galvarix.galvarix_api.bean.BaseData;
import com.galvarix.galvarix_api.bean.ShareBean;
import com.galvarix.galvarix_api.bean.ShareDevice;
import com.socks.library.KLog;
import com.jalvofen.ipc.R;
import com.jalvofen.ipc.adapter.SharedIPCAdapter;
import com.jalvofen.ipc.base.ToolbarActivity;
import com.jalvofen.ipc.util.DensityUtil;
import com.jalvofen.ipc.util.SharedPreferenceUtil;
import com.jalvofen.ipc.util.ToastUtil;
import com.jalvofen.ipc.widget.SpecialLineDivider;
import com.jalvofen.ipc.widget.StatusBarUtil;
import com.jalvofen.ipc.widget.common.SureCancelDialog;
import com.jalvofen.ipc.widget.loading.IpcDialog;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

public class ShareIPCActivity extends ToolbarActivity {

  @BindView(R.id.recycler_view)
  RecyclerView mRecyclerView;
  @BindView(R.id.share_count)
  TextView mShareCount;
  @BindView(R.id.arrow)
  ImageView mIvArrow;
  private SharedIPCAdapter mAdapter;
  private IpcDialog mIpcDialog;
  private SureCancelDialog mSureCancelDialog;
  private Context mContext;
  /**
   * Cleared and refilled in place on each fetch; the row click handler indexes into it by adapter
   * position, so it must match what the adapter shows.
   */
  private List<ShareBean> mSharedList = new ArrayList<>();

  @Override
  protected int getLayoutResId() {
    return R.layout.activity_share_ipc;
  }

  @Override
  protected void initViewPresenter(Bundle savedInstanceState) {
    setCanBack(true);
    setTitle(R.string.share_video);
    mContext = this;
  }

  @Override
  protected void initData() {
    KLog.i("getSharedList...");
    initRecyclerView();
    // Runs after initRecyclerView because the fetch callback uses mAdapter.
    getSharedList();
  }

  @Override
  protected void setStatusBarColor() {
    StatusBarUtil.setColor(this, getResources().getColor(R.color.color_blue), 0x7f);
  }

  private void initRecyclerView() {
    // The divider is 0.9 dp tall, gets 20 dp for both offset arguments, and with
    // setDrawLastItem(true) is also drawn under the final row.
    int dividerHeight = (int) DensityUtil.dp2Px(mContext, 0.9f);
    int displacement = (int) DensityUtil.dp2Px(mContext, 20f);

    SpecialLineDivider itemDividerDecoration = new SpecialLineDivider(Color.LTGRAY, dividerHeight, displacement, displacement);
    itemDividerDecoration.setDrawLastItem(true);
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
    mAdapter = new SharedIPCAdapter();
    mRecyclerView.setAdapter(mAdapter);
    mRecyclerView.addItemDecoration(itemDividerDecoration);
    mRecyclerView.setLayoutManager(linearLayoutManager);
  }

  @OnClick(R.id.share)
  public void onViewClicked() {
    mIpcDialog = new IpcDialog(this);
    mIpcDialog.setStatus(IpcDialog.STATUS_SURE_CANCEL);

    mIpcDialog.setMyOnClickListener(new IpcDialog.IpcDialogOnClickListener() {
      @Override
      public void onCancel() {
        mIpcDialog.dismiss();
      }

      @Override
      public void onSure() {
        // Null or empty input only shows a toast and leaves the dialog open for another try.
        // Otherwise the same dialog switches to status 1 and shows a loading animation while the
        // request runs.
        if (mIpcDialog.getInputText() == null || mIpcDialog.getInputText().isEmpty()) {
          ToastUtil.showToast(R.string.share_account_name_empty);
        } else {
          mIpcDialog.setStatus(IpcDialog.STATUS_PROGRESS_ING);
          mIpcDialog.setInfoTitle(getString(R.string.sharing));
          mIpcDialog.show();
          mIpcDialog.startLoadingAnim();
          shareIPCDevice(mIpcDialog.getInputText());
        }
      }
    });

    mIpcDialog.show();
  }

  private void shareIPCDevice(String accountname) {
    Bundle extras = getIntent().getExtras();
    String deviceid = extras.getString("devicesn");
    String usertoken = SharedPreferenceUtil.getString("USERINFO_SFDDER", "usertoken", "");
    MKApi.shareIPCDevice(accountname, deviceid, usertoken, new Subscriber<BaseData<String>>() {
      @Override
      public void onCompleted() {
      }

      @Override
      public void onError(Throwable e) {
        KLog.e(e.getMessage());
        mIpcDialog.loadingFailed();
      }

      @Override
      public void onNext(BaseData<String> baseData) {
        // A result of 1 counts as success and any other result marks the dialog failed; either way
        // the list is refetched. onError only marks the dialog failed and does not refetch.
        if (baseData.getResult() == 1) {
          mIpcDialog.setInfoTitle(getString(R.string.share_success));
          mIpcDialog.loadingSuccess();
          ToastUtil.showToast(R.string.share_success);
        } else {
          mIpcDialog.setInfoTitle(getString(R.string.share_failed));
          mIpcDialog.loadingFailed();
          ToastUtil.showToast(R.string.share_failed);
        }
        getSharedList();
      }
    });
  }

  private void getSharedList() {
    Bundle extras = getIntent().getExtras();
    String deviceid = extras.getString("devicesn");
    String usertoken = SharedPreferenceUtil.getString("USERINFO_SFDDER", "usertoken", "");
    MKApi.getShareDevices(deviceid, usertoken, new Subscriber<ShareDevice>() {
      @Override
      public void onCompleted() {

      }

      @Override
      public void onError(Throwable e) {
        KLog.e(e.getMessage());
      }

      @Override
      public void onNext(ShareDevice shareDevice) {
        KLog.i("getSharedList onNext...");
        // Status 0 leaves the current list, counter and adapter untouched.
        if (shareDevice.getStatus() == 0) {
          KLog.e("getSharedList return status==0 failed...");
          return;
        }
        mSharedList.clear();
        mSharedList.addAll(shareDevice.getShares());
        setShareCount();
        mAdapter.setNewData(mSharedList);
        // Called after every refresh; each call replaces the adapter's previous child-click
        // listener.
        setItemClickListener();
      }
    });
  }

  private void setShareCount() {
    int count = mSharedList.size();
    mShareCount.setText(String.valueOf(count));
    if (count > 0) {
      mIvArrow.setVisibility(View.VISIBLE);
    } else {
      mIvArrow.setVisibility(View.GONE);
    }
  }

  private void unShareAccount(String accountname) {
    Bundle extras = getIntent().getExtras();
    String deviceid = extras.getString("devicesn");
    String usertoken = SharedPreferenceUtil.getString("USERINFO_SFDDER", "usertoken", "");
    // A name containing "_mkstb" is sent with type 2 and any other with type 0. finalType copies
    // it so the callback can read it.
    int type = 0;
    if (accountname.contains("_mkstb"))
      type = 2;
    int finalType = type;
    MKApi.cancelShareIPCDevice(accountname, deviceid, usertoken, type, new Subscriber<BaseData<String>>() {
      @Override
      public void onCompleted() {

      }

      @Override
      public void onError(Throwable e) {
        KLog.e(e.getMessage());
        dismissWaitingDialog();
        ToastUtil.showToast(R.string.delete_share_account_error);
      }

      @Override
      public void onNext(BaseData<String> baseData) {
        dismissWaitingDialog();
        if (baseData.getResult() == 0) {
          ToastUtil.showToast(R.string.delete_share_account_error);
          return;
        }
        ToastUtil.showToast(R.string.delete_share_account_success);

        // Removes only the first matching entry. With type 2 the whole userid must equal the name,
        // as with "box_mkstb". With type 0 the part before the first "_" must equal it, so "alice"
        // matches "alice_x". The loop breaks right after remove, so iteration does not continue
        // over the changed list.
        for (ShareBean bean : mSharedList) {
          if ((finalType == 2 && bean.getUserid().equals(accountname))
              || (finalType == 0 && bean.getUserid().substring(0, bean.getUserid().indexOf("_")).equals(accountname))) {
            mSharedList.remove(bean);
            mAdapter.notifyDataSetChanged();
            break;
          }
        }
        setShareCount();
      }
    });
  }

  private void setItemClickListener() {
    mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
      @Override
      public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
        KLog.i("onItemChildClick position->" + position);
        String deleteAccountName;
        boolean isStbAccount = false;
        /* An empty mobile marks an STB account */
        if (TextUtils.isEmpty(mSharedList.get(position).getMobile())) {
          deleteAccountName = mSharedList.get(position).getUserid();
          isStbAccount = true;
        } else {
          // For a phone account the name sent is the userid up to its first "_", so "alice_x"
          // gives "alice".
          deleteAccountName = mSharedList.get(position).getUserid().substring(0, mSharedList.get(position).getUserid().indexOf("_"));
        }

        mSureCancelDialog = new SureCancelDialog(mContext);
        // For an STB account the dialog shows the userid cut at its first "_", but unShareAccount
        // still receives the full userid. For example, "box_mkstb" is shown as "box", sent whole,
        // and then gets type 2.
        if (isStbAccount)
          mSureCancelDialog.setInfo(String.format(getString(R.string.delete_share_account),
              deleteAccountName.substring(0, mSharedList.get(position).getUserid().indexOf("_"))));
        else
          mSureCancelDialog.setInfo(String.format(getString(R.string.delete_share_account), deleteAccountName));
        final String finalDeleteAccountName = deleteAccountName;
        mSureCancelDialog.setMyOnClickListener(new SureCancelDialog.IpcDialogOnClickListener() {
          @Override
          public void onCancel() {
            mSureCancelDialog.dismiss();
          }

          @Override
          public void onSure() {
            // The confirm dialog closes as soon as the request starts; unShareAccount reports the
            // outcome by toast.
            unShareAccount(finalDeleteAccountName);
            mSureCancelDialog.dismiss();
          }
        });
        mSureCancelDialog.show();
      }
    });
  }
}
