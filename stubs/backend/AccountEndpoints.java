// Backend stand-in (not part of the app): account endpoints (visitor, phone and WeChat login,
// binding, keeping one of two accounts) and the device reports that come with them.
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import backend.BackendServer.Call;
import backend.BackendServer.Reply;

final class AccountEndpoints {

    /** Answer status when the phone or WeChat account to bind belongs to another user. */
    static final int ACCOUNT_CONFLICT = 612;

    private AccountEndpoints() {
    }

    static void register(BackendServer s) {
        s.register("api/visitorlogin", AccountEndpoints::visitorLogin);
        s.register("api/sendMobileCode", AccountEndpoints::sendCode);
        s.register("api/sendMobileBindingCode", AccountEndpoints::sendCode);
        s.register("api/mobilelogin", AccountEndpoints::mobileLogin);
        s.register("api/bindingMobile", AccountEndpoints::bindMobile);
        s.register("api/wechatlogin", AccountEndpoints::wechatLogin);
        s.register("api/bindingWechat", AccountEndpoints::bindWechat);
        s.register("api/getKeepAccountMsg", AccountEndpoints::keepAccountMsg);
        s.register("api/toKeepAccount", AccountEndpoints::toKeepAccount);
        s.register("api/offline", AccountEndpoints::offline);
        s.register("api/registerDevice", c -> deviceReport(c, "device", new JsonObject()));
        s.register("api/saveTerminalInfo", c -> deviceReport(c, "terminal", null));
        s.register("na/saveTerminalInfo", c -> deviceReport(c, "terminal", null));
        s.register("api/riskinfo/save", c -> deviceReport(c, "risk", null));
        s.register("api/firstApiWithUid", c -> deviceReport(c, "launch", new JsonObject()));
    }

    /** The caller's visitor account, or the device's, or a new one. */
    static Reply visitorLogin(Call c) {
        State.User u = c.user != null ? c.user : c.state.visitorOfDevice(c.str("device"));
        if (u == null) {
            u = c.state.newUser();
            u.device = c.str("device");
        }
        return Reply.ok(c.state.userBean(u));
    }

    /** Issues a code; the stand-in prints it to its log in place of sending the SMS. */
    static Reply sendCode(Call c) {
        String mobile = c.str("mobile");
        if (!mobile.matches("1\\d{10}")) return Reply.error(400, "请输入正确的手机号");
        String code = c.state.issueCode(mobile);
        System.out.println("[backend] SMS to " + mobile + ": 验证码 " + code);
        return Reply.ok(null);
    }

    /** The phone's account; a visitor caller becomes it, else a new one is made. */
    static Reply mobileLogin(Call c) {
        String mobile = c.str("mobile");
        String error = c.state.useCode(mobile, c.str("smsCode"));
        if (error != null) return Reply.error(400, error);
        State.User u = c.state.byMobile(mobile);
        if (u == null) {
            u = c.user != null && c.user.isVisitor() ? c.user : c.state.newUser();
            u.mobile = mobile;
        }
        return Reply.ok(c.state.userBean(u));
    }

    static Reply bindMobile(Call c) {
        if (c.user == null) return Reply.error(401, "请先登录");
        String mobile = c.str("mobile");
        String error = c.state.useCode(mobile, c.str("smsCode"));
        if (error != null) return Reply.error(400, error);
        State.User owner = c.state.byMobile(mobile);
        if (owner != null && owner != c.user) return conflict(c, owner, c.user, "该手机号已绑定其他账号");
        c.user.mobile = mobile;
        return Reply.ok(c.state.userBean(c.user));
    }

    static Reply wechatLogin(Call c) {
        JsonObject wx = wxInfo(c);
        String openid = wx.has("openid") ? wx.get("openid").getAsString() : "";
        if (openid.isEmpty() || "null".equals(openid)) return Reply.error(400, "微信授权信息缺失");
        State.User u = c.state.byOpenid(openid);
        if (u == null) {
            u = c.user != null && c.user.isVisitor() ? c.user : c.state.newUser();
            u.wxOpenid = openid;
        }
        setWxProfile(u, wx);
        return Reply.ok(c.state.userBean(u));
    }

    static Reply bindWechat(Call c) {
        if (c.user == null) return Reply.error(401, "请先登录");
        JsonObject wx = wxInfo(c);
        String openid = !c.str("openId").isEmpty() ? c.str("openId")
                : !c.str("openid").isEmpty() ? c.str("openid")
                : wx.has("openid") ? wx.get("openid").getAsString() : "";
        if (openid.isEmpty()) return Reply.error(400, "微信授权信息缺失");
        State.User owner = c.state.byOpenid(openid);
        if (owner != null && owner != c.user) return conflict(c, c.user, owner, "该微信已绑定其他账号");
        c.user.wxOpenid = openid;
        setWxProfile(c.user, wx);
        return Reply.ok(c.state.userBean(c.user));
    }

    static Reply keepAccountMsg(Call c) {
        State.Merge m = c.state.merge(c.str("keepOneAccountKey"));
        if (m == null) return Reply.error(400, "账号合并信息已失效");
        JsonObject data = new JsonObject();
        data.addProperty("toDoKey", m.key);
        data.add("mobileUser", account(m.mobileUser, m.mobileUser.mobile));
        data.add("wxUser", account(m.wxUser, m.wxUser.wxName.isEmpty() ? m.wxUser.wxOpenid : m.wxUser.wxName));
        return Reply.ok(data);
    }

    /** saveType 1 keeps the phone account, 2 the WeChat one; the kept one takes both logins. */
    static Reply toKeepAccount(Call c) {
        State.Merge m = c.state.takeMerge(c.str("toDoKey"));
        if (m == null) return Reply.error(400, "账号合并信息已失效");
        long saveType = c.num("saveType");
        if (saveType != 1 && saveType != 2) return Reply.error(400, "请选择保留的账号");
        State.User kept = saveType == 1 ? m.mobileUser : m.wxUser;
        State.User dropped = saveType == 1 ? m.wxUser : m.mobileUser;
        String mobile = m.mobileUser.mobile;
        String openid = m.wxUser.wxOpenid;
        String wxName = m.wxUser.wxName;
        String wxHeader = m.wxUser.wxHeader;
        c.state.remove(dropped);
        kept.mobile = mobile;
        kept.wxOpenid = openid;
        kept.wxName = wxName;
        kept.wxHeader = wxHeader;
        return Reply.ok(c.state.userBean(kept));
    }

    static Reply offline(Call c) {
        if (c.user == null) return Reply.error(401, "请先登录");
        c.user.lastOffline = c.state.clock.millis();
        return Reply.ok(null);
    }

    /** Keeps a device, terminal, risk or launch report with the caller's id. */
    static Reply deviceReport(Call c, String kind, Object data) {
        JsonObject report = c.body.deepCopy();
        report.addProperty("userToken", c.token);
        c.state.report(kind, report);
        if (c.user != null && !c.str("device").isEmpty()) c.user.device = c.str("device");
        return Reply.ok(data);
    }

    private static Reply conflict(Call c, State.User mobileUser, State.User wxUser, String message) {
        JsonObject data = new JsonObject();
        data.addProperty("toKeepAnAccount", c.state.newMerge(mobileUser, wxUser).key);
        return new Reply(ACCOUNT_CONFLICT, message, data);
    }

    private static JsonObject account(State.User u, String name) {
        JsonObject a = new JsonObject();
        a.addProperty("account", name);
        a.addProperty("coin", u.coin);
        a.addProperty("contribution", u.contribution);
        a.addProperty("head", u.wxHeader);
        a.addProperty("sons", u.sons);
        return a;
    }

    private static JsonObject wxInfo(Call c) {
        try {
            return JsonParser.parseString(c.str("wxInfo")).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static void setWxProfile(State.User u, JsonObject wx) {
        if (wx.has("nickname")) u.wxName = wx.get("nickname").getAsString();
        if (wx.has("headimgurl")) u.wxHeader = wx.get("headimgurl").getAsString();
    }
}
