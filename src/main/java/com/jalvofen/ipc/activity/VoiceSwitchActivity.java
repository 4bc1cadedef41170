/*
 * Lets the user pick a device voice language by toggling two check images, and returns the pick to
 * the caller. initData shows the incoming camera_en value: 0 shows Simplified Chinese, and any
 * other value shows English. Tapping either row sets mVoiceMode to 0 or 1, and the complete button
 * returns it and shows a toast only if a row was tapped.
 */
package com.jalvofen.ipc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalvofen.ipc.R;
import com.jalvofen.ipc.base.ToolbarActivity;
import com.jalvofen.ipc.util.ToastUtil;
import com.jalvofen.ipc.widget.StatusBarUtil;

public class VoiceSwitchActivity extends ToolbarActivity {

    @BindView(R.id.simplified_chinese_image)
    ImageView mSimplified;
    @BindView(R.id.english_image)
    ImageView mEnglish;
    /**
     * -1 until a row is tapped; the incoming value is only shown and not copied here, so
     * completing without a tap sets no result.
     */
    private int mVoiceMode = -1;
    private int resultCode = 0;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_voice_switch;
    }

    @Override
    protected void setStatusBarColor() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.color_blue), 0x7f);
    }

    @Override
    protected void initViewPresenter(Bundle savedInstanceState) {
        setTitle(R.string.device_language);
        setCanBack(true);
        setToolbarRightText(getString(R.string.complete));
        setToolbarRightTextListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVoiceMode >= 0) {
                    Intent intent = new Intent();
                    intent.putExtra("camera_en", mVoiceMode);
                    setResult(resultCode, intent);
                    ToastUtil.showToast(R.string.save_success);
                }
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        // getInt returns 0 when the key is absent, which shows Simplified Chinese.
        int camera_en = getIntent().getExtras().getInt("camera_en");
        showCameraLanguage(camera_en);
    }

    private void showCameraLanguage(int cameraEn) {
        // Only 0 counts as Chinese, so 1 or any other value shows English.
        if (cameraEn == 0) {
            mSimplified.setVisibility(View.VISIBLE);
            mEnglish.setVisibility(View.GONE);
        } else {
            mSimplified.setVisibility(View.GONE);
            mEnglish.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.simplified_chinese_layout)
    public void setSimplified() {
        mSimplified.setVisibility(View.VISIBLE);
        mEnglish.setVisibility(View.GONE);
        // 0 matches the value showCameraLanguage treats as Chinese, so the result uses the same
        // encoding as the input.
        mVoiceMode = 0;
    }

    @OnClick(R.id.english_layout)
    public void setEnglish() {
        mSimplified.setVisibility(View.GONE);
        mEnglish.setVisibility(View.VISIBLE);
        mVoiceMode = 1;
    }
}
