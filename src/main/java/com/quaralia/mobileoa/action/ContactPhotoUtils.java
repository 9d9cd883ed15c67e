/*
 * Posts JSON to platform API endpoints and interprets the ReturnInfo/BusinessInfo/UserArea
 * envelope they return. request copies the caller's object, adds UserGuid and hands it to post,
 * which returns the parsed object, or null on any transport, status or parse problem. checkResult
 * turns that into a boolean with an optional toast, and loadList or getInfoList map UserArea lists
 * to model objects. Photo URLs share the same platform base, and the current user's photo URL is
 * the cache key that clearPhotoCache evicts.
 */
package com.quaralia.mobileoa.action;

import android.app.Activity;
import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.quaralia.frame.core.controls.ListFootLoadView;
import com.quaralia.frame.theme.ThemeManager;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.swipemenulistview.SwipeMenuListView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 移动办公接口的入口：POST {平台地址}/api/{method}，返回的JSON信封（ReturnInfo/BusinessInfo/UserArea）
 */
public class ContactPhotoUtils {

    /**
     * Connect and read timeouts in milliseconds (20 seconds), each applied separately.
     */
    static final int TIMEOUT = 20000;

    /**
     * 调用接口，没有返回数据时为null
     */
    public static JsonObject request(JsonObject data, String method) {
        // The deep copy keeps the added UserGuid out of the caller's object; null data becomes an
        // empty body.
        JsonObject body = data == null ? new JsonObject() : data.deepCopy();
        body.addProperty("UserGuid", MOABaseInfo.getUserGuid());
        // For example, method "GetList" posts to {platform}/api/GetList.
        return post(getServerUrl("/api/" + method), body);
    }

    public static JsonObject requestWithType(JsonObject data, String method, String processType) {
        JsonObject body = data == null ? new JsonObject() : data.deepCopy();
        // ProcessType goes on a copy, and request then copies again and adds UserGuid; addProperty
        // overwrites any ProcessType or UserGuid already present in data.
        body.addProperty("ProcessType", processType);
        return request(body, method);
    }

    /**
     * Returns null for a non-200 status, an empty body or any exception, including JSON that fails
     * to parse, so callers see the same null for all of these.
     */
    static JsonObject post(String url, JsonObject body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            // setDoOutput must precede getOutputStream, which opens the request body for writing.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // getResponseCode completes the exchange; any status other than 200, including other
            // 2xx codes, counts as failure.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            // Reads the reply into memory in 4 KB chunks until end of stream.
            byte[] bytes = new byte[4096];
            int n;
            while ((n = in.read(bytes)) != -1) {
                buffer.write(bytes, 0, n);
            }
            in.close();
            // Trimming makes a reply of only whitespace count as empty.
            String text = buffer.toString("UTF-8").trim();
            if (text.length() == 0) {
                return null;
            }
            // A body that is valid JSON but not an object throws here and ends as null through the
            // catch.
            return new Gson().fromJson(text, JsonObject.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, including the early returns, so the connection is always
            // released.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * The suffix is appended unchanged, so it must begin with a slash.
     */
    public static String getServerUrl(String suffix) {
        return MOABaseInfo.getPlatformURL() + suffix;
    }

    public static String getPhotoUrl(String userGuid) {
        try {
            // The guid is form-encoded; if encoding throws, for example on a null guid, the raw
            // value is appended instead, giving UserGuid=null.
            return getServerUrl("/photo?UserGuid=" + URLEncoder.encode(userGuid, "UTF-8"));
        } catch (Exception e) {
            return getServerUrl("/photo?UserGuid=" + userGuid);
        }
    }

    public static String getPhotoUrl() {
        return getPhotoUrl(MOABaseInfo.getUserGuid());
    }

    public static String getUserPhotoUrl() {
        return getPhotoUrl();
    }

    public static String getToken() {
        return MOABaseInfo.getUserGuid();
    }

    /**
     * 清除当前用户头像的缓存
     */
    public static void clearPhotoCache(Context context) {
        // This is the same URL that image loads for the current user use, so removing the memory
        // and disk entries for it makes the next load fetch the photo again.
        String url = getUserPhotoUrl();
        MemoryCacheUtils.removeFromCache(url, ImageLoader.getInstance().getMemoryCache());
        DiskCacheUtils.removeFromCache(url, ImageLoader.getInstance().getDiskCache());
    }

    /**
     * ReturnInfo与BusinessInfo的Code都为"1"时成功；否则按需提示原因
     */
    public static boolean checkResult(Object result, boolean showMessage, Context context) {
        String message;
        // Anything that is not a JsonObject, including the null from post, is reported with the
        // theme's network error message.
        if (!(result instanceof JsonObject)) {
            message = ThemeManager.getNetworkErrorMessage();
        } else {
            JsonObject response = (JsonObject) result;
            JsonObject returnInfo = response.getAsJsonObject("ReturnInfo");
            JsonObject businessInfo = response.getAsJsonObject("BusinessInfo");
            // ReturnInfo is checked first and must have Code "1", so when it fails its Description
            // is the message even if BusinessInfo also failed.
            if (returnInfo != null && "1".equals(returnInfo.get("Code").getAsString())) {
                if (businessInfo != null && "1".equals(businessInfo.get("Code").getAsString())) {
                    return true;
                }
                // ReturnInfo passed but BusinessInfo did not, so the business Description is
                // shown; a missing BusinessInfo gives an empty message.
                message = businessInfo == null ? "" : businessInfo.get("Description").getAsString();
            } else {
                message = returnInfo == null ? "" : returnInfo.get("Description").getAsString();
            }
        }
        // The toast is skipped when showMessage is false or context is null; the method returns
        // false either way.
        if (showMessage && context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    public static boolean isResultOk(Object result, boolean showMessage, Activity activity) {
        return checkResult(result, showMessage, activity);
    }

    /**
     * 把UserArea中的列表按modelClass解析后加入dataList（刷新时先清空），不足一页时去掉底部加载视图
     */
    public static void loadList(Activity activity, boolean isRefresh, List dataList, Object model, Class modelClass,
                                String keyWord, int pageSize, int pageIndex, SwipeMenuListView listView,
                                ListFootLoadView footLoadView, BaseAdapter adapter) {
        // A refresh replaces the list; any other call appends the next page to it.
        if (isRefresh) {
            dataList.clear();
        }
        JsonArray items = null;
        // model must be a JsonObject. The items are the first array-valued member of UserArea in
        // response order, whatever that member is called, and no array leaves the list unchanged.
        JsonElement userArea = ((JsonObject) model).get("UserArea");
        if (userArea != null && userArea.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : userArea.getAsJsonObject().entrySet()) {
                if (entry.getValue().isJsonArray()) {
                    items = entry.getValue().getAsJsonArray();
                    break;
                }
            }
        }
        int count = 0;
        if (items != null) {
            Gson gson = new Gson();
            for (JsonElement item : items) {
                // 列表项可能包在单个对象里，如{"Info":{...}}
                if (item.isJsonObject() && item.getAsJsonObject().size() == 1) {
                    JsonElement inner = item.getAsJsonObject().entrySet().iterator().next().getValue();
                    // Unwrap only when the single value is itself an object: {"Info":{"Name":"a"}}
                    // becomes {"Name":"a"}, but {"Name":"a"} stays as is because "a" is a
                    // primitive.
                    if (inner.isJsonObject()) {
                        item = inner;
                    }
                }
                // count holds only the items from this response, not the list total, so it can be
                // compared with one page.
                dataList.add(gson.fromJson(item, modelClass));
                count++;
            }
        }
        // The load view is removed before deciding again, so repeated calls do not stack it.
        if (listView.getFooterViewsCount() > 0) {
            listView.removeFooterView(footLoadView);
        }
        // A full page suggests more data: with pageSize 20, 20 items keep the footer and 15 items
        // drop it.
        if (count >= pageSize) {
            listView.addFooterView(footLoadView);
        }
        adapter.notifyDataSetChanged();
    }

    public static <T> List<T> getInfoList(Object result, Class<T> modelClass) {
        List<T> list = new ArrayList<T>();
        // Unlike loadList, the list must be named InfoList and exist as an array of objects;
        // otherwise this throws.
        for (JsonElement e : ((JsonObject) result).getAsJsonObject("UserArea").getAsJsonArray("InfoList")) {
            JsonObject item = e.getAsJsonObject();
            // Only a lone Info member is unwrapped; {"Item":{...}} is passed to Gson whole.
            if (item.size() == 1 && item.has("Info")) {
                item = item.getAsJsonObject("Info");
            }
            list.add(new Gson().fromJson(item, modelClass));
        }
        return list;
    }
}
