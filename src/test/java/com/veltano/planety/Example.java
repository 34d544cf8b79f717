/*
 * Replays calls to MainActivity listed on the command line and prints what they produce. find
 * picks a declared method by name and argument count, and convert parses each word into its
 * parameter's type before the call is invoked. After each call, printMessages prints only the
 * UnitySendMessage log lines that are new. openScreens then opens every in-package activity that
 * was started, recursing into the screens those start, and hands each finished screen's result
 * back to its parent.
 */
package com.veltano.planety;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * Plays the game's part: starts MainActivity, calls the methods named in the system property
 * "calls" ("Method,arg,arg;Method,arg"), and prints what each returns, sends to the game and opens.
 * mvn -q test -Dtest=Example -Dcalls="GetRunTest,5;GetAppPath;GetBuildVersion"
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * Index of the first UnityPlayer log line not yet printed. It persists across calls, so each
     * message is printed exactly once.
     */
    private int logsSeen = 0;

    @Test
    public void run() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without the property the list holds one empty call, which the next line skips.
        for (String call : System.getProperty("calls", "").split(";")) {
            if (call.trim().isEmpty()) continue;
            // The -1 limit keeps trailing empty words, so "Method,a," passes an empty string as
            // its last argument.
            String[] words = call.trim().split(",", -1);
            // Overloads are told apart only by argument count, and the first declared match found
            // is used.
            Method method = find(words[0], words.length - 1);
            Class<?>[] types = method.getParameterTypes();
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                args[i] = convert(types[i], words[i + 1]);
            }
            method.setAccessible(true);
            Object result = method.invoke(main, args);
            System.out.println("> " + call.trim());
            if (method.getReturnType() != void.class) {
                // Array results, such as a contact list, are printed element by element.
                System.out.println("returned: " + (result instanceof Object[] ? Arrays.toString((Object[]) result) : result));
            }
            printMessages();
            openScreens(main);
        }
    }

    private static Method find(String name, int count) {
        for (Method method : MainActivity.class.getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == count) return method;
        }
        throw new IllegalArgumentException("MainActivity has no " + name + " with " + count + " arguments");
    }

    private static Object convert(Class<?> type, String word) {
        // Parameters that are not one of these primitives receive the word as a String.
        if (type == int.class) return Integer.parseInt(word);
        if (type == long.class) return Long.parseLong(word);
        if (type == float.class) return Float.parseFloat(word);
        if (type == double.class) return Double.parseDouble(word);
        if (type == boolean.class) return Boolean.parseBoolean(word);
        return word;
    }

    private void printMessages() {
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(UnityPlayer.TAG);
        for (; logsSeen < logs.size(); logsSeen++) {
            System.out.println("UnitySendMessage " + logs.get(logsSeen).msg);
        }
    }

    /** Opens each screen the activity started; a screen that finishes hands its result back. */
    private void openScreens(Activity parent) throws Exception {
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(parent).getNextStartedActivityForResult()) != null) {
            Intent intent = started.intent;
            System.out.println("intent: " + intent + " extras " + intent.getExtras());
            // Intents for other packages, or with no component, are printed but not opened.
            if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(parent.getPackageName())) continue;
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity child = Robolectric.buildActivity(screen, intent).setup().get();
            System.out.println("screen: " + screen.getSimpleName() + " opened");
            // Recursing first lets a child's own screens open and hand back their results before
            // the child is checked for finishing.
            openScreens(child);
            if (child.isFinishing()) {
                System.out.println("screen: " + screen.getSimpleName() + " closed");
                // The result is returned to the parent only once the child has finished, and then
                // any messages it caused are printed.
                shadowOf(parent).receiveResult(intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
                printMessages();
            }
        }
    }
}
