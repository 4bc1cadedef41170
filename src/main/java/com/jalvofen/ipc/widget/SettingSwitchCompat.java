/*
 * Composite settings row with a left icon, a label and a switch, which forwards switch changes to
 * a registered listener. setChecked can mark a programmatic change as a first set, and the switch
 * callback then swallows that one change instead of reporting it, so restoring saved state does
 * not look like a user action. The mIsFirstSet flag is shared between setChecked and the switch
 * callback and lives only for the duration of one setChecked call.
 */
package com.jalvofen.ipc.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvofen.ipc.R;

public class SettingSwitchCompat extends RelativeLayout {

    ViewGroup mSettingSwitch;
    ImageView mLeftIcon;
    TextView mLeftText;
    SwitchCompat mRightSwitch;
    private OnSwitchCompatChangeListener mCompatChangeListener = null;
    /**
     * True only inside setChecked when the caller asked to suppress the resulting change event.
     */
    private boolean mIsFirstSet = false;

    public SettingSwitchCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        initAttr(context,attrs);
    }

    public SettingSwitchCompat(Context context) {
        // Constructors chain down to the three-argument one, which builds the row.
        this(context,null);
    }

    public SettingSwitchCompat(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView(Context context){
        View view = LayoutInflater.from(context).inflate(R.layout.view_setting_switchcompat_item, this);
        mSettingSwitch = view.findViewById(R.id.setting_switch);
        mLeftIcon = view.findViewById(R.id.iv_view_setting_switch_left_icon);
        mLeftText = view.findViewById(R.id.tv_view_setting_switch_left_text);
        mRightSwitch = view.findViewById(R.id.iv_view_setting_switch_compat);
        mRightSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // A first-set change is consumed here once; any other change, by user or code,
                // goes to the listener, which must therefore be registered before the switch can
                // change.
                if(mIsFirstSet) {
                    mIsFirstSet = false;
                } else {
                    mCompatChangeListener.onSwitchCompatChanged(compoundButton, isChecked);
                }
            }
        });
    }

    private void initAttr(Context context, AttributeSet attrs){
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SettingSwitchCompatItem);
        String text = ta.getString(R.styleable.SettingSwitchCompatItem_item_text);
        mLeftText.setText(text);
        int iconId = ta.getResourceId(R.styleable.SettingSwitchCompatItem_item_left_icon,-1);
        mLeftIcon.setImageResource(iconId);
        ta.recycle();
    }

    /**
     * Example: with the switch off, setChecked(true, true) fires the callback synchronously, which
     * clears the flag and skips the listener; setChecked(true, false) on an off switch reports
     * true to the listener.
     */
    public void setChecked(boolean isOpen, boolean isFirstSet) {
        mIsFirstSet = isFirstSet;
        mRightSwitch.setChecked(isOpen);
        // Clears the flag even when the state was unchanged and no callback ran, so a leftover
        // flag cannot swallow the next user toggle.
        mIsFirstSet = false;
    }

    public boolean isChecked(){
        return mRightSwitch.isChecked();
    }

    public interface OnSwitchCompatChangeListener {
        void onSwitchCompatChanged(CompoundButton view, boolean isOpen);
    }
    public void setOnSwitchCompatChangeListener(OnSwitchCompatChangeListener listener){
        mCompatChangeListener = listener;
    }
}
