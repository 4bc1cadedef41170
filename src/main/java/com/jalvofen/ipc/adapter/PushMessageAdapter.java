/*
 * Binds push-message rows that show an event time, a fixed warning text and a snapshot image.
 * Outside edit mode, tapping a row plays the event's video. In edit mode, a tap toggles a checkbox
 * and reports a delete descriptor (file name plus event id) to the registered listener. Checked
 * rows are kept in the static PushMessageActivity.map, keyed by the position a row had when bound,
 * so recycled rows restore their state on rebinding. setEditable() rebinds every row to show or
 * hide the checkboxes.
 */
package com.jalvofen.ipc.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galvarix.galvarix_api.bean.MessageDeleteBean;
import com.jalvofen.ipc.R;
import com.jalvofen.ipc.activity.IjkPlayerActivity;
import com.jalvofen.ipc.activity.PushMessageActivity;
import com.jalvofen.ipc.bean.PushMessages;
import com.jalvofen.ipc.widget.JustifyTextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PushMessageAdapter extends BaseQuickAdapter<PushMessages, BaseViewHolder> {
    /**
     * Resource types are matched case-insensitively against these two strings.
     */
    private static final String MEDIA_TYPE_V = "video";
    private static final String MEDIA_TYPE_P = "pic";

    /**
     * Edit mode; it decides both checkbox visibility and what a row tap does.
     */
    private boolean bEditable = false;
    private Context mContext;
    private OnItemSelectedListener mOnItemSelectedListener;

    public PushMessageAdapter(Context ctx) {
        super(R.layout.layout_push_message_item);
        mContext = ctx;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final PushMessages item) {
        // event_time is read as epoch milliseconds and shown as four-digit year, month and day
        // separated by dots, plus a 24-hour time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        Date date = new Date(item.getEvent_time());
        final CheckBox checkBox = helper.getView(R.id.delete_checkbox);
        JustifyTextView justifyTextView = helper.getView(R.id.push_info);
        // The key is the adapter position at bind time; both click handlers and the map lookup
        // below use this same value.
        final Integer tag = helper.getAdapterPosition();
        helper.setText(R.id.push_date, sdf.format(date));
        // Every row gets the same text; nothing from the item is used.
        justifyTextView.setMText(mContext.getString(R.string.your_device) + mContext.getString(R.string.message_warning));
        // Uses the first "pic" resource; with none, the URL is empty and the placeholder or error
        // image is shown.
        Glide.with(mContext)
                .load(getImageUrl(item.getEvent_resources()))
                .asBitmap()
                .placeholder(R.mipmap.set_list_default_pic)
                .error(R.mipmap.set_list_default_pic)
                .into((ImageView) helper.getView(R.id.push_image));

        helper.getView(R.id.push_message_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!bEditable) {
                    // The first "video" resource is played, or an empty URL if none exists.
                    IjkPlayerActivity.startIjkPlayerActivity(mContext, getVideoUrl(item.getEvent_resources()), true, "");
                } else {
                    // setChecked() does not fire the checkbox's click listener, so this handler
                    // repeats the selection bookkeeping itself.
                    checkBox.setChecked(!checkBox.isChecked());
                    if (mOnItemSelectedListener != null) {
                        MessageDeleteBean delBean = new MessageDeleteBean();
                        // The file name is the last path segment, e.g. ".../events/clip.mp4" gives
                        // "clip.mp4"; with no video URL, splitting "" gives one empty element, so
                        // the name is "".
                        String[] splitUrl = getVideoUrl(item.getEvent_resources()).split("/");
                        String filename = splitUrl[splitUrl.length - 1];
                        delBean.setFilename(filename);
                        delBean.setEvent_id(item.getEvent_id());
                        if(checkBox.isChecked()){
                            // The listener gets the current adapter position, while the map uses
                            // the bind-time tag.
                            mOnItemSelectedListener.onItemSelected(helper.getAdapterPosition(), delBean);
                            PushMessageActivity.map.put(tag,true);
                        }else{
                            mOnItemSelectedListener.onItemUnSelected(helper.getAdapterPosition());
                            PushMessageActivity.map.remove(tag);
                        }
                    }
                }

            }
        });


        //第一步，将checkbox的标志设置为当前条目的位置
        checkBox.setTag(tag);
        //第二步，在该条目下，给它设置当前条目的数据即可
        if (PushMessageActivity.map.containsKey(tag)) {
            //根据键值取出value值
            checkBox.setChecked(PushMessageActivity.map.get(tag));
        } else {
            //如果checked内为空，说明该条目是空的，设置为false
            //假如该条目在化map中被移除了，然后复用了，给这个条目设置false
            checkBox.setChecked(false);
        }
        // Checkbox visibility follows the mode on every bind.
        if (bEditable) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            // Outside edit mode, each bound row unchecks its box and calls onItemClearAll(), so
            // the listener may receive several clear calls per refresh. The static map is not
            // changed here.
            checkBox.setVisibility(View.GONE);
            checkBox.setChecked(false);
            if (mOnItemSelectedListener != null) {
                mOnItemSelectedListener.onItemClearAll();
            }
        }


        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox has already flipped itself before this runs, so isChecked() gives
                // the new state.
                if (mOnItemSelectedListener != null) {
                    MessageDeleteBean delBean = new MessageDeleteBean();
                    String[] splitUrl = getVideoUrl(item.getEvent_resources()).split("/");
                    String filename = splitUrl[splitUrl.length - 1];
                    delBean.setFilename(filename);
                    delBean.setEvent_id(item.getEvent_id());
                    if(checkBox.isChecked()){
                        mOnItemSelectedListener.onItemSelected(helper.getAdapterPosition(), delBean);
                        PushMessageActivity.map.put(tag,true);
                    }else{
                        mOnItemSelectedListener.onItemUnSelected(helper.getAdapterPosition());
                        PushMessageActivity.map.remove(tag);
                    }
                }
            }
        });


    }


    /**
     * Returns the URL of the first video resource, or "" when there is none.
     */
    public String getVideoUrl(List<PushMessages.EventResources> resources) {
        String videoUrl = "";
        for (PushMessages.EventResources data : resources) {
            if (data.getType().equalsIgnoreCase(MEDIA_TYPE_V)) {
                videoUrl = data.getUrl();
                break;
            }
        }
        return videoUrl;
    }

    /**
     * Same scan for the first "pic" resource.
     */
    private String getImageUrl(List<PushMessages.EventResources> resources) {
        String imageUrl = "";
        for (PushMessages.EventResources data : resources) {
            if (data.getType().equalsIgnoreCase(MEDIA_TYPE_P)) {
                imageUrl = data.getUrl();
                break;
            }
        }
        return imageUrl;
    }

    private String getVideoName(List<PushMessages.EventResources> resources) {
        String videoName = "";
        for (PushMessages.EventResources data : resources) {
            if (data.getType().equalsIgnoreCase(MEDIA_TYPE_V)) {
                videoName = data.getName();
                break;
            }
        }
        return videoName;
    }


    public void setOnItemSelectedListener(OnItemSelectedListener itemSelectedListener) {
        mOnItemSelectedListener = itemSelectedListener;
    }

    /**
     * Rebinding every row is what shows or hides the checkboxes and, when leaving edit mode,
     * clears them.
     */
    public void setEditable(boolean editable) {
        bEditable = editable;
        notifyDataSetChanged();
    }

    public boolean isEditable() {
        return bEditable;
    }

    /**
     * Selection callbacks: position plus delete descriptor on select, position on unselect, and a
     * clear-all signal on each non-edit rebind.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(int position, MessageDeleteBean delBean);

        void onItemUnSelected(int pos);

        void onItemClearAll();
    }

}
