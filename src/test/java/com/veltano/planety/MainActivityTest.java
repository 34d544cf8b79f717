/*
 * Starts MainActivity with Robolectric and checks its direct answers to the game, such as the run
 * test echo, build version and storage paths. It also checks that its file-listing calls write
 * each file name to the log under the "plugin" tag.
 */
package com.veltano.planety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static boolean loggedName(String name) {
        // A name counts only when some log message under "plugin" equals "--start name = "
        // followed by that name exactly.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("plugin")) {
            if (item.msg.equals("--start name = " + name)) return true;
        }
        return false;
    }

    @Test
    public void startsAndAnswersStorageCallsOfTheGame() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(5, main.GetRunTest(5));
        assertEquals(35, main.GetBuildVersion());
        // The app path is expected to be the external files directory, and the pictures path its
        // Pictures subdirectory.
        assertEquals(main.getExternalFilesDir(null).getPath(), main.GetAppPath());
        assertEquals(main.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath(), main.GetPicturesPath());

        // top.txt sits at the top level, diary.json inside planet and capture.png inside Planety.
        new File(main.GetAppPath(), "top.txt").createNewFile();
        new File(main.GetAppPath() + "/planet").mkdirs();
        new File(main.GetAppPath() + "/planet/diary.json").createNewFile();
        new File(main.GetAppPath() + "/Planety").mkdirs();
        new File(main.GetAppPath() + "/Planety/capture.png").createNewFile();
        main.LogAppFileList();
        assertTrue(loggedName("top.txt"));
        // LogPlanetFileList("planet") is expected to log capture.png as well, although that file
        // is in the separate Planety folder.
        main.LogPlanetFileList("planet");
        assertTrue(loggedName("diary.json"));
        assertTrue(loggedName("capture.png"));
    }
}
