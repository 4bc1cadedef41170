/*
 * Binds shareable device rows, each with a name, a serial number and a checkbox. Checkbox state
 * lives in a map keyed by the device serial, not by row position, so it survives recycling and
 * reordering. Click handlers record a box's state after it changes (a tap on the row toggles it). getMap() exposes the live
 * selection, and setMap() replaces it and rebinds every row.
 */
package com.jalvofen.ipc.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galvarix.galvarix_api.bean.DevicesBean;
import com.jalvofen.ipc.R;
import com.jalvofen.ipc.bean.DeviceItemBean;

import java.util.HashMap;
import java.util.Map;

public class SharedListAdapter extends BaseQuickAdapter<DeviceItemBean, BaseViewHolder> {
    /**
     * Holds only checked serials, each mapped to true; unchecked devices have no entry.
     */
    private Map<String,Boolean> map = new HashMap<>();

    public SharedListAdapter(){
        super(R.layout.item_shared_device);
    }

    @Override
    protected void convert(final BaseViewHolder helper, DeviceItemBean itemBean) {
        final DevicesBean item = itemBean.getDevicesBean();
        final Context context = helper.itemView.getContext();
        //第一步，获得复用性CheckBox，并进行Tag
        final CheckBox checkBox = helper.getView(R.id.share_device_checkbox);
        final String tag= String.valueOf(item.getSn()) ;
        checkBox.setTag(tag);
        //第二步，获得该条目应似的状态
        checkBox.setChecked(false);
        helper.setText(R.id.shared_device_name,context.getString(R.string.device_id)+item.getName()) ;
        helper.setText(R.id.shared_device_sn,context.getString(R.string.sn_num)+" :"+ item.getSn());

        //第二步，在该条目下，给它设置当前条目的数据即可
        if (map.containsKey(tag)) {
            //根据键值取出value值
            checkBox.setChecked(map.get(tag));
        } else {
            //如果checked内为空，说明该条目是空的，设置为false
            //假如该条目在化map中被移除了，然后复用了，给这个条目设置false
            checkBox.setChecked(false);
        }

        // Tapping the row itself toggles the checkbox, then records its new state.
        helper.getView(R.id.share_device_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox.toggle();
                if (checkBox.isChecked()) {//判断当前是否被选中
                    map.put(tag, true);//选中后把对应条目的位置设为“true”
                } else {
                    map.remove(tag);//反选，就删除这个map直接给插入一个默认false，而是清除掉，节省内存
                }
            }
        });
        //第三步，根据标志位的选中状态，更新map
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox has already toggled when its click listener runs, so this reads the
                // new state.
                if (checkBox.isChecked()) {//判断当前是否被选中
                    map.put(tag, true);//选中后把对应条目的位置设为“true”
                } else {
                    map.remove(tag);//反选，就删除这个map直接给插入一个默认false，而是清除掉，节省内存
                }
            }
        });


    }

    /**
     * Returns the live map, not a copy, so callers' changes affect the next bind.
     */
    public Map<String, Boolean> getMap() {
        return map;
    }

    /**
     * Copies entries in rather than keeping the caller's map. Calling setMap(getMap()) clears the
     * shared map before the copy, leaving it empty.
     */
    public void setMap(Map<String, Boolean> map) {//导入新的map数据
        this.map.clear();//先清空
        this.map.putAll(map);//将传递过来的map填满
        notifyDataSetChanged();  //通知数据刷新
    }

}
