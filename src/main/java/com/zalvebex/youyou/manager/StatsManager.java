package com.zalvebex.youyou.manager;

import android.app.Activity;
import android.os.Build;

import com.zalvebex.library.net.neterror.NetErrorCallback;
import com.zalvebex.library.net.neterror.Throwable;
import com.zalvebex.youyou.ZalvebexApplication;
import com.zalvebex.youyou.network.ApiService;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

/**
 * Reports to the backend: ad events, ad clicks, ad rewards, app installs, listening time, parse
 * errors, start, launch, login and task-load marks. Each report is sent once; its answer is not
 * used.
 */
public class StatsManager {

    private static volatile StatsManager instance;

    public static StatsManager getInstance() {
        if (instance == null) {
            synchronized (StatsManager.class) {
                if (instance == null) {
                    instance = new StatsManager();
                }
            }
        }
        return instance;
    }

    /** Ad event codes: "0" show, "1" error, "2" click, "3" close, "4" first click of a load. */
    public void reportAdEvent(String source, String code, String errCode, String msg) {
        Map<String, Object> body = new HashMap<>();
        body.put("source", source);
        body.put("code", code);
        body.put("errCode", errCode == null ? "" : errCode);
        body.put("msg", msg == null ? "" : msg);
        send(api().addAdCall(body));
    }

    /** An ad click; callers send it only while AppConfig.clickReportEnabled is set. */
    public void reportClickAdEvent() {
        send(api().reportClickAdEvent());
    }

    /** The reward of a watched video, with the params AdParamsBuilder built. */
    public void reportVideoReward(Activity activity, HashMap<String, Object> params) {
        send(api().reportAddCoinMsg(params));
    }

    public void reportAppInstall(String pkg, String appName, String icon) {
        Map<String, Object> body = new HashMap<>();
        body.put("pkg", pkg);
        body.put("appName", appName == null ? "" : appName);
        body.put("icon", icon == null ? "" : icon);
        send(api().saveInstallAppRecord(body));
    }

    /** Seconds listened to an audio book. */
    public void addListenTime(int seconds) {
        Map<String, Object> body = new HashMap<>();
        body.put("carrierType", "XMLY");
        body.put("time", seconds);
        send(api().addCarrierTypeTime(body));
    }

    public void reportParseError(String url, String body) {
        Map<String, Object> map = new HashMap<>();
        map.put("url", url);
        map.put("body", body);
        send(api().reportError(map));
    }

    /** The app started: the device, before any login. */
    public void trackStartup() {
        send(api().saveTerminalInfoNa(terminalInfo()));
    }

    /** The app launched for the stored user. */
    public void trackLaunch() {
        Map<String, Object> body = new HashMap<>();
        body.put("uid", UserManager.getInstance().getUserID());
        send(api().firstApiWithUid(body));
    }

    /** A login succeeded: the device for the new user. */
    public void onLogin() {
        send(api().saveTerminalInfo(terminalInfo()));
    }

    /** The hall data, with its offline income, reached the home screen. */
    public void onTaskLoaded() {
        send(api().offline());
    }

    /** The logged-in user's tasks are being refreshed: refresh the coin count too. */
    public void requestData() {
        send(api().getCoinMsg());
    }

    private Map<String, Object> terminalInfo() {
        Map<String, Object> body = new HashMap<>();
        body.put("os", "android");
        body.put("model", Build.BRAND + " " + Build.MODEL);
        body.put("osversion", Build.VERSION.RELEASE);
        return body;
    }

    private ApiService api() {
        return ZalvebexApplication.getInstance().getApiService();
    }

    private <T> void send(Observable<T> observable) {
        ApiManager.getInstance(ZalvebexApplication.getInstance()).request(observable, new NetErrorCallback<T>() {
            @Override
            public void onSuccess(T t) {
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }
}
