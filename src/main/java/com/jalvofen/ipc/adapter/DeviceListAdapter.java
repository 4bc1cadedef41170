/*
 * Binds device rows for a list with two row layouts, which share one bind routine. Each row loads
 * the device cover with Glide into a RoundedImageView. It shows the device name, replacing one
 * stored literal with a localized string, and picks an online or offline badge in the language
 * read when the adapter was built. Taps on the delete icon and the cover image are passed to the
 * host as child clicks.
 */
package com.jalvofen.ipc.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galvarix.galvarix_api.bean.DevicesBean;
import com.jalvofen.ipc.R;
import com.jalvofen.ipc.bean.DeviceItemBean;
import com.jalvofen.ipc.util.AppUtil;
import com.jalvofen.ipc.widget.RoundedImageView;

public class DeviceListAdapter extends BaseMultiItemQuickAdapter<DeviceItemBean, BaseViewHolder> {
    /**
     * Read once at construction, so later language changes do not alter the badges until a new
     * adapter is made.
     */
    private int mLanguageType =AppUtil.checkLanguage();
    public DeviceListAdapter() {
        // Starts with no data; rows arrive through the base adapter's data-setting calls.
        super(null);
        // Each item's type value must be 1 or 2 to get a layout and a binding.
        addItemType(1, R.layout.item_device_list_small);
        addItemType(2, R.layout.item_device_list_wide);
    }

    @Override
    protected void convert(BaseViewHolder helper, DeviceItemBean item) {
        final DevicesBean bean = item.getDevicesBean();
        final Context context=helper.itemView.getContext();
        // Both types fall through to the same code; any other type is left unbound.
        switch (helper.getItemViewType()) {
            case 1://IPC设备
            case 2:
                // Registers the id so the adapter's item-child click listener receives taps on it.
                helper.addOnClickListener(R.id.iv_delete_ipc);
                helper.addOnClickListener(R.id.iv_device_list_item_device_image_recycler);
                final RoundedImageView deviceImage=helper.getView(R.id.iv_device_list_item_device_image_recycler);
                Glide.with(context).
                    load(bean.getDeviceCoverPath())
                    .placeholder(R.mipmap.set_list_default_pic)
                    .error(R.mipmap.set_list_default_pic)
                    .into(new ImageViewTarget<GlideDrawable>(deviceImage) {
                      @Override
                      protected  void  setResource(GlideDrawable resource){
                          deviceImage.setImageDrawable(resource);
                      }
                      @Override
                      public  void  onLoadStarted(Drawable  placeholder){
                          super.onLoadStarted(placeholder);
                          deviceImage.setImageDrawable(placeholder);
                      }
                      @Override
                      public  void  onLoadFailed(Exception  e,Drawable  errorDrawable){
                          super.onLoadFailed(e,errorDrawable);
                          deviceImage.setImageDrawable(errorDrawable);
                      }
                      @Override
                      public  void  onLoadCleared(Drawable  placeholder){
                          super.onLoadCleared(placeholder);
                          deviceImage.setImageDrawable(placeholder);
                      }
                    });


                // Only a name equal to this exact literal is shown as a localized resource string;
                // all other names appear as stored.
                if (bean.getName().equals("分享设备")) {
                    helper.setText(R.id.tv_device_list_item_device_name_recycler, R.string.device_name_share_device);
                } else {
                    helper.setText(R.id.tv_device_list_item_device_name_recycler, bean.getName());
                }

                // Only the exact status "1" counts as online; any other value shows the offline
                // badge.
                if (bean.getOnlineStatus().equals("1")) {
                    // Only AppUtil.CHINA gets the unsuffixed images; every other language uses the
                    // _en variants.
                    if (mLanguageType == AppUtil.CHINA) {
                        helper.setImageResource(R.id.iv_online_state, R.mipmap.mainmenu_online);
                    } else {
                        helper.setImageResource(R.id.iv_online_state, R.mipmap.mainmenu_online_en);
                    }
                } else {
                    if (mLanguageType == AppUtil.CHINA) {
                        helper.setImageResource(R.id.iv_online_state, R.mipmap.mainmenu_offline);
                    } else {
                        helper.setImageResource(R.id.iv_online_state, R.mipmap.mainmenu_offline_en);
                    }
                }
                break;
        }

    }
}
