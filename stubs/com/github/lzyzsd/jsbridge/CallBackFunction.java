// Stand-in for JsBridge's callback (com.github.lzyzsd.jsbridge): receives a response.
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
