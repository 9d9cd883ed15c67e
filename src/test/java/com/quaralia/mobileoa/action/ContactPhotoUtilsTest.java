/*
 * Checks how ContactPhotoUtils.checkResult tells a server reply apart from a failure, and which
 * toast it shows for each case. The cases are a good login, a bad password, an unknown method and
 * no reply at all.
 */
package com.quaralia.mobileoa.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.JsonObject;
import com.quaralia.frame.core.storage.config.ConfigStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class ContactPhotoUtilsTest {

    static JsonObject login(String password) {
        JsonObject data = new JsonObject();
        data.addProperty("LoginID", "zhangwei");
        data.addProperty("Password", password);
        // Sends a UserLogin request as zhangwei with the given password and returns the parsed
        // reply.
        return ContactPhotoUtils.request(data, "UserLogin");
    }

    @Test
    public void checkResultTellsEachEnvelopeApart() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(ContactPhotoUtils.checkResult(login("zw123456"), true, context));

        assertFalse(ContactPhotoUtils.checkResult(login("wrong"), true, context));
        assertEquals("密码或验证码不正确", ShadowToast.getTextOfLatestToast());

        // A method name the server does not know still gets a reply, but checkResult rejects it
        // and toasts the method name.
        assertFalse(ContactPhotoUtils.checkResult(ContactPhotoUtils.request(null, "NoSuchMethod"), true, context));
        assertEquals("未知的接口: NoSuchMethod", ShadowToast.getTextOfLatestToast());

        // Binding port 0 picks a free port, and closing the socket leaves nothing listening there,
        // so the login request below cannot connect.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        ConfigStore.setValue("MOAConfigKeys_ip", "127.0.0.1:" + closed.getLocalPort());
        JsonObject noReply = login("zw123456");
        // request returns null when the connection fails, and checkResult turns that null into the
        // network toast.
        assertNull(noReply);
        assertFalse(ContactPhotoUtils.checkResult(noReply, true, context));
        assertEquals("网络不给力啊", ShadowToast.getTextOfLatestToast());
    }
}
