/*
 * Abstract base activity that installs the bound toolbar as the support action bar, routes the up
 * button and offers helpers for a custom title view and left and right text views. initToolbar
 * runs in onCreate and again in onNewIntent, and it throws unless mToolbar is already bound at
 * that point. mCanBack is read only inside initToolbar, so setCanBack must run before that call
 * for the up arrow to appear. A press on the up arrow goes through onOptionsItemSelected to
 * onback, which prefers a registered OnTopBackPressListener over the default back handling.
 */
package com.jalvofen.ipc.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.jalvofen.ipc.R;

public abstract class ToolbarActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    protected Toolbar mToolbar;

    @BindView(R.id.tv_toolbar_title)
    TextView mTvTitle;

    @BindView(R.id.tv_toolbar_left_text)
    TextView toolBarLeftText;

    @BindView(R.id.tv_toolbar_right_text)
    TextView toolBarRightText;

    @BindView(R.id.appbar_layout)
    protected AppBarLayout mAppBar;

    /**
     * Only a true value has an effect, since initToolbar enables the up arrow but never disables
     * it; a change made later applies at the next initToolbar call, such as from onNewIntent.
     */
    private boolean mCanBack = false;

    private OnTopBackPressListener mOnTopBackPressListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolbar();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initToolbar();
    }

    protected void initToolbar() {
        if (mToolbar != null) {
            // Clears the toolbar's built-in title, because the setTitle overrides below write
            // titles to mTvTitle instead.
            mToolbar.setTitle("");
            setSupportActionBar(mToolbar);

            if (mCanBack) {
                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setDisplayHomeAsUpEnabled(true);
                }
            }
        } else {
            throw new IllegalStateException("No toolbar");
        }
    }

    public void setCanBack(boolean canBack) {
        mCanBack = canBack;
    }

    /**
     * Both setTitle overrides bypass the action bar title and write straight to the custom
     * TextView.
     */
    @Override
    public void setTitle(CharSequence title) {
        mTvTitle.setText(title);
    }

    @Override
    public void setTitleColor(int textColor) {
        mTvTitle.setTextColor(textColor);
    }

    @Override
    public void setTitle(int titleId) {
        mTvTitle.setText(titleId);
    }

    public void setTitleSize(float size) {
        // The size is read as sp, so 18 gives 18sp scaled by the user's font setting.
        mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onback();
                break;
            default:
                break;
        }
        // A home press still reaches super, so the return value is whatever the superclass gives
        // and is not forced to true.
        return super.onOptionsItemSelected(item);
    }

    /**
     * A registered listener fully replaces onBackPressed; the default back behaviour runs only
     * when no listener is set.
     */
    protected void onback() {
        if (mOnTopBackPressListener != null) {
            mOnTopBackPressListener.onTopBackPressed();
        } else {
            onBackPressed();
        }
    }

    public void setOnTopBackPressListener(OnTopBackPressListener listener) {
        mOnTopBackPressListener = listener;
    }

    protected void setAppBarAlpha(float alpha) {
        mAppBar.setAlpha(alpha);
    }

    public void hideToolbar(){
        mToolbar.setVisibility(View.GONE);
    }

    public void ShowToolbar(){
        mToolbar.setVisibility(View.VISIBLE);
    }

    public void setToolbarRightText(String str){
        // Null or empty text hides the view and leaves its old text in place, so
        // getToolbarRightText can still return that old text.
        if (TextUtils.isEmpty(str)) {
            toolBarRightText.setVisibility(View.GONE);
            return;
        }

        toolBarRightText.setVisibility(View.VISIBLE);

        toolBarRightText.setText(str);
    }

    public void setToolbarRightTextListener(View.OnClickListener l){
        toolBarRightText.setOnClickListener(l);
    }


    public String getToolbarRightText(){
        return toolBarRightText.getText().toString().trim();
    }

    /**
     * resId is set as the background rather than the text; nothing in this class hides the left
     * view again afterwards.
     */
    public void setToolbarLeftIcon(int resId){
        toolBarLeftText.setVisibility(View.VISIBLE);
        toolBarLeftText.setBackgroundResource(resId);
        toolBarLeftText.setClickable(true);
    }

    public void setToolbarLeftTextListener(View.OnClickListener l){
        toolBarLeftText.setOnClickListener(l);
    }



    public interface OnTopBackPressListener {
        void onTopBackPressed();
    }

}
