/*
 * Robolectric test that sets up the splash activity and advances the main looper's clock by two
 * seconds so that its delayed work runs. It then checks that the splash started MainActivity and
 * is finishing. Finally it builds MainActivity from that same intent and checks that one visible
 * text on it is exactly "应用".
 */
package com.quaralia.xzrd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.quaralia.xzrd.actys.InitActivity;
import com.quaralia.xzrd.actys.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashThenMainScreenWithItsTabs() {
        ActivityController<InitActivity> splash = Robolectric.buildActivity(InitActivity.class).setup();
        // idleFor moves the main looper's clock forward and runs tasks posted with delays of up to
        // two seconds. If nothing is started by then, next is null and the next line throws.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        // Building from next hands MainActivity the intent the splash sent, extras included.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        List<String> texts = Screens.texts(main);
        System.out.println(texts);
        // The text list is the failure message, so a failing run shows every text that was found.
        assertTrue(texts.toString(), texts.contains("应用"));
    }
}
