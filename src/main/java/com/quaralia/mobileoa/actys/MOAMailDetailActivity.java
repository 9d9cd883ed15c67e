/*
 * Loads one mail's detail with the Mail_GetDetail_V6 request, keyed by the MAILGUID and boxType
 * extras, and shows it once the callback returns. onCreate starts the request behind a progress
 * indicator; refresh hides it and, on a business-OK response, parses the detail, fills subject,
 * sender, time, HTML body and attachment link, and appends one row per feedback entry. The right
 * bar button, made visible only after a detail is shown, lets the user reply or forward by passing
 * detailInfo to MOAMailEditActivity.
 */
package com.quaralia.mobileoa.actys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.core.task.CallbackHolder;
import com.quaralia.frame.support.ResponseHandler;
import com.quaralia.mobileoa.action.ContactPhotoUtils;
import com.quaralia.mobileoa.action.EmailDataParser;
import com.quaralia.mobileoa.model.MOAEmailDetailModel;
import com.quaralia.mobileoa.model.MOAEmailFeedBackModel;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 邮件详情："MAILGUID"邮件的主题、发件人、正文、附件和反馈；右上角回复或转发
 */
public class MOAMailDetailActivity extends MOABaseActivity implements CallbackHolder.RefreshListener {

    /**
     * The chosen index picks both the dialog entry and the viewtitle sent to the edit screen.
     */
    final String[] replyTitles = {"回复", "转发"};
    MOAEmailDetailModel detailInfo;
    WebView wvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.moa_email_detail);
        getNbBar().setNBTitle("邮件详情");
        getNbBar().nbRight.setImageResource(R.drawable.frm_nav_bulb);
        wvContent = (WebView) findViewById(R.id.wvContent);
        // Every link tapped in the body is handed to EmailDataParser.handleWebLink, and returning
        // true stops the WebView from loading it itself.
        wvContent.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                EmailDataParser.handleWebLink(view, url);
                return true;
            }
        });
        showProgress();
        // Task id 1 with this activity as listener; the object returned by execute arrives in
        // refresh as result.
        new CallbackHolder(1, this) {
            @Override
            public Object execute() {
                JsonObject jo = new JsonObject();
                jo.addProperty("MailGuid", getIntent().getStringExtra("MAILGUID"));
                jo.addProperty("BoxType", getIntent().getStringExtra("boxType"));
                return ContactPhotoUtils.request(jo, "Mail_GetDetail_V6");
            }
        }.start();
    }

    @Override
    public void refresh(int taskId, final Object result) {
        hideProgress();
        new ResponseHandler(this, (JsonObject) result, new ResponseHandler.BusinessOkCallback() {
            @Override
            public void deal() {
                detailInfo = EmailDataParser.parseMailDetail(result);
                // With no parsed detail the header and body stay empty, but feedback rows are
                // still added.
                if (detailInfo != null) {
                    // The raw MailInfo object is passed on because the attachment rows are read
                    // from its JSON rather than from the parsed model.
                    showDetail(((JsonObject) result).getAsJsonObject("UserArea").getAsJsonObject("MailInfo"));
                }
                LinearLayout linFeedBack = (LinearLayout) findViewById(R.id.linFeedBack);
                for (MOAEmailFeedBackModel feedBack : EmailDataParser.parseFeedBackList(result)) {
                    View row = LayoutInflater.from(getContext()).inflate(R.layout.moa_setting_item, linFeedBack, false);
                    ((TextView) row.findViewById(R.id.tvTitle)).setText(feedBack.DisplayName + " " + feedBack.FeedBackTime);
                    ((TextView) row.findViewById(R.id.tvTips)).setText(feedBack.Content);
                    linFeedBack.addView(row);
                }
            }
        }, null, null, null).handleResponse();
    }

    void showDetail(JsonObject mailInfo) {
        ((TextView) findViewById(R.id.tvSubject)).setText(detailInfo.Subject);
        ((TextView) findViewById(R.id.tvFrom)).setText(detailInfo.FROMDISPNAME);
        ((TextView) findViewById(R.id.tvTime)).setText(detailInfo.SENDTIME);
        wvContent.loadDataWithBaseURL(null, detailInfo.MailContent, "text/html", "utf-8", null);
        // The reply/forward button becomes visible only here, after detailInfo is set, so
        // onNBRight has a detail to pass.
        getNbBar().nbRight.setVisibility(View.VISIBLE);
        // The parsed attachList only decides whether to show the link; the rows come from
        // ATTACHList in the raw JSON.
        if (detailInfo.attachList != null && detailInfo.attachList.size() > 0) {
            // 附件行取自SingleFile：名称、大小、下载地址
            final ArrayList<HashMap<String, String>> attachs = new ArrayList<HashMap<String, String>>();
            for (JsonElement e : mailInfo.getAsJsonArray("ATTACHList")) {
                JsonObject file = e.getAsJsonObject().getAsJsonObject("SingleFile");
                HashMap<String, String> item = new HashMap<String, String>();
                item.put(MOAAttachListActivity.AttachFileName, text(file, "ATTACHFILENAME"));
                item.put(MOAAttachListActivity.AttachFileSize, text(file, "AttachFileSize"));
                item.put(MOAAttachListActivity.AttachDownLoadUrl, text(file, "AttachDownLoadUrl"));
                item.put(MOAAttachListActivity.AttachGuid, text(file, "AttachGuid"));
                attachs.add(item);
            }
            TextView tvAttach = (TextView) findViewById(R.id.tvAttach);
            // The link text carries the count, so three files give 附件(3).
            tvAttach.setText("附件(" + attachs.size() + ")");
            tvAttach.setVisibility(View.VISIBLE);
            tvAttach.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), MOAAttachListActivity.class);
                    intent.putExtra("attachList", attachs);
                    intent.putExtra("type", "邮件");
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * A missing key or JSON null yields an empty string; any other element is read with
     * getAsString.
     */
    static String text(JsonObject json, String key) {
        JsonElement e = json.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    @Override
    public void onNBRight() {
        new AlertDialog.Builder(this).setItems(replyTitles, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getContext(), MOAMailEditActivity.class);
                intent.putExtra("viewtitle", replyTitles[which]);
                intent.putExtra("detailInfo", detailInfo);
                startActivity(intent);
            }
        }).show();
    }
}
