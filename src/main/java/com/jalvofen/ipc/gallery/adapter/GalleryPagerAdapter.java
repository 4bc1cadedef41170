/*
 * Feeds a ViewPager with one ImageView per file, loaded through Glide, and tells a single listener
 * of taps. Pages are built fresh in instantiateItem and removed in destroyItem; the view itself
 * serves as the page key, so isViewFromObject is a plain identity test.
 */
package com.jalvofen.ipc.gallery.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalvofen.ipc.R;

import java.io.File;
import java.util.List;

/**
 * One full-size picture per page; a tap on a page is reported to the listener. The list given
 * to setDatas is kept as it is.
 */
public class GalleryPagerAdapter extends PagerAdapter {

    private final Context mContext;
    private List<File> mDatas;
    private OnItemClickListener mOnItemClickListener;

    public GalleryPagerAdapter(Context context) {
        mContext = context;
    }

    public void setDatas(List<File> datas) {
        mDatas = datas;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public int getCount() {
        // With no list set the pager shows zero pages, so instantiateItem, which reads mDatas, is
        // not asked for any.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The same default picture stands in while loading and when loading fails.
        Glide.with(mContext).load(mDatas.get(position))
                .placeholder(R.mipmap.set_list_default_pic).error(R.mipmap.set_list_default_pic)
                .into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after pages exist still receives
                // taps; with none set, taps do nothing.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick();
                }
            }
        });
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public interface OnItemClickListener {
        void onItemClick();
    }
}
