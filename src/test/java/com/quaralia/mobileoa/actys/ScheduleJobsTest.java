/*
 * Drives the schedule module and the lunar-calendar helper under Robolectric, and holds the
 * helpers the other job tests import for polling, following started screens, logging in and
 * opening app-grid modules. Schedule tests open the module through schedule(), change data in the
 * edit screen and hand its result back to the list with save(). They confirm each change both on
 * screen and in the raw server list. The calendar tests check the month grid's shape, the marking
 * of today, month moves, the date picker, lunar days and solar terms.
 */
package com.quaralia.mobileoa.actys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;

import com.quaralia.frame.R;
import com.quaralia.frame.application.TestApplication;
import com.quaralia.frame.core.date.DateUtils;
import com.quaralia.mobileoa.action.ContactPhotoUtils;
import com.quaralia.mobileoa.action.LoginInfoSaver;
import com.quaralia.mobileoa.frgs.FrmMainAppFragment;
import com.quaralia.mobileoa.frgs.FrmMainTabbarFragment;
import com.quaralia.mobileoa.model.MOAScheduleCalendarModel;
import com.quaralia.mobileoa.model.MOAScheduleModel;
import com.quaralia.mobileoa.task.LoginTask;
import com.quaralia.mobileoa.utils.ChineseCalendar;
import com.quaralia.xzrd.actys.MainActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** The schedule jobs, from the 日程 module of the app grid, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleJobsTest {

    @Before
    public void seed() {
        TestApplication.server.reset();
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        // Each condition gets 10 s of wall time. Each round advances the main looper's clock by
        // 100 ms so posted and delayed callbacks run, then sleeps 30 ms so background threads can
        // progress. A condition already true returns at once, without idling.
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(30);
        }
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Robolectric records started activities instead of launching them. The recorded intent's
        // class is checked, then that activity is built through create, start and resume with the
        // same intent, so its extras reach it. If nothing was started the intent is null and the
        // test fails on getComponent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** zhangwei logs in and the main screen opens; its app grid has loaded. */
    static MainActivity main() throws Exception {
        // execute() returns the login result on this thread, and it is stored as the app stores
        // it, so the main screen opens logged in.
        LoginTask login = new LoginTask();
        login.username = "zhangwei";
        login.password = "zw123456";
        LoginInfoSaver.saveLoginInfo(login.execute(), "zhangwei", "zw123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tab 1's fragment holds the app grid. Its adapter fills in asynchronously, so its list is
        // polled until it is non-empty.
        final FrmMainAppFragment apps = (FrmMainAppFragment) FrmMainTabbarFragment.tabModels[1].fragment;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return apps.adapter.appList.size() > 0;
            }
        });
        // the MQTT connection's user-ready step moves the process to the server's time zone
        // (ServerTimeFetcher): "today" is taken in it, after that change
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The raw offset is in milliseconds: 8 h × 3600 s × 1000 = 28,800,000.
                return TimeZone.getDefault().getRawOffset() == 8 * 3600 * 1000;
            }
        });
        return main;
    }

    /** Taps the app grid's module with this name and returns the screen it opens. */
    static <T extends Activity> T module(String name, Class<T> type) throws Exception {
        // Each call logs in again. The module is found by its display name rather than a fixed
        // position, and the grid cell at that index is clicked; no match fails with the name as
        // the message.
        MainActivity main = main();
        FrmMainAppFragment apps = (FrmMainAppFragment) FrmMainTabbarFragment.tabModels[1].fragment;
        for (int i = 0; i < apps.adapter.appList.size(); i++) {
            if (name.equals(apps.adapter.appList.get(i).moduleName)) {
                ((GridView) apps.getView().findViewById(R.id.gv)).performItemClick(null, i, i);
                return next(main, type);
            }
        }
        throw new AssertionError(name);
    }

    static List<String> subjects(MOAScheduleActivity s) {
        List<String> l = new ArrayList<String>();
        // Subjects of the listed day's schedules in list order; tests use indexOf on this list as
        // the row position to click.
        for (MOAScheduleModel m : s.dayScheduleData) l.add(m.Subject);
        return l;
    }

    static MOAScheduleActivity schedule() throws Exception {
        final MOAScheduleActivity s = module("日程", MOAScheduleActivity.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Once this seeded schedule is listed, the first load of the day list is taken as
                // finished.
                return subjects(s).contains("部门例会");
            }
        });
        return s;
    }

    static void save(final MOAScheduleActivity s, final MOAScheduleEditActivity edit, final String subject) throws Exception {
        edit.getNbBar().nbRightText.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return edit.isFinishing();
            }
        });
        // The edit screen's own result code is passed on, so the list reacts to the save's actual
        // outcome. The wait then ends only when the new subject is listed.
        shadowOf(s).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), null);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return subjects(s).contains(subject);
            }
        });
    }

    static String serverList() {
        // Empty range and keyword. The tests only search the returned JSON text for subjects and
        // field values.
        JsonObject in = new JsonObject();
        in.addProperty("FromDateTime", "");
        in.addProperty("ToDateTime", "");
        in.addProperty("KeyWord", "");
        return ContactPhotoUtils.request(in, "Schedule_GetList_V6").toString();
    }

    @Test
    public void calendarMonthGridWithTodayAndScheduleDays() throws Exception {
        MOAScheduleActivity s = schedule();
        // Formatted after main() has switched the time zone, so this date agrees with the
        // activity's today.
        String today = DateUtils.formatDate(new Date(), "yyyy-MM-dd");
        // For example, 2024-02-10 gives "2024年02月".
        assertEquals(today.substring(0, 4) + "年" + today.substring(5, 7) + "月", s.tvCurrentDate.getText().toString());
        MOAScheduleCalendarModel first = s.calData.get(0);
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTime(DateUtils.parseDate(first.dateStr, "yyyy-MM-dd"));
        assertEquals(java.util.Calendar.SUNDAY, c.get(java.util.Calendar.DAY_OF_WEEK)); // Sunday first
        // With Sunday first, a size divisible by 7 means the grid is made of whole weeks ending on
        // a Saturday.
        assertEquals(0, s.calData.size() % 7);
        for (MOAScheduleCalendarModel m : s.calData) {
            if (m.dateStr.equals(today)) {
                assertEquals("今", m.dayofmonth);
                assertEquals("1", m.hasSchedule);
                assertEquals("1", m.isSelected);
            }
            assertFalse(m.chineseDay.isEmpty());
        }
        swipe(s, true); // swipe left: next month
        // Moving to another month selects that month's first day.
        assertTrue(s.selectedDate.endsWith("-01"));
        assertFalse(s.selectedDate.startsWith(today.substring(0, 7)));
        s.tvCurrentDate.performClick(); // the title's date picker
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 1 here is February.
        picker.updateDate(2024, 1, 10);
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2024年02月", s.tvCurrentDate.getText().toString());
        assertEquals("2024-02-10", s.selectedDate);
        assertEquals("2024-01-28", s.calData.get(0).dateStr); // the Sunday before 1 February
        for (MOAScheduleCalendarModel m : s.calData) {
            if (m.dateStr.equals("2024-02-10")) assertEquals("正月", m.chineseDay); // a lunar month's first day
            if (m.dateStr.equals("2024-02-04")) assertEquals("立春", m.chineseDay);
        }
        s.getNbBar().nbRight.performClick(); // back to today
        assertEquals(today, s.selectedDate);
    }

    static void swipe(MOAScheduleActivity s, boolean next) {
        // Down at x=300 and up at x=100 is a 200 px move to the left, which the test uses for the
        // next month; up at x=500 moves right instead. y stays 10, so the gesture is purely
        // horizontal.
        android.view.MotionEvent down = android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 300, 10, 0);
        android.view.MotionEvent up = android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, next ? 100 : 500, 10, 0);
        s.gvCalendar.dispatchTouchEvent(down);
        s.gvCalendar.dispatchTouchEvent(up);
    }

    @Test
    public void scheduleAddedShowsOnItsDayIsEditedThenDeleted() throws Exception {
        final MOAScheduleActivity s = schedule();
        s.llAdd.performClick();
        MOAScheduleEditActivity add = next(s, MOAScheduleEditActivity.class);
        assertEquals("13800000001", add.etNoticeMobile.getText().toString()); // the user's phone
        add.etSubject.setText("项目启动会");
        add.etLocation.setText("二楼会议室");
        // High importance, which the server record checked below holds as "2".
        add.tvImportance_high.performClick();
        save(s, add, "项目启动会");
        assertTrue(serverList().contains("\"Importance\":\"2\""));

        s.lv.performItemClick(null, subjects(s).indexOf("项目启动会"), 0);
        MOAScheduleEditActivity edit = next(s, MOAScheduleEditActivity.class);
        assertEquals("二楼会议室", edit.etLocation.getText().toString());
        edit.etSubject.setText("项目启动会（改）");
        save(s, edit, "项目启动会（改）");
        assertFalse(subjects(s).contains("项目启动会"));

        Thread.sleep(1000); // a month reload still on its way lands before the swipe-delete
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        final int row = subjects(s).indexOf("项目启动会（改）");
        // The row view is built from the adapter rather than taken from the ListView. The first
        // child of its second child is clicked as the delete action, after which the subject must
        // leave both the list and the server.
        ViewGroup item = (ViewGroup) s.lv.getAdapter().getView(row, null, s.lv);
        ((ViewGroup) item.getChildAt(1)).getChildAt(0).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !subjects(s).contains("项目启动会（改）");
            }
        });
        assertFalse(serverList().contains("项目启动会"));
    }

    @Test
    public void scheduleWithReminderButNoSendTimeOpensWithTheStartAsReminder() throws Exception {
        // The stored seed data is changed before the module loads, so the first schedule has its
        // reminder on but an empty send time. The edit screen must then show the start time as the
        // reminder time.
        SettingsJobsTest.stored("schedules").get(0).getAsJsonObject().addProperty("SendTime", ""); // 部门例会, reminder on
        MOAScheduleActivity s = schedule();
        s.lv.performItemClick(null, subjects(s).indexOf("部门例会"), 0);
        MOAScheduleEditActivity edit = next(s, MOAScheduleEditActivity.class);
        assertEquals(edit.tvStartTime.getText().toString(), edit.tvNoticeTime.getText().toString());
    }

    @Test
    public void quickCreateChecksInputBeforeSaving() throws Exception {
        MainActivity main = main();
        FrmMainAppFragment apps = (FrmMainAppFragment) FrmMainTabbarFragment.tabModels[1].fragment;
        // The right-hand popup of the app fragment; its item 1 starts a blank edit screen straight
        // from the main activity.
        apps.onNBRight();
        apps.popupWindow.onItemClick(null, null, 1, 1); // 创建日程
        MOAScheduleEditActivity add = next(main, MOAScheduleEditActivity.class);
        // Save attempts follow the screen's checks in turn: subject, place, start not after end,
        // reminder number format, number present, then reminder not after start. Each failure
        // shows a toast and leaves the screen open.
        add.getNbBar().nbRightText.performClick();
        assertEquals("请输入主题!", ShadowToast.getTextOfLatestToast());
        add.etSubject.setText("会");
        add.getNbBar().nbRightText.performClick();
        assertEquals("请输入地点!", ShadowToast.getTextOfLatestToast());
        add.etLocation.setText("这里");
        // An end time in 2000 lies before the default start, so the time-order check fails.
        add.tvEndTime.setText("2000年01月01日 08:00");
        add.getNbBar().nbRightText.performClick();
        assertEquals("开始时间不能晚于结束时间!", ShadowToast.getTextOfLatestToast());
        // Equal start and end pass the time-order check.
        add.tvEndTime.setText(add.tvStartTime.getText());
        add.tbNotice.performClick(); // reminder on
        add.etNoticeMobile.setText("--");
        add.getNbBar().nbRightText.performClick();
        assertEquals("号码格式不正确!", ShadowToast.getTextOfLatestToast());
        add.etNoticeMobile.setText("");
        add.getNbBar().nbRightText.performClick();
        assertEquals("请输入号码!", ShadowToast.getTextOfLatestToast());
        // Two numbers joined by " / " pass the format check, so the next failure comes from a
        // reminder set far after the start.
        add.etNoticeMobile.setText("13800000001 / 13800000002");
        add.tvNoticeTime.setText("2999年01月01日 08:00");
        add.getNbBar().nbRightText.performClick();
        assertEquals("提醒时间不能晚于开始时间!", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        // No record with this subject reached the server, so no save went through.
        assertFalse(serverList().contains("\"Subject\":\"会\""));
    }

    @Test
    public void lunarDaysAndSolarTerms() {
        assertEquals("初一", new ChineseCalendar("2024-02-10").getChineseDay()); // 春节
        // The constructor takes dates both with dashes and as plain yyyyMMdd.
        assertEquals("正月初一", new ChineseCalendar("20240210").getChineseMonthDay());
        assertEquals("八月十五", new ChineseCalendar("2024-09-17").getChineseMonthDay()); // 中秋
        // A leap month is prefixed with 闰.
        assertEquals("闰二月初一", new ChineseCalendar("2023-03-22").getChineseMonthDay());
        assertEquals("腊月廿九", new ChineseCalendar("2025-01-28").getChineseMonthDay()); // no 三十 that year
        assertEquals("立春", new ChineseCalendar("2024-02-04").getSolarTerm());
        assertEquals("冬至", new ChineseCalendar("2024-12-21").getSolarTerm());
        assertEquals("清明", new ChineseCalendar("2025-04-04").getSolarTerm());
        // A day that is no solar term gives an empty string.
        assertEquals("", new ChineseCalendar("2024-09-17").getSolarTerm());
        // each term of 2025-2027 on its day in China Standard Time, 小寒 first
        String names = "小寒大寒立春雨水惊蛰春分清明谷雨立夏小满芒种夏至小暑大暑立秋处暑白露秋分寒露霜降立冬小雪大雪冬至";
        // Row y is year 2025+y. Each month's two term days appear in order, so entry n belongs to
        // month n/2+1.
        int[][] days = { {5, 20, 3, 18, 5, 20, 4, 20, 5, 21, 5, 21, 7, 22, 7, 23, 7, 23, 8, 23, 7, 22, 7, 21},
                {5, 20, 4, 18, 5, 20, 5, 20, 5, 21, 5, 21, 7, 23, 7, 23, 7, 23, 8, 23, 7, 22, 7, 22},
                {5, 20, 4, 19, 6, 21, 5, 20, 6, 21, 6, 21, 7, 23, 8, 23, 8, 23, 8, 23, 7, 22, 7, 22} };
        for (int y = 0; y < 3; y++) {
            for (int n = 0; n < 24; n++) {
                // For example, y=0 and n=5 give month 5/2+1=3 and day days[0][5]=20, so the date
                // is 2025-03-20. The expected name is names.substring(10, 12), 春分, since each name
                // is two characters.
                String date = String.format("%d-%02d-%02d", 2025 + y, n / 2 + 1, days[y][n]);
                // The date is the assertion message, so a failure names the day that broke.
                assertEquals(date, names.substring(2 * n, 2 * n + 2), new ChineseCalendar(date).getSolarTerm());
            }
        }
    }
}

