/*
 * Shows one information item. onCreate hides the sender row of the shared mail detail layout,
 * sends WebView link clicks to EmailDataParser, and starts background task 1, which posts the
 * intent's "InfoGuid" to "WebInfo_GetDetail_V6". When the task finishes, refresh hides the
 * progress indicator and, on a business-ok response only, fills the subject, date and HTML body
 * from the reply's "UserArea" object.
 */
package com.quaralia.mobileoa.actys;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.core.task.CallbackHolder;
import com.quaralia.frame.support.ResponseHandler;
import com.quaralia.mobileoa.action.ContactPhotoUtils;
import com.quaralia.mobileoa.action.EmailDataParser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * 信息详情："InfoGuid"信息的标题、日期和正文
 */
public class MOAWebInfoDetailActivity extends MOABaseActivity implements CallbackHolder.RefreshListener {

    WebView wvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.moa_email_detail);
        findViewById(R.id.tvFrom).setVisibility(View.GONE);
        wvContent = (WebView) findViewById(R.id.wvContent);
        wvContent.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                EmailDataParser.handleWebLink(view, url);
                // Returning true stops the WebView from navigating by itself, so every clicked
                // link goes only to handleWebLink.
                return true;
            }
        });
        showProgress();
        new CallbackHolder(1, this) {
            @Override
            public Object execute() {
                JsonObject jo = new JsonObject();
                jo.addProperty("InfoGuid", getIntent().getStringExtra("InfoGuid"));
                return ContactPhotoUtils.request(jo, "WebInfo_GetDetail_V6");
            }
        }.start();
    }

    @Override
    public void refresh(int taskId, final Object result) {
        hideProgress();
        // Only the business-ok callback is given; the slots that the message list fragment fills
        // with no-data and fail handlers are null here, so those outcomes leave the fields empty.
        new ResponseHandler(this, (JsonObject) result, new ResponseHandler.BusinessOkCallback() {
            @Override
            public void deal() {
                JsonObject info = ((JsonObject) result).getAsJsonObject("UserArea");
                ((TextView) findViewById(R.id.tvSubject)).setText(text(info, "Title"));
                ((TextView) findViewById(R.id.tvTime)).setText(text(info, "InfoDate"));
                wvContent.loadDataWithBaseURL(null, text(info, "InfoContent"), "text/html", "utf-8", null);
            }
        }, null, null, null).handleResponse();
    }

    /**
     * Reads a field as a string and gives "" when the object is null, the key is absent or the
     * value is JSON null, e.g. {"Title":null} gives "".
     */
    static String text(JsonObject json, String key) {
        JsonElement e = json == null ? null : json.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
