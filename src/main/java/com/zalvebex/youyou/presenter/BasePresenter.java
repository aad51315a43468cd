package com.zalvebex.youyou.presenter;

import android.content.Context;

import com.zalvebex.youyou.ZalvebexApplication;
import com.zalvebex.youyou.network.ApiService;
import com.zalvebex.youyou.presentation.view.BaseView;

/**
 * Base of the screen presenters: holds the attached view and hands out the app context and the
 * app's ApiService. Callbacks check isViewDetached() before touching the view.
 */
public class BasePresenter<V extends BaseView> {

    private V view;

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }

    public V getView() {
        return view;
    }

    public boolean isViewDetached() {
        return view == null;
    }

    public Context getContext() {
        return ZalvebexApplication.getInstance();
    }

    public ApiService getApiService() {
        return ZalvebexApplication.getInstance().getApiService();
    }
}
