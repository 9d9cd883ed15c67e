/*
 * Serves as the native side of a JavaScript bridge. Every public static method takes the calling
 * fragment, its WebView, the JSON arguments and a Callback. Arguments are read with opt* getters,
 * so a missing key becomes an empty string, zero, false or the default given. Most UI work is
 * posted with view.post so it runs on the WebView's UI thread, while storage, config and token
 * lookups start a new Thread and reply from that thread. Handlers that start an activity for a
 * result hand the callback to the fragment through setEjsCallback under a tag instead of replying
 * at once.
 */
package com.quaralia.webloader.jsbridge;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;

import com.quaralia.frame.core.controls.ActionSheet;
import com.quaralia.frame.core.controls.StatusDialogHelper;
import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.frame.core.date.DateUtils;
import com.quaralia.frame.core.util.DeviceUtil;
import com.quaralia.frame.core.sort.FileUtil;
import com.quaralia.frame.core.json.JsonUtil;
import com.quaralia.frame.core.utils.StringUtil;
import com.quaralia.webloader.BaseWebLoader;
import com.quaralia.webloader.BaseWebLoaders;
import com.quaralia.webloader.R;
import com.quaralia.webloader.WebLoaderMyProvider;
import com.quaralia.webloader.action.WebloaderAction;
import com.quaralia.webloader.contact.SelectContactActivity;
import com.quaralia.webloader.db.Collection;
import com.quaralia.webloader.db.RecordSQLiteOpenHelper;
import com.quaralia.webloader.picture.PhotoViewPagerActivity;
import com.quaralia.webloader.picture.PicturePickerActivity;
import com.quaralia.webloader.view.VideoPlayActivity;
import com.quaralia.webloader.view.EJSFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class holds no fields, and every handler is a static method with no shared state. Anything
 * that must outlive a call, such as stored callbacks or the resume flag, is kept on the fragment
 * or in the helpers it calls.
 */
public class BridgeImpl implements IBridge {

    /**
     * Hides the navigation bar on the UI thread and then replies success. The arguments object is
     * not read.
     */
    public static void hideNavigation(final EJSFragment fragment, final WebView view, JSONObject json,
            final Callback callback) {
        view.post(new Runnable() {

            @Override
            public void run() {
                // When the host activity is a BaseWebLoaders, the bar belongs to the activity;
                // otherwise the fragment owns its own bar. The same two-way choice repeats in
                // every bar handler below.
                if (fragment.getActivity() instanceof BaseWebLoaders) {
                    ((BaseWebLoaders) fragment.getActivity()).getNbBar().hide();
                }
                else {
                    fragment.getNbBar().hide();
                }
                // Success is applied only after hide() has run inside the posted runnable, so the
                // reply follows the change rather than preceding it.
                callback.apply(JSBridge.getSuccessJSONObject());
            }
        });
    }

    /**
     * Delegates the whole job, including any reply, to ShowNavigationRunnable; nothing is applied
     * to the callback here.
     */
    public static void showNavigation(final EJSFragment fragment, final WebView view, JSONObject json,
            final Callback callback) {
        view.post(new ShowNavigationRunnable(fragment, callback));
    }

    /**
     * Like showNavigation, the reply, if any, comes from inside HideSearchBarRunnable rather than
     * from this method.
     */
    public static void hideSearchBar(final EJSFragment fragment, final WebView view, JSONObject json, final Callback callback) {
        view.post(new HideSearchBarRunnable(fragment, callback));
    }

    public static void showSearchBar(final EJSFragment fragment, final WebView view, JSONObject json,
            final Callback callback) {
        // The hint is captured before posting; an absent "hint" key yields an empty string, so the
        // search bar is shown with an empty hint.
        final String hint = json.optString("hint");
        view.post(new Runnable() {

            @Override
            public void run() {
                // Visibility and hint are both set on the same bar instance chosen by the
                // host-type check, then success is replied.
                if (fragment.getActivity() instanceof BaseWebLoaders) {
                    ((BaseWebLoaders) fragment.getActivity()).getNbBar().searchBar.setVisibility(View.VISIBLE);
                    ((BaseWebLoaders) fragment.getActivity()).getNbBar().searchBar.setHint(hint);
                }
                else {
                    fragment.getNbBar().searchBar.setVisibility(View.VISIBLE);
                    fragment.getNbBar().searchBar.setHint(hint);
                }
                callback.apply(JSBridge.getSuccessJSONObject());
            }
        });
    }

    /**
     * Maps a text orientation argument to a requested activity orientation on the UI thread.
     */
    public static void setOrientation(final EJSFragment fragment, final WebView view, JSONObject json,
            final Callback callback) {
        final String orientation = json.optString("orientation");
        view.post(new Runnable() {

            public void run() {
                // The match is exact and case-sensitive, so "Landscape" falls through to the final
                // else branch.
                if ("landscape".equals(orientation)) {
                    fragment.getActivity().setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                else if ("portrait".equals(orientation)) {
                    fragment.getActivity().setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                else if ("sensor".equals(orientation)) {
                    // "sensor" is mapped to SCREEN_ORIENTATION_USER, which follows the device's
                    // rotation while respecting the user's rotation-lock setting.
                    fragment.getActivity().setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_USER);
                }
                else {
                    // Any other value, including a missing key (empty string), resets the request
                    // to UNSPECIFIED and leaves the choice to the system.
                    fragment.getActivity().setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
                callback.apply(JSBridge.getSuccessJSONObject());
            }
        });
    }

    public static void setNaigationTitle(final EJSFragment fragment, final WebView view, JSONObject json,
            final Callback callback) {
        // The title is read from the upper-case key "PAGE_TITLE", unlike the lower-case keys used
        // by the other handlers.
        final String title = json.optString("PAGE_TITLE");
        view.post(new Runnable() {

            @Override
            public void run() {
                if (fragment.getActivity() instanceof BaseWebLoaders) {
                    ((BaseWebLoaders) fragment.getActivity()).getNbBar().setTitle(title);
                }
                else {
                    fragment.getNbBar().setTitle(title);
                }
                callback.apply(JSBridge.getSuccessJSONObject());
            }
        });
    }

    /**
     * Opens a URL in a new BaseWebLoader activity, optionally for a result and optionally
     * finishing the current page.
     */
    public static void openPage(final EJSFragment fragment, final WebView view, JSONObject json,
            final Callback callback) {
        final String pageUrl = json.optString("pageUrl");
        // optString turns a JSON number 1 into "1", so both 1 and "1" enable finishing; true or
        // "true" do not.
        final boolean finishAfterOpen = "1".equals(json.optString("finishAfterOpen"));
        // The request code travels as a string; when it is blank, the page is opened
        // fire-and-forget and the reply is sent at once.
        final String requestCode = json.optString("requestCode");
        final String data = json.optString("data");
        view.post(new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent(fragment.getActivity(), BaseWebLoader.class);
                intent.putExtra(WebloaderAction.PAGE_URL, pageUrl);
                // Extra page data is attached under EXTRA_URL_DATA only when it is non-blank, so
                // the target sees no extra at all for an empty value.
                if (StringUtil.isNotBlank(data)) {
                    Bundle bundle = new Bundle();
                    bundle.putString(EJSFragment.EXTRA_URL_DATA, data);
                    intent.putExtras(bundle);
                }

                // In the for-result path the callback is handed to the fragment under the tag
                // "openPage" and is not applied here, so this call's reply is deferred.
                if (StringUtil.isNotBlank(requestCode)) {
                    fragment.setEjsCallback(callback, "openPage");
                    // parseInt turns "12" into request code 12; a non-numeric value throws
                    // NumberFormatException inside the posted runnable on the UI thread.
                    fragment.startActivityForResult(intent, Integer.parseInt(requestCode));
                    // Finishing happens after startActivityForResult has been called, so the new
                    // activity is already launching when this one closes.
                    if (finishAfterOpen)
                        fragment.getActivity().finish();
                }
                else {
                    fragment.startActivity(intent);
                    if (finishAfterOpen)
                        fragment.getActivity().finish();
                    // Without a request code, success is applied right after the start (and the
                    // optional finish), not when the new page has loaded.
                    callback.apply(JSBridge.getSuccessJSONObject());
                }
            }
        });
    }

    /**
     * Opens a native page inside a BaseWebLoader, identified by class name instead of a URL, with
     * needLoad forced to false.
     */
    public static void openLocal(final EJSFragment fragment, final WebView view, JSONObject json,
            final Callback callback) {
        final String localPageClassName = json.optString("localPageClassName");
        final boolean finishAfterOpen = "1".equals(json.optString("finishAfterOpen"));
        final String requestCode = json.optString("requestCode");
        // openExistLocal is read as a real boolean defaulting to false, unlike finishAfterOpen,
        // which only accepts the string form "1".
        final boolean openExistLocal = json.optBoolean("openExistLocal", false);
        final String data = json.optString("data");

        view.post(new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent(fragment.getActivity(), BaseWebLoader.class);
                // The "localPage" extra is omitted entirely when the class name is blank.
                if (StringUtil.isNotBlank(localPageClassName)) {
                    intent.putExtra("localPage", localPageClassName);
                }
                intent.putExtra("needLoad", false);
                intent.putExtra("openExistLocal", openExistLocal);
                if (StringUtil.isNotBlank(data)) {
                    Bundle bundle = new Bundle();
                    bundle.putString(EJSFragment.EXTRA_URL_DATA, data);
                    intent.putExtras(bundle);
                }

                // In this branch finishAfterOpen is not consulted; only the stored callback and
                // the start for result happen.
                if (StringUtil.isNotBlank(requestCode)) {
                    fragment.setEjsCallback(callback, "openLocal");
                    fragment.startActivityForResult(intent, Integer.parseInt(requestCode));
                }
                else {
                    fragment.startActivity(intent);
                    if (finishAfterOpen)
                        fragment.getActivity().finish();
                    callback.apply(JSBridge.getSuccessJSONObject());
                }
            }
        });
    }

    /**
     * Reads the access token on a new worker thread and replies from that thread, not from the UI
     * thread.
     */
    public static void getToken(final EJSFragment fragment, final WebView view, JSONObject json,
            final Callback callback) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                JSONObject jo = new JSONObject();
                try {
                    String accessToken = WebLoaderMyProvider.getAccessToken();
                    // A null token is sent as an empty string, so the "token" key is always
                    // present in a success reply.
                    jo.put("token", accessToken == null ? "" : accessToken);
                    JSONObject answer = JSBridge.getSuccessJSONObject(jo);
                    callback.apply(answer);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    // A JSON failure replies with the generic fail object, so JavaScript still
                    // receives exactly one answer.
                    JSONObject answer = JSBridge.getFailJSONObject();
                    callback.apply(answer);
                }
            }
        }).start();
    }

    /**
     * Looks up a config value by "config_key" off the UI thread and always applies exactly one
     * reply.
     */
    public static void getConfigValue(final EJSFragment fragment, final WebView view, JSONObject json,
            final Callback callback) {
        final String key = json.optString("config_key");
        new Thread(new Runnable() {

            @Override
            public void run() {
                JSONObject jo = new JSONObject();
                JSONObject answer;
                try {
                    // org.json drops a key whose value is put as null, so a missing config entry
                    // yields a success reply with no "value" field.
                    jo.put("value", ConfigStore.getConfigValue(key));
                    answer = JSBridge.getSuccessJSONObject(jo);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    answer = JSBridge.getFailJSONObject();
                }
                callback.apply(answer);
            }
        }).start();
    }

    /**
     * Stores a config value on a worker thread; absent keys are stored as empty strings because
     * optString is used.
     */
    public static void setConfigValue(EJSFragment fragment, WebView view, JSONObject json, final Callback callback) {
        final String key = json.optString("config_key");
        final String value = json.optString("config_value");
        new Thread(new Runnable() {

            @Override
            public void run() {
                ConfigStore.setConfigValue(key, value);
                // Success is applied unconditionally once setConfigValue returns; no result from
                // the store is checked.
                callback.apply(JSBridge.getSuccessJSONObject());
            }
        }).start();
    }

    /**
     * Closes the current page, optionally returning resultData to the activity that opened it.
     */
    public static void closePage(final EJSFragment fragment, final WebView view, JSONObject json,
            final Callback callback) {
        final String resultData = json.optString("resultData");
        view.post(new Runnable() {

            @Override
            public void run() {
                JSONObject answer = JSBridge.getSuccessJSONObject();
                // The reply is applied before finish() so it is delivered while the page and its
                // WebView still exist.
                callback.apply(answer);
                // An empty or missing resultData finishes without calling setResult, leaving the
                // activity's result code at its default.
                if (TextUtils.isEmpty(resultData)) {
                    fragment.getActivity().finish();
                }
                else {
                    Intent intent = new Intent();
                    intent.putExtra("resultData", resultData);
                    // A non-empty resultData is returned as a string extra with RESULT_OK, which
                    // is the value an openPage caller waiting on a request code receives.
                    fragment.getActivity().setResult(Activity.RESULT_OK, intent);
                    fragment.getActivity().finish();
                }
            }
        });
    }

    /**
     * Shows a toast with the given message and replies success immediately after showing it.
     */
    public static void toast(final EJSFragment fragment, final WebView view, JSONObject json,
            final Callback callback) {
        final String message = json.optString("message");
        final String duration = json.optString("duration");
        view.post(new Runnable() {

            @Override
            public void run() {
                // Only "long" in any letter case selects the long duration; every other value,
                // including none, gives the short toast.
                if ("long".equalsIgnoreCase(duration)) {
                    StatusDialogHelper.toastLong(fragment.getActivity(), message);
                }
                else {
                    StatusDialogHelper.toastShort(fragment.getActivity(), message);
                }
                callback.apply(JSBridge.getSuccessJSONObject());
            }
        });
    }

    /**
     * Removes the back button with GONE, so it no longer takes layout space, rather than
     * INVISIBLE.
     */
    public static void hideBackButton(final EJSFragment fragment, final WebView view, JSONObject json,
            final Callback callback) {
        view.post(new Runnable() {

            @Override
            public void run() {
                if (fragment.getActivity() instanceof BaseWebLoaders) {
                    ((BaseWebLoaders) fragment.getActivity()).getNbBar().nbBack.setVisibility(View.GONE);
                }
                else {
                    fragment.getNbBar().nbBack.setVisibility(View.GONE);
                }
                callback.apply(JSBridge.getSuccessJSONObject());
            }
        });
    }

    /**
     * Sets the fragment's resume-refresh flag only; setResumeCallback below sets the same flag and
     * also stores the callback.
     */
    @Deprecated
    public static void setResumeReload(final EJSFragment fragment, final WebView view, JSONObject json,
            final Callback callback) {
        view.post(new Runnable() {

            @Override
            public void run() {
                fragment.setIsResumeRefreshPage(true);
                callback.apply(JSBridge.getSuccessJSONObject());
            }
        });
    }

    /**
     * Turns on the resume flag and registers the callback under "setResumeCallback", then also
     * replies success now, so the same callback can fire again later.
     */
    public static void setResumeCallback(final EJSFragment fragment, final WebView view, JSONObject json,
            final Callback callback) {
        view.post(new Runnable() {

            @Override
            public void run() {
                fragment.setIsResumeRefreshPage(true);
                // The store precedes the immediate apply, so the callback is already registered
                // when JavaScript receives the first answer.
                fragment.setEjsCallback(callback, "setResumeCallback");
                callback.apply(JSBridge.getSuccessJSONObject());
            }
        });
    }

    /**
     * Reloads the WebView; success is applied right after reload() is issued, before the new load
     * completes.
     */
    public static void reloadPage(EJSFragment fragment, final WebView view, JSONObject json, final Callback callback) {
        view.post(new Runnable() {

            @Override
            public void run() {
                view.reload();
                callback.apply(JSBridge.getSuccessJSONObject());
            }
        });
    }

    /**
     * Hides the fragment's own progress indicator on the UI thread, then replies success.
     */
    public static void hideProgress(final EJSFragment fragment, final WebView view, JSONObject json,
            final Callback callback) {
        view.post(new Runnable() {

            @Override
            public void run() {
                fragment.hideProgress();
                callback.apply(JSBridge.getSuccessJSONObject());
            }
        });
    }

    /**
     * Shows the fragment's progress indicator on the UI thread, then replies success.
     */
    public static void showProgress(final EJSFragment fragment, final WebView view, JSONObject json,
            final Callback callback) {
        view.post(new Runnable() {

            @Override
            public void run() {
                fragment.showProgress();
                callback.apply(JSBridge.getSuccessJSONObject());
            }
        });
    }

    public static void setSwipeRefreshEnable(final EJSFragment fragment, final WebView view, JSONObject json,
            final Callback callback) {
        // optBoolean without a default yields false for a missing or non-boolean key, so omitting
        // the argument disables swipe refresh.
        final boolean swipeRefreshEnable = json.optBoolean("swipeRefreshEnable");
        // The flag and callback are passed to SetSwipeRefreshEnableRunnable, which performs the
        // change and any reply.
        view.post(new SetSwipeRefreshEnableRunnable(fragment, swipeRefreshEnable, callback));
    }

    public static void stopSwipeRefresh(final EJSFragment fragment, final WebView view, JSONObject json,
            final Callback callback) {
        // Stopping the refresh animation and any reply are both done inside
        // StopSwipeRefreshRunnable.
        view.post(new StopSwipeRefreshRunnable(fragment, callback));
    }

    /**
     * Shows an informational dialog; success is applied as soon as it is shown, not when the user
     * dismisses it.
     */
    public static void showMsgDialog(final EJSFragment fragment, final WebView view, JSONObject json,
            final Callback callback) {
        final String title = json.optString("title");
        final String message = json.optString("message");
        view.post(new Runnable() {

            @Override
            public void run() {
                // INFORMATIONMESSAGE selects the dialog style, and the last argument is the fixed
                // label of its single button.
                StatusDialogHelper.showStatusDialog(fragment.getActivity(), title, message,
                        StatusDialogHelper.INFORMATIONMESSAGE, "确定");
                callback.apply(JSBridge.getSuccessJSONObject());
            }
        });
    }

    /**
     * Shows a two-button confirm dialog; the reply is sent from a button listener, not when the
     * dialog appears.
     */
    public static void showConfirmDialog(final EJSFragment fragment, final WebView view, JSONObject json,
            final Callback callback) {
        final String title = json.optString("title");
        final String message = json.optString("message");
        // The dialog is cancelable unless the argument is exactly "0"; a missing key therefore
        // means cancelable.
        final boolean cancelable = !"0".equals(json.optString("cancelable"));
        final String btn1 = json.optString("btn1");
        final String btn2 = json.optString("btn2");
        view.post(new Runnable() {

            @Override
            public void run() {
                // The first listener replies with isOK true and the second with isOK false; which
                // button each is bound to is decided inside showConfirm.
                StatusDialogHelper.showConfirm(fragment.getActivity(), title, message, btn1, btn2, cancelable, false,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                JSONObject answer = JSBridge.getSuccessJSONObject();
                                JSONObject jo = new JSONObject();
                                try {
                                    // The reply nests the standard success object under "result",
                                    // so JavaScript tells the buttons apart by isOK alone.
                                    jo.put("isOK", true);
                                    jo.put("result", answer);
                                }
                                catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                callback.apply(jo);
                            }
                        }, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                JSONObject answer = JSBridge.getSuccessJSONObject();
                                JSONObject jo = new JSONObject();
                                try {
                                    jo.put("isOK", false);
                                    jo.put("result", answer);
                                }
                                catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                callback.apply(jo);
                            }
                        });
            }
        });
    }

    /**
     * Shows either a multi-choice or a single-choice list and replies with the chosen position
     * once the user selects.
     */
    public static void showSelectedDialog(final EJSFragment fragment, final WebView view, JSONObject json,
            final Callback callback) {
        // type (default 0) and columns (default 3) are passed only to the single-choice variant;
        // the multi-choice branch ignores them.
        final int type = json.optInt("type", 0);
        final int columns = json.optInt("columns", 3);
        final String title = json.optString("title");
        final boolean cancelable = !"0".equals(json.optString("cancelable"));
        // Options come from one comma-separated string, for example "Red,Green,Blue" gives three
        // options at positions 0, 1 and 2.
        final String[] items = json.optString("items").split(",");
        final boolean isMultiSelect = json.optBoolean("isMultiSelect", false);
        // Initial check states are split the same way; an empty or missing "checkState" passes
        // null to the helper.
        final String[] checkStates = !TextUtils.isEmpty(json.optString("checkState")) ? json.optString("checkState").split(",") : null;
        view.post(new Runnable() {

            @Override
            public void run() {
                if (isMultiSelect) {
                    StatusDialogHelper.showMultiChoiceSelectedDialog(fragment.getActivity(), title, items,
                            checkStates, cancelable, new StatusDialogHelper.OnSelectListener() {

                                @Override
                                public void onSelect(DialogInterface dialog, int selectedItem) {
                                    // The dialog is dismissed before the reply is built, so
                                    // JavaScript handlers run with the dialog already gone.
                                    dialog.dismiss();
                                    try {
                                        JSONObject answer = JSBridge.getSuccessJSONObject();
                                        JSONObject jo = new JSONObject();
                                        jo.put("isOK", true);
                                        jo.put("result", answer);
                                        jo.put("pos", selectedItem);
                                        JSONObject ja = new JSONObject();
                                        // The checked flags come from StatusDialogHelper's static
                                        // getChecked() at selection time and are keyed by index
                                        // text. For three options with the first and third ticked,
                                        // otherList becomes {"0":true,"1":false,"2":true}.
                                        boolean[] checked = StatusDialogHelper.getChecked();
                                        for (int i = 0; i < checked.length; i++) {
                                            ja.put(String.valueOf(i), checked[i]);
                                        }
                                        jo.put("otherList", ja);
                                        callback.apply(jo);
                                    }
                                    catch (JSONException e) {
                                        // If building the JSON fails, a toast is shown and no
                                        // reply is applied on this path.
                                        StatusDialogHelper.toastLong(fragment.getActivity(), "调用插件异常");
                                    }
                                }
                            });
                }
                else {
                    // Single choice passes type and columns through, and replies only with the
                    // selected position.
                    StatusDialogHelper.showSingleChoiceSelected(fragment.getActivity(), title, type,
                            columns, items, cancelable, new StatusDialogHelper.OnSelectListener() {

                                @Override
                                public void onSelect(DialogInterface dialog, int selectedItem) {
                                    dialog.dismiss();
                                    try {
                                        JSONObject answer = JSBridge.getSuccessJSONObject();
                                        JSONObject jo = new JSONObject();
                                        jo.put("isOK", true);
                                        jo.put("result", answer);
                                        jo.put("pos", selectedItem);
                                        callback.apply(jo);
                                    }
                                    catch (JSONException e) {
                                        StatusDialogHelper.toastLong(fragment.getActivity(), "调用插件异常");
                                    }
                                }
                            });
                }
            }
        });
    }

    /**
     * Shows a date picker preset from "datetime" in yyyy-MM-dd form; the reply is produced inside
     * StatusDialogHelper.
     */
    public static void showDatePickDialog(final EJSFragment fragment, final WebView view, JSONObject json,
            final Callback callback) {
        final String title = json.optString("title");
        final String datetime = json.optString("datetime");
        // The Calendar is prepared on the calling thread and starts at the current moment; an
        // empty or unparsable datetime leaves it there.
        Calendar calendar = Calendar.getInstance();
        if (!TextUtils.isEmpty(datetime)) {
            Date date = DateUtils.parseDate(datetime, "yyyy-MM-dd");
            if (date != null)
                calendar.setTime(date);
        }
        view.post(new Runnable() {

            @Override
            public void run() {
                JSONObject answer = JSBridge.getSuccessJSONObject();
                JSONObject jo = new JSONObject();
                // An empty result object and a success template are passed in with the callback,
                // and the helper fills and applies them after the pick.
                StatusDialogHelper.showDatePickDialog(fragment.getActivity(), callback, jo, answer, title, calendar);
            }
        });
    }

    /**
     * Shows a time picker; the preset accepts either a full date-time or a bare time.
     */
    public static void showTimePickDialog(final EJSFragment fragment, final WebView view, JSONObject json,
            final Callback callback) {
        final String title = json.optString("title");
        final String datetime = json.optString("datetime");
        Calendar calendar = Calendar.getInstance();
        if (!TextUtils.isEmpty(datetime)) {
            // A space decides the pattern: "14:05" is parsed as HH:mm, while a value with a date
            // part and a space uses yyyy-MM-dd HH:mm.
            if (datetime.contains(" ")) {
                // yyyy-MM-dd HH:mm
                Date date = DateUtils.parseDate(datetime, "yyyy-MM-dd HH:mm");
                if (date != null)
                    calendar.setTime(date);
            }
            else {
                // HH:mm
                Date date = DateUtils.parseDate(datetime, "HH:mm");
                if (date != null)
                    calendar.setTime(date);
            }
        }
        view.post(new Runnable() {

            @Override
            public void run() {
                JSONObject answer = JSBridge.getSuccessJSONObject();
                JSONObject jo = new JSONObject();
                StatusDialogHelper.showTimePickerDialog(fragment.getActivity(), callback, jo, answer, title, calendar);
            }
        });
    }

    /**
     * Shows a combined date-then-time picker whose two steps take separate titles; the preset must
     * use yyyy-MM-dd HH:mm.
     */
    public static void showDateTimePickDialog(final EJSFragment fragment, final WebView view, JSONObject json,
            final Callback callback) {
        final String title1 = json.optString("title1");
        final String title2 = json.optString("title2");
        final String datetime = json.optString("datetime");
        Calendar calendar = Calendar.getInstance();
        if (!TextUtils.isEmpty(datetime)) {
            Date date = DateUtils.parseDate(datetime, "yyyy-MM-dd HH:mm");
            if (date != null)
                calendar.setTime(date);
        }
        view.post(new Runnable() {

            @Override
            public void run() {
                JSONObject answer = JSBridge.getSuccessJSONObject();
                JSONObject jo = new JSONObject();
                StatusDialogHelper.showDateTimePickDialog(fragment.getActivity(), calendar, callback, jo, answer, title1, title2);
            }
        });
    }

    /**
     * Shows a dialog with a prebuilt EditText and replies with its text when the confirm button is
     * pressed.
     */
    public static void showEditTextDialog(final EJSFragment fragment, final WebView view, JSONObject json,
            final Callback callback) {
        final boolean cancelable = !"0".equals(json.optString("cancelable"));
        final String title = json.optString("title");
        final String hint = json.optString("hint");
        // optInt gives 0 for a missing lines or maxLength, which leaves the single-line default
        // and applies no length limit.
        final int lines = json.optInt("lines");
        final int maxLength = json.optInt("maxLength");
        final String text = json.optString("text");

        // The field is built before posting; setSelection(text.length()) places the cursor after
        // any prefilled text.
        final EditText et = new EditText(fragment.getActivity());
        et.setText(text);
        et.setHint(hint);
        et.setSelection(text.length());
        // Multi-line styling (fixed line count, padding, boxed background, top gravity) is applied
        // only for two or more lines.
        if (lines > 1) {
            et.setLines(lines);
            et.setPadding(10, 20, 10, 20);
            et.setBackgroundResource(android.R.drawable.editbox_background_normal);
            et.setGravity(Gravity.TOP);
        }
        if (maxLength > 0) {
            // With maxLength 10, LengthFilter drops any typed or pasted characters past the tenth.
            et.setFilters(new InputFilter[] { new LengthFilter(maxLength) });
        }
        view.post(new Runnable() {

            @Override
            public void run() {
                // Only a confirm listener is given; the cancel slot is null, so dismissing or
                // cancelling sends no reply.
                StatusDialogHelper.showEditTextDialog(fragment.getActivity(), title, et, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        JSONObject answer = JSBridge.getSuccessJSONObject();
                        JSONObject jo = new JSONObject();
                        try {
                            jo.put("isOK", true);
                            jo.put("result", answer);
                            // The text is read at click time, so it reflects the user's edits
                            // rather than the initial "text" argument.
                            jo.put("text", et.getText().toString());
                        }
                        catch (JSONException e) {
                            StatusDialogHelper.toastLong(fragment.getActivity(), "调用插件异常");
                        }
                        callback.apply(jo);
                    }
                }, null, cancelable);
            }
        });
    }

    /**
     * Shows an action sheet with one black item per comma-separated entry and replies with the
     * tapped item's position.
     */
    public static void showActionsheet(final EJSFragment fragment, final WebView view, JSONObject json,
            final Callback callback) {
        final String[] items = json.optString("items").split(",");
        final boolean cancelable = !"0".equals(json.optString("cancelable"));
        view.post(new Runnable() {

            @Override
            public void run() {
                ActionSheet actionSheet = new ActionSheet(fragment.getActivity());
                actionSheet.setCancelable(cancelable);
                for (int i = 0; i < items.length; i++) {
                    // A final copy of i is captured per item so each listener reports its own
                    // index; the listener's own which argument is not used.
                    final int position = i;
                    actionSheet.addSheetItem(items[i], ActionSheet.Black, new ActionSheet.OnSheetItemClickListener() {

                        @Override
                        public void onClick(int which) {
                            JSONObject answer = JSBridge.getSuccessJSONObject();
                            JSONObject jo = new JSONObject();
                            try {
                                jo.put("isOK", true);
                                jo.put("result", answer);
                                jo.put("pos", position);
                            }
                            catch (JSONException e) {
                                StatusDialogHelper.toastLong(fragment.getActivity(), "调用插件异常");
                            }
                            // The reply is applied even if a JSONException left jo partly filled,
                            // so JavaScript always gets an answer per tap.
                            callback.apply(jo);
                        }
                    });
                }
                // show() is called only after every item has been added.
                actionSheet.show();
            }
        });

    }

    /**
     * Shows a popup menu built from title and icon strings; selection and the reply are handled
     * inside StatusDialogHelper.showPopupWindow.
     */
    public static void showPopupWindow(final EJSFragment fragment, final WebView view, JSONObject json,
            final Callback callback) {
        final String titleItems = json.optString("titleItems");
        final String iconItems = json.optString("iconItems");
        // Only the exact value "horizontal" passes true; any other orientation value, or none,
        // passes false.
        final boolean horizontal = "horizontal".equals(json.optString("orientation"));
        view.post(new Runnable() {

            @Override
            public void run() {
                JSONObject answer = JSBridge.getSuccessJSONObject();
                JSONObject jo = new JSONObject();
                StatusDialogHelper.showPopupWindow(titleItems, callback, jo, answer, iconItems, fragment.getActivity(),
                        horizontal);
            }
        });
    }

    /**
     * Places a text button on the right of the navigation bar, and clicking it reports back to
     * JavaScript.
     */
    public static void setNBRightText(final EJSFragment fragment, final WebView view, JSONObject json,
            final Callback callback) {
        final String rightText = json.optString("nbRightText");
        view.post(new Runnable() {

            @Override
            public void run() {
                if (fragment.getActivity() instanceof BaseWebLoaders) {
                    ((BaseWebLoaders) fragment.getActivity()).getNbBar().showRightText(fragment.getActivity(),
                            rightText, new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // A click goes through JSBridge.callJSFunction with the
                                    // WebView, which is a separate path from callback.apply.
                                    JSBridge.callJSFunction(view, callback, JSBridge.getSuccessJSONObject());
                                }
                            });
                }
                else {
                    fragment.getNbBar().showRightText(fragment.getActivity(), rightText, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            JSBridge.callJSFunction(view, callback, JSBridge.getSuccessJSONObject());
                        }
                    });
                }
                // Success is applied once on setup, so the same callback yields one answer on
                // setup and one more per click.
                callback.apply(JSBridge.getSuccessJSONObject());
            }
        });
    }

    /**
     * Places an icon on the right of the navigation bar; setup and click replies follow the same
     * pattern as setNBRightText.
     */
    public static void setNBRightImage(final EJSFragment fragment, final WebView view, JSONObject json,
            final Callback callback) {
        final String rightImage = json.optString("nbRightImage");

        view.post(new Runnable() {

            @Override
            public void run() {
                if (fragment.getActivity() instanceof BaseWebLoaders) {
                    ((BaseWebLoaders) fragment.getActivity()).getNbBar().showRightIcon(fragment.getActivity(),
                            rightImage, new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    JSBridge.callJSFunction(view, callback, JSBridge.getSuccessJSONObject());
                                }
                            });
                }
                else {
                    fragment.getNbBar().showRightIcon(fragment.getActivity(), rightImage, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            JSBridge.callJSFunction(view, callback, JSBridge.getSuccessJSONObject());
                        }
                    });
                }
                callback.apply(JSBridge.getSuccessJSONObject());
            }
        });
    }

    /**
     * Reads the telephony device id on the UI thread and replies with it, or with an empty string
     * when it is null.
     */
    public static void getDeviceid(final EJSFragment fragment, final WebView view, JSONObject json,
            final Callback callback) {
        view.post(new Runnable() {

            @Override
            public void run() {
                TelephonyManager tm = (TelephonyManager) fragment.getActivity().getSystemService(
                        FragmentActivity.TELEPHONY_SERVICE);
                JSONObject jo = new JSONObject();
                JSONObject answer;
                try {
                    String deviceid = tm.getDeviceId();
                    jo.put("deviceid", deviceid == null ? "" : deviceid);
                    answer = JSBridge.getSuccessJSONObject(jo);
                }
                catch (JSONException | SecurityException e) {
                    e.printStackTrace();
                    answer = JSBridge.getFailJSONObject();
                }
                callback.apply(answer);
            }
        });
    }

    /**
     * Reports the Wi-Fi MAC address, or an empty string when it cannot be read.
     */
    public static void getMacAddress(final EJSFragment fragment, final WebView view, JSONObject json,
            final Callback callback) {
        view.post(new Runnable() {

            @Override
            public void run() {
                // Any exception while reading Wi-Fi info is swallowed and leaves macAddress null,
                // which is then sent as "".
                String macAddress = null;
                try {
                    WifiManager wifiManager = (WifiManager) fragment.getActivity().getSystemService(
                            Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    macAddress = wifiInfo.getMacAddress();
                }
                catch (Exception e) {

                }
                JSONObject jo = new JSONObject();
                JSONObject answer;
                try {
                    jo.put("mac", macAddress == null ? "" : macAddress);
                    answer = JSBridge.getSuccessJSONObject(jo);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    answer = JSBridge.getFailJSONObject();
                }
                callback.apply(answer);
            }
        });
    }

    /**
     * Reports the default display's size as width "x" height, for example "1080x1920".
     */
    public static void getPixel(final EJSFragment fragment, final WebView view, JSONObject json,
            final Callback callback) {
        view.post(new Runnable() {

            @Override
            public void run() {
                Display display = fragment.getActivity().getWindowManager().getDefaultDisplay();
                final String screenSize = display.getWidth() + "x" + display.getHeight();
                JSONObject jo = new JSONObject();
                JSONObject answer;
                try {
                    jo.put("size", screenSize == null ? "" : screenSize);
                    answer = JSBridge.getSuccessJSONObject(jo);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    answer = JSBridge.getFailJSONObject();
                }
                callback.apply(answer);
            }
        });
    }

    /**
     * Reports the phone model, URL-encoded, under "ua".
     */
    public static void getUAinfo(final EJSFragment fragment, final WebView view, JSONObject json,
            final Callback callback) {
        view.post(new Runnable() {

            @Override
            public void run() {
                String mobileType = null;
                try {
                    // If reading or encoding the model throws, mobileType stays null, and putting
                    // null makes org.json omit the "ua" key.
                    mobileType = StringUtil.toUrlEncode(DeviceUtil.getPhoneModel());
                }
                catch (Exception e) {

                }

                JSONObject jo = new JSONObject();
                JSONObject answer;
                try {
                    jo.put("ua", mobileType);
                    answer = JSBridge.getSuccessJSONObject(jo);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    answer = JSBridge.getFailJSONObject();
                }
                callback.apply(answer);
            }
        });
    }

    /**
     * Replies with "appguid" set to the literal assigned on the next line; nothing is looked up.
     */
    public static void getAppGuid(final EJSFragment fragment, final WebView view, JSONObject json,
            final Callback callback) {
        view.post(new Runnable() {

            @Override
            public void run() {
                String guid = "";
                JSONObject jo = new JSONObject();
                JSONObject answer;
                try {
                    jo.put("appguid", guid);
                    answer = JSBridge.getSuccessJSONObject(jo);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    answer = JSBridge.getFailJSONObject();
                }
                callback.apply(answer);
            }
        });
    }

    /**
     * Starts a file download through BaseWebLoaders.downloadFile, which also receives the callback
     * and does the replying.
     */
    public static void downloadFile(final EJSFragment fragment, final WebView view, JSONObject json,
            final Callback callback) {
        final String url = json.optString("url");
        final String fileName = json.optString("fileName");
        final String type = json.optString("type");
        // Both flags need the exact form "1"; anything else, including a missing key, means false.
        final boolean isBackground = "1".equals(json.optString("isBackground"));
        final boolean reDownloaded = "1".equals(json.optString("reDownloaded"));
        view.post(new Runnable() {

            @Override
            public void run() {

                Map<String, String> params = new HashMap<String, String>();
                // isBackground travels in the params map as "1" or "0", while fileName,
                // reDownloaded and type are passed as direct arguments.
                params.put("isBackground", isBackground ? "1" : "0");// 1为 后台下载
                BaseWebLoaders.downloadFile(fragment.getActivity(), url, callback, params, fileName, reDownloaded, type);
            }
        });
    }

    /**
     * Opens the picture picker for a result; the reply is deferred to the fragment's handling of
     * that result.
     */
    public static void selectPics(final EJSFragment fragment, final WebView view, JSONObject json,
            final Callback callback) {
        // maxPic defaults to 9; a value of 0 or less skips MAX_SELECTED, so the picker falls back
        // to its own default.
        final int maxPic = json.optInt("maxPic", 9);

        view.post(new Runnable() {

            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putInt(PicturePickerActivity.COLUMN_NUM, 4);// 每行显示个数

                if (maxPic > 0) {
                    bundle.putInt(PicturePickerActivity.MAX_SELECTED, maxPic);// 最大图片选择数量，默认9
                }
                Intent intent = new Intent(fragment.getActivity(), PicturePickerActivity.class);
                intent.putExtras(bundle);
                // The callback is registered before the activity is started, so it is already in
                // place when the result returns.
                fragment.setEjsCallback(callback, "selectPics");
                fragment.startActivityForResult(intent, BaseWebLoaders.REQUEST_CODE_PICK_IMAGE);
            }
        });
    }

    /**
     * Opens a full-screen viewer for a list of image URLs, starting at the given index.
     */
    public static void previewPics(final EJSFragment fragment, final WebView view, JSONObject json,
            final Callback callback) {
        // "url" must hold JSON array text such as ["a.jpg","b.jpg"], not a single URL; "index"
        // defaults to 0.
        final String url = json.optString("url");
        final int index = json.optInt("index", 0);
        view.post(new Runnable() {

            @Override
            public void run() {
                JSONArray ja;
                try {
                    ja = new JSONArray(url);
                    // An empty array opens no viewer yet still replies success.
                    if (ja != null && ja.length() > 0) {
                        ArrayList<String> photos = new ArrayList<String>();
                        for (int i = 0; i < ja.length(); i++) {
                            photos.add(ja.getString(i));
                        }

                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList(PhotoViewPagerActivity.KEY_URLS, photos);
                        bundle.putInt(PhotoViewPagerActivity.KEY_INDEX, index);

                        Intent intent = new Intent(fragment.getActivity(), PhotoViewPagerActivity.class);
                        intent.putExtras(bundle);
                        fragment.startActivity(intent);
                    }
                    callback.apply(JSBridge.getSuccessJSONObject());
                }
                catch (JSONException e) {
                    // Text that is not a JSON array, or a non-string element, replies with the
                    // fail object instead of opening anything.
                    callback.apply(JSBridge.getFailJSONObject());
                }
            }
        });
    }

    /**
     * Places a phone call with ACTION_CALL, which dials directly rather than opening the dialer.
     */
    public static void call(final EJSFragment fragment, final WebView view, JSONObject json, final Callback callback) {
        final String phoneNum = json.optString("phoneNum");
        view.post(new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + phoneNum));
                // Counting the activities that resolve the intent guards startActivity, which
                // would throw ActivityNotFoundException when none can handle it.
                boolean launchable = fragment.getActivity().getPackageManager()
                        .queryIntentActivities(intent, 0).size() > 0;
                if (launchable) {
                    fragment.startActivity(intent);
                    callback.apply(JSBridge.getSuccessJSONObject());
                }
                else {
                    // With no handler, the user sees a toast and JavaScript receives the fail
                    // object.
                    StatusDialogHelper.toastShort(fragment.getActivity(), "当前设备无法发起通话");
                    callback.apply(JSBridge.getFailJSONObject());
                }
            }
        });
    }

    /**
     * Opens an SMS composer addressed through an smsto: URI with the message prefilled as
     * sms_body.
     */
    public static void sendMsg(final EJSFragment fragment, final WebView view, JSONObject json, final Callback callback) {
        final String phoneNum = json.optString("phoneNum");
        final String message = json.optString("message");
        view.post(new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("smsto:" + phoneNum));
                intent.putExtra("sms_body", message);
                // As with call, the intent is resolved first; a device without an SMS app gets a
                // toast and a fail reply.
                boolean launchable = fragment.getActivity().getPackageManager()
                        .queryIntentActivities(intent, 0).size() > 0;
                if (launchable) {
                    fragment.startActivity(intent);
                    callback.apply(JSBridge.getSuccessJSONObject());
                }
                else {
                    StatusDialogHelper.toastShort(fragment.getActivity(), "当前设备无法发送短信");
                    callback.apply(JSBridge.getFailJSONObject());
                }
            }
        });
    }

    /**
     * Decides tablet versus phone by the telephony feature alone: a device without telephony
     * counts as a tablet, one with it as a phone.
     */
    public static void isTablet(final EJSFragment fragment, final WebView view, JSONObject json, final Callback callback) {
        view.post(new Runnable() {

            @Override
            public void run() {
                boolean isTablet = false;
                PackageManager pm = fragment.getActivity().getPackageManager();
                if (pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                    isTablet = false;
                }
                else {
                    isTablet = true;
                }

                JSONObject jo = new JSONObject();
                JSONObject answer;
                try {
                    jo.put("isTablet", isTablet);
                    answer = JSBridge.getSuccessJSONObject(jo);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    answer = JSBridge.getFailJSONObject();
                }
                callback.apply(answer);
            }
        });
    }

    /**
     * Opens the system share chooser with a subject, text and an optional image taken from base64
     * data or a file path.
     */
    public static void sysShare(final EJSFragment fragment, final WebView view, JSONObject json, final Callback callback) {
        final String shareTitle = json.optString("shareTitle");
        final String shareURL = json.optString("shareURL");// 跳转地址
        final String shareImgBase64 = json.optString("shareImgBase64");// base64
        json.optString("shareImgURL");
        final String sdPath = json.optString("SDPath");
        view.post(new Runnable() {

            @Override
            public void run() {
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain"); // 纯文本

                    if (StringUtil.isNotBlank(shareTitle)) {
                        intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
                    }
                    if (StringUtil.isNotBlank(shareURL)) {
                        intent.putExtra(Intent.EXTRA_TEXT, shareURL);
                    }
                    if (StringUtil.isNotBlank(shareImgBase64) || StringUtil.isNotBlank(sdPath)) {
                        Bitmap bitmap = null;
                        // Base64 data takes priority; SDPath is used only when no base64 string is
                        // given.
                        if (StringUtil.isNotBlank(shareImgBase64)) {// base64
                            byte[] decode = Base64.decode(shareImgBase64, Base64.DEFAULT);
                            bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
                        }
                        else if (StringUtil.isNotBlank(sdPath)) {// SD图片
                            File file = new File(sdPath);
                            if (file.exists() && file.isFile()) {
                                String localPath;
                                if (sdPath.startsWith("file://")) {
                                    localPath = sdPath;
                                }
                                else {
                                    localPath = "file://" + sdPath;
                                }
                                bitmap = ImageLoader.getInstance().loadImageSync(localPath);
                            }
                        }
                        if (bitmap != null) {
                            // insertImage writes the bitmap into the shared media store under the
                            // title "share" and returns its content URI as text, which is attached
                            // as EXTRA_STREAM.
                            Uri imageUri = Uri.parse(MediaStore.Images.Media.insertImage(
                                    fragment.getActivity().getContentResolver(), bitmap, "share", null));
                            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                            intent.setType("image/*");
                        }
                    }

                    // The chooser is shown with an empty title, and success means only that it was
                    // launched, not that anything was shared.
                    fragment.startActivity(Intent.createChooser(intent, ""));
                    callback.apply(JSBridge.getSuccessJSONObject());
                }
                catch (Exception e) {
                    // Any exception while decoding, inserting or launching shows a toast and
                    // replies with the fail object.
                    StatusDialogHelper.toastLong(fragment.getActivity(), "发生异常，可能图片生成异常");
                    callback.apply(JSBridge.getFailJSONObject());
                }
            }
        });
    }

    /**
     * Reports the network type string from DeviceUtil under "networktype", or "" when the helper
     * returns null.
     */
    public static void getNetWorkType(final EJSFragment fragment, final WebView view, JSONObject json,
            final Callback callback) {
        view.post(new Runnable() {

            @Override
            public void run() {
                String netWorkType = DeviceUtil.getNetWorkType(fragment.getActivity());
                JSONObject jo = new JSONObject();
                JSONObject answer;
                try {
                    jo.put("networktype", netWorkType == null ? "" : netWorkType);
                    answer = JSBridge.getSuccessJSONObject(jo);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    answer = JSBridge.getFailJSONObject();
                }
                callback.apply(answer);
            }
        });
    }

    /**
     * Reads one page of saved collections on a worker thread and replies from that thread.
     */
    public static void getLocalCollections(final EJSFragment fragment, final WebView view, JSONObject json,
            final Callback callback) {
        // Paging defaults to 20 items per page, starting at page 1.
        final int pageSize = json.optInt("pageSize", 20);
        final int pageIndex = json.optInt("pageIndex", 1);
        new Thread(new Runnable() {

            @Override
            public void run() {
                List<Collection> list = Collection.getCollections(pageSize, pageIndex);
                JSONObject jo = new JSONObject();
                try {
                    // A null or empty page leaves out "collectList" entirely, so JavaScript must
                    // treat a missing key as an empty page.
                    if (list != null && list.size() > 0) {
                        // The list is serialized to JSON text by JsonUtil and parsed back into a
                        // JSONArray so it nests inside the reply.
                        JSONArray ja = new JSONArray(JsonUtil.objectToJson(list));
                        jo.put("collectList", ja);
                    }
                    JSONObject answer = JSBridge.getSuccessJSONObject(jo);
                    callback.apply(answer);
                }
                catch (JSONException e) {
                }
            }
        }).start();
    }

    /**
     * Saves one collection record, built from eight string fields, on a worker thread.
     */
    public static void saveLocalCollections(final EJSFragment fragment, final WebView view, JSONObject json,
            final Callback callback) {

        final String msgGuid = json.optString("MsgGuid");
        final String title = json.optString("Title");
        final String dateTime = json.optString("DateTime");
        final String publisher = json.optString("Publisher");
        final String type = json.optString("Type");
        final String url = json.optString("URL");
        final String remark = json.optString("Remark");
        final String flag = json.optString("Flag");

        new Thread(new Runnable() {

            @Override
            public void run() {
                long addCollection = Collection.addCollection(msgGuid, title, dateTime, publisher, type, url, remark,
                        flag);
                JSONObject jo;
                JSONObject answer;
                try {
                    jo = new JSONObject();
                    // addCollection returning -1 yields success false, but the outer reply is
                    // still the success object, so JavaScript must check the inner flag.
                    jo.put("success", addCollection == -1 ? false : true);
                    answer = JSBridge.getSuccessJSONObject(jo);
                    callback.apply(answer);

                }
                catch (JSONException e) {
                }

            }
        }).start();

    }

    /**
     * Deletes the collection with the given MsgGuid and reports whether anything was removed.
     */
    public static void delCollection(EJSFragment fragment, final WebView view, JSONObject json, final Callback callback) {

        final String msgGuid = json.optString("MsgGuid");
        new Thread(new Runnable() {

            @Override
            public void run() {
                int delCollection = Collection.delCollection(msgGuid);
                JSONObject jo = new JSONObject();
                JSONObject answer;
                try {
                    // A return above 0 yields true; an unknown MsgGuid returns 0 and is reported
                    // as false.
                    jo.put("success", delCollection > 0 ? true : false);
                    answer = JSBridge.getSuccessJSONObject(jo);
                }
                catch (JSONException e) {
                    answer = JSBridge.getFailJSONObject();
                }
                callback.apply(answer);
            }
        }).start();

    }

    /**
     * Deletes every collection; on an already empty store the return is 0, so the inner success is
     * false.
     */
    public static void delAllCollections(EJSFragment fragment, WebView view, JSONObject json, final Callback callback) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                int delCollection = Collection.delAllCollections();
                JSONObject jo = new JSONObject();
                JSONObject answer;
                try {
                    jo.put("success", delCollection > 0 ? true : false);
                    answer = JSBridge.getSuccessJSONObject(jo);
                }
                catch (JSONException e) {
                    answer = JSBridge.getFailJSONObject();
                }
                callback.apply(answer);
            }
        }).start();

    }

    /**
     * Reports whether a collection with the given MsgGuid exists, based on whether the lookup
     * returns an object.
     */
    public static void isCollection(EJSFragment fragment, WebView view, JSONObject json, final Callback callback) {

        final String msgGuid = json.optString("MsgGuid");
        new Thread(new Runnable() {

            @Override
            public void run() {
                Collection collection = Collection.getByMsgGuid(msgGuid);
                JSONObject jo = new JSONObject();
                JSONObject answer;
                try {
                    jo.put("success", collection == null ? false : true);
                    answer = JSBridge.getSuccessJSONObject(jo);
                }
                catch (JSONException e) {
                    answer = JSBridge.getFailJSONObject();
                }
                callback.apply(answer);
            }
        }).start();

    }

    /**
     * Launches another application by package, class, action or scheme, passing extra parameters
     * parsed from "Param".
     */
    public static void openApp(final EJSFragment fragment, final WebView view, JSONObject json, final Callback callback) {

        final String packageName = json.optString("PackageName");
        final String className = json.optString("ClassName");
        final String actionName = json.optString("ActionName");
        final String scheme = json.optString("Scheme");
        final String param = json.optString("Param");
        view.post(new Runnable() {

            @Override
            public void run() {
                try {
                    Map<String, String> paramMap = new HashMap<String, String>();
                    if (StringUtil.isNotBlank(param)) {
                        // "Param" must be JSON object text. Each key and value is URL-encoded in
                        // UTF-8, so {"a b":"x&y"} becomes the entry "a+b" mapped to "x%26y".
                        JSONObject jsonObject = new JSONObject(param);
                        if (jsonObject != null) {
                            Iterator<String> keys = jsonObject.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                String value = jsonObject.optString(key);
                                paramMap.put(URLEncoder.encode(key, "UTF-8"), URLEncoder.encode(value, "UTF-8"));
                            }
                        }
                    }
                    // Once the map is built, launching is left to BaseWebLoaders.openApp; success
                    // is replied only if it returns without throwing.
                    BaseWebLoaders.openApp(fragment.getActivity(), packageName, className, actionName, scheme, paramMap);
                    callback.apply(JSBridge.getSuccessJSONObject());
                }
                catch (Exception e) {
                    // Malformed Param JSON or a launch error shows a toast and replies with a fail
                    // object that carries a message.
                    StatusDialogHelper.toastLong(fragment.getActivity(), "打开其他应用发生异常");
                    callback.apply(JSBridge.getFailJSONObject("打开失败"));
                }
            }
        });
    }

    /**
     * Runs SetBackgroundColorRunnable directly on a new worker thread rather than posting it, so
     * its work runs off the UI thread.
     */
    public static void setBgColor(EJSFragment fragment, final WebView view, JSONObject json, final Callback callback) {
        final String color = json.optString("Color");
        new Thread(new Runnable() {

            @Override
            public void run() {
                new SetBackgroundColorRunnable(color, callback).run();
            }
        }).start();

    }

    /**
     * Applies a navigation bar theme on a worker thread, then calls JSBridge.call with
     * "activity.finish" once the theme runnable has returned.
     */
    public static void setNbBarTheme(EJSFragment fragment, final WebView view, JSONObject json, final Callback callback) {
        final String themeId = json.optString("ThemeId");
        new Thread(new Runnable() {

            @Override
            public void run() {
                new ApplyThemeRunnable(themeId, callback, view, fragment).run();
                JSBridge.call(view, "activity.finish", null);
            }
        }).start();

    }

    /**
     * Reads the app's versionName from PackageManager; any exception, such as a package lookup
     * failure, replies with the fail object.
     */
    public static void getVersionName(final EJSFragment fragment, final WebView view, JSONObject json,
            final Callback callback) {
        view.post(new Runnable() {

            @Override
            public void run() {
                try {
                    String versionName = fragment.getActivity().getPackageManager().getPackageInfo(
                            fragment.getActivity().getPackageName(), 0).versionName;
                    JSONObject jo = new JSONObject();
                    jo.put("versionName", versionName);
                    JSONObject answer = JSBridge.getSuccessJSONObject(jo);
                    callback.apply(answer);
                }
                catch (Exception e) {
                    JSONObject answer = JSBridge.getFailJSONObject();
                    callback.apply(answer);
                }
            }
        });
    }

    /**
     * Shows the search bar with a history popup backed by RecordSQLiteOpenHelper, and reports
     * picked or entered keywords through the callback.
     */
    public static void historySearch(final EJSFragment fragment, final WebView view, JSONObject json,
            final Callback callback) {
        final String hint = json.optString("hint");
        view.post(new Runnable() {

            @Override
            public void run() {
                // The two branches do the same work against different bar owners: the activity's
                // bar when it is a BaseWebLoaders, otherwise the fragment's.
                if (fragment.getActivity() instanceof BaseWebLoaders) {
                    ((BaseWebLoaders) fragment.getActivity()).getNbBar().searchBar.showHistory(
                            hint, new RecordSQLiteOpenHelper(fragment.getActivity(), "webloader_searchhistory_table"),
                            new OnItemClickListener() {

                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                    // The row id, cast to int, is used as the index into the bar's
                                    // history list, and the chosen keyword is copied into the
                                    // field.
                                    String keyword = ((BaseWebLoaders) fragment.getActivity()).getNbBar().searchBar.getHistoryList().get((int) id);
                                    ((BaseWebLoaders) fragment.getActivity()).getNbBar().searchBar.setText(keyword);
                                    JSONObject jo = JSBridge.getSuccessJSONObject();
                                    try {
                                        jo.put("value", keyword);
                                    }
                                    catch (JSONException e) {

                                    }
                                    // The keyword is replied first, and then the history popup is
                                    // closed.
                                    callback.apply(jo);
                                    ((BaseWebLoaders) fragment.getActivity()).getNbBar().searchBar.closePopup();
                                }
                            }, new View.OnKeyListener() {

                                public boolean onKey(View v, int keyCode, KeyEvent event) {
                                    // Only a key-down of Enter reports, so one press sends one
                                    // reply instead of one for down and one for up.
                                    if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {

                                        String searchValue = ((BaseWebLoaders) fragment.getActivity()).getNbBar().searchBar.getText().toString();
                                        JSONObject jo = JSBridge.getSuccessJSONObject();
                                        try {
                                            jo.put("value", searchValue);
                                        }
                                        catch (JSONException e) {

                                        }
                                        callback.apply(jo);
                                        ((EditText) v).setHint(hint);
                                    }
                                    // Returning false leaves the key event unconsumed, so the
                                    // field's default Enter handling still runs.
                                    return false;
                                }
                            });
                }
                else {
                    fragment.getNbBar().searchBar.showHistory(hint, new RecordSQLiteOpenHelper(fragment.getActivity(),
                            "webloader_searchhistory_table"), new OnItemClickListener() {

                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            // Same lookup as the activity branch, reading the history list of the
                            // fragment's own bar.
                            String keyword = fragment.getNbBar().searchBar.getHistoryList().get((int) id);
                            fragment.getNbBar().searchBar.setText(keyword);
                            JSONObject jo = JSBridge.getSuccessJSONObject();
                            try {
                                jo.put("value", keyword);
                            }
                            catch (JSONException e) {

                            }
                            callback.apply(jo);
                            fragment.getNbBar().searchBar.closePopup();
                        }
                    }, new View.OnKeyListener() {

                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                                // The submitted value is the field's current text at the moment
                                // Enter is pressed.
                                String searchValue = fragment.getNbBar().searchBar.getText().toString();
                                JSONObject jo = JSBridge.getSuccessJSONObject();
                                try {
                                    jo.put("value", searchValue);
                                }
                                catch (JSONException e) {

                                }
                                callback.apply(jo);
                                ((EditText) v).setHint(hint);
                            }
                            return false;
                        }
                    });
                }
                // A plain success is applied once the history UI is set up; later replies with a
                // "value" come from the two listeners.
                callback.apply(JSBridge.getSuccessJSONObject());
            }
        });
    }

    /**
     * Opens the contact picker for a result, with preselected entries and optional name or guid
     * exclusion filters.
     */
    public static void selectContact(final EJSFragment fragment, final WebView view, JSONObject json,
            final Callback callback) {
        // Single-selection mode is on unless the argument is exactly "0".
        final boolean isSingle = !"0".equals(json.optString("isSingle"));
        final String selectedInfo = json.optString("selectedInfo");
        final String transFilterNames = json.optString("transFilterNames");
        final String transFilterGuids = json.optString("transFilterGuids");
        view.post(new Runnable() {

            @Override
            public void run() {

                Intent intent = new Intent(fragment.getActivity(), SelectContactActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean(SelectContactActivity.IN_SINGLE_MODE, isSingle);
                if (StringUtil.isNotBlank(selectedInfo)) {
                    ArrayList<String> selectList = new ArrayList<String>();
                    // split takes a regular expression, so the pipe is escaped; "a|b" gives the
                    // two entries a and b.
                    String[] selectedInfoArr = selectedInfo.split("\\|");
                    for (String select : selectedInfoArr) {
                        selectList.add(select);
                    }

                    bundle.putStringArrayList(SelectContactActivity.IN_SELECTED_INFO_LIST, selectList);
                }
                Map<String, String> queryMap = new HashMap<String, String>();
                if (StringUtil.isNotBlank(transFilterNames)) {
                    // With a "Regex:" prefix the prefix is stripped and a regex filter is built,
                    // so "Regex:^Li" puts "^Li" after "regex,"; otherwise the names go after
                    // "notin,".
                    if (transFilterNames.startsWith("Regex:")) {
                        queryMap.put("filtername", "运算符:" + "regex,"
                                + transFilterNames.substring("Regex:".length(), transFilterNames.length()) + "；");
                    }
                    else {
                        queryMap.put("filtername", "运算符:" + "notin," + transFilterNames + "；");
                    }
                }
                if (StringUtil.isNotBlank(transFilterGuids)) {
                    queryMap.put("filterguid", "运算符:" + "notin," + transFilterGuids + "；");
                }
                // A HashMap is Serializable, which makes this cast valid for putSerializable.
                bundle.putSerializable(SelectContactActivity.IN_QUERY_PARAMS, (Serializable) queryMap);

                intent.putExtras(bundle);
                intent.putExtra(SelectContactActivity.TITLE_TEXT, "选择联系人");
                // The callback is registered under "selectContact" before the picker is started,
                // so the result can be routed back to it.
                fragment.setEjsCallback(callback, "selectContact");
                fragment.startActivityForResult(intent, 7652);
            }
        });
    }

    public static void openScan(final EJSFragment fragment, final WebView view, JSONObject json,
            final Callback callback) {
        // Scanning starts orientation-locked unless "isOrientationLocked" is exactly "0"; the
        // runnable handles the launch and the reply.
        view.post(new OpenScanRunnable(fragment, !"0".equals(json.optString("isOrientationLocked")), callback));
    }

    /**
     * Opens the video player for videoUrl; the thumbnail and title extras are added only when
     * non-blank, and success is replied right after the start.
     */
    public static void playVideo(final EJSFragment fragment, final WebView view, JSONObject json,
            final Callback callback) {
        final String videoUrl = json.optString("videoUrl");
        final String thumbUrl = json.optString("thumbUrl");
        final String title = json.optString("title");
        view.post(new Runnable() {

            @Override
            public void run() {

                Intent intent = new Intent(fragment.getActivity(), VideoPlayActivity.class);
                Bundle bundle = new Bundle();
                intent.putExtra(VideoPlayActivity.VIDEOURLKEY, videoUrl);
                if (StringUtil.isNotBlank(thumbUrl)) {
                    intent.putExtra(VideoPlayActivity.THUMBURLKEY, thumbUrl);
                }
                if (StringUtil.isNotBlank(title)) {
                    intent.putExtra(VideoPlayActivity.TITLEKEY, title);
                }
                intent.putExtras(bundle);
                fragment.startActivity(intent);
                callback.apply(JSBridge.getSuccessJSONObject());
            }
        });
    }

    /**
     * Runs CheckUpdateRunnable synchronously on the UI thread inside the posted runnable; any
     * reply comes from that runnable.
     */
    public static void updateApp(final EJSFragment fragment, final WebView view, JSONObject json,
            final Callback callback) {
        view.post(new Runnable() {

            @Override
            public void run() {
                new CheckUpdateRunnable(fragment, callback).run();
            }
        });
    }

    /**
     * Clears WebView cache, the app cache directory, navigation history and web storage, then
     * hands the reply to ClearCacheRunnable.
     */
    public static void clearCache(EJSFragment fragment, WebView view, JSONObject json, final Callback callback) {
        view.post(new Runnable() {

            @Override
            public void run() {
                // 清理webview缓存，包括localStorage
                view.clearCache(true);
                // getDir returns the app-private "appcache" directory, creating it if needed, and
                // deleteFile then removes it from disk.
                File f = view.getContext().getDir("appcache", view.getContext().MODE_PRIVATE);
                FileUtil.deleteFile(f);
                view.clearHistory();
                // deleteAllData clears Web Storage, such as localStorage, for every origin, not
                // just the current page.
                WebStorage.getInstance().deleteAllData();
                // ClearCacheRunnable runs last, after the WebView-level clearing, and is called
                // directly rather than posted again.
                new ClearCacheRunnable(view, callback).run();
            }
        });
    }

    // ////////////////////////////////// 调试用
    public static void showDebugDialog(final EJSFragment fragment, final WebView view, JSONObject json,
            final Callback callback) {
        // Shows the given debug text in a message dialog and replies success as soon as it is
        // shown.
        final String debugInfo = json.optString("debugInfo");
        view.post(new Runnable() {

            @Override
            public void run() {
                StatusDialogHelper.showMsgDialog(fragment.getActivity(), "调试信息", debugInfo);
                callback.apply(JSBridge.getSuccessJSONObject());
            }
        });
    }

    /**
     * Reads the same filter, mode and preselection arguments as selectContact and passes them to
     * ChoosePersonRunnable, which owns the reply.
     */
    public static void choosePerson(EJSFragment fragment, WebView view, JSONObject json, Callback callback) {
        view.post(new ChoosePersonRunnable(fragment, json.optString("transFilterNames"),
                json.optString("transFilterGuids"), !"0".equals(json.optString("isSingle")),
                json.optString("selectedInfo"), callback));
    }

    public static void commonSearch(EJSFragment fragment, WebView view, JSONObject json, Callback callback) {
        // Hands the hint and callback to CommonSearchRunnable on the UI thread.
        view.post(new CommonSearchRunnable(fragment, json.optString("hint"), callback));
    }

    public static void shareText(EJSFragment fragment, WebView view, JSONObject json, Callback callback) {
        view.post(new ShareTextRunnable(fragment, json.optString("msg")));
        // Success is applied on the calling thread before the posted share runs, so it does not
        // confirm that sharing happened.
        callback.apply(JSBridge.getSuccessJSONObject());
    }

    public static void saveMessage(EJSFragment fragment, WebView view, JSONObject json, Callback callback) {
        // Saves a message record from the same eight fields as saveLocalCollections on a new
        // thread, with the reply left to SaveMessageRunnable.
        new Thread(new SaveMessageRunnable(json.optString("MsgGuid"), json.optString("Title"),
                json.optString("DateTime"), json.optString("Publisher"), json.optString("Type"),
                json.optString("URL"), json.optString("Remark"), json.optString("Flag"), callback)).start();
    }

    public static void deleteMessage(EJSFragment fragment, WebView view, JSONObject json, Callback callback) {
        // Deletes the message with the given MsgGuid on a new thread; the runnable applies the
        // reply.
        new Thread(new DeleteMessageRunnable(json.optString("MsgGuid"), callback)).start();
    }

    public static void clearMessages(EJSFragment fragment, WebView view, JSONObject json, Callback callback) {
        // Clears all stored messages on a new thread, with the reply handled inside
        // ClearMessagesRunnable.
        new Thread(new ClearMessagesRunnable(callback)).start();
    }

    public static void checkCollection(EJSFragment fragment, WebView view, JSONObject json, Callback callback) {
        // Checks on a new thread whether a record with the given MsgGuid exists;
        // CheckCollectionRunnable produces the answer.
        new Thread(new CheckCollectionRunnable(json.optString("MsgGuid"), callback)).start();
    }
}
