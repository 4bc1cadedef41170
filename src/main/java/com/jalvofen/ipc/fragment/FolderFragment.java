/*
 * Shows either the image or the video media folders as a grid, depending on the "type" argument,
 * which must be set before the view is built. initViewPresenter reads that argument, sets up a
 * four-column grid, starts the folder scan with this fragment as the listener, and registers for
 * EventBus events. Results come back through onObtainSuccess, which either loads and expands the
 * list or shows an empty view chosen by the app language. A successful file-delete event reruns
 * the same scan so the grid follows the deletion, and onDestroyView ends the EventBus
 * registration.
 */
package com.jalvofen.ipc.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.jalvofen.ipc.R;
import com.jalvofen.ipc.base.BaseFragment;
import com.jalvofen.ipc.event.DeleteFileMessageEvent;
import com.jalvofen.ipc.fragment.mulmedia.adapter.MultimediaAdapter;
import com.jalvofen.ipc.fragment.mulmedia.control.MultiMediaScanManager;
import com.jalvofen.ipc.util.AppUtil;
import com.jalvofen.ipc.util.SDCardUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FolderFragment extends BaseFragment implements MultiMediaScanManager.MultimediaFolderListener {
    public static final String BUNDLE_VALUE_IMAGE = "image";
    public static final String BUNDLE_VALUE_VIDEO = "video";
    public static final String VIDEO_MIME_TYPE = "video/*";
    private static final String BUNDLE_KEY = "type";
    private String mFragmentType;
    @BindView(R.id.recycler_view__multimedia_image_list)
    RecyclerView mRecyclerView;
    private MultimediaAdapter mAdapter;
    private View nodataEn;
    private View nodataCh;

    /**
     * Builds the argument bundle that makes a new FolderFragment list image folders from the photo
     * save root.
     */
    public static Bundle setImageFolderFragmentBundle(){
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY, BUNDLE_VALUE_IMAGE);
        return bundle;
    }

    /**
     * Builds the argument bundle that makes a new FolderFragment list video folders from the video
     * save root.
     */
    public static Bundle setVideoFolderFragmentBundle(){
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY, BUNDLE_VALUE_VIDEO);
        return bundle;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_multimedia_folder;
    }

    @Override
    protected void initViewPresenter() {
        // A missing bundle or a missing "type" key both give null here, so either case fails fast
        // below rather than later.
        mFragmentType = (getArguments() == null) ? null : getArguments().getString(BUNDLE_KEY);
        if (mFragmentType == null){
            // Thrown when the fragment was created without one of the two bundle helpers. A type
            // string that is neither value passes this check but never starts a scan.
            throw new NullPointerException("####### please set FolderFragment argument!!!!!!");
        }
        mAdapter = new MultimediaAdapter(getActivity());
        // Four columns per row. Through the lookup below, items that are not type 11 take all four
        // columns, so they sit on a row of their own.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // item view type 11 takes one cell, every other type spans the whole row
                return mAdapter.getItemViewType(position) == 11 ? 1 : gridLayoutManager.getSpanCount();
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        // Both empty views are inflated against the list's parent to get its layout params, but
        // they are not attached. onObtainSuccess picks one of them per call.
        nodataEn = getActivity().getLayoutInflater().inflate(R.layout.no_media_data_en, (ViewGroup) mRecyclerView.getParent(), false);
        nodataCh = getActivity().getLayoutInflater().inflate(R.layout.no_media_data_cn, (ViewGroup) mRecyclerView.getParent(), false);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        // The branch picks both the scan kind and its root path, so image and video pages read
        // separate directories.
        if (mFragmentType.equals(BUNDLE_VALUE_IMAGE)){
            MultiMediaScanManager.getMultimediaFolderInfo("image", SDCardUtil.getPhototSaveRootPath(), this);
        } else if (mFragmentType.equals(BUNDLE_VALUE_VIDEO)){
            MultiMediaScanManager.getMultimediaFolderInfo("video", SDCardUtil.getVideoSaveRootPath(), this);
        }
        // Registered only after the adapter and views exist, since a delete event triggers a
        // rescan whose result writes into mAdapter.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteFileMessageEvent(DeleteFileMessageEvent event){
        DeleteFileMessageEvent.EVENT_TYPE eventType = event.getEventType();
        // Only a successful delete causes a rescan. Other event types leave the grid as it is.
        if (eventType == DeleteFileMessageEvent.EVENT_TYPE.DELETE_FILE_SUCCESS){
            if (mFragmentType.equals(BUNDLE_VALUE_IMAGE)){
                MultiMediaScanManager.getMultimediaFolderInfo("image", SDCardUtil.getPhototSaveRootPath(), this);
            } else if (mFragmentType.equals(BUNDLE_VALUE_VIDEO)){
                MultiMediaScanManager.getMultimediaFolderInfo("video", SDCardUtil.getVideoSaveRootPath(), this);
            }
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onObtainStart() {

    }

    @Override
    public void onObtainError() {

    }

    @Override
    public void onObtainSuccess(List<MultiItemEntity> itemEntityList) {
        // A null result and an empty result are handled the same way.
        if (itemEntityList == null || itemEntityList.size() == 0){
            // The Chinese empty view is used only when AppUtil reports CHINA. Every other language
            // gets the English one.
            if (AppUtil.checkLanguage() == AppUtil.CHINA) {
                mAdapter.setEmptyView(nodataCh);
            } else {
                mAdapter.setEmptyView(nodataEn);
            }
            // Clearing the data leaves the adapter with no items, so the empty view set just above
            // is what is displayed.
            mAdapter.setNewData(null);
        }else {
            mAdapter.setNewData(itemEntityList);
            // Expands every expandable entry so its children show without a tap.
            mAdapter.expandAll();
        }

    }

    @Override
    public void onDestroyView() {
        // Unregistering here stops delete events from reaching a fragment whose view and adapter
        // are gone.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
