/*
 * Tests the diary edit screen under Robolectric. Each test asks MainActivity to open the screen
 * with a text, an anchor letter, a track index, a start position and a character limit. It opens
 * the started activity through Game and works the views. It then hands the screen's result back
 * and reads what CallbackDiaryEditView received. Answers are pipe-separated: done carries the
 * anchor, the text, the track index and the position in milliseconds, while close carries only the
 * track and the position. setUp registers the four tracks so the screen's media player can load
 * them.
 */
package com.veltano.planety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DiaryEditActivityTest {
    /**
     * Names of the files the screen is expected to load from the bgm folder. Each one is
     * registered in setUp, so the shadow player knows its duration.
     */
    private static final String[] TRACKS = {"1_Arms_of_Heaven", "5_If_You_Close_Your_Eyes_I_m_Still_With_You",
            "4_Beneath_the_Moonlight", "10_Angels_Dream"};
    /**
     * The duration given to every track. The wrap test idles one second past it.
     */
    private static final int TRACK_MSEC = 60000;

    private MainActivity main;

    @Before
    public void setUp() {
        for (String track : TRACKS) {
            // The path must match the one the screen builds exactly, or the shadow player has no
            // media info for it.
            String path = Environment.getExternalStorageDirectory().getPath() + "/._planet/bgm/" + track + ".mp3";
            // MediaInfo takes the duration and a preparation delay of 0, so preparing completes
            // without advancing the clock.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(TRACK_MSEC, 0));
        }
        // MainActivity is built once per test, and each edit call opens a fresh screen from it.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private DiaryEditActivity edit(String text, String anchor, String bgm, String msec, int maxTxt) {
        // The done button label comes fourth and the tempsave label last. The first test expects
        // tempsave to stay hidden anyway.
        main.StartDiaryEditView(text, anchor, bgm, msec, "OK", maxTxt, "Save");
        // Opens the activity MainActivity started most recently, so each call must come directly
        // after StartDiaryEditView.
        return Game.open(main, DiaryEditActivity.class);
    }

    private static int anchorDrawable(DiaryEditActivity edit, int button) {
        // A button's state is identified by the drawable resource its background was created from.
        // For example, native_anchor_c_on means the center anchor is selected.
        return shadowOf(edit.findViewById(button).getBackground()).getCreatedFromResId();
    }

    private static String count(DiaryEditActivity edit) {
        // The label reads length over limit, for example 5/100.
        return ((TextView) edit.findViewById(R.id.lbl_count)).getText().toString();
    }

    /** The answer starts with the prefix and gives a position within a second past msec. */
    private static void assertPlayedFrom(String prefix, int msec) {
        // Game.sent keeps only the latest CallbackDiaryEditView message, so earlier answers in the
        // same test are overwritten.
        String answer = Game.sent("CallbackDiaryEditView");
        assertTrue(answer, answer.startsWith(prefix));
        // The position is whatever follows the prefix. The window accepts a player that has
        // advanced by less than a second since it started.
        int position = Integer.parseInt(answer.substring(prefix.length()));
        assertTrue(answer, position >= msec && position < msec + 1000);
    }

    @Test
    public void editsTextAndAnchorWithMusicAndAnswersDone() {
        DiaryEditActivity edit = edit("hello", "c", "1", "1500", 100);
        EditText text = edit.findViewById(R.id.edit_view);
        assertEquals("hello", text.getText().toString());
        // "hello" has 5 characters against a limit of 100.
        assertEquals("5/100", count(edit));
        // Anchor c centers the text horizontally, so only the horizontal bits of the gravity are
        // compared.
        assertEquals(Gravity.CENTER_HORIZONTAL, text.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(R.drawable.native_anchor_c_on, anchorDrawable(edit, R.id.btn_anchor_center));
        assertEquals(R.drawable.native_anchor_l_off, anchorDrawable(edit, R.id.btn_anchor_left));
        assertEquals("OK", ((Button) edit.findViewById(R.id.btn_done)).getText().toString());
        assertEquals(View.GONE, edit.findViewById(R.id.btn_tempsave).getVisibility());

        text.setText("hello world");
        assertEquals("11/100", count(edit));
        edit.findViewById(R.id.btn_anchor_right).performClick();
        // The right anchor sets END, which is relative gravity, so the relative mask is used
        // instead of the absolute one.
        assertEquals(Gravity.END, text.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
        assertEquals(R.drawable.native_anchor_r_on, anchorDrawable(edit, R.id.btn_anchor_right));
        assertEquals(R.drawable.native_anchor_c_off, anchorDrawable(edit, R.id.btn_anchor_center));

        edit.findViewById(R.id.btn_done).performClick();
        assertTrue(edit.isFinishing());
        // MainActivity only gets the answer once the result is handed back. The answer carries the
        // edited text, the new anchor r, track 1 and a position starting at 1500.
        Game.finish(main, edit);
        assertPlayedFrom("done|r|hello world|1|", 1500);
    }

    @Test
    public void unknownAnchorShowsAndAnswersLeftAndNoMusicAnswersZero() {
        // Anchor x is not one of l, c or r, and track -1 means no music. Both cases are checked on
        // the same screen.
        DiaryEditActivity edit = edit("", "x", "-1", "0", 100);
        assertEquals(R.drawable.native_anchor_l_on, anchorDrawable(edit, R.id.btn_anchor_left));
        edit.findViewById(R.id.btn_done).performClick();
        Game.finish(main, edit);
        // Without music the position is exactly 0, so the whole answer can be compared as one
        // string.
        assertEquals("done|l||-1|0", Game.sent("CallbackDiaryEditView"));
    }

    @Test
    public void countShowsInfinityPast2000AndInputIsCapped() {
        // A limit of 5000 is above 2000, so the label shows infinity instead of the number.
        assertEquals("3/∞", count(edit("abc", "l", "-1", "0", 5000)));
        DiaryEditActivity capped = edit("abc", "l", "-1", "0", 3);
        ((EditText) capped.findViewById(R.id.edit_view)).append("def");
        assertEquals("abc", ((EditText) capped.findViewById(R.id.edit_view)).getText().toString());
        assertEquals("3/3", count(capped));
    }

    @Test
    public void lastTrackWrapsToTheFirstAndBackAnswersClose() {
        DiaryEditActivity edit = edit("", "l", "3", "0", 100);
        // Idling 61000 ms lets track 3 end at 60000, after which playback moves on to track 0 and
        // runs for about 1000 ms. That is why the answer is close|0| at roughly 1000.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(TRACK_MSEC + 1000));
        edit.findViewById(R.id.btn_back).performClick();
        Game.finish(main, edit);
        assertPlayedFrom("close|0|", 1000);

        DiaryEditActivity again = edit("", "l", "2", "500", 100);
        // The system back key answers close just as the back button does, starting from track 2 at
        // 500 ms.
        again.onBackPressed();
        Game.finish(main, again);
        assertPlayedFrom("close|2|", 500);
    }

    @Test
    public void rotationReleasesTheMusicOfTheOldScreen() throws Exception {
        main.StartDiaryEditView("", "l", "0", "0", "OK", 100, "Save");
        ActivityController<DiaryEditActivity> edit = Robolectric.buildActivity(DiaryEditActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup();
        // The player field is private, so reflection reads it to compare the instances before and
        // after recreation.
        Field audioPlayer = DiaryEditActivity.class.getDeclaredField("audioPlayer");
        audioPlayer.setAccessible(true);
        MediaPlayer old = (MediaPlayer) audioPlayer.get(edit.get());
        // Recreating destroys the old screen, and its player must reach the END state. The new
        // screen must be playing on a player of its own.
        edit.recreate();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(old).getState());
        assertTrue(((MediaPlayer) audioPlayer.get(edit.get())).isPlaying());
    }
}
