/*
 * Checks how ResponseHandler sorts a JSON reply envelope into the callbacks it is given, first by
 * the ReturnInfo code and then by the BusinessInfo code. It also checks what the handler writes
 * into the screen's tvStatus view when those callbacks are null. Each test builds a ConfigActivity
 * as the host screen. handle wraps one reply in a new handler whose callbacks append to calls, so
 * the order of calls records which path each reply took.
 */
package com.quaralia.frame.support;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaralia.frame.core.app.BaseActivity;
import com.quaralia.xzrd.actys.ConfigActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResponseHandlerTest {

    BaseActivity activity;
    final List<String> calls = new ArrayList<String>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(ConfigActivity.class).setup().get();
    }

    /**
     * Builds an envelope whose two codes are the arguments. Each code carries its own description,
     * so the output shows which one was used.
     */
    static JsonObject reply(String returnCode, String businessCode) {
        return JsonParser.parseString("{\"ReturnInfo\":{\"Code\":\"" + returnCode + "\",\"Description\":\"server down\"},"
                + "\"BusinessInfo\":{\"Code\":\"" + businessCode + "\",\"Description\":\"refused\"},\"UserArea\":{}}").getAsJsonObject();
    }

    void handle(JsonObject response, boolean withCallbacks) {
        new ResponseHandler(activity, response,
                new ResponseHandler.BusinessOkCallback() {
                    public void deal() {
                        calls.add("ok");
                    }
                },
                withCallbacks ? new ResponseHandler.MessageCallback() {
                    public void deal(String msg) {
                        calls.add("message " + msg);
                    }
                } : null,
                withCallbacks ? new ResponseHandler.NoDataCallback() {
                    public void deal() {
                        calls.add("nodata");
                    }
                } : null,
                withCallbacks ? new ResponseHandler.FailCallback() {
                    public void deal() {
                        calls.add("fail");
                    }
                } : null).handleResponse();
    }

    @Test
    public void eachEnvelopeReachesItsCallback() {
        handle(null, true);
        handle(reply("0", "1"), true);
        handle(reply("1", "0"), true);
        handle(reply("1", "1"), true);
        // Traced in call order: the null reply goes to NoDataCallback, ReturnInfo 0 goes to
        // FailCallback, ReturnInfo 1 with Business 0 goes to MessageCallback with the business
        // description "refused", and both codes 1 go to the ok callback.
        assertEquals("[nodata, fail, message refused, ok]", calls.toString());
    }

    @Test
    public void withoutCallbacksTheScreenShowsTheStatus() {
        handle(null, false);
        // With no callbacks, a null reply puts the network-failure text in tvStatus.
        assertEquals("网络不给力啊", statusText());
        handle(reply("0", "1"), false);
        // ReturnInfo code 0 puts the ReturnInfo description, not the business one, into tvStatus.
        assertEquals("server down", statusText());
    }

    String statusText() {
        // The view is looked up again on each call, so it shows the text left by the most recent
        // handle.
        View status = activity.findViewById(com.quaralia.frame.R.id.tvStatus);
        return ((TextView) status).getText().toString();
    }
}
