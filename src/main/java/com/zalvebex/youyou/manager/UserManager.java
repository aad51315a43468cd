/*
 * Keeps the signed-in user as a Gson-serialized UserBean in a private preferences file, with a
 * separate entry for the coin text. Every accessor first goes through prefs(), which binds to the
 * current Application and reloads the stored user whenever that instance changes. saveUserInfo and
 * logout update the in-memory copy and the file together under the object lock. The getters turn a
 * missing user, consumer or field into an empty string.
 */
package com.zalvebex.youyou.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zalvebex.youyou.ZalvebexApplication;
import com.zalvebex.youyou.mvp.model.UserBean;

/**
 * The signed-in user, kept in SharedPreferences across starts. A visitor has a user id but no
 * phone or WeChat account; isLogin() is true only for the latter.
 */
public class UserManager {

    private static final String PREFS = "user_info";
    private static final String KEY_USER = "user";
    private static final String KEY_COIN = "allcoin";

    private static volatile UserManager instance;

    private Context app;
    private SharedPreferences prefs;
    private UserBean user;

    private UserManager() {
    }

    public static UserManager getInstance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager();
                }
            }
        }
        return instance;
    }

    /** Loads the stored user once per Application instance. */
    private synchronized SharedPreferences prefs() {
        // The identity check reloads on first use, when app is still null, and after a new
        // Application instance. Gson returns null for a null string, so with nothing stored the
        // user stays null.
        if (app != ZalvebexApplication.getInstance()) {
            app = ZalvebexApplication.getInstance();
            prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            user = new Gson().fromJson(prefs.getString(KEY_USER, null), UserBean.class);
        }
        return prefs;
    }

    public synchronized void saveUserInfo(UserBean userBean) {
        SharedPreferences prefs = prefs();
        user = userBean;
        prefs.edit().putString(KEY_USER, new Gson().toJson(userBean)).apply();
    }

    public synchronized void logout() {
        SharedPreferences prefs = prefs();
        user = null;
        // clear() wipes the whole file, so the coin entry goes along with the user.
        prefs.edit().clear().apply();
    }

    /** The user id; the requests carry it as their token. "" before any login. */
    public String getUserID() {
        prefs();
        // The field is read once into a local because this getter is not synchronized, and
        // saveUserInfo or logout may replace it meanwhile.
        UserBean u = user;
        return u == null || u.getToken() == null ? "" : u.getToken();
    }

    public boolean isLogin() {
        // A visitor with token "u1" but an empty mobile and WeChat id yields false. Adding either
        // one yields true.
        return !TextUtils.isEmpty(getUserID()) && (!TextUtils.isEmpty(getMobile()) || !TextUtils.isEmpty(getWxOpenid()));
    }

    public String getMobile() {
        UserBean.ConsumerBean c = consumer();
        return c == null || c.getMobile() == null ? "" : c.getMobile();
    }

    public String getWxOpenid() {
        UserBean.ConsumerBean c = consumer();
        return c == null || c.getWxOpenid() == null ? "" : c.getWxOpenid();
    }

    public String getWxName() {
        UserBean.ConsumerBean c = consumer();
        return c == null || c.getWxName() == null ? "" : c.getWxName();
    }

    public String getWxHeader() {
        UserBean.ConsumerBean c = consumer();
        return c == null || c.getWxHeader() == null ? "" : c.getWxHeader();
    }

    public String getInviteCode() {
        UserBean.ConsumerBean c = consumer();
        return c == null || c.getInviteCode() == null ? "" : c.getInviteCode();
    }

    /** The user's coin total as last shown, kept as text. */
    public String getAllcoin() {
        return prefs().getString(KEY_COIN, "");
    }

    public void setAllcoin(String allcoin) {
        prefs().edit().putString(KEY_COIN, allcoin).apply();
    }

    /**
     * Calling prefs() first loads the stored user before the field is read. This gives null when
     * there is no user or the user has no consumer.
     */
    private UserBean.ConsumerBean consumer() {
        prefs();
        UserBean u = user;
        return u == null ? null : u.getConsumer();
    }
}
