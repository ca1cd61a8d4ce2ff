/*
 * Walks the app's screens outside a test suite. main sets default system properties, starts the
 * replacement server and runs the nested Run test through JUnitCore, exiting with 1 on failure.
 * Run resolves the launcher activity from the manifest and then repeats a cycle: open the screen,
 * advance the main looper, start any requested services, and print the visible texts of the screen
 * and of dialogs not printed before. It then waits for the next started activity. The walk ends
 * when none starts within NEXT_SCREEN_MILLIS or after MAX_SCREENS screens.
 */
package launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import replacement.server.ReplacementServer;

/**
 * Starts the app under Robolectric: the replacement server, the Application named in the
 * manifest, then the manifest's MAIN/LAUNCHER screen and each screen it goes on to start, printing
 * each screen's class and the texts its views (and dialogs) show.
 *
 * mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=launch.StartApp
 */
public class StartApp {

    /** How long to wait for a screen to start the next one. */
    private static final long NEXT_SCREEN_MILLIS = 8000;
    /**
     * Caps the walk, so screens that keep starting one another still end it after 20.
     */
    private static final int MAX_SCREENS = 20;

    public static void main(String[] args) {
        // setIfAbsent only fills in defaults, so a -D value given on the command line takes
        // precedence.
        setIfAbsent("robolectric.usePreinstrumentedJars", "false");
        // jdk.net.hosts.file makes the JDK resolve host names from this file, a path relative to
        // the working directory.
        setIfAbsent("jdk.net.hosts.file", "stubs/hosts");
        ReplacementServer.startOnce();
        // Running just Run.run through JUnit lets RobolectricTestRunner provide the Android
        // environment that a plain main method lacks.
        Result result = new JUnitCore().run(Request.method(Run.class, "run"));
        for (Failure failure : result.getFailures()) {
            System.out.println("The run stopped: " + failure.getMessage());
            failure.getException().printStackTrace(System.out);
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private static void setIfAbsent(String key, String value) {
        if (System.getProperty(key) == null) {
            System.setProperty(key, value);
        }
    }

    /** The run itself, inside Robolectric's Android. */
    @RunWith(RobolectricTestRunner.class)
    public static class Run {

        @Test
        public void run() {
            // Frames run only when the clock moves, so endless animations (the login splash) can't
            // keep the main looper busy forever.
            ShadowChoreographer.setPaused(true);
            Application app = RuntimeEnvironment.getApplication();
            System.out.println("Application: " + app.getClass().getName());

            // setPackage limits the query to this app's own activities.
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
            if (launchers.isEmpty()) {
                throw new AssertionError("the manifest names no MAIN/LAUNCHER activity");
            }
            // With several launcher activities the first match is used; an explicit component lets
            // open() load the class by name.
            main.setClassName(app, launchers.get(0).activityInfo.name);

            // ShadowDialog keeps listing dialogs from earlier screens, so this list stops any
            // dialog being printed twice.
            List<Dialog> seenDialogs = new ArrayList<Dialog>();
            Intent next = main;
            for (int screens = 0; next != null && screens < MAX_SCREENS; screens++) {
                Activity activity = open(next);
                System.out.println();
                System.out.println("Screen: " + activity.getClass().getName());
                // Moves the looper clock 500 ms so work posted or delayed during setup has run
                // before texts are read.
                runFrames(500);
                startServices(app);
                printTexts(activity.getWindow().getDecorView(), "  ");
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    if (!seenDialogs.contains(dialog) && dialog.isShowing()) {
                        seenDialogs.add(dialog);
                        System.out.println("  Dialog:");
                        printTexts(dialog.getWindow().getDecorView(), "    ");
                    }
                }
                // A null result ends the loop.
                next = waitForNextScreen(app, activity);
            }
            System.out.println();
            System.out.println("No further screen was started.");
        }

        @SuppressWarnings("unchecked")
        private static Activity open(Intent intent) {
            try {
                // Only intents with a component get here: main was given one and waitForNextScreen
                // returns no other kind.
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                return Robolectric.buildActivity(type, intent).setup().get();
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }

        /** Creates and starts the services the app asked for, as Android would. */
        @SuppressWarnings("unchecked")
        private static void startServices(Application app) {
            Intent intent;
            // Drains every recorded start request, including any queued by a service started
            // earlier in this loop.
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                try {
                    Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                    // Robolectric records startService without running the service, so it is
                    // created and given one start command here, always with start id 1.
                    Robolectric.buildService(type, intent).create().startCommand(0, 1);
                    System.out.println("  (service started: " + type.getName() + ")");
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }
        }

        private static Intent waitForNextScreen(Application app, Activity activity) {
            long end = System.currentTimeMillis() + NEXT_SCREEN_MILLIS;
            while (System.currentTimeMillis() < end) {
                // Each turn moves the looper clock 16 ms, about one frame, then sleeps 20 ms of
                // real time so worker threads can post results; the deadline is measured in
                // wall-clock time.
                runFrames(16);
                startServices(app);
                // Starts made through the activity are recorded on its shadow and others on the
                // application's, so both are checked, the activity first.
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next == null) {
                    next = shadowOf(app).getNextStartedActivity();
                }
                // An intent without a component has already been taken off the queue, so it is
                // dropped and the wait goes on.
                if (next != null && next.getComponent() != null) {
                    return next;
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    // An interrupt ends the walk as if no further screen came.
                    return null;
                }
            }
            return null;
        }

        private static void runFrames(long millis) {
            // idleFor moves the looper's clock forward and runs the tasks due within that span;
            // with the choreographer paused, this is also what lets frames run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        }

        private static void printTexts(View view, String indent) {
            // GONE and INVISIBLE views are skipped along with their whole subtree.
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            // EditText is tested before TextView because it is a subclass: it prints its text in
            // brackets, or its hint when empty.
            if (view instanceof EditText) {
                EditText edit = (EditText) view;
                if (edit.getText().length() > 0) {
                    System.out.println(indent + "[" + edit.getText() + "]");
                } else if (edit.getHint() != null) {
                    System.out.println(indent + "[" + edit.getHint() + "]");
                }
            } else if (view instanceof TextView) {
                CharSequence text = ((TextView) view).getText();
                // Whitespace-only texts are left out.
                if (text != null && text.toString().trim().length() > 0) {
                    System.out.println(indent + text);
                }
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    printTexts(group.getChildAt(i), indent);
                }
            }
        }
    }
}
