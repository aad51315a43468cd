package com.zalvebex.youyou.manager;

import android.content.Context;

import com.zalvebex.library.net.neterror.NetErrorCallback;
import com.zalvebex.library.net.neterror.Throwable;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Runs an endpoint's Observable on the IO scheduler and hands its result to the callback on the
 * main thread.
 */
public class ApiManager {

    private static volatile ApiManager instance;

    private ApiManager() {
    }

    public static ApiManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ApiManager.class) {
                if (instance == null) {
                    instance = new ApiManager();
                }
            }
        }
        return instance;
    }

    public <T> Subscription request(Observable<T> observable, final NetErrorCallback<T> callback) {
        return observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<T>() {
                    @Override
                    public void onCompleted() {
                        callback.onFinish();
                    }

                    @Override
                    public void onError(java.lang.Throwable e) {
                        callback.onError(new Throwable(e));
                    }

                    @Override
                    public void onNext(T t) {
                        callback.onSuccess(t);
                    }
                });
    }
}
