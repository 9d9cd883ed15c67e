/*
 * Opens the person-picker activity for the web page and returns the picked users through the
 * callback. There are two modes. A single pick is used only when isSingle is set and no
 * preselection is given. A multi pick first turns the selectedInfo JSON into a preselection map
 * passed as the CheckObjct extra. In both modes the result listener is stored in a static field of
 * MOAChoosePersonActivity before the activity starts, so a later request replaces the listener of
 * an earlier one in the same mode.
 */
package com.quaralia.webloader.jsbridge;

import android.content.Intent;
import android.text.TextUtils;

import com.quaralia.mobileoa.actys.MOAChoosePersonActivity;
import com.quaralia.mobileoa.model.MOAUserModel;
import com.quaralia.webloader.view.EJSFragment;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 选择联系人
 */
final class ChoosePersonRunnable implements Runnable {


    final EJSFragment webLoader;
    final String transFilterNames;
    final String transFilterGuids;
    final boolean isSingle;
    final String selectedInfo;
    final Callback callback;


    ChoosePersonRunnable(EJSFragment webLoader, String transFilterNames, String transFilterGuids, boolean isSingle, String selectedInfo, Callback callback) {
        this.webLoader = webLoader;
        this.transFilterNames = transFilterNames;
        this.transFilterGuids = transFilterGuids;
        this.isSingle = isSingle;
        this.selectedInfo = selectedInfo;
        this.callback = callback;
    }


    public void run() {
        Intent intent = new Intent(webLoader.getActivity(), MOAChoosePersonActivity.class);
        //过滤的人员
        intent.putExtra("TransactorFilterUserNames", transFilterNames);
        intent.putExtra("TransactorFilterUserGuids", transFilterGuids);
        // A non-empty selectedInfo sends even a single-pick request down the multi-pick path.
        if (isSingle && TextUtils.isEmpty(selectedInfo)) {
            intent.putExtra("Choose_Tag_Single", "1");
            MOAChoosePersonActivity.singleCheckCallBack = new MOAChoosePersonActivity.SingleCheckCallBack() {
                @Override
                public void singleCheckCallBack(String unitName, MOAUserModel userModel) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        // The picked user is sent as userInfo, built from the model's own JSON
                        // string.
                        jsonObject.putOpt("userInfo", new JSONObject(userModel.toJson()));
                        callback.apply(JSBridge.getJSONObject(4, "", jsonObject));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.apply(JSBridge.getFailJSONObject("数据异常"));
                    }
                }
            };
        } else {
            // Expected shape is an array of objects, each mapping a key to an object of fields.
            // For [{"g1":{"name":"A"}}] the map becomes {g1={name=A, check=true}}, and a top-level
            // value that is not an array leaves it empty.
            HashMap<String, Object> checkObject = new HashMap<>();
            try {
                Object object = new JSONTokener(selectedInfo).nextValue();
                if (object instanceof JSONArray) {
                    JSONArray json = (JSONArray) object;
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject jsonobject = (JSONObject) json.get(i);
                        Iterator it = jsonobject.keys();
                        while (it.hasNext()) {
                            String key = (String) it.next();
                            JSONObject value = (JSONObject) jsonobject.get(key);
                            Iterator itsub = value.keys();
                            HashMap<String, Object> map = new HashMap<>();
                            while (itsub.hasNext()) {
                                String keysub = (String) itsub.next();
                                map.put(keysub, value.opt(keysub));
                            }
                            // Marks the entry as preselected for the picker.
                            map.put("check", true);
                            checkObject.put(key, map);
                        }
                    }
                }
                // Skipped when parsing throws, so the picker then opens with no preselection
                // extra.
                intent.putExtra("CheckObjct", checkObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MOAChoosePersonActivity.checkCallBack = new MOAChoosePersonActivity.CheckCallBack() {
                @Override
                public void checkedCallBack(String unitName, ArrayList<MOAUserModel> sourceData, HashMap<String, Object> checkedMap) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        // Gson serialises the whole user list, which is parsed back into a
                        // JSONArray under userInfos.
                        jsonObject.putOpt("userInfos", new JSONArray(new Gson().toJson(sourceData)));
                        callback.apply(JSBridge.getJSONObject(4, "", jsonObject));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.apply(JSBridge.getFailJSONObject("数据异常"));
                    }
                }
            };
        }
        // Runs after the listener is set, so the picker finds it when it reports back.
        webLoader.getActivity().startActivity(intent);
    }
}
