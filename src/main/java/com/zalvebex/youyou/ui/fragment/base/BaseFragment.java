/*
 * Gives fragments a fixed setup order. onCreateView inflates the layout from getLayoutId, and
 * onViewCreated then calls initViews, initData and loadData in that order. Subclasses can
 * therefore rely on their views existing before data work starts. The class also keeps the
 * attached Context for opening activities. It forwards showLoading and hideLoading to the host
 * activity when that activity is a BaseView, and shows toasts with the application instance.
 */
package com.zalvebex.youyou.ui.fragment.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalvebex.youyou.ZalvebexApplication;
import com.zalvebex.youyou.presentation.view.BaseView;
import com.zalvebex.youyou.utils.ToastUtils;

/**
 * The fragments' skeleton: inflates getLayoutId(), then runs initViews(), initData() and
 * loadData(); the loading dialog is the host activity's.
 */
public abstract class BaseFragment extends Fragment implements BaseView {

    /**
     * Set in onAttach and still null before the first attach, which openActivity checks before
     * using it.
     */
    protected Context mContext;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself; passing the container still lets the layout's root params be resolved.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs once the view exists, so requireView() and view lookups work in all three hooks.
        initViews();
        initData();
        loadData();
    }

    protected abstract int getLayoutId();

    /** Finds the views and sets their listeners. */
    protected void initViews() {
    }

    /** Sets up the page's state; runs after initViews(). */
    protected void initData() {
    }

    /** Requests the page's data from the server; runs after initData(). */
    protected void loadData() {
    }

    public Activity getBaseActivity() {
        return getActivity();
    }

    public ZalvebexApplication getBaseApplication() {
        return ZalvebexApplication.getInstance();
    }

    protected String logTag() {
        return getClass().getSimpleName();
    }

    public void openActivity(Class<?> clazz) {
        openActivity(clazz, null);
    }

    public void openActivity(Class<?> clazz, Bundle bundle) {
        // Before attachment there is no context to build the Intent from, so the call is dropped
        // without an error.
        if (mContext == null) {
            return;
        }
        Intent intent = new Intent(mContext, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    @Override
    public void showLoading(String msg) {
        // With no host or a host that is not a BaseView, nothing is shown, since instanceof is
        // false for null.
        if (getActivity() instanceof BaseView) {
            ((BaseView) getActivity()).showLoading(msg);
        }
    }

    @Override
    public void hideLoading() {
        if (getActivity() instanceof BaseView) {
            ((BaseView) getActivity()).hideLoading();
        }
    }

    @Override
    public void showToast(String msg) {
        // Null or empty messages are skipped. The application instance is passed rather than
        // mContext, so the toast does not depend on this fragment's host.
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.show(ZalvebexApplication.getInstance(), msg);
        }
    }
}
