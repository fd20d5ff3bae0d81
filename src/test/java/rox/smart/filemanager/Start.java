/*
 * Launches the app's manifest launcher activity under Robolectric, waits for it to start another
 * screen, then builds that screen and prints what it shows. The launcher is found through the
 * package manager and set up, which posts its timers and callbacks. The main looper is then
 * polled, with real sleeps so background threads can post back, until the shadow records a started
 * intent. That intent is only recorded, so its activity is built by hand. Its decor view is then
 * walked depth-first, printing visible texts and content descriptions.
 */
package rox.smart.filemanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts the app in its host here, Robolectric: runs the manifest's launcher activity, lets the
 * splash finish and prints the screen it lands on with the texts it shows. Run by the README's
 * start command; not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // setPackage limits resolution to this app, so get(0) picks its own launcher activity; an
        // empty result would throw here rather than start anything else.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0).get(0);
        Activity activity = Robolectric.buildActivity(
                Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        System.out.println("Started: " + activity.getClass().getSimpleName());
        Intent next = null;
        // At most 200 rounds: each sleeps 50 ms of real time, then advances the main looper by 500
        // ms of virtual time. That caps the wait at about 10 s real and 100 s virtual.
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            next = shadowOf(activity).getNextStartedActivity();
        }
        if (next == null) {
            System.out.println("Still on " + activity.getClass().getSimpleName());
            return;
        }
        // Robolectric only records the started intent, so the next screen is created here from the
        // intent's component class name and given the same intent.
        Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        System.out.println("Reached: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    /**
     * An invisible view returns before its children are visited, so a hidden group hides its whole
     * subtree. A TextView with text prints the text; anything else, including a TextView with
     * empty text, falls back to its content description in brackets.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view.getContentDescription() != null) {
            System.out.println("  [" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
