/*
 * Maps a response's UserArea.InfoList entries, each unwrapped from its Info object, to
 * MOAWebInfoModel objects.
 */
package com.quaralia.mobileoa.action;

import com.quaralia.frame.core.json.JsonUtil;
import com.quaralia.mobileoa.model.MOAWebInfoModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析信息列表：UserArea.InfoList[].Info
 */
public class WebInfoListParser {

    public static List<MOAWebInfoModel> parse(Object jResult) {
        List<MOAWebInfoModel> itemList = new ArrayList<>();
        // Any failure, such as a result that is not a JsonObject or has no UserArea, is logged and
        // returns the empty list; if mapping throws partway, no items are returned because
        // itemList is never reassigned.
        try {
            JsonObject jUserArea = ((JsonObject) jResult).getAsJsonObject("UserArea");
            if (jUserArea.get("InfoList") instanceof JsonArray) {
                itemList = JsonUtil.jsonArrayToList(jUserArea.getAsJsonArray("InfoList"), MOAWebInfoModel.class, "Info");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemList;
    }

}
