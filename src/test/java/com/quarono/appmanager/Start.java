/*
 * Launches one screen in Robolectric from the app's launch intent. The screen property swaps the
 * target class for another in the activity package. The video property catches the intent that
 * startIntent records on the first screen and opens VideoActivity from it. Then it prints the
 * current screen's class and title, every visible non-empty text in tree order, the latest toast,
 * and whether the activity is finishing. It is run by hand as a single test and makes no
 * assertions.
 */
package com.quarono.appmanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarono.appmanager.activity.VideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in Robolectric as Android would and prints what its screen shows: the launcher
 * activity by default, -Dscreen=WIFIActivity2 for the other Wi-Fi screen, and with -Dvideo=PATH the
 * video screen, which the screen started first opens through VideoActivity.startIntent. Not part of the test run: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The component of the manifest's launcher intent supplies the class to build. The screen
        // property only renames that component, so its value must be a simple class name inside
        // com.quarono.appmanager.activity.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (System.getProperty("screen") != null) {
            intent.setClassName(app, "com.quarono.appmanager.activity." + System.getProperty("screen"));
        }
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        if (System.getProperty("video") != null) {
            VideoActivity.startIntent(activity, System.getProperty("video"));
            // startIntent only records the intent on the first activity's shadow. Building
            // VideoActivity from getNextStartedActivity is what actually opens the screen.
            activity = Robolectric.buildActivity(VideoActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        }
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content));
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (activity.isFinishing()) {
            System.out.println("(the screen closed)");
        }
    }

    private static void print(View view) {
        // A view that is not visible skips its whole subtree, so text inside a GONE or INVISIBLE
        // group is never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
