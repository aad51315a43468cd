/*
 * Exercises the app's ApiService end to end against a BackendServer started on a port the OS
 * chooses, whose base URL is published through a system property. Each test builds a fresh
 * ApiService and makes calls synchronously by blocking on the first emission of each returned
 * observable, then checks statuses, tokens and the server's stored state. UserManager is logged
 * out before every test so no session carries over. SMS codes are read back from the server's
 * standard output by readCode, which captures System.out while the request runs.
 */
package com.zalvebex.youyou.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalvebex.youyou.manager.StatsManager;
import com.zalvebex.youyou.manager.UserManager;
import com.zalvebex.youyou.mvp.model.AccountMsgBean;
import com.zalvebex.youyou.mvp.model.BaseResponse;
import com.zalvebex.youyou.mvp.model.UserBean;
import com.zalvebex.youyou.mvp.model.Version;
import com.zalvebex.youyou.utils.EncodeUtils;
import com.zalvebex.youyou.utils.HashUtils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ApiService and EncryptInterceptor against the backend stand-in, started here on a free port. */
@RunWith(RobolectricTestRunner.class)
public class ApiServiceTest {

    /**
     * Shared by every test in the class; its state() is read directly to check coin balances.
     */
    private static BackendServer server;
    private ApiService api;

    /** One stand-in for the class, set as the base URL before any ApiService is made. */
    @BeforeClass
    public static void startBackend() throws Exception {
        // Port 0 lets the OS pick a free port, and baseUrl reflects the port actually chosen.
        server = new BackendServer(0).start();
        System.setProperty("youyou.api.baseUrl", server.baseUrl());
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
        // Removing the property keeps this stopped server's URL from reaching other test classes
        // in the same JVM.
        System.clearProperty("youyou.api.baseUrl");
    }

    @Before
    public void setUp() {
        // A new client for each test; the logout afterwards makes requests start without a token,
        // so user-bound calls act only for a user a test saves.
        api = ApiService.Factory.create();
        UserManager.getInstance().logout();
    }

    @Test
    public void encryptedCallRoundTrip() {
        // Two visitor logins with the same device id must return the same 16-character token, so
        // the server maps one device to one account across encrypted calls.
        BaseResponse<UserBean> first = api.visitorLogin(map("device", "dev-1")).toBlocking().first();
        assertEquals(200, first.getStatus());
        assertEquals(16, first.getData().getToken().length());
        BaseResponse<UserBean> again = api.visitorLogin(map("device", "dev-1")).toBlocking().first();
        assertEquals(first.getData().getToken(), again.getData().getToken());
    }

    @Test
    public void commonCallRoundTrip() {
        // The version check is not a plain string comparison: 1.0.4 is older than 1.0.5, so an
        // update is offered, while 1.0.10 counts as newer even though it sorts below 1.0.5 as
        // text.
        Version v = api.checkUpgrade(map("version", "1.0.4")).toBlocking().first().getData();
        assertTrue(v.isUpdate());
        assertEquals("1.0.5", v.getVersion());
        assertFalse(api.checkUpgrade(map("version", "1.0.10")).toBlocking().first().getData().isUpdate());
    }

    @Test
    public void wrongSignIsRefused() throws Exception {
        // The encrypted envelope is built by hand, bypassing the interceptor, so that one field
        // can be made inconsistent.
        String ts = String.valueOf(System.currentTimeMillis());
        JsonObject envelope = new JsonObject();
        envelope.addProperty("channel", "android_test");
        // The sign is computed over ts + 1, while the check and both session headers use ts
        // itself, so the sign cannot match what the server derives from the headers.
        envelope.addProperty("sign", HashUtils.hash(":android_test:" + (Long.parseLong(ts) + 1)));
        envelope.addProperty("check", HashUtils.hash(":android_test:" + ts + ":"));
        envelope.addProperty("data", "");
        Request request = new Request.Builder().url(server.baseUrl() + "api/offline")
                .addHeader("token", "")
                .addHeader("new-session", HashUtils.hash(ts))
                .addHeader("last-session", EncodeUtils.encode(ts.getBytes(StandardCharsets.UTF_8)))
                .post(RequestBody.create(MediaType.parse("application/json"), envelope.toString()))
                .build();
        // try-with-resources closes the response; the refusal is read from the JSON body's status
        // field, with data null.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            JsonObject body = JsonParser.parseString(response.body().string()).getAsJsonObject();
            assertEquals(403, body.get("status").getAsInt());
            assertTrue(body.get("data").isJsonNull());
        }
    }

    @Test
    public void phoneLoginWithTheIssuedCode() {
        String code = sendCode("13800001111");
        Map<String, Object> login = map("mobile", "13800001111");
        login.put("smsCode", code);
        BaseResponse<UserBean> response = api.mobileLogin(login).toBlocking().first();
        assertEquals(200, response.getStatus());
        UserManager.getInstance().saveUserInfo(response.getData());
        assertTrue(UserManager.getInstance().isLogin());
        assertEquals("13800001111", UserManager.getInstance().getMobile());
        // the code is used up
        assertEquals(400, api.mobileLogin(login).toBlocking().first().getStatus());
    }

    @Test
    public void phoneLoginWithAWrongCode() {
        String code = sendCode("13800002222");
        Map<String, Object> login = map("mobile", "13800002222");
        // Picks a six-digit code that differs from the issued one, so the test cannot pass by
        // accident when the server happens to issue 000000.
        login.put("smsCode", code.equals("000000") ? "111111" : "000000");
        BaseResponse<UserBean> response = api.mobileLogin(login).toBlocking().first();
        assertEquals(400, response.getStatus());
        assertEquals("验证码错误", response.getMessage());
        assertNull(response.getData());
    }

    @Test
    public void bindingAPhoneOfAnotherUserMergesTheAccounts() {
        Map<String, Object> login = map("mobile", "13800003333");
        login.put("smsCode", sendCode("13800003333"));
        UserBean phoneUser = api.mobileLogin(login).toBlocking().first().getData();

        // A WeChat login with a JSON wxInfo string creates a second account for openid wx-1;
        // saving it makes it the current user, so the binding below targets that account.
        Map<String, Object> wx = map("wxInfo", "{\"openid\":\"wx-1\",\"nickname\":\"Wei\"}");
        UserManager.getInstance().saveUserInfo(api.wechatLogin(wx).toBlocking().first().getData());
        Map<String, Object> bind = map("mobile", "13800003333");
        bind.put("smsCode", readCode("13800003333", () -> api.sendMobileBindingCode(map("mobile", "13800003333")).toBlocking().first()));
        // The phone already belongs to phoneUser, so instead of binding, the server answers 612
        // with a key for choosing which account to keep.
        BaseResponse<UserBean> conflict = api.bindMobile(bind).toBlocking().first();
        assertEquals(612, conflict.getStatus());

        String key = conflict.getData().getToKeepAnAccount();
        AccountMsgBean accounts = api.getKeepAccountMsg(map("keepOneAccountKey", key)).toBlocking().first().getData();
        assertEquals("13800003333", accounts.getMobileUser().getAccount());
        assertEquals("Wei", accounts.getWxUser().getAccount());
        // saveType 1 keeps the phone account: the kept user has phoneUser's token and now carries
        // the WeChat openid.
        Map<String, Object> keep = map("toDoKey", accounts.getToDoKey());
        keep.put("saveType", 1);
        UserBean kept = api.toKeepAccount(keep).toBlocking().first().getData();
        assertEquals(phoneUser.getToken(), kept.getToken());
        assertEquals("wx-1", kept.getConsumer().getWxOpenid());
    }

    @Test
    public void aVideoRewardIsPaidOncePerTid() throws Exception {
        UserBean user = api.visitorLogin(map("device", "dev-2")).toBlocking().first().getData();
        UserManager.getInstance().saveUserInfo(user);
        // The tid t-1 identifies this reward; a second report with the same tid must be refused.
        HashMap<String, Object> reward = new HashMap<>(map("carrierType", "CHALLENGE_VEDIO"));
        reward.put("coin", 50);
        reward.put("tid", "t-1");
        StatsManager.getInstance().reportVideoReward(null, reward);
        // The report is not awaited here, so the loop polls the server state up to 100 times at 50
        // ms intervals (about 5 seconds) until the coins arrive.
        for (int i = 0; i < 100 && server.state().user(user.getToken()).coin == 0; i++) Thread.sleep(50);
        assertEquals(50, server.state().user(user.getToken()).coin);
        // Sending the same map again directly through the API is refused with 400, and the balance
        // stays at 50.
        assertEquals(400, api.reportAddCoinMsg(reward).toBlocking().first().getStatus());
        assertEquals(50, api.getCoinMsg().toBlocking().first().getData().get("coin").getAsInt());
    }

    private String sendCode(String mobile) {
        // The status assertion runs inside the captured block, so the server's output for this
        // request lands in the captured log.
        return readCode(mobile, () -> assertEquals(200, api.sendMobileCode(map("mobile", mobile)).toBlocking().first().getStatus()));
    }

    /** Runs the code request and reads the code from the stand-in's log, where it stands for the SMS. */
    private static String readCode(String mobile, Runnable send) {
        // System.out is swapped for a buffer only while send runs, and the finally block restores
        // it even if the request or its assertion throws.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true, StandardCharsets.UTF_8));
        try {
            send.run();
        } finally {
            System.setOut(out);
        }
        // Finds the mobile followed by a six-digit code in the captured text; for mobile
        // 13800001111, a printed line ending in "123456" yields 123456. If no such line was
        // printed, assertTrue fails instead of returning null.
        Matcher m = Pattern.compile(mobile + ": 验证码 (\\d{6})").matcher(new String(log.toByteArray(), StandardCharsets.UTF_8));
        assertTrue(m.find());
        return m.group(1);
    }

    /**
     * Returns a mutable map so callers can add keys such as smsCode afterwards.
     */
    private static Map<String, Object> map(String key, Object value) {
        Map<String, Object> m = new HashMap<>();
        m.put(key, value);
        return m;
    }
}
