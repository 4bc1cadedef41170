/*
 * Lets the user pick Simplified Chinese or English and applies the choice when the toolbar's
 * complete text is tapped. The current language arrives as the app_language extra, read in
 * initData, and decides which check mark shows. Tapping a row moves the mark and records
 * mSelectedLanguage. On completion, a choice different from the current one is saved as "zh" or
 * "en" with a restart flag, and the task is cleared and restarted at MoreInfoActivity.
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
import com.jalvofen.ipc.util.SharedPreferenceUtil;
import com.jalvofen.ipc.widget.StatusBarUtil;

public class SelectLanguageActivity extends ToolbarActivity {

    @BindView(R.id.simplified_chinese_image)
    ImageView mSimplified;
    @BindView(R.id.english_image)
    ImageView mEnglish;

    /**
     * Stays null until a row is tapped, so completing without a tap does nothing.
     */
    private String mSelectedLanguage = null;
    private String mLanguage = null;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_select_language;
    }

    @Override
    protected void initViewPresenter(Bundle savedInstanceState) {
        setCanBack(true);
        setTitle(getString(R.string.more_language));
        setToolbarRightText(getString(R.string.complete));
        setToolbarRightTextListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectedLanguage != null) {
                    // Selections are compared as localized display strings, not codes. Choosing
                    // the language already in use makes no change and leaves the screen open.
                    if (mSelectedLanguage.equals(getResources().getString(R.string.simplified_chinese)) && !mSelectedLanguage.equals(mLanguage)) {
                        setLanguage("zh");
                    } else if (mSelectedLanguage.equals(getResources().getString(R.string.english)) && !mSelectedLanguage.equals(mLanguage)) {
                        setLanguage("en");
                    }
                }
            }
        });
    }

    @Override
    protected void setStatusBarColor() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.color_blue), 127);
    }

    @Override
    protected void initData() {
        // The extra holds the display name of the current language. A value matching neither name
        // leaves both marks as the layout sets them.
        mLanguage = getIntent().getExtras().getString("app_language");
        initView(mLanguage);
    }

    private void initView(String language) {
        if (language.equals(getResources().getString(R.string.simplified_chinese))) {
            mSimplified.setVisibility(View.VISIBLE);
            mEnglish.setVisibility(View.GONE);
        } else if (language.equals(getResources().getString(R.string.english))) {
            mSimplified.setVisibility(View.GONE);
            mEnglish.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.simplified_chinese_layout)
    public void setSimplified() {
        mSimplified.setVisibility(View.VISIBLE);
        mEnglish.setVisibility(View.GONE);
        mSelectedLanguage = getResources().getString(R.string.simplified_chinese);
    }

    @OnClick(R.id.english_layout)
    public void setEnglish() {
        mSimplified.setVisibility(View.GONE);
        mEnglish.setVisibility(View.VISIBLE);
        mSelectedLanguage = getResources().getString(R.string.english);
    }

    private void setLanguage(String language) {
        switchLanguage(language);
        // Saved under the language file and key that isChinese in the registration screen reads,
        // along with the isNeedRestart flag.
        SharedPreferenceUtil.putString("language", "language", language);
        SharedPreferenceUtil.putBoolean("language", "isNeedRestart", true);
        Intent intent = new Intent(this, MoreInfoActivity.class);
        // NEW_TASK together with CLEAR_TASK discards every activity in the task, so
        // MoreInfoActivity becomes the task's root.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
