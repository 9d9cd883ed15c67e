package com.quaralia.frame.support.voice;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 听写结果{"sn":n,"ws":[{"cw":[{"w":"…"}]}]}：取每个ws的第一个w连起来
 */
public class VoiceResultParser {

    public static String parse(String json) {
        StringBuilder sb = new StringBuilder();
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                sb.append(items.getJSONObject(0).getString("w"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
