package com.veltano.planety;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.core.content.FileProvider;

import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Map;

/** The game's side in tests: what UnitySendMessage sent, and the screens MainActivity opens. */
final class Game {
    private Game() {}

    /** The text of the last message sent to the game's method, or null when none was sent. */
    static String sent(String method) {
        String prefix = "AndroidPluginManager." + method + ": ";
        String text = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            if (item.msg.startsWith(prefix)) text = item.msg.substring(prefix.length());
        }
        return text;
    }

    /**
     * FileProvider keeps the folders it resolved in a static cache, which would outlive this test's
     * own storage folders: empty it, as a new process would have it.
     */
    static void freshFileProvider() throws ReflectiveOperationException {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Opens the screen the parent started last, as the system would. */
    static <T extends Activity> T open(Activity parent, Class<T> screen) {
        Intent intent = shadowOf(parent).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Hands the finished screen's result back to the parent that started it. */
    static void finish(Activity parent, Activity screen) {
        shadowOf(parent).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }
}
