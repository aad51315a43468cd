/*
 * Declares the app's server endpoints as Retrofit POST calls. Each returns an RxJava Observable of
 * a BaseResponse wrapper, and request bodies are passed as plain maps for the Gson converter to
 * serialize. The nested Factory builds the client stack in this order: OkHttp with timeouts and
 * retry, then EncryptInterceptor, then the Gson converter and the RxJava call adapter. Every call
 * therefore goes through the interceptor. For paths without "common/", it encrypts the request
 * body inside a signed envelope and decrypts the response's data field before Gson sees it. Paths
 * under "common/" get the envelope but no encryption or decryption.
 */
package com.zalvebex.youyou.network;

import com.google.gson.JsonObject;
import com.zalvebex.youyou.mvp.model.AccountMsgBean;
import com.zalvebex.youyou.mvp.model.BannerBean;
import com.zalvebex.youyou.mvp.model.BaseResponse;
import com.zalvebex.youyou.mvp.model.CashoutChallengeBean;
import com.zalvebex.youyou.mvp.model.ClickTurnBean;
import com.zalvebex.youyou.mvp.model.CodeBean;
import com.zalvebex.youyou.mvp.model.CommonParamBean;
import com.zalvebex.youyou.mvp.model.CpdBean;
import com.zalvebex.youyou.mvp.model.DrawcashBean;
import com.zalvebex.youyou.mvp.model.DrawcashRecordBean;
import com.zalvebex.youyou.mvp.model.FriendHallMsgBean;
import com.zalvebex.youyou.mvp.model.GoldRecordBean;
import com.zalvebex.youyou.mvp.model.KylBean;
import com.zalvebex.youyou.mvp.model.KylTabBean;
import com.zalvebex.youyou.mvp.model.MainVideoMsgBean;
import com.zalvebex.youyou.mvp.model.MealBean;
import com.zalvebex.youyou.mvp.model.MorningClockBean;
import com.zalvebex.youyou.mvp.model.MyInfo;
import com.zalvebex.youyou.mvp.model.ServerAdBean;
import com.zalvebex.youyou.mvp.model.SignCardBean;
import com.zalvebex.youyou.mvp.model.TaskCpdBean;
import com.zalvebex.youyou.mvp.model.TurnBean;
import com.zalvebex.youyou.mvp.model.UserBean;
import com.zalvebex.youyou.mvp.model.UserTaskMsgBean;
import com.zalvebex.youyou.mvp.model.Version;
import com.zalvebex.youyou.mvp.model.WalkBean;
import com.zalvebex.youyou.mvp.model.WaterBean;
import com.zalvebex.youyou.mvp.model.XmlyUnlockBean;
import com.zalvebex.youyou.utils.CryptoUtils;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

/**
 * Each method's path is resolved against the base URL set in Factory. Whether a call is encrypted
 * depends only on whether its full URL contains "common/", not on the "api/", "na/" or
 * "stasticis/" prefix.
 */
public interface ApiService {

    /**
     * 检测升级信息
     */
    @POST("common/checkUpgrade.do")
    Observable<BaseResponse<Version>> checkUpgrade(@Body Map<String, Object> version);

    /**
     * 保存手机信息
     * 注意：这个不是保存终端信息接口
     */
    @POST("api/registerDevice")
    Observable<BaseResponse<JsonObject>> registerDevice(@Body Map<String, Object> body);

    /**
     * 手机号登录
     */
    @POST("api/mobilelogin")
    Observable<BaseResponse<UserBean>> mobileLogin(@Body Map<String, Object> body);

    /**
     * 绑定手机
     */
    @POST("api/bindingMobile")
    Observable<BaseResponse<UserBean>> bindMobile(@Body Map<String, Object> body);

    /**
     * 获取验证码
     */
    @POST("api/sendMobileCode")
    Observable<BaseResponse<Object>> sendMobileCode(@Body Map<String, Object> body);

    /**
     * 微信登录
     */
    @POST("api/wechatlogin")
    Observable<BaseResponse<UserBean>> wechatLogin(@Body Map<String, Object> params);

    /**
     * 绑定第三方微信
     */
    @POST("api/bindingWechat")
    Observable<BaseResponse<UserBean>> bindWechat(@Body Map<String, Object> params);

    /**
     * 游客登录接口
     */
    @POST("api/visitorlogin")
    Observable<BaseResponse<UserBean>> visitorLogin(@Body Map<String, Object> body);

    /**
     * Like the login endpoints above, it answers with a UserBean, so callers can read the same
     * user fields from its data.
     */
    @POST("api/toKeepAccount")
    Observable<BaseResponse<UserBean>> toKeepAccount(@Body Map<String, Object> params);

    /**
     * 获取短信验证码接口
     */
    @POST("api/sendMobileBindingCode")
    Observable<BaseResponse<Object>> sendMobileBindingCode(@Body Map<String, Object> body);

    // 下线
    @POST("api/offline")
    Observable<BaseResponse<Object>> offline();

    /**
     * The "na/" prefix does not contain "common/", so this body is encrypted exactly like the
     * "api/saveTerminalInfo" call below.
     */
    @POST("na/saveTerminalInfo")
    Observable<BaseResponse<Object>> saveTerminalInfoNa(@Body Map<String, Object> body);

    /**
     * 保存终端信息
     */
    @POST("api/saveTerminalInfo")
    Observable<BaseResponse<Object>> saveTerminalInfo(@Body Map<String, Object> body);

    @POST("api//addContributionByCompeteCoinTarget")
    Observable<BaseResponse<JsonObject>> addContributionByCompeteCoinTarget();

    /**
     * 直接好友
     */
    @POST("api/directFriends")
    Observable<BaseResponse<FriendHallMsgBean>> getDirectFriends();

    /**
     * 获取间接好友
     */
    @POST("api/indirectFriends")
    Observable<BaseResponse<FriendHallMsgBean>> getIndirectFriends();

    /**
     * 今日助力好友
     */
    @POST("api/getFriendsGiveTodayList")
    Observable<BaseResponse<FriendHallMsgBean>> getFriendsGiveTodayList();

    /**
     * 下级贡献榜
     */
    @POST("api/contributionLeaders")
    Observable<BaseResponse<FriendHallMsgBean>> getContributionLeaders();

    /**
     * 每日签到接口
     */
    @POST("api/signInHomePage")
    Observable<BaseResponse<Object>> getSignInHomePage();

    /**
     * 签到奖励
     */
    @POST("api/getSignInHomePageMsg")
    Observable<BaseResponse<SignCardBean>> getSignInHomePageMsg();

    /**
     * 早起奖励
     */
    @POST("api/getUpEarlySignMsg")
    Observable<BaseResponse<MorningClockBean>> getUpEarlySignMsg();

    /**
     * 早起奖励领取
     */
    @POST("api/getUpEarlyClickButton")
    Observable<BaseResponse<Object>> getUpEarlyClickButton(@Body Map<String, Object> body);

    /**
     * 每点午饭接口
     */
    @POST("api/getMealMsg")
    Observable<BaseResponse<MealBean>> getMealMsg();

    /**
     * 每日逛一逛接口
     */
    @POST("api/getWalkMsg")
    Observable<BaseResponse<WalkBean>> getWalkMsg();

    /**
     * 每日逛一逛接口
     */
    @POST("api/clickForWalk")
    Observable<BaseResponse<JsonObject>> clickForWalk();

    /**
     * 每次领水接口
     */
    @POST("api/getWaterMsg")
    Observable<BaseResponse<WaterBean>> getWaterMsg();

    /**
     * 每天领水
     */
    @POST("api/clickForWater")
    Observable<BaseResponse<JsonObject>> clickForWater();

    /**
     * 每次领转盘接口
     */
    @POST("api/turn/getTurnMsg")
    Observable<BaseResponse<TurnBean>> getTurnMsg();

    /**
     * 每天点转盘接口
     */
    @POST("api/turn/clickForTurn")
    Observable<BaseResponse<ClickTurnBean>> clickForTurn();

    /**
     * The caller supplies the parameters as a map. Gson turns the map into a JSON object, and the
     * interceptor encrypts that object before sending.
     */
    @POST("api/turn/addTurnToOtherMsg")
    Observable<BaseResponse<Object>> addTurnToOtherMsg(@Body Map<String, Object> params);

    /**
     * cpd非广告模式
     */
    @POST("api/getCpdUseAppModelMsg")
    Observable<BaseResponse<TaskCpdBean>> getCpdUseAppModelMsg();

    /**
     * cpd首页
     */
    @POST("api/114/getCPDBaseMsg")
    Observable<BaseResponse<CpdBean>> getCpdBaseMsg(@Body Map<String, Object> params);

    /**
     * 喜马拉雅
     */
    @POST("api/getXmlyUnlockMsg")
    Observable<BaseResponse<XmlyUnlockBean>> getXmlyUnlockMsg(@Body Map<String, Object> body);

    /**
     * 喜马拉雅解锁领取接口
     */
    @POST("api/pushXmlyUnlockMsg")
    Observable<BaseResponse<Object>> pushXmlyUnlockMsg(@Body Map<String, Object> body);

    /**
     * 任务大厅基础信息
     */
    @POST("api/getHallBaseMsg")
    Observable<BaseResponse<UserTaskMsgBean>> getHallBaseMsg();

    /**
     * 自动任务信息接口
     */
    @POST("api/114/getAutoUserHallBaseMsg")
    Observable<BaseResponse<MyInfo>> getAutoUserHallBaseMsg(@Body Map<String, Object> body);

    /**
     * The response type is Object, so the caller can only check the BaseResponse status, not any
     * typed data.
     */
    @POST("api/setStatusInOneDayByCarrierType")
    Observable<BaseResponse<Object>> setStatusInOneDayByCarrierType(@Body Map<String, Object> body);

    /**
     * 点击广告埋点
     */
    @POST("api/reportClickAdEvent")
    Observable<BaseResponse<JsonObject>> reportClickAdEvent();

    /**
     * The map is serialized to JSON, and that plaintext is also what the envelope's check hash
     * covers.
     */
    @POST("api/reportAddCoinMsg")
    Observable<BaseResponse<Object>> reportAddCoinMsg(@Body Map<String, Object> body);

    /**
     * Like the other "api/" calls, the body map is encrypted and signed by the interceptor.
     */
    @POST("api/addCarrierTypeTime")
    Observable<BaseResponse<Object>> addCarrierTypeTime(@Body Map<String, Object> body);

    /**
     * Bodiless POST, so the envelope carries an empty data field. A non-null data field in the
     * reply is still decrypted into a JSON object.
     */
    @POST("api/contributionOutToCash")
    Observable<BaseResponse<JsonObject>> contributionOutToCash();

    /**
     * Returns a raw JsonObject, so the caller has to read the fields by name.
     */
    @POST("api/innerApp")
    Observable<BaseResponse<JsonObject>> getInnerApp();

    /**
     * 获取系统配置的常用链接
     */
    @POST("api/getCommonJdUrl")
    Observable<BaseResponse<JsonObject>> getCommonJdUrl();

    /**
     * 保存安装应用记录
     */
    @POST("api/saveInstallAppRecord")
    Observable<BaseResponse<JsonObject>> saveInstallAppRecord(@Body Map<String, Object> body);

    /**
     * Both the body and the decrypted data come back as raw JSON, with no typed model.
     */
    @POST("api/getXinwenMsg")
    Observable<BaseResponse<JsonObject>> getXinwenMsg(@Body Map<String, Object> body);

    /**
     * The decrypted data field must parse as a JSON object before Gson can map it onto KylBean.
     */
    @POST("api/getXfPageMsg")
    Observable<BaseResponse<KylBean>> getXfPageMsg(@Body Map<String, Object> body);

    /**
     * Bodiless. The interceptor still signs an envelope with empty data.
     */
    @POST("api/getXfBRTRoot")
    Observable<BaseResponse<KylTabBean>> getXfBrtRoot();

    /**
     * The body map is encrypted, and the decrypted data is mapped onto AccountMsgBean.
     */
    @POST("api/getKeepAccountMsg")
    Observable<BaseResponse<AccountMsgBean>> getKeepAccountMsg(@Body Map<String, Object> body);

    /**
     * Sends its body map through the same encryption and signing as the other "api/" calls.
     */
    @POST("api/firstApiWithUid")
    Observable<BaseResponse<JsonObject>> firstApiWithUid(@Body Map<String, Object> body);

    /**
     * The URL contains "common/", so the interceptor skips decrypting the response. The data field
     * reaches Gson as the server sent it.
     */
    @POST("common/cashoutLeadersForApp")
    Observable<BaseResponse<JsonObject>> getCashoutLeadersForApp();

    /**
     * 上报异常日志
     */
    @POST("common/reportErrornterface")
    Observable<BaseResponse<JsonObject>> reportError(@Body Map<String, Object> body);

    /**
     * A "common/" path, so the map goes into the envelope unencrypted. CommonParamBean is parsed
     * straight from the undecrypted response.
     */
    @POST("common/commonMainMsg")
    Observable<BaseResponse<CommonParamBean>> getCommonMainMsg(@Body Map<String, Object> body);

    /**
     * 获取广告位配置
     */
    @POST("common/baseCarrierAdcodeConfig")
    Observable<BaseResponse<ServerAdBean>> getBaseCarrierAdcodeConfig();

    /**
     * 获取雾币
     */
    @POST("api/getUserCoinMsg")
    Observable<BaseResponse<DrawcashBean>> getUserCoinMsg();

    /**
     * 获取雾币记录
     */
    @POST("api/getCoinRecords")
    Observable<BaseResponse<GoldRecordBean>> getCoinRecords();

    /**
     * 提现申请
     */
    @POST("api/addCashoutReq")
    Observable<BaseResponse<Object>> addCashoutReq(@Body Map<String, Object> body);

    /**
     * 提现记录
     */
    @POST("api/getCashOutRecords")
    Observable<BaseResponse<DrawcashRecordBean>> getCashOutRecords();

    /**
     * 获取提现挑战任务配置信息
     */
    @POST("api/sonCashoutChallengeMsg")
    Observable<BaseResponse<CashoutChallengeBean>> getSonCashoutChallengeMsg();

    /**
     * Bodiless POST. The reply is only checked for its BaseResponse status.
     */
    @POST("api/addCashoutVedio")
    Observable<BaseResponse<Object>> addCashoutVideo();

    /**
     * Although "na/" differs from "api/", the URL has no "common/", so the request and response
     * are both still encrypted.
     */
    @POST("na/getAdcodesInOpenApp")
    Observable<BaseResponse<CodeBean>> getAdcodesInOpenApp();

    /**
     * The params map is encrypted, and the decrypted data is mapped onto BannerBean.
     */
    @POST("api/myHotActivity")
    Observable<BaseResponse<BannerBean>> getMyHotActivity(@Body Map<String, Object> params);

    /**
     * 获取主页视频
     */
    @POST("api/getHomeVedioBaseMsg")
    Observable<BaseResponse<MainVideoMsgBean>> getHomeVideoBaseMsg();

    /**
     * 获取主页视频
     */
    @POST("api/getSmallHomeVedioBaseMsg")
    Observable<BaseResponse<MainVideoMsgBean>> getSmallHomeVideoBaseMsg();

    /**
     * Shares FriendHallMsgBean with the friend-list endpoints above, so one model covers all of
     * these replies.
     */
    @POST("api/friendHallMsg")
    Observable<BaseResponse<FriendHallMsgBean>> getFriendHallMsg();

    /**
     * 大团队贡献榜
     */
    @POST("api/contributionBigLeaders")
    Observable<BaseResponse<FriendHallMsgBean>> getContributionBigLeaders();

    /**
     * Bodiless. The decrypted data is returned as a raw JsonObject.
     */
    @POST("api/getCoinMsg")
    Observable<BaseResponse<JsonObject>> getCoinMsg();

    /**
     * 保存风控信息
     */
    @POST("api/riskinfo/save")
    Observable<BaseResponse<Object>> saveRiskInfo(@Body Map<String, Object> body);

    /**
     * 意见反馈
     */
    @POST("api/feedback")
    Observable<BaseResponse<Object>> feedback(@Body Map<String, Object> body);

    /**
     * 广告调用统计
     */
    @POST("stasticis/adCall/add")
    Observable<BaseResponse<Object>> addAdCall(@Body Map<String, Object> body);

    /**
     * No instance is cached here. Each create() call builds a new OkHttpClient and Retrofit, so a
     * caller should keep the returned service rather than call create() per request.
     */
    class Factory {

        public static ApiService create() {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // OkHttp retries silently after connection-level failures. Each retry passes back
            // through the interceptor chain.
            builder.retryOnConnectionFailure(true);
            // Connect, read and write are each capped at 20 seconds. A slow decrypting server
            // beyond that fails the Observable with a timeout.
            builder.connectTimeout(20, TimeUnit.SECONDS);
            builder.readTimeout(20, TimeUnit.SECONDS);
            builder.writeTimeout(20, TimeUnit.SECONDS);

            // The interceptor is given the key once here. The same key both encrypts requests and
            // decrypts responses for the client's whole lifetime.
            EncryptInterceptor encrypt = new EncryptInterceptor(CryptoUtils.key());
            // Added as an application interceptor, so it sees each call once, before OkHttp's own
            // retry and network handling. It also returns the final response to Retrofit.
            builder.interceptors().add(encrypt);

            Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
            // Uses the client built above, so every service call passes through the encrypting
            // interceptor.
            retrofitBuilder.client(builder.build());
            // Retrofit requires the base URL to end in "/". The relative paths above are appended
            // after its last segment.
            // -Dyouyou.api.baseUrl=http://127.0.0.1:<port>/yy-api/ points the app at the backend
            // stand-in (stubs/backend); without it the URL stays as written.
            retrofitBuilder.baseUrl(System.getProperty("youyou.api.baseUrl", "https://api.service.example/yy-api/"));

            // The interceptor has already replaced the encrypted data field by the time this
            // converter parses the body. Gson therefore maps plain JSON onto the BaseResponse
            // types.
            retrofitBuilder.addConverterFactory(ConverterFactories.gson());
            // This adapter lets the interface methods return Observables. A request goes out only
            // when the Observable is subscribed.
            retrofitBuilder.addCallAdapterFactory(RxJavaCallAdapterFactory.create());
            Retrofit retrofit = retrofitBuilder.build();
            return retrofit.create(ApiService.class);
        }
    }
}
