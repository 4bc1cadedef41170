/*
 * Lets the user rename one device. The device's current name and serial come from the launching
 * intent's extras, under "devicename" and "devicesn". On save, the trimmed input is checked and
 * sent to MKApi.modifyApDeviceName along with the credentials stored in SharedPreferences. On
 * success, the screen posts a DeviceStateMessageEvent on the default EventBus, returns the new
 * name to the caller and closes.
 */
package com.jalvofen.ipc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.galvarix.galvarix_api.MKApi;
import com.galvarix.galvarix_api.bean.BaseData;
import com.jalvofen.ipc.R;
import com.jalvofen.ipc.base.ToolbarActivity;
import com.jalvofen.ipc.event.DeviceStateMessageEvent;
import com.jalvofen.ipc.util.SharedPreferenceUtil;
import com.jalvofen.ipc.util.ToastUtil;
import com.jalvofen.ipc.widget.StatusBarUtil;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;

public class ModifyDeviceNameActivity extends ToolbarActivity {
    @BindView(R.id.device_name_edit)
    EditText mDeviceName;
    private Bundle mBundle = null;
    /**
     * Sent back unchanged as the result code on a successful rename.
     */
    private int resultCode = 0;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_modify_device_name;
    }

    @Override
    protected void setStatusBarColor() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.color_blue), 0x7f);
    }

    @Override
    protected void initViewPresenter(Bundle savedInstanceState) {
        setTitle(R.string.camera_name);
        setCanBack(true);
        // The intent must carry extras; the "devicename" and "devicesn" keys read from this bundle
        // are used both for the hint and for the request.
        mBundle = getIntent().getExtras();
        mDeviceName.setHint(mBundle.getString("devicename"));
        mDeviceName.setHintTextColor(getResources().getColor(R.color.color_divider));
        mDeviceName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The toast fires only when the length reaches exactly 10, so it appears once
                // while typing up to that length.
                if (s.length() == 10)
                    ToastUtil.showToast(R.string.device_name_length_max);
            }
        });
    }

    @Override
    protected void initData() {
    }

    @OnClick(R.id.save)
    public void saveDeviceName() {

        // Trimming means input made only of spaces is treated as empty, and the compare with the
        // old name ignores leading and trailing spaces.
        final String newName = mDeviceName.getText().toString().trim();

        if (newName.equals("")) {
            ToastUtil.showToast(R.string.device_name_cannot_be_empty);
            return;
        }

        if (newName.equals(mBundle.getString("devicename"))) {
            ToastUtil.showToast(R.string.input_different_device_name);
            return;
        }

        // The waiting dialog is dismissed in both onError and onNext; onCompleted does nothing.
        showWaitingDialog();
        // The user ID, password and token all come from the same "USERINFO_SFDDER" preferences
        // file, each defaulting to an empty string when absent.
        String userId = SharedPreferenceUtil.getString("USERINFO_SFDDER", "USRID", "");
        String password = SharedPreferenceUtil.getString("USERINFO_SFDDER", "PASSWORD", "");
        String usertoken=SharedPreferenceUtil.getString("USERINFO_SFDDER", "usertoken", "");

        MKApi.modifyApDeviceName(userId, password, mBundle.getString("devicesn"), newName,usertoken, new Subscriber<BaseData<String>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                dismissWaitingDialog();
                ToastUtil.showToast(R.string.net_error);
            }

            @Override
            public void onNext(BaseData<String> stringBaseData) {
                dismissWaitingDialog();
                // Only a result of exactly 1 counts as success; any other value shows the failure
                // toast and keeps the screen open.
                if (stringBaseData.getResult() == 1) {
                    ToastUtil.showToast(R.string.modify_success);
                    sendMessageModifyDeviceName(newName);
                    Intent intent = new Intent();
                    intent.putExtra("devicename", newName);
                    // The caller gets the new name under the same "devicename" key that this
                    // screen read its input from.
                    setResult(resultCode, intent);
                    finish();
                } else {
                    ToastUtil.showToast(R.string.modify_failed);
                }
            }
        });

    }

    private void sendMessageModifyDeviceName(String newName) {
        // Carries the serial and the new name so that subscribers elsewhere can update the
        // matching device without reloading it.
        DeviceStateMessageEvent deviceStateMessageEvent = new DeviceStateMessageEvent();
        deviceStateMessageEvent.setNewName(newName);
        deviceStateMessageEvent.setSn(mBundle.getString("devicesn"));
        deviceStateMessageEvent.setEventType(DeviceStateMessageEvent.EVENT_TYPE.DEVICE_NAME_MODIFIED);
        EventBus.getDefault().post(deviceStateMessageEvent);
    }
}
