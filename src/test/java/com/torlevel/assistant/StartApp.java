/*
 * Boots the backend stub, then drives the real start sequence under Robolectric: LauncherActivity
 * is set up first, and the intent it started is used to build MainActivity, which therefore gets
 * the same extras the launcher put in. The launched class, the screen size the launcher stored in
 * its static field, and the visible texts of MainActivity's view tree are printed in that order.
 */
package com.torlevel.assistant;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torlevel.assistant.activity.LauncherActivity;
import com.torlevel.assistant.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): starts the backend stand-in, launches LauncherActivity under
 * Robolectric, follows it to MainActivity and prints the texts the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        TestSupport.startServer();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Robolectric records started activities instead of launching them, so the launcher's
        // intent is taken from its shadow here and passed on.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The resolution array is only read after the launcher's setup, which fills it.
        System.out.println("Started " + next.getComponent().getShortClassName() + ", screen "
                + LauncherActivity.resolution[0] + "x" + LauncherActivity.resolution[1] + ". It shows:");
        print(main.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // Returning before the children leaves out whole hidden subtrees, not just the hidden view
        // itself.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each level of the tree adds two spaces to the indent.
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
