/*
 * Tests the device-facing calls MainActivity offers the game. These cover migrating the old folder
 * and picking a file through DocumentsProvider, phone, account, contact, network and installed-app
 * queries, sharing intents, and runtime permissions. setUp clears FileProvider's cache, registers
 * FileProvider, and adds a mounted, primary, emulated volume rooted at external storage. The tests
 * shape the system through Robolectric shadows and feed activity results back with receiveResult.
 * They read answers either as return values or through Game.sent.
 */
package com.veltano.planety;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.ContactsContract;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainActivityDeviceTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The cache is cleared before the provider is created, so roots resolved against an
        // earlier test's folders are not reused.
        Game.freshFileProvider();
        // Created from the manifest, so the app's authority can turn files under the app path into
        // content URIs.
        Robolectric.buildContentProvider(FileProvider.class).create();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The volume id primary matches the primary: prefix in DocumentsProvider ids, and its root
        // is the same external storage directory those ids resolve against.
        shadowOf(main.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("primary",
                Environment.getExternalStorageDirectory(), "Internal", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                .setIsPrimary(true).setIsEmulated(true).build());
        // Registers the primary external directory with the shadow environment as well as with the
        // storage manager.
        ShadowEnvironment.addExternalDir("primary");
    }

    private static File external(String path) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        // Each file holds its own relative path as content, so a copy can be checked by reading it
        // back. For example, diary.json contains ._planet/diary.json.
        Files.write(file.toPath(), path.getBytes());
        return file;
    }

    private Intent started() {
        // Consumes the next started intent, so the intents must be read in the order they were
        // started.
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    /** The device's contacts: phone rows in SQLite under the contacts authority. */
    public static class Contacts extends ContentProvider {
        /**
         * create(null) gives an in-memory database, fresh for each provider instance.
         */
        SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            // data1 is the number column of contact data rows, and display_name is the contact's
            // name.
            db.execSQL("CREATE TABLE phones (data1 TEXT, display_name TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Projection, selection, arguments and sort order pass straight through, so whatever
            // the activity asks for is applied by SQLite.
            return db.query("phones", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returning the given URI is enough, because the test never reads the row URI back.
            db.insert("phones", null, values);
            return uri;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void oldPlanetFolderIsFoundAndItsTreeMigrated() throws Exception {
        // The old folder is not found until it contains files. Two files, one of them in a
        // subfolder, make it exist and give the migration a tree to copy.
        assertFalse(main.ExistOldPlanetPath("._planet"));
        external("._planet/diary.json");
        external("._planet/photos/a.jpg");
        assertTrue(main.ExistOldPlanetPath("._planet"));

        // Registered before the picker result arrives, so tree URIs resolve to real files.
        DocumentsProvider.register();
        main.OpenDirectorySelecter("planet");
        Intent picker = started();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        // The picker opens at the folder named by the argument, given as the document id
        // primary:planet.
        assertEquals("content://com.android.externalstorage.documents/document/primary%3Aplanet",
                picker.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI).toString());

        // Cancel answers 0.
        shadowOf(main).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertEquals("0", Game.sent("CallbackSelectedMigrationDirectory"));
        // OK with no URI answers 1.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent());
        assertEquals("1", Game.sent("CallbackSelectedMigrationDirectory"));
        external("Other/x.txt");
        // A tree that is not the old folder answers 3.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(DocumentsProvider.tree("Other")));
        assertEquals("3", Game.sent("CallbackSelectedMigrationDirectory"));

        // With the old folder chosen and read and write granted, the answer is -1. The whole tree,
        // including the photos subfolder, is copied into planet under the app path, and the old
        // folder is deleted through the provider.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(DocumentsProvider.tree("._planet"))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        assertEquals("-1", Game.sent("CallbackSelectedMigrationDirectory"));
        assertEquals("._planet/diary.json", new String(Files.readAllBytes(new File(main.GetAppPath() + "/planet/diary.json").toPath())));
        assertEquals("._planet/photos/a.jpg", new String(Files.readAllBytes(new File(main.GetAppPath() + "/planet/photos/a.jpg").toPath())));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "._planet").exists());
    }

    @Test
    public void pickedFileIsCopiedIntoThePlanetFolder() throws Exception {
        DocumentsProvider.register();
        external("Download/notes.txt");
        main.OpenFileSelecter("planet");
        Intent picker = started();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        assertEquals("text/plain", picker.getType());
        // The copy takes the document's display name, notes.txt, and is placed under planet.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(DocumentsProvider.document("Download/notes.txt")));
        assertEquals("Download/notes.txt", new String(Files.readAllBytes(new File(main.GetAppPath() + "/planet/notes.txt").toPath())));
    }

    @Test
    public void deviceInfoAnswersTheGame() {
        // Without READ_PHONE_STATE the number comes back empty, and once the permission is granted
        // the line number is returned.
        assertEquals("", main.GetPhoneNumber());
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(main.getSystemService(TelephonyManager.class)).setLine1Number("01012345678");
        assertEquals("01012345678", main.GetPhoneNumber());

        assertEquals("", main.GetAccountID());
        shadowOf(AccountManager.get(main)).addAccount(new Account("me@work.example", "com.example"));
        shadowOf(AccountManager.get(main)).addAccount(new Account("me@gmail.com", "com.google"));
        // Only the second account, of type com.google, is answered, even though another account
        // was added first.
        assertEquals("me@gmail.com", main.GetAccountID());

        Contacts contacts = Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY).get();
        // With no rows at all, the list is null rather than an empty array.
        assertNull(main.GetContactList());
        for (String[] row : new String[][]{{"010-2222-3333", "Park"}, {"010-1111-2222", "Kim"}}) {
            ContentValues values = new ContentValues();
            values.put("data1", row[0]);
            values.put("display_name", row[1]);
            contacts.insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, values);
        }
        // Dashes are dropped and each entry joins the number and the name with a pipe. Kim's row
        // comes first even though it was inserted second.
        assertArrayEquals(new String[]{"01011112222|Kim", "01022223333|Park"}, main.GetContactList());

        ConnectivityManager connectivity = main.getSystemService(ConnectivityManager.class);
        // Each pair gives mobile connected and wifi connected. Mobile alone answers mobile, wifi
        // alone answers wifi, and neither answers none.
        for (int[] state : new int[][]{{1, 0}, {0, 1}, {0, 0}}) {
            shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, state[0] == 1));
            shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, state[1] == 1));
            assertEquals(state[0] == 1 ? "mobile" : state[1] == 1 ? "wifi" : "none", main.GetNetworkState());
        }

        // An app counts as present once a package of that name is installed in the package
        // manager.
        assertFalse(main.ExistApp("com.kakao.talk"));
        PackageInfo kakao = new PackageInfo();
        kakao.packageName = "com.kakao.talk";
        shadowOf(main.getPackageManager()).installPackage(kakao);
        assertTrue(main.ExistApp("com.kakao.talk"));
    }

    private static NetworkInfo network(int type, boolean connected) {
        // The flag sets both the detailed and the coarse state, with subtype 0 and the network
        // always marked available.
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    @Test
    public void sharingStartsSendIntentsWithTheFile() throws Exception {
        File shot = new File(main.GetAppPath() + "/shots/a.jpg");
        shot.getParentFile().mkdirs();
        Files.write(shot.toPath(), new byte[]{1});
        // The URI the app's FileProvider authority gives for the shot. Both the mail and the first
        // share must carry exactly this URI.
        Uri shared = FileProvider.getUriForFile(main, "com.veltano.planety.provider", shot);

        // The pipe in the body becomes a newline, and the folder plus file name resolve to the
        // shot under the app path.
        main.SendMail("Hi", "line1|line2", "/shots", "a.jpg", "to@mail.example");
        Intent mail = started();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("line1\nline2", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertArrayEquals(new String[]{"to@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(shared, mail.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("sent", Game.sent("FinishedSendMail"));
        // An empty folder and name attach no stream, but the send intent is still started.
        main.SendMail("Hi", "body", "", "", "to@mail.example");
        assertFalse(started().hasExtra(Intent.EXTRA_STREAM));

        // An activity in the target package with an image ACTION_SEND filter is registered, so the
        // share resolves to that package.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(new ComponentName("com.instagram.android", "Share"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(
                new ComponentName("com.instagram.android", "Share"), new IntentFilter(Intent.ACTION_SEND, "image/*"));
        main.ShareInstagram("/shots", "a.jpg");
        Intent instagram = started();
        assertEquals("com.instagram.android", instagram.getPackage());
        assertEquals(shared, instagram.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("1", Game.sent("SharedInstagram"));

        main.InitKakao();
        // The send method is private and is reached by reflection after the init call.
        Method kakao = MainActivity.class.getDeclaredMethod("SendKakaoTalk", String.class, String.class, String.class, String.class);
        kakao.setAccessible(true);
        kakao.invoke(main, "Look", "/shots", "a.jpg", "Open");
        Intent talk = started();
        assertEquals("Look", talk.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Open", talk.getStringExtra("kakao.button"));
        // The image travels as a plain file URI, not a FileProvider one, while the text and the
        // button label travel as extras.
        assertEquals(shot.toURI().toString(), talk.getStringExtra("kakao.image"));
        assertEquals("1", Game.sent("SharedKakao"));
    }

    @Test
    public void sharingFailsWithoutTheAppOrTheFile() throws Exception {
        // With activity checking on, starting an intent nothing resolves throws, and the mail call
        // answers fail.
        shadowOf(main.getApplication()).checkActivities(true);
        main.SendMail("Hi", "body", "", "", "to@mail.example");
        assertEquals("fail", Game.sent("FinishedSendMail"));
        new File(main.GetAppPath() + "/shots").mkdirs();
        // The folder exists but the file does not, and no target app is registered, so the share
        // answers 2.
        main.ShareInstagram("/shots", "a.jpg");
        assertEquals("2", Game.sent("SharedInstagram"));

        Method kakao = MainActivity.class.getDeclaredMethod("SendKakaoTalk", String.class, String.class, String.class, String.class);
        kakao.setAccessible(true);
        // A missing image answers 0 for this send.
        kakao.invoke(main, "Look", "/shots", "missing.jpg", "Open");
        assertEquals("0", Game.sent("SharedKakao"));
    }

    /** The user's switch for all-files access in the settings screen. */
    private void allFilesAccess(int mode) {
        // The all-files access mode is keyed by the app's uid and package name.
        shadowOf(main.getApplication().getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                main.getApplicationInfo().uid, main.getPackageName(), mode);
    }

    @Test
    public void permissionsAreCheckedRequestedAndAnswered() {
        // -1 means not granted, -2 means the system would show a rationale, and 0 means granted.
        // Camera changes from -1 to -2 once the rationale is set.
        assertEquals("-1", main.CheckPermission("storage"));
        assertEquals("-1", main.CheckPermission("camera"));
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        assertEquals("-2", main.CheckPermission("camera"));
        assertEquals("-1", main.CheckPermission("location"));
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        assertEquals("0", main.CheckPermission("contact"));

        // A permission already granted answers 0 straight away, and camera with a rationale
        // answers -2.
        main.RequestPermission("contact");
        assertEquals("0", Game.sent("ResultPermission"));
        main.RequestPermission("camera");
        assertEquals("-2", Game.sent("ResultPermission"));

        // Phone requests READ_PHONE_STATE alone. The answer arrives once
        // onRequestPermissionsResult is called, here directly with the recorded request code.
        main.RequestPermission("phone");
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, request.requestedPermissions);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("-1", Game.sent("ResultPermission"));
        main.RequestPermission("storage");
        request = shadowOf(main).getLastRequestedPermission();
        // Storage requests two permissions. A grant on the second alone is enough for the answer
        // 0.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals("0", Game.sent("ResultPermission"));

        main.OpenSetting();
        Intent settings = started();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen opens on this app's package URI.
        assertEquals("package:com.veltano.planety", settings.getDataString());
        main.OpenSetting_Android11();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, started().getAction());
        allFilesAccess(AppOpsManager.MODE_IGNORED);
        // The writable check follows the all-files access mode: ignored gives false and allowed
        // gives true, with an empty path argument.
        assertFalse(main.IsExternalStorageWritable_Android11(""));
        allFilesAccess(AppOpsManager.MODE_ALLOWED);
        assertTrue(main.IsExternalStorageWritable_Android11(""));
    }
}
