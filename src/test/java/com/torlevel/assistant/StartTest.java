/*
 * Runs two launch checks, each after starting the backend stub. The first follows LauncherActivity
 * to MainActivity, then checks the five tab specs, the logged-out header, and a key press reaching
 * the focused view. The second sets up each tab activity on its own, outside the TabHost, and
 * checks that none of them finishes at once.
 */
package com.torlevel.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.torlevel.assistant.activity.AssignmentActivity;
import com.torlevel.assistant.activity.HomeActivity;
import com.torlevel.assistant.activity.LauncherActivity;
import com.torlevel.assistant.activity.MainActivity;
import com.torlevel.assistant.activity.MallActivity;
import com.torlevel.assistant.activity.ManagementActivity;
import com.torlevel.assistant.activity.MpActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @Test
    public void launcherRecordsTheScreenAndOpensMainWithFiveTabs() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // LauncherActivity stores the screen size in a static array during setup, so both values
        // must be positive once setup has run.
        assertTrue(LauncherActivity.resolution[0] > 0 && LauncherActivity.resolution[1] > 0);
        // The launcher finishes itself after it starts MainActivity.
        assertTrue(launcher.isFinishing());
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Robolectric's TabHost keeps the specs: each carries its label and the tab activity.
        TabHost host = main.findViewById(android.R.id.tabhost);
        int[] labels = { R.string.main_home, R.string.main_category, R.string.main_privilege,
                R.string.main_search, R.string.main_management };
        Class<?>[] activities = { HomeActivity.class, MpActivity.class, MallActivity.class,
                AssignmentActivity.class, ManagementActivity.class };
        for (int i = 0; i < 5; i++) {
            // Specs are tagged with their index as a string ("0" to "4"), and the labels and
            // activities arrays list the tabs in that same order.
            TabHost.TabSpec spec = shadowOf(host).getSpecByTag("" + i);
            TextView label = shadowOf(spec).getIndicatorAsView().findViewById(R.id.tx_main_tab);
            assertEquals(main.getString(labels[i]), label.getText().toString());
            assertEquals(activities[i].getName(), shadowOf(spec).getContentAsIntent().getComponent().getClassName());
        }
        // The first tab is selected after setup.
        assertEquals(0, host.getCurrentTab());
        // With no session, the nickname field shows the login prompt.
        assertEquals("立即登录", ((TextView) main.findViewById(R.id.primary_tv_nickname)).getText().toString());
        // keys other than back reach the focused view: enter taps the sign button
        View sign = main.findViewById(R.id.btn_sign);
        // The button must be focusable in touch mode, or requestFocus fails under Robolectric's
        // touch mode.
        sign.setFocusableInTouchMode(true);
        assertTrue(sign.requestFocus());
        // Both down and up are sent, because a view clicks on the enter key's release.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals("签到需要登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachTabActivityOpensOnItsOwn() {
        Class<?>[] tabs = { HomeActivity.class, MpActivity.class, MallActivity.class,
                AssignmentActivity.class, ManagementActivity.class };
        for (Class<?> tab : tabs) {
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.buildActivity((Class<Activity>) tab).setup().get();
            assertNotNull(activity.getWindow().getDecorView());
            // The class name in the message tells which tab activity finished.
            assertFalse(tab.getSimpleName(), activity.isFinishing());
        }
    }
}
