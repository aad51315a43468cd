// Stand-in for JsBridge's BridgeWebView (com.github.lzyzsd.jsbridge): a WebView that gives each
// page window.WebViewJavascriptBridge (callHandler, send, registerHandler, and the event
// "WebViewJavascriptBridgeReady"). Messages from the page go to the handler registered under
// their name (else the default handler) and their responses back to the page's callback;
// callHandler calls a handler the page registered and passes its response to the Java callback.
// Calls made before the page is ready wait for it.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BridgeWebView extends WebView {
    private static final String BRIDGE_JS = "(function(){if(window.WebViewJavascriptBridge)return;"
            + "var cbs={},hs={},seq=0;"
            + "function post(n,d,cb){var id='';if(cb){id='js_'+(++seq);cbs[id]=cb;}"
            + "_jsBridge.send(n||'',d==null?'':String(d),id);}"
            + "window.WebViewJavascriptBridge={callHandler:function(n,d,cb){post(n,d,cb);},"
            + "send:function(d,cb){post('',d,cb);},registerHandler:function(n,f){hs[n]=f;},"
            + "_response:function(id,d){var cb=cbs[id];if(cb){delete cbs[id];cb(d);}},"
            + "_invoke:function(n,d,id){var h=hs[n];if(h){h(d,function(r){_jsBridge.respond(id,r==null?'':String(r));});}"
            + "else{_jsBridge.respond(id,'');}}};"
            + "document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));})();";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> responseCallbacks = new HashMap<>();
    private final List<String> waiting = new ArrayList<>();
    private BridgeHandler defaultHandler = new DefaultHandler();
    private boolean ready;
    private int seq;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Native(), "_jsBridge");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                ready = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // This stub runs the bridge script from the inlined string, while JsBridge loads
                // WebViewJavascriptBridge.js from its assets.
                evaluateJavascript(BRIDGE_JS, null);
                ready = true;
                for (String script : waiting) {
                    evaluateJavascript(script, null);
                }
                waiting.clear();
            }
        });
    }

    public void registerHandler(String name, BridgeHandler handler) {
        handlers.put(name, handler);
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    public void callHandler(String name, String data, CallBackFunction callBack) {
        String id = "java_" + (++seq);
        if (callBack != null) {
            responseCallbacks.put(id, callBack);
        }
        run("WebViewJavascriptBridge._invoke(" + JSONObject.quote(name) + "," + JSONObject.quote(data == null ? "" : data)
                + "," + JSONObject.quote(id) + ");");
    }

    private void run(String script) {
        if (ready) {
            evaluateJavascript(script, null);
        } else {
            waiting.add(script);
        }
    }

    private class Native {
        @JavascriptInterface
        public void send(String name, String data, String id) {
            post(() -> {
                BridgeHandler handler = handlers.containsKey(name) ? handlers.get(name) : defaultHandler;
                if (handler == null) {
                    return;
                }
                handler.handler(data, response -> {
                    if (!id.isEmpty()) {
                        run("WebViewJavascriptBridge._response(" + JSONObject.quote(id) + ","
                                + JSONObject.quote(response == null ? "" : response) + ");");
                    }
                });
            });
        }

        @JavascriptInterface
        public void respond(String id, String data) {
            post(() -> {
                CallBackFunction callBack = responseCallbacks.remove(id);
                if (callBack != null) {
                    callBack.onCallBack(data);
                }
            });
        }
    }
}
