/*
 * Tests the to-do module under Robolectric against TestApplication.server. openTodo runs LoginTask
 * synchronously, saves the login, opens the main screen, waits for 待办 in the app grid, taps it and
 * waits for the first page. Tests open an item with open, pick an operation from the 下一步 sheet
 * with nextStep and submit with commit. They then check the outcome by asking the server through
 * ContactPhotoUtils.request as a chosen user, or by reading its stored cases. seed resets the
 * server before each test. waitFor polls with a ten-second limit, idling the main looper between
 * checks.
 */
package com.quaralia.mobileoa.actys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.application.TestApplication;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.storage.config.ConfigStore;
import com.caltemex.showpdf.DJContentView;
import com.quaralia.mobileoa.action.ContactPhotoUtils;
import com.quaralia.mobileoa.action.MOATodoAction;
import com.quaralia.mobileoa.action.LoginInfoSaver;
import com.quaralia.mobileoa.frgs.FrmMainAppFragment;
import com.quaralia.mobileoa.frgs.FrmMainTabbarFragment;
import com.quaralia.mobileoa.model.MOAAppConfigModel;
import com.quaralia.mobileoa.model.MOATodoHandleModel;
import com.quaralia.mobileoa.task.LoginTask;
import com.quaralia.xzrd.Screens;
import com.quaralia.xzrd.actys.MainActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.OaServer;

/** The to-do jobs, each from the 待办 module of the app grid, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TodoJobsTest {

    @Before
    public void seed() {
        TestApplication.server.reset();
    }

    /**
     * Each round idles the main looper so posted callbacks run, then sleeps 30 ms. It fails with
     * "timed out" if done is still false after 10000 ms. An exception thrown by done ends the wait
     * at once.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the Intent it returns, so each call yields the next one.
        // When nothing was started it returns null and the next line throws NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** zhangwei logs in; the main screen's app grid opens 待办; the first page is shown. */
    static MOATodoListActivity openTodo() throws Exception {
        return openTodo("zhangwei", "zw123456");
    }

    /**
     * execute() runs the login on this thread. Its result is saved before MainActivity is built,
     * so the main screen starts logged in. Tab 1 holds the app grid, and position stays -1 until
     * the grid's list contains 待办. The method returns once the to-do adapter has at least one row.
     */
    static MOATodoListActivity openTodo(String loginId, String password) throws Exception {
        LoginTask login = new LoginTask();
        login.username = loginId;
        login.password = password;
        LoginInfoSaver.saveLoginInfo(login.execute(), loginId, password);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final FrmMainAppFragment apps = (FrmMainAppFragment) FrmMainTabbarFragment.tabModels[1].fragment;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return position(apps.adapter.appList) >= 0;
            }
        });
        GridView grid = (GridView) apps.getView().findViewById(R.id.gv);
        grid.performItemClick(null, position(apps.adapter.appList), 0);
        final MOATodoListActivity list = next(main, MOATodoListActivity.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.handleAdapter.getCount() > 0;
            }
        });
        return list;
    }

    /**
     * Index of the first app whose moduleName is 待办, or -1 when none is listed.
     */
    static int position(List<MOAAppConfigModel> apps) {
        for (int i = 0; i < apps.size(); i++) {
            if ("待办".equals(apps.get(i).moduleName)) return i;
        }
        return -1;
    }

    /**
     * Titles in adapter order; waitForTitles compares them with order included.
     */
    static List<String> titles(MOATodoListActivity list) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.handleAdapter.getCount(); i++) {
            titles.add(((MOATodoHandleModel) list.handleAdapter.getItem(i)).Title);
        }
        return titles;
    }

    /** Taps the button with this text in the latest dialog (action sheets, lists). */
    static void tap(String text) {
        // Matches any TextView, Buttons included, whose text equals the given text exactly. The
        // text is also the assertion message when nothing matches.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View button = find(dialog.getWindow().getDecorView(), text);
        assertTrue(text, button != null);
        button.performClick();
    }

    /** Taps the i-th button of the latest dialog (action sheets with blank labels). */
    static void tapButton(int i) {
        // Buttons are collected in layout order and i counts from 0. A dialog with fewer buttons
        // throws IndexOutOfBoundsException.
        List<View> buttons = new ArrayList<View>();
        buttons(ShadowDialog.getLatestDialog().getWindow().getDecorView(), buttons);
        buttons.get(i).performClick();
    }

    /**
     * Pre-order walk: a view is recorded before any of its children.
     */
    static void buttons(View view, List<View> found) {
        if (view instanceof Button) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) buttons(((ViewGroup) view).getChildAt(i), found);
        }
    }

    static View find(View view, String text) {
        return find(view, text, TextView.class);
    }

    /**
     * Depth-first search that returns the first match in pre-order, or null. Passing Button.class
     * skips a plain label with the same text, as the 待办 and 已办 tabs need.
     */
    static View find(View view, String text, Class<? extends TextView> type) {
        if (type.isInstance(view) && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** What the server lists for zhangwei: HandleType "0" 待办, "1" 已办. */
    static String serverList(String handleType) {
        JsonObject in = new JsonObject();
        in.addProperty("MessageType", "");
        in.addProperty("KeyWord", "");
        in.addProperty("HandleType", handleType);
        in.addProperty("CurrentPageIndex", "1");
        in.addProperty("PageSize", "20");
        return ContactPhotoUtils.request(in, "Handle_GetUnHandleList_V6").toString();
    }

    /** The server's list for a user: HandleType "0" 待办, "1" 已办. */
    static String serverList(String user, String handleType) {
        // Temporarily switches the stored MOA_KEY_UserGuid so the request is made as user, then
        // puts the previous value back. The request asks for page 1 of up to 20 rows, with no
        // message type or keyword.
        String me = ConfigStore.getValue("MOA_KEY_UserGuid");
        ConfigStore.setValue("MOA_KEY_UserGuid", user);
        JsonObject in = new JsonObject();
        in.addProperty("MessageType", "");
        in.addProperty("KeyWord", "");
        in.addProperty("HandleType", handleType);
        in.addProperty("CurrentPageIndex", "1");
        in.addProperty("PageSize", "20");
        String list = ContactPhotoUtils.request(in, "Handle_GetUnHandleList_V6").toString();
        ConfigStore.setValue("MOA_KEY_UserGuid", me);
        return list;
    }

    static MOATodoDetailActivity open(final MOATodoListActivity list, String title) throws Exception {
        // The row is found by title. The detail screen counts as loaded once btnOperate becomes
        // visible.
        int row = titles(list).indexOf(title);
        list.mlistview.performItemClick(null, row, row);
        final MOATodoDetailActivity detail = next(list, MOATodoDetailActivity.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return detail.btnOperate.getVisibility() == View.VISIBLE;
            }
        });
        return detail;
    }

    /** 下一步, then the operation with this name. */
    static MOATodoNextStepActivity nextStep(MOATodoDetailActivity detail, String operation) {
        // The nav bar's right text opens the operation sheet. The operation is tapped by its
        // label, and the next-step screen it starts is returned.
        detail.getNbBar().nbRightText.performClick();
        tap(operation);
        return next(detail, MOATodoNextStepActivity.class);
    }

    static void commit(final MOATodoNextStepActivity step) throws Exception {
        // The step screen finishes only when the commit succeeds, so the wait ends there.
        step.getNbBar().nbRightText.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return step.isFinishing();
            }
        });
    }

    /**
     * Passing no titles expects an empty list.
     */
    static void waitForTitles(final MOATodoListActivity list, final String... titles) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return titles(list).equals(Arrays.asList(titles));
            }
        });
    }

    /** 21 more items for zhangwei on the server (the seed has fewer than a page). */
    static void addTodos() throws Exception {
        Field store = OaServer.class.getDeclaredField("store");
        store.setAccessible(true);
        Object st = store.get(TestApplication.server);
        Method arr = st.getClass().getDeclaredMethod("arr", String.class);
        arr.setAccessible(true);
        JsonArray todos = (JsonArray) arr.invoke(st, "todos");
        JsonObject first = todos.get(0).getAsJsonObject();
        // Each copy keeps every other field of the first item and gets its own guid, a title from
        // 分页0 to 分页20 and a SendTime from second 10 to 30. With the 21 copies the first page is
        // full, and page two holds 25 - 20 = 5 rows, since the user's total is 25.
        for (int i = 0; i < 21; i++) {
            JsonObject copy = first.deepCopy();
            copy.addProperty("MessageItemGuid", "page-" + i);
            copy.addProperty("Title", "分页" + i);
            copy.addProperty("SendTime", "2000-01-01 00:00:" + (10 + i));
            todos.add(copy);
        }
    }

    @Test
    public void listPagesSegmentsSearchCategoryAndRefresh() throws Exception {
        addTodos();
        final MOATodoListActivity list = openTodo();
        assertEquals(20, list.handleAdapter.getCount());
        // One footer view means a load-more row follows a full 20-row page.
        assertEquals(1, list.mlistview.getFooterViewsCount()); // a full page: more to load
        loadSecondPage(list);
        assertEquals(0, list.mlistview.getFooterViewsCount()); // a short page: the end
        // Searching 关于 keeps the three matching titles; a word with no match leaves the list
        // empty.
        search(list, "关于");
        waitForTitles(list, "关于做好节日期间值班工作的通知", "关于开展年度安全检查的通知", "关于调整夏季作息时间的通知");
        search(list, "没有这一项");
        waitForTitles(list);
        search(list, "报销");
        waitForTitles(list, "差旅费报销申请");
        list.getNbBar().nbRight.performClick(); // the category popup
        // Position 1 of the category popup is 收文, and position 3 below is 全部.
        list.popupWindow.onItemClick(null, null, 1, 1); // 收文
        waitForTitles(list, "关于做好节日期间值班工作的通知");
        // The 已办 tab with the 收文 category has no items; switching to 全部 shows one.
        find(list.getWindow().getDecorView(), "已办", Button.class).performClick();
        waitForTitles(list);
        list.getNbBar().nbRight.performClick();
        list.popupWindow.onItemClick(null, null, 3, 3); // 全部
        waitForTitles(list, "信息化建设三年规划");
        // the 待办 tab drops the search word (报销) for page 1 and the pages after it
        find(list.getWindow().getDecorView(), "待办", Button.class).performClick();
        // Twenty rows, rather than the single 报销 hit, shows the search word was dropped.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.handleAdapter.getCount() == 20;
            }
        });
        loadSecondPage(list);
        // pull to refresh keeps the last search word: page 1 with it
        search(list, "报销");
        waitForTitles(list, "差旅费报销申请");
        // The listener is private to SwipeRefreshLayout, so it is called reflectively in place of
        // a pull gesture. Refreshing turning false marks the end of the reload.
        list.mSwipeLayout.setRefreshing(true);
        Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pull.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pull.get(list.mSwipeLayout)).onRefresh();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !list.mSwipeLayout.isRefreshing();
            }
        });
        assertEquals(Arrays.asList("差旅费报销申请"), titles(list));
    }

    /** Scrolls to the footer of a full first page and waits for the 5 items of page 2. */
    static void loadSecondPage(final MOATodoListActivity list) throws Exception {
        // Position 20 is the footer after a full page of 20 rows. Reporting an idle scroll state
        // there starts loading page 2, which adds the 5 remaining rows for a count of 25.
        list.mlistview.setSelection(20);
        shadowOf(Looper.getMainLooper()).idle();
        list.onScrollStateChanged(list.mlistview, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.handleAdapter.getCount() == 25;
            }
        });
    }

    /**
     * Sets the text and then sends IME_ACTION_SEARCH, the same path the keyboard's search key
     * takes.
     */
    static void search(MOATodoListActivity list, String word) {
        EditText search = (EditText) list.findViewById(R.id.searchEt);
        search.setText(word);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void openItemOperateMenuAndAttachments() throws Exception {
        MOATodoListActivity list = openTodo();
        MOATodoDetailActivity detail = open(list, "关于开展年度安全检查的通知");
        assertEquals(View.VISIBLE, detail.webViewForm.getVisibility());
        // The form web view loads the HTML form with this item's MessageItemGuid as a query
        // parameter.
        assertTrue(shadowOf(detail.webViewForm).getLastLoadedUrl().endsWith("/html/todo/form.html?MessageItemGuid=todo-1"));
        assertEquals(View.VISIBLE, detail.getNbBar().nbRightText.getVisibility());
        detail.btnOperate.performClick();
        // The popup's 步骤 entry shows the step history. The regex strips the row's last two
        // space-separated fields so the check covers only the step, handler, action and opinion.
        find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "步骤").performClick();
        assertEquals("拟稿 李娜 送审核 请审核", ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(0).toString().replaceAll(" \\S+ \\S+$", ""));
        detail.btnOperate.performClick();
        find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "附件").performClick();
        final MOAAttachListActivity attach = next(detail, MOAAttachListActivity.class);
        assertEquals(1, attach.lv.getAdapter().getCount());
        // long press: by position, 0 = preview (downloads while preview is off)
        attach.lv.getOnItemLongClickListener().onItemLongClick(attach.lv, null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(MOADownloadAttachManagerActivity.class.getName(), shadowOf(attach).getNextStartedActivity().getComponent().getClassName());
        final File file = new File(AppUtil.getStoragePath() + "/attach/待办/安全检查表.txt");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return file.length() == 64;
            }
        });
        // swipe-delete (審核 allows it: AttachType 30)
        ViewGroup row = (ViewGroup) attach.lv.getAdapter().getView(0, null, attach.lv);
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return attach.lv.getAdapter().getCount() == 0;
            }
        });
        assertFalse(serverDetail("todo-1").contains("安全检查表"));
    }

    /**
     * The detail is requested as whoever is stored in MOA_KEY_UserGuid and returned as JSON text
     * for contains checks.
     */
    static String serverDetail(String guid) {
        JsonObject in = new JsonObject();
        in.addProperty("MessageItemGuid", guid);
        return ContactPhotoUtils.request(in, "Handle_GetWaitHandleDetail_V6").toString();
    }

    @Test
    public void nextStepWithHandlerPickerOpinionAndCommit() throws Exception {
        MOATodoListActivity list = openTodo();
        MOATodoDetailActivity detail = open(list, "关于开展年度安全检查的通知");
        final MOATodoNextStepActivity step = nextStep(detail, "同意");
        List<String> texts = Screens.texts(step);
        // The step screen lists the activity, the chosen operation, the next target and the
        // default handler marked with ×.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("审核", "同意", "签发", "张伟 ×")));
        // handler picker: from 张伟 (default) to 王强
        step.choosePersonLst.get(0).ibadduser.performClick();
        MOAChoosePersonActivity picker = next(step, MOAChoosePersonActivity.class);
        // Picker position 0 is unticked and position 2 is ticked; confirming swaps the handler on
        // the step screen.
        picker.listView.performItemClick(null, 0, 0); // 张伟 off
        picker.listView.performItemClick(null, 2, 2); // 王强 on
        picker.getNbBar().nbRightText.performClick();
        assertTrue(Screens.texts(step).contains("王强 ×"));
        // personal and common opinions
        step.btnPersonOpinion.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
            }
        });
        assertEquals("同意，请尽快办理", ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(0));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // The opinion is emptied so the text checked below comes only from the common-opinion
        // dialog's item 2.
        step.etOpinion.setText("");
        step.btnCommOpinion.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
            }
        });
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("请领导审阅", step.etOpinion.getText().toString());
        step.togSendMessage.performClick(); // SMS notice
        step.linImportDegree.performClick(); // importance, by position: 2
        // The second button of the importance sheet is what the server later records as
        // ImportDegree "2".
        tapButton(1);
        commit(step);
        assertEquals(Activity.RESULT_OK, shadowOf(step).getResultCode());
        // Results are passed back by hand, step to detail to list, just as the activity stack
        // would. The list then reloads without the committed item.
        shadowOf(detail).receiveResult(step.getIntent(), Activity.RESULT_OK, null);
        assertTrue(detail.isFinishing());
        shadowOf(list).receiveResult(detail.getIntent(), Activity.RESULT_OK, null);
        waitForTitles(list, "差旅费报销申请", "关于做好节日期间值班工作的通知", "关于调整夏季作息时间的通知");
        // The committed item moves to ME's done list, and WQ receives it as a to-do with
        // importance 2.
        assertTrue(serverList(ME, "1").contains("todo-1"));
        assertTrue(serverList(WQ, "0").contains("\"ImportDegree\":\"2\""));
        assertTrue(serverList(WQ, "0").contains("关于开展年度安全检查的通知"));
    }

    @Test
    public void pcOnlyItemAndOperationWithoutPage() throws Exception {
        // Logs in as lina, whose lists LN reads on the server. The PC-only item only shows a toast
        // and starts no screen.
        MOATodoListActivity list = openTodo("lina", "ln123456");
        int row = titles(list).indexOf("年度预算编制说明");
        list.mlistview.performItemClick(null, row, row);
        assertEquals("该待办请在PC端处理!", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(list).getNextStartedActivity());
        // an operation without its page (Is_ShowOperationPage 20) commits as the next-step screen opens
        final MOATodoNextStepActivity step = nextStep(open(list, "关于做好节日期间值班工作的通知"), "阅毕");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return step.isFinishing();
            }
        });
        // The 阅毕 step screen finishes by itself, and the item lands in LN's done list.
        assertTrue(serverList(LN, "1").contains("todo-5"));
    }

    @Test
    public void splitTypesChooseTheTargets() throws Exception {
        MOATodoListActivity list = openTodo();
        // 20: the multi-path dialog; 信息中心阅办 unticked, so only the two others get the item
        MOATodoDetailActivity detail = open(list, "关于做好节日期间值班工作的通知");
        detail.getNbBar().nbRightText.performClick();
        tap("分送");
        AlertDialog paths = ShadowAlertDialog.getLatestAlertDialog();
        // Idling lays out the rows before clicking: item 2 untoggles 信息中心阅办, and the positive
        // button confirms the remaining two paths.
        shadowOf(Looper.getMainLooper()).idle(); // the rows are laid out with their ticks
        shadowOf(paths).clickOnItem(2);
        paths.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MOATodoNextStepActivity step = next(detail, MOATodoNextStepActivity.class);
        List<String> texts = Screens.texts(step);
        assertTrue(texts.toString(), texts.contains("办公室阅办") && texts.contains("财务处阅办") && !texts.contains("信息中心阅办"));
        commit(step);
        // WQ receives the item and LY does not, matching the unticked path.
        assertTrue(serverList(WQ, "0").contains("关于做好节日期间值班工作的通知"));
        assertFalse(serverList(LY, "0").contains("关于做好节日期间值班工作的通知"));
        // 30: one target, switched from 财务审批 to 领导审批
        detail = open(list, "差旅费报销申请");
        step = nextStep(detail, "提交");
        // Split type 30 shows one current target. Tapping it offers the others, and the choice
        // replaces the name.
        assertEquals("财务审批", step.tvCurrentTargetName.getText().toString());
        step.linCurrentTarget.performClick();
        tap("领导审批");
        assertEquals("领导审批", step.tvCurrentTargetName.getText().toString());
        commit(step);
        // After the switch the item comes back to ME at 领导审批 and does not reach WQ.
        assertTrue(serverList(ME, "0").contains("\"ActivityName\":\"领导审批\""));
        assertFalse(serverList(WQ, "0").contains("差旅费报销申请"));
    }

    @Test
    public void commitNeedsTheRequiredOpinionAndHandlers() throws Exception {
        MOATodoListActivity list = openTodo();
        MOATodoDetailActivity detail = open(list, "关于开展年度安全检查的通知");
        // 退回 requires an opinion, so the first commit does not finish the screen.
        MOATodoNextStepActivity step = nextStep(detail, "退回"); // opinion required, none given
        step.getNbBar().nbRightText.performClick();
        assertFalse(step.isFinishing());
        step.etOpinion.setText("请修改");
        step.choosePersonLst.get(0).ibadduser.performClick();
        MOAChoosePersonActivity picker = next(step, MOAChoosePersonActivity.class);
        picker.clearTv.performClick();
        picker.getNbBar().nbRightText.performClick();
        step.getNbBar().nbRightText.performClick();
        assertEquals("请选择处理人!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(step.isFinishing());
        assertTrue(serverList(ME, "0").contains("todo-1"));
    }

    @Test
    public void pdfSignFromTheListThroughTheCommit() throws Exception {
        // These keys turn on the sign panel and its four tools: area write, full-screen write, key
        // code and seal.
        ConfigStore.setValue("MOAConfigKeys_UserNeedWriteSign", "1");
        ConfigStore.setValue("MOAConfigKeys_WriteType", "areawrite,fullwrite,keycodewrite,gaizhang");
        ConfigStore.setValue("MOAConfigKeys_DJUserId", "dj-user"); // the online licence refuses; signing goes on
        MOATodoListActivity list = openTodo();
        final MOATodoDetailActivity detail = open(list, "关于调整夏季作息时间的通知");
        final DJContentView pdf = pdfView(detail);
        for (int tool : new int[]{R.id.linAreaWrite, R.id.linfullscrWrite, R.id.linKeyCode, R.id.lingaizhang}) {
            assertEquals(View.VISIBLE, detail.linShouxie.findViewById(tool).getVisibility());
        }
        detail.linShouxie.findViewById(R.id.lin_nextPage).performClick();
        // Next page moves to page 1, or stays on page 0 when the PDF has one page; for example, 3
        // pages give 1 and 1 page gives 0.
        assertEquals(Math.min(1, pdf.getPageCount() - 1), pdf.getCurrPage());
        // hand write: the pad's ink is pasted into the page a second after the pen lifts
        detail.linShouxie.findViewById(R.id.linAreaWrite).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Child 0 of linWriteArea is the write pad that receives the stroke.
        touch(((ViewGroup) detail.linShouxie.findViewById(R.id.linWriteArea)).getChildAt(0), 20, 20, 60, 40);
        waitFor(() -> pdf.getNodes().contains("INK:"));
        // full-screen write: a stroke on the page itself
        detail.linShouxie.findViewById(R.id.linfullscrWrite).performClick();
        touch(pdf, 30, 200, 80, 240);
        // seal: after the alert, a tap on the page places it
        detail.linShouxie.findViewById(R.id.lingaizhang).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        touch(pdf, 100, 100, 100, 100);
        assertTrue(pdf.getNodes().contains("SEAL:"));
        // The signed file is deleted first, so the copy read after nextStep must have been written
        // by it. It must hold the seal and an ink stroke on the current page.
        File signed = new File(MOATodoAction.getSignedPdfPath());
        signed.delete();
        MOATodoNextStepActivity step = nextStep(detail, "签发");
        String saved = new String(java.nio.file.Files.readAllBytes(signed.toPath()), "UTF-8");
        assertTrue(saved.contains("SEAL:"));
        assertTrue(saved.contains("Stroke1=INK:" + pdf.getCurrPage() + ";"));
        commit(step); // uploads the signed PDF, then commits
        // After the commit the item is in ME's done list, the detail points to GW.pdf and the case
        // records that a PDF was sent.
        assertTrue(serverList(ME, "1").contains("todo-2"));
        assertTrue(serverDetail("todo-2").contains("\"PdfUrl\":\"GW.pdf\""));
        assertEquals("pdf", serverCase("case-2").get("_PdfOrNodes").getAsString());
    }

    @Test
    public void signTypeOneSendsTheNotesWithTheCommit() throws Exception {
        signTypeOneWithKeyCode("同意发文");
        // With sign type 1 the case records nodes instead of a PDF, and its _Nodes carries the
        // typed text.
        assertEquals("nodes", serverCase("case-2").get("_PdfOrNodes").getAsString());
        assertTrue(serverCase("case-2").get("_Nodes").getAsString().contains("同意发文"));
    }

    /** Sign type 1: the text typed on the sign panel's key-code pad goes with the commit of 签发. */
    static void signTypeOneWithKeyCode(String text) throws Exception {
        // Only the key-code tool is enabled, and SignWriteType "1" sends notes rather than a PDF.
        // IME_ACTION_DONE confirms the typed text before 签发 is committed.
        ConfigStore.setValue("MOAConfigKeys_UserNeedWriteSign", "1");
        ConfigStore.setValue("MOAConfigKeys_WriteType", "keycodewrite");
        ConfigStore.setValue("MOAConfigKeys_SignWriteType", "1");
        MOATodoDetailActivity detail = open(openTodo(), "关于调整夏季作息时间的通知");
        pdfView(detail);
        detail.linShouxie.findViewById(R.id.linKeyCode).performClick();
        EditText input = (EditText) detail.linShouxie.findViewById(R.id.et_KeyCode);
        input.setText(text);
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        commit(nextStep(detail, "签发"));
    }

    @Test
    public void signPanelWorksWhenItsSealFilesCannotBeCopied() throws Exception {
        // storage refuses the copies: a file stands where their folder goes
        File taken = new File(android.os.Environment.getExternalStorageDirectory(), "caltemex");
        // A regular file is created where the folder should be, so creating the folder fails. The
        // finally block removes it so later tests can use that path.
        taken.getParentFile().mkdirs();
        taken.createNewFile();
        try {
            signTypeOneWithKeyCode("同意");
            assertTrue(serverCase("case-2").get("_Nodes").getAsString().contains("同意"));
        } finally {
            taken.delete();
        }
    }

    /** The detail's PDF view, once the PDF is in and the sign panel has its write pad. */
    static DJContentView pdfView(final MOATodoDetailActivity detail) throws Exception {
        // Waits until the sign panel is inflated and its write area holds a pad. It returns the
        // first DJContentView child of pdfForm, or null when there is none.
        waitFor(() -> detail.linShouxie.getChildCount() > 0
                && ((ViewGroup) detail.linShouxie.findViewById(R.id.linWriteArea)).getChildCount() > 0);
        for (int i = 0; i < detail.pdfForm.getChildCount(); i++) {
            if (detail.pdfForm.getChildAt(i) instanceof DJContentView) return (DJContentView) detail.pdfForm.getChildAt(i);
        }
        return null;
    }

    /** A finger down at (x1, y1), moved to and lifted at (x2, y2). */
    static void touch(View view, float x1, float y1, float x2, float y2) {
        // Three events at 0, 10 and 20 ms, with the move at the midpoint; (20,20) to (60,40)
        // passes through (40,30). A zero-length drag, as for the seal, makes a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    static JsonObject serverCase(String caseGuid) throws Exception {
        // Scans the server's stored cases by CaseGuid and returns null when none matches.
        for (JsonElement c : SettingsJobsTest.stored("cases")) {
            if (caseGuid.equals(c.getAsJsonObject().get("CaseGuid").getAsString())) return c.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void bodyEditOpensWpsAndUploadsOnSave() throws Exception {
        MOATodoListActivity list = openTodo();
        final MOATodoDetailActivity detail = open(list, "关于调整夏季作息时间的通知");
        assertEquals(View.VISIBLE, detail.btnZWBJ.getVisibility());
        // The WPS launch is polled for because it is started asynchronously once the body file is
        // ready.
        detail.btnZWBJ.performClick();
        final Intent[] wps = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                wps[0] = shadowOf(detail).getNextStartedActivity();
                return wps[0] != null;
            }
        });
        assertEquals(Intent.ACTION_VIEW, wps[0].getAction());
        // The document is handed to WPS as a FileProvider content Uri whose file is named after
        // the item guid.
        assertEquals("cn.wps.moffice_eng", wps[0].getPackage());
        assertEquals("com.quaralia.xzrd.fileprovider", wps[0].getData().getAuthority());
        assertTrue(wps[0].getData().getPath().endsWith("todo-2.doc"));
        // This broadcast reports the save, which triggers the upload. The success toast marks its
        // end, after which the server detail no longer names zwbj-sample.doc.
        detail.sendBroadcast(new Intent("cn.wps.moffice.broadcast.AfterSaved"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "正文编辑修改完成".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(serverDetail("todo-2").contains("zwbj-sample.doc"));
    }

    /**
     * Server UserGuids used to choose whose lists serverList reads. ME equals
     * SettingsJobsTest.ZHANGWEI and is the default openTodo login, and LN is checked after logging
     * in as lina.
     */
    static final String ME = "5b2d0c1e-3f4a-4c21-9a01-000000000001";
    static final String LN = "5b2d0c1e-3f4a-4c21-9a01-000000000002";
    static final String WQ = "5b2d0c1e-3f4a-4c21-9a01-000000000003";
    static final String LY = "5b2d0c1e-3f4a-4c21-9a01-000000000004";
}
