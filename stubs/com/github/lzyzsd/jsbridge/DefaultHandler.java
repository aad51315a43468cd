// Stand-in for JsBridge's default handler (com.github.lzyzsd.jsbridge): answers any message that
// no registered handler takes with an empty response.
package com.github.lzyzsd.jsbridge;

public class DefaultHandler implements BridgeHandler {
    @Override
    public void handler(String data, CallBackFunction function) {
        if (function != null) {
            function.onCallBack("");
        }
    }
}
