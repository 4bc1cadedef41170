/*
 * Plays one video URL in a PlayerView placed inside the layout's player container. The static
 * starter packs the URL, touch flag and title into the intent. initViewPresenter reads them back,
 * then builds and starts the player. Lifecycle, configuration and back events are forwarded to the
 * player. On destroy, if the screen was opened with the notification action while the home screen
 * is not in the foreground, it opens the main activity.
 */
package com.jalvofen.ipc.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.dou361.ijkplayer.listener.OnPlayerBackListener;
import com.dou361.ijkplayer.listener.OnShowThumbnailListener;
import com.dou361.ijkplayer.widget.PlayerView;
import com.socks.library.KLog;
import com.jalvofen.ipc.IPCApplication;
import com.jalvofen.ipc.R;
import com.jalvofen.ipc.base.ToolbarActivity;
import com.jalvofen.ipc.util.AppUtil;
import com.jalvofen.ipc.util.SharedPreferenceUtil;

public class IjkPlayerActivity extends ToolbarActivity {
    public static final String VIDEO_URL = "view_url";
    public static final String PLAYER_TITLE = "player_title";
    /**
     * Boolean extra whose true value is passed to forbidTouch, whatever the key's text suggests.
     */
    public static final String FORBID_TOUCH = "can_touch";

    protected Toolbar mToolbar;
    private PlayerView player;
    private LinearLayout rootView;

    /**
     * Callers must pass a non-empty URL for playback; a null or empty title falls back to a
     * default string.
     */
    public static void startIjkPlayerActivity(Context context, String url, boolean forbid_touch, String title) {
        Intent intent = new Intent();
        intent.putExtra(VIDEO_URL, url);
        intent.putExtra(FORBID_TOUCH, forbid_touch);
        intent.putExtra(PLAYER_TITLE, title);
        intent.setClass(context, IjkPlayerActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_ijk_player;
    }

    @Override
    protected void initViewPresenter(Bundle savedInstanceState) {
        // Computed first because the builder's setLanguage needs it.
        boolean isChina = isChinese();
        setCanBack(true);

        String title = getIntent().getStringExtra(PLAYER_TITLE);
        // A missing or empty title extra falls back to the record_video string.
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.record_video);
        }
        setTitle(title);
        //获取从上一界面传递过来需要播放的地址
        String url = getIntent().getStringExtra(VIDEO_URL);
        KLog.d("play url  :" + url);
        // Defaults to false when the extra is absent, so touch stays enabled.
        boolean forbid_touch = getIntent().getBooleanExtra(FORBID_TOUCH, false);

        rootView = findViewById(R.id.player_layout);
        // The builder settings must be in place before startPlay, which comes after setPlaySource
        // so the source is known when playback begins.
        player = new PlayerView(this, rootView)
                .setTitle("")
                .setScaleType(1)
                .forbidTouch(forbid_touch)
                .hideSteam(true)
                .hideCenterPlayer(true)
                .setLanguage(isChina)
                .showThumbnail(new OnShowThumbnailListener() {
                    @Override
                    public void onShowThumbnail(ImageView ivThumbnail) {
                        // The thumbnail is always the default list picture, which is also used as
                        // the placeholder and error image.
                        Glide.with(IjkPlayerActivity.this)
                                .load(R.mipmap.set_list_default_pic)
                                .placeholder(R.mipmap.set_list_default_pic)
                                .error(R.mipmap.set_list_default_pic)
                                .into(ivThumbnail);
                    }
                })
                .setPlaySource(url)
                .setPlayerBackListener(new OnPlayerBackListener() {
                    @Override
                    public void onPlayerBack() {
                        // The player's own back control closes this activity.
                        finish();
                    }
                })
                .startPlay();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null guard skips forwarding while no player has been built.
        if (player != null) {
            player.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (player != null) {
            player.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.onDestroy();
        }

        // getAction is checked for null before equals, because an intent built by
        // startIjkPlayerActivity carries no action.
        if (getIntent().getAction() != null && getIntent().getAction().equals("com.jalvofen.ipc.util.NotificationUtil")
                && IPCApplication.bHomeForeground == false)
        {
            Intent intent = new Intent(this, MobileMainActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (player != null) {
            player.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onBackPressed() {
        // The player handles back first, for example to leave its own state. Only when it returns
        // false does the activity's default back behaviour run.
        if (player == null || !player.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * A stored language overrides the region. For example, an empty language with region CHINA
     * gives true, while a stored "fr" matches neither branch and reaches the final false.
     */
    private boolean isChinese(){
        int region = AppUtil.getUserRegion();
        // Returns an empty string when no language has been saved, which sends the decision to the
        // region checks.
        String language = SharedPreferenceUtil.getString("language", "language", "");
        if (language.equals("zh") || (TextUtils.isEmpty(language) && region == AppUtil.CHINA)) {
            return true;
        } else if (language.equals("en") || (TextUtils.isEmpty(language) && region == AppUtil.NO_CHINA)) {
            return false;
        }

        return false;
    }
}
