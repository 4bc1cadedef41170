/*
 * Shows the second step of adding a device: a tip text ends with a tappable link and a full stop.
 * Both the link and the next button ask the host activity to show fragment index 2 and to mark
 * step 2. initViewPresenter stores the host activity cast to IAddDevice, and both click handlers
 * depend on it.
 */
package com.jalvofen.ipc.fragment.adddevicebycode;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalvofen.ipc.R;
import com.jalvofen.ipc.activity.IAddDevice;
import com.jalvofen.ipc.base.BaseFragment;

public class AddDeviceFragmentTwo extends BaseFragment {

    private IAddDevice mActivity;
    @BindView(R.id.btn_next)
    Button mBtnNextStep;
    @BindView(R.id.tip2)
    TextView mTips2;


    public static AddDeviceFragmentTwo newInstance(String content) {
        Bundle bundle = new Bundle();
        bundle.putString("ARGS", content);
        AddDeviceFragmentTwo fragment = new AddDeviceFragmentTwo();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_add_device_two;
    }

    @Override
    protected void initViewPresenter() {
        mActivity = (IAddDevice) getActivity();
    }

    @Override
    protected void initData() {
        mTips2.setText(R.string.add_device_step2_tip2);
        // A transparent highlight stops the TextView from painting a background over the link
        // while it is pressed.
        mTips2.setHighlightColor(getResources().getColor(android.R.color.transparent));
        String jumpText = getString(R.string.add_device_step2_tip2_jump);
        SpannableString link = new SpannableString(jumpText);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                mActivity.switchFragment(2);
                mActivity.setCurrentStep(2);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // The super call applies the default link styling, including the underline. The
                // colour is then replaced with the primary colour and the size is matched to the
                // surrounding tip text.
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.primary));
                ds.setTextSize(mTips2.getTextSize());
            }
        };

        // The span covers the whole link string, from 0 to its length. EXCLUSIVE_EXCLUSIVE keeps
        // it from growing over text added at either edge, such as the dot appended next.
        link.setSpan(clickableSpan, 0, jumpText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTips2.append(link);
        mTips2.append(getString(R.string.dot));
        // Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpan.
        mTips2.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @OnClick(R.id.btn_next)
    public void onViewClicked() {
        mActivity.switchFragment(2);
        mActivity.setCurrentStep(2);
    }
}
