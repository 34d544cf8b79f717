/*
 * Tests the gallery picker flow MainActivity starts. A groups screen lists Recent, Video and one
 * group per bucket with counts, and a grid picker numbers each pick in the order it was tapped.
 * MediaStoreProvider fakes the media store with rows each test adds, and setUp creates the diary
 * folder under the app path, where Done writes the picked files. The done helper walks the whole
 * close-down and returns what CallbackDiaryPickerView received: metas joined by ^. Each meta holds
 * a file name, width, height, p or v, a 0 field, the bucket id, the media id and the group key.
 */
package com.veltano.planety;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class DiaryPickerTest {
    private MainActivity main;
    private MediaStoreProvider media;
    private File folder;

    @Before
    public void setUp() {
        // Registered before MainActivity is built, so every media query from the screens reaches
        // this fake.
        media = MediaStoreProvider.register();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // GetPhotoFromGallery is given /diary/ as its first argument, and the tests expect written
        // picks to land in this folder.
        folder = new File(main.GetAppPath() + "/diary/");
        folder.mkdirs();
    }

    private static File file(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    private long video(String bucketId, String bucketName, long date, byte[] bytes) throws Exception {
        // The date is part of the file name, so two clips in one bucket need different dates.
        File file = file(bucketName + "/clip" + date + ".mp4");
        file.getParentFile().mkdirs();
        // Real bytes are written so that a picked clip can later be compared byte for byte with
        // its copy.
        Files.write(file.toPath(), bytes);
        // Every clip is registered as 640x480, with its size taken from the byte count.
        return media.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file, bytes.length, 640, 480, bucketId, bucketName, date);
    }

    private DiaryPickGroupActivity openGroups(String startMeta) {
        // The literal texts for the notices, the Done label and the Recent and Video titles let
        // the tests tell which toast or title appeared. The last argument is the starting meta.
        main.GetPhotoFromGallery("/diary/", true, "limit", "too big", "video picked", "video", "Done", "Recent", "Video", startMeta);
        return Game.open(main, DiaryPickGroupActivity.class);
    }

    private static DiaryPickerActivity openPicker(DiaryPickGroupActivity groups) {
        DiaryPickerActivity picker = Game.open(groups, DiaryPickerActivity.class);
        // Grid cells are bound asynchronously, so the looper is idled before any cell is looked
        // up.
        idle();
        return picker;
    }

    private static void idle() {
        // One second of main-looper time lets posted loads, binds and the dialog dismissal run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static View cell(DiaryPickerActivity picker, int position) {
        // Only bound view holders exist, so a position that has not been laid out would give null.
        return ((RecyclerView) picker.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tap(DiaryPickerActivity picker, int position) {
        cell(picker, position).performClick();
        idle();
    }

    private static int[] markers(DiaryPickerActivity picker, int count) {
        int[] markers = new int[count];
        for (int i = 0; i < count; i++) {
            ImageView marker = cell(picker, i).findViewById(R.id.image_ui);
            // Each marker is read as the resource its drawable came from. native_0 means not
            // picked, native_N means the Nth pick, and the v forms mark videos, so native_v0 is an
            // unpicked clip.
            markers[i] = shadowOf(marker.getDrawable()).getCreatedFromResId();
        }
        return markers;
    }

    private static String[] groupNames(DiaryPickGroupActivity groups) {
        ListView list = groups.findViewById(R.id.pickgroup_list);
        String[] names = new String[list.getAdapter().getCount()];
        for (int i = 0; i < names.length; i++) {
            // Group names include the item count, for example Camera (2).
            names[i] = ((DiaryPickGroupData) list.getAdapter().getItem(i)).getGroupName();
        }
        return names;
    }

    /** Done: the loading dialog shows, then the picks are written and the game gets their metas. */
    private String done(DiaryPickGroupActivity groups, DiaryPickerActivity picker) {
        picker.findViewById(R.id.btn_picker_done).performClick();
        // The loading dialog is the most recent one shown. It is checked before idling, while the
        // write has not yet run.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertNotNull(loading.findViewById(R.id.progress_iv).getAnimation());
        // After idling, the files have been written, the dialog has been dismissed and the picker
        // has finished.
        idle();
        assertFalse(loading.isShowing());
        assertTrue(picker.isFinishing());
        // The picker's result goes to the groups screen first, which then finishes and passes it
        // on to MainActivity.
        Game.finish(groups, picker);
        assertTrue(groups.isFinishing());
        Game.finish(main, groups);
        return Game.sent("CallbackDiaryPickerView");
    }

    @Test
    public void picksPhotosFromTheRecentGroupAndWritesThemResized() throws Exception {
        long small = media.addImage(file("DCIM/Camera/small.jpg"), 300, 200, "11", "Camera", 100);
        // A 4096x1100 photo is expected back at 2048x550, half of each side with the same aspect.
        // The 300x200 photo keeps its size.
        long big = media.addImage(file("DCIM/Camera/big.jpg"), 4096, 1100, "11", "Camera", 300);
        media.addImage(file("Alpha/a.jpg"), 200, 300, "22", "Alpha", 200);
        video("33", "Movies", 400, new byte[100]);

        DiaryPickGroupActivity groups = openGroups("");
        // Recent and Video come first, then the buckets, here in name order. Recent counts all
        // four items and Video only the clip.
        assertArrayEquals(new String[]{"Recent (4)", "Video (1)", "Alpha (1)", "Camera (2)", "Movies (1)"}, groupNames(groups));
        ImageView thumb = ((ListView) groups.findViewById(R.id.pickgroup_list)).getChildAt(0).findViewById(R.id.group_thumb);
        // The group thumbnail arrives asynchronously. The loop polls up to 100 times, sleeping 20
        // ms and idling on each pass.
        for (int wait = 0; wait < 100 && thumb.getDrawable() == null; wait++) {
            Thread.sleep(20);
            idle();
        }
        assertNotNull(thumb.getDrawable());

        DiaryPickerActivity picker = openPicker(groups);
        assertEquals("Recent (4)", ((TextView) picker.findViewById(R.id.lbl_picker_title)).getText().toString());
        Button done = picker.findViewById(R.id.btn_picker_done);
        // Done stays hidden until at least one item is picked.
        assertEquals(View.GONE, done.getVisibility());
        // Recent runs newest first: the clip (400), big (300), Alpha (200) and small (100).
        // Tapping 1 and then 3 makes big pick 1 and small pick 2, while the clip stays v0.
        tap(picker, 1);
        tap(picker, 3);
        assertArrayEquals(new int[]{R.drawable.native_v0, R.drawable.native_1, R.drawable.native_0, R.drawable.native_2},
                markers(picker, 4));
        assertEquals(View.VISIBLE, done.getVisibility());
        assertEquals("Done", done.getText().toString());

        String metas = done(groups, picker);
        // Metas follow pick order, so big with its scaled size comes before small. Each name ends
        // in n plus the pick index and keeps the source extension.
        Matcher m = Pattern.compile("(regal_\\d+n0\\.jpg)\\|2048\\|550\\|p\\|0\\|11\\|" + big + "\\|recent\\^"
                + "(regal_\\d+n1\\.jpg)\\|300\\|200\\|p\\|0\\|11\\|" + small + "\\|recent").matcher(metas);
        assertTrue(metas, m.matches());
        BitmapFactory.Options written = new BitmapFactory.Options();
        // Only the bounds are decoded, because the test has not set the options to decode pixels.
        BitmapFactory.decodeFile(new File(folder, m.group(1)).getPath(), written);
        assertEquals(2048, written.outWidth);
        assertEquals(550, written.outHeight);
        assertTrue(new File(folder, m.group(2)).isFile());
        // The folder holds exactly the two written picks and nothing else.
        assertEquals(2, folder.list().length);
    }

    @Test
    public void noMediaAnswersEmptyAtOnce() {
        // With no media at all, the groups screen finishes straight away and no picker is opened.
        DiaryPickGroupActivity groups = openGroups("");
        assertTrue(groups.isFinishing());
        Game.finish(main, groups);
        assertEquals("empty", Game.sent("CallbackDiaryPickerView"));
    }

    @Test
    public void backReturnsToTheGroupsAndCloseAnswersNothing() throws Exception {
        media.addImage(file("DCIM/a.jpg"), 20, 20, "11", "Camera", 100);
        DiaryPickGroupActivity groups = openGroups("");
        DiaryPickerActivity picker = openPicker(groups);
        picker.findViewById(R.id.btn_picker_back).performClick();
        Game.finish(groups, picker);
        // Back from the picker finishes only the picker and leaves the groups screen open.
        assertFalse(groups.isFinishing());

        ListView list = groups.findViewById(R.id.pickgroup_list);
        // With no videos the list has no Video entry, so position 1 is the Camera bucket.
        list.performItemClick(null, 1, 1);
        assertEquals("Camera (1)", ((TextView) openPicker(groups).findViewById(R.id.lbl_picker_title)).getText().toString());

        groups.findViewById(R.id.btn_picker_close).performClick();
        Game.finish(main, groups);
        // Closing from the groups screen answers an empty string, which differs from the "empty"
        // answer given when there is no media.
        assertEquals("", Game.sent("CallbackDiaryPickerView"));
    }

    @Test
    public void fivePicksAtMostRenumberedOnRemovalWithVideoAndSizeNotices() throws Exception {
        // Six photos are dated 1 to 6, then a 400,000,000-byte row at date 7 and a clip at date 8.
        // Newest first puts the clip at position 0 and the oversized row at 1.
        for (int i = 1; i <= 6; i++) media.addImage(file("DCIM/p" + i + ".jpg"), 20, 20, "11", "Camera", i);
        media.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file("DCIM/p1.jpg"), 400 * 1000 * 1000, 20, 20, "11", "Camera", 7);
        video("11", "Camera", 8, new byte[10]);
        DiaryPickerActivity picker = openPicker(openGroups(""));

        tap(picker, 0);
        // Tapping the clip shows the video notice and leaves it unpicked.
        assertEquals("video", ShadowToast.getTextOfLatestToast());
        tap(picker, 1);
        assertEquals("too big", ShadowToast.getTextOfLatestToast());
        // Positions 2 to 7 are six photos. The first five become picks 1 to 5, and the sixth is
        // refused with the limit notice and stays native_0.
        for (int position = 2; position <= 7; position++) tap(picker, position);
        assertEquals("limit", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new int[]{R.drawable.native_v0, R.drawable.native_0, R.drawable.native_1, R.drawable.native_2,
                R.drawable.native_3, R.drawable.native_4, R.drawable.native_5, R.drawable.native_0}, markers(picker, 8));

        // Unpicking pick 2 at position 3 shifts the later picks down, so 3, 4 and 5 become 2, 3
        // and 4.
        tap(picker, 3);
        assertArrayEquals(new int[]{R.drawable.native_v0, R.drawable.native_0, R.drawable.native_1, R.drawable.native_0,
                R.drawable.native_2, R.drawable.native_3, R.drawable.native_4, R.drawable.native_0}, markers(picker, 8));
    }

    @Test
    public void startMetaReopensWithTheVideoPickedAndCopiesItOnDone() throws Exception {
        media.addImage(file("DCIM/a.jpg"), 20, 20, "11", "Camera", 100);
        byte[] clip = new byte[5000];
        new Random(1).nextBytes(clip);
        long id = video("33", "Movies", 400, clip);

        // The starting meta names the clip's id with v, bucket 33 and the recent group, so the
        // screens reopen with the clip already picked.
        DiaryPickGroupActivity groups = openGroups(id + "|v|33|recent");
        // Every cursor the groups screen opened must already be closed by this point.
        assertTrue(media.screenCursorsClosed());
        DiaryPickerActivity picker = openPicker(groups);
        assertEquals("Recent (2)", ((TextView) picker.findViewById(R.id.lbl_picker_title)).getText().toString());
        assertArrayEquals(new int[]{R.drawable.native_v1, R.drawable.native_0}, markers(picker, 2));
        assertEquals(View.VISIBLE, picker.findViewById(R.id.btn_picker_done).getVisibility());

        // Once a video is picked, tapping a photo is refused with the video-picked notice and the
        // markers do not change.
        tap(picker, 1);
        assertEquals("video picked", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new int[]{R.drawable.native_v1, R.drawable.native_0}, markers(picker, 2));

        String metas = done(groups, picker);
        // The video keeps the 640x480 size from its media row and the .mp4 extension, and its
        // bytes are copied unchanged.
        Matcher m = Pattern.compile("(regal_\\d+n0\\.mp4)\\|640\\|480\\|v\\|0\\|33\\|" + id + "\\|recent").matcher(metas);
        assertTrue(metas, m.matches());
        assertArrayEquals(clip, Files.readAllBytes(new File(folder, m.group(1)).toPath()));
    }
}
