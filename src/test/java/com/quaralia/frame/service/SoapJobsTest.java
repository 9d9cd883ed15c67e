/*
 * Drives the frame's SOAP login and the connection test against the OA server that TestApplication
 * starts on 127.0.0.1. Both jobs report through callbacks that append to the shared results list.
 * login and testConnection clear that list, start the job, then block in waitForResult, which
 * keeps idling the main looper until a result arrives or ten seconds pass. The assertions then
 * read the session keys held in ConfigStore, or the returned text.
 */
package com.quaralia.frame.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.frame.core.task.SearchCallbacks;
import com.quaralia.frame.core.task.TaskCallback;
import com.quaralia.frame.core.task.TaskResult;
import com.quaralia.frame.support.UserSessionStore;
import com.quaralia.mobileoa.utils.MOABaseInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/** The frame's SOAP login with its session keys, and the connection test, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SoapJobsTest {

    /**
     * Filled only by the callbacks. Each helper clears it first, so get(0) is always the result of
     * the current call.
     */
    final List<Object> results = new ArrayList<Object>();

    void login(String user, String password) throws Exception {
        results.clear();
        UserSessionStore.login(new TaskCallback() {
            public void onTaskResult(int callType, TaskResult result) {
                results.add(result);
            }
        }, user, password);
        waitForResult();
    }

    void waitForResult() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // Loops while nothing has arrived and fails after 10 000 ms. Idling the main looper runs
        // callbacks posted to it, and the 20 ms sleep spaces out the polls.
        while (results.isEmpty()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void soapLoginKeepsTheSessionOnlyForTheRightPassword() throws Exception {
        login("zhangwei", "zw123456");
        assertEquals("5b2d0c1e-3f4a-4c21-9a01-000000000001", ConfigStore.getValue("UserGuid"));
        assertEquals("张伟", ConfigStore.getValue("DisplayName"));
        assertEquals("zhangwei", ConfigStore.getValue("LoginId"));
        // UserGuid and LoginId were set by the good login. After the wrong password both must be
        // empty, so their concatenation is "" and the earlier session is not kept.
        login("zhangwei", "wrong");
        assertEquals("", ConfigStore.getValue("UserGuid") + ConfigStore.getValue("LoginId"));
    }

    String testConnection(String baseUrl) throws Exception {
        results.clear();
        ConnectionTestTask task = new ConnectionTestTask();
        task.baseUrl = baseUrl;
        task.refreshHandler = new SearchCallbacks.SearchListener() {
            public void refresh(Object result) {
                // A null answer is stored as "" so the list still becomes non-empty and
                // waitForResult stops; an unreachable server then compares equal to "".
                results.add(result == null ? "" : result);
            }
        };
        task.start();
        waitForResult();
        return (String) results.get(0);
    }

    @Test
    public void connectionTestAnswersOnlyWhereTheServerIs() throws Exception {
        assertTrue(testConnection(MOABaseInfo.getPlatformURL()).contains("True"));
        // Binding port 0 and closing it at once yields a local port with nothing listening, so the
        // connection attempt is refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        assertEquals("", testConnection("http://127.0.0.1:" + closed.getLocalPort()));
    }
}
