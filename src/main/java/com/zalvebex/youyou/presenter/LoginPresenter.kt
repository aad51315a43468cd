/*
 * Drives the login screen by turning each user action into one server request and passing the
 * result to the attached LoginView. Each public method builds a parameter map, sends it through
 * ApiManager with a NetErrorCallback, and in onSuccess branches on the response status, where 200
 * means success. A successful SMS or WeChat login stores the user with UserManager and then calls
 * uploadDeviceInfo. That method reads the installed-app list off the UI thread and then sends two
 * device reports. Every callback that touches the view first checks isViewDetached, so a response
 * that arrives after the screen closes changes nothing on screen.
 */
package com.zalvebex.youyou.presenter

import android.text.TextUtils
import com.zalvebex.library.net.neterror.NetErrorCallback
import com.zalvebex.library.net.neterror.Throwable
import com.galtedor.adsdk.b.OaidHelper
import com.zalvebex.youyou.ZalvebexApplication
import com.zalvebex.youyou.config2.AppInstallChecker
import com.zalvebex.youyou.presentation.view.LoginView
import com.zalvebex.youyou.manager.ApiManager
import com.zalvebex.youyou.manager.ConsumerManager
import com.zalvebex.youyou.manager.ShumeiManager
import com.zalvebex.youyou.manager.UserManager
import com.zalvebex.youyou.mvp.model.BaseResponse
import com.zalvebex.youyou.mvp.model.UserBean
import com.zalvebex.youyou.utils.DeviceUuidFactory
import com.zalvebex.youyou.utils.thread.ThreadTask
import com.zalvebex.youyou.utils.thread.ThreadUtils

/**
 * Holds no fields of its own; each request keeps what it needs in its callback closure, such as
 * mobile in bindMobile and consumerId in uploadDeviceInfo.
 */
class LoginPresenter : BasePresenter<LoginView>() {
    /**
     * 短信验证码登录
     * @param mobile        手机号
     * @param smsCode       验证码
     */
    fun bindMobile(mobile: String, smsCode: String) {
        // The loading indicator is hidden in onFinish and onError; onSuccess never hides it
        // itself.
        view.showLoading("加载中...")
        // Keys are the field names sent to the server; shumeiId and device are added to every
        // login-type request.
        val params: MutableMap<String, Any> = HashMap()
        val shumeiId = ShumeiManager.getInstance().shumeiDeviceId
        params["shumeiId"] = shumeiId
        params["mobile"] = mobile
        params["smsCode"] = smsCode
        // A new DeviceUuidFactory is created on each call, and its deviceUuid is sent in string
        // form under device.
        val deviceUuid = DeviceUuidFactory().deviceUuid
        params["device"] = deviceUuid.toString()
        ApiManager.getInstance(context).request(apiService.bindMobile(params), object : NetErrorCallback<BaseResponse<UserBean>>() {
            /**
             * 请求结束后的回调
             */
            override fun onFinish() {
                // Each callback returns at once once the view is detached, so no view method runs
                // on a closed screen.
                if (isViewDetached) return
                view.hideLoading()
            }

            /**
             * 请求失败后的回调
             */
            override fun onError(e: Throwable) {
                if (isViewDetached) return
                view.hideLoading()
                view.showToast(e.message)
            }

            /**
             * 请求成功后的回调
             */
            override fun onSuccess(baseResponse: BaseResponse<UserBean>) {
                if (isViewDetached) return
                val status = baseResponse.status
                val message = baseResponse.message
                val data = baseResponse.data
                // A 200 with data stores the user and reports binding done, while a 200 with null
                // data does nothing more. Status 612 passes mobile, the stored WeChat openid and
                // data's toKeepAnAccount to the view. Any other status shows the server message.
                when (status) {
                    200 -> if (data != null) {
                        // The user is stored before the view is told, so anything the view reads
                        // from UserManager inside onBindSuccess is already current.
                        UserManager.getInstance().saveUserInfo(data)
                        view.onBindSuccess()
                    }
                    612 ->                 //跳账号合并流程
                        view.mergeAccount(mobile, UserManager.getInstance().wxOpenid, data?.toKeepAnAccount!!)
                    else -> view.showToast(message)
                }
            }
        })
    }

    /**
     * Sends wxInfo unchanged along with shumeiId and device, then follows the same loading and
     * status handling as the SMS login.
     */
    fun loginByWx(wxInfo: String) {
        view.showLoading("加载中...")
        val params: MutableMap<String, Any> = HashMap()
        val shumeiId = ShumeiManager.getInstance().shumeiDeviceId
        params["shumeiId"] = shumeiId
        val deviceUuid = DeviceUuidFactory().deviceUuid
        params["device"] = deviceUuid.toString()
        params["wxInfo"] = wxInfo
        ApiManager.getInstance(context).request(apiService.wechatLogin(params), object : NetErrorCallback<BaseResponse<UserBean>>() {
            override fun onFinish() {
                if (isViewDetached) return
                view.hideLoading()
            }

            override fun onError(e: Throwable) {
                if (isViewDetached) return
                view.hideLoading()
                view.showToast(e.message)
            }

            override fun onSuccess(baseResponse: BaseResponse<UserBean>) {
                if (isViewDetached) return
                val status = baseResponse.status
                val message = baseResponse.message
                val data = baseResponse.data
                // Any status other than 200 ends here with a toast, so no user is saved and no
                // device upload starts.
                if (status != 200) {
                    view.showToast(message)
                    return
                }
                if (data != null) {
                    UserManager.getInstance().saveUserInfo(data)
                    // uploadDeviceInfo only schedules background work, so onLoginSuccess runs
                    // right after it without waiting for the device reports.
                    uploadDeviceInfo(data.consumer.pk_id)
                    view.onLoginSuccess()
                }
            }
        })
    }

    /**
     * 短信验证码登录
     * @param mobile        手机号
     * @param smsCode       验证码
     */
    fun loginWithSmsCode(mobile: String, smsCode: String) {
        // Builds the same parameters as bindMobile but calls mobileLogin. It has no 612 branch:
        // every status other than 200 shows the message.
        view.showLoading("加载中...")
        val params: MutableMap<String, Any> = HashMap()
        val shumeiId = ShumeiManager.getInstance().shumeiDeviceId
        params["shumeiId"] = shumeiId
        params["mobile"] = mobile
        params["smsCode"] = smsCode
        val deviceUuid = DeviceUuidFactory().deviceUuid
        params["device"] = deviceUuid.toString()
        ApiManager.getInstance(context).request(apiService.mobileLogin(params), object : NetErrorCallback<BaseResponse<UserBean>>() {
            /**
             * 请求结束后的回调
             */
            override fun onFinish() {
                if (isViewDetached) return
                view.hideLoading()
            }

            /**
             * 请求失败后的回调
             */
            override fun onError(e: Throwable) {
                if (isViewDetached) return
                view.hideLoading()
                view.showToast(e.message)
            }

            /**
             * 请求成功后的回调
             */
            override fun onSuccess(baseResponse: BaseResponse<UserBean>) {
                if (isViewDetached) return
                val status = baseResponse.status
                val message = baseResponse.message
                val data = baseResponse.data
                if (status != 200) {
                    view.showToast(message)
                    return
                }
                if (data != null) {
                    UserManager.getInstance().saveUserInfo(data)
                    uploadDeviceInfo(data.consumer.pk_id)
                    view.onLoginSuccess()
                }
            }
        })
    }

    /**
     * Ignores every outcome. reportDeviceInfo uses it because nothing there acts on the response.
     */
    class EmptyCallback : NetErrorCallback<BaseResponse<Any?>>() {
        override fun onFinish() {}
        override fun onError(e: Throwable) {}
        override fun onSuccess(baseResponse: BaseResponse<Any?>) {}
    }

    /**
     * Builds a risk-info map from the AppInstallChecker snapshot plus the app list passed in by
     * the caller, and sends it without reading the reply.
     */
    fun reportDeviceInfo(deviceInfo: AppInstallChecker, appPkgList: String) {
        val map: MutableMap<String, Any> = HashMap()
        map["androidid"] = deviceInfo.getAndroidId(null)
        map["os"] = "android"
        map["model"] = deviceInfo.brand + " " + deviceInfo.model
        val deviceUuidFactory = DeviceUuidFactory()
        val uuid = deviceUuidFactory.deviceUuid
        // Here the uuid value itself goes into the map, whereas the login methods store its string
        // form.
        map["uuid"] = uuid
        map["osversion"] = deviceInfo.osVersion
        map["appversion"] = deviceInfo.appVersion
        map["applist"] = appPkgList
        map["eventid"] = 1
        map["ischarge"] = deviceInfo.isCharging
        map["isusbdebug"] = deviceInfo.isUsbDebug
        map["iswifi"] = deviceInfo.isWifi
        map["isroot"] = deviceInfo.isRoot
        map["isvpn"] = deviceInfo.isVpn
        // Memory is sent as total and available joined by a plus sign, so 8000 and 3000 become
        // "8000+3000".
        map["memory"] = deviceInfo.totalMemory.toString() + "+" + deviceInfo.availableMemory.toString()
        map["operator"] = deviceInfo.operator
        map["idfa"] = ""
        map["imei"] = deviceInfo.imei
        val oaid = OaidHelper.getInstance().getOaid(ZalvebexApplication.getInstance())
        map["oaid"] = oaid
        ApiManager.getInstance(context).request(apiService.saveRiskInfo(map), EmptyCallback())
    }

    /**
     * consumerId is not sent in this request; it is only saved after the server accepts the
     * terminal info.
     */
    fun uploadDeviceInfo(consumerId: Long) {
        val deviceInfo = AppInstallChecker.getInstance()
        // 在IO线程读取应用列表，回到主线程后上报设备信息
        ThreadUtils.execute(object : ThreadTask<String>("") {
            override fun doInIOThread() {
                // t carries the app list from this IO step to doInUIThread, which reads it through
                // t.toString().
                t = deviceInfo.appPkgList
            }

            override fun doInUIThread() {
                val map: MutableMap<String, Any> = HashMap()
                val mac = deviceInfo.macAddress
                // The MAC is sent twice, once without separators and once as read, so
                // "AA:BB:CC:DD:EE:FF" also goes out as "AABBCCDDEEFF".
                map["mac"] = mac.replace(":", "")
                map["mac1"] = mac
                map["androidid"] = deviceInfo.getAndroidId(null)
                map["imei"] = deviceInfo.imei
                // The oaid key is only added when the helper returns a non-empty value; otherwise
                // the key is absent from the map.
                if (!TextUtils.isEmpty(OaidHelper.getInstance().getOaid(ZalvebexApplication.getInstance()))) {
                    val oaid = OaidHelper.getInstance().getOaid(ZalvebexApplication.getInstance())
                    map["oaid"] = oaid
                }
                map["os"] = "android"
                map["model"] = deviceInfo.fullModel
                val deviceUuidFactory = DeviceUuidFactory()
                val uuid = deviceUuidFactory.deviceUuid
                map["uuid"] = uuid
                map["osversion"] = deviceInfo.osVersion
                map["appversion"] = deviceInfo.appVersion
                val shumeiId = ShumeiManager.getInstance().shumeiDeviceId
                map["shumeiId"] = shumeiId
                map["appPkgList"] = t.toString()
                // The risk report is sent as its own request with the same app list. It runs
                // whether or not saveTerminalInfo succeeds.
                reportDeviceInfo(deviceInfo, t.toString())
                // Network errors are ignored, and only a 200 reply leads to storing the consumer
                // id.
                ApiManager.getInstance(context).request(apiService.saveTerminalInfo(map), object : NetErrorCallback<BaseResponse<Any?>>() {
                    override fun onFinish() {
                    }

                    override fun onError(e: Throwable) {
                    }

                    override fun onSuccess(baseResponse: BaseResponse<Any?>) {
                        // The consumer id is saved even when the login screen has already closed.
                        if (baseResponse.status != 200) {
                            return
                        }
                        // The id is stored as its decimal string, so 1024L is saved as "1024".
                        ConsumerManager.getInstance().saveConsumerId(consumerId.toString());
                    }
                })
            }
        })
    }

    /**
     * This request never shows loading but hides it on completion or error. A 200 response
     * tells the view the code is on its way.
     */
    fun sendSmsCode(mobile: String) {
        val params: MutableMap<String, Any> = HashMap()
        params["mobile"] = mobile
        ApiManager.getInstance(context).request(apiService.sendMobileCode(params), object : NetErrorCallback<BaseResponse<Any?>>() {
            override fun onFinish() {
                if (isViewDetached) return
                view.hideLoading()
            }

            override fun onError(e: Throwable) {
                if (isViewDetached) return
                view.hideLoading()
                view.showToast(e.message)
            }

            override fun onSuccess(baseResponse: BaseResponse<Any?>) {
                if (isViewDetached) return
                val status = baseResponse.status
                val message = baseResponse.message
                // A non-200 reply gives the view both the message and onCodeSendFailed. A network
                // error reaches onError instead, which only shows a toast and never calls
                // onCodeSendFailed.
                if (status != 200) {
                    view.showToast(message)
                    view.onCodeSendFailed()
                    return
                }
                view.onCodeSent()
            }
        })
    }

    /**
     * 获取语音验证码
     * @param mobile
     */
    fun sendVoiceCode(mobile: String) {
        val params: MutableMap<String, Any> = HashMap()
        params["mobile"] = mobile
        // Uses the same sendMobileCode endpoint as sendSmsCode; the only extra fields are type set
        // to 1 and shumeiId.
        params["type"] = 1
        val shumeiId = ShumeiManager.getInstance().shumeiDeviceId
        params["shumeiId"] = shumeiId
        ApiManager.getInstance(context).request(apiService.sendMobileCode(params), object : NetErrorCallback<BaseResponse<Any?>>() {
            override fun onFinish() {
                if (isViewDetached) return
                view.hideLoading()
            }

            override fun onError(e: Throwable) {
                if (isViewDetached) return
                view.hideLoading()
                view.showToast(e.message)
            }

            override fun onSuccess(baseResponse: BaseResponse<Any?>) {
                if (isViewDetached) return
                val status = baseResponse.status
                val message = baseResponse.message
                // Unlike sendSmsCode, a failed status here only shows the message and tells the
                // view nothing else.
                if (status != 200) {
                    view.showToast(message)
                    return
                }
                view.onVoiceCodeSent()
            }
        })
    }
}
