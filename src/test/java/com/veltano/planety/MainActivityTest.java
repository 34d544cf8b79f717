package com.veltano.planety;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsAndAnswersTheGame() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(5, activity.GetRunTest(5));
        assertEquals(activity.getExternalFilesDir(null).getPath(), activity.GetAppPath());
        assertEquals(35, activity.GetBuildVersion());
    }
}
