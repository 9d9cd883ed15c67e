package com.quaralia.mobileoa.action;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 返回结果的检查（checkResult 同 ContactPhotoUtils）与 UserArea.InfoList 的解析
 */
public class ResponseUtils extends ContactPhotoUtils {

	public static <T> List<T> getInfoList(Object result, Class<T> modelClass) {
		List<T> list = new ArrayList<T>();
		for (JsonElement e : ((JsonObject) result).getAsJsonObject("UserArea").getAsJsonArray("InfoList")) {
			JsonObject item = e.getAsJsonObject();
			if (item.size() == 1 && item.has("Info")) {
				item = item.getAsJsonObject("Info");
			}
			list.add(new Gson().fromJson(item, modelClass));
		}
		return list;
	}

}
