/*
 * Base of every page fragment. onCreateView inflates getLayoutId, binds the views, then calls
 * initViewPresenter and initData, once per view; onDestroyView unbinds. mActivity is the host
 * activity from attach on. The start helpers go through the fragment, so results come back to its
 * own onActivityResult.
 */
package com.jalvofen.ipc.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

public abstract class BaseFragment extends Fragment {

    protected Activity mActivity;
    private Unbinder mUnbinder;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        mUnbinder = ButterKnife.bind(this, view);
        initViewPresenter();
        initData();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mUnbinder.unbind();
    }

    protected abstract int getLayoutId();

    protected abstract void initViewPresenter();

    protected abstract void initData();

    /**
     * The bundle becomes the intent's extras.
     */
    protected void startActivity(Class<?> cls, Bundle extras) {
        startActivity(newIntent(cls, extras));
    }

    protected void startActivityForResult(Class<?> cls, int requestCode, Bundle extras) {
        startActivityForResult(newIntent(cls, extras), requestCode);
    }

    private Intent newIntent(Class<?> cls, Bundle extras) {
        Intent intent = new Intent(mActivity, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }
}
