/*
 * Displays scanned media as collapsible groups. Header rows (view type 10) hold a
 * MultimediaTitleInfo with a name and a count, and item rows (view type 11) hold a MultimediaInfo
 * whose thumbnail is loaded from its file path. Tapping a header expands or collapses it, and
 * tapping an item opens the gallery for images or the player for videos. A long press on either
 * kind of row asks for confirmation, then removes the row, deletes the files on disk and updates
 * the parent's count. Once no rows remain, it shows an empty view that matches the device
 * language.
 */
package com.jalvofen.ipc.fragment.mulmedia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.IExpandable;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.socks.library.KLog;
import com.jalvofen.ipc.R;
import com.jalvofen.ipc.activity.IjkPlayerActivity;
import com.jalvofen.ipc.fragment.mulmedia.bean.MultimediaInfo;
import com.jalvofen.ipc.fragment.mulmedia.bean.MultimediaTitleInfo;
import com.jalvofen.ipc.gallery.GalleryActivity;
import com.jalvofen.ipc.util.AppUtil;
import com.jalvofen.ipc.widget.common.SureCancelDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MultimediaAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    private Context mContext;
    /**
     * Index of the tapped image within its group. changeToFile writes it just before it is passed
     * to the gallery, and it keeps its previous value if no path matches.
     */
    private int mSelectedIndex = 0;
    /**
     * Both empty-state views are inflated once here, and checkNoData picks one according to the
     * device language.
     */
    private View nodataEn;
    private View nodataCh;


    public MultimediaAdapter(Context context) {
        // The adapter starts with no data. The view type read in convert selects the layout
        // registered by addItemType, so 10 means a header row and 11 means a media row.
        super(null);
        this.mContext = context;

        addItemType(10, R.layout.media_list_item_title);
        addItemType(11, R.layout.media_list_item);
        nodataEn = LayoutInflater.from(mContext).inflate(R.layout.no_media_data_en, null, false);
        nodataCh = LayoutInflater.from(mContext).inflate(R.layout.no_media_data_cn, null, false);
    }

    @Override
    protected void convert(final BaseViewHolder holder, MultiItemEntity item) {
        switch (holder.getItemViewType()) {
            case 10:
                final MultimediaTitleInfo titleInfo = (MultimediaTitleInfo) item;
                holder.setText(R.id.titleName, titleInfo.getName())
                        .setText(R.id.titleCount, "" + titleInfo.getCount())
                        .setImageResource(R.id.titleArrow, titleInfo.isExpanded() ? R.mipmap.icon_arrow_down : R.mipmap.icon_arrow_right);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time, not at bind time, because expanding,
                        // collapsing and deleting shift rows after this holder was bound.
                        int pos = holder.getAdapterPosition();
                        if (titleInfo.isExpanded())
                            collapse(pos);
                        else
                            expand(pos);

                    }
                });
                // An expanded header hides its divider because its items follow directly. A
                // collapsed header shows the divider unless it is the last row, in which case the
                // divider is left as the layout or a recycled view set it.
                if (titleInfo.isExpanded()) {
                    holder.setVisible(R.id.divider, false);
                } else if (holder.getAdapterPosition() != getItemCount() - 1) {
                    holder.setVisible(R.id.divider, true);
                }

                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int pos = holder.getAdapterPosition();
                        showDeleteConfirmDialog(pos);
                        return true;
                    }
                });
                break;

            case 11:
                final MultimediaInfo bean = (MultimediaInfo) item;

                Glide.with(mContext)
                        .load(new File(bean.getPath()))
                        .placeholder(R.mipmap.set_list_default_pic)
                        .error(R.mipmap.set_list_default_pic)
                        .into((ImageView) holder.getView(R.id.media_image));
                // Media type 0 is an image, so the play overlay appears only for other types; the
                // scanner sets videos to 1.
                if (bean.getMediaType() == 0) {
                    holder.setVisible(R.id.media_play, false);
                } else {
                    holder.setVisible(R.id.media_play, true);
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(bean.getMediaType() == 0) {
                            // Java evaluates arguments left to right, so changeToFile runs and
                            // updates mSelectedIndex before that field is read for the third
                            // argument.
                            GalleryActivity.startup(mContext, changeToFile(bean), mSelectedIndex);
                        }else{
                            IjkPlayerActivity.startIjkPlayerActivity(mContext, bean.getPath(),false,
                                    transformName(bean.getName()));
                        }
                    }
                });

                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int pos = holder.getAdapterPosition();
                        showDeleteConfirmDialog(pos);
                        return true;
                    }
                });
                break;
        }
    }
    //turn the underscore-separated video file name into a display title
    private String transformName(String origin){
        // The name must have at least four underscore-separated parts, or the indexing throws
        // ArrayIndexOutOfBoundsException. For example, x_10_20_30.mp4 becomes "x 10:20:30", and
        // only the fourth part has .mp4 stripped.
        String[] strArray = origin.split("_");
        return strArray[0]+" "+strArray[1]+":"+strArray[2]+":"+strArray[3].replace(".mp4","");
    }
    /**
     * The position is captured when the dialog opens, so a confirmed removal uses the row index
     * from the moment of the long press.
     */
    private void showDeleteConfirmDialog(final int position){
        final SureCancelDialog dialog = new SureCancelDialog(mContext);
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
                removeItem(position);
                checkNoData();
            }
        });
        dialog.show();
    }
    /**
     * Runs after each confirmed removal. Only when the data list is empty does it install the
     * Chinese or English empty view and reset the data with setNewData(null).
     */
    private void checkNoData(){
       if(getData().size() == 0){
           if(AppUtil.checkLanguage() == AppUtil.CHINA){
               setEmptyView(nodataCh);

           }else{
               setEmptyView(nodataEn);
           }
           setNewData(null);
       }
    }

    /**
     * Positions outside the data list are ignored. A header first has its child rows cleared and
     * their files deleted, so the header still sits at position when super.remove drops it. For a
     * media item, removeDataFromParent decrements the owning group's count and deletes its file.
     */
    private void removeItem(int position) {
        if (mData == null || position < 0 || position >= mData.size()) {
            return;
        }
        MultiItemEntity entity = mData.get(position);
        if (entity instanceof MultimediaTitleInfo) {
            removeAllChild((IExpandable) entity, position);
        }

        removeDataFromParent(entity);
        super.remove(position);
    }

    protected void removeDataFromParent(MultiItemEntity child) {
        // A negative result means no parent row was found, and then nothing is changed or deleted.
        int position = getParentPosition(child);
        if (position >= 0) {
            MultimediaTitleInfo titleInfo = (MultimediaTitleInfo) mData.get(position);
            // The header's count is decremented and the header rebound so its count text matches
            // the remaining items.
            titleInfo.setCount(titleInfo.getCount() - 1);
            notifyItemChanged(position);

            IExpandable parent = (IExpandable) mData.get(position);
            parent.getSubItems().remove(child);
            //delete file
            if (child instanceof MultimediaInfo) {
                File file = new File(((MultimediaInfo) child).getPath());
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * remove all children
     *
     * @param parent         the parent item
     * @param parentPosition The parent position who be removed all children
     */
    protected void removeAllChild(IExpandable parent, int parentPosition) {
        List<MultiItemEntity> children = parent.getSubItems();

        if (children == null || children.size() == 0)
            return;

        int childSize = children.size();
        // Each removal at parentPosition + 1 shifts the next child into that slot, so childSize
        // removals clear exactly the group's rows. For example, a header at 3 with children at 4
        // and 5 removes row 4 twice.
        for (int i = 0; i < childSize; i++) {
            // a collapsed group's children have no rows, but their files go too
            if (parent.isExpanded()) {
                remove(parentPosition + 1);
            }
            MultimediaInfo mediaInfo = (MultimediaInfo) children.get(i);
            //delete file
            File file = new File(mediaInfo.getPath());
            if (file.exists()) {
                file.delete();
            }
        }
    }


    //get the index and file list
    private List<File> changeToFile(MultimediaInfo bean) {
        KLog.d("====> Media click group: " + bean.getGroup());
        // The parent header is looked up in the adapter data, so the tapped item must belong to a
        // group that is present in the list.
        MultimediaTitleInfo titleInfo = (MultimediaTitleInfo)getItem(getParentPosition(bean));
        List<File> fileList = new ArrayList<>();
        List<MultimediaInfo> infoList = titleInfo.getSubItems();
        // The file list keeps the group's order. The selected index is found by case-insensitive
        // path comparison, and the last match wins if two paths differ only in case.
        for (int i = 0; i <infoList.size() ; i++) {
            fileList.add(new File(infoList.get(i).getPath()));
            if(infoList.get(i).getPath().equalsIgnoreCase(bean.getPath())){
                mSelectedIndex = i;
            }
        }
        return fileList;

    }
}
