/*
 * Turns mail-service JSON responses into model lists and objects, and bundles small UI helpers for
 * the mail screens: opening the person picker, pruning picked people, hiding the keyboard and
 * routing clicked links. Each parser expects a JsonObject holding a UserArea object and reads one
 * list or object from it. When the shape differs or parsing throws, a list parser returns an empty
 * list. Link handling sends http links either straight to the in-app web loader or to a choice
 * dialog served by WebLinkClickListener.
 */
package com.quaralia.mobileoa.action;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import com.quaralia.frame.core.sort.PhoneUtil;
import com.quaralia.frame.core.controls.StatusDialogHelper;
import com.quaralia.frame.core.json.JsonUtil;
import com.quaralia.mobileoa.actys.MOAChoosePersonActivity;
import com.quaralia.mobileoa.model.MOAEmaiListlModel;
import com.quaralia.mobileoa.model.MOAEmailAttachModel;
import com.quaralia.mobileoa.model.MOAEmailDetailModel;
import com.quaralia.mobileoa.model.MOAEmailFeedBackModel;
import com.quaralia.mobileoa.model.MOAEmailSignModel;
import com.quaralia.mobileoa.utils.EpointEditTextView;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.quaralia.webloader.BaseWebLoader;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 电子邮件辅助处理类，可用于：
 * 1.解析电子邮件的各种列表数据
 * 2.打开选人页及处理选人返回的数据
 * 3.隐藏键盘
 * 4.处理Web链接内容
 */
public class EmailDataParser {
    /**
     * 解析邮件列表数据
     *
     * @param jResult
     */
    public static List<MOAEmaiListlModel> parseMailList(Object jResult) {
        List<MOAEmaiListlModel> itemList = new ArrayList<>();
        try {
            JsonObject jUserArea = ((JsonObject) jResult).getAsJsonObject("UserArea");
            // The list is parsed only when MailList is a JSON array; any other shape, such as an
            // object or a string, yields the empty list.
            Class datatype = jUserArea.get("MailList").getClass();
            if (JsonArray.class == datatype) {
                itemList = JsonUtil.parseList(jUserArea.getAsJsonArray("MailList"), MOAEmaiListlModel.class, "MailInfo");
            }
        } catch (Exception e) {
            // Errors, including a missing UserArea or MailList, are only logged, and the empty
            // list is returned.
            e.printStackTrace();
        }
        return itemList;
    }

    /**
     * 解析邮件详情数据
     *
     * @param jResult
     */
    public static MOAEmailDetailModel parseMailDetail(Object jResult) {
        // 邮件详情实体
        MOAEmailDetailModel mailDetailModel = null;
        try {
            JsonObject jUserArea = ((JsonObject) jResult).getAsJsonObject("UserArea");
            JsonObject jMailInfo = jUserArea.getAsJsonObject("MailInfo");
            Object item = JsonUtil.parseObject(jMailInfo, MOAEmailDetailModel.class);
            if (item != null) {
                mailDetailModel = (MOAEmailDetailModel) item;
            }
            // A missing MailInfo makes the method return null. A missing ATTACHList is caught
            // after the model is set, so the model is returned without attachments.
            Class datatype = jMailInfo.get("ATTACHList").getClass();
            if (JsonArray.class == datatype) {
                mailDetailModel.attachList = JsonUtil.parseList(jMailInfo.getAsJsonArray("ATTACHList"), MOAEmailAttachModel.class, "SingleFile");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mailDetailModel;
    }

    /**
     * 解析邮件反馈列表数据
     *
     * @param jResult
     */
    public static List<MOAEmailFeedBackModel> parseFeedBackList(Object jResult) {
        List<MOAEmailFeedBackModel> itemList = new ArrayList<>();
        try {
            JsonObject jUserArea = ((JsonObject) jResult).getAsJsonObject("UserArea");
            // Same shape rules as parseMailList: FeedBackList must be an array, otherwise the list
            // stays empty.
            Class datatype = jUserArea.get("FeedBackList").getClass();
            if (JsonArray.class == datatype) {
                itemList = JsonUtil.parseList(jUserArea.getAsJsonArray("FeedBackList"), MOAEmailFeedBackModel.class, "FeedBackInfo");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemList;
    }

    /**
     * 解析邮件签收列表数据
     *
     * @param jResult
     */
    public static List<MOAEmailSignModel> parseSignList(Object jResult) {
        List<MOAEmailSignModel> itemList = new ArrayList<>();
        try {
            JsonObject jUserArea = ((JsonObject) jResult).getAsJsonObject("UserArea");
            // SignList must be an array; any other shape or an exception leaves the empty list.
            Class datatype = jUserArea.get("SignList").getClass();
            if (JsonArray.class == datatype) {
                itemList = JsonUtil.parseList(jUserArea.getAsJsonArray("SignList"), MOAEmailSignModel.class, "SignInfo");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemList;
    }

    /**
     * 选择收件人
     *
     * @param callBack
     */
    public static void startChoosePerson(Context context, String choseTag, HashMap<String, Object> modelMap, MOAChoosePersonActivity.CheckCallBack callBack) {
        Intent intent = new Intent(context, MOAChoosePersonActivity.class);
        intent.putExtra("CheckTag", choseTag);
        // The callback goes into a static field of the picker activity before it starts, so a
        // second call replaces the first caller's callback.
        MOAChoosePersonActivity.checkCallBack = callBack;
        // The selection map is passed only when one is given; without it the picker gets no
        // CheckObjct extra.
        if (modelMap != null) {
            intent.putExtra("CheckObjct", modelMap);
        }
        context.startActivity(intent);
    }

    /**
     * @param person 原数据
     * @return 过滤掉EditTextView已不存在的人员
     */
    public static HashMap<String, Object> filterByGuidList(EpointEditTextView editTextView, HashMap<String, Object> person) {
        // Removes, in place, each entry whose key is not among the guids still in the text view,
        // and returns the same map. A null guid list or a null map returns the map unchanged.
        List<String> guidList = editTextView.getGuidList();
        if (guidList != null) {
            if (person != null) {
                Iterator iterator = person.keySet().iterator();
                while (iterator.hasNext()) {
                    String guid = (String) iterator.next();
                    if (!guidList.contains(guid)) {
                        // Removal goes through the iterator, because removing through the map
                        // while iterating would throw ConcurrentModificationException.
                        iterator.remove();
                    }
                }
            }
        }
        return person;
    }

    /**
     * 隐藏键盘
     */
    public static void hideKeyboard(Context context, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 用户点击Web的链接事件处理
     *
     * @param view
     * @param url
     */
    public static void handleWebLink(WebView view, String url) {
        // The four-character scheme prefix is cut off, so tel:12345 dials 12345. SMS numbers open
        // with an empty message body.
        if (url.startsWith("tel:")) {
            String phoneNo = url.substring(4);
            PhoneUtil.dial(view.getContext(), phoneNo);
        } else if (url.startsWith("sms:")) {
            String smsNo = url.substring(4);
            PhoneUtil.sendSms(view.getContext(), smsNo, "");
        } else if (url.startsWith("http")) {
            // http链接时
            if (MOABaseInfo.isPreFileEnable()) {
                Intent intent = new Intent();
                intent.setClass(view.getContext(), BaseWebLoader.class);
                intent.putExtra("PAGE_URL", MOABaseInfo.getPreFileServer() + url);
                view.getContext().startActivity(intent);
            } else {
                // Otherwise the user chooses: option index 0 opens the in-app loader and index 1
                // the external browser, as handled by WebLinkClickListener.
                StatusDialogHelper.showChoiceDialog(
                        view.getContext(),
                        "",
                        true,
                        new String[]{
                                "内部EJS容器打开",
                                "外部浏览器打开"
                        },
                        new WebLinkClickListener(view, url)
                );
            }
        }
    }
}
