/*
 * Starts the app at InitActivity, lets its delayed work run, then builds whatever activity it
 * starts and clicks each tab of the main screen in turn. After each step it prints the activity's
 * visible texts via Screens.texts. The tab titles come from XZMainTabbarFragment.tabModels.
 */
package com.quaralia.xzrd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.quaralia.frame.R;

import com.quaralia.frame.core.controls.model.TabModel;
import com.quaralia.xzrd.actys.InitActivity;
import com.quaralia.xzrd.frgs.XZMainTabbarFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

/**
 * The start command (README): runs the app from its launcher under Robolectric, against the OA
 * server stand-in and the broker on 127.0.0.1, and prints what each screen it reaches shows.
 * Not part of the test run: mvn -B test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() {
        Activity splash = Robolectric.buildActivity(InitActivity.class).setup().get();
        show(splash);
        // Advancing the paused main looper by two seconds runs the splash screen's delayed tasks,
        // so it starts its next screen.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(classOf(next), next).setup().get();
        show(main);
        TabModel[] tabs = XZMainTabbarFragment.tabModels;
        ViewGroup tabItems = (ViewGroup) main.findViewById(R.id.llTabbar);
        // The i-th child of llTabbar is taken to be the tab described by tabModels[i].
        for (int i = 0; i < tabs.length; i++) {
            tabItems.getChildAt(i).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            System.out.println("-- tab " + tabs[i].title);
            show(main);
        }
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // The checked exception is wrapped so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    static void show(Activity activity) {
        // Pending main-thread work runs first, so the printed texts show the screen's current
        // state.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + Screens.texts(activity));
    }
}
