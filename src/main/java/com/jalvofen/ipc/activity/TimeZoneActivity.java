/*
 * Shows a list of time zone names indexed by first letter, lets the user pick one, and returns the
 * chosen name and its offset to the caller. initViewPresenter sets up the toolbar's complete
 * button, then runs initPinyinComparator before getData, because getData's filledData and sort
 * need characterParser and pinyinComparator. getData reads an XML resource chosen by the saved
 * language, or by the user's region when none is saved. It fills mMap and mList, turns the names
 * into sorted SortModel rows and hands them to SortAdapter. A row tap stores selectPosition for
 * the complete button, and the side bar jumps to the first row under a touched letter.
 */
package com.jalvofen.ipc.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import butterknife.BindView;

import com.jalvofen.ipc.R;
import com.jalvofen.ipc.base.ToolbarActivity;
import com.jalvofen.ipc.util.AppUtil;
import com.jalvofen.ipc.util.SharedPreferenceUtil;
import com.jalvofen.ipc.widget.CharacterParser;
import com.jalvofen.ipc.widget.PinyinComparator;
import com.jalvofen.ipc.widget.SideBar;
import com.jalvofen.ipc.widget.SortModel;
import com.jalvofen.ipc.widget.StatusBarUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class TimeZoneActivity extends ToolbarActivity {

    @BindView(R.id.country_list)
    ListView mListView;
    @BindView(R.id.sidebar)
    SideBar mSideBar;
    @BindView(R.id.dialog)
    TextView mDialog;

    /**
     * Maps each time zone name (attribute 1 of a matching tag) to its offset string (attribute 0);
     * filled by getData and read by the complete button.
     */
    private HashMap<String, String> mMap = new HashMap<String, String>();
    /**
     * Names in the order they appear in the XML, used as the input to filledData.
     */
    private ArrayList<String> mList = new ArrayList<String>();
    private SortAdapter mAdapter = null;
    /**
     * Sorted rows for the list; selectPosition indexes this list, and the adapter holds a copy in
     * the same order, so list positions and indexes here agree.
     */
    private List<SortModel> SourceDateList = new ArrayList<SortModel>();
    /**
     * First letters of all names, added to by filledData and never cleared here.
     */
    private List<String> SortStringList = new ArrayList<String>();
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    private TextView dialog;
    /**
     * Position of the last tapped row; -1 means no tap yet, and then the complete button closes
     * without setting a result.
     */
    private int selectPosition = -1;
    private int resultCode = 0;


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_time_zone;
    }

    @Override
    protected void setStatusBarColor() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.color_blue), 0x7f);
    }

    @Override
    protected void initViewPresenter(Bundle savedInstanceState) {
        setCanBack(true);
        setTitle(R.string.timezone);
        setToolbarRightText(getString(R.string.complete));
        setToolbarRightTextListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a tap no result intent is set, but the activity still finishes.
                if (selectPosition >= 0) {
                    Intent intent = new Intent();
                    intent.putExtra("timezone_disteict", SourceDateList.get(selectPosition).getName());
                    // The offset is looked up by name, so if two tags share a name the later tag's
                    // offset is returned, because put overwrites.
                    intent.putExtra("timezone_offset", mMap.get(SourceDateList.get(selectPosition).getName()));
                    setResult(resultCode, intent);
                }
                finish();
            }
        });

        // Must run first: getData builds rows with characterParser, sorts with pinyinComparator,
        // and filledData calls into mSideBar.
        initPinyinComparator();
        getData();
    }

    private void initPinyinComparator() {
        pinyinComparator = new PinyinComparator();
        characterParser = CharacterParser.getInstance();
        mSideBar.setTextView(mDialog);
        // 设置右侧触摸监听
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Touches that come before getData has built the adapter, or after it failed, are
                // ignored.
                if (mAdapter == null) {
                    return;
                }
                // 该字母首次出现的位置
                int position = mAdapter.getPositionForSection(s.charAt(0));
                // -1 means no row starts with that letter, so the list stays where it is.
                if (position != -1) {
                    mListView.setSelection(position);
                }

            }
        });
    }

    private void getData() {
        try {
            // The caller's current name, used only to find, check and scroll to the matching row;
            // if the extras are missing this throws and the catch below leaves the list without an
            // adapter.
            String timeZoneAddr = getIntent().getExtras().getString("timezone_addr");
            mMap.clear();
            mList.clear();
            Resources res = getResources();
            XmlResourceParser xrp = null;
            int region = AppUtil.getUserRegion();
            boolean isChinese = true;
            int scrollToPosition = -1;

            // An empty saved language falls back to the region: CHINA reads the timezone resource,
            // any other region timezone_en.
            String language = SharedPreferenceUtil.getString("language", "language", "");
            if (language.equals("")) {
                if (region == AppUtil.CHINA) {
                    xrp = res.getXml(R.xml.timezone);
                } else {
                    xrp = res.getXml(R.xml.timezone_en);
                }
            } else if (language.equals("zh")) {
                xrp = res.getXml(R.xml.timezone);
            } else if (language.equals("en")) {
                xrp = res.getXml(R.xml.timezone_en);
            }

            // Walks the parser one event at a time until the end of the document, collecting only
            // start tags of the kind chosen below.
            while (xrp.getEventType() != XmlResourceParser.END_DOCUMENT) {
                if (xrp.getEventType() == XmlResourceParser.START_TAG) {
                    String tagName = xrp.getName();
                    // The same language and region test used to pick the file decides which tag
                    // name counts, so tags of the other kind are skipped.
                    if (language.equals("zh") || (language.equals("") && region == AppUtil.CHINA)) {
                        if (tagName.equals("timezone")) {
                            isChinese = true;
                            mMap.put(xrp.getAttributeValue(1), xrp.getAttributeValue(0));
                            mList.add(xrp.getAttributeValue(1));
                        }
                    } else if (language.equals("en") || (language.equals("") && region == AppUtil.NO_CHINA)) {
                        if (tagName.equals("timezone_en")) {
                            // isChinese tells filledData whether names must be converted with
                            // characterParser before taking their first letter.
                            isChinese = false;
                            mMap.put(xrp.getAttributeValue(1), xrp.getAttributeValue(0));
                            mList.add(xrp.getAttributeValue(1));
                        }
                    }
                }
                xrp.next();
            }
            xrp.close();
            SourceDateList = filledData(mList, isChinese);
            Collections.sort(SourceDateList, pinyinComparator);
            // Linear search for the caller's name in the sorted rows; with no match
            // scrollToPosition stays -1 and no row is checked.
            for (int i = 0; i < SourceDateList.size(); i++) {
                if (SourceDateList.get(i).getName().equals(timeZoneAddr)) {
                    scrollToPosition = i;
                    break;
                }
            }
            // The matching row is passed in as the checked row, but selectPosition stays -1 until
            // a tap, so pressing complete without tapping returns no result.
            mAdapter = new SortAdapter(TimeZoneActivity.this, SourceDateList, scrollToPosition);

            mListView.setAdapter(mAdapter);
            mListView.setSelection(scrollToPosition);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A tap records the choice for the complete button and moves the check mark;
                    // notifyDataSetChanged redraws the rows so the old check clears.
                    selectPosition = position;
                    mAdapter.setCheckedAtPosition(position);
                    mAdapter.notifyDataSetChanged();
                }
            });

        } catch (Exception e) {
            // Any failure while reading or building the list is only printed.
            e.printStackTrace();
        }
    }

    @Override
    protected void initData() {

    }

    /**
     * 为ListView填充数据
     */
    private List<SortModel> filledData(List<String> list, boolean isChinese) {
        // Builds one SortModel per name in input order; sorting happens afterwards in getData.
        List<SortModel> mSortList = new ArrayList<SortModel>();

        for (int i = 0; i < list.size(); i++) {
            SortModel sortModel = new SortModel();
            sortModel.setName(list.get(i));

            String pinyin;

            if (isChinese) {
                // Chinese names go through characterParser so the index letter comes from its
                // spelling rather than from the Chinese character.
                pinyin = characterParser.getSelling(list.get(i));
            } else {
                pinyin = list.get(i);
            }

            // Takes only the first character, uppercased: "London" gives "L". An empty name would
            // make substring throw, ending getData in its catch.
            String sortString = pinyin.substring(0, 1).toUpperCase();
            SortStringList.add(sortString);

            sortModel.setSortLetters(sortString.toUpperCase());

            mSortList.add(sortModel);
        }
        // Passes every row's first letter, repeats included, to the side bar.
        mSideBar.screenList(SortStringList);
        return mSortList;

    }

    /**
     * Caches a row's CheckedTextView in the view's tag so recycled rows skip findViewById.
     */
    final class ViewHolder {
        CheckedTextView tvCheckText;
    }

    /**
     * Adapter over a private copy of the sorted rows; its SectionIndexer lookups treat a section
     * as the char value of a first letter.
     */
    public class SortAdapter extends BaseAdapter implements SectionIndexer {
        private List<SortModel> list = new ArrayList<SortModel>();
        private Context mContext;
        /**
         * Row that shows the check mark; -1 shows none.
         */
        private int checkedPos = -1;

        public SortAdapter(Context mContext, List<SortModel> list, int pos) {
            this.mContext = mContext;
            // Copies the rows, so later changes to the passed list do not reach the adapter.
            this.list.addAll(list);
            checkedPos = pos;
        }

        /**
         * 当ListView数据发生变化时,调用此方法来更新ListView
         */
        public void updateListView(List<SortModel> list) {
            this.list.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return this.list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder viewHolder;
            final SortModel mContent = list.get(position);
            // A null view means no recycled row is available, so one is inflated and its holder
            // stored in the tag; otherwise the stored holder is reused.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(mContext).inflate(R.layout.item_timezone_listview,parent,false);
                viewHolder.tvCheckText = view.findViewById(R.id.check_textview);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            int section = getSectionForPosition(position);

            // Every row sets its checked state explicitly, because a recycled view may still carry
            // the check from another position.
            if (checkedPos == position) {
                viewHolder.tvCheckText.setChecked(true);
            } else {
                viewHolder.tvCheckText.setChecked(false);
            }

            viewHolder.tvCheckText.setText(list.get(position).getName());

            return view;

        }

        public void setCheckedAtPosition(int pos) {
            checkedPos = pos;
        }

        @Override
        public Object[] getSections() {
            return null;
        }

        /**
         * 根据ListView的当前位置获取分类的首字母的Char ascii值
         */
        public int getSectionForPosition(int position) {
            // The section is the char code of the row's first sort letter, e.g. 'A' gives 65.
            return list.get(position).getSortLetters().charAt(0);
        }

        /**
         * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
         */
        public int getPositionForSection(int section) {
            // Scans from the top and returns the first row with that letter, so the cost grows
            // with the list length.
            for (int i = 0; i < getCount(); i++) {
                String sortStr = list.get(i).getSortLetters();
                char firstChar = sortStr.toUpperCase().charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }

            return -1;
        }

        /**
         * 提取英文的首字母，非英文字母用#代替。
         */
        private String getAlpha(String str) {
            // Trims, then takes the first character uppercased: "amsterdam" gives "A", while "3
            // Rivers" gives "#"; an empty or all-blank string makes substring throw.
            String sortStr = str.trim().substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortStr.matches("[A-Z]")) {
                return sortStr;
            } else {
                return "#";
            }
        }

    }
}
