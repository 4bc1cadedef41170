package com.jalvofen.ipc.gallery.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A RecyclerView adapter over a list that subclasses bind through getLayoutId, newInstanceHolder
 * and onViewBind. The list given to setData is kept as it is, so the owner may change it and
 * call notifyDataSetChanged.
 */
public abstract class SimpleRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected Context mContext;
    protected OnItemClickListener mOnItemClickListener;
    private List<T> mData;

    public SimpleRecyclerAdapter(Context context) {
        mContext = context;
    }

    protected abstract int getLayoutId();

    protected abstract VH newInstanceHolder(View view);

    protected abstract void onViewBind(VH holder, int position, T data);

    public void setData(List<T> data) {
        mData = data;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(getLayoutId(), parent, false);
        return newInstanceHolder(view);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onViewBind(holder, position, mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
