/*
 * Shows the user's push messages in a paged list with pull-to-refresh, load-more and a
 * multi-select delete mode. pullDeviceEvents requests page iPageIndex of iPageSize items. A
 * refresh resets the page index to 1 and replaces the list, while load-more appends to it. Each
 * response advances iPageIndex or clears bCanRefresh, and once bCanRefresh is false load-more only
 * ends the list. The toolbar's right text toggles edit mode; selections collect in mDeleteList,
 * and doDeleteMessage deletes them on the server and then locally. pageQuit keeps late network
 * callbacks from updating views after onDestroy.
 */
package com.jalvofen.ipc.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.loadmore.SimpleLoadMoreView;
import com.google.gson.Gson;
import com.galvarix.galvarix_api.MKApi;
import com.galvarix.galvarix_api.bean.BaseData;
import com.galvarix.galvarix_api.bean.MessageDeleteBean;
import com.galvarix.galvarix_api.bean.PushMessageBean;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.jalvofen.ipc.R;
import com.jalvofen.ipc.adapter.PushMessageAdapter;
import com.jalvofen.ipc.base.ToolbarActivity;
import com.jalvofen.ipc.bean.MessageDeleteList;
import com.jalvofen.ipc.bean.PushMessageResult;
import com.jalvofen.ipc.bean.PushMessages;
import com.jalvofen.ipc.util.AppUtil;
import com.jalvofen.ipc.util.SharedPreferenceUtil;
import com.jalvofen.ipc.util.ToastUtil;
import com.jalvofen.ipc.widget.SpecialLineDivider;
import com.jalvofen.ipc.widget.StatusBarUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import rx.Subscriber;

public class PushMessageActivity extends ToolbarActivity {

    @BindView(R.id.push_message_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipeLayout)
    SmartRefreshLayout mSwipeRefreshLayout;


    /**
     * Static, so its entries outlive this activity instance; here it is only cleared, together
     * with mDeleteList, when the adapter reports a clear-all.
     */
    public static Map<Integer, Boolean> map = new HashMap<>();
    private PushMessageAdapter mAdapter;
    private String DEFAULT_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Empty-state views, one per language. They are inflated without being attached, and one of
     * them goes to the adapter whenever the list ends up empty.
     */
    private View noMessageEn;
    private View noMessageCh;

    /**
     * Paging state. The index starts at 1 and grows only after a full page arrives. bCanRefresh
     * becomes false once a short or empty page shows that the server has nothing more.
     */
    private int iPageSize = 10;
    private int iPageIndex = 1;
    private boolean bCanRefresh = true;
    /**
     * Selected messages, keyed by adapter position.
     */
    private MessageDeleteList mDeleteList = new MessageDeleteList();
    /**
     * Set in onDestroy and checked by the network callbacks.
     */
    private boolean pageQuit = false;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_push_message;
    }

    @Override
    protected void initViewPresenter(Bundle savedInstanceState) {

        setTitle();

        // With attachToRoot false, the parent only supplies layout params, so mRecyclerView must
        // already be bound when this runs.
        noMessageEn = getLayoutInflater().inflate(R.layout.no_message_data_en, (ViewGroup) mRecyclerView.getParent(), false);
        noMessageCh = getLayoutInflater().inflate(R.layout.no_message_data_cn, (ViewGroup) mRecyclerView.getParent(), false);
        mAdapter = new PushMessageAdapter(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        SpecialLineDivider itemDecoration =
                new SpecialLineDivider(0xFFCCCCCC, 2, 0,0);
        mRecyclerView.addItemDecoration(itemDecoration);
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setLoadMoreView(new SimpleLoadMoreView());
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The previous response has already advanced iPageIndex, so this fetches the next
                // page; otherwise the end of the list is signalled after a one-second delay posted
                // on the current thread's looper.
                if (bCanRefresh) {
                    pullDeviceEvents();
                } else {
                    new Handler() {
                    }.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.loadMoreEnd();
                        }
                    }, 1000);
                }

            }
        }, mRecyclerView);


        //设置刷新监听
        mSwipeRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Going back to page 1 and re-enabling paging makes the next response replace the
                // list instead of appending to it.
                iPageIndex = 1;
                bCanRefresh = true;
                pullDeviceEvents();
            }

        });
        // Starts a refresh, which runs the listener above, so the first page loads when the screen
        // opens.
        mSwipeRefreshLayout.autoRefresh();
        mAdapter.setOnItemSelectedListener(new PushMessageAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position, MessageDeleteBean data) {
                mDeleteList.addItem(position,data);
            }

            @Override
            public void onItemUnSelected(int position) {
                mDeleteList.removeItem(position);
            }

            @Override
            public void onItemClearAll() {
                mDeleteList.clear();
                map.clear();
            }
        });
    }

    private void doDeleteMessage(){
        final List<MessageDeleteBean> deleteBeanList = mDeleteList.getDeleteData();
        // With nothing selected, no request is sent.
        if (deleteBeanList.size()==0) return;
        // An empty token is sent if none was stored under this key.
        final String usertoken = SharedPreferenceUtil.getString("USERINFO_SFDDER", "usertoken", "");
        MKApi.deleteDeviceEvents(usertoken, deleteBeanList, new Subscriber<BaseData<String>>() {
            @Override
            public void onCompleted() {
                // Under the Rx contract, onCompleted does not follow onError, so a failed request
                // leaves edit mode on.
                setToolbarRightText(getString(R.string.edit_message));
                mAdapter.setEditable(false);
            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.showToast(getString(R.string.delete_message_faild));
            }

            @Override
            public void onNext(BaseData<String> stringBaseData) {
                // A result of 1 means success; any other value shows the failure toast. Each
                // listed message is checked against every selected event id, and the iterator
                // removes matches in place, so with A, B and C listed and A and C selected, only B
                // remains.
                if (stringBaseData.getResult() == 1){
                    List<PushMessages> list = mAdapter.getData();
                    Map<Integer, MessageDeleteBean> deleteBeanMap = mDeleteList.getDeleteList();
                    Iterator<PushMessages> iter = list.iterator();
                    while (iter.hasNext()) {
                        PushMessages messages = iter.next();
                        for (Integer key : deleteBeanMap.keySet()) {
                            if (deleteBeanMap.get(key).getEvent_id().equals(messages.getEvent_id()))
                                iter.remove();
                        }
                    }
                    mAdapter.setNewData(list);
                    mDeleteList.clear();
                    ToastUtil.showToast(getString(R.string.delete_message_succ));
                    // If fewer than a page's worth remain, the list is refilled. For example, with
                    // a page size of 10, 12 loaded and 3 deleted, 9 remain, so the next page is
                    // fetched if the server has more, and otherwise the list is marked as ended.
                    if (list.size() < iPageSize) {
                        if (bCanRefresh) {
                            pullDeviceEvents();
                        } else {
                            mAdapter.loadMoreEnd();
                        }
                    }

                    // When nothing is left, the empty view for the current language is shown, and
                    // setNewData(null) clears the adapter's data.
                    if (mAdapter.getData()==null || mAdapter.getData().size()==0){
                        if (AppUtil.checkLanguage() == AppUtil.CHINA){
                            mAdapter.setEmptyView(noMessageCh);
                        }else {
                            mAdapter.setEmptyView(noMessageEn);
                        }
                        mAdapter.setNewData(null);
                    }
                }else {
                    ToastUtil.showToast(getString(R.string.delete_message_faild));
                }

                // Edit mode ends after every delete response, whether it succeeded or failed.
                quitEdit();
            }
        });
    }

    @Override
    protected void setStatusBarColor() {
        StatusBarUtil.setColor(this,getResources().getColor(R.color.color_blue), 127);
    }

    private void setTitle(){
        setCanBack(true);
        setTitle(getString(R.string.message));
        setOnTopBackPressListener(new OnTopBackPressListener() {
            @Override
            public void onTopBackPressed() {
                // In edit mode, the toolbar back arrow leaves edit mode instead of closing the
                // screen.
                if (mAdapter.isEditable()){
                    quitEdit();
                }else {
                    finish();
                }

            }
        });

        setToolbarRightTextListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label doubles as state. "Edit" means not editing, so a tap enters edit mode
                // and relabels the button. Any other label, including the empty one shown when
                // there are no messages, triggers a delete, which returns early if nothing is
                // selected.
                if (getToolbarRightText().equals(getString(R.string.edit_message))){
                    setToolbarRightText(getString(R.string.finish_edit));
                    mAdapter.setEditable(true);
                }else {
                    doDeleteMessage();
                }
            }
        });
    }

    @Override
    protected void initData() {
        // These ClassicsHeader strings are static, so they apply to every classic header in the
        // process, not only this screen's.
        ClassicsHeader.REFRESH_HEADER_PULLDOWN = getString(R.string.refresh_header_pulldown);
        ClassicsHeader.REFRESH_HEADER_REFRESHING = getString(R.string.refresh_header_refreshing);
        ClassicsHeader.REFRESH_HEADER_RELEASE = getString(R.string.refresh_header_release);
        ClassicsHeader.REFRESH_HEADER_FINISH = getString(R.string.refresh_header_finish);
        ClassicsHeader.REFRESH_HEADER_FAILED = getString(R.string.refresh_header_failed);
        if (AppUtil.checkLanguage() == AppUtil.CHINA){
            ClassicsHeader.REFRESH_HEADER_LASTTIME = getString(R.string.refresh_header_lasttime);
        }else {
            // Outside Chinese, the last-refresh label uses a fixed date pattern instead of a
            // string resource.
            ClassicsHeader.REFRESH_HEADER_LASTTIME = "M-d HH:mm";
        }
    }


    private void pullDeviceEvents(){
        String usertoken = SharedPreferenceUtil.getString("USERINFO_SFDDER", "usertoken", "");
        // The current device time is formatted with a fixed locale, so the string does not change
        // with the device language.
        SimpleDateFormat dateFormatter = new SimpleDateFormat(DEFAULT_TIME_FORMAT, Locale.CHINA);
        String time = dateFormatter.format(Calendar.getInstance().getTime());
        MKApi.getDeviceEvents(usertoken, time, iPageIndex, iPageSize, new Subscriber<PushMessageBean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // On error, load-more is marked failed and the refresh spinner stops, but the
                // spinner is left alone once the page has quit.
                mAdapter.loadMoreFail();
                if (!pageQuit)
                    mSwipeRefreshLayout.finishRefresh();
            }

            @Override
            public void onNext(PushMessageBean pushMessageBean) {
                if (!pageQuit){
                    // The bean is serialised again and unescaped so that an array stored as a
                    // string becomes a real JSON array. For example, "[{\"a\":1}]" becomes
                    // [{"a":1}], which PushMessageResult can then parse as a list.
                    String json = new Gson().toJson(pushMessageBean);
                    json = json.replace("\\\\","").replace("\\\"","\"").replace("\"[","[").replace("]\"","]");
                    PushMessageResult messageResult = new Gson().fromJson(json,PushMessageResult.class);
                    if (messageResult == null || messageResult.getDeviceEvents()==null || messageResult.getDeviceEvents().size()<=0){
                        // no (more) events: the list ends here
                        bCanRefresh = false;
                        mAdapter.loadMoreEnd();
                        mSwipeRefreshLayout.finishRefresh();
                    }else {
                        // Page 1 replaces the list and ends the pull-to-refresh; later pages
                        // append and end the load-more.
                        if (iPageIndex == 1) {

                            mAdapter.setNewData(messageResult.getDeviceEvents());
                            mSwipeRefreshLayout.finishRefresh();
                        } else {
                            mAdapter.addData(messageResult.getDeviceEvents());
                            mAdapter.loadMoreComplete();
                        }

                        // This counts the events in the raw bean, not the parsed result. A full
                        // page, for example 10 of 10, moves the index to the next page; a shorter
                        // page such as 7 stops further paging.
                        if (pushMessageBean.getDeviceEvents().size() == iPageSize) {
                            iPageIndex++;
                        } else {
                            bCanRefresh = false;
                        }
                    }

                    // After each response, the toolbar shows the edit label only when there is
                    // data; otherwise the empty view appears and the label is blanked.
                    if (mAdapter.getData()!=null && mAdapter.getData().size()!=0){
                        setToolbarRightText(getString(R.string.edit_message));
                    }else {
                        if (AppUtil.checkLanguage() == AppUtil.CHINA){
                            mAdapter.setEmptyView(noMessageCh);
                        }else {
                            mAdapter.setEmptyView(noMessageEn);
                        }
                        mAdapter.setNewData(null);
                        setToolbarRightText("");
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onNext checks this flag and skips all view updates for responses that arrive after
        // destruction.
        pageQuit = true;
    }

    @Override
    public void onBackPressed() {
        // The system back button, like the toolbar arrow, leaves edit mode first and closes the
        // screen only when not editing.
        if (mAdapter.isEditable()) {
            quitEdit();
        } else {
            super.onBackPressed();
        }
    }

    private void quitEdit(){
        setToolbarRightText(getString(R.string.edit_message));
        mAdapter.setEditable(false);
    }
}
