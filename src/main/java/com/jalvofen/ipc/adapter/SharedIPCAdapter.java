/*
 * Lists share entries, each showing the account id up to its first underscore, and passes taps on
 * the delete icon to the host as child clicks.
 */
package com.jalvofen.ipc.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galvarix.galvarix_api.bean.ShareBean;
import com.jalvofen.ipc.R;

public class SharedIPCAdapter extends BaseQuickAdapter<ShareBean, BaseViewHolder> {

    public SharedIPCAdapter() {
        super(R.layout.item_shared_ipc);
    }

    @Override
    protected void convert(final BaseViewHolder helper, final ShareBean item) {
        // Keeps the text before the first underscore, e.g. "abc_123" gives "abc".
        helper.setText(R.id.shared_account,item.getUserid().substring(0,item.getUserid().indexOf("_")));
        helper.addOnClickListener(R.id.delete_share_account);

    }


}
