/*
 * Tests the notice list and detail screens opened from the app grid. It covers the first load,
 * keyword search through the editor action, opening a detail that marks the notice read, and
 * pull-to-refresh triggered through the SwipeRefreshLayout listener read by reflection. Rows are
 * rendered as title strings with a read marker, so order, content and read state are checked in
 * one comparison. Loading is asynchronous, so the helpers poll with waitFor.
 */
package com.quaralia.mobileoa.actys;

import static com.quaralia.mobileoa.actys.ScheduleJobsTest.module;
import static com.quaralia.mobileoa.actys.ScheduleJobsTest.next;
import static com.quaralia.mobileoa.actys.ScheduleJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.application.TestApplication;
import com.quaralia.mobileoa.model.MOAWebInfoModel;
import com.quaralia.xzrd.widget.SystemUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The information jobs, from the 通知公告 module of the app grid, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InfoJobsTest {

    @Before
    public void seed() {
        // Read marks are kept on the server, so without a reset a notice opened in one test would
        // show as read in the next.
        TestApplication.server.reset();
    }

    static List<String> titles(MOAWebInfoListActivity list) {
        List<String> l = new ArrayList<String>();
        // Only an IsRead of exactly "1" adds the marker; any other value, including null, gives
        // the bare title.
        for (MOAWebInfoModel m : list.mDatas) l.add(m.Title + (("1".equals(m.IsRead)) ? " (已读)" : ""));
        return l;
    }

    static void waitForTitles(final MOAWebInfoListActivity list, final String... titles) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Whole-list equality, so the wait also fails on wrong order or extra rows.
                return titles(list).equals(Arrays.asList(titles));
            }
        });
    }

    static MOAWebInfoDetailActivity shown(final MOAWebInfoDetailActivity detail, final String title) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The detail fills its subject view after an asynchronous load, so the helper
                // waits for that text before returning the activity.
                return title.equals(((TextView) detail.findViewById(R.id.tvSubject)).getText().toString());
            }
        });
        return detail;
    }

    @Test
    public void listSearchRefreshOpenAndMarkRead() throws Exception {
        MOAWebInfoListActivity list = module("通知公告", MOAWebInfoListActivity.class);
        waitForTitles(list, "关于开展消防演练的通知", "关于国庆节放假安排的通知"); // newest first, its category only
        // The list adds a more-pages footer only when a full page of 20 comes back; two notices
        // leave it off.
        assertEquals(0, list.listView.getFooterViewsCount()); // under a page of 20: no more pages
        EditText search = (EditText) list.findViewById(R.id.searchEt);
        search.setText("国庆");
        // Setting the text alone does not query; the search runs on the editor's search action.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForTitles(list, "关于国庆节放假安排的通知");

        list.listView.performItemClick(null, 0, 0);
        MOAWebInfoDetailActivity detail = shown(next(list, MOAWebInfoDetailActivity.class), "关于国庆节放假安排的通知");
        assertTrue(shadowOf(detail.wvContent).getLastLoadDataWithBaseURL().data.contains("国庆节放假七天"));
        // The list row is marked read in place when the detail opens, without a reload.
        assertEquals(Arrays.asList("关于国庆节放假安排的通知 (已读)"), titles(list));

        // An empty keyword brings back the full list, and the read marker on the reloaded row now
        // comes from the server.
        search.setText("");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForTitles(list, "关于开展消防演练的通知", "关于国庆节放假安排的通知 (已读)"); // the server keeps it read
        // Clearing the data first means the wait can only pass if the refresh reloads from the
        // server.
        list.mDatas.clear();
        // The refresh listener is a private field of SwipeRefreshLayout, so it is read by
        // reflection to trigger what a pull would.
        Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pull.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pull.get(list.mSwipeLayout)).onRefresh();
        waitForTitles(list, "关于开展消防演练的通知", "关于国庆节放假安排的通知 (已读)");
    }

    @Test
    public void systemUtilsOpensTheSameDetail() throws Exception {
        MOAWebInfoListActivity list = module("通知公告", MOAWebInfoListActivity.class);
        // The title passed here becomes the detail's nav-bar title, while the subject comes from
        // the notice loaded by its id.
        SystemUtils.startDetailActivity(list, "新闻", "info-3");
        MOAWebInfoDetailActivity detail = shown(next(list, MOAWebInfoDetailActivity.class), "我单位召开年度工作会议");
        assertEquals("新闻", detail.getNbBar().nbTitle.getText().toString());
    }
}
