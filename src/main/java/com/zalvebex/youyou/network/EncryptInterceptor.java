/*
 * Wraps every request that has a body in a JSON envelope with channel, sign, check and data
 * fields. The data is encrypted with the key unless the URL contains "common/". The interceptor
 * also adds headers derived from the same token, channel and timestamp. For successful
 * non-"common/" responses, it replaces the encrypted "data" field with the decrypted JSON object
 * before Retrofit's converter runs. intercept takes one token, one timestamp and one channel and
 * shares them between the body signature and the headers, so the server can check the two against
 * each other.
 */
package com.zalvebex.youyou.network;

import android.text.TextUtils;

import com.bytedance.hume.readapk.HumeSDK;
import com.google.gson.Gson;
import com.zalvebex.youyou.ZalvebexApplication;
import com.zalvebex.youyou.manager.StatsManager;
import com.zalvebex.youyou.manager.UserManager;
import com.zalvebex.youyou.mvp.model.AppRequest;
import com.zalvebex.youyou.utils.CryptoUtils;
import com.zalvebex.youyou.utils.EncodeUtils;
import com.zalvebex.youyou.utils.HashUtils;
import com.zalvebex.youyou.utils.LogUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONObject;

import common.util.android.meta.MetaDataUtils;

/**
 * 拦截HTTP请求，自动将请求体加密
 *
 */
public class EncryptInterceptor implements Interceptor {
    /**
     * Set once by the constructor and used for both encrypting requests and decrypting responses.
     */
    private String key = "";

    public EncryptInterceptor(String key) {
        this.key = key;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        String token = UserManager.getInstance().getUserID();
        // A single clock reading feeds both the sign and check hashes and the session headers.
        // Separate readings could make them disagree.
        long timestamp = System.currentTimeMillis();
        String channel = getChannelName();
        // encryptRequest adds the "android_" prefix only to its own copy of channel. The headers
        // below therefore carry the unprefixed channel.
        Request request = encryptRequest(chain.request(), token, timestamp, channel);
        Response response = chain.proceed(addHeaders(request, token, timestamp, channel));
        return decryptResponse(response);
    }

    /**
     * addHeader appends rather than replaces. "new-session" is a hash of the timestamp's decimal
     * text, and "last-session" is that text's UTF-8 bytes passed through EncodeUtils.
     */
    private Request addHeaders(Request request, String token, long timestamp, String channel) throws UnsupportedEncodingException {
        Request.Builder newBuilder = request.newBuilder();
        newBuilder.addHeader("version", "1.0.5");
        newBuilder.addHeader("token", token);
        newBuilder.addHeader("channel", channel);
        newBuilder.addHeader("new-session", HashUtils.hash(String.valueOf(timestamp)));
        newBuilder.addHeader("last-session", EncodeUtils.encode(String.valueOf(timestamp).getBytes("UTF-8")));
        return newBuilder.build();
    }

    /**
     * Starts from the CHANNEL_NAME meta-data and appends "_" plus the SDK channel when that is
     * non-empty. For example, "store" and "abc" give "store_abc". Any exception from the SDK is
     * printed and the meta-data value is kept alone.
     */
    private String getChannelName() {
        String channelName = MetaDataUtils.getMetaData(ZalvebexApplication.getInstance(), "CHANNEL_NAME");
        try {
            String tempChannelName = HumeSDK.getChannel(ZalvebexApplication.getInstance());
            if (!TextUtils.isEmpty(tempChannelName)) {
                channelName += "_" + tempChannelName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channelName;
    }

    /**
     * 解密响应
     *
     * @param response 响应
     * @return 解密后的响应
     */
    private Response decryptResponse(Response response) throws IOException {
        // Failed responses and "common/" URLs are returned as received.
        Response newResponse = response;

        // 只有响应成功的response需要解密
        if (response.isSuccessful() && needsEncryption(response.request())) {
            ResponseBody responseBody = response.body();
            BufferedSource source = responseBody.source();
            // Buffers the whole body. The reads below use clone(), so the buffer stays intact for
            // logging in the catch block.
            source.request(Long.MAX_VALUE); // buffer the entire body
            Buffer buffer = source.buffer();
            // Defaults to the platform charset unless the content type names one. The request side
            // defaults to UTF-8 instead.
            Charset charset = Charset.defaultCharset();
            MediaType mediaType = responseBody.contentType();
            if (mediaType != null) {
                charset = mediaType.charset(charset);
            }

            String data = buffer.clone().readString(charset);


            try {
                JSONObject responseBodyJsonObject = new JSONObject(data);
                // isNull is true both for a missing field and for JSON null. In either case the
                // body passes through unchanged, but it is still rebuilt below.
                if (!responseBodyJsonObject.isNull("data")) {
                    data = CryptoUtils.decrypt(responseBodyJsonObject.get("data").toString(), key);
                    responseBodyJsonObject.put("data", new JSONObject(data));
                    data = responseBodyJsonObject.toString();
                }
            } catch (Exception e) {

                // On any parse or decrypt failure, the raw body is logged and reported with the
                // URL. The response is still rebuilt from data.
                LogUtils.error("OkHttpInterceptor", "json解密失败。url：" + response.request().url().toString()
                        + "\n\n  响应报文：" + buffer.clone().readString(charset));

                StatsManager.getInstance().reportParseError(response.request().url().toString(),
                        buffer.clone().readString(charset));
                e.printStackTrace();
            }

            // The rebuilt body keeps the original media type.
            responseBody = ResponseBody.create(mediaType, data);
            newResponse = response.newBuilder().body(responseBody).build();
        }

        return newResponse;
    }

    /**
     * 加密请求
     *
     * @param request 请求
     * @return 加密后的请求
     */
    private Request encryptRequest(Request request, String token, long timestamp, String channel) throws IOException {
        // Requests without a body are forwarded unchanged, with no envelope.
        Request newRequest = request;
        RequestBody body = request.body();

        if (body != null) {
            Buffer requestBuffer = new Buffer();
            // Serializes the body so its JSON text can be read as a string.
            body.writeTo(requestBuffer);
            Charset charset = Charset.forName("UTF-8");
            MediaType contentType = body.contentType();
            if (contentType != null) {
                charset = contentType.charset(charset);
            }
            String bodyString = requestBuffer.readString(charset);
            String data = bodyString;
            // Empty bodies, as sent for bodiless POSTs, are not encrypted, so the envelope's data
            // field stays empty.
            if (needsEncryption(request) && !TextUtils.isEmpty(bodyString)) {
                // 加密请求体内容
                data = CryptoUtils.encrypt(bodyString, key);
            }

            channel = "android_" + channel;


            // sign hashes "token:channel:timestamp". check hashes the same string plus ":" and the
            // plaintext body, not the encrypted one. For example, token "u1", channel
            // "android_store" and timestamp 1000 give sign from "u1:android_store:1000".
            String sign = HashUtils.hash(token +
                    ":" + channel + ":" + timestamp);

            String check = HashUtils.hash(token +
                    ":" + channel + ":" + timestamp + ":" + bodyString);

            AppRequest appRequest = new AppRequest();
            appRequest.setChannel(channel);
            appRequest.setSign(sign);
            appRequest.setCheck(check);
            appRequest.setData(data);
            // The envelope keeps the original content type. post() rebuilds the request as a POST
            // carrying only the envelope.
            RequestBody newRequestBody = RequestBody.create(contentType, new Gson().toJson(appRequest));
            Request.Builder newRequestBuilder = request.newBuilder();
            newRequestBuilder.post(newRequestBody);
            newRequest = newRequestBuilder.build();
        }

        return newRequest;
    }

    /**
     * 是否需要加密
     *
     * @param request 请求
     * @return {@code true}:需要加密 {@code false}:不需要加密
     */
    private boolean needsEncryption(Request request) {
        // Matches "common/" anywhere in the full URL, including the base URL and any query string.
        String url = request.url().toString();
        if (!TextUtils.isEmpty(url)) {
            return !url.contains("common/");
        }
        return true;
    }
}
