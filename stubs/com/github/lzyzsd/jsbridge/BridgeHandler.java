// Stand-in for JsBridge's handler (com.github.lzyzsd.jsbridge): answers a message from the page.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
