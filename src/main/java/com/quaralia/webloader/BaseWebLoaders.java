/*
 * Shows several web pages in one activity, one page per URL, each in its own fragment, with a
 * segment control in the navigation bar choosing which page is visible. Navigation bar buttons,
 * the back key and lifecycle events go to the visible page, mostly as JavaScript calls into its
 * web view. The array webLoaders and the index which hold this state: onCreate builds them,
 * segAction changes which, and every other handler reads both. Two static helpers let page
 * requests download a file or start another app.
 */
package com.quaralia.webloader;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.quaralia.frame.R;
import com.quaralia.frame.core.controls.ActionBarSeg;
import com.quaralia.frame.core.controls.SegActionListener;
import com.quaralia.frame.core.resource.ThemeResources;
import com.quaralia.webloader.action.WebloaderAction;
import com.quaralia.webloader.jsbridge.Callback;
import com.quaralia.webloader.jsbridge.JSBridge;
import com.quaralia.webloader.model.EJSModel;
import com.quaralia.webloader.view.EJSFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

/**
 * Hosts several EJS pages, switched through a segment control in the navigation bar.
 */

public class BaseWebLoaders extends EJSBaseActivity implements SegActionListener
{
    /**
     * Intent extra keys; their values may be String arrays or comma-separated Strings, and titles
     * pair with URLs by index.
     */
    public static final String PAGE_TITLES = "PAGE_TITLES";
    public static final String PAGE_URLS = "PAGE_URLS";
    public static final int REQUEST_CODE_PICK_IMAGE = 7651;
    /**
     * One fragment per page URL; stays null when no URLs were passed, which is why every handler
     * checks it.
     */
    private EJSFragment[] webLoaders;
    private EJSModel model;
    /**
     * Index of the visible page; starts at 0 to match the first page shown and changes only in
     * segAction.
     */
    private int which;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.frm_ejs_webloader);
        String[] pageTitles = getIntent().getStringArrayExtra(PAGE_TITLES);
        String[] pageUrls = getIntent().getStringArrayExtra(PAGE_URLS);
        // module config passes its params as Strings: comma-separated lists
        if (pageUrls == null && getIntent().getStringExtra(PAGE_URLS) != null) {
            pageUrls = getIntent().getStringExtra(PAGE_URLS).split(",");
            pageTitles = getIntent().getStringExtra(PAGE_TITLES).split(",");
        }
        // This model sets up the shared navigation bar and is the template for every page's own
        // model.
        model = WebloaderAction.getEJSModel(getActivity().getIntent());

        if (!model.showNavigation)
            getNbBar().hide();
        if (!TextUtils.isEmpty(model.pageTitle))
            getNbBar().setNBTitle(model.pageTitle);
        if (!model.showBackButton)
            getNbBar().nbBack.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(model.nbRightText)) {
            getNbBar().nbRightText.setVisibility(View.VISIBLE);
            getNbBar().nbRightText.setText(model.nbRightText);
        }
        if (!TextUtils.isEmpty(model.nbRightImage)) {
            getNbBar().nbRight.setVisibility(View.VISIBLE);
            getNbBar().nbRight.setImageResource(ThemeResources.getDrawableId(model.nbRightImage));
        }

        // Without URLs no segment control or fragments are built, so back and right-button presses
        // fall back to the activity's default handling.
        if (pageUrls != null && pageUrls.length > 0) {
            ActionBarSeg actionBarSeg = new ActionBarSeg(getActivity(), this, pageTitles, R.drawable.frm_nav_tab_bg,
                    0);
            getNbBar().addNBCustomView(actionBarSeg.buildSegments());

            webLoaders = new EJSFragment[pageUrls.length];
            for (int i = 0; i < pageUrls.length; i++) {
                webLoaders[i] = new EJSFragment();
                // Each page gets model.copy() with its own URL and showNavigation false, since the
                // activity's bar serves all pages.
                EJSModel ejsModel = model.copy();
                ejsModel.pageUrl = pageUrls[i];
                ejsModel.showNavigation = false;
                webLoaders[i].model = ejsModel;
            }
            showWhich(0);
        }
    }

    private void showWhich(int pos) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        EJSFragment currentFragment = webLoaders[pos];
        // Tags are the class name plus index, e.g. "...EJSFragment2"; the first visit adds the
        // fragment and later visits only show it, so each page keeps its web view state across
        // switches.
        if (getFragmentManager().findFragmentByTag(currentFragment.getClass().getName() + pos) == null)
            transaction.add(R.id.frgContent, currentFragment, currentFragment.getClass().getName() + pos);
        else transaction.show(currentFragment);
        // Every other page that was already added is hidden; pages never visited have no tagged
        // fragment and are skipped.
        for (int i = 0; i < webLoaders.length; i++) {
            if (i != pos) {
                Fragment fragment = getFragmentManager().findFragmentByTag(webLoaders[i].getClass().getName() + i);
                if (fragment != null) transaction.hide(fragment);
            }
        }
        transaction.commit();
    }

    @Override
    public void segAction(int pos) {
        if (webLoaders != null) {
            showWhich(pos);
            // The page is told its index, e.g. onChangeSegEJS('1'), only once its web view exists.
            if (webLoaders[pos].wv != null)
                webLoaders[pos].wv.loadUrl("javascript:onChangeSegEJS('" + pos + "')");
            // Set after the switch so later button, back and lifecycle events target this page.
            which = pos;
        }
    }

    @Override
    public void onNBRight() {
        super.onNBRight();
        // The right-button press goes only to the visible page.
        if (webLoaders != null)
            webLoaders[which].wv.loadUrl("javascript:onClickNBRightEJS()");
    }

    @Override
    public void onNBBack() {
        // '0' marks the bar's back arrow and '1' the system back key, so the page can tell them
        // apart and decide whether to leave.
        if (model.isListenerNBBack && webLoaders != null)
            webLoaders[which].wv.loadUrl("javascript:onClickBackEJS('0')");
        else finish();
    }

    @Override
    public void onBackPressed() {
        // Order matters: an open custom view closes first, then a listening page gets the event,
        // and only otherwise does the activity go back.
        if (webLoaders != null && webLoaders[which].customView != null) {
            webLoaders[which].hideCustomView();
        } else if (model.isListenerSysBack && webLoaders != null) {
            webLoaders[which].wv.loadUrl("javascript:onClickBackEJS('1')");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        com.selectphotos.common.PhotoSelector.reset();
        // Only the visible page's web view is resumed or paused; hidden pages are left as they
        // are.
        if (webLoaders != null && webLoaders[which].wv != null)
            webLoaders[which].wv.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webLoaders != null && webLoaders[which].wv != null)
            webLoaders[which].wv.onPause();
    }

    /**
     * Saves url under the app's download folder (kept when present unless reDownloaded) and answers
     * {path, type}; without isBackground "1" a progress dialog shows meanwhile.
     */
    public static void downloadFile(final Activity activity, final String url, final Callback callback,
            Map<String, String> params, String fileName, final boolean reDownloaded, final String type) {
        // isBackground "1" skips the progress dialog, both showing and hiding it.
        final boolean isBackground = "1".equals(params.get("isBackground"));
        File dir = new File(activity.getExternalFilesDir(null), "download");
        dir.mkdirs();
        // Without a file name the URL's last path segment is used, e.g. ".../files/report.pdf"
        // saves as report.pdf.
        final File file = new File(dir, TextUtils.isEmpty(fileName) ? Uri.parse(url).getLastPathSegment() : fileName);
        if (!isBackground)
            ((EJSBaseActivity) activity).showProgress();
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject answer;
                try {
                    // An existing file is answered without any network access unless reDownloaded
                    // is set.
                    if (reDownloaded || !file.exists()) {
                        InputStream in = new URL(url).openStream();
                        FileOutputStream out = new FileOutputStream(file);
                        byte[] buffer = new byte[8192];
                        int n;
                        // Copies in 8 KB chunks until read returns -1 at end of stream.
                        while ((n = in.read(buffer)) > 0)
                            out.write(buffer, 0, n);
                        out.close();
                        in.close();
                    }
                    JSONObject result = new JSONObject();
                    result.put("path", file.getAbsolutePath());
                    result.put("type", type);
                    answer = JSBridge.getSuccessJSONObject(result);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    // Removes a partial file so a later call without reDownloaded doesn't answer
                    // with it as if complete.
                    file.delete();
                    // String.valueOf turns a null message into "null" instead of failing.
                    answer = JSBridge.getFailJSONObject(String.valueOf(e.getMessage()));
                }
                // The callback runs on the worker thread; only hiding the dialog is posted to the
                // UI thread.
                callback.apply(answer);
                if (!isBackground) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((EJSBaseActivity) activity).hideProgress();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Starts another app by package (and class), by action or by scheme; params become String extras.
     */
    public static void openApp(Activity activity, String packageName, String className, String actionName,
            String scheme, Map<String, String> params) {
        Intent intent = null;
        // Package wins over action, and action over scheme; a package with a class gets an
        // explicit launcher intent, a package alone gets the package manager's launch intent.
        if (!TextUtils.isEmpty(packageName)) {
            if (!TextUtils.isEmpty(className)) {
                intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setComponent(new ComponentName(packageName, className));
            } else {
                intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
            }
        } else if (!TextUtils.isEmpty(actionName)) {
            intent = new Intent(actionName);
        } else if (!TextUtils.isEmpty(scheme)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "://"));
        }
        // Every param is added as a String extra to whichever intent was chosen.
        for (Map.Entry<String, String> param : params.entrySet())
            intent.putExtra(param.getKey(), param.getValue());
        activity.startActivity(intent);
    }
}
