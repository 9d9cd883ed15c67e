/*
 * Opens the shared search screen with a hint and passes its outcome to the page. A typed keyword
 * comes back as keyWord in a result object, and a cancel comes back as a failure object.
 */
package com.quaralia.webloader.jsbridge;

import com.quaralia.frame.actys.common.EpointCommonSearchActivity;
import com.quaralia.webloader.view.EJSFragment;

import org.json.JSONException;
import org.json.JSONObject;

final class CommonSearchRunnable implements Runnable {


    final EJSFragment webLoader;
    final String hint;
    final Callback callback;


    CommonSearchRunnable(EJSFragment webLoader, String hint, Callback callback) {
        this.webLoader = webLoader;
        this.hint = hint;
        this.callback = callback;
    }


    public void run() {
        EpointCommonSearchActivity
            .commonSearch(webLoader.getActivity(), hint, new EpointCommonSearchActivity.EpointCommonSearchListener() {
                @Override
                public void searchResult(String keyWord) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("keyWord", keyWord);
                        callback.apply(JSBridge.getJSONObject(4, "", jsonObject));
                    } catch (JSONException e) {
                        // No callback is sent in this case, so the page receives neither a result
                        // nor a failure.
                        e.printStackTrace();
                    }
                }


                @Override
                public void searchCancel() {
                    // Cancelling is reported with a fixed failure message, which lets the page
                    // tell it apart from a keyword result.
                    callback.apply(JSBridge.getFailJSONObject("取消搜索"));
                }
            });
    }
}
