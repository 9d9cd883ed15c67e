/*
 * Keeps a table from namespace to exposed method and routes the page's calls through it. register
 * fills the table by reflection. callJava parses a bridge URI, finds the method and invokes it
 * with a new Callback that carries the call's port, and the method answers later through that
 * Callback. Answers use code 1 for success and 0 for failure. call posts a page function or
 * finishes the activity.
 */
package com.quaralia.webloader.jsbridge;

import android.app.Activity;
import android.webkit.WebView;

import com.quaralia.webloader.action.WebloaderAction;
import com.quaralia.webloader.view.EJSFragment;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dispatches the page's prompt("EpointJSBridge://namespace:port/method?{json}") to the static method of
 * the class registered under namespace; answers are {code, msg, result}.
 */
public class JSBridge {
    private static HashMap<String, HashMap<String, Method>> exposedMethods = new HashMap<String, HashMap<String, Method>>();

    public static void register(String exposedName, Class<?> clazz) {
        HashMap<String, Method> methods = new HashMap<String, Method>();
        // getDeclaredMethods leaves out inherited methods, so only methods declared in clazz
        // itself qualify.
        for (Method method : clazz.getDeclaredMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (Modifier.isPublic(method.getModifiers()) && Modifier.isStatic(method.getModifiers()) && types.length == 4
                    && types[0] == EJSFragment.class && types[1] == WebView.class && types[2] == JSONObject.class
                    && types[3] == Callback.class) {
                methods.put(method.getName(), method);
            }
        }
        // Registering a namespace again replaces its earlier map instead of merging with it.
        exposedMethods.put(exposedName, methods);
    }

    public static String callJava(EJSFragment fragment, WebView webView, String uriString) {
        String prefix = WebloaderAction.EJS_SCHEME + "://";
        // null means the string is not a bridge call at all, and every other path returns an empty
        // string.
        if (uriString == null || !uriString.startsWith(prefix)) {
            return null;
        }
        String rest = uriString.substring(prefix.length());
        int questionMark = rest.indexOf('?');
        String head = questionMark < 0 ? rest : rest.substring(0, questionMark);
        // Splits at the first '?': "ns:7/get?{"a":1}" gives head "ns:7/get" and param {"a":1}.
        String param = questionMark < 0 ? "" : rest.substring(questionMark + 1);
        int colon = head.indexOf(':');
        int slash = head.indexOf('/');
        // A missing slash (-1) also fails here. "ns:7/get" passes, but "ns/get" and "ns/x:7" do
        // not.
        if (colon < 0 || slash < colon) {
            return "";
        }
        String className = head.substring(0, colon);
        String port = head.substring(colon + 1, slash);
        String methodName = head.substring(slash + 1);
        HashMap<String, Method> methods = exposedMethods.get(className);
        if (methods == null || !methods.containsKey(methodName)) {
            return "";
        }
        try {
            // Malformed JSON throws into the catch below, so the method is not invoked and the
            // page gets no answer.
            JSONObject json = param.length() == 0 ? new JSONObject() : new JSONObject(param);
            // The target is static, so the receiver is null. Errors thrown inside it arrive
            // wrapped in InvocationTargetException and are only printed.
            methods.get(methodName).invoke(null, fragment, webView, json, new Callback(webView, port));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static JSONObject getJSONObject(int code, String msg, JSONObject result) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("code", code);
            jo.put("msg", msg);
            // A null result becomes an empty object, so every answer carries result.
            jo.put("result", result == null ? new JSONObject() : result);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }

    public static JSONObject getSuccessJSONObject() {
        return getJSONObject(1, "", null);
    }

    public static JSONObject getSuccessJSONObject(JSONObject result) {
        return getJSONObject(1, "", result);
    }

    public static JSONObject getFailJSONObject() {
        return getJSONObject(0, "", null);
    }

    public static JSONObject getFailJSONObject(String msg) {
        return getJSONObject(0, msg, null);
    }

    public static void callJSFunction(WebView view, Callback callback, JSONObject json) {
        if (callback != null) {
            callback.apply(json);
        }
    }

    /**
     * "activity.finish" closes the page's activity; any other name runs that function of the page.
     */
    public static void call(final WebView view, final String name, final JSONObject params) {
        view.post(new Runnable() {
            @Override
            public void run() {
                if ("activity.finish".equals(name)) {
                    ((Activity) view.getContext()).finish();
                }
                else {
                    // params becomes the single argument: name "refresh" with {"a":1} loads
                    // javascript:refresh({"a":1}), and null params gives refresh().
                    view.loadUrl("javascript:" + name + "(" + (params == null ? "" : params.toString()) + ")");
                }
            }
        });
    }
}
