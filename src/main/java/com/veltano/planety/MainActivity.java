/*
 * Bridges a Unity game to Android services. It picks or captures photos, downsamples them and
 * saves them as JPEGs, migrates game folders through the Storage Access Framework, shares files by
 * mail, Instagram and the KakaoTalk link SDK, and checks or requests runtime permissions. Work
 * that needs another activity is started with startActivityForResult and finished in
 * onActivityResult, which reports back through UnitySendMessage to the AndroidPluginManager
 * object. Starter methods leave state in fields such as baseUrl, planetUrl, photoUri and
 * tempFullPath, and the result handlers read it, so a result is only meaningful after its matching
 * starter ran. onCreate must run first because it sets mContext and the storage root appUrl that
 * the file paths here are built on.
 */
package com.veltano.planety;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;

import com.kakao.kakaolink.KakaoLink;
import com.kakao.kakaolink.KakaoTalkLinkMessageBuilder;
import com.kakao.kakaolink.v2.KakaoLinkService;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.kakao.network.storage.ImageUploadResponse;
import com.kakao.util.KakaoParameterException;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

/**
 * Public methods report results either as a return value or, for anything that waits on another
 * screen or an upload, as a later UnitySendMessage call with a pipe-separated or numeric-code
 * string.
 */
public class MainActivity extends UnityPlayerActivity {

	/**
	 * Request codes for startActivityForResult. onActivityResult branches on them, so each must
	 * stay distinct from the others and from the literal 7 used by OpenSetting.
	 */
	private static final int PICK_FROM_CAMERA = 0;
	private static final int PICK_FROM_GALLERY = 1;
	private static final int DIARY_EDIT_VIEW = 264;
	private static final int DIARY_PICKER_VIEW = 275;
	private static final int DIARY_PICKGROUP_VIEW = 283;

	/**
	 * Used by OpenDirectorySelecter. The returned tree is copied into planetUrl and reported as
	 * CallbackSelectedMigrationDirectory.
	 */
	private static final int PICK_MIGRATION_DIRECTORY = 300;
	// 특정폴더 접근을 위한 SAF 처리
	private static final int PICK_MIGRATION_FILE = 301;

	private final static String DEBUG_TAG = "plugin";
	// Permission request codes
	private static final int REQUEST_STORAGE_PERMISSION = 99;
	/**
	 * Each code is matched in onRequestPermissionsResult, which answers Unity with a
	 * ResultPermission message.
	 */
	private static final int REQUEST_CONTACT_PERMISSION = 100;
	private static final int REQUEST_READ_PHONE_STATE = 101;
	private static final int REQUEST_CAMERA_PERMISSION = 102;
	
	/**
	 * Created in InitKakao or lazily in SendKakaoMessage, and dropped in onDestroy.
	 */
	private KakaoLink kakaoLink;
	private KakaoTalkLinkMessageBuilder kakaoTalkLinkMessageBuilder;

	/**
	 * Static and set to this activity in onCreate. Methods that use it fail with a null reference
	 * if called before onCreate.
	 */
	public static Context mContext;

	/**
	 * Content URI of the camera output file. GetPhotoFromCamera sets it and PickCamera reads it
	 * after the camera returns.
	 */
	private Uri photoUri;

	/**
	 * Folder name last passed by ExistOldPlanetPath, OpenDirectorySelecter or LogPlanetFileList.
	 */
	private String planetFolder = "";
	/**
	 * Storage root chosen in onCreate. Every other path here is appended to it.
	 */
	private String appUrl = "";
	/**
	 * appUrl plus "/" plus the planet folder. Top-level migrated files are written directly into
	 * it.
	 */
	private String planetUrl = "";
	/**
	 * Directory prefix that generated file names are concatenated onto without a separator. The
	 * selecters end it with "/", but the photo methods use appUrl + backupPlanetURL as given, so
	 * that argument must end with a separator.
	 */
	private String baseUrl = "";
	private String sharedFolderName = "";
	private String sharedFileName = "";
	/**
	 * Full-size intermediate image. It is deleted once the downsampled copy is saved and reported.
	 */
	private String tempFullPath = "";
	private String tempPhotoName = "";
	/**
	 * Downsampled image whose file name, not full path, is sent to Unity.
	 */
	private String resizeFullPath = "";
	private String resizePhotoName = "";

	/**
	 * Static results of the latest SafeDecodeBitmapFile call. They are read straight after it to
	 * build the FinishedLoadImage message.
	 */
	private static int currentImgWidth;
	private static int currentImgHeight;

	/**
	 * Held in fields so the asynchronous upload callback in SendKakaoTalk can pass them on to
	 * SendKakaoMessage.
	 */
	private String kakaoText = "";
	private String kakaoImgUrl = "";
	private String kakaoAppBtnText = "";

	//Android application life cycle
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Must precede the storage-root choice below, which reads external dirs through mContext
		// on newer versions.
		mContext = this;
		Intent restartIntent  = getIntent();

		// Up to Android 10 the root is the shared external storage directory; later versions use
		// the app-specific external files directory, so the same relative folder lands in
		// different places per OS version.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
			appUrl = Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
			appUrl = mContext.getExternalFilesDir(null).getPath();
		}

		if (restartIntent  == null || restartIntent.getAction() == null) {
			Log.d(DEBUG_TAG, "------android - normal start");
		} else {
			// When the app is opened to view a file, that file is copied into appUrl +
			// "/_planet_backup" under its own name. For a path "/x/y/a.dat", extractPath is
			// "/x/y/", fileName is "a.dat" and dest is appUrl + "/_planet_backup/a.dat".
			if (restartIntent.getAction().equals(Intent.ACTION_VIEW)) {
				String path = restartIntent.getData().getPath();
				// A file already under a _planet_backup path is left alone, so a backup is never
				// copied onto itself.
				if (path.contains("_planet_backup")) {
					//백업에서 시작된 경우는 패스
				} else {
					String extractPath = path.substring(0, path.lastIndexOf('/') + 1);
					String fileName = path.substring(path.lastIndexOf('/') + 1, path.length());
					String newPath  = appUrl + "/_planet_backup";
					String dest = newPath + "/" + fileName;
					File temp = new File(extractPath, fileName);
					// Files inside the app's private data directory are not copied out.
					if (isInsideAppDataDir(temp)) {
						Log.d(DEBUG_TAG, "------android - not copy");
					} else {
						// The backup folder must exist before copyFile opens its output stream
						// there.
						makeDirectory(newPath);
						if (copyFile(temp ,dest)) {
							Log.d(DEBUG_TAG, "------android - copy ok");
						} else {
							Log.d(DEBUG_TAG, "------android - not copy");
						}
					}
				}
			}
			else {
				Log.d(DEBUG_TAG, "------android - normal start");
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyKakao();
	}

	/**
	 * Compares canonical paths, so "..", "." and symbolic links are resolved before the prefix
	 * test. The separator is appended so a sibling such as "/data/app.x2" does not count as inside
	 * "/data/app.x".
	 */
	private boolean isInsideAppDataDir(File file) {
		try {
			String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
			String target = file.getCanonicalPath();
			return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
		} catch (IOException e) {
			// When a path cannot be resolved, the file is treated as inside, which makes onCreate
			// skip the copy.
			return true;
		}
	}

	//파일 생성(디렉토리 생성)
	private File makeDirectory(String dirPath){
		// mkdirs also creates missing parents. Its result is not checked, so the returned File may
		// still not exist.
		Log.d(DEBUG_TAG, "make dir = " + dirPath);
		File dir = new File(dirPath);
		//빈 공백으로 구성된 디렉토리면 true : 해당 디렉토리가 존재하지않으면 false
		if (!dir.exists()){
			dir.mkdirs();
			Log.i(DEBUG_TAG, "!dir.exists");
		}else{
			Log.i(DEBUG_TAG, "dir.exists");
		}

		return dir;
	}

	//파일 생성(파일 생성)
	private File makeFile(File dir, String filePath){
		// Returns null when dir is not a directory. Otherwise it returns the File even when
		// createNewFile failed or threw.
		File file = null;
		boolean isSuccess = false;
		if (dir.isDirectory()){
			file = new File(filePath);
			if (!file.exists()){
				Log.i(DEBUG_TAG, "!file.exists");
				try {
					isSuccess = file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				finally{
					Log.i(DEBUG_TAG, "make = " + isSuccess);
				}
			} else {
				Log.i(DEBUG_TAG, "file.exists");
			}
		}
		return file;
	}

	/**
	 * Null-safe existence test used by copyFile before opening any stream.
	 */
	private boolean isFileExist(File file){
		if(file==null) return false;
		else if (!file.exists()) return false;
		return true;
	}

	/**
	 * Returns true whenever the file existed beforehand. The outcome of delete() itself is not
	 * part of the result.
	 */
	private boolean deleteFile(File file){
		boolean isSuccess = false;
		if ( (file != null) && (file.exists()) ) {
			file.delete();
			isSuccess = true;
		}
		return isSuccess;
	}

	/**
	 * Copies in 1024-byte chunks. try-with-resources closes both streams, and any exception yields
	 * false. A missing source returns false before the destination is opened, but once opened, the
	 * destination is created or truncated even if reading later fails.
	 */
	private boolean copyFile(File file, String newPath){

		boolean isSuccess = false;
		if (isFileExist(file)) {
			try (FileInputStream fileInputStream = new FileInputStream(file);
				 FileOutputStream fileOutputStream = new FileOutputStream(newPath)) {

				int readCount = 0;
				byte[] buffer = new byte[1024];

				//읽을 바이트가 없을 때까지 파일을 읽고 씁니다.
				while ((readCount = fileInputStream.read(buffer, 0, 1024)) != -1) {
					fileOutputStream.write(buffer, 0, readCount);
				}
				isSuccess = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isSuccess;
	}

	/**
	 * Photos go to the system image picker and come back as PICK_FROM_GALLERY. Videos open
	 * DiaryPickGroupActivity with the notice and label strings and come back as
	 * DIARY_PICKGROUP_VIEW.
	 */
	public void GetPhotoFromGallery(String backupPlanetURL, boolean isVideo, String noticeTitle, String noticeMsg, String okMsg, String cancelMsg
		, String okPickMsg, String videoMsg1, String videoMsg2, String videoMsg3
	)
	{
		// Set before launching so MakeSingleImage knows where to write once the picker returns.
		baseUrl = appUrl + backupPlanetURL;
		if (isVideo == false) {
			Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
			photoPickerIntent.setType("vnd.android.cursor.dir/image");
			photoPickerIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(photoPickerIntent, PICK_FROM_GALLERY);
		} else {
			startDiaryPickerView(backupPlanetURL, noticeTitle, noticeMsg, okMsg, cancelMsg
					, okPickMsg, videoMsg1, videoMsg2, videoMsg3);
		}
	}

	/**
	 * Prepares a timestamped temp file under baseUrl, hands the camera a FileProvider URI for it,
	 * and leaves tempFullPath and photoUri for PickCamera to read.
	 */
	public void GetPhotoFromCamera(String backupPlanetURL)
	{
		baseUrl = appUrl + backupPlanetURL;

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		//임시 파일 생성 방식
		tempPhotoName = "tmpcam_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
		// The string path and the File below agree only when baseUrl ends with a separator, since
		// File inserts one but concatenation does not.
		tempFullPath = baseUrl + tempPhotoName;
		File file = new File(baseUrl, tempPhotoName);

		// getUriForFile throws IllegalArgumentException if the file is outside the paths
		// configured for this authority, and the authority must match the provider declared in the
		// manifest.
		photoUri = FileProvider.getUriForFile(this, "com.veltano.planety.provider", file);

		Log.d(DEBUG_TAG, "created FilePath = " + file.getAbsolutePath());
		Log.d(DEBUG_TAG, "photoUri = " + photoUri.toString());

		// With EXTRA_OUTPUT the camera writes the full image to that file, so PickCamera reads the
		// file rather than the result intent.
		intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, photoUri);
		startActivityForResult(intent, PICK_FROM_CAMERA);

	}

	/**
	 * The answer arrives in onActivityResult under DIARY_EDIT_VIEW as a pipe-joined string
	 * beginning with "done" or "close".
	 */
	public void StartDiaryEditView(String txt, String anchor, String startBgm, String startMsec, String btnTxt, int maxTxt, String tempSave) {
		Log.d(DEBUG_TAG, "-a---start_bgm = " + startBgm);
		Intent intent = new Intent(this, DiaryEditActivity.class);
		intent.putExtra("text", txt);
		intent.putExtra("anchor", anchor);
		intent.putExtra("start_bgm", startBgm);
		intent.putExtra("start_msec", startMsec);
		intent.putExtra("btn_txt", btnTxt);
		intent.putExtra("max_txt", maxTxt);
		intent.putExtra("temp_save", tempSave);
		startActivityForResult(intent,DIARY_EDIT_VIEW);
	}

	/**
	 * Passes the string unchanged to Unity as CallbackDiaryEditViewTempSave.
	 */
	public void runTempSave(String result) {
		Log.d(DEBUG_TAG, "------android - runTempSave = " + result);
		UnityPlayer.UnitySendMessage("AndroidPluginManager","CallbackDiaryEditViewTempSave", result);
	}

	/**
	 * Opens DiaryPickGroupActivity, whose returned "metas" extra is forwarded to Unity as
	 * CallbackDiaryPickerView.
	 */
	private void startDiaryPickerView(String backupPlanetURL, String noticeTitle, String noticeMsg, String okMsg, String cancelMsg
			, String okPickMsg, String videoMsg1, String videoMsg2, String videoMsg3
	) {
		Intent intent = new Intent(this, DiaryPickGroupActivity.class);
		intent.putExtra("folder", backupPlanetURL);
		intent.putExtra("notice", noticeTitle);
		intent.putExtra("notice2", noticeMsg);
		intent.putExtra("notice3", okMsg);
		intent.putExtra("notice4", cancelMsg);
		intent.putExtra("btntxt", okPickMsg);
		intent.putExtra("recent_txt", videoMsg1);
		intent.putExtra("video_txt", videoMsg2);
		intent.putExtra("start_meta", videoMsg3);
		startActivityForResult(intent,DIARY_PICKGROUP_VIEW);
	}

	/**
	 * Sets planetFolder and reports whether that folder exists at the root of the primary storage
	 * volume. The document URI built on the way only feeds the log, and the answer comes from a
	 * plain File.exists check. StorageVolume.getDirectory is an API 30 call.
	 */
	public boolean ExistOldPlanetPath(String cur_planet_folder) {

		//======
		//기존 파일 위치에 대한 Migration 코드
		//======
		planetFolder = cur_planet_folder;
		boolean folderFound = false;

		StorageManager sm = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
		StorageVolume volume = sm.getPrimaryStorageVolume();
		Intent intent = volume.createOpenDocumentTreeIntent();
		Uri uri = intent.getParcelableExtra("android.provider.extra.INITIAL_URI");
		String scheme = uri.toString();
		// Rewrites the picker's initial URI from a root form to a document form, then appends
		// "%3A" (a URL-encoded colon) and the folder name so the URI names that folder on the
		// volume.
		scheme = scheme.replace("/root/", "/document/");
		scheme += "%3A" + cur_planet_folder;
		uri = Uri.parse(scheme);
		Log.d(DEBUG_TAG, "--startDir = " + cur_planet_folder + " ----INITIAL_URI scheme: " + scheme);

		File file = new File(volume.getDirectory(), cur_planet_folder);
		if (file.exists()){
			folderFound = file.exists();
		}

		Log.d(DEBUG_TAG,"----AAAAA--exist? = " + folderFound + ", scheme = " + scheme + ", path = " + uri.getPath());

		return folderFound;
	}

	/**
	 * Repeats onCreate's choice of root instead of reading appUrl, so both must change together.
	 */
	public String GetAppPath() {
		String path = "";
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
			path = Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
			path = mContext.getExternalFilesDir(null).getPath();
		}
		return path;
	}

	/**
	 * Up to Android 10 this is the shared Pictures directory; later versions use the app-specific
	 * Pictures directory.
	 */
	public String GetPicturesPath() {
		String path = "";
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
			path = String.valueOf(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
		} else {
			path = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
		}
		return path;
	}
	/*
	*  Android 10 이상 스토리지 권한 문제 대응: MediaStore를 통해 이미지를 저장
	* */

	private void SaveImageAndroid11(String path) {
		// Define a bitmap as an example of binary data.
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		// Millisecond timestamps keep names distinct unless two saves land in the same
		// millisecond.
		String image_name = "planety_" + System.currentTimeMillis() + ".png";

		ContentValues values = new ContentValues();
		// RELATIVE_PATH places the item under Pictures in shared storage without any direct file
		// path.
		values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
		values.put(MediaStore.Images.Media.DISPLAY_NAME, image_name);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");

		// Add a specific media item.
		ContentResolver resolver = mContext.getContentResolver();
		Uri item = null;

		try {
			// insert creates the MediaStore row first; the bytes are written through the returned
			// URI.
			item = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			if (item == null) {
				throw new IOException("----Failed to create new MediaStore record.");
			}

			try (OutputStream stream = resolver.openOutputStream(item)) {

				if (stream == null) {
					throw new IOException("----Failed to open output stream.");
				}

				// PNG is lossless, so the quality value 95 has no effect.
				if (!bitmap.compress(Bitmap.CompressFormat.PNG, 95, stream)) {
					throw new IOException("----Failed to save bitmap.");
				}
			}
		} catch (IOException e) {
			// Don't leave an orphan entry in the MediaStore
			if (item != null) {
				// Removes the row inserted above when the write fails, so no empty image entry
				// remains.
				resolver.delete(item, null, null);
			}
		}

	}


	/**
	 * Sets planetUrl and baseUrl, ensures the folder exists, and opens the document picker limited
	 * to text/plain. The chosen file is copied into planetUrl under PICK_MIGRATION_FILE, and no
	 * message goes back to Unity.
	 */
	public void OpenFileSelecter(String cur_planet_folder)
	{
		planetUrl = appUrl + "/" + cur_planet_folder;
		baseUrl = planetUrl + "/";

		makeDirectory(planetUrl);
		Uri uri;

		uri = Uri.parse(baseUrl);
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT); // 데이터의 Uri를 반환한다. ex) file://.
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("text/plain");
		// 외부저장소를 기본 Uri로 지정한다.
		intent.putExtra("android.provider.extra.INITIAL_URI", uri);
		startActivityForResult(intent, PICK_MIGRATION_FILE);

	}

	/**
	 * Sets planetFolder, planetUrl and baseUrl, which the PICK_MIGRATION_DIRECTORY branch needs,
	 * then opens the tree picker starting at the same document URI that ExistOldPlanetPath builds.
	 */
	public void OpenDirectorySelecter(String cur_planet_folder)
	{
		planetFolder = cur_planet_folder;
		planetUrl = appUrl + "/" + planetFolder;
		baseUrl = planetUrl + "/";

		makeDirectory(planetUrl);
		Uri uri;

		StorageManager sm = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
		StorageVolume volume = sm.getPrimaryStorageVolume();
		Intent intent = volume.createOpenDocumentTreeIntent();
		Uri initialUri = intent.getParcelableExtra("android.provider.extra.INITIAL_URI");
		String scheme = initialUri.toString();
		String folderName = planetFolder;

		scheme = scheme.replace("/root/", "/document/");
		scheme += "%3A" + folderName;
		uri = Uri.parse(scheme);

		// Together with the persistable grant taken in onActivityResult, this lets the app keep
		// reading the chosen tree.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		// 외부저장소를 기본 Uri로 지정한다.
		intent.putExtra("android.provider.extra.INITIAL_URI", uri);

		startActivityForResult(intent, PICK_MIGRATION_DIRECTORY);
	}

	private String getFileName(Uri uri) {
		String result = null;
		if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
					}
				} finally {
					cursor.close();
				}
			}
		}
		if (result == null) {
			result = uri.getPath();
			int cut = result.lastIndexOf('/');
			if (cut != -1) {
				result = result.substring(cut + 1);
			}
		}
		return result;
	}

	/**
	 * Copies the content at uri into the directory filePath under the name from getFileName,
	 * overwriting any file of that name. It returns false when the source cannot be opened or the
	 * channel transfer throws, and true otherwise.
	 */
	private boolean writeFile(Uri uri, String filePath) {

		File dir = new File(filePath);
		final String copyName = getFileName(uri);

		ParcelFileDescriptor parcelFileDescriptor = null;
		FileInputStream inputStream = null;

		FileChannel src = null;
		FileChannel dest = null;

		try {
			// Opened read-only. The descriptor must stay open until the channel transfer finishes,
			// which is why it is closed in the finally below.
			parcelFileDescriptor =
					mContext.getContentResolver().openFileDescriptor(uri, "r");
			FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
			inputStream = new FileInputStream(fileDescriptor);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}

		File temp = null;

		if (copyName != null) { // not null
			temp = new File(dir, copyName);
			Log.d(DEBUG_TAG,"new path = " + temp.getPath());
		}

		try {
			src = inputStream.getChannel();
			dest = new FileOutputStream(temp).getChannel();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		try {
			// Transfers from offset 0 for the whole source size in a single call.
			src.transferTo(0, src.size(), dest);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// Runs on both the success and the failure path, releasing the channels, the stream
			// and the descriptor.
			try {
				src.close();
				dest.close();
				inputStream.close();
				parcelFileDescriptor.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * Debug helper that logs the name of each entry in the app-specific external files directory.
	 */
	public void LogAppFileList()
	{
		//디버깅 내부 파일 정보
		File new_app_path = null;
		new_app_path = mContext.getExternalFilesDir(null);
		Log.d(DEBUG_TAG, "----------------new_app_path = " + new_app_path.getPath());

		File[] fileList = new_app_path.listFiles();

		for (File file : fileList) { //반복문을 통해 파일 이름을 출력한다.
			Log.d(DEBUG_TAG, "--start name = " + file.getName());
		}
	}

	/**
	 * Besides logging, this overwrites planetFolder and planetUrl, which later migration results
	 * read.
	 */
	public void LogPlanetFileList(String check_planet_folder)
	{
		//디버깅 내부 파일 정보
		planetFolder = check_planet_folder;
		planetUrl = appUrl + "/" + planetFolder;

		File new_planet_path = null;
		new_planet_path = new File(planetUrl);
		Log.d(DEBUG_TAG, "----------------baseDirectoryUrl = " + planetUrl);
		Log.d(DEBUG_TAG, "----------------new_planet_path = " + new_planet_path.getPath());
		File[] fileList = new_planet_path.listFiles();

		for (File file : fileList) { //반복문을 통해 파일 이름을 출력한다.
			Log.d(DEBUG_TAG, "--start name = " + file.getName());
		}

		//디버깅 내부 파일 정보
		String capture_url;

		// The Planety subfolder is listed only when it exists.
		capture_url = appUrl + "/Planety";
		File capture_url_path = new File(capture_url);

		if (capture_url_path.exists() == true) {
			Log.d(DEBUG_TAG, "----------------capture_url = " + capture_url);
			Log.d(DEBUG_TAG, "----------------capture_url_path = " + capture_url_path.getPath());
			File[] fileList2 = capture_url_path.listFiles();
			for (File file : fileList2) { //반복문을 통해 파일 이름을 출력한다.
				Log.d(DEBUG_TAG, "--start name = " + file.getName());
			}
		}
	}

	// 안드로이드는 콜백으로 카메라 및 갤러리 인텐트의 리턴값을 처리할 수 있다.
	// 카메라 또는 갤러리에서 받아온 이미지를 처리하기 위해 콜백함수를 정의한다.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Builds "done|anchor|text|end_bgm|end_msec" on OK and "close|end_bgm|end_msec" otherwise.
		// For example, text "hi" at anchor "a1" with bgm "b" at "1200" gives "done|a1|hi|b|1200".
		// Fields are not escaped, so a text containing "|" yields extra fields.
		if (requestCode == DIARY_EDIT_VIEW) {
			String pick_tag = "";
			if (resultCode == RESULT_OK) {
				pick_tag = "done";
				pick_tag += "|" + data.getStringExtra("anchor");
				pick_tag += "|" + data.getStringExtra("text");
				pick_tag += "|" + data.getStringExtra("end_bgm");
				pick_tag += "|" + data.getStringExtra("end_msec");
			} else {
				pick_tag = "close";
				pick_tag += "|" + data.getStringExtra("end_bgm");
				pick_tag += "|" + data.getStringExtra("end_msec");
			}
			UnityPlayer.UnitySendMessage("AndroidPluginManager","CallbackDiaryEditView", pick_tag);
		} else if (requestCode == DIARY_PICKGROUP_VIEW) {
			Log.d(DEBUG_TAG, "DIARY_PICKER_VIEW");
			String metas = "";
			if (resultCode == RESULT_OK) {
				metas = data.getStringExtra("metas");
			}
			UnityPlayer.UnitySendMessage("AndroidPluginManager","CallbackDiaryPickerView", metas);
		} else if (requestCode == PICK_MIGRATION_DIRECTORY) { //디렉터리 선택
			Log.d(DEBUG_TAG, "PICK_FILE IN = " + resultCode);
			if (resultCode != RESULT_OK) {
				Log.d(DEBUG_TAG, "ERROR = " + resultCode);
				UnityPlayer.UnitySendMessage("AndroidPluginManager","CallbackSelectedMigrationDirectory", "0");
			} else if (data.getData() == null) {
				UnityPlayer.UnitySendMessage("AndroidPluginManager","CallbackSelectedMigrationDirectory", "1");
			} else {
				Uri uri = data.getData();

				// Only the read and write bits actually granted in the result are persisted;
				// asking for more would throw.
				final int takeFlags = data.getFlags() & (
						Intent.FLAG_GRANT_READ_URI_PERMISSION
								| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

				mContext.getContentResolver().takePersistableUriPermission(uri, takeFlags);

				DocumentFile externalDocFile = DocumentFile.fromTreeUri(mContext, uri);
				if (externalDocFile == null) {
					UnityPlayer.UnitySendMessage("AndroidPluginManager","CallbackSelectedMigrationDirectory", "2");
				} else if (!externalDocFile.getName().equals("._planet")) {
					UnityPlayer.UnitySendMessage("AndroidPluginManager","CallbackSelectedMigrationDirectory", "3");
				} else {
					String newPath = null;
					String copyName = null;
					boolean isCopied = true;

					// Top-level files go into planetUrl. Each top-level subfolder is recreated as
					// baseUrl + its name, and its direct children are copied into it.
					for (DocumentFile file : externalDocFile.listFiles()) {

						if (file.isDirectory()) {
							copyName = getFileName(file.getUri());
							newPath = baseUrl + copyName;
							makeDirectory(newPath);
							for (DocumentFile child : file.listFiles()) {
								// The &= keeps isCopied false after any failure, while the loop
								// still tries every remaining file.
								isCopied &= writeFile(child.getUri(), newPath);
							}
						} else {
							isCopied &= writeFile(file.getUri(), planetUrl);
						}
					}

					// The source tree is deleted only when every copy succeeded, so a partial
					// migration leaves the original in place.
					if (isCopied) {
						externalDocFile.delete();
					}
					UnityPlayer.UnitySendMessage("AndroidPluginManager","CallbackSelectedMigrationDirectory", isCopied ? "-1" : "2");
				}
			}
		} else if (requestCode == PICK_MIGRATION_FILE) {
			if (resultCode == RESULT_OK) {
				writeFile(data.getData(), planetUrl);
			}
		} else if (requestCode == PICK_FROM_CAMERA || requestCode == PICK_FROM_GALLERY) {
			// Any cancel or failure on either photo path sends an empty FinishedLoadImage, which
			// the receiver can treat as nothing loaded.
			if(resultCode != RESULT_OK){
				Log.d(DEBUG_TAG, "ERROR_RESULT = " + resultCode);
				UnityPlayer.UnitySendMessage("AndroidPluginManager","FinishedLoadImage", "");
				return;
			}//ERROR_RESULT

			switch(requestCode){

				case PICK_FROM_CAMERA:
					Log.d(DEBUG_TAG, "PICK_FROM_CAMERA");

					PickCamera();

					break;

				case PICK_FROM_GALLERY:
					Log.d(DEBUG_TAG, "PICK_FROM_GALLERY");

					// The picked image's content URI is passed straight to MakeSingleImage.
					Uri galleryUri = data.getData();
					MakeSingleImage(galleryUri);

					break;
				default:
					break;
			}//switch
		}//else
	}

	/**
	 * Reads the EXIF orientation of the captured photo, downsamples the temp file into a new
	 * "recam_" JPEG, and reports it to Unity with the rotation angle. The pixels are not rotated
	 * here; the angle travels in the message.
	 */
	private void PickCamera()
	{
		mediaScan(photoUri.getPath());
		//======
		//이미지 회전값 변경하는 위치
		//======
		int rotatePosition = 0;
		// Below API 25 the orientation is not read and the angle stays 0.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
			int orientation = 0;
			try (InputStream inputStream = getContentResolver().openInputStream(photoUri)) {
				ExifInterface exifInterface = new ExifInterface(inputStream);
				orientation = exifInterface.getAttributeInt(
						ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_NORMAL
				);
				Log.d(DEBUG_TAG, "-------aa---orientation = " + orientation);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Mirrored orientations map to the same angle as the matching rotation, so the mirror
			// part is dropped. An unknown or undefined value leaves the angle at 0.
			switch (orientation) {
				case ExifInterface.ORIENTATION_NORMAL:
					Log.e(DEBUG_TAG, "== ORIENTATION_NORMAL");
					rotatePosition = 0;
					break;
				case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
					Log.e(DEBUG_TAG, "== ORIENTATION_FLIP_HORIZONTAL");
					rotatePosition = 0;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					Log.e(DEBUG_TAG, "== ORIENTATION_ROTATE_180");
					rotatePosition = 180;
					break;
				case ExifInterface.ORIENTATION_FLIP_VERTICAL:
					Log.e(DEBUG_TAG, "== ORIENTATION_FLIP_VERTICAL");
					rotatePosition = 180;
					break;
				case ExifInterface.ORIENTATION_TRANSPOSE:
					Log.e(DEBUG_TAG, "== ORIENTATION_TRANSPOSE");
					rotatePosition = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_90:
					Log.e(DEBUG_TAG, "== ORIENTATION_ROTATE_90");
					rotatePosition = 90;
					break;
				case ExifInterface.ORIENTATION_TRANSVERSE:
					Log.e(DEBUG_TAG, "== ORIENTATION_TRANSVERSE");
					rotatePosition = 270;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					Log.e(DEBUG_TAG, "== ORIENTATION_ROTATE_270");
					rotatePosition = 270;
					break;
			}
			Log.d(DEBUG_TAG, "-------aa---- = " + rotatePosition);
		} else {
			Log.d(DEBUG_TAG, "-------bb---- = 0");
		}
		//======

		Log.d(DEBUG_TAG, "camera tempPhotoName = " + tempPhotoName);
		// Must run before the message is built, because it sets currentImgWidth and
		// currentImgHeight.
		Bitmap thumbImage = SafeDecodeBitmapFile(tempFullPath);
		resizePhotoName = "recam_" + String.valueOf(System.currentTimeMillis()) + "n0.jpg";
		resizeFullPath = baseUrl + resizePhotoName;
		SaveBitmapToFileCache(thumbImage, resizeFullPath);
		mediaScan(resizeFullPath);
		Log.d(DEBUG_TAG, "camera resizeFullPath = " + resizeFullPath);
		Log.d(DEBUG_TAG, "camera rotate = " + rotatePosition);
		// Format is "name|width|height|p|angle". For a 4000×3000 shot tagged ROTATE_90 it is
		// "recam_<millis>n0.jpg|2000|1500|p|90". The gallery path sends only the first three
		// fields.
		UnityPlayer.UnitySendMessage("AndroidPluginManager","FinishedLoadImage",
				resizePhotoName + "|" + currentImgWidth + "|" + currentImgHeight + "|p"
						+"|"+ rotatePosition);
		//======
		//유니티에서 리턴되면 캐시파일의 원본 이미지 삭제 위치(카메라)
		//======
		File tmp = new File(tempFullPath);
		if (tmp.exists()) {
			tmp.delete();
		}
		//======
	}

	/**
	 * Decodes the picked image at full size and saves it as a temp JPEG, because
	 * SafeDecodeBitmapFile samples only from a file path. The sampled result is then saved as
	 * "regal_<millis>n0.jpg" and reported as "name|width|height".
	 */
	private void MakeSingleImage(Uri galleryUri)
	{
		try {
			Bitmap thumbImage = MediaStore.Images.Media.getBitmap(getContentResolver(), galleryUri);

			//임시 파일 생성 방식
			tempPhotoName = "tmpgal_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
			tempFullPath = baseUrl + tempPhotoName;
			SaveBitmapToFileCache(thumbImage, tempFullPath);

		}catch (Exception e){
			e.printStackTrace();
			UnityPlayer.UnitySendMessage("AndroidPluginManager","FinishedLoadImage", "");
			return;
		}

		mediaScan(tempFullPath);

		/* ~~~ Bitmap 이미지 리사이징 ~~~ */
		Log.d(DEBUG_TAG, "gallery tempPhotoName = " + tempPhotoName);
		Bitmap resizedImage = SafeDecodeBitmapFile(tempFullPath);
		// A null result means the temp file was missing or decoding ran out of memory.
		if (resizedImage == null) {
			UnityPlayer.UnitySendMessage("AndroidPluginManager","FinishedLoadImage", "");
			return;
		}
		resizePhotoName = "regal_" + String.valueOf(System.currentTimeMillis()) + "n0.jpg";
		resizeFullPath = baseUrl + resizePhotoName;
		SaveBitmapToFileCache(resizedImage, resizeFullPath);
		mediaScan(resizeFullPath);
		UnityPlayer.UnitySendMessage("AndroidPluginManager","FinishedLoadImage", resizePhotoName + "|" + currentImgWidth + "|" + currentImgHeight);

		//======
		//유니티에서 리턴되면 캐시파일의 원본 이미지 삭제 위치
		//======
		File tmp = new File(tempFullPath);
		if (tmp.exists()) {
			tmp.delete();
		}
		//======
	}

	/**
	 * Scales so the longer side is at most maxResolution and keeps the aspect ratio; it never
	 * enlarges. A 4000×3000 image with 1024 gives rate 0.256 and 1024×768. A square image takes
	 * the height branch.
	 */
	public Bitmap resizeBitmapImage(Bitmap source, int maxResolution)
	{
		int width = source.getWidth();
		int height = source.getHeight();
		int newWidth = width;
		int newHeight = height;
		float rate = 0.0f;

		if(width > height)
		{
			if(maxResolution < width)
			{
				rate = maxResolution / (float) width;
				newHeight = (int) (height * rate);
				newWidth = maxResolution;
			}
		}
		else
		{
			if(maxResolution < height)
			{
				rate = maxResolution / (float) height;
				newWidth = (int) (width * rate);
				newHeight = maxResolution;
			}
		}

		return Bitmap.createScaledBitmap(source, newWidth, newHeight, true);
	}

	//======
	//현재는 직접 jpg로 저장 하는중. bitmap to media file
	//======
	private void SaveBitmapToFileCache(Bitmap bitmap, String strFilePath) {

		// createNewFile returns false for an existing file, but FileOutputStream truncates it
		// anyway, so an existing file is overwritten.
		File fileCacheItem = new File(strFilePath);
		OutputStream out = null;

		try
		{
			fileCacheItem.createNewFile();
			out = new FileOutputStream(fileCacheItem);
			// Always JPEG at quality 100, whatever the file extension. Failures are only printed,
			// and the caller gets no result.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Flush and close run even when compress threw, so the stream is released.
			try
			{
				if (out != null) {
					out.flush();
					out.close();
				}
			} catch (IOException evt)
			{
				evt.printStackTrace();
			}
		}
	}

	/**
	 * Path-based overload of copyFile with no result; errors are only printed. The whole file is
	 * moved with one channel transfer.
	 */
	void copyFile(String inFileName, String outFileName)
	{
		try
		{
			FileInputStream instream = new FileInputStream(inFileName);
			FileOutputStream outstream = new FileOutputStream(outFileName);
			FileChannel inchannel = instream.getChannel();
			FileChannel outchannel = outstream.getChannel();
			outchannel.transferFrom(inchannel, 0, inchannel.size());
			inchannel.close();
			outchannel.close();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Takes a MINI_KIND video frame, crops it around the center to size×size with
	 * extractThumbnail, and saves it as JPEG. Throwable is caught too, so an OutOfMemoryError is
	 * only printed.
	 */
	void createVideoThumbnail(String videoPath, String outFilePath, int size)
	{
		Bitmap bitmap = null;
		Bitmap thumb_bitmap = null;

		try
		{
			bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
			thumb_bitmap = ThumbnailUtils.extractThumbnail(bitmap, size, size);

			SaveBitmapToFileCache(thumb_bitmap, outFilePath);
		} catch (Exception e)
		{
			e.printStackTrace();
		} catch (Throwable e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Reads the DATA column of the first row. It assumes the query returns at least one row, and
	 * managedQuery ties the cursor to this activity's lifecycle.
	 */
	public String getRealPathFromURI(Uri contentUri)
	{
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * Returns the ORIENTATION column in degrees from the first row.
	 */
	public int getOrientationImageURI(Uri contentUri)
	{
		String[] proj = { MediaStore.Images.Media.ORIENTATION };
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION);
		cursor.moveToFirst();
		return cursor.getInt(column_index);
	}

	/**
	 * Same first-row pattern as getOrientationImageURI, reading the video width column.
	 */
	public int getVideoWidthFromURI(Uri uri)
	{
		String[] projection = { MediaStore.Video.Media.WIDTH };

		Cursor cursor = managedQuery(uri, projection, null, null, null);

		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.WIDTH);
		cursor.moveToFirst();
		return cursor.getInt(column_index);
	}

	/**
	 * Reads the video height column the same way.
	 */
	public int getVideoHeightFromURI(Uri uri)
	{
		String[] projection = { MediaStore.Video.Media.HEIGHT };

		Cursor cursor = managedQuery(uri, projection, null, null, null);

		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.HEIGHT);
		cursor.moveToFirst();
		return cursor.getInt(column_index);
	}

	/**
	 * Returns the extension with its dot from the real file path: "/a/b.c.jpg" gives ".jpg". It
	 * returns "" when the name has no dot.
	 */
	public String getFileExtension(Uri uri)
	{
		String path = getRealPathFromURI(uri);
		String filename = path.substring(path.lastIndexOf("/") + 1);
		return filename.contains(".") ? filename.substring(filename.lastIndexOf(".")) : "";
	}

	/**
	 * Returns the MIME type reported by the content resolver for this URI.
	 */
	public String getMimeType(Uri uri)
	{
		return getContentResolver().getType(uri);
	}

	//갤러리 및 카메라로 파일을 받아오면 미디어 스캔을 해야 함.(파일을 가져온 경우 대응, 생성된 파일에 대한 대응은 필요 없음)
	public void mediaScan(String path) {
		Log.d(DEBUG_TAG, "auto scan" + path);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
			Log.d(DEBUG_TAG, "scan in");
			MediaScanner mediaScanner = MediaScanner.newInstance(this);
			mediaScanner.mediaScanning(path);
		}
	}

	/**
	 * Takes a path relative to appUrl and scans it only on API 25 and above.
	 */
	public void ScanFile(String path) {
		Log.d(DEBUG_TAG, "manual scan" + path);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
			Log.d(DEBUG_TAG, "scan in");
			String file_path_setting = appUrl + path;
			MediaScanner mediaScanner = MediaScanner.newInstance(this);
			mediaScanner.mediaScanning(file_path_setting);
		}
	}

	/**
	 * First reads only the bounds, then decodes, downsampling when width×height is at least
	 * 4194304. For 4000×3000: log(2048/4000)/log(0.5) ≈ 0.966, which rounds to 1, so inSampleSize
	 * is 2 and the result is 2000×1500. It is synchronized because it writes the shared static
	 * size fields. It returns null for a missing file or on OutOfMemoryError.
	 */
	public static synchronized Bitmap SafeDecodeBitmapFile(String filePath) {
		try {
			if (!new File(filePath).exists()) {
				return null;
			}

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			Bitmap bitmap = null;

			BitmapFactory.decodeFile(filePath, options);
			// A new Options object has inSampleSize 0, which BitmapFactory treats as 1, so cursize
			// becomes 1.
			int cursize = options.inSampleSize;
			if (cursize == 0) cursize = 1;
			if (options.outHeight * options.outWidth >= 4194304) {
				//긴 변이 약 2048 이하가 되도록 inSampleSize를 2의 거듭제곱으로 계산한다.
				options.inSampleSize = (int) Math.pow(2, Math.round(Math.log(2048 / (double) Math.max(options.outHeight, options.outWidth)) / Math.log(0.5)));
			}

			options.inJustDecodeBounds = false;
			int newsize = options.inSampleSize;
			if (newsize == 0) newsize = 1;

			// These are the expected decoded dimensions, computed before the real decode. With the
			// example above, 4000×1/2 = 2000.
			currentImgWidth = options.outWidth * cursize / newsize;
			currentImgHeight = options.outHeight * cursize / newsize;
			Log.d(DEBUG_TAG, "end_size="+ newsize);
			Log.d(DEBUG_TAG, "currentImgWidth="+ currentImgWidth);
			Log.d(DEBUG_TAG, "currentImgHeight="+ currentImgHeight);
			bitmap  = BitmapFactory.decodeFile(filePath, options);

			return bitmap;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Rotates around the bitmap's center. When a new bitmap is produced the input is recycled, so
	 * callers must use only the returned bitmap. For degrees 0, a null bitmap or OutOfMemoryError,
	 * the input is returned unchanged.
	 */
	public static synchronized Bitmap GetRotatedBitmap(Bitmap bitmap, int degrees) {

		if (degrees != 0 && bitmap != null) {
			Matrix m = new Matrix();
			m.setRotate(degrees, (float) bitmap.getWidth() / 2,     (float) bitmap.getHeight() / 2);
			try {
				Bitmap b2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
				if (bitmap != b2) {
					bitmap.recycle();
					bitmap = b2;
				}
			} catch (OutOfMemoryError e) {
				// 메모리 부족 시 원본 비트맵을 그대로 반환
			}
		}
		return bitmap;
	}

	/**
	 * Returns its argument unchanged after logging it.
	 */
	public int GetRunTest(int data)
	{
		int result = data;

		Log.d(DEBUG_TAG, "GetRunTest=" + result);

		return result;
	}

	/**
	 * Returns "" without READ_PHONE_STATE. With it, getLine1Number may still return null or ""
	 * when the SIM does not expose a number.
	 */
	public String GetPhoneNumber()
	{
		String phone_number = "";
		int res = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);

		if(PackageManager.PERMISSION_GRANTED == res)
		{
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			phone_number = telephonyManager.getLine1Number();
		}
		else
		{
			phone_number = "";
		}

		return phone_number;
	}

	/**
	 * Returns the name of the first account whose type is "com.google", or "" when none is found.
	 */
	public String GetAccountID()
	{
		String gmail = "";

		AccountManager accountManager = AccountManager.get(getApplicationContext());

		Account[] accounts = accountManager.getAccounts();

		for(int i = 0; i < accounts.length; i++)
		{
			Account account = accounts[i];

			if(account.type.equals("com.google"))
			{
				gmail = account.name;
				break;
			}
		}
		return gmail;
	}

	/**
	 * Returns "number|name" entries sorted by display name, with dashes removed from numbers:
	 * "555-0100" for Alex gives "5550100|Alex". It returns null, not an empty array, when there
	 * are no rows.
	 */
	public String[] GetContactList()
	{
		Uri People_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		String[] projection = new String[]
				{
						ContactsContract.CommonDataKinds.Phone.NUMBER,
						ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
				};

		Cursor cursor = getContentResolver().query(People_URI, projection, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");

		ArrayList<String> contact_list = new ArrayList<String>();

		if(cursor.moveToFirst())
		{
			do
			{
				String number		= cursor.getString(0).replaceAll("-", "");	//첫번째 컬럼(phones.NUMBER) 값을 가져온다.
				contact_list.add(number + "|" + cursor.getString(1));
			} while(cursor.moveToNext());
		}
		cursor.close();

		String[] result = null;
		int count = contact_list.size();

		if(count > 0)
			result = contact_list.toArray(new String[count]);

		return result;
	}

	//wifi, mobile 구분
	public String GetNetworkState()
	{
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		String network_state = "none";

		if(mobile.isConnected())
		{
			network_state = "mobile";
			Log.d(DEBUG_TAG, "mobile network connected");
		}
		else if(wifi.isConnected())
		{
			network_state = "wifi";
			Log.d(DEBUG_TAG, "wifi network connected");
		}
		else
		{
			Log.d(DEBUG_TAG, "none network");
		}
		return network_state;
	}

	/**
	 * Each "|" in the body becomes a newline, so "a|b" turns into two lines. A file is attached
	 * only when both folder_path and file_name are non-empty. "sent" means a mail activity was
	 * launched, not that a mail was delivered.
	 */
	public void SendMail(String mail_title, String mail_body, String folder_path, String file_name, String email)
	{
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("plain/text");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{ email });
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mail_title);
		String changeBody = mail_body.replace("|","\n");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, changeBody);
		Uri uri = null;

		//attach only if folder_path and file_name are not empty
		if (!folder_path.equals("") && !file_name.equals(""))
		{
			String folder_url = appUrl + folder_path;
			File file = new File(folder_url, file_name);
			uri = FileProvider.getUriForFile(this, "com.veltano.planety.provider", file);
			Log.d(DEBUG_TAG, "created FilePath = " + file.getAbsolutePath());
			Log.d(DEBUG_TAG, "uri = " + uri.toString());

		}

		try
		{
			if (!folder_path.equals("") && !file_name.equals("")) {
				emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
			}
			startActivity(emailIntent);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			UnityPlayer.UnitySendMessage("AndroidPluginManager","FinishedSendMail", "fail");
			return;
		}

		UnityPlayer.UnitySendMessage("AndroidPluginManager","FinishedSendMail", "sent");
	}

	/**
	 * Returns true when the package manager knows the package. Any lookup failure, including an
	 * unknown name, gives false.
	 */
	public boolean ExistApp(String packageName)
	{
		PackageManager pm = getPackageManager();
		boolean app_installed = false;

		try
		{
			PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			app_installed = (info != null);
		}
		catch(Exception e)
		{
			app_installed = false;
		}

		return app_installed;
	}
	/*
	* Function to share to Instagram
	* */
	public void ShareInstagram(String folder_path, String file_name)
	{
		Log.d(DEBUG_TAG, "insta plug folder_path = " + sharedFolderName + ", file_name = " + sharedFileName);

		Intent instaIntent = new Intent(Intent.ACTION_SEND);
		instaIntent.setType("image/*");

		String folder_url = appUrl + folder_path;
		File file = new File(folder_url, file_name);

		// The file is shared as a content URI under the app's FileProvider authority rather than
		// as a raw path.
		Uri uri = FileProvider.getUriForFile(this, "com.veltano.planety.provider", file);

		Log.d(DEBUG_TAG, "insta created FilePath = " + file.getAbsolutePath());
		Log.d(DEBUG_TAG, "insta uri = " + uri.toString());

		try
		{
			instaIntent.putExtra(Intent.EXTRA_STREAM, uri);
			// The intent is bound to the Instagram app, so it throws ActivityNotFoundException
			// when that app is absent. That case replies "2", other errors reply "0", and a launch
			// replies "1".
			instaIntent.setPackage("com.instagram.android");
			startActivity(instaIntent);
		}
		catch (ActivityNotFoundException anfe)
		{
			UnityPlayer.UnitySendMessage("AndroidPluginManager","SharedInstagram", "2");
			return;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			UnityPlayer.UnitySendMessage("AndroidPluginManager","SharedInstagram", "0");
			return;
		}

		UnityPlayer.UnitySendMessage("AndroidPluginManager","SharedInstagram", "1");
	}

	//Kakao Link
	public void InitKakao() {
		// Errors are only logged, and kakaoLink stays null on failure; SendKakaoMessage creates it
		// again when needed.
		Log.d(DEBUG_TAG, "-----InitKakao------");
		try {
			Log.d(DEBUG_TAG, "-----Init KakaoLink------");
			kakaoLink = KakaoLink.getKakaoLink(this);
			kakaoTalkLinkMessageBuilder = kakaoLink.createKakaoTalkLinkMessageBuilder();
		} catch (Exception e) {
			Log.d(DEBUG_TAG, "-----Init KakaoLink Error------");
		}
	}

	/**
	 * Drops the reference when the activity is destroyed.
	 */
	private void destroyKakao(){
		if(kakaoLink != null)
			kakaoLink = null;
	}

	/**
	 * Uploads the image file first, then sends a KakaoTalk message from the upload callback using
	 * the returned image URL. Errors thrown before the upload starts and failed uploads both reply
	 * SharedKakao "0".
	 */
	private void SendKakaoTalk(String kakao_text, String folder_path, String file_name, String kakao_appBtnText)
	{
		Log.d(DEBUG_TAG, "kakao plug folder_path = " + folder_path + ", file_name = " + file_name);
		try {
			kakaoText = kakao_text;
			kakaoAppBtnText = kakao_appBtnText;
			String folder_url = appUrl + folder_path;
			File file = new File(folder_url, file_name);
			Uri uri = FileProvider.getUriForFile(this, "com.veltano.planety.provider", file);

			Log.d(DEBUG_TAG, "kakao uri = " + uri.toString());
			Log.d(DEBUG_TAG, "kakao created FilePath = " + file.getAbsolutePath());

			KakaoLinkService.getInstance()
				.uploadImage(
					this,
					false,
					file,
					new ResponseCallback<ImageUploadResponse>() {
						@Override
						public void onFailure(ErrorResult errorResult) {
							Log.d(DEBUG_TAG, "Upload Error : " + errorResult.toString());
							UnityPlayer.UnitySendMessage("AndroidPluginManager","SharedKakao", "0");
						}

						@Override
						public void onSuccess(ImageUploadResponse result) {
							Log.d(DEBUG_TAG, "Upload OK : " + result.toString());
							// The URL of the original uploaded image is what the message embeds.
							kakaoImgUrl = result.getOriginal().getUrl();
							SendKakaoMessage(kakaoText, kakaoImgUrl, kakaoAppBtnText);
						}
					});
		} catch (Exception e) {
			Log.d(DEBUG_TAG, "-----Send Error------");
			UnityPlayer.UnitySendMessage("AndroidPluginManager","SharedKakao", "0");
		}
	}

	/**
	 * Builds a fresh message builder each time, so earlier content is not carried over. The text
	 * is skipped when empty, the image is added at 300×300, and "1" is sent once sendMessage
	 * returns.
	 */
	private void SendKakaoMessage (String kakao_text, String img_url, String kakao_appBtnText){
		try {
			if (kakaoLink == null) {
				kakaoLink = KakaoLink.getKakaoLink(this);
			}
			kakaoTalkLinkMessageBuilder = kakaoLink.createKakaoTalkLinkMessageBuilder();

			if (!kakao_text.equals("")) kakaoTalkLinkMessageBuilder.addText(kakao_text);
			kakaoTalkLinkMessageBuilder.addAppButton(kakao_appBtnText);
			kakaoTalkLinkMessageBuilder.addImage(img_url, 300, 300);
			kakaoLink.sendMessage(kakaoTalkLinkMessageBuilder, this);
			UnityPlayer.UnitySendMessage("AndroidPluginManager","SharedKakao", "1");
		} catch (KakaoParameterException e) {
			Log.d(DEBUG_TAG, "-----Send Error------");
			UnityPlayer.UnitySendMessage("AndroidPluginManager","SharedKakao", "0");
		}
	}

	//Android 권한 체크
	public String CheckPermission(String permission)
	{
		// Android Version Check . because API Level more than 23.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			if (permission.equals("storage")) {
				final int writeStorageState = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
				Log.d(DEBUG_TAG, "---writestore state = " + writeStorageState);
				// Check Write Storage
				if (writeStorageState == PackageManager.PERMISSION_DENIED) {
					final boolean shouldWriteStorage = ActivityCompat.shouldShowRequestPermissionRationale(
							MainActivity.this,
							Manifest.permission.WRITE_EXTERNAL_STORAGE
					);
					Log.d(DEBUG_TAG, "---shouldWriteStorage = " + shouldWriteStorage);
					if (!shouldWriteStorage) {
						return "-1"; // 아예 묻지 않음. 권한 허용 기능 제한
					} else {
						return "-2"; //허용하지 않음
					}
				} else {
					return "0"; //허용
				}
			}
			else if(permission.equals("contact"))
			{
				if(ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_DENIED)
				{
					if(!ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.READ_CONTACTS))
						return "-1";
					else
						return "-2";
				}
				else
					return "0";
			}
			else if(permission.equals("phone"))
			{
				if(ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED)
				{
					if(!ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.READ_PHONE_STATE))
						return "-1";
					else
						return "-2";
				}
				else
					return "0";
			}
			else if(permission.equals("camera"))
			{
				if(ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED)
				{
					if(!ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.CAMERA))
						return "-1";
					else
						return "-2";
				}
				else
					return "0";
			}
			else
				return "-1";
		}
		else
			return "0";
	}

	/**
	 * Shows the system dialog only when no rationale is due; the answer then arrives in
	 * onRequestPermissionsResult. When a rationale is due it replies "-2" without asking, and an
	 * unknown permission name gets no reply at all.
	 */
	public void RequestPermission(String permission)
	{
		Log.d(DEBUG_TAG, "---and-RequestPermission permissionCode = " + permission);
		// Android Version Check . because API Level more than 23.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
		{
			UnityPlayer.UnitySendMessage("AndroidPluginManager","ResultPermission", "0");
			return;
		}

		if(permission.equals("storage"))
		{
			if(ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)
			{
				if(!ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
					ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE }, REQUEST_STORAGE_PERMISSION);
				else
					UnityPlayer.UnitySendMessage("AndroidPluginManager","ResultPermission", "-2");
			}
			else
				UnityPlayer.UnitySendMessage("AndroidPluginManager","ResultPermission", "0");
		}
		else if(permission.equals("contact"))
		{
			if(ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_DENIED)
			{
				if(!ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.READ_CONTACTS))
					ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.READ_CONTACTS }, REQUEST_CONTACT_PERMISSION);
				else
					UnityPlayer.UnitySendMessage("AndroidPluginManager","ResultPermission", "-2");
			}
			else
				UnityPlayer.UnitySendMessage("AndroidPluginManager","ResultPermission", "0");
		}
		else if(permission.equals("phone"))
		{
			if(ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED)
			{
				if(!ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.READ_PHONE_STATE))
					ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.READ_PHONE_STATE }, REQUEST_READ_PHONE_STATE);
				else
					UnityPlayer.UnitySendMessage("AndroidPluginManager","ResultPermission", "-2");
			}
			else
				UnityPlayer.UnitySendMessage("AndroidPluginManager","ResultPermission", "0");
		}
		else if(permission.equals("camera"))
		{
			if(ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED)
			{
				if(!ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.CAMERA))
					ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.CAMERA }, REQUEST_CAMERA_PERMISSION);
				else
					UnityPlayer.UnitySendMessage("AndroidPluginManager","ResultPermission", "-2");
			}
			else
				UnityPlayer.UnitySendMessage("AndroidPluginManager","ResultPermission", "0");
		}
	}

	/**
	 * Storage replies "0" if either storage permission was granted and "-1" otherwise, including
	 * when the arrays are empty. The other cases reply once per matching entry, so empty arrays
	 * from a cancelled dialog produce no reply.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		Log.d(DEBUG_TAG, "---and-onRequestPermissionResult");
		switch(requestCode)
		{
			case REQUEST_STORAGE_PERMISSION:
				Log.d(DEBUG_TAG, "---storage");
				boolean isStoragePermission = false;
				for(int i = 0; i < permissions.length; i++)
				{
					if(permissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE) || permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
					{
						if(grantResults[i] == PackageManager.PERMISSION_GRANTED)
						{
							isStoragePermission = true;
							break;
						}
					}
				}
				if(isStoragePermission)
					UnityPlayer.UnitySendMessage("AndroidPluginManager","ResultPermission", "0");
				else
					UnityPlayer.UnitySendMessage("AndroidPluginManager","ResultPermission", "-1");
				break;
			case REQUEST_CONTACT_PERMISSION:
				Log.d(DEBUG_TAG, "---contact");
				for(int i = 0; i < permissions.length; i++)
				{
					if(permissions[i].equals(Manifest.permission.READ_CONTACTS))
					{
						if(grantResults[i] == PackageManager.PERMISSION_GRANTED)
							UnityPlayer.UnitySendMessage("AndroidPluginManager","ResultPermission", "0");
						else
							UnityPlayer.UnitySendMessage("AndroidPluginManager","ResultPermission", "-1");
					}
				}
				break;
			case REQUEST_READ_PHONE_STATE:
				Log.d(DEBUG_TAG, "---phone");
				for(int i = 0; i < permissions.length; i++)
				{
					if(permissions[i].equals(Manifest.permission.READ_PHONE_STATE))
					{
						if(grantResults[i] == PackageManager.PERMISSION_GRANTED)
							UnityPlayer.UnitySendMessage("AndroidPluginManager","ResultPermission", "0");
						else
							UnityPlayer.UnitySendMessage("AndroidPluginManager","ResultPermission", "-1");
					}
				}
				break;
			case REQUEST_CAMERA_PERMISSION:
				Log.d(DEBUG_TAG, "---camera");
				for(int i = 0; i < permissions.length; i++)
				{
					if(permissions[i].equals(Manifest.permission.CAMERA))
					{
						if(grantResults[i] == PackageManager.PERMISSION_GRANTED)
							UnityPlayer.UnitySendMessage("AndroidPluginManager","ResultPermission", "0");
						else
							UnityPlayer.UnitySendMessage("AndroidPluginManager","ResultPermission", "-1");
					}
				}
				break;
		}
	}

	/**
	 * Opens this app's system settings page. Request code 7 has no branch in onActivityResult, so
	 * returning from it triggers nothing.
	 */
	public void OpenSetting()
	{
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.fromParts("package", getPackageName(), null);
		intent.setData(uri);
		startActivityForResult(intent, 7);
	}

	/**
	 * Returns the device's API level for feature checks.
	 */
	public int GetBuildVersion()
	{
		return Build.VERSION.SDK_INT;
	}

	/**
	 * Returns true only when all-files access has been granted on API 30 and above.
	 */
	@RequiresApi(api = Build.VERSION_CODES.R)
	public boolean IsExternalStorageWritable_Android11(String folder_path)
	{
		Log.d(DEBUG_TAG, "--plugin--IsExternalStorageWritable_Android11");
		//Android Version Check . because API Level more than 30.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
		{
			if (Environment.isExternalStorageManager()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Opens the all-files access screen for this package. No result is collected, so callers must
	 * re-check afterwards with IsExternalStorageWritable_Android11.
	 */
	@RequiresApi(api = Build.VERSION_CODES.R)
	public void OpenSetting_Android11()
	{
		Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
		Uri uri = Uri.fromParts("package", getPackageName(), null);
		intent.setData(uri);
		startActivity(intent);

	}

}
