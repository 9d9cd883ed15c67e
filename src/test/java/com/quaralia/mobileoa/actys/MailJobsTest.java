/*
 * Drives the mail features through the app's own screens under Robolectric: login and launch, the
 * app grid's mail list with segments, search and paging, and detail with attachments and preview.
 * It also covers signing, with the feedback push that follows, composing through the person
 * chooser and upload screens, reply, forward and collections. Further tests check the edit form's
 * rules, link handling and EmailDataParser. The server is reset before and after each test because
 * the tests send, sign and delete mail. Another user's part is played by logging in as them,
 * sending with SendEmailTask directly, then logging back. Robolectric neither starts activities
 * nor delivers results on its own, so next, receiveResult and the looper helpers do that by hand,
 * and waitFor polls until asynchronous loads land.
 */
package com.quaralia.mobileoa.actys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quaralia.frame.R;
import com.quaralia.frame.application.TestApplication;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.mobileoa.action.ContactPhotoUtils;
import com.quaralia.mobileoa.action.ContactSyncAction;
import com.quaralia.mobileoa.action.EmailDataParser;
import com.quaralia.mobileoa.action.LoginInfoSaver;
import com.quaralia.mobileoa.action.MessagePushHelper;
import com.quaralia.mobileoa.frgs.FrmMainAppFragment;
import com.quaralia.mobileoa.frgs.FrmMainTabbarFragment;
import com.quaralia.mobileoa.model.MOAAppConfigModel;
import com.quaralia.mobileoa.model.MOAEmailDetailModel;
import com.quaralia.mobileoa.model.MOAMessageInfoModel;
import com.quaralia.mobileoa.task.LoginTask;
import com.quaralia.mobileoa.task.SendEmailTask;
import com.quaralia.webloader.BaseWebLoader;
import com.quaralia.xzrd.Screens;
import com.quaralia.xzrd.actys.InitActivity;
import com.quaralia.xzrd.actys.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** The mail jobs, each started the way a user starts it, against the OA server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MailJobsTest {

    /**
     * Ids of the seeded users, compared with what the chip fields report and used as receivers and
     * push targets.
     */
    static final String ZW = "5b2d0c1e-3f4a-4c21-9a01-000000000001";
    static final String LN = "5b2d0c1e-3f4a-4c21-9a01-000000000002";
    static final String WQ = "5b2d0c1e-3f4a-4c21-9a01-000000000003";
    static final String LY = "5b2d0c1e-3f4a-4c21-9a01-000000000004";

    /** The jobs send, sign and delete: each test starts from the seed and leaves it for the next. */
    @Before
    @After
    public void seedState() {
        // Running after each test as well leaves the seed intact for anything run later in the
        // same process.
        TestApplication.server.reset();
    }

    @Test
    public void mailListFromTheAppGridWithSegmentsSearchBoxesAndPaging() throws Exception {
        MOAMailListActivity list = openMailModule(startApp("zhangwei", "zw123456"));
        assertTrue(texts(list).containsAll(Arrays.asList("系统升级通知", "周例会纪要", "财务报销流程说明")));
        // The search is asynchronous, so each result is awaited rather than read straight away.
        list.search("报销");
        waitFor(() -> list.mDatas.size() == 1 && "财务报销流程说明".equals(list.mDatas.get(0).Subject));
        list.search("没有这封");
        // Both the data list and the adapter must be empty, so the wait also proves the adapter
        // was refreshed.
        waitFor(() -> list.mDatas.isEmpty() && list.mAdapter.getCount() == 0);
        list.onNBRight();
        clickPopup(1); // unread
        // Menu item 1 switches the list to its unread view, which the list records as segment
        // action 3.
        waitFor(() -> list.whichSegAction == 3 && list.mDatas.size() == 3);
        list.onNBRight();
        clickPopup(3); // task mail
        waitFor(() -> list.whichSegAction == 2 && list.mDatas.size() == 1 && "mail-2".equals(list.mDatas.get(0).MAILGUID));
        list.onNBRight();
        clickPopup(2); // outbox, the second segment (its box type is blank in the code: the server lists the inbox)
        waitFor(() -> list.whichSegAction == 1 && list.mDatas.size() == 3);
        segment(list, 0);
        waitFor(() -> list.whichSegAction == 0 && list.mDatas.size() == 3);

        // write mail from the menu: the list reloads when it comes back sent
        list.onNBRight();
        clickPopup(0);
        // The write screen is only requested, not shown; the captured intent is later used to hand
        // back its result.
        Intent write = shadowOf(list).getNextStartedActivity();
        assertEquals(MOAMailEditActivity.class.getName(), write.getComponent().getClassName());
        // Another user sends the mail so it reaches this inbox, then this user logs back in before
        // the list reloads.
        login("lina", "ln123456");
        send(ZW, "补充通知");
        login("zhangwei", "zw123456");
        shadowOf(list).receiveResult(write, Activity.RESULT_OK, null);
        // After an OK result the list reloads, and the new mail is first.
        waitFor(() -> list.mDatas.size() == 4 && "补充通知".equals(list.mDatas.get(0).Subject));

        // pages of 20: pull to refresh gives the first, scrolling to the end the next
        login("lina", "ln123456");
        // Twenty more mails make 24 in the inbox: a full first page of 20 with a loading footer,
        // and 4 on the next page.
        for (int i = 0; i < 20; i++) {
            send(ZW, "第" + i + "封");
        }
        login("zhangwei", "zw123456");
        Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pull.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pull.get(list.mSwipeLayout)).onRefresh();
        waitFor(() -> list.mDatas.size() == 20 && list.listView.getFooterViewsCount() == 1);
        // Robolectric produces no scroll events, so the selection is moved to the footer, the
        // layout is flushed, and the idle scroll state is reported directly to trigger the next
        // page.
        list.listView.setSelection(20);
        idle();
        list.onScrollStateChanged(list.listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // 20 + 4 = 24; the footer goes once a page comes back shorter than 20.
        waitFor(() -> list.mDatas.size() == 24 && list.listView.getFooterViewsCount() == 0);
        // a mail written from a later page: the list reloads from page one
        list.onNBRight();
        clickPopup(0);
        // Writing mail from page two still resets to page one, so the count drops back to 20 with
        // the footer shown.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivity(), Activity.RESULT_OK, null);
        waitFor(() -> list.mDatas.size() == 20 && list.listView.getFooterViewsCount() == 1);
    }

    @Test
    public void openMailFromAnAlertShowsDetailAttachmentsAndMarksItRead() throws Exception {
        // Preview enabled, so an attachment tap opens the preview page instead of downloading.
        ConfigStore.setValue("MOAConfigKeys_PreFileEnable", "1");
        MainActivity main = startApp("zhangwei", "zw123456");
        ((ViewGroup) main.findViewById(R.id.llTabbar)).getChildAt(0).performClick();
        waitFor(() -> FrmMainTabbarFragment.tabModels[0].fragment.getView() != null);
        ListView lv = (ListView) FrmMainTabbarFragment.tabModels[0].fragment.getView().findViewById(R.id.moa_message_alert_listView);
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 1);
        int row = -1;
        // Scans the alert rows for the one carrying mail-1, skipping null items; row stays -1 if
        // none matches, and a later match replaces an earlier one.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object item = lv.getAdapter().getItem(i);
            if (item != null && "mail-1".equals(((MOAMessageInfoModel) item).MailGuid)) row = i;
        }
        lv.performItemClick(null, row, row);
        MOAMailDetailActivity detail = (MOAMailDetailActivity) next(main);
        waitFor(() -> texts(detail).contains("附件(1)"));
        assertTrue(texts(detail).containsAll(Arrays.asList("周例会纪要", "李娜")));
        // The server's list confirms that opening the detail marked the mail read there, not only
        // on screen.
        assertEquals("1", mails("Mail_GetList_V6", "", "周例会").get(0).get("haveread").getAsString());
        detail.findViewById(R.id.tvAttach).performClick();
        MOAAttachListActivity attachs = (MOAAttachListActivity) next(detail);
        assertTrue(texts(attachs).toString(), texts(attachs).contains("会议纪要.txt"));
        // preview on: a tap opens the preview server's page of the file
        attachs.lv.performItemClick(null, 0, 0);
        Intent preview = shadowOf(attachs).getNextStartedActivity();
        assertEquals(BaseWebLoader.class.getName(), preview.getComponent().getClassName());
        String file = "http://" + TestApplication.server.hostPort() + "/files/meeting-notes.txt";
        assertEquals("http://" + TestApplication.server.hostPort() + "/" + file, preview.getStringExtra("PAGE_URL"));
        // The preview page is fetched over HTTP to check it names the file and shows its text.
        String page = new String(new URL(preview.getStringExtra("PAGE_URL")).openStream().readAllBytes(), "UTF-8");
        assertTrue(page, page.contains("<h3>meeting-notes.txt</h3>") && page.contains("内容：部署本周重点工作。"));
    }

    @Test
    public void pushNotificationOfFeedbackOpensTheMailWithItsFeedback() throws Exception {
        // zhangwei signs mail-2 from segment 1 of the list: swipe item 0 opens the sign screen
        MOAMailListActivity list = openMailModule(startApp("zhangwei", "zw123456"));
        segment(list, 1);
        waitFor(() -> list.mDatas.size() == 3);
        // Swipe button 0 on a row of this segment opens the sign screen for that mail.
        swipeItem(list.listView, indexOf(list, "mail-2"), 0);
        MOAMailSignActivity sign = (MOAMailSignActivity) next(list);
        waitFor(() -> sign.adapter != null && sign.adapter.getCount() == 1);
        // Nothing is selected at first, and the same menu item toggles between select all and
        // unselect all; selected ids come back each followed by a semicolon.
        assertEquals("", sign.adapter.getSelectedGuids());
        sign.onNBRight();
        clickPopup(0); // select all
        assertEquals("sign-mail-2-zw;", sign.adapter.getSelectedGuids());
        sign.onNBRight();
        clickPopup(0); // unselect all
        assertEquals("", sign.adapter.getSelectedGuids());
        sign.onNBRight();
        clickPopup(0);
        sign.onNBRight();
        // Selected again before submitting, so the signing carries one id and the screen closes
        // once it is done.
        clickPopup(1); // submit
        waitFor(() -> sign.isFinishing());

        // the sender gets the feedback pushed and opens it from the notification
        login("wangqiang", "wq123456");
        MessagePushHelper.showPushNotification("EpointAllClientTopic", "<Msg><UserGuid>" + WQ
                + "</UserGuid><Type>3</Type><Content>张伟已签收</Content><MessageGuid>mail-2</MessageGuid></Msg>");
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("邮件反馈", shadowOf(n).getContentTitle().toString());
        // The saved intent is what a tap on the notification would start, so building the detail
        // from it opens the mail as the user would.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        MOAMailDetailActivity detail = Robolectric.buildActivity(MOAMailDetailActivity.class, open).setup().get();
        waitFor(() -> texts(detail).contains("财务报销流程说明"));
        assertTrue(texts(detail).toString(), texts(detail).toString().contains("张伟") && texts(detail).contains("已签收"));
    }

    @Test
    public void swipeMarksReadThenDeletes() throws Exception {
        MOAMailListActivity list = openMailModule(startApp("zhangwei", "zw123456"));
        // Swipe button 0 marks the row read and button 1 deletes it; after each step the server's
        // list is checked as well as the screen.
        int row = indexOf(list, "mail-5");
        swipeItem(list.listView, row, 0);
        waitFor(() -> "1".equals(list.mDatas.get(row).haveread));
        assertEquals("1", mails("Mail_GetList_V6", "", "系统升级").get(0).get("haveread").getAsString());
        swipeItem(list.listView, row, 1);
        // Three mails become two once the deleted one is gone.
        waitFor(() -> list.mDatas.size() == 2);
        assertEquals(-1, indexOf(list, "mail-5"));
        assertEquals(0, mails("Mail_GetList_V6", "", "系统升级").size());
    }

    @Test
    public void twoMarkReadSwipesBeforeTheRepliesMarkTheirOwnMails() throws Exception {
        // Both mark-read taps go out before any reply returns, so each reply must update its own
        // row; mail-2 staying unread shows no other row was touched.
        MOAMailListActivity list = openMailModule(startApp("zhangwei", "zw123456"));
        int first = indexOf(list, "mail-1");
        int second = indexOf(list, "mail-5");
        for (int row : new int[]{first, second}) {
            // A fresh row view is built for each position; its second child holds the swipe
            // buttons.
            ViewGroup v = (ViewGroup) list.listView.getAdapter().getView(row, null, list.listView);
            ((ViewGroup) v.getChildAt(1)).getChildAt(0).performClick();
        }
        waitFor(() -> "1".equals(list.mDatas.get(first).haveread) && "1".equals(list.mDatas.get(second).haveread));
        assertEquals("0", list.mDatas.get(indexOf(list, "mail-2")).haveread);
    }

    @Test
    public void signMenuAfterTheSignListFailedClosesOnSubmit() throws Exception {
        // The sign list fails for an unknown mail, shown by the toast; select all then has nothing
        // to pick, and submit just closes the screen.
        login("zhangwei", "zw123456");
        MOAMailSignActivity sign = Robolectric.buildActivity(MOAMailSignActivity.class,
                new Intent().putExtra("MailGuid", "mail-gone")).setup().get();
        waitFor(() -> "邮件不存在".equals(ShadowToast.getTextOfLatestToast()));
        sign.onNBRight();
        clickPopup(0); // select all
        sign.onNBRight();
        clickPopup(1); // submit: nothing to sign
        assertTrue(sign.isFinishing());
    }

    @Test
    public void composeFromQuickCreateReachesTheOtherUsersInbox() throws Exception {
        MainActivity main = startApp("zhangwei", "zw123456");
        // The second tab holds the app grid; its menu's first item writes a new mail.
        FrmMainAppFragment apps = (FrmMainAppFragment) FrmMainTabbarFragment.tabModels[1].fragment;
        apps.onNBRight();
        clickPopup(0); // 写邮件
        MOAMailEditActivity edit = (MOAMailEditActivity) next(main);
        edit.findViewById(R.id.ibReceiver).performClick();
        MOAChoosePersonActivity chooser = (MOAChoosePersonActivity) next(edit);
        // The search result is laid out by idling before its first row is picked; confirming puts
        // the person into the edit screen's receiver chips.
        chooser.search("李娜");
        idle();
        chooser.listView.performItemClick(null, 0, 0);
        chooser.onNBRight();
        assertEquals(Arrays.asList(LN), edit.etReceiver.getGuidList());
        edit.findViewById(R.id.ibCC).performClick();
        MOAChoosePersonActivity ccChooser = (MOAChoosePersonActivity) next(edit);
        ccChooser.search("王强");
        idle();
        ccChooser.listView.performItemClick(null, 0, 0);
        ccChooser.onNBRight();
        assertEquals(Arrays.asList(WQ), edit.etCC.getGuidList());
        // an attachment through the upload screen
        edit.findViewById(R.id.rlAttach).performClick();
        Intent uploadIntent = shadowOf(edit).getNextStartedActivity();
        // Built from a parceled copy so the upload screen gets its extras as a separately started
        // activity would.
        MOAAttachUploadActivity upload = Robolectric.buildActivity(MOAAttachUploadActivity.class, parceled(uploadIntent)).setup().get();
        File file = new File(upload.getFilesDir(), "培训计划.txt");
        Files.write(file.toPath(), "培训计划".getBytes("UTF-8"));
        upload.onNBRight();
        Intent chooseFile = shadowOf(upload).getNextStartedActivity();
        // Hands the upload screen a picked path as the file chooser's result.
        shadowOf(upload).receiveResult(chooseFile, Activity.RESULT_OK, new Intent().putExtra("path", file.getPath()));
        // The upload result is parceled too before going back to the edit screen, which then shows
        // one attachment.
        shadowOf(edit).receiveResult(uploadIntent, Activity.RESULT_OK, parceled(shadowOf(upload).getResultIntent()));
        idle();
        assertEquals("1", edit.tvAddAttachTips.getText().toString());
        edit.etSubject.setText("培训安排");
        edit.etContent.setText("见附件");
        // The notice toggle is turned on; the receiver's server list later shows Notice as "1".
        edit.tbNotice.performClick();
        edit.onNBRight();
        waitFor(() -> edit.isFinishing());
        assertEquals("邮件发送成功!", ShadowToast.getTextOfLatestToast());

        login("lina", "ln123456");
        MOAMailListActivity inbox = openMailModule(main);
        assertEquals("培训安排", inbox.mDatas.get(0).Subject);
        inbox.onItemClick(null, null, 0, 0);
        MOAMailDetailActivity detail = (MOAMailDetailActivity) next(inbox);
        waitFor(() -> texts(detail).contains("附件(1)"));
        assertEquals("1", mails("Mail_GetList_V6", "1", "培训安排").get(0).get("Notice").getAsString());
        // the attachment, named in Chinese, opens downloaded whole
        detail.findViewById(R.id.tvAttach).performClick();
        MOAAttachListActivity attachs = (MOAAttachListActivity) next(detail);
        attachs.lv.performItemClick(null, 0, 0);
        File got = new File(AppUtil.getStoragePath() + "/attach/邮件/培训计划.txt");
        // Four Chinese characters at three UTF-8 bytes each give 12 bytes, so the wait ends only
        // when the whole file has arrived.
        waitFor(() -> got.length() == 12);
    }

    @Test
    public void replyAndForwardPrefillFromTheDetail() throws Exception {
        login("zhangwei", "zw123456");
        MOAMailDetailActivity detail = Robolectric.buildActivity(MOAMailDetailActivity.class,
                new Intent().putExtra("MAILGUID", "mail-1").putExtra("boxType", "")).setup().get();
        // The menu actions use the loaded detail, so they are tapped only after it arrives.
        waitFor(() -> detail.detailInfo != null);
        detail.onNBRight();
        // In the action dialog, item 0 replies and item 1 forwards; a reply fills the sender as
        // receiver, a forward leaves receivers empty.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        MOAMailEditActivity reply = (MOAMailEditActivity) next(detail);
        assertEquals("回复:周例会纪要", reply.etSubject.getText().toString());
        assertEquals(Arrays.asList(LN), reply.etReceiver.getGuidList());

        detail.onNBRight();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        MOAMailEditActivity forward = (MOAMailEditActivity) next(detail);
        assertEquals("转发:周例会纪要", forward.etSubject.getText().toString());
        assertTrue(forward.etReceiver.getGuidList().isEmpty());
        // Names and ids are passed as parallel lists; the third list is left null here.
        forward.etReceiver.setUsers(new ArrayList<>(Arrays.asList("刘洋")), new ArrayList<>(Arrays.asList(LY)), null);
        forward.onNBRight();
        waitFor(() -> forward.isFinishing());

        // The receiver logs in and reads the forwarded mail through the same request and parser as
        // the app, to check the attachment and body were carried over.
        login("liuyang", "ly123456");
        JsonObject mail = mails("Mail_GetList_V6", "", "转发:周例会纪要").get(0);
        JsonObject jo = new JsonObject();
        jo.addProperty("MailGuid", mail.get("MAILGUID").getAsString());
        MOAEmailDetailModel got = EmailDataParser.parseMailDetail(ContactPhotoUtils.request(jo, "Mail_GetDetail_V6"));
        assertEquals("会议纪要.txt", got.attachList.get(0).ATTACHFILENAME);
        assertTrue(got.MailContent.contains("本周例会纪要见附件"));
    }

    @Test
    public void collectionFromTheMailMenuAndTheSideMenu() throws Exception {
        login("zhangwei", "zw123456");
        // Seeds one collected item for the user, with a page URL on the server, so both entry
        // points have something to list.
        ConfigStore.saveMessage(ZW, "msg-1", "人大会议通知", "2026-12-01", "办公室", "1",
                "http://" + TestApplication.server.hostPort() + "/html/news/newshome.html", "", "", "2026-12-01 10:00");
        MOAMainActivity main = Robolectric.buildActivity(MOAMainActivity.class).setup().get();
        MOAMailListActivity list = openMailModule(main);
        list.onNBRight();
        clickPopup(3); // collection
        MOACollectionActivity fromMail = (MOACollectionActivity) next(list);
        assertTrue(texts(fromMail).contains("人大会议通知"));
        fromMail.onItemClick(null, null, 0, 0);
        assertEquals(BaseWebLoader.class.getName(), shadowOf(fromMail).getNextStartedActivity().getComponent().getClassName());

        // The same collection screen is reached from the side menu, which must be shown before its
        // item can be tapped.
        main.displayLeftMenu();
        main.findViewById(R.id.collectionItem).performClick();
        MOACollectionActivity fromMenu = (MOACollectionActivity) next(main);
        assertTrue(texts(fromMenu).contains("人大会议通知"));
    }

    // ---- rules ----

    @Test
    public void removingOneChipRemovesJustThatOne() throws Exception {
        // Clicking a chip removes that one person from all three parallel lists, keeping names,
        // ids and the third list aligned.
        login("zhangwei", "zw123456");
        MOAMailEditActivity edit = Robolectric.buildActivity(MOAMailEditActivity.class).setup().get();
        edit.etCC.setUsers(new ArrayList<>(Arrays.asList("李娜", "王强", "刘洋")),
                new ArrayList<>(Arrays.asList(LN, WQ, LY)), new ArrayList<>(Arrays.asList("a", "b", "c")));
        edit.etCC.getChildAt(1).performClick();
        assertEquals(Arrays.asList(LN, LY), edit.etCC.getGuidList());
        assertEquals(Arrays.asList("李娜", "刘洋"), edit.etCC.getNameList());
        assertEquals(Arrays.asList("a", "c"), edit.etCC.getDpList());
        assertEquals(2, edit.etCC.getChildCount());
        // Removing the last two chips hides the field.
        edit.etCC.getChildAt(0).performClick();
        edit.etCC.getChildAt(0).performClick();
        assertEquals(View.GONE, edit.etCC.getVisibility());
        // without a receiver or a subject nothing is sent
        edit.onNBRight();
        assertEquals("请选择收件人!", ShadowToast.getTextOfLatestToast());
        edit.etReceiver.setUsers(new ArrayList<>(Arrays.asList("李娜")), new ArrayList<>(Arrays.asList(LN)), null);
        edit.onNBRight();
        assertEquals("主题不能为空!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void linksInTheBodyDialTextOrOpenAPage() {
        login("zhangwei", "zw123456");
        Activity activity = Robolectric.buildActivity(MOAMailDetailActivity.class,
                new Intent().putExtra("MAILGUID", "mail-1")).setup().get();
        WebView view = (WebView) activity.findViewById(R.id.wvContent);
        // tel links dial as given, sms links are rewritten to smsto, http links ask whether to
        // open inside the app or outside, and other schemes start nothing.
        EmailDataParser.handleWebLink(view, "tel:13800000002");
        assertEquals("tel:13800000002", shadowOf(activity).getNextStartedActivity().getData().toString());
        EmailDataParser.handleWebLink(view, "sms:13800000002");
        assertEquals("smsto:13800000002", shadowOf(activity).getNextStartedActivity().getData().toString());
        EmailDataParser.handleWebLink(view, "http://example.org/a.html");
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        Intent inside = shadowOf(activity).getNextStartedActivity();
        assertEquals(BaseWebLoader.class.getName(), inside.getComponent().getClassName());
        assertEquals("http://example.org/a.html", inside.getStringExtra("PAGE_URL"));
        EmailDataParser.handleWebLink(view, "http://example.org/a.html");
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("http://example.org/a.html", outside.getDataString());
        EmailDataParser.handleWebLink(view, "mailto:a@b.c");
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void emailDataParserReadsTheServerShapes() {
        // SignList comes as an empty string rather than an array and still parses to an empty
        // list; a reply without UserArea gives an empty mail list and a null detail.
        JsonObject list = new Gson().fromJson("{\"UserArea\":{\"MailList\":[{\"MailInfo\":{\"MAILGUID\":\"m\",\"haveread\":\"0\"}}],"
                + "\"SignList\":\"\",\"FeedBackList\":[{\"FeedBackInfo\":{\"DisplayName\":\"张伟\"}}]}}", JsonObject.class);
        assertEquals("m", EmailDataParser.parseMailList(list).get(0).MAILGUID);
        assertEquals("张伟", EmailDataParser.parseFeedBackList(list).get(0).DisplayName);
        assertTrue(EmailDataParser.parseSignList(list).isEmpty());
        assertTrue(EmailDataParser.parseMailList(new JsonObject()).isEmpty());
        JsonObject detail = new Gson().fromJson("{\"UserArea\":{\"MailInfo\":{\"Subject\":\"s\",\"ATTACHList\":"
                + "[{\"SingleFile\":{\"AttachGuid\":\"g\",\"ATTACHFILENAME\":\"a.txt\"}}]}}}", JsonObject.class);
        MOAEmailDetailModel model = EmailDataParser.parseMailDetail(detail);
        assertEquals("s", model.Subject);
        assertEquals("a.txt", model.attachList.get(0).ATTACHFILENAME);
        assertEquals(null, EmailDataParser.parseMailDetail(new JsonObject()));
    }

    // ---- the app's start ----

    /** Logs in through the app's login call, then starts the app from its launcher. */
    static MainActivity startApp(String loginId, String password) throws Exception {
        // Logs in first so the splash finds saved credentials; the looper then runs two seconds
        // ahead to pass the splash delay before main is built.
        login(loginId, password);
        Activity splash = Robolectric.buildActivity(InitActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        MainActivity main = (MainActivity) next(splash);
        // Waits until contacts are synced, which the person chooser and names on screen rely on.
        waitFor(() -> new ContactSyncAction(main).hasUsers());
        return main;
    }

    static void login(String loginId, String password) {
        LoginTask task = new LoginTask();
        task.username = loginId;
        task.password = password;
        // The login call runs on the test thread; its result and the credentials are saved as the
        // app would after a login.
        LoginInfoSaver.saveLoginInfo(task.execute(), loginId, password);
    }

    static MOAMailListActivity openMailModule(Activity main) throws Exception {
        FrmMainAppFragment apps = (FrmMainAppFragment) FrmMainTabbarFragment.tabModels[1].fragment;
        // The grid fills asynchronously; every item whose module name is the mail name is tapped.
        waitFor(() -> apps.adapter.getCount() > 1);
        GridView gv = (GridView) apps.getView().findViewById(R.id.gv);
        for (int i = 0; i < apps.adapter.getCount(); i++) {
            if ("邮件".equals(((MOAAppConfigModel) apps.adapter.getItem(i)).moduleName)) {
                gv.performItemClick(null, i, i);
            }
        }
        MOAMailListActivity list = (MOAMailListActivity) next(main);
        waitFor(() -> list.mDatas.size() > 0);
        return list;
    }

    /** The activity the given one started last, created and shown. */
    @SuppressWarnings("unchecked")
    static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // Builds and sets up the activity named by the last started intent, passing that intent so
        // its extras arrive.
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** The intent as another activity gets it: its extras copied through a parcel. */
    static Intent parceled(Intent intent) {
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        // The parcel must be rewound before reading, or the copy reads from the end of what was
        // written.
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        return copy;
    }

    /** Taps a segment of the list's nav bar. */
    static void segment(MOAMailListActivity list, int index) {
        ((ViewGroup) ((ViewGroup) list.getNbBar().getNBCustomView()).getChildAt(1)).getChildAt(index).performClick();
    }

    /**
     * Returns the first position whose MAILGUID matches, or -1 when the mail is not listed.
     */
    static int indexOf(MOAMailListActivity list, String mailGuid) {
        for (int i = 0; i < list.mDatas.size(); i++) {
            if (mailGuid.equals(list.mDatas.get(i).MAILGUID)) return i;
        }
        return -1;
    }

    /** Taps button index of the swipe menu of a row. */
    static void swipeItem(ListView lv, int position, int index) {
        // A fresh row view is built for the position; its second child holds the swipe buttons,
        // and idling lets the tap's posted work run.
        ViewGroup row = (ViewGroup) lv.getAdapter().getView(position, null, lv);
        ((ViewGroup) row.getChildAt(1)).getChildAt(index).performClick();
        idle();
    }

    /** A mail box of the logged-in user as the server lists it. */
    static List<JsonObject> mails(String method, String boxType, String keyWord) {
        // Asks for page 1 of 20 only, so at most 20 mails come back; the keyword narrows the list
        // to the mail a test is checking.
        JsonObject jo = new JsonObject();
        jo.addProperty("BoxType", boxType);
        jo.addProperty("CurrentPageIndex", "1");
        jo.addProperty("PageSize", "20");
        jo.addProperty("KeyWord", keyWord);
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonElement e : ContactPhotoUtils.request(jo, method).getAsJsonObject("UserArea").getAsJsonArray("MailList")) {
            l.add(e.getAsJsonObject().getAsJsonObject("MailInfo"));
        }
        return l;
    }

    static void send(String to, String subject) {
        SendEmailTask task = new SendEmailTask(0, null);
        // Receiver ids are joined with a trailing semicolon, the same form as getSelectedGuids
        // uses.
        task.receiverGuids = to + ";";
        task.ccGuids = "";
        task.subject = subject;
        task.content = subject;
        task.notice = "0";
        task.outboxGuid = "";
        // Runs the send on the test thread, so the mail is on the server once this returns.
        task.execute();
    }

    static void clickPopup(int index) {
        // Taps the grid inside the most recently shown popup, so onNBRight must be called first to
        // open the right menu.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GridView grid = (GridView) popup.getContentView().findViewById(R.id.gvIcon);
        grid.performItemClick(null, index, index);
        idle();
    }

    static java.util.List<String> texts(Activity activity) {
        // Idles first so text set by posted work is on screen before it is read.
        idle();
        return Screens.texts(activity);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Makes up to 100 attempts 100 ms apart, about ten seconds plus work, idling the main looper
     * each round so results posted by background tasks are handled; if it runs out, the test fails
     * with an AssertionError.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }
}
