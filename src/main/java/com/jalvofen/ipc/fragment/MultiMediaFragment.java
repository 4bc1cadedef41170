/*
 * Two-tab media browser: a picture tab and a video tab above a ViewPager whose two pages are
 * FolderFragment instances, with the image page at index 0 and the video page at index 1. Tapping
 * a tab sets the pager page and restyles the tabs. A swipe reaches the same styling through
 * onPageSelected. Page titles come from a string-array resource. The page order in
 * getMultimediaFragmentList must match the indices used in onClick and switchFragment.
 */
package com.jalvofen.ipc.fragment;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.jalvofen.ipc.R;
import com.jalvofen.ipc.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class MultiMediaFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {
    @BindView(R.id.tv_picture_tab)
    TextView mPictureTab;

    @BindView(R.id.tv_video_tab)
    TextView mVideoTab;

    @BindView(R.id.view_pager)
    ViewPager mViewPagerContent;


    /**
     * Passes an empty argument bundle. The fragment needs no parameters.
     */
    public static MultiMediaFragment newInstance(){
        Bundle args = new Bundle();
        MultiMediaFragment fragment = new MultiMediaFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_multi_media;
    }

    @Override
    protected void initViewPresenter() {
        mPictureTab.setOnClickListener(this);
        mVideoTab.setOnClickListener(this);
        mViewPagerContent.setOnPageChangeListener(this);
        // The child fragment manager nests the folder pages inside this fragment, so they live and
        // die with it.
        FragmentAdapter fragmentAdapter = new FragmentAdapter(getChildFragmentManager(), getMultimediaFragmentList(),getMultimediaTableLayoutTitleList());
        mViewPagerContent.setAdapter(fragmentAdapter);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_picture_tab:
                // setCurrentItem does not report a selection when the page is already current, so
                // switchFragment is called directly to keep the styling right either way.
                mViewPagerContent.setCurrentItem(0);
                switchFragment(0);
                break;
            case R.id.tv_video_tab:
                mViewPagerContent.setCurrentItem(1);
                switchFragment(1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        switchFragment(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Index 0 highlights the picture tab and dims the video tab, and 1 does the reverse. Any other
     * index leaves both tabs unchanged.
     */
    private void switchFragment(int position) {
        switch (position) {
            case 0:
                mPictureTab.setTextColor(getResources().getColor(R.color.white));
                mPictureTab.setBackgroundResource(R.drawable.multi_media_switch_left_sel);
                mVideoTab.setTextColor(getResources().getColor(R.color.text_color_black_normal));
                mVideoTab.setBackgroundResource(R.drawable.multi_media_switch_right_unsel);
                break;
            case 1:
                mVideoTab.setTextColor(getResources().getColor(R.color.white));
                mVideoTab.setBackgroundResource(R.drawable.multi_media_switch_right_sel);
                mPictureTab.setTextColor(getResources().getColor(R.color.text_color_black_normal));
                mPictureTab.setBackgroundResource(R.drawable.multi_media_switch_left_unsel);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the two pages with their type bundles already set, image first then video.
     * FolderFragment throws if a page lacks its bundle.
     */
    private List<Fragment> getMultimediaFragmentList(){
        List<Fragment> list = new ArrayList<>();
        Fragment imageFolderFragment = new FolderFragment();
        imageFolderFragment.setArguments(FolderFragment.setImageFolderFragmentBundle());
        list.add(imageFolderFragment);

        Fragment videoFolderFragment = new FolderFragment();
        videoFolderFragment.setArguments(FolderFragment.setVideoFolderFragmentBundle());
        list.add(videoFolderFragment);
        return list;
    }

    private List<String> getMultimediaTableLayoutTitleList(){
        // Each array entry is a string resource id. An entry that is not a resource makes
        // getResourceId return the default 0, and getString then throws.
        TypedArray nameArray = getResources().obtainTypedArray(R.array.multimedia_table_layout_title);
        List<String> list = new ArrayList<>();
        for (int i = 0; i < nameArray.length(); i++) {
            list.add(getResources().getString(nameArray.getResourceId(i, 0)));
        }
        // recycle returns the TypedArray to the system. It must come after the last read.
        nameArray.recycle();
        return list;
    }

    /**
     * Serves prebuilt fragment instances by position. The titles list needs at least as many
     * entries as there are fragments, or getPageTitle throws for the missing positions.
     */
    public class FragmentAdapter extends FragmentStatePagerAdapter {

        private List<Fragment> mFragments;
        private List<String> mTitles;

        public FragmentAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
            super(fm);
            this.mFragments = fragments;
            this.mTitles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles.get(position);
        }
    }
}
