package com.zalvebex.youyou.presentation.view;

/**
 * What every screen offers its presenter: the shared loading dialog and a toast.
 */
public interface BaseView {

    void showLoading(String msg);

    void hideLoading();

    void showToast(String msg);
}
