/*
 * Drives the app from its splash screen through the app grid into the web container, then feeds
 * bridge calls to the page fragment's WebChromeClient.onJsPrompt in the same form a page's
 * prompt() would send them. It reads each reply back from the javascript: URL the fragment loads
 * into its WebView. startApp and openFromGrid build each activity from the intent the one before
 * it started. prompt gives every call a fresh number from the static counter, and answer polls the
 * WebView for the onComplete call carrying that number and parses its JSON. open and giveResult
 * build a screen that was started for a result and hand its result back to the host. A prompt must
 * come before its answer, and for callbacks that fire a second time the tests load about:blank
 * first so that answer waits for the new reply.
 */
package com.quaralia.webloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaralia.frame.application.TestApplication;
import com.quaralia.frame.core.app.BaseNavigationBar;
import com.quaralia.frame.actys.common.FrmScanActivity;
import com.quaralia.frame.core.app.NavSearchBar;
import com.quaralia.frame.theme.ThemeManager;

import com.quaralia.mobileoa.frgs.FrmMainAppFragment;
import com.quaralia.mobileoa.frgs.FrmMainTabbarFragment;
import com.quaralia.mobileoa.frgs.MainTabsJobsTest;
import com.quaralia.webloader.action.EJSobj;
import com.quaralia.webloader.action.WebloaderAction;
import com.quaralia.webloader.jsbridge.Callback;
import com.quaralia.webloader.jsbridge.IBridge;
import com.quaralia.webloader.jsbridge.JSBridge;
import com.quaralia.webloader.contact.SelectContactActivity;
import com.quaralia.webloader.picture.PhotoViewPagerActivity;
import com.quaralia.webloader.picture.PicturePickerActivity;
import com.quaralia.webloader.view.EJSFragment;
import com.quaralia.webloader.view.VideoPlayActivity;
import com.quaralia.xzrd.Screens;
import com.quaralia.xzrd.actys.ConfigActivity;
import com.quaralia.xzrd.actys.InitActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The web container's jobs, run from the app's start: the grid's web module (BaseWebLoader with PAGE_URL on the
 * stand-in) and the page's bridge calls, made the way prompt() delivers them to the fragment's WebChromeClient.
 */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeJobsTest {

    /**
     * Checks the condition first, then idles the main looper and sleeps 100 ms between checks, for
     * at most 100 rounds (about ten seconds). A final idle and check follow, so a condition that
     * turns true on the last round still passes. Otherwise it fails with "timed out".
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.call());
    }

    static String server() {
        // Base URL of the in-process test server. Page URLs sent to the bridge and the values
        // expected back are both built from it.
        return "http://" + TestApplication.server.hostPort();
    }

    /** Splash, then the main screen it opens. */
    static Activity startApp() throws Exception {
        // setup() runs the splash screen through create, start and resume.
        Activity splash = Robolectric.buildActivity(InitActivity.class).setup().get();
        // Advances the main looper clock by two seconds so the splash screen's delayed start of
        // the next screen has fired.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        // Pops the intent the splash screen started. The main screen is then built from that
        // intent so it receives the same extras.
        Intent next = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(classOf(next), next).setup().get();
    }

    /** The app's start, the app grid, a tap on the module named name: the activity that opens. */
    static Activity openFromGrid(final String name) throws Exception {
        final Activity main = startApp();
        // Tab index 1 of the main tab bar is taken to hold the app grid; the cast fails if another
        // fragment sits there.
        final FrmMainAppFragment grid = (FrmMainAppFragment) FrmMainTabbarFragment.tabModels[1].fragment;
        // A one-element array, so the anonymous Callable can write the found position.
        final int[] pos = { -1 };
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The grid's list fills asynchronously, so the loop runs only once the adapter
                // exists. If several modules share the name, the last match wins.
                for (int i = 0; grid.adapter != null && i < grid.adapter.appList.size(); i++)
                    if (name.equals(grid.adapter.appList.get(i).moduleName))
                        pos[0] = i;
                return pos[0] >= 0;
            }
        });
        // Simulates a tap on the found position, passing only the position and no parent or item
        // view.
        grid.onItemClick(null, null, pos[0], 0);
        // The module's page is the next activity the main screen started; it is built from that
        // intent so it gets PAGE_URL and the other extras.
        Intent page = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(classOf(page), page).setup().get();
    }

    /**
     * Class.forName yields Class<?>, so the cast to an Activity subclass is unchecked.
     */
    @SuppressWarnings("unchecked")
    static Class<? extends Activity> classOf(Intent intent) throws ClassNotFoundException {
        // Requires an explicit intent: the component's class name is loaded, and a missing
        // component fails here.
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    static EJSFragment page(Activity host) {
        // Idles first so pending fragment transactions have committed before the lookup by the
        // frgContent container id.
        shadowOf(Looper.getMainLooper()).idle();
        return (EJSFragment) host.getFragmentManager().findFragmentById(R.id.frgContent);
    }

    /**
     * Joins every text shown in the dialog into one bracketed, comma-separated string. It serves
     * both as an assertion message and as the text searched.
     */
    static String dialogTexts(Dialog dialog) {
        List<String> texts = new ArrayList<String>();
        collect(dialog.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    /**
     * Depth-first walk from the given view. Buttons are TextViews too, so their labels are
     * collected along with labels and messages.
     */
    static void collect(View view, List<String> texts) {
        if (view instanceof TextView)
            texts.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            collect(((ViewGroup) view).getChildAt(i), texts);
    }

    /**
     * Callback number for the next prompt. Each call increments it before use, so every reply can
     * be matched to its own call, and earlier replies are never mistaken for it.
     */
    static int port;

    /** The page's prompt("EpointJSBridge://epoint_bridge:port/method?params") as the fragment receives it. */
    static String prompt(EJSFragment fragment, String method, String params) {
        // Uses the default bridge namespace, WebloaderAction.BRIDGE_API_NAME.
        return prompt(fragment, WebloaderAction.BRIDGE_API_NAME, method, params);
    }

    static String prompt(EJSFragment fragment, String namespace, String method, String params) {
        WebView wv = fragment.wv;
        // JsPromptResult needs a ResultReceiver. This proxy answers every method with null, so
        // confirming or cancelling the result has no effect.
        JsResult.ResultReceiver receiver = (JsResult.ResultReceiver) Proxy.newProxyInstance(
                JsResult.ResultReceiver.class.getClassLoader(), new Class<?>[] { JsResult.ResultReceiver.class },
                (p, m, a) -> null);
        // Reaches JsPromptResult's ResultReceiver constructor through reflection.
        JsPromptResult result = ReflectionHelpers.callConstructor(JsPromptResult.class,
                ReflectionHelpers.ClassParameter.from(JsResult.ResultReceiver.class, receiver));
        String message = "EpointJSBridge://" + namespace + ":" + (++port) + "/" + method + "?" + params;
        // The fragment must report the prompt as handled. The main looper is then idled so work
        // the bridge posted to the UI thread runs before the caller checks anything.
        assertTrue(shadowOf(wv).getWebChromeClient().onJsPrompt(wv, wv.getUrl(), message, "", result));
        shadowOf(Looper.getMainLooper()).idle();
        // The returned number is the callback id that answer looks for.
        return String.valueOf(port);
    }

    /** What the page received for the call on port p: the JSON of EpointJSBridge.onComplete(p, json). */
    static JSONObject answer(EJSFragment fragment, String p) throws Exception {
        // Only the last loaded URL is inspected. A later load hides a reply, and an earlier reply
        // for the same number still matches, which is why callers load about:blank before waiting
        // for a repeated callback.
        final WebView wv = fragment.wv;
        final String head = "javascript:EpointJSBridge.onComplete('" + p + "',";
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // String.valueOf turns a null URL, meaning nothing loaded yet, into "null", so the
                // check stays false instead of throwing.
                return String.valueOf(shadowOf(wv).getLastLoadedUrl()).startsWith(head);
            }
        });
        String url = shadowOf(wv).getLastLoadedUrl();
        // Cuts off the prefix and the last two characters. For example,
        // javascript:EpointJSBridge.onComplete('3',{"code":1}); yields {"code":1}.
        return new JSONObject(url.substring(head.length(), url.length() - 2));
    }

    /** The host of a page started from host for a result: builds it and hands its result back to host. */
    static Activity open(Activity host, Intent started) throws Exception {
        // Builds the started screen from its own intent through the full create, start and resume
        // lifecycle.
        return Robolectric.buildActivity(classOf(started), started).setup().get();
    }

    static void giveResult(Activity host, Intent started, Activity opened) {
        // Takes the result code and intent the opened screen set, and delivers them to the host's
        // onActivityResult as the reply to the given started intent.
        shadowOf(host).receiveResult(started, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The news module loads its home page with the user's id in the query. The bar starts with the
     * module name as its title, and each bridge call below is checked against the bar view it
     * changes.
     */
    @Test
    public void navigationAndTitle() throws Exception {
        Activity host = openFromGrid("新闻");
        EJSFragment fragment = page(host);
        assertTrue(shadowOf(fragment.wv).getLastLoadedUrl(), shadowOf(fragment.wv).getLastLoadedUrl()
                .contains("/project.ejs.portal/html/news/newshome.html?UserGuid="));
        BaseNavigationBar nb = fragment.getNbBar();
        assertEquals("新闻", nb.nbTitle.getText().toString());
        assertEquals(1, answer(fragment, prompt(fragment, "setNaigationTitle", "{\"PAGE_TITLE\":\"bridge test\"}")).getInt("code"));
        assertEquals("bridge test", nb.nbTitle.getText().toString());
        answer(fragment, prompt(fragment, "hideNavigation", "{}"));
        assertEquals(View.GONE, nb.root.getVisibility());
        answer(fragment, prompt(fragment, "showNavigation", "{}"));
        assertEquals(View.VISIBLE, nb.root.getVisibility());
        answer(fragment, prompt(fragment, "hideBackButton", "{}"));
        assertEquals(View.GONE, nb.nbBack.getVisibility());
        answer(fragment, prompt(fragment, "showSearchBar", "{\"hint\":\"找新闻\"}"));
        assertEquals(View.VISIBLE, nb.searchBar.getVisibility());
        answer(fragment, prompt(fragment, "hideSearchBar", "{}"));
        assertEquals(View.GONE, nb.searchBar.getVisibility());
        answer(fragment, prompt(fragment, "setOrientation", "{\"orientation\":\"landscape\"}"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.getRequestedOrientation());
        // setNBRightText replies at once and keeps its callback number for later taps on the right
        // text.
        String p = prompt(fragment, "setNBRightText", "{\"nbRightText\":\"保存\"}");
        answer(fragment, p);
        assertEquals("保存", nb.nbRightText.getText().toString());
        // Clears the last loaded URL so the next answer on p can only match the reply triggered by
        // the click.
        fragment.wv.loadUrl("about:blank");
        nb.nbRightText.performClick();
        assertEquals(1, answer(fragment, p).getInt("code"));
    }

    @Test
    public void tabbedPagesGetSegmentBackAndRightEvents() throws Exception {
        // The meeting module opens the tabbed host; the cast fails if another activity class is
        // started.
        BaseWebLoaders tabs = (BaseWebLoaders) openFromGrid("会议");
        EJSFragment first = page(tabs);
        assertTrue(shadowOf(first.wv).getLastLoadedUrl().endsWith("/html/ejs/bridge-test.html"));
        assertTrue(Screens.texts(tabs).toString(), Screens.texts(tabs).containsAll(Arrays.asList("首页", "会议", "更多")));
        // Switching to tab 1 creates that tab's page fragment, tagged with the fragment class name
        // plus the tab index.
        tabs.segAction(1);
        shadowOf(Looper.getMainLooper()).idle();
        EJSFragment second = (EJSFragment) tabs.getFragmentManager().findFragmentByTag(EJSFragment.class.getName() + 1);
        assertTrue(shadowOf(second.wv).getLastLoadedUrl().endsWith("/meeting/meetinghome.html"));
        tabs.segAction(0);
        // Tab switches, the right bar button and both kinds of back are passed to the current page
        // as JavaScript calls instead of being handled natively.
        assertEquals("javascript:onChangeSegEJS('0')", shadowOf(first.wv).getLastLoadedUrl());
        tabs.onNBRight();
        assertEquals("javascript:onClickNBRightEJS()", shadowOf(first.wv).getLastLoadedUrl());
        tabs.onNBBack();
        // Back from the bar passes '0' and the hardware back key passes '1'. Because the page
        // handles back, the activity does not finish.
        assertEquals("javascript:onClickBackEJS('0')", shadowOf(first.wv).getLastLoadedUrl());
        tabs.onBackPressed();
        assertEquals("javascript:onClickBackEJS('1')", shadowOf(first.wv).getLastLoadedUrl());
        assertFalse(tabs.isFinishing());
        // a bridge call from a tab reaches the activity's bar
        answer(first, prompt(first, "setNaigationTitle", "{\"PAGE_TITLE\":\"标签页\"}"));
        assertEquals("标签页", tabs.getNbBar().nbTitle.getText().toString());
    }

    @Test
    public void openPageAndCloseWithResultOpenLocal() throws Exception {
        Activity host = openFromGrid("新闻");
        EJSFragment fragment = page(host);
        // The page asks for a new page, with request code 5 and data to be passed along.
        String p = prompt(fragment, "openPage", "{\"pageUrl\":\"" + server() + "/html/ejs/bridge-test.html\","
                + "\"requestCode\":\"5\",\"data\":\"from=test\"}");
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        Activity second = open(host, started);
        EJSFragment secondPage = page(second);
        // The data string is appended as the query of the new page's URL: the page URL plus
        // "?from=test".
        assertEquals(server() + "/html/ejs/bridge-test.html?from=test", shadowOf(secondPage.wv).getLastLoadedUrl());
        // closePage sets the second screen's result and finishes it. The reply to the first page's
        // openPage on p arrives only after giveResult hands that result to the host.
        assertEquals(1, answer(secondPage, prompt(secondPage, "closePage", "{\"resultData\":\"done\"}")).getInt("code"));
        assertTrue(second.isFinishing());
        giveResult(host, started, second);
        assertEquals("done", answer(fragment, p).getJSONObject("result").getString("resultData"));

        answer(fragment, prompt(fragment, "openLocal", "{\"localPageClassName\":\"" + VideoPlayActivity.class.getName()
                + "\",\"data\":\"a=1\"}"));
        // openLocal starts a screen that in turn starts the named class, passes the data under
        // EXTRA_URL_DATA, and finishes.
        Activity local = open(host, shadowOf(host).getNextStartedActivity());
        Intent screen = shadowOf(local).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals("a=1", screen.getStringExtra(EJSFragment.EXTRA_URL_DATA));
        assertTrue(local.isFinishing());
        // Clears the host's started-intent queue so the next lookup returns only the intent from
        // the following openLocal.
        shadowOf(host).clearNextStartedActivities();
        answer(fragment, prompt(fragment, "openLocal", "{\"localPageClassName\":\"" + ConfigActivity.class.getName() + "\"}"));
        local = open(host, shadowOf(host).getNextStartedActivity());
        // For ConfigActivity the in-between screen starts nothing.
        assertNull(shadowOf(local).getNextStartedActivity());

        answer(fragment, prompt(fragment, "openApp", "{\"Scheme\":\"demoapp\",\"Param\":\"{\\\"id\\\":\\\"7\\\"}\"}"));
        Intent app = shadowOf(host).getNextStartedActivity();
        assertEquals("demoapp://", app.getDataString());
        assertEquals("7", app.getStringExtra("id"));
        // A package that is not installed gets the failure message in the reply and a toast.
        assertEquals("打开失败", answer(fragment, prompt(fragment, "openApp", "{\"PackageName\":\"com.example.none\"}")).getString("msg"));
        assertEquals("打开其他应用发生异常", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resumeRefreshAndProgress() throws Exception {
        Activity main = startApp();
        // opened with no extras at all: an empty page that pauses and resumes
        ActivityController<BaseWebLoader> bare = Robolectric.buildActivity(BaseWebLoader.class, new Intent(main, BaseWebLoader.class)).setup();
        assertNull(shadowOf(page(bare.get()).wv).getLastLoadedUrl());
        bare.pause().resume();
        ActivityController<BaseWebLoader> controller = Robolectric.buildActivity(BaseWebLoader.class,
                new Intent(main, BaseWebLoader.class).putExtra(WebloaderAction.PAGE_URL, server() + "/html/ejs/bridge-test.html")
                .putExtra("customAPIPath", CustomApi.class.getName())).setup();
        EJSFragment fragment = page(controller.get());
        // setResumeCallback replies once now and again on the same number after each resume.
        // about:blank is loaded before the pause so that the second answer is a fresh reply.
        String p = prompt(fragment, "setResumeCallback", "{}");
        answer(fragment, p);
        fragment.wv.loadUrl("about:blank");
        controller.pause().resume();
        assertEquals(1, answer(fragment, p).getInt("code"));
        // Looks up the swipe refresh layout inside the fragment's own view.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) fragment.getView().findViewById(R.id.fragment_swipe_refresh_layout);
        p = prompt(fragment, "setSwipeRefreshEnable", "{\"swipeRefreshEnable\":true}");
        answer(fragment, p);
        assertTrue(swipe.isEnabled());
        answer(fragment, prompt(fragment, "stopSwipeRefresh", "{}"));
        assertFalse(swipe.isRefreshing());
        answer(fragment, prompt(fragment, "showProgress", "{}"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        answer(fragment, prompt(fragment, "hideProgress", "{}"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // calls the bridge does not know, and prompts that are no bridge calls, get no answer
        fragment.wv.loadUrl("about:blank");
        // An unknown method is still reported as handled by onJsPrompt, but no reply is loaded, so
        // the last URL stays about:blank.
        prompt(fragment, "noSuchMethod", "{}");
        assertEquals("about:blank", shadowOf(fragment.wv).getLastLoadedUrl());
        // A prompt without the bridge prefix is declined (false) and its null result is never
        // touched.
        assertFalse(shadowOf(fragment.wv).getWebChromeClient().onJsPrompt(fragment.wv, "", "plain question", "", null));
        // the page's own API class, named by extra customAPIPath, answers under custom_epoint_bridge
        assertEquals("pong", answer(fragment, prompt(fragment, WebloaderAction.CUSTOMBRIDGE_API_NAME, "ping", "{}")).getString("msg"));
    }

    /**
     * Answers for the custom namespace through a static method with the bridge's method shape:
     * fragment, WebView, params and callback. It is reached by the method name given in the
     * prompt.
     */
    public static class CustomApi implements IBridge {
        public static void ping(EJSFragment fragment, WebView view, JSONObject json, Callback callback) {
            // Replies with code 1, message "pong" and no result object.
            callback.apply(JSBridge.getJSONObject(1, "pong", null));
        }
    }

    @Test
    public void configValuesAndToken() throws Exception {
        EJSFragment fragment = page(openFromGrid("新闻"));
        JSONObject value = answer(fragment, prompt(fragment, "getConfigValue", "{\"config_key\":\"MOAConfigKeys_ip\"}"));
        // The server address key returns the test server's host:port.
        assertEquals(TestApplication.server.hostPort(), value.getJSONObject("result").getString("value"));
        // A value set by the page is read back from the same config store.
        answer(fragment, prompt(fragment, "setConfigValue", "{\"config_key\":\"page_key\",\"config_value\":\"v1\"}"));
        value = answer(fragment, prompt(fragment, "getConfigValue", "{\"config_key\":\"page_key\"}"));
        assertEquals("v1", value.getJSONObject("result").getString("value"));
        JSONObject token = answer(fragment, prompt(fragment, "getToken", "{}"));
        assertEquals(1, token.getInt("code"));
        assertTrue(token.getJSONObject("result").has("token"));
        // background colour and theme are kept under the keys the page host and ThemeManager read
        assertEquals("背景色设置失败", answer(fragment, prompt(fragment, "setBgColor", "{\"Color\":\"zz\"}")).getString("msg"));
        answer(fragment, prompt(fragment, "setBgColor", "{\"Color\":\"ff0000\"}"));
        assertEquals("#ff0000", com.quaralia.frame.core.storage.config.ConfigStore.getConfigValue("FrmConfigKeys_EjsBgColor"));
        // Choosing a theme marks it selected, and the page's activity then finishes, which the
        // following wait checks.
        assertEquals(1, answer(fragment, prompt(fragment, "setNbBarTheme", "{\"ThemeId\":\"theme_red\"}")).getInt("code"));
        assertTrue(ThemeManager.isThemeSelected("theme_red"));
        waitFor(() -> fragment.getActivity().isFinishing());
        // Restores the default theme and an empty background colour, because both are kept in
        // persistent config that other tests read.
        ThemeManager.saveThemeId("theme_default_blue");
        com.quaralia.frame.core.storage.config.ConfigStore.setConfigValue("FrmConfigKeys_EjsBgColor", "");
    }

    @Test
    public void toastAndDialogs() throws Exception {
        EJSFragment fragment = page(openFromGrid("新闻"));
        // A duration of "long" maps to Toast.LENGTH_LONG.
        answer(fragment, prompt(fragment, "toast", "{\"message\":\"hello\",\"duration\":\"long\"}"));
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

        answer(fragment, prompt(fragment, "showMsgDialog", "{\"title\":\"提示\",\"message\":\"已保存\"}"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("已保存", shadowOf(dialog).getMessage().toString());
        dialog.dismiss();

        String p = prompt(fragment, "showConfirmDialog", "{\"title\":\"confirm\",\"message\":\"ok?\",\"btn1\":\"yes\",\"btn2\":\"no\"}");
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // btn2 becomes the negative button. Clicking it sends isOK false to the callback on p.
        assertEquals("no", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(answer(fragment, p).getBoolean("isOK"));

        p = prompt(fragment, "showEditTextDialog", "{\"title\":\"备注\",\"text\":\"abc\",\"maxLength\":5}");
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming without typing returns the preset text unchanged.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("abc", answer(fragment, p).getString("text"));

        // The comma-separated items become child views of sheetItems in order, so index 1 is "b",
        // and tapping it replies with pos 1.
        p = prompt(fragment, "showActionsheet", "{\"items\":\"a,b,c\"}");
        ViewGroup items = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(com.quaralia.frame.R.id.sheetItems);
        assertEquals("b", ((TextView) items.getChildAt(1)).getText().toString());
        items.getChildAt(1).performClick();
        assertEquals(1, answer(fragment, p).getInt("pos"));

        p = prompt(fragment, "showSelectedDialog", "{\"title\":\"选\",\"items\":\"x,y\"}");
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(1);
        assertEquals(1, answer(fragment, p).getInt("pos"));

        // Confirming the date picker without a change returns the preset date in the same format,
        // and the time picker does the same for its preset time.
        p = prompt(fragment, "showDatePickDialog", "{\"title\":\"日期\",\"datetime\":\"2024-03-05\"}");
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("2024-03-05", answer(fragment, p).getString("date"));

        p = prompt(fragment, "showTimePickDialog", "{\"title\":\"时间\",\"datetime\":\"09:30\"}");
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("09:30", answer(fragment, p).getString("time"));

        answer(fragment, prompt(fragment, "shareText", "{\"msg\":\"转发内容\"}"));
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirm dialog's negative button is the one that shares. It starts a chooser whose
        // wrapped intent carries the text as EXTRA_TEXT.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals("转发内容", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        answer(fragment, prompt(fragment, "showDebugDialog", "{\"debugInfo\":\"trace\"}"));
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("trace", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void picturesScanContactsAndVideo() throws Exception {
        Activity host = openFromGrid("新闻");
        EJSFragment fragment = page(host);
        // Scanning starts the zxing SCAN action for a result. The app's FrmScanActivity is run
        // with that intent, text is typed, and confirm is tapped to produce the result.
        String p = prompt(fragment, "openScan", "{\"isOrientationLocked\":\"1\"}");
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", started.getAction());
        Activity scan = open(host, new Intent(started).setClass(host, FrmScanActivity.class));
        ((EditText) scan.findViewById(com.quaralia.frame.R.id.etScanText)).setText("QR-42");
        scan.findViewById(com.quaralia.frame.R.id.btnScanOk).performClick();
        giveResult(host, started, scan);
        assertEquals("QR-42", answer(fragment, p).getJSONObject("result").getString("text"));

        p = prompt(fragment, "selectPics", "{\"maxPic\":3}");
        started = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(PicturePickerActivity.class.getName(), started.getComponent().getClassName());
        // maxPic is passed to the picker as MAX_SELECTED.
        assertEquals(3, started.getIntExtra(PicturePickerActivity.MAX_SELECTED, 0));
        // The picker's result list under KEY_RESULT comes back to the page as the pics array.
        shadowOf(host).receiveResult(started, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                PicturePickerActivity.KEY_RESULT, new ArrayList<String>(Arrays.asList("/sdcard/a.jpg"))));
        assertEquals("/sdcard/a.jpg", answer(fragment, p).getJSONObject("result").getJSONArray("pics").getString(0));

        p = prompt(fragment, "selectContact", "{\"isSingle\":\"1\"}");
        started = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(SelectContactActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("选择联系人", started.getStringExtra(SelectContactActivity.TITLE_TEXT));
        // A cancelled contact choice replies with code 0.
        shadowOf(host).receiveResult(started, Activity.RESULT_CANCELED, null);
        assertEquals(0, answer(fragment, p).getInt("code"));
        // 李娜 preselected, 王强 left out by name: the other three are offered and 李娜 comes back
        MainTabsJobsTest.mainScreen(); // logged in, the directory synced
        // selectedInfo preselects one person by id and transFilterNames removes one by name. The
        // list then shows three entries, and the confirm text counts the one preselected.
        p = prompt(fragment, "selectContact", "{\"isSingle\":\"0\",\"selectedInfo\":\"5b2d0c1e-3f4a-4c21-9a01-000000000002\",\"transFilterNames\":\"王强\"}");
        started = shadowOf(host).getNextStartedActivityForResult().intent;
        SelectContactActivity chooser = (SelectContactActivity) open(host, started);
        assertEquals(3, ((ListView) chooser.findViewById(com.quaralia.frame.R.id.moa_chooseperson_listview)).getAdapter().getCount());
        assertEquals("确定(1)", chooser.getNbBar().nbRightText.getText().toString());
        chooser.onNBRight();
        giveResult(host, started, chooser);
        assertEquals("李娜", answer(fragment, p).getJSONObject("result").getJSONArray("userInfos").getJSONObject(0).getString("DisplayName"));

        // url holds a JSON array of image URLs given as a string, and index picks the first one to
        // show.
        answer(fragment, prompt(fragment, "previewPics", "{\"url\":\"[\\\"" + server() + "/files/sample.png\\\"]\",\"index\":0}"));
        started = shadowOf(host).getNextStartedActivity();
        assertEquals(PhotoViewPagerActivity.class.getName(), started.getComponent().getClassName());

        answer(fragment, prompt(fragment, "playVideo", "{\"videoUrl\":\"" + server() + "/files/sample-video.mp4\",\"title\":\"video\"}"));
        started = shadowOf(host).getNextStartedActivity();
        // The video URL is passed under VIDEOURLKEY, and the title appears on the player screen.
        assertEquals(server() + "/files/sample-video.mp4", started.getStringExtra(VideoPlayActivity.VIDEOURLKEY));
        Activity video = open(host, started);
        assertTrue(Screens.texts(video).toString(), Screens.texts(video).contains("video"));
    }

    @Test
    public void deviceAndNetwork() throws Exception {
        Activity host = openFromGrid("新闻");
        EJSFragment fragment = page(host);
        assertEquals(1, answer(fragment, prompt(fragment, "getDeviceid", "{}")).getInt("code"));
        // With the phone-state permission revoked, the device id call replies with code 0.
        shadowOf(host.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false); // not granted
        assertEquals(0, answer(fragment, prompt(fragment, "getDeviceid", "{}")).getInt("code"));
        // The size is reported as width x height in digits, for example "480x800".
        assertTrue(answer(fragment, prompt(fragment, "getPixel", "{}")).getJSONObject("result").getString("size").matches("\\d+x\\d+"));
        assertTrue(answer(fragment, prompt(fragment, "getNetWorkType", "{}")).getJSONObject("result").has("networktype"));
        // With the telephony feature present, the device is reported as not a tablet.
        shadowOf(host.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        assertFalse(answer(fragment, prompt(fragment, "isTablet", "{}")).getJSONObject("result").getBoolean("isTablet"));
        assertEquals(host.getPackageManager().getPackageInfo(host.getPackageName(), 0).versionName,
                answer(fragment, prompt(fragment, "getVersionName", "{}")).getJSONObject("result").getString("versionName"));
        assertEquals(1, answer(fragment, prompt(fragment, "getMacAddress", "{}")).getInt("code"));
        // Placing a call fails here with a toast saying the device cannot make calls.
        answer(fragment, prompt(fragment, "call", "{\"phoneNum\":\"13800000000\"}"));
        assertEquals("当前设备无法发起通话", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void collectionsAndSearchHistory() throws Exception {
        Activity host = openFromGrid("新闻");
        EJSFragment fragment = page(host);
        // Starts from an empty collection, so the list below holds exactly the one saved item.
        answer(fragment, prompt(fragment, "delAllCollections", "{}"));
        JSONObject saved = answer(fragment, prompt(fragment, "saveLocalCollections",
                "{\"MsgGuid\":\"m1\",\"Title\":\"first\",\"URL\":\"" + server() + "/html/ejs/bridge-test.html\"}"));
        assertTrue(saved.getJSONObject("result").getBoolean("success"));
        assertTrue(answer(fragment, prompt(fragment, "isCollection", "{\"MsgGuid\":\"m1\"}")).getJSONObject("result").getBoolean("success"));
        // Page 1 of size 20 covers the single saved item.
        JSONArray list = answer(fragment, prompt(fragment, "getLocalCollections", "{\"pageSize\":20,\"pageIndex\":1}"))
                .getJSONObject("result").getJSONArray("collectList");
        assertEquals(1, list.length());
        assertEquals("first", list.getJSONObject(0).getString("Title"));
        assertTrue(answer(fragment, prompt(fragment, "delCollection", "{\"MsgGuid\":\"m1\"}")).getJSONObject("result").getBoolean("success"));
        assertFalse(answer(fragment, prompt(fragment, "isCollection", "{\"MsgGuid\":\"m1\"}")).getJSONObject("result").getBoolean("success"));

        // the per-user saved messages
        assertEquals(1, answer(fragment, prompt(fragment, "saveMessage", "{\"MsgGuid\":\"m2\",\"Title\":\"second\"}")).getInt("code"));
        // checkCollection reports the saved state as the strings "1" and "0", not as a boolean.
        assertEquals("1", answer(fragment, prompt(fragment, "checkCollection", "{\"MsgGuid\":\"m2\"}")).getJSONObject("result").getString("isCollection"));
        answer(fragment, prompt(fragment, "deleteMessage", "{\"MsgGuid\":\"m2\"}"));
        assertEquals("0", answer(fragment, prompt(fragment, "checkCollection", "{\"MsgGuid\":\"m2\"}")).getJSONObject("result").getString("isCollection"));

        // historySearch shows the search bar and replies at once. It replies again on the same
        // number when a search is submitted.
        String p = prompt(fragment, "historySearch", "{\"hint\":\"搜索\"}");
        assertEquals(1, answer(fragment, p).getInt("code"));
        NavSearchBar bar = fragment.getNbBar().searchBar;
        assertEquals(View.VISIBLE, bar.getVisibility());
        bar.setText("会议");
        // Clears the last URL so the answer after Enter is the new reply holding the typed text.
        fragment.wv.loadUrl("about:blank");
        bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("会议", answer(fragment, p).getString("value"));
    }

    @Test
    public void downloadUpdateAndClearCache() throws Exception {
        Activity host = openFromGrid("新闻");
        EJSFragment fragment = page(host);
        // A background download that fetches the file again replies with the local path of a
        // non-empty file.
        JSONObject done = answer(fragment, prompt(fragment, "downloadFile", "{\"url\":\"" + server()
                + "/files/sample.txt\",\"fileName\":\"sample.txt\",\"isBackground\":\"1\",\"reDownloaded\":\"1\"}"));
        File file = new File(done.getJSONObject("result").getString("path"));
        assertTrue(file.length() > 0);
        answer(fragment, prompt(fragment, "updateApp", "{}"));
        // The update dialog appears asynchronously, so this waits until a dialog is showing before
        // reading its texts.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(dialogTexts(ShadowDialog.getLatestDialog()), dialogTexts(ShadowDialog.getLatestDialog()).contains("1.修复已知问题"));
        assertEquals(1, answer(fragment, prompt(fragment, "clearCache", "{}")).getInt("code"));
    }

    @Test
    public void legacyEjsObject() throws Exception {
        Activity host = openFromGrid("新闻");
        EJSFragment fragment = page(host);
        // The object the fragment registered on the WebView under the JavaScript name "ejs" is
        // called directly in Java.
        EJSobj ejs = (EJSobj) shadowOf(fragment.wv).getJavascriptInterface("ejs");
        ejs.setNaigationTitle("旧接口");
        // Idles after each call so any work the object posted to the main thread has run before
        // the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("旧接口", fragment.getNbBar().nbTitle.getText().toString());
        assertEquals(TestApplication.server.hostPort(), ejs.getConfigValue("MOAConfigKeys_ip"));
        // intent opens another BaseWebLoader with the given title. The options JSON hides its back
        // button.
        ejs.intent(server() + "/html/ejs/bridge-test.html", "下一页", "{\"showBackButton\":false}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(BaseWebLoader.class.getName(), next.getComponent().getClassName());
        Activity second = open(host, next);
        assertEquals("下一页", page(second).getNbBar().nbTitle.getText().toString());
        assertEquals(View.GONE, page(second).getNbBar().nbBack.getVisibility());
        // the page's local screens open by class name, extras as strings; other screens do not
        ejs.intentLocal("com.quaralia.xzrd.actys.AttachmentUpload_Activity", "{\"attch_opeate\":\"add\",\"limitNumber\":2}", 3);
        ejs.intentLocal(ConfigActivity.class.getName(), "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", shadowOf(host).getNextStartedActivity().getStringExtra("limitNumber"));
        assertNull(shadowOf(host).getNextStartedActivity());
        ejs.toast("提示");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("提示", ShadowToast.getTextOfLatestToast());
        // close finishes the host activity.
        ejs.close("{\"ok\":1}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.isFinishing());
    }
}
