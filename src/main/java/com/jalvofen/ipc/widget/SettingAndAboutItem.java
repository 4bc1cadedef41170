/*
 * Composite settings row that inflates its own layout and fills a left icon, a label and an
 * optional right icon from XML attributes, leaving the right-hand text to callers through
 * getRightText. Every constructor ends in the three-argument one, which must find the child views
 * before reading attributes, since attribute handling writes straight into them.
 */
package com.jalvofen.ipc.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvofen.ipc.R;

public class SettingAndAboutItem extends RelativeLayout {

    ViewGroup mSettingAndAbout;
    ImageView mLeftIcon;
    TextView mLeftText;
    AlwaysMarqueeTextView mRightText;
    ImageView mRightIcon;

    public SettingAndAboutItem(Context context) {
        this(context,null,0);
    }

    public SettingAndAboutItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingAndAboutItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Order matters: initAttr uses the fields that initView assigns.
        initView(context);
        initAttr(context, attrs);
    }

    private void initView(Context context){
        // Inflating with this row as root attaches the layout's content directly under it, so the
        // returned view is this row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.view_setting_about_item, this);
        mSettingAndAbout = view.findViewById(R.id.setting_and_about);
        mLeftIcon = view.findViewById(R.id.iv_view_setting_about_left_icon);
        mLeftText = view.findViewById(R.id.tv_view_setting_about_left_text);
        mRightText = view.findViewById(R.id.tv_view_setting_about_right_text);
        mRightIcon = view.findViewById(R.id.iv_view_setting_about_right_icon);
    }

    private void initAttr(Context context, AttributeSet attrs){
        TypedArray ta = context.obtainStyledAttributes(attrs,R.styleable.SettingAndAboutItem);
        // Null when item_text is absent, which the TextView shows as empty text.
        String text = ta.getString(R.styleable.SettingAndAboutItem_item_text);
        mLeftText.setText(text);
        // -1 marks an absent attribute; the icon then keeps whatever the layout declares.
        int iconId = ta.getResourceId(R.styleable.SettingAndAboutItem_item_left_icon,-1);
        if(iconId!=-1){
            mLeftIcon.setImageResource(iconId);
        }
        int rightIconId = ta.getResourceId(R.styleable.SettingAndAboutItem_item_right_icon,-1);
        if(rightIconId!=-1){
            mRightIcon.setImageResource(rightIconId);
        }else{
            // Without a right icon the icon is removed from layout and the text moves to the right
            // edge, with its margins cleared so it sits flush.
            mRightIcon.setVisibility(View.GONE);
            // The cast assumes the text's parent in the inflated layout is a RelativeLayout.
            LayoutParams layoutParams = (LayoutParams)mRightText.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mRightText.setLayoutParams(layoutParams);
        }
        // Returns the TypedArray to the shared pool; it must not be read after this.
        ta.recycle();
    }

    public AlwaysMarqueeTextView getRightText(){
        return mRightText;
    }

}
