/*
 * Checks how MainActivity imports a viewed backup file, a gallery pick and a camera photo, using
 * real files on Robolectric's emulated external storage. Each test launches the activity and,
 * where the activity starts another one, plays that activity by feeding a result back through the
 * shadow. It then checks the files left on disk, the paths passed to the media scanner and the
 * answer read back through Game.sent for "FinishedLoadImage". Gallery and media tests register
 * MediaStoreProvider first so the activity's content queries reach its in-memory tables. Camera
 * tests create a FileProvider first, because the capture intent's output URI is expected under
 * that provider's authority.
 */
package com.veltano.planety;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class MainActivityFilesTest {
    private static MainActivity launch(Intent intent) {
        // setup() takes the activity through create, start and resume, so whatever it does with
        // the launch intent has already happened when this returns.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static File write(File file, byte[] bytes) throws Exception {
        // Parent folders are created first so the write cannot fail on a missing directory; an
        // existing file is overwritten.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return file;
    }

    private static File diary(MainActivity main) {
        // Imports need their target folder to exist: the test with "/missing/", which is never
        // created, expects an empty answer.
        File folder = new File(main.GetAppPath() + "/diary/");
        folder.mkdirs();
        return folder;
    }

    @Test
    public void viewingABackupFileCopiesItIntoTheBackupFolder() throws Exception {
        // The file sits in Download, outside any backup folder and outside the app's data, so it
        // is expected to be copied under the same name into _planet_backup below the app path.
        File backup = write(new File(Environment.getExternalStorageDirectory(), "Download/my.planet"), new byte[]{1, 2, 3});
        MainActivity main = launch(new Intent(Intent.ACTION_VIEW, Uri.fromFile(backup)));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(main.GetAppPath() + "/_planet_backup/my.planet").toPath()));
    }

    @Test
    public void plainStartAndFilesInBackupOrAppDataAreNotCopied() throws Exception {
        // A plain MAIN start must not create the backup folder, and the same File is checked again
        // after both VIEW launches below.
        MainActivity plain = launch(new Intent(Intent.ACTION_MAIN));
        File backups = new File(plain.GetAppPath() + "/_planet_backup");
        assertFalse(backups.exists());
        // A file already inside a folder named _planet_backup, and one under the app's own data
        // directory, are both expected to be left where they are.
        File inBackup = write(new File(Environment.getExternalStorageDirectory(), "_planet_backup/old.planet"), new byte[1]);
        launch(new Intent(Intent.ACTION_VIEW, Uri.fromFile(inBackup)));
        File inData = write(new File(plain.getApplicationInfo().dataDir, "files/own.planet"), new byte[1]);
        launch(new Intent(Intent.ACTION_VIEW, Uri.fromFile(inData)));
        assertFalse(backups.exists());
    }

    @Test
    public void galleryPhotoIsImportedResizedAndScanned() throws Exception {
        MediaStoreProvider media = MediaStoreProvider.register();
        // A 4096 x 1100 picture is expected back as 2048 x 550: both sides are halved, which keeps
        // the aspect ratio (1100 / 2 = 550).
        long id = media.addImage(new File(Environment.getExternalStorageDirectory(), "DCIM/wide.jpg"), 4096, 1100, "1", "DCIM", 1);
        MainActivity main = launch(null);
        File folder = diary(main);
        // Only the target folder matters here; the remaining string arguments are passed empty.
        main.GetPhotoFromGallery("/diary/", false, "", "", "", "", "", "", "", "");
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

        shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id))));
        String answer = Game.sent("FinishedLoadImage");
        // The whole answer must be the file name (regal_, digits, n0, .jpg), then width and
        // height, all separated by '|'.
        Matcher m = Pattern.compile("(regal_\\d+n0\\.jpg)\\|2048\\|550").matcher(answer);
        assertTrue(answer, m.matches());
        // The folder must hold only the imported file, so any temporary copy made during the
        // import has to be gone.
        assertArrayEquals(new String[]{m.group(1)}, folder.list());
        Bitmap imported = BitmapFactory.decodeFile(new File(folder, m.group(1)).getPath());
        assertEquals(2048, imported.getWidth());
        assertEquals(550, imported.getHeight());
        // A tmpgal_ path under the folder must have been passed to the scanner, as well as the
        // final imported file.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().stream().anyMatch(path -> path.startsWith(folder.getPath() + "/tmpgal_")));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(new File(folder, m.group(1)).getPath()));
    }

    @Test
    public void pickThatCannotBeSavedOrIsCancelledAnswersEmpty() throws Exception {
        MediaStoreProvider media = MediaStoreProvider.register();
        long id = media.addImage(new File(Environment.getExternalStorageDirectory(), "DCIM/a.jpg"), 40, 30, "1", "DCIM", 1);
        MainActivity main = launch(null);
        // "/missing/" is never created, so the picked image cannot be saved and the answer is
        // expected to be the empty string.
        main.GetPhotoFromGallery("/missing/", false, "", "", "", "", "", "", "", "");
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id))));
        assertEquals("", Game.sent("FinishedLoadImage"));

        main.GetPhotoFromGallery("/diary/", false, "", "", "", "", "", "", "", "");
        // A cancelled pick carries no data intent and must also give an empty answer.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("", Game.sent("FinishedLoadImage"));
    }

    /** Plays the camera: writes a photo with that EXIF orientation where the capture intent says. */
    private static String takePhoto(MainActivity main, int orientation) throws Exception {
        // The test acts as the camera app: it takes the capture intent, writes the photo itself
        // and reports the result.
        main.GetPhotoFromCamera("/diary/");
        Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The output URI must use the app's FileProvider authority; its last segment is the file
        // name inside the diary folder, e.g. tmpcam_123.jpg.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.veltano.planety.provider", output.getAuthority());
        File photo = new File(diary(main), output.getLastPathSegment());
        assertTrue(photo.getName(), photo.getName().matches("tmpcam_\\d+\\.jpg"));
        // A 40 x 30 JPEG is written first and the EXIF orientation tag stamped afterwards, so the
        // activity reads the tag from a real image file.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        // The camera result carries no data; the activity is expected to read the photo from the
        // output URI and then delete that temporary file.
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
        assertFalse(photo.exists());
        return Game.sent("FinishedLoadImage");
    }

    @Test
    public void cameraPhotoIsImportedWithItsRotation() throws Exception {
        Game.freshFileProvider();
        Robolectric.buildContentProvider(FileProvider.class).create();
        MainActivity main = launch(null);
        String answer = takePhoto(main, ExifInterface.ORIENTATION_ROTATE_90);
        // Expected answer: recam_ name, then 40|30 exactly as written (not swapped by the
        // rotation), then p and the rotation in degrees.
        Matcher m = Pattern.compile("(recam_\\d+n0\\.jpg)\\|40\\|30\\|p\\|90").matcher(answer);
        assertTrue(answer, m.matches());
        assertArrayEquals(new String[]{m.group(1)}, diary(main).list());
    }

    @Test
    public void exifOrientationsMapToRotations() throws Exception {
        Game.freshFileProvider();
        Robolectric.buildContentProvider(FileProvider.class).create();
        MainActivity main = launch(null);
        // Expected rotation per EXIF orientation, indexed by orientation - 1: 1 and 2 give 0, 3
        // and 4 give 180, 5 and 6 give 90, 7 and 8 give 270; e.g. orientation 6 reads rotations[5]
        // = 90.
        int[] rotations = {0, 0, 180, 180, 90, 90, 270, 270};
        for (int orientation = 1; orientation <= 8; orientation++) {
            // One activity takes all eight photos in turn; only the last field of each answer is
            // checked.
            String answer = takePhoto(main, orientation);
            assertTrue(answer, answer.endsWith("|p|" + rotations[orientation - 1]));
        }
    }

    @Test
    public void scanFileScansUnderTheAppPathAndSaveInsertsIntoPictures() throws Exception {
        MediaStoreProvider media = MediaStoreProvider.register();
        MainActivity main = launch(null);
        // ScanFile gets a path relative to the app path; the scanner is expected to receive the
        // app path with that path appended.
        main.ScanFile("/diary/a.jpg");
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(main.GetAppPath() + "/diary/a.jpg"));

        File image = new File(diary(main), "shot.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(image)) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // SaveImageAndroid11 is private, so it is reached through reflection.
        Method save = MainActivity.class.getDeclaredMethod("SaveImageAndroid11", String.class);
        save.setAccessible(true);
        save.invoke(main, image.getPath());
        // The row's _data holds the path the provider chose for the inserted image, so decoding
        // that path checks that the saved copy kept its 30-pixel width.
        try (Cursor row = media.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_display_name", "relative_path", "mime_type", "_data"}, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertTrue(row.getString(0), row.getString(0).matches("planety_\\d+\\.png"));
            assertEquals(Environment.DIRECTORY_PICTURES, row.getString(1));
            assertEquals("image/png", row.getString(2));
            assertEquals(30, BitmapFactory.decodeFile(row.getString(3)).getWidth());
        }
    }

    @Test
    public void imageAndMediaHelpersWorkOnRealInput() throws Exception {
        MediaStoreProvider media = MediaStoreProvider.register();
        MainActivity main = launch(null);
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/tall.jpg");
        // A 20 x 80 picture, taller than wide.
        long id = media.addImage(photo, 20, 80, "1", "DCIM", 1);
        Uri image = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        assertEquals(photo.getPath(), main.getRealPathFromURI(image));
        // add never fills the orientation column, and the expected orientation is 0.
        assertEquals(0, main.getOrientationImageURI(image));
        assertEquals(".jpg", main.getFileExtension(image));
        assertEquals("image/jpeg", main.getMimeType(image));

        Bitmap decoded = MainActivity.SafeDecodeBitmapFile(photo.getPath());
        assertEquals(20, decoded.getWidth());
        // Resizing to 40 scales the longer side: 80 becomes 40, a factor of 0.5, so 20 becomes 10.
        Bitmap resized = main.resizeBitmapImage(decoded, 40);
        assertEquals(10, resized.getWidth());
        assertEquals(40, resized.getHeight());
        // Rotating by 90 degrees swaps the sides: 10 x 40 becomes 40 x 10.
        Bitmap rotated = MainActivity.GetRotatedBitmap(resized, 90);
        assertEquals(40, rotated.getWidth());
        assertEquals(10, rotated.getHeight());

        File clip = write(new File(Environment.getExternalStorageDirectory(), "Movies/clip.mp4"), new byte[10]);
        // The clip file is 10 zero bytes, so the 640 x 360 read back can only come from the row's
        // width and height columns.
        long video = media.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, clip, 10, 640, 360, "2", "Movies", 1);
        Uri videoUri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, String.valueOf(video));
        assertEquals(640, main.getVideoWidthFromURI(videoUri));
        assertEquals(360, main.getVideoHeightFromURI(videoUri));

        // The retriever shadow reports 320 x 240 and a 2000 ms duration for this path, and holds
        // one frame at 1,000,000 microseconds (one second).
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 1000000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        File thumb = new File(diary(main), "thumb.jpg");
        // A 320 x 240 frame is expected to give a square 96 x 96 thumbnail; only the written
        // file's bounds are read back.
        main.createVideoThumbnail(clip.getPath(), thumb.getPath(), 96);
        BitmapFactory.Options written = new BitmapFactory.Options();
        BitmapFactory.decodeFile(thumb.getPath(), written);
        assertEquals(96, written.outWidth);
        assertEquals(96, written.outHeight);
    }
}
