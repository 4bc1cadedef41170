/*
 * Shows WifiBean entries in a RecyclerView, one row per entry. Each row has a lock icon for
 * secured networks, a name whose suffix and color follow the connection state, and a signal icon
 * by level. The list is kept by reference, so callers change it and then notify the adapter. A tap
 * on a row goes to the listener from setOnItemClickListener, which must be set before any tap
 * because it is called without a null check.
 */
package com.jalvofen.ipc.fragment.adddevicebyap;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvofen.ipc.R;
import com.jalvofen.ipc.util.WifiSupport;

import java.util.List;

public class WifiListAdapter extends RecyclerView.Adapter<WifiListAdapter.MyViewHolder> {
    private List<WifiBean> resultList;
    private Context mContext;

    /**
     * Called on each row tap; null until setOnItemClickListener runs.
     */
    private onItemClickListener onItemClickListener;

    public void setOnItemClickListener(onItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public WifiListAdapter(Context context, List<WifiBean> resultList) {
        this.mContext = context;
        this.resultList = resultList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false so RecyclerView adds the row itself while the layout params still
        // come from the parent.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_add_device_ap, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final WifiBean bean = resultList.get(position);
        // Open networks hide the lock icon and every other cipher shows it. Both branches set
        // visibility because a recycled holder keeps the previous row's state.
        if (WifiSupport.getWifiCipher(bean.getCapabilities()) == WifiSupport.WifiCipherType.WIFICIPHER_NOPASS) {
            holder.passImage.setVisibility(View.GONE);
        } else {
            holder.passImage.setVisibility(View.VISIBLE);
        }

        // -1: other, 0: connecting, 1: connected
        switch (bean.getState()) {
            // A state outside -1, 0 and 1 matches no case, so the recycled holder keeps the old
            // row's text and color.
            case -1:
                holder.tvItemWifiName.setText(bean.getWifiName());
                holder.tvItemWifiName.setTextColor(mContext.getResources().getColor(R.color.read_and_agree_text_color));
                break;
            case 0:
                holder.tvItemWifiName.setText(bean.getWifiName() + mContext.getString(R.string.wifi_connectting));
                holder.tvItemWifiName.setTextColor(mContext.getResources().getColor(R.color.color_blue));
                break;
            case 1:
                holder.tvItemWifiName.setText(bean.getWifiName() + mContext.getString(R.string.wifi_connected));
                holder.tvItemWifiName.setTextColor(mContext.getResources().getColor(R.color.color_blue));
                break;
        }
        // Levels 1 to 4 pick a signal image; any other level leaves the image from the row last
        // bound to this holder.
        switch (bean.getLevel()) {
            case 1:
                holder.signalImage.setImageResource(R.mipmap.ap_add_ipc_pic_step4_wifi_1);
                break;
            case 2:
                holder.signalImage.setImageResource(R.mipmap.ap_add_ipc_pic_step4_wifi_2);
                break;
            case 3:
                holder.signalImage.setImageResource(R.mipmap.ap_add_ipc_pic_step4_wifi_3);
                break;
            case 4:
                holder.signalImage.setImageResource(R.mipmap.ap_add_ipc_pic_step4_wifi_4);
                break;
        }
        // A fresh listener is set on every bind, capturing this bind's position and bean, so a
        // reused holder reports its current row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(v, position, bean);
            }
        });
    }


    @Override
    public int getItemCount() {
        return resultList.size();
    }

    /**
     * Looks up the three row views once per holder so binding does not search the view tree again.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvItemWifiName;
        ImageView passImage;
        ImageView signalImage;
        View itemView;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            tvItemWifiName = itemView.findViewById(R.id.tv_item_wifi_name);
            passImage = itemView.findViewById(R.id.wifi_password_image);
            signalImage = itemView.findViewById(R.id.wifi_single_image);
        }
    }

    /**
     * Receives the tapped row view, the position it had when it was bound, and its WifiBean.
     */
    public interface onItemClickListener {
        void onItemClick(View view, int position, WifiBean wifiBean);
    }
}
