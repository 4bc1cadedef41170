/*
 * Shows a list of image files as a swipeable full-size pager plus a horizontal strip of
 * thumbnails, keeping both on the same index held in mSelected. The caller passes the list and
 * starting index through startup. initData uses the adapters created in initViewPresenter, so it
 * must run after it. Picking a thumbnail goes through setSelected, which moves both views, while
 * swiping the pager updates only the strip. Tapping a page slides the top and bottom bars in or
 * out, and the share and delete buttons act on the file at mSelected, with a confirmed delete
 * posting an event on the default EventBus.
 */
package com.jalvofen.ipc.gallery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalvofen.ipc.R;
import com.jalvofen.ipc.base.BaseActivity;
import com.jalvofen.ipc.event.DeleteFileMessageEvent;
import com.jalvofen.ipc.gallery.adapter.GalleryAdapter;
import com.jalvofen.ipc.gallery.adapter.GalleryPagerAdapter;
import com.jalvofen.ipc.gallery.adapter.SimpleRecyclerAdapter;
import com.jalvofen.ipc.util.EliminateWarningUtils;
import com.jalvofen.ipc.util.ShareUtils;
import com.jalvofen.ipc.widget.ViewPagerCatchException;
import com.jalvofen.ipc.widget.common.SureCancelDialog;

import java.io.File;
import java.io.Serializable;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GalleryActivity extends BaseActivity {
    private static final String KEY_IMAGES = "KEY_IMAGES";
    private static final String KEY_SELECT = "KEY_SELECT";

    @BindView(R.id.gallery_content)
    ViewPagerCatchException mPager;
    @BindView(R.id.gallery_horizontal_list)
    GalleryRecyclerView mRecyclerView;

    @BindView(R.id.top_layout)
    RelativeLayout mTopLayout;
    @BindView(R.id.bottom_layout)
    LinearLayout mBottomLayout;
    @BindView(R.id.gallery_back_btn)
    ImageButton mBackBtn;
    @BindView(R.id.gallery_share_btn)
    ImageButton mShareBtn;
    @BindView(R.id.gallery_delete_btn)
    ImageButton mDeleteBtn;

    private Animation mTopIn, mTopOut, mBottomIn, mBottomOut;
    private boolean bFullScreen = false;
    private GalleryAdapter mListAdapter;
    private GalleryPagerAdapter mPagerAdapter;

    private List<File> mImages;
    private int mSelected;

    /**
     * A null list is rejected up front. The list is cast to Serializable for putExtra, so a list
     * type that is not Serializable fails here with ClassCastException.
     */
    public static void startup(Context context, List<File> list, int selected) {
        if (list == null) {
            throw new IllegalArgumentException("list can't be null");
        }

        Intent intent = new Intent(context, GalleryActivity.class);
        intent.putExtra(KEY_SELECT, selected);
        intent.putExtra(KEY_IMAGES, (Serializable) list);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_gallery;
    }

    @Override
    protected void initData() {
        // Both adapters are given the list read here, and doDeleteAction later removes entries
        // from this same mImages.
        mImages = EliminateWarningUtils.cast(getIntent().getSerializableExtra(KEY_IMAGES));
        mListAdapter.setData(mImages);
        mPagerAdapter.setDatas(mImages);
        // Falls back to index 0 when no selection extra is present.
        setSelected(getIntent().getIntExtra(KEY_SELECT, 0));
    }

    @Override
    protected void initViewPresenter(Bundle savedInstanceState) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);

        mListAdapter = new GalleryAdapter(this);
        mRecyclerView.setAdapter(mListAdapter);
        mListAdapter.setOnItemClickListener(new SimpleRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                setSelected(position);
            }
        });

        mPagerAdapter = new GalleryPagerAdapter(this) {
            // Forces all pages to be rebuilt on notifyDataSetChanged
            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }
        };
        mPager.setAdapter(mPagerAdapter);

        mTopIn = AnimationUtils.loadAnimation(GalleryActivity.this, R.anim.trans_top_in);
        mTopOut = AnimationUtils.loadAnimation(GalleryActivity.this, R.anim.trans_top_out);
        mBottomIn = AnimationUtils.loadAnimation(GalleryActivity.this, R.anim.trans_bottom_in);
        mBottomOut = AnimationUtils.loadAnimation(GalleryActivity.this, R.anim.trans_bottom_out);

        setListener();
    }

    private void setListener() {
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // A swipe updates only the thumbnail strip. Unlike setSelected, it neither
                // rebuilds the pager pages nor calls setCurrentItem, because the pager has already
                // moved itself.
                mSelected = position;
                mListAdapter.setSelected(position);
                mRecyclerView.smoothScrollToPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        mPagerAdapter.setOnItemClickListener(new GalleryPagerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick() {
                // bFullScreen records whether the bars are currently hidden. Each tap plays the
                // opposite pair of animations and flips the flag.
                if (bFullScreen) {
                    mTopLayout.startAnimation(mTopIn);
                    mBottomLayout.startAnimation(mBottomIn);
                    bFullScreen = false;
                } else {
                    mTopLayout.startAnimation(mTopOut);
                    mBottomLayout.startAnimation(mBottomOut);
                    bFullScreen = true;
                }
            }
        });
    }

    /**
     * Single entry point for jumping to an index: it highlights the thumbnail, scrolls the strip,
     * rebuilds the pager pages and then moves the pager. The rebuild matters after a deletion,
     * since getItemPosition returns POSITION_NONE. Example: after deleting index 2 of 5,
     * setSelected(2) shows the file that was at index 3.
     */
    private void setSelected(int selected) {
        mSelected = selected;
        mListAdapter.setSelected(selected);
        mRecyclerView.smoothScrollToPosition(selected);
        mPagerAdapter.notifyDataSetChanged();
        mPager.setCurrentItem(selected);
    }

    @OnClick(R.id.gallery_back_btn)
    public void doBack() {
        onBackPressed();
    }

    @OnClick(R.id.gallery_share_btn)
    public void doShare() {
        shareCurrentImage();
    }

    @OnClick(R.id.gallery_delete_btn)
    public void doDelete() {
        showDeleteConfirmDialog();
    }

    /**
     * Shares whichever file is at mSelected, so this relies on mSelected being a valid index into
     * mImages.
     */
    private void shareCurrentImage() {
        ShareUtils.shareSingleFile(this, mImages.get(mSelected), getResources().getString(R.string.shar));
    }

    private void showDeleteConfirmDialog() {
        final SureCancelDialog dialog = new SureCancelDialog(this);
        dialog.setInfo(R.string.delete_files_prompt);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setMyOnClickListener(new SureCancelDialog.IpcDialogOnClickListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }

            @Override
            public void onSure() {
                dialog.dismiss();
                doDeleteAction();
            }
        });
        dialog.show();
    }

    private void doDeleteAction() {
        File f = mImages.get(mSelected);
        // Returns only when deletion failed and the file is still on disk. A file that was already
        // missing is still dropped from the list.
        if (!f.delete() && f.exists()) {
            return;
        }
        mImages.remove(mSelected);
        if(mImages.size()<=0){
            onBackPressed();
        }
        // When the last item was removed, the old index now equals the new size, so it is clamped
        // to the new last item. For example, deleting index 3 of 4 leaves 3 items and selects
        // index 2. Otherwise the same index now points at the file that followed.
        if (mSelected >= mImages.size() && !mImages.isEmpty()) {
            setSelected(mImages.size() - 1);
        } else {
            setSelected(mSelected);
        }
        sendDeleteFileMessage();
    }
    /**
     * The event carries only its type, not which file was removed.
     */
    private void sendDeleteFileMessage() {
        DeleteFileMessageEvent event = new DeleteFileMessageEvent();
        event.setEventType(DeleteFileMessageEvent.EVENT_TYPE.DELETE_FILE_SUCCESS);
        EventBus.getDefault().post(event);
    }
}
