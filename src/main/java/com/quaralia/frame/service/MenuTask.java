/*
 * Builds a fixed menu response as JSON text and parses it with Gson. The response has one "first"
 * entry, one "middle" entry, optional numbered padding entries and one "last" entry. Every entry
 * shares the same icon and url.
 */
package com.quaralia.frame.service;

import com.quaralia.frame.core.task.SearchCallbacks;
import com.quaralia.frame.support.UpdateHelper;
import com.quaralia.mobileoa.action.ContactPhotoUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class MenuTask extends SearchCallbacks {

    public String title;

    public int itemCount;

    public int addPadding;

    @Override
    public Object execute() {
        // 直接生成数据
        String iconUrl = ContactPhotoUtils.getPhotoUrl();
        String apkUrl = UpdateHelper.getApkUrl();
        String data = "{\"BusinessInfo\":{\"Code\":\"1\",\"Description\":\"\"},\"ReturnInfo\":{\"Code\":\"1\",\"Description\":\"\"},\"UserArea\":{\"InfoList\":[";

        String first = "{\"Info\":{\"name\":\"测试first\",\"icon\":\"" + iconUrl + "\",\"url\":\"" + apkUrl + "\"}},";
        data += first;
        String middle = "{\"Info\":{\"name\":\"测试middle\",\"icon\":\"" + iconUrl + "\",\"url\":\"" + apkUrl + "\"}},";
        // Padding adds itemCount - 3 entries, so the total equals itemCount. For itemCount 10 it
        // adds 7, giving 10 items. When addPadding is not 1 or itemCount is 3 or less, the list
        // has 3 items.
        if (addPadding == 1) {
            for (int i = 0; i < itemCount - 3; i++) {
                String padding = "{\"Info\":{\"name\":\"测试" + i + "\",\"icon\":\"" + iconUrl + "\",\"url\":\"" + apkUrl
                        + "\"}},";
                middle += padding;
            }
        }
        data += middle;

        data += "{\"Info\":{\"name\":\"测试last\",\"icon\":\"" + iconUrl + "\",\"url\":\"" + apkUrl + "\"}}]}}";

        JsonParser parser = new JsonParser();
        JsonObject root = parser.parse(data).getAsJsonObject();
        return root;
    }
}
