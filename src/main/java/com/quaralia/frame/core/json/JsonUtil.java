package com.quaralia.frame.core.json;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

/**
 * Gson mapping of the server's JSON onto the models' public fields.
 */
public class JsonUtil {

	private static final Gson gson = new Gson();

	/**
	 * Each array element is an object whose wrapperKey member holds the item, e.g.
	 * [{"Info":{...}}, ...].
	 */
	public static <T> ArrayList<T> jsonArrayToList(JsonArray array, Class<T> clazz, String wrapperKey) {
		ArrayList<T> list = new ArrayList<T>();
		for (JsonElement item : array) {
			list.add(gson.fromJson(item.getAsJsonObject().get(wrapperKey), clazz));
		}
		return list;
	}

	public static <T> ArrayList<T> parseList(JsonArray array, Class<T> clazz, String wrapperKey) {
		return jsonArrayToList(array, clazz, wrapperKey);
	}

	public static <T> ArrayList<T> parseArray(JsonArray array, Class<T> clazz, String wrapperKey) {
		return jsonArrayToList(array, clazz, wrapperKey);
	}

	/**
	 * A plain JSON array of items.
	 */
	public static <T> ArrayList<T> parseList(String json, Class<T> clazz) {
		ArrayList<T> list = new ArrayList<T>();
		for (JsonElement item : JsonParser.parseString(json).getAsJsonArray()) {
			list.add(gson.fromJson(item, clazz));
		}
		return list;
	}

	public static Object parseObject(JsonObject object, Class<?> clazz) {
		return gson.fromJson(object, clazz);
	}

	public static Object fromJson(JsonObject object, Class<?> clazz) {
		return gson.fromJson(object, clazz);
	}

	public static String objectToJson(Object object) {
		return gson.toJson(object);
	}
}
