/*
 * Runs the QR-code add-device wizard: five page fragments under a four-label step indicator. All
 * five fragments are created once in initFragments and kept in mTabFragments. switchFragment hides
 * the current page and shows or adds the target, so each page keeps its state between visits. The
 * indicator is updated separately, through setCurrentStep, which the pages call via IAddDevice
 * together with switchFragment, hideStepView and setAddDeviceCanBack.
 */
package com.jalvofen.ipc.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import butterknife.BindView;

import com.jalvofen.ipc.R;
import com.jalvofen.ipc.base.ToolbarActivity;
import com.jalvofen.ipc.fragment.adddevicebycode.AddDeviceFragmentFive;
import com.jalvofen.ipc.fragment.adddevicebycode.AddDeviceFragmentFour;
import com.jalvofen.ipc.fragment.adddevicebycode.AddDeviceFragmentOne;
import com.jalvofen.ipc.fragment.adddevicebycode.AddDeviceFragmentThree;
import com.jalvofen.ipc.fragment.adddevicebycode.AddDeviceFragmentTwo;
import com.jalvofen.ipc.util.DensityUtil;
import com.jalvofen.ipc.util.ToastUtil;
import com.jalvofen.ipc.widget.StepView;

import java.util.ArrayList;
import java.util.List;

public class AddDeviceByQRCodeActivity extends ToolbarActivity implements IAddDevice {

    @BindView(R.id.step_view)
    StepView mStepView;

    /**
     * The visible page; switchFragment hides it before showing the next one and then points it at
     * the new page.
     */
    private Fragment mCurrentFragment;
    /**
     * Indexed 0–4 by getFragment and switchFragment; any other position throws
     * IndexOutOfBoundsException.
     */
    private List<Fragment> mTabFragments;
    private boolean mBack = true;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_add_device_by_qrcode;
    }

    /**
     * Writes nothing into outState and skips the superclass, so no activity or fragment state goes
     * into the bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void initViewPresenter(Bundle savedInstanceState) {
        setCanBack(true);
        setTitle(R.string.qrcode_add);
    }

    @Override
    protected void initData() {
        initStepView();
        initFragments();
        setCurrentStep(0);
    }

    @Override
    public void hideStepView() {
        // INVISIBLE keeps the indicator's layout space, so the content below does not shift.
        mStepView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setAddDeviceCanBack(boolean back){
        mBack = back;
    }

    @Override
    public void onBackPressed() {
        if (!mBack) {
            ToastUtil.showToast(R.string.add_device_step5_tip4);
        } else {
            finish();
        }
    }

    private void initStepView() {
        List<String> lables = new ArrayList<>();
        lables.add(getString(R.string.add_device_title1));
        lables.add(getString(R.string.add_device_title2));
        lables.add(getString(R.string.add_device_title3));
        lables.add(getString(R.string.add_device_title4));

        mStepView.setStepText(lables);
        mStepView.setTextSize(DensityUtil.dp2Px(this, 14));
        mStepView.setDrawableSize((int) DensityUtil.dp2Px(this, 22));
        mStepView.setDrawableMargin((int) DensityUtil.dp2Px(this, 4));
        mStepView.setLineHeight((int) DensityUtil.dp2Px(this, 1));
        mStepView.setVerticalSpace((int) DensityUtil.dp2Px(this, 8));
        mStepView.setDrawable(getResources().getDrawable(R.mipmap.step1_light));
    }

    private void initFragments() {
        mTabFragments = new ArrayList<>();
        mTabFragments.add(AddDeviceFragmentOne.newInstance("One"));
        mTabFragments.add(AddDeviceFragmentTwo.newInstance("Two"));
        mTabFragments.add(AddDeviceFragmentThree.newInstance("Three"));
        mTabFragments.add(AddDeviceFragmentFour.newInstance("Four"));
        mTabFragments.add(AddDeviceFragmentFive.newInstance("Five"));

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        mCurrentFragment = mTabFragments.get(0);
        // The tag is the class's simple name, which switchFragment later uses to find the instance
        // already held by the manager.
        String tag = mCurrentFragment.getClass().getSimpleName();
        transaction.add(R.id.layout_fragment, mCurrentFragment, tag);
        transaction.commit();
    }

    @Override
    public Fragment getFragment(int position) {
        return mTabFragments.get(position);
    }

    @Override
    public void switchFragment(int position) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.hide(mCurrentFragment);

        String showTag = mTabFragments.get(position).getClass().getSimpleName();
        // An instance the manager already holds under this tag is preferred over the list entry.
        Fragment showFragment = manager.findFragmentByTag(showTag);
        if (showFragment == null) {
            showFragment = mTabFragments.get(position);
        }

        // A page is added with its tag the first time it is shown and only shown again after that,
        // so each page is created just once.
        if (!showFragment.isAdded()) {
            String tag = showFragment.getClass().getSimpleName();
            transaction.add(R.id.layout_fragment, showFragment, tag);
        } else {
            transaction.show(showFragment);
        }

        transaction.commit();
        // Updated right after the commit, so the next switch hides this page.
        mCurrentFragment = showFragment;
    }

    @Override
    public void setCurrentStep(int position) {
        // Same mapping as the AP wizard, but only steps 1–4 change icons; position 4 (step 5)
        // leaves them as they were.
        int step = position + 1;

        mStepView.setCurrentStep(step);
        switch (step) {
            case 1:
                mStepView.setFirstDrawable(getResources().getDrawable(R.mipmap.step1_light));
                mStepView.setSecondDrawable(getResources().getDrawable(R.mipmap.step2_normal));
                mStepView.setThirdDrawable(getResources().getDrawable(R.mipmap.step3_normal));
                mStepView.setFourthDrawable(getResources().getDrawable(R.mipmap.step4_normal));
                break;
            case 2:
                mStepView.setFirstDrawable(getResources().getDrawable(R.mipmap.step1_light));
                mStepView.setSecondDrawable(getResources().getDrawable(R.mipmap.step2_light));
                mStepView.setThirdDrawable(getResources().getDrawable(R.mipmap.step3_normal));
                mStepView.setFourthDrawable(getResources().getDrawable(R.mipmap.step4_normal));
                break;
            case 3:
                mStepView.setFirstDrawable(getResources().getDrawable(R.mipmap.step1_light));
                mStepView.setSecondDrawable(getResources().getDrawable(R.mipmap.step2_light));
                mStepView.setThirdDrawable(getResources().getDrawable(R.mipmap.step3_light));
                mStepView.setFourthDrawable(getResources().getDrawable(R.mipmap.step4_normal));
                break;
            case 4:
                mStepView.setFirstDrawable(getResources().getDrawable(R.mipmap.step1_light));
                mStepView.setSecondDrawable(getResources().getDrawable(R.mipmap.step2_light));
                mStepView.setThirdDrawable(getResources().getDrawable(R.mipmap.step3_light));
                mStepView.setFourthDrawable(getResources().getDrawable(R.mipmap.step4_light));
                break;
        }

        mStepView.setTextColor(getResources().getColor(R.color.add_device_step_text_light));
        mStepView.setUnreachedTextColor(getResources().getColor(R.color.add_device_step_text_normal));
        mStepView.setCurrentTextColor(getResources().getColor(R.color.color_blue));
    }

    @Override
    public Context getContext() {
        return this;
    }
}
