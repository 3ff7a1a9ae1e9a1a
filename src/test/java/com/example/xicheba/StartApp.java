/*
 * Runs the app under Robolectric. It starts the stub servers through TestSupport, then follows
 * activity launches from the launcher intent and prints each screen's visible text. Each step
 * builds and sets up the activity named by the current intent, then takes the next activity that
 * activity starts. When none starts by itself, the test taps the first visible button and waits
 * again. The walk ends at Main_HomeActivity, after six steps, or when no next intent appears.
 */
package com.example.xicheba;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: the stub servers on this machine, then the app from its launcher
 * activity, walking launch → guide → welcome → home and printing what each screen shows.
 * Left out of `mvn test`; run with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.startServers();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The limit of 6 steps bounds the walk if screens loop or never reach the home activity.
        for (int step = 0; intent != null && step < 6; step++) {
            Activity activity = Robolectric.buildActivity(intent.getComponent() == null ? null
                    : (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent)
                    .setup().get();
            System.out.println("== " + activity.getClass().getSimpleName());
            print(activity.getWindow().getDecorView(), "   ");
            // Stops at the home screen without waiting for a further launch.
            if (activity.getClass().getSimpleName().equals("Main_HomeActivity")) {
                break;
            }
            intent = next(activity);
            if (intent == null) {
                Button button = firstButton(activity.getWindow().getDecorView());
                if (button != null) {
                    System.out.println("   (tap \"" + button.getText() + "\")");
                    button.performClick();
                    intent = next(activity);
                }
            }
        }
    }

    private static Intent next(Activity activity) throws Exception {
        // A one-element array so the lambda can store the intent it found.
        final Intent[] found = new Intent[1];
        try {
            // An AssertionError from waitFor is taken to mean no activity was started, and becomes
            // null.
            TestSupport.waitFor(() -> (found[0] = shadowOf(activity).getNextStartedActivity()) != null);
        } catch (AssertionError e) {
            return null;
        }
        return found[0];
    }

    private static Button firstButton(View view) {
        // Searches depth-first with children in order, so the first shown button in view-tree
        // order is chosen.
        if (view instanceof Button && view.isShown()) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button b = firstButton(((ViewGroup) view).getChildAt(i));
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Text views with text print that text; other views print their content description if
        // they have one, so described images still appear.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view.getContentDescription() != null) {
            System.out.println(indent + view.getClass().getSimpleName() + " [" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
