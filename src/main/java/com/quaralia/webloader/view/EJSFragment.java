/*
 * Hosts one web page described by an EJSModel. It shapes the navigation bar from the model, sets
 * up the web view with JavaScript, the ejs object and the prompt bridge, then loads the page URL
 * with optional extra query data. Page calls that need a later answer leave a Callback in
 * ejsCallbacks under the call's name, and pull-to-refresh, resume and activity results look that
 * name up to answer the page, falling back to a reload where shown. File inputs go through the
 * fragment's own chooser dialog, and the single pending callback waits in filePathCallback until a
 * result or a cancel arrives. model must be set before onActivityCreated runs.
 */
package com.quaralia.webloader.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quaralia.frame.core.app.BaseNavigationBar;
import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.frame.core.resource.ThemeResources;
import com.quaralia.frame.theme.ThemeManager;
import com.quaralia.mobileoa.actys.MOABaseFragment;
import com.quaralia.webloader.BaseWebLoader;
import com.quaralia.webloader.BaseWebLoaders;
import com.quaralia.webloader.R;
import com.quaralia.webloader.action.EJSobj;
import com.quaralia.webloader.action.WebloaderAction;
import com.quaralia.webloader.jsbridge.BridgeImpl;
import com.quaralia.webloader.jsbridge.Callback;
import com.quaralia.webloader.jsbridge.JSBridge;
import com.quaralia.webloader.model.EJSModel;
import com.quaralia.webloader.picture.PicturePickerActivity;
import com.quaralia.webloader.scan.CaptureFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One web page: an EJSWebView in a pull-to-refresh frame under the fragment's navigation bar. The page
 * calls native code through prompt() (JSBridge) and the legacy "ejs" object (EJSobj).
 */
public class EJSFragment extends MOABaseFragment {
    /**
     * Intent extra holding a query string that is appended to the page URL.
     */
    public static final String EXTRA_URL_DATA = "EXTRA_URL_DATA";
    /**
     * Results with this request code belong to the file input and are handled before the lookup by
     * call name.
     */
    private static final int REQUEST_CODE_FILE_CHOOSER = 7654;
    /**
     * Must be assigned before the fragment's activity is created, since setup and many handlers
     * read it.
     */
    public EJSModel model;
    public WebView wv;
    /**
     * Full-screen view the page asked to show, or null when none is shown.
     */
    public View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set through setIsResumeRefreshPage. When true, returning to the fragment answers
     * setResumeCallback or reloads the page.
     */
    private boolean isResumeRefreshPage;
    /**
     * Makes onResume skip the first resume, which follows creation rather than a return to the
     * fragment.
     */
    private boolean firstResume = true;
    /**
     * Callbacks keyed by bridge call name. Storing a new callback under the same name replaces the
     * old one.
     */
    private HashMap<String, Callback> ejsCallbacks = new HashMap<String, Callback>();
    /**
     * The pending answer for the web view's file input, at most one at a time.
     */
    private ValueCallback<Uri[]> filePathCallback;

    public EJSFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLayout(R.layout.frm_ejs_fragment);
        BaseNavigationBar nb = getNbBar();
        if (!model.showNavigation)
            nb.hide();
        if (!TextUtils.isEmpty(model.pageTitle))
            nb.setNBTitle(model.pageTitle);
        if (!model.showBackButton)
            nb.nbBack.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(model.nbRightText)) {
            nb.nbRightText.setVisibility(View.VISIBLE);
            nb.nbRightText.setText(model.nbRightText);
        }
        if (!TextUtils.isEmpty(model.nbRightImage)) {
            nb.nbRight.setVisibility(View.VISIBLE);
            nb.nbRight.setImageResource(ThemeResources.getDrawableId(model.nbRightImage));
        }
        if (model.showSearchBar)
            nb.searchBar.setVisibility(View.VISIBLE);
        // An orientation of "1" forces portrait and "0" forces landscape. Any other value,
        // including null, leaves the orientation unchanged.
        if ("1".equals(model.orientation))
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else if ("0".equals(model.orientation))
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        swipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.fragment_swipe_refresh_layout);
        // Pulling starts disabled, and the page turns it on through setSwipeRefreshEnable.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When the page has registered a refresh callback, the pull is reported to it and
                // the page refreshes itself. Otherwise the web view reloads. Either way the
                // spinner keeps turning until onPageFinished or stopSwipeRefresh stops it.
                Callback callback = ejsCallbacks.get("setSwipeRefreshEnable");
                if (callback != null)
                    callback.apply(JSBridge.getSuccessJSONObject());
                else
                    wv.reload();
            }
        });
        wv = (WebView) getView().findViewById(R.id.ejs_webview);
        // Optional background colour from the config. Color.parseColor accepts forms such as
        // #RRGGBB and throws IllegalArgumentException for anything it cannot parse.
        String bgColor = ConfigStore.getConfigValue("FrmConfigKeys_EjsBgColor");
        if (!TextUtils.isEmpty(bgColor))
            wv.setBackgroundColor(Color.parseColor(bgColor));
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setDomStorageEnabled(true);
        // Exposes EJSobj to page scripts as window.ejs.
        wv.addJavascriptInterface(new EJSobj(this, wv), "ejs");
        // Registers the built-in bridge API. A custom API class named in the model is registered
        // as well, and a class that cannot be found is only logged.
        JSBridge.register(WebloaderAction.BRIDGE_API_NAME, BridgeImpl.class);
        if (!TextUtils.isEmpty(model.customAPIPath)) {
            try {
                JSBridge.register(WebloaderAction.CUSTOMBRIDGE_API_NAME, Class.forName(model.customAPIPath));
            }
            catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // hrefEnable: links open in a new page
                if (model.hrefEnable) {
                    // The link is handed to a new BaseWebLoader activity under PAGE_URL, and
                    // returning true keeps this web view from loading it. Returning false lets the
                    // web view navigate in place.
                    Intent intent = new Intent(getActivity(), BaseWebLoader.class);
                    intent.putExtra(WebloaderAction.PAGE_URL, url);
                    startActivity(intent);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (model.showLoadProgress)
                    showProgress();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (model.autoHideLoading)
                    hideProgress();
                // Stops any pull spinner once a load finishes, including reloads started by a
                // pull.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                    JsPromptResult result) {
                // The prompt message is offered to JSBridge. A non-null answer becomes the value
                // of prompt() in the page, and null leaves the prompt to the default handling.
                String answer = JSBridge.callJava(EJSFragment.this, view, message);
                if (answer == null)
                    return super.onJsPrompt(view, url, message, defaultValue, result);
                result.confirm(answer);
                return true;
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // The view is added straight onto the window's decor view, and the callback is
                // kept so that hideCustomView can tell the web view once the view is removed.
                customView = view;
                customViewCallback = callback;
                ((ViewGroup) getActivity().getWindow().getDecorView()).addView(view);
            }

            @Override
            public void onHideCustomView() {
                hideCustomView();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback,
                    FileChooserParams params) {
                showFileChooser(callback, TextUtils.join(",", params.getAcceptTypes()));
                return true;
            }
        });

        String url = model.pageUrl;
        String data = getActivity().getIntent().getStringExtra(EXTRA_URL_DATA);
        // The extra data is appended as a query. For example, "a.html" with "x=1" becomes
        // "a.html?x=1", and "a.html?y=2" becomes "a.html?y=2&x=1".
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(data))
            url = url + (url.contains("?") ? "&" : "?") + data;
        // A "needLoad" extra of false sets up the page without loading anything.
        if (!TextUtils.isEmpty(url) && getActivity().getIntent().getBooleanExtra("needLoad", true))
            wv.loadUrl(url);
    }

    /**
     * Offers the sources the input accepts (拍照/文件/相册; all three when it names none of them).
     */
    private void showFileChooser(ValueCallback<Uri[]> callback, String accept) {
        // Kept so that the dialog's cancel handler or onActivityResult can answer it later.
        filePathCallback = callback;
        final ArrayList<String> kinds = new ArrayList<String>();
        ArrayList<String> titles = new ArrayList<String>();
        String[] all = { WebloaderAction.ACCEPT_CAMERA, WebloaderAction.ACCEPT_FILE, WebloaderAction.ACCEPT_IMAGE };
        String[] allTitles = { WebloaderAction.ACCEPT_CAMERA_TITLE, WebloaderAction.ACCEPT_FILE_TITLE,
                WebloaderAction.ACCEPT_IMAGE_TITLE };
        // A source is offered when its accept token occurs anywhere in the joined accept string.
        // kinds and titles stay index-aligned with the dialog's items.
        for (int i = 0; i < all.length; i++) {
            if (accept.contains(all[i])) {
                kinds.add(all[i]);
                titles.add(allTitles[i]);
            }
        }
        // When nothing matched, all three sources are offered.
        if (kinds.isEmpty()) {
            for (int i = 0; i < all.length; i++) {
                kinds.add(all[i]);
                titles.add(allTitles[i]);
            }
        }
        new AlertDialog.Builder(getActivity()).setItems(titles.toArray(new String[0]),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent;
                        // which indexes kinds, so it maps back to the source the user tapped.
                        if (WebloaderAction.ACCEPT_CAMERA.equals(kinds.get(which))) {
                            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        }
                        else if (WebloaderAction.ACCEPT_FILE.equals(kinds.get(which))) {
                            intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("*/*");
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                        }
                        else {
                            // Any source other than camera or file is a pick from the gallery.
                            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        }
                        startActivityForResult(intent, REQUEST_CODE_FILE_CHOOSER);
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling answers the input with no files and clears the pending
                        // callback.
                        filePathCallback.onReceiveValue(null);
                        filePathCallback = null;
                    }
                }).show();
    }

    /**
     * Removes the full-screen view, if there is one, from the decor view, and tells the web view
     * through the stored callback that it is gone. Does nothing when no view is shown.
     */
    public void hideCustomView() {
        if (customView != null) {
            ((ViewGroup) getActivity().getWindow().getDecorView()).removeView(customView);
            customView = null;
            customViewCallback.onCustomViewHidden();
        }
    }

    public void setIsResumeRefreshPage(boolean isResumeRefreshPage) {
        this.isResumeRefreshPage = isResumeRefreshPage;
    }

    /**
     * Keeps the page's callback of the call named name until its answer arrives (a result, a resume, a pull).
     */
    public void setEjsCallback(Callback callback, String name) {
        ejsCallbacks.put(name, callback);
    }

    /**
     * Each call returns a new wrapper, but every wrapper acts on the current navigation bar.
     */
    public NbSearchBar getSearchBar() {
        return new NbSearchBar();
    }

    /**
     * Enables or disables pulling and stores the callback under name. onRefresh only finds the
     * callback when name is "setSwipeRefreshEnable".
     */
    public void setSwipeRefreshEnable(boolean enable, Callback callback, String name) {
        swipeRefreshLayout.setEnabled(enable);
        setEjsCallback(callback, name);
    }

    public void stopSwipeRefresh() {
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Applies the theme to the hosting BaseWebLoaders' bar when there is one, and otherwise to
     * this fragment's own bar.
     */
    public void initNB() {
        ThemeManager.applyTheme(getActivity() instanceof BaseWebLoaders ? ((BaseWebLoaders) getActivity()).getNbBar()
                : getNbBar(), getActivity());
    }

    @Override
    public void onNBRight() {
        // Runs the page's global onClickNBRightEJS function.
        wv.loadUrl("javascript:onClickNBRightEJS()");
    }

    @Override
    public void onNBBack() {
        // When the page listens for the back button, it receives onClickBackEJS('0') and decides
        // what to do. Otherwise the activity closes.
        if (model.isListenerNBBack)
            wv.loadUrl("javascript:onClickBackEJS('0')");
        else
            getActivity().finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs only on returns to the fragment. The stored setResumeCallback is answered if
        // present, otherwise the page reloads. The callback stays stored, so it fires again on
        // every later return.
        if (!firstResume && isResumeRefreshPage) {
            Callback callback = ejsCallbacks.get("setResumeCallback");
            if (callback != null)
                callback.apply(JSBridge.getSuccessJSONObject());
            else
                wv.reload();
        }
        firstResume = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // File-chooser results are handled first, and this branch always ends with
        // filePathCallback cleared.
        if (requestCode == REQUEST_CODE_FILE_CHOOSER) {
            Uri uri = null;
            if (resultCode == Activity.RESULT_OK && data != null) {
                uri = data.getData();
                // Without a data URI, a Bitmap in the "data" extra, as a camera capture returns,
                // is written to a cache JPEG at quality 90 so that the page receives a file URI.
                // If writing fails, uri stays null and the page receives no file.
                if (uri == null && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
                    try {
                        File file = new File(getActivity().getCacheDir(), System.currentTimeMillis() + ".jpg");
                        FileOutputStream out = new FileOutputStream(file);
                        ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
                        out.close();
                        uri = Uri.fromFile(file);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (filePathCallback != null)
                filePathCallback.onReceiveValue(uri == null ? null : new Uri[] { uri });
            filePathCallback = null;
            return;
        }
        // Each remaining request code maps to the bridge call whose callback waits for it. Any
        // other code goes to openPage if that callback is pending, and to openLocal otherwise.
        String name;
        if (requestCode == BaseWebLoaders.REQUEST_CODE_PICK_IMAGE)
            name = "selectPics";
        else if (requestCode == CaptureFragment.REQUEST_CODE)
            name = "openScan";
        else if (requestCode == 7652)
            name = "selectContact";
        else
            name = ejsCallbacks.containsKey("openPage") ? "openPage" : "openLocal";
        // remove rather than get, so each of these callbacks is answered once. When none is
        // pending, the result is dropped.
        Callback callback = ejsCallbacks.remove(name);
        if (callback == null)
            return;
        // A cancelled result or missing data answers the page with the fail object.
        if (resultCode != Activity.RESULT_OK || data == null) {
            callback.apply(JSBridge.getFailJSONObject());
            return;
        }
        JSONObject result = new JSONObject();
        try {
            // Each call gets its own result shape: pics as an array of paths, text from the scan,
            // userInfos parsed from a JSON array string, and for pages the RESULT_DATA string
            // under that same key.
            if ("selectPics".equals(name))
                result.put("pics", new JSONArray(data.getStringArrayListExtra(PicturePickerActivity.KEY_RESULT)));
            else if ("openScan".equals(name))
                result.put("text", data.getStringExtra("SCAN_RESULT"));
            else if ("selectContact".equals(name))
                result.put("userInfos", new JSONArray(data.getStringExtra(WebloaderAction.RESULT_DATA)));
            else
                result.put(WebloaderAction.RESULT_DATA, data.getStringExtra(WebloaderAction.RESULT_DATA));
            callback.apply(JSBridge.getSuccessJSONObject(result));
        }
        catch (JSONException e) {
            // JSON that cannot be built or parsed, such as a contact payload that is not an array,
            // is answered as a failure.
            callback.apply(JSBridge.getFailJSONObject());
        }
    }

    /**
     * The search bar of the page's navigation bar.
     */
    public class NbSearchBar {
        /**
         * Uses the hosting BaseWebLoaders' bar when there is one, as initNB does, then closes the
         * search popup and hides the search bar.
         */
        public void close() {
            BaseNavigationBar nb = getActivity() instanceof BaseWebLoaders ? ((BaseWebLoaders) getActivity()).getNbBar()
                    : getNbBar();
            nb.searchBar.closePopup();
            nb.searchBar.setVisibility(View.GONE);
        }
    }
}
