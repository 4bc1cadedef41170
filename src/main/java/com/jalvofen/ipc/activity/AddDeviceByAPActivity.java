/*
 * Runs a five-step wizard that adds a device in AP mode, with a StepView showing how far the user
 * has got. initData sets up the indicator with five labels and shows the first page. The page
 * fragments drive the flow through IAddDeviceAp: switchFragment(index, bundle) puts a new fragment
 * for that index in the container and updates the indicator, and setAddDeviceCanBack decides
 * whether the back key may leave. A new instance is created on every switch, so the only data that
 * reaches the next page is what the caller passes in the bundle.
 */
package com.jalvofen.ipc.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import butterknife.BindView;

import com.jalvofen.ipc.R;
import com.jalvofen.ipc.base.ToolbarActivity;
import com.jalvofen.ipc.fragment.adddevicebyap.AddDeviceByApFive;
import com.jalvofen.ipc.fragment.adddevicebyap.AddDeviceByApFour;
import com.jalvofen.ipc.fragment.adddevicebyap.AddDeviceByApOne;
import com.jalvofen.ipc.fragment.adddevicebyap.AddDeviceByApThree;
import com.jalvofen.ipc.fragment.adddevicebyap.AddDeviceByApTwo;
import com.jalvofen.ipc.fragment.adddevicebyap.IAddDeviceAp;
import com.jalvofen.ipc.util.DensityUtil;
import com.jalvofen.ipc.util.ToastUtil;
import com.jalvofen.ipc.widget.StepView;

import java.util.ArrayList;
import java.util.List;

public class AddDeviceByAPActivity extends ToolbarActivity implements IAddDeviceAp {

    @BindView(R.id.step_view)
    StepView mStepView;

    /**
     * While false, the back key shows a toast instead of finishing; pages change it through
     * setAddDeviceCanBack.
     */
    private boolean mBack = true;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_add_device_byap;
    }

    @Override
    protected void initViewPresenter(Bundle savedInstanceState) {
        setCanBack(true);
        setTitle(R.string.smart_link_add);
    }

    @Override
    protected void initData() {
        // The step view must be set up before any step is marked; switchFragment marks step one
        // again, so setting it twice is harmless.
        initStepView();
        setCurrentStep(0);
        switchFragment(0, null);
    }

    @Override
    public void onBackPressed() {
        if (!mBack) {
            ToastUtil.showToast(R.string.add_device_step5_tip4);
        } else {
            finish();
        }
    }

    @Override
    public void setAddDeviceCanBack(boolean canBack) {
        mBack = canBack;
    }

    private void initStepView() {
        List<String> lables = new ArrayList<>();
        lables.add(getString(R.string.add_device_title1));
        lables.add(getString(R.string.step_ap_2));
        lables.add(getString(R.string.step_ap_3));
        lables.add(getString(R.string.step_ap_4));
        lables.add(getString(R.string.step_ap_5));

        mStepView.setStepText(lables);
        // Sizes are converted from dp so the indicator scales with screen density.
        mStepView.setTextSize(DensityUtil.dp2Px(this, 14));
        mStepView.setDrawableSize((int) DensityUtil.dp2Px(this, 22));
        mStepView.setDrawableMargin((int) DensityUtil.dp2Px(this, 4));
        mStepView.setLineHeight((int) DensityUtil.dp2Px(this, 1));
        mStepView.setVerticalSpace((int) DensityUtil.dp2Px(this, 8));
        mStepView.setDrawable(getResources().getDrawable(R.mipmap.step1_light));
    }

    @Override
    public void switchFragment(int iPageIndex, Bundle bundleArg) {
        setCurrentStep(iPageIndex);

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // This default stays in place for an index outside 0–4, so such an index still shows the
        // first page, with a bundle that has no "ARGS" entry.
        Fragment showFragment = AddDeviceByApOne.newInstance();

        Bundle bundle = new Bundle();
        switch (iPageIndex) {
            case 0:
                showFragment = AddDeviceByApOne.newInstance();
                // Each page receives its name under "ARGS" before the caller's extras are merged
                // in.
                bundle.putString("ARGS", "One");
                break;
            case 1:
                showFragment = AddDeviceByApTwo.newInstance();
                bundle.putString("ARGS", "Two");
                break;
            case 2:
                showFragment = AddDeviceByApThree.newInstance();
                bundle.putString("ARGS", "Three");
                break;
            case 3:
                showFragment = AddDeviceByApFour.newInstance();
                bundle.putString("ARGS", "Four");
                break;
            case 4:
                showFragment = AddDeviceByApFive.newInstance();
                bundle.putString("ARGS", "Five");
                break;
        }

        if (bundleArg != null) {
            // The caller's bundle is merged last, so a key "ARGS" in it would overwrite the page
            // name.
            bundle.putAll(bundleArg);
        }

        showFragment.setArguments(bundle);
        // replace removes the previous page, and nothing is put on the back stack, so the back key
        // always reaches onBackPressed.
        transaction.replace(R.id.layout_fragment, showFragment);
        transaction.commit();
    }

    private void setCurrentStep(int position) {
        // Converts the zero-based page index to a one-based step; e.g. page 2 becomes step 3,
        // which lights the first three icons.
        int step = position + 1;

        mStepView.setCurrentStep(step);
        // Every step up to the current one gets its light icon and every later step its normal
        // icon; a step outside 1–5 leaves the icons as they were.
        switch (step) {
            case 1:
                mStepView.setFirstDrawable(getResources().getDrawable(R.mipmap.step1_light));
                mStepView.setSecondDrawable(getResources().getDrawable(R.mipmap.step2_normal));
                mStepView.setThirdDrawable(getResources().getDrawable(R.mipmap.step3_normal));
                mStepView.setFourthDrawable(getResources().getDrawable(R.mipmap.step4_normal));
                mStepView.setFiveDrawable(getResources().getDrawable(R.mipmap.step5_normal));
                break;
            case 2:
                mStepView.setFirstDrawable(getResources().getDrawable(R.mipmap.step1_light));
                mStepView.setSecondDrawable(getResources().getDrawable(R.mipmap.step2_light));
                mStepView.setThirdDrawable(getResources().getDrawable(R.mipmap.step3_normal));
                mStepView.setFourthDrawable(getResources().getDrawable(R.mipmap.step4_normal));
                mStepView.setFiveDrawable(getResources().getDrawable(R.mipmap.step5_normal));
                break;
            case 3:
                mStepView.setFirstDrawable(getResources().getDrawable(R.mipmap.step1_light));
                mStepView.setSecondDrawable(getResources().getDrawable(R.mipmap.step2_light));
                mStepView.setThirdDrawable(getResources().getDrawable(R.mipmap.step3_light));
                mStepView.setFourthDrawable(getResources().getDrawable(R.mipmap.step4_normal));
                mStepView.setFiveDrawable(getResources().getDrawable(R.mipmap.step5_normal));
                break;
            case 4:
                mStepView.setFirstDrawable(getResources().getDrawable(R.mipmap.step1_light));
                mStepView.setSecondDrawable(getResources().getDrawable(R.mipmap.step2_light));
                mStepView.setThirdDrawable(getResources().getDrawable(R.mipmap.step3_light));
                mStepView.setFourthDrawable(getResources().getDrawable(R.mipmap.step4_light));
                mStepView.setFiveDrawable(getResources().getDrawable(R.mipmap.step5_normal));
                break;
            case 5:
                mStepView.setFirstDrawable(getResources().getDrawable(R.mipmap.step1_light));
                mStepView.setSecondDrawable(getResources().getDrawable(R.mipmap.step2_light));
                mStepView.setThirdDrawable(getResources().getDrawable(R.mipmap.step3_light));
                mStepView.setFourthDrawable(getResources().getDrawable(R.mipmap.step4_light));
                mStepView.setFiveDrawable(getResources().getDrawable(R.mipmap.step5_light));
                break;
        }

        // The text colours are applied again on every call, after the icons.
        mStepView.setTextColor(getResources().getColor(R.color.add_device_step_text_light));
        mStepView.setUnreachedTextColor(getResources().getColor(R.color.add_device_step_text_normal));
        mStepView.setCurrentTextColor(getResources().getColor(R.color.color_blue));
    }

    @Override
    public Context getContext() {
        // Hands the activity to the pages as their Context through the interface.
        return this;
    }
}
