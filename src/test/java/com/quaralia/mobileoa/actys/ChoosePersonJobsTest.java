/*
 * Tests MOAChoosePersonActivity as the app opens it. Each test first resets the database, so
 * opening the main screen syncs the directory that the chooser then lists. openMulti registers a
 * CheckCallBack through EmailDataParser.startChoosePerson that records "tag:name" for each
 * returned user in chosen, then builds the chooser from the intent the main screen started. The
 * single-choice and filter cases build their intent by hand with the activity's extras. The
 * confirm button's label "确定(n)" is read as the count of checked people. The server and the two
 * static callbacks are reset after every test, because a callback left set would reach the next
 * test's chooser.
 */
package com.quaralia.mobileoa.actys;

import static com.quaralia.mobileoa.frgs.MainTabsJobsTest.clickPopup;
import static com.quaralia.mobileoa.frgs.MainTabsJobsTest.clickRow;
import static com.quaralia.mobileoa.frgs.MainTabsJobsTest.mainScreen;
import static com.quaralia.mobileoa.frgs.MainTabsJobsTest.next;
import static com.quaralia.mobileoa.frgs.MainTabsJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.quaralia.frame.R;
import com.quaralia.frame.application.TestApplication;
import com.quaralia.mobileoa.action.EmailDataParser;
import com.quaralia.mobileoa.frgs.MainTabsJobsTest;
import com.quaralia.mobileoa.model.MOAUserModel;
import com.quaralia.xzrd.actys.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The person chooser, opened the way the app opens it (EmailDataParser.startChoosePerson from the
 * mail editor, or the single-choice extras the web bridge sends) after the main screen synced the
 * directory. Logged in through LoginTask + LoginInfoSaver against the stand-in (see MainTabsJobsTest).
 */
@RunWith(RobolectricTestRunner.class)
public class ChoosePersonJobsTest {

    /**
     * JUnit creates a new instance for each test, so this list starts empty every time.
     */
    final List<String> chosen = new ArrayList<String>();

    @Before
    public void freshDatabase() throws Exception {
        MainTabsJobsTest.resetDatabase();
    }

    @After
    public void resetServer() {
        TestApplication.server.reset();
        // Both callbacks are static fields on the activity, so they outlive the chooser that used
        // them.
        MOAChoosePersonActivity.checkCallBack = null;
        MOAChoosePersonActivity.singleCheckCallBack = null;
    }

    MOAChoosePersonActivity openMulti(MainActivity main) {
        // Registers the multi-choice callback with the "receiver" tag, which prefixes every entry
        // in chosen.
        EmailDataParser.startChoosePerson(main, "receiver", null, new MOAChoosePersonActivity.CheckCallBack() {
            public void checkedCallBack(String tag, ArrayList<MOAUserModel> users, HashMap<String, Object> map) {
                for (MOAUserModel u : users) {
                    chosen.add(tag + ":" + u.DisplayName);
                }
            }
        });
        // Builds the chooser from the intent that startChoosePerson launched from the main screen,
        // so it carries the same extras as in the app.
        return Robolectric.buildActivity(MOAChoosePersonActivity.class, next(main)).setup().get();
    }

    static ListView list(MOAChoosePersonActivity chooser) {
        return (ListView) chooser.findViewById(R.id.moa_chooseperson_listview);
    }

    @Test
    public void multiChoiceChecksPeopleAcrossDepartmentsAndReturnsThem() throws Exception {
        MOAChoosePersonActivity chooser = openMulti(mainScreen());
        // Clicking a person row checks them, while clicking a department row opens it and lists
        // its people. Two people from two places therefore give 确定(2).
        clickRow(list(chooser), "张伟");
        clickRow(list(chooser), "财务处");
        clickRow(list(chooser), "李娜");
        assertEquals("确定(2)", chooser.getNbBar().nbRightText.getText().toString());
        chooser.getNbBar().nbRightText.performClick();
        // The callback's user order is not what is being checked, so the list is sorted before
        // comparing.
        java.util.Collections.sort(chosen);
        assertEquals("[receiver:张伟, receiver:李娜]", chosen.toString());
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void allThenClearEmptiesTheSelection() throws Exception {
        MOAChoosePersonActivity chooser = openMulti(mainScreen());
        // Check-all is expected to check four people from the synced directory, and clear brings
        // the count back to zero.
        chooser.findViewById(R.id.moa_chooseperson_checkall_tv).performClick();
        assertEquals("确定(4)", chooser.getNbBar().nbRightText.getText().toString());
        chooser.findViewById(R.id.moa_chooseperson_clear_tv).performClick();
        assertEquals("确定(0)", chooser.getNbBar().nbRightText.getText().toString());
    }

    @Test
    public void singleChoiceWithMessageAsksBeforeSending() throws Exception {
        MainActivity main = mainScreen();
        // The single-choice callback is static and must be set before the chooser is built.
        MOAChoosePersonActivity.singleCheckCallBack = new MOAChoosePersonActivity.SingleCheckCallBack() {
            public void singleCheckCallBack(String tag, MOAUserModel user) {
                chosen.add(user.DisplayName + "/" + user.UserGuid);
            }
        };
        // A Choose_Tag_Single message with MsgType 0 makes a click on a person open a dialog
        // titled with their name, carrying the message. Its negative button is the one that sends
        // here.
        Intent it = new Intent(main, MOAChoosePersonActivity.class)
                .putExtra(MOAChoosePersonActivity.Choose_Tag_Single, "会议改到三点")
                .putExtra(MOAChoosePersonActivity.MsgType, 0);
        MOAChoosePersonActivity chooser = Robolectric.buildActivity(MOAChoosePersonActivity.class, it).setup().get();
        clickRow(list(chooser), "王强");
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发送到: 王强", shadowOf(dialog).getTitle().toString());
        assertEquals("会议改到三点", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the work the button click posted to the main looper before the result is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[王强/5b2d0c1e-3f4a-4c21-9a01-000000000003]", chosen.toString());
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void filterListShowsOnlyTheAllowedPeopleWithoutDepartments() throws Exception {
        MainActivity main = mainScreen();
        // Names and guids are given as semicolon-separated lists. The chooser lists just those two
        // people with no department rows, and hides its department bar.
        Intent it = new Intent(main, MOAChoosePersonActivity.class)
                .putExtra(MOAChoosePersonActivity.TransactorFilterUserNamesTAG, "李娜;王强")
                .putExtra(MOAChoosePersonActivity.TransactorFilterUserGuidsTAG, "g2;g3");
        MOAChoosePersonActivity chooser = Robolectric.buildActivity(MOAChoosePersonActivity.class, it).setup().get();
        assertEquals(2, list(chooser).getAdapter().getCount());
        assertEquals(View.GONE, chooser.findViewById(R.id.moa_chooseperson_bar).getVisibility());
    }

    @Test
    public void searchFindsByInitialsAndPhone() throws Exception {
        MOAChoosePersonActivity chooser = openMulti(mainScreen());
        EditText search = (EditText) chooser.findViewById(R.id.searchEt);
        // "ly" finds 刘洋 by initials, and the phone number finds 王强. Both stay checked across the
        // searches, so the count reaches 2.
        search.setText("ly");
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        assertEquals(1, list(chooser).getAdapter().getCount());
        clickRow(list(chooser), "刘洋");
        search.setText("13800000003");
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        clickRow(list(chooser), "王强");
        assertEquals("确定(2)", chooser.getNbBar().nbRightText.getText().toString());
    }

    /**
     * Types a word and fires the search action, as the keyboard's search key would.
     */
    static void search(MOAChoosePersonActivity chooser, String word) {
        EditText search = (EditText) chooser.findViewById(R.id.searchEt);
        search.setText(word);
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void clearedSearchListsCheckablePeople() throws Exception {
        MOAChoosePersonActivity chooser = openMulti(mainScreen());
        search(chooser, "ly");
        // Clearing the search brings back a list whose rows can be checked again.
        chooser.findViewById(R.id.searchClear).performClick();
        clickRow(list(chooser), "张伟");
        assertEquals("确定(1)", chooser.getNbBar().nbRightText.getText().toString());
    }

    @Test
    public void searchInAFilterListKeepsToTheAllowedPeople() throws Exception {
        MainActivity main = mainScreen();
        Intent it = new Intent(main, MOAChoosePersonActivity.class)
                .putExtra(MOAChoosePersonActivity.TransactorFilterUserNamesTAG, "李娜;王强")
                .putExtra(MOAChoosePersonActivity.TransactorFilterUserGuidsTAG,
                        "5b2d0c1e-3f4a-4c21-9a01-000000000002;5b2d0c1e-3f4a-4c21-9a01-000000000003");
        MOAChoosePersonActivity chooser = Robolectric.buildActivity(MOAChoosePersonActivity.class, it).setup().get();
        // Search stays within the filtered people: 张 matches none of them, 李 matches one, and
        // clearing the search restores both.
        search(chooser, "张");
        assertEquals(0, list(chooser).getAdapter().getCount());
        search(chooser, "李");
        assertEquals(1, list(chooser).getAdapter().getCount());
        chooser.findViewById(R.id.searchClear).performClick();
        assertEquals(2, list(chooser).getAdapter().getCount());
    }

    @Test
    public void departmentPopupStartsTheWayBackAtTheRoot() throws Exception {
        MainActivity main = mainScreen();
        MOAChoosePersonActivity chooser = openMulti(main);
        // The operator icon opens a popup whose entries are picked by index.
        chooser.findViewById(R.id.moa_chooseperson_opterator_iv).performClick();
        clickPopup(1); // 我的部门: back goes up to the root
        chooser.onNBBack();
        assertFalse(chooser.isFinishing());
        clickRow(list(chooser), "财务处"); // the root's departments are shown again
        // A second chooser from the same main screen shows that from 所有部门, the root, back closes
        // the chooser.
        chooser = openMulti(main);
        clickRow(list(chooser), "财务处");
        chooser.findViewById(R.id.moa_chooseperson_opterator_iv).performClick();
        clickPopup(0); // 所有部门: the root, where back leaves
        chooser.onNBBack();
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void backFromASecondDepartmentGoesUpToTheRoot() throws Exception {
        MOAChoosePersonActivity chooser = openMulti(mainScreen());
        clickRow(list(chooser), "财务处");
        // After going back from one department and opening another, back still returns to the root
        // rather than closing.
        chooser.onNBBack();
        clickRow(list(chooser), "办公室");
        chooser.onNBBack();
        assertFalse(chooser.isFinishing());
        clickRow(list(chooser), "财务处"); // the root's departments are shown again
    }

    @Test
    public void addressBookPopupListsMyGroupsAndTheirPeople() throws Exception {
        final MOAChoosePersonActivity chooser = openMulti(mainScreen());
        chooser.findViewById(R.id.moa_chooseperson_opterator_iv).performClick();
        // Entry 2 loads the user's address-book groups in the background, so the list count is
        // polled.
        clickPopup(2);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list(chooser).getAdapter().getCount() == 1; // only zhangwei's group
            }
        });
        clickRow(list(chooser), "常用联系人");
        // Opening the 常用联系人 group loads its two members in the background as well; picking 王强 and
        // confirming returns only him.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list(chooser).getAdapter().getCount() == 2;
            }
        });
        clickRow(list(chooser), "王强");
        chooser.getNbBar().nbRightText.performClick();
        assertEquals("[receiver:王强]", chosen.toString());
    }
}
