/*
 * Binds image files to thumbnail rows in a RecyclerView. Each image is loaded with Glide, and a
 * selection mark shows on the row whose position equals mSelected. setSelected stores the index
 * and redraws every row, so the mark moves to the new position. Row clicks are passed with their
 * position to the listener held by the base adapter.
 */
package com.jalvofen.ipc.gallery.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalvofen.ipc.R;

import java.io.File;

public class GalleryAdapter extends SimpleRecyclerAdapter<File, GalleryAdapter.ViewHolder>{
    /**
     * Starts at 0, so the first row is marked until setSelected is called.
     */
    private int mSelected;

    public GalleryAdapter(Context context){
        super(context);
    }

    public void setSelected(int selected){
        mSelected = selected;
        notifyDataSetChanged();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_gallery_recycle_view;
    }

    @Override
    protected ViewHolder newInstanceHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void onViewBind(ViewHolder holder, final int position, File data) {
        // A default picture shows while the image loads and also replaces any file that fails to
        // load.
        Glide.with(mContext).load(new File(data.getAbsolutePath()))
                .placeholder(R.mipmap.set_list_default_pic).error(R.mipmap.set_list_default_pic)
                .into(holder.mImg);

        if (mOnItemClickListener != null) {
            // The click listener is attached only if one was set before the row is bound. It
            // captures the position the row was bound at.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(v, position);
                }
            });
        }

        // Both branches set visibility because holders are recycled, so a reused row would
        // otherwise keep a stale mark.
        if(mSelected==position){
            holder.mSelected.setVisibility(View.VISIBLE);
        }else{
            holder.mSelected.setVisibility(View.GONE);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mImg;
        View mSelected;

        public ViewHolder(View itemView) {
            super(itemView);
            mImg = itemView.findViewById(R.id.item_gallery_recycle_view_icon);
            mSelected = itemView.findViewById(R.id.item_gallery_recycle_view_select_mark);
        }
    }
}
