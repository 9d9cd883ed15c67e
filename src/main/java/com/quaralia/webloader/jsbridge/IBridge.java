package com.quaralia.webloader.jsbridge;

/**
 * Marker of the classes whose public static (EJSFragment, WebView, JSONObject, Callback) methods the page may call.
 */
public interface IBridge {
}
