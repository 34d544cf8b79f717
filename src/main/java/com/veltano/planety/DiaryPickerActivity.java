/*
 * Shows a three-column grid of device photos and videos read from MediaStore, lets the user tap
 * photos to pick them in order, and on confirmation writes a copy of each pick (photos
 * downsampled) into a folder and returns a description string as the "metas" result extra. The
 * inner adapter holds the media list and the ordered picks; it restores earlier picks from the
 * "start_meta" extra, renumbers picks as they change and serializes them as "^"-joined,
 * "|"-separated records. The done handler feeds those records one by one into
 * makeDiaryPickerContents, which saves each item and reads the size left in the static width and
 * height fields. The whole export runs on the main thread behind a non-cancelable loading dialog,
 * then the activity finishes.
 */
package com.veltano.planety;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Size;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class DiaryPickerActivity extends AppCompatActivity {

    private static final String DEBUG_TAG = "plugin";
    private static final boolean isDebug = true;

    private Context pickerContext;
    private GridView gridView;

    /**
     * Toast texts from the intent, shown by selectedContent: strNotice when the pick limit is
     * reached, strNotice2 when a photo is 400,000,000 bytes or larger, strNotice3 when a video is
     * already among the picks, and strNotice4 when a video is tapped.
     */
    private String strNotice = "";
    private String strNotice2 = "";
    private String strNotice3 = "";
    private String strNotice4 = "";
    /**
     * Upper limit on picks; pick numbers run from 1 to this value, and setMarker has numbered
     * badges only up to 5, so a larger limit would show the zero badge for the higher picks.
     */
    private int MAX_FOCUS_EA = 5;
    /**
     * Paths and names of the current item's temporary and resized files; makeDiaryPickerContents
     * overwrites them for each item, building them on the baseUrl folder prefix set in onCreate.
     */
    private String tempFullPath = "";
    private String tempPhotoName = "";
    private String resizeFullPath = "";
    private String resizePhotoName = "";
    private String baseUrl = "";

    public Intent multiIntent;
    public int multiResultCode;
    public Dialog customProgressDialog;

    /**
     * Size of the last exported item: SafeDecodeBitmapFile sets them for photos and
     * makeDiaryPickerContents sets them for videos, then reads them when it builds that item's
     * record, so the decode must come before the record is built.
     */
    private static int currentImgWidth = 0;
    private static int currentImgHeight = 0;

    /**
     * Bucket id used as the query filter when the group system is neither "recent" nor "video".
     */
    private String groupID = "";

    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    RecyclerView.Adapter adapter;
    Button btnDone = null;

    /**
     * Reads the intent extras, wires the back and done buttons, hides the done button when there
     * is no starting selection, and builds the grid adapter, which queries MediaStore while it is
     * constructed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diary_pick_activity);

        pickerContext = getApplicationContext();
        // The folder extra is appended straight to the storage root, and file names are later
        // appended straight to baseUrl, so it needs its own leading and trailing separators; for
        // example "/d/" yields <root>/d/regal_... . Up to Android 10 the root is shared external
        // storage, on later versions the app's own external files directory.
        String add_folder = getIntent().getStringExtra("folder");
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            baseUrl = (Environment.getExternalStorageDirectory() + add_folder);
        } else {
            baseUrl = (pickerContext.getExternalFilesDir(null).getPath() + add_folder);
        }

        strNotice = getIntent().getStringExtra("notice");
        strNotice2 = getIntent().getStringExtra("notice2");
        strNotice3 = getIntent().getStringExtra("notice3");
        strNotice4 = getIntent().getStringExtra("notice4");
        groupID = getIntent().getStringExtra("group_id");
        String groupSystem = getIntent().getStringExtra("group_sys");

        TextView lblPickerTitle = findViewById(R.id.lbl_picker_title);
        lblPickerTitle.setText(getIntent().getStringExtra("group_name"));

        if (isDebug)
            Log.d(DEBUG_TAG, "--in---picker- groupID = " + groupID + ", groupSystem = " + groupSystem);

        Button btnPickerBack = findViewById(R.id.btn_picker_back);
        btnPickerBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDebug)
                    Log.d(DEBUG_TAG, "---picker-cancel");

                // Cancel returns an empty intent with RESULT_CANCELED, so the caller gets no
                // metas.
                Intent resultIntent = new Intent();
                setResult(RESULT_CANCELED, resultIntent);
                finish();
            }
        });

        btnDone = findViewById(R.id.btn_picker_done);
        String donetxt = getIntent().getStringExtra("donetxt");
        btnDone.setText(donetxt);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown first; the export is posted 200 ms later on a handler of the
                // same main thread, and it then blocks that thread until every item is written.
                setLoading(true);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //-- 선택 내용 별도 경로로 복사 (drawable이 아닐경우 resize 수행)
                        String gallery_info = "";

                        // getMakeMetaDatas gives one "id|type|degree|group|groupSys" record per
                        // pick in pick order, joined by "^"; an empty string means no picks, and
                        // then an empty metas extra is returned.
                        PickerAdapter pickerAdpt = (PickerAdapter) recyclerView.getAdapter();
                        String str_metas = pickerAdpt.getMakeMetaDatas();

                        if (isDebug) {
                            Log.d(DEBUG_TAG, "---picker-main str_metas = " + str_metas);
                        }
                        if (!str_metas.equals("")) {
                            String arry_metas[] = str_metas.split(("\\^"));
                            if (arry_metas != null && arry_metas.length > 0) {
                                // tx and n are passed on so makeDiaryPickerContents knows whether
                                // to append the "^" separator; its records are concatenated in
                                // pick order into gallery_info.
                                for (int tx = 0, n = arry_metas.length; tx < n; tx++) {
                                    try {

                                        String meta_info = arry_metas[tx];
                                        gallery_info += makeDiaryPickerContents(meta_info, tx, n);

                                        // The 100 ms pause after each item means no two items get
                                        // the same millisecond timestamp in their file names.
                                        Thread.sleep(100);
                                    } catch (Exception ex) {
                                        // An item that fails is left out, and the remaining items
                                        // are still written.
                                        ex.printStackTrace();
                                        continue;
                                    }
                                }
                            }
                        }
                        // RESULT_OK is returned even when some items threw; those items are simply
                        // absent from the metas string.
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("metas", gallery_info);
                        setResult(RESULT_OK, resultIntent);

                        setLoading(false);
                        finish();
                    }
                }, 200);
            }
        });

        String str_metas = getIntent().getStringExtra("start_meta");
        // An empty starting selection hides the done button; selectedContent shows it again once a
        // pick exists.
        if (str_metas.equals("")) {
            btnDone.setVisibility(View.GONE);
        } else {
            btnDone.setVisibility(View.VISIBLE);
        }

        recyclerView = findViewById(R.id.recycler_view);
        // Three columns; onGlobalLayout divides the grid width by the same 3 to size the cells.
        layoutManager = new GridLayoutManager(this, 3);

        Log.d(DEBUG_TAG, "----start_meta = " + str_metas);
        // The adapter queries MediaStore in its constructor, so building it loads the whole media
        // list before the grid is shown.
        adapter = new PickerAdapter(R.layout.diary_cardview, pickerContext, groupSystem, str_metas);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);

        DefaultItemAnimator animator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(animator);

        // Runs once after the first layout: each cell becomes a square a third of the grid's width
        // (a 1080 px wide grid gives 360 x 360), the adapter rebinds with that size, and the
        // listener removes itself so later layouts do not reset it.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = recyclerView.getWidth() / 3;
                int height = recyclerView.getWidth() / 3;
                ((PickerAdapter) adapter).setLength(width, height);
                adapter.notifyDataSetChanged();
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Listener for the loading animation started in setLoading; it only logs its events.
     */
    private final class AnimationAdapter implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
            if (isDebug)
                Log.d(DEBUG_TAG, "--onAnimationStart");
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (isDebug)
                Log.d(DEBUG_TAG, "--onAnimationEnd");
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            if (isDebug)
                Log.d(DEBUG_TAG, "--onAnimationRepeat");
        }
    }

    /**
     * One grid entry. mdaType is "p" for an image or "v" for a video, mdaID the MediaStore _ID,
     * mdaSize the SIZE column as text, mdaGroup the bucket id, and focusNum 0 when not picked or
     * else its 1-based pick number.
     */
    public class MediaData {
        public String mdaID;
        public String mdaType;
        public String mdaDegree = "0";
        public String mdaGroup;
        public String mdaGroupSys = "";
        public String mdaSize;
        public Date mdaAddDate;
        public int focusNum = 0;
    }

    /**
     * One pick: position indexes mediaList, and focusNum mirrors the focusNum of that mediaList
     * entry; selectedContent and the adapter constructor keep the two in step.
     */
    public class FocusData {
        public int position;
        public int focusNum = 0;
    }

    /**
     * Exports one pick and returns its record "name|width|height|type|degree|group|id|groupSys",
     * followed by "^" unless index is the last of count. Photos are decoded in full, saved to a
     * temporary JPEG, decoded again downsampled by SafeDecodeBitmapFile and saved as
     * regal_<t>n<index><ext>; videos are copied byte for byte under the same naming. Any other
     * type yields an empty name, -1 x -1 and an empty type. A failure reading the photo propagates
     * as IllegalStateException, which the done handler catches to drop the item.
     */
    private String makeDiaryPickerContents(String meta_info, int index, int count) {
        String makeMeta = "";
        String[] metas = meta_info.split(("\\|")); //id|p/v|degree|group|group_system

        // The id must be numeric, since parseLong throws otherwise; that, like a record with fewer
        // than five fields, ends in the caller's catch and drops the item.
        long imageId = Long.parseLong(metas[0]);
        String imgID = metas[0];
        String contentType = metas[1];
        String degree = metas[2];
        String group = metas[3];
        String groupSystem = metas[4];

        Uri baseUri;
        // Type "p" maps to the images collection; every other type is looked up in the videos
        // collection, including an unknown type, whose extension is still read before it gets the
        // empty record below.
        if (contentType.equals("p")) {
            baseUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId);
        } else {
            baseUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, imageId);
        }
        // The extension comes from the DATA path, for example ".jpg", or "" when the name has no
        // dot; it is kept on the output name even though photos are written as JPEG.
        String extension = getFileExtension(baseUri);
        if (isDebug) {
            Log.d(DEBUG_TAG, "==extension: " + extension);
        }
        // One timestamp per item, shared by its temporary and resized file names.
        String timestamp = String.valueOf(System.currentTimeMillis());

        if (contentType.equals("p")) {
            //========================================================================================================================
            //*임시파일 생성
            Bitmap gallerybitmap = null;
            try {
                gallerybitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), baseUri);

                //*원본저장 경로 추출
                tempPhotoName = "tmpgal_" + timestamp + extension;
                tempFullPath = (baseUrl + tempPhotoName);

                SaveBitmapToFileCache(gallerybitmap, tempFullPath);
            } catch (Exception e) {
                e.printStackTrace();
                // Rethrown unchecked so the caller's catch skips the item before any resized file
                // is written.
                throw new IllegalStateException(e);
            }

            //*임시경로에 대한 미디어 스캔
            mediaScan(tempFullPath);
            //========================================================================================================================
            //*리사이즈 수행 및 파일 생성
            Bitmap resizebitmap = null;
            // Decodes the temporary file with downsampling and also sets currentImgWidth and
            // currentImgHeight; it returns null if the file is missing or decoding runs out of
            // memory, and SaveBitmapToFileCache then only logs the failure.
            resizebitmap = SafeDecodeBitmapFile(tempFullPath);

            // The index keeps names distinct within one export, for example regal_<t>n0.jpg and
            // regal_<t>n1.jpg.
            resizePhotoName = "regal_" + timestamp + "n" + index + extension;
            resizeFullPath = (baseUrl + resizePhotoName);
            SaveBitmapToFileCache(resizebitmap, resizeFullPath);
            //========================================================================================================================
            //*생성된 파일에 대한 미디어 스캔 적용
            mediaScan(resizeFullPath);
        } else {
            if (metas[1].equals("v")) {
                // Videos are not re-encoded: the file at the MediaStore DATA path is copied as is,
                // and the recorded size comes from the WIDTH and HEIGHT columns rather than from
                // the file.
                String strUrl = getRealPathFromURI(baseUri);
                resizePhotoName = "regal_" + timestamp + "n" + index + extension;
                resizeFullPath = (baseUrl + resizePhotoName);
                copyFile(strUrl, resizeFullPath);
                mediaScan(resizeFullPath);

                currentImgWidth = getVideoWidthFromURI(baseUri);
                currentImgHeight = getVideoHeightFromURI(baseUri);
            } else {
                resizePhotoName = "";
                resizeFullPath = "";
                currentImgWidth = -1;
                currentImgHeight = -1;
                contentType = "";
            }
        }

        // Only the record for the last index omits the trailing "^", matching how the done handler
        // joins the records into one string.
        if (index >= (count - 1)) {
            makeMeta = resizePhotoName + "|" + currentImgWidth + "|" + currentImgHeight + "|" + contentType + "|" + degree + "|" + group + "|" + imgID + "|" + groupSystem;
        } else {
            makeMeta = resizePhotoName + "|" + currentImgWidth + "|" + currentImgHeight + "|" + contentType + "|" + degree + "|" + group + "|" + imgID + "|" + groupSystem + "^";
        }

        // The temporary full-size copy is removed once the resized file and its record exist;
        // videos never create one.
        if (contentType.equals("p")) {
            File tmpFileObj = new File(tempFullPath);
            if (tmpFileObj.exists()) {
                tmpFileObj.delete();
            }
        }

        return makeMeta;
    }

    /**
     * Shows or hides the modal loading dialog. It is built once, dimmed at 0.5 behind, not
     * cancelable, with the animated image from custom_dialog, and later calls only show or dismiss
     * it; dismissing before it was ever created does nothing.
     */
    private void setLoading(boolean bCreate) {
        if (bCreate == true) {
            if (customProgressDialog == null) {
                customProgressDialog = new Dialog(DiaryPickerActivity.this);
                customProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                layoutParams.dimAmount = 0.5f;
                customProgressDialog.getWindow().setAttributes(layoutParams);
                customProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                customProgressDialog.getWindow().setGravity(Gravity.CENTER);
                customProgressDialog.setCancelable(false);

                View view = getLayoutInflater().inflate(R.layout.custom_dialog, null);
                customProgressDialog.setContentView(view);

                ImageView img = view.findViewById(R.id.progress_iv);
                if (img != null) {
                    Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.custom_dialog_img);

                    anim.setAnimationListener(new AnimationAdapter());
                    img.setVisibility(View.VISIBLE);
                    img.startAnimation(anim);
                }

                customProgressDialog.show();
            } else {
                customProgressDialog.show();
            }
        } else {
            if (customProgressDialog != null) {
                customProgressDialog.dismiss();
            }
        }
    }

    /**
     * Returns the extension with its dot from the last path segment: "/a/b/IMG_1.jpg" gives
     * ".jpg", "x.tar.gz" gives ".gz", and "/a.b/c" gives "" because only the part after the last
     * "/" is searched.
     */
    public String getFileExtension(Uri uri) {
        String path = this.getRealPathFromURI(uri);
        int last_slash = path.lastIndexOf("/");
        String str_data = path.substring(last_slash + 1);
        String str_ext = "";
        if (str_data.contains(".")) {
            str_ext = str_data.substring(str_data.lastIndexOf("."));
        }
        return str_ext;
    }

    /**
     * Reads the DATA column of the first row for the uri, the file path recorded by MediaStore;
     * managedQuery ties the cursor to this activity's lifecycle.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};

        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Reads the ORIENTATION column of the first row for an image uri.
     */
    public int getOrientationImageURI(Uri selectedImage) {
        Cursor exif = managedQuery(selectedImage,
                new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
        int column_index = exif.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.ORIENTATION);
        exif.moveToFirst();
        return exif.getInt(column_index);
    }

    /**
     * Width in pixels from the video's MediaStore row; getVideoHeightFromURI reads HEIGHT in the
     * same way.
     */
    public int getVideoWidthFromURI(Uri selectedVideo) {
        Cursor vidcur = managedQuery(selectedVideo, new String[]{MediaStore.Video.VideoColumns.WIDTH}, null, null, null);
        int column_index = vidcur.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.WIDTH);

        vidcur.moveToFirst();
        return vidcur.getInt(column_index);
    }

    public int getVideoHeightFromURI(Uri selectedVideo) {
        Cursor vidcur = managedQuery(selectedVideo, new String[]{MediaStore.Video.VideoColumns.HEIGHT}, null, null, null);
        int column_index = vidcur.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.HEIGHT);

        vidcur.moveToFirst();
        return vidcur.getInt(column_index);
    }

    /**
     * Writes the bitmap as JPEG at quality 100 whatever the path's extension, creating the file
     * first. Errors, including a null bitmap, are only logged, so the caller cannot tell whether
     * the file was written; the stream is flushed and closed in finally.
     */
    private void SaveBitmapToFileCache(Bitmap bitmap, String strFilePath) {
        File fileCacheItem = new File(strFilePath);
        OutputStream out = null;

        try {
            fileCacheItem.createNewFile();
            out = new FileOutputStream(fileCacheItem);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void mediaScan(String pathName) {
        if (isDebug)
            Log.d(DEBUG_TAG, "auto scan" + pathName);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            Log.d(DEBUG_TAG, "scan in");
            Uri fileUri = Uri.parse(!pathName.startsWith("file:") ? "file://" + pathName : pathName);
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scanIntent.setData(fileUri);
            sendBroadcast(scanIntent);
        }
    }

    /**
     * Decodes a file, downsampling large images, and stores the resulting size in the static
     * currentImgWidth and currentImgHeight; it is synchronized because those fields are shared.
     * Returns null if the file does not exist or an OutOfMemoryError occurs.
     */
    public static synchronized Bitmap SafeDecodeBitmapFile(String strFilePath) {
        try {
            File imageFile = new File(strFilePath);
            if (imageFile.exists() == false) {
                return null;
            }

            // Threshold in pixels: 4 * 1024 * 1024 = 4,194,304. Images with at least that many
            // pixels are downsampled, smaller ones are decoded at full size.
            final int nRequiredMemSize = 4 * 1024 * 1024;
            int origin_width = 0;
            int origin_height = 0;
            int origin_size = 0;

            BitmapFactory.Options factoryOptions = new BitmapFactory.Options();
            factoryOptions.inJustDecodeBounds = true;
            // The bounds-only decode fills outWidth and outHeight without allocating pixels.
            BitmapFactory.decodeFile(strFilePath, factoryOptions);

            //결정된 sampleSize는 2의 거듭제곱으로 사본이미지가 생성 됨
            int inSampleSize = factoryOptions.inSampleSize;
            // inSampleSize is still its default 0 here, so origin_size becomes 1.
            if (inSampleSize == 0)
                inSampleSize = 1;

            //이미지의 타입에 관계없이 리사이징 수행
            if ((factoryOptions.outHeight * factoryOptions.outWidth) >= nRequiredMemSize) {
                // The sample size is 2 raised to the rounded log base 0.5 of 2048 / longest side.
                // For 4000 x 3000: 2048 / 4000 = 0.512, log base 0.5 is about 0.97, which rounds
                // to 1, giving 2 and a 2000 x 1500 decode; for 8000 x 6000 it is 0.256, about
                // 1.97, rounds to 2, giving 4.
                int nResize = Math.max(factoryOptions.outHeight, factoryOptions.outWidth);
                double dResize = 2048 / (double) nResize;
                factoryOptions.inSampleSize = (int) Math.pow(2, Math.round(Math.log(dResize) / Math.log(0.5)));
            }

            factoryOptions.inJustDecodeBounds = false;
            // A sample size left at 0 means no downsampling, so it is treated as 1 for the size
            // division.
            int end_size = factoryOptions.inSampleSize;
            if (end_size == 0)
                end_size = 1;

            origin_height = factoryOptions.outHeight;
            origin_width = factoryOptions.outWidth;
            origin_size = inSampleSize;

            // The recorded size is the original size divided by the sample size, e.g. 3000 * 1 / 2
            // = 1500; below the threshold it equals the original.
            currentImgHeight = (origin_height * origin_size) / end_size;
            currentImgWidth = (origin_width * origin_size) / end_size;

            if (isDebug) {
                Log.d(DEBUG_TAG, "end_size=" + end_size);
                Log.d(DEBUG_TAG, "currentImgWidth=" + currentImgWidth);
                Log.d(DEBUG_TAG, "currentImgHeight=" + currentImgHeight);
            }
            // Second decode, now with pixels and the chosen sample size.
            return BitmapFactory.decodeFile(strFilePath, factoryOptions);
        } catch (OutOfMemoryError err) {
            err.printStackTrace();
            return null;
        }
    }

    /**
     * Stream copy in 1024-byte chunks; bRet becomes true as soon as the source exists, before
     * copying, so the result reflects only that check.
     */
    private boolean copyFile(File fileSrc, String strDestPath) {
        boolean bRet = false;
        try {
            if (fileSrc != null && fileSrc.exists()) {
                bRet = true;
                FileInputStream fis = new FileInputStream(fileSrc);
                FileOutputStream newfos = new FileOutputStream(strDestPath);
                int readcount = 0;
                byte[] buffer = new byte[1024];
                while ((readcount = fis.read(buffer, 0, 1024)) != -1) {
                    newfos.write(buffer, 0, readcount);
                }
                newfos.close();
                fis.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bRet;
    }

    /**
     * Channel copy used for videos: transferFrom copies from position 0 up to the source size in
     * one call, both channels close on exit, and an IOException such as a missing source is only
     * logged.
     */
    void copyFile(String src, String des) {
        try (FileChannel inputChannel = new FileInputStream(src).getChannel();
             FileChannel outputChannel = new FileOutputStream(des).getChannel()) {
            outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Orders items newest first. It merges the separately queried images and videos into one list.
     */
    class DescendingDate implements Comparator<MediaData> {
        /**
         * Passing arg1 first reverses the natural Date order; every MediaData built by
         * getMediaInfos has a date, through the fallback when parsing fails.
         */
        @Override
        public int compare(MediaData arg0, MediaData arg1) {
            return arg1.mdaAddDate.compareTo(arg0.mdaAddDate); //내림차순
        }
    }

    /**
     * Orders picks by their number, 1 first, so sorting focusList yields pick order.
     */
    class AscendingFocusNum implements Comparator<FocusData> {
        @Override
        public int compare(FocusData arg0, FocusData arg1) {
            if (arg0.focusNum > arg1.focusNum) {
                return 1;
            } else if (arg0.focusNum < arg1.focusNum) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Grid adapter holding the media list and the ordered picks. focusList holds only picked
     * entries, each with the same number as the mediaList entry at its position, and the numbers
     * are kept as 1..size without gaps after each change.
     */
    class PickerAdapter extends RecyclerView.Adapter {

        private Context context;
        private int itemLayout;
        private ArrayList<MediaData> mediaList;
        private ArrayList<FocusData> focusList;
        private ArrayList<MediaData> startList;
        private int width = 0;
        private int height = 0;
        Handler handler = new Handler();

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public ImageView imageView;
            public ImageView imageViewUI;

            public ViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                imageView = itemView.findViewById(R.id.image);
                imageViewUI = itemView.findViewById(R.id.image_ui);

            }

            /**
             * A full rebind happens only when removing a pick shifted other numbers; otherwise
             * selectedContent has already redrawn the tapped cell's marker directly.
             */
            @Override
            public void onClick(View v) {
                if (isDebug)
                    Log.d(DEBUG_TAG, "--onItemClick position = " + getAdapterPosition());

                if (selectedContent(imageViewUI, getAdapterPosition())) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        /**
         * Loads the media for group_sys, then restores picks from start_meta, whose records are
         * read as id|type|group|groupSys. Each restored record gets its 1-based position in
         * start_meta as its number and matches a media entry by both type and id.
         */
        public PickerAdapter(int layout, Context context, String group_sys, String start_meta) {
            this.itemLayout = layout;
            this.context = context;

            mediaList = new ArrayList<>();
            focusList = new ArrayList<>();

            getMediaInfos(mediaList, group_sys);

            boolean is_initable = true;
            startList = new ArrayList<>();
            if (!start_meta.equals("")) {
                //-- meta정보를 이용하여 초기 선택정보 설정
                //***주의- 선택된 이미지가 선택된 상태를 유지하도록 갱신해야 한다.
                String str_metaInfo[] = start_meta.split(("\\^"));
                for (int n = 0, nE = str_metaInfo.length; n < nE; n++) {
                    String strInfo[] = str_metaInfo[n].split(("\\|"));
                    // A record from another group system sets is_initable false and stops the
                    // loop, so nothing is restored, not even earlier matching records.
                    if (strInfo[3].equals(group_sys)) {
                        MediaData mda = new MediaData();
                        mda.mdaID = strInfo[0];
                        mda.mdaType = strInfo[1];
                        mda.mdaGroup = strInfo[2];
                        mda.mdaGroupSys = strInfo[3];
                        mda.focusNum = n + 1;

                        startList.add(mda);
                    } else {
                        is_initable = false;
                        break;
                    }
                }
            }
            Log.d(DEBUG_TAG, "----is_initable = " + is_initable);

            if (is_initable && startList.size() > 0) {
                int nMediaSize = mediaList.size(); //전체 미디어 크기
                int checkCnt = 0; //선택된 미디어 크기

                // Each media entry takes the first start record with the same type and id; the
                // scan stops early once as many entries have matched as there are start records.
                for (int t = 0; t < nMediaSize; t++) {
                    for (int p = 0, sz = startList.size(); p < sz; p++) {
                        if (startList.get(p).mdaType.equals(mediaList.get(t).mdaType) && startList.get(p).mdaID.equals(mediaList.get(t).mdaID)) {
                            mediaList.get(t).focusNum = startList.get(p).focusNum;

                            FocusData fdata = new FocusData();
                            fdata.position = t;
                            fdata.focusNum = startList.get(p).focusNum;
                            focusList.add(fdata);

                            checkCnt++;
                            break;
                        }
                    }
                    if (checkCnt >= startList.size()) {
                        break;
                    }
                }
                // Renumbers the found picks 1, 2, 3... in their order, so a skipped entry leaves
                // no gap for a new pick to repeat.
                Collections.sort(focusList, new AscendingFocusNum());
                // For start records numbered 1, 2, 3 where record 2 is not in this list, the found
                // picks 1 and 3 become 1 and 2.
                for (int f = 0; f < focusList.size(); f++) {
                    focusList.get(f).focusNum = f + 1;
                    mediaList.get(focusList.get(f).position).focusNum = f + 1;
                }
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
            return new ViewHolder(view);
        }

        /**
         * Sets the cell to the square size once setLength has run, then loads the thumbnail
         * synchronously on the main thread: 512 x 512 via loadThumbnail on Android 10 and later,
         * the MINI_KIND thumbnail before that. When the load fails, bitmap stays null and the
         * image view is not updated.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (width != 0 && height != 0) {
                holder.itemView.getLayoutParams().width = width;
                holder.itemView.getLayoutParams().height = height;
            }

            ViewHolder viewHolder = (ViewHolder) holder;

            viewHolder.imageView.setBackgroundColor(255);
            viewHolder.imageView.setAdjustViewBounds(false);
            viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            viewHolder.imageView.setCropToPadding(true);
            viewHolder.imageView.setPadding(2,2,2,2);

            // 사진을 setImageBitmap(bitmap) 의 방법으로 이미지를 적용시킨다.
            Bitmap bitmap = null;
            boolean is_VIDEO = false;
            if (mediaList.get(position).mdaType.equals("v")) {
                is_VIDEO = true;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Uri content = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Long.parseLong(mediaList.get(position).mdaID));
                    try {
                        bitmap = pickerContext.getContentResolver().loadThumbnail(content, new Size(512, 512), null);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 1;
                    bitmap = MediaStore.Video.Thumbnails.getThumbnail(pickerContext.getContentResolver(), Long.parseLong(mediaList.get(position).mdaID), MediaStore.Video.Thumbnails.MINI_KIND, options);
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Uri content = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.parseLong(mediaList.get(position).mdaID));
                    try {
                        bitmap = pickerContext.getContentResolver().loadThumbnail(content, new Size(512, 512), null);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 1;
                    bitmap = MediaStore.Images.Thumbnails.getThumbnail(pickerContext.getContentResolver(), Long.parseLong(mediaList.get(position).mdaID), MediaStore.Images.Thumbnails.MINI_KIND, options);
                }
            }

            if (bitmap != null) {
                viewHolder.imageView.setImageBitmap(bitmap);

                // The signature is the current time, so each bind uses a new cache key and Glide
                // never reuses an earlier result for this cell.
                Glide
                        .with(viewHolder.imageView)
                        .load(bitmap)
                        .signature(new ObjectKey(String.valueOf(System.currentTimeMillis())))
                        .into(viewHolder.imageView);
            }

            // The marker is redrawn from focusNum on every bind, so after notifyDataSetChanged
            // every cell matches the model.
            setMarker(viewHolder.imageViewUI, mediaList.get(position).focusNum, is_VIDEO);
            setAnimation(viewHolder.imageView, position);
        }

        @Override
        public int getItemCount() {
            return mediaList.size();
        }

        /**
         * Cell size from onGlobalLayout; while it is 0 the inflated layout's own size is kept.
         */
        public void setLength(int width, int height) {
            this.width = width;
            this.height = height;
        }

        private void setAnimation(View viewToAnimate, int position) {
            Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
            viewToAnimate.startAnimation(animation);
        }

        /**
         * Chooses the badge by number and type: 1 to 5 get the matching numbered badge, 0 and any
         * other value get the zero badge, and videos use the v set.
         */
        private void setMarker(ImageView marker, int num, boolean is_video) {
            Drawable drawable;
            if (is_video == false) {
                if (num == 0) {
                    drawable = getResources().getDrawable(R.drawable.native_0);
                } else if (num == 1) {
                    drawable = getResources().getDrawable(R.drawable.native_1);
                } else if (num == 2) {
                    drawable = getResources().getDrawable(R.drawable.native_2);
                } else if (num == 3) {
                    drawable = getResources().getDrawable(R.drawable.native_3);
                } else if (num == 4) {
                    drawable = getResources().getDrawable(R.drawable.native_4);
                } else if (num == 5) {
                    drawable = getResources().getDrawable(R.drawable.native_5);
                } else {
                    drawable = getResources().getDrawable(R.drawable.native_0);
                }
            } else {
                if (num == 0) {
                    drawable = getResources().getDrawable(R.drawable.native_v0);
                } else if (num == 1) {
                    drawable = getResources().getDrawable(R.drawable.native_v1);
                } else if (num == 2) {
                    drawable = getResources().getDrawable(R.drawable.native_v2);
                } else if (num == 3) {
                    drawable = getResources().getDrawable(R.drawable.native_v3);
                } else if (num == 4) {
                    drawable = getResources().getDrawable(R.drawable.native_v4);
                } else if (num == 5) {
                    drawable = getResources().getDrawable(R.drawable.native_v5);
                } else {
                    drawable = getResources().getDrawable(R.drawable.native_v0);
                }
            }

            marker.setPadding(2, 2, 2, 2);
            marker.setImageDrawable(drawable);
        }

        /**
         * Toggles the pick for position and redraws the tapped cell's marker. Returns true only
         * when a removal shifted higher numbers down, which tells the caller to rebind all cells;
         * adding, refusing, or removing the highest number returns false.
         */
        public final boolean selectedContent(ImageView imageView, int position) {
            boolean is_change = false;
            Log.d(DEBUG_TAG, "--selectedContent position = " + position);
            if (imageView != null) {
                int nFocusSize = focusList.size();
                boolean check_video = false;
                int old_focus = 0;
                // check_video is true when any current pick is a video, which can only come from
                // start_meta, since taps on unpicked videos are refused below.
                for (int sz = 0; sz < nFocusSize; sz++) {
                    if (mediaList.get(focusList.get(sz).position).mdaType.equals("v")) {
                        check_video = true;
                        break;
                    }
                }

                // Removes the tapped entry if it is picked; a pick's number is at least 1, so
                // old_focus stays 0 only when the entry was not picked.
                for (int n = 0; n < nFocusSize; n++) {
                    if (focusList.get(n).position == position) {
                        old_focus = focusList.get(n).focusNum;
                        mediaList.get(focusList.get(n).position).focusNum = 0;
                        focusList.remove(n);
                        setMarker(imageView, 0, mediaList.get(position).mdaType.equals("v"));
                        break;
                    }
                }

                if (old_focus == 0) {
                    // Default used when SIZE is missing or not an int; it is below the 400,000,000
                    // limit, so such a photo is allowed. Sizes above Integer.MAX_VALUE also fail
                    // to parse and fall back to it.
                    int file_size = 99999999;

                    String mda_size = mediaList.get(position).mdaSize;
                    Log.d(DEBUG_TAG, "--mda_size = " + mda_size);
                    try{
                        file_size = Integer.parseInt(mda_size);
                    }catch(NumberFormatException e) {}
                    Log.d(DEBUG_TAG, "--file_size = " + file_size);

                    // Tapping an unpicked video only shows strNotice4 and returns false; a picked
                    // video can still be removed by the branch above.
                    if (mediaList.get(position).mdaType.equals("v")) {
                        Toast.makeText(DiaryPickerActivity.this, strNotice4, Toast.LENGTH_SHORT).show();
                        return false;
                    } else {
                        // Photos cannot be added while a video is among the picks.
                        if (check_video == true) {
                            Toast.makeText(DiaryPickerActivity.this, strNotice3, Toast.LENGTH_SHORT).show();
                        } else {
                            if (file_size < (400 * 1000 * 1000)) { //-- 먼저 최대 사이즈 체크하고
                                //400mb이내
                                if (focusList.size() < MAX_FOCUS_EA) { //-- 전체 허용 사진수 체크
                                    // The new pick takes the next number, so the third pick gets
                                    // 3; once five picks exist, the next tap shows strNotice
                                    // instead.
                                    FocusData foc = new FocusData();
                                    foc.position = position;
                                    foc.focusNum = focusList.size() + 1;
                                    mediaList.get(position).focusNum = foc.focusNum;
                                    focusList.add(foc);
                                    setMarker(imageView, foc.focusNum, false);
                                } else {
                                    Toast.makeText(DiaryPickerActivity.this, strNotice, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(DiaryPickerActivity.this, strNotice2, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } else {
                    // Every pick numbered above the removed one moves down by one: with picks 1,
                    // 2, 3, removing 2 turns 3 into 2 and returns true, while removing 3 shifts
                    // nothing and returns false.
                    is_change = false;
                    int cur_size = focusList.size();
                    for (int tt = 0; tt < cur_size; tt++) {
                        if (focusList.get(tt).focusNum > old_focus) {
                            int new_focus = focusList.get(tt).focusNum - 1;
                            focusList.get(tt).focusNum = new_focus;
                            mediaList.get(focusList.get(tt).position).focusNum = new_focus;
                            is_change = true;
                        }
                    }
                }

                // The done button is shown only while at least one pick exists.
                if (focusList.size() > 0) {
                    btnDone.setVisibility(View.VISIBLE);
                } else {
                    btnDone.setVisibility(View.GONE);
                }
            }

            return is_change;
        }

        //선택된 결과 리턴 처리
        public String getMakeMetaDatas() {
            Log.d(DEBUG_TAG, "--getMetas");

            String gal_img_info = "";
            // Sorts focusList in place into pick order and joins id|type|degree|group|groupSys per
            // pick with "^", so two picks give for example "12|p|90|b|recent^7|p|0|b|recent"; no
            // picks give an empty string.
            int nFocusSize = focusList.size();
            if (nFocusSize > 0) {
                //---- 선택한 순서대로 정렬
                Collections.sort(focusList, new AscendingFocusNum());
                for (int i = 0; i < nFocusSize; i++) {
                    int ipos = focusList.get(i).position;
                    if (i >= (nFocusSize - 1)) {
                        gal_img_info += (mediaList.get(ipos).mdaID + "|" + mediaList.get(ipos).mdaType + "|" + mediaList.get(ipos).mdaDegree + "|" + mediaList.get(ipos).mdaGroup + "|" + mediaList.get(ipos).mdaGroupSys);
                    } else {
                        gal_img_info += (mediaList.get(ipos).mdaID + "|" + mediaList.get(ipos).mdaType + "|" + mediaList.get(ipos).mdaDegree + "|" + mediaList.get(ipos).mdaGroup + "|" + mediaList.get(ipos).mdaGroupSys + "^");
                    }
                }
            }
            Log.d(DEBUG_TAG, "--getMetas gal_img_info = " + gal_img_info);
            return gal_img_info;
        }
    }

    /**
     * Fills list from MediaStore by group_sys: "recent" loads every image and video and sorts them
     * together newest first; "video" loads every video in the query's DATE_MODIFIED DESC order
     * without re-sorting; any other value loads the images and videos of bucket groupID and sorts
     * them together. Images take the ORIENTATION column as mdaDegree, defaulting to "0"; videos
     * always use "0".
     */
    private void getMediaInfos(ArrayList<MediaData> list, String group_sys) {
        Log.d(DEBUG_TAG, "--getMediaInfos groupSystem = " + group_sys);

        //이미지,비디오 경로 모두 가져오기
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Uri vuri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] imageProjection = {
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATE_MODIFIED,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.ORIENTATION
        };

        if (group_sys.equals("recent")) { //-- 최근 목록
            Log.d(DEBUG_TAG, "-recent--root");

            //그리드뷰에 넣을 데이터, 이미지
            Cursor imageCursor = getContentResolver().query(
                    (uri), imageProjection, null, null,
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC");

            // A null cursor or an empty result adds nothing; a non-null cursor is closed either
            // way.
            if (imageCursor != null && imageCursor.moveToFirst()) {
                do {
                    String group = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                    String image_id = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media._ID));
                    String date = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));
                    String mdasize = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                    String orientation = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION));

                    MediaData mdata = new MediaData();
                    mdata.mdaID = image_id;
                    mdata.mdaType = "p";
                    try {
                        // MediaStore keeps DATE_MODIFIED in seconds, while Date takes
                        // milliseconds. Only the relative order is used, in DescendingDate.
                        mdata.mdaAddDate = new Date(Long.parseLong(date));
                    } catch (Exception e) {
                        mdata.mdaAddDate = getDate(1900, 1, 1, 0, 0, 0);
                    }
                    mdata.mdaSize = mdasize;
                    mdata.mdaGroup = group;
                    if (orientation == null || orientation.equals("")) {
                        mdata.mdaDegree = "0";
                    } else {
                        mdata.mdaDegree = orientation;
                    }
                    mdata.mdaGroupSys = group_sys;
                    list.add(mdata);
                } while (imageCursor.moveToNext());
            }
            if (imageCursor != null) imageCursor.close();

            //그리드뷰에 넣을 데이터, 비디오
            String[] videoProjection = {
                    MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Video.Media.BUCKET_ID,
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DISPLAY_NAME,
                    MediaStore.Video.Media.DATE_MODIFIED,
                    MediaStore.Video.Media.SIZE
            };

            Cursor videoCursor = getContentResolver().query((vuri), videoProjection, null, null,
                    MediaStore.Video.Media.DATE_MODIFIED + " DESC");

            if (videoCursor != null && videoCursor.moveToFirst()) {
                do {
                    String group = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID));
                    String video_id = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media._ID));
                    String date = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED));
                    String mdasize = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.SIZE));

                    MediaData mdata = new MediaData();
                    mdata.mdaID = video_id;
                    mdata.mdaType = "v";
                    try {
                        mdata.mdaAddDate = new Date(Long.parseLong(date));
                    } catch (Exception e) {
                        mdata.mdaAddDate = getDate(1900, 1, 1, 0, 0, 0);
                    }
                    mdata.mdaSize = mdasize;
                    mdata.mdaGroup = group;
                    mdata.mdaDegree = "0";
                    mdata.mdaGroupSys = group_sys;
                    list.add(mdata);
                } while (videoCursor.moveToNext());
            }
            if (videoCursor != null) videoCursor.close();
            Log.d(DEBUG_TAG, "-rcent--C = " + list.size());
            // Images and videos come from separate queries, each already ordered, so this sort
            // interleaves them by date.
            Collections.sort(list, new DescendingDate());
        } else if (group_sys.equals("video")) { //-- 비디오 목록 (폴더 구분없이 모든 비디오 내용)
            Log.d(DEBUG_TAG, "-video--root");

            //그리드뷰에 넣을 데이터, 비디오
            String[] videoProjection = {
                    MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Video.Media.BUCKET_ID,
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DISPLAY_NAME,
                    MediaStore.Video.Media.DATE_MODIFIED,
                    MediaStore.Video.Media.SIZE
            };

            Cursor videoCursor = getContentResolver().query((vuri), videoProjection, null, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC");
            if (videoCursor != null && videoCursor.moveToFirst()) {
                do {
                    String group = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID));
                    String video_id = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media._ID));
                    String date = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED));
                    String mdasize = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.SIZE));

                    MediaData mdata = new MediaData();
                    mdata.mdaID = video_id;
                    mdata.mdaType = "v";
                    try {
                        mdata.mdaAddDate = new Date(Long.parseLong(date));
                    } catch (Exception e) {
                        mdata.mdaAddDate = getDate(1900, 1, 1, 0, 0, 0);
                    }
                    mdata.mdaSize = mdasize;
                    mdata.mdaGroup = group;
                    mdata.mdaDegree = "0"; //video는 0으로 수정
                    mdata.mdaGroupSys = group_sys;
                    list.add(mdata);

                } while (videoCursor.moveToNext());
            }
            if (videoCursor != null) videoCursor.close();
            Log.d(DEBUG_TAG, "-video datas c = " + list.size());
        } else { //-- 사용자 앨범의 전체 이미지/비디오 내용이 나열 (날짜로 정렬)
            Log.d(DEBUG_TAG, "-etc--root");

            // groupID comes from the "group_id" extra and is passed as a bound argument to the
            // bucket_id filter in both queries.
            String group = groupID;
            String param[] = new String[]{group};

            //그리드뷰에 넣을 데이터, 이미지
            Cursor imageCursor = getContentResolver().query((uri), imageProjection, "bucket_id=?", param,
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            if (imageCursor != null && imageCursor.moveToFirst()) {
                do {
                    String group2 = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                    String image_id = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media._ID));
                    String date = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));
                    String mdasize = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                    String orientation = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION));

                    MediaData mdata = new MediaData();
                    mdata.mdaID = image_id;
                    mdata.mdaType = "p";
                    try {
                        mdata.mdaAddDate = new Date(Long.parseLong(date));
                    } catch (Exception e) {
                        mdata.mdaAddDate = getDate(1900, 1, 1, 0, 0, 0);
                    }
                    mdata.mdaSize = mdasize;
                    mdata.mdaGroup = group2;
                    if (orientation == null || orientation.equals("")) {
                        mdata.mdaDegree = "0";
                    } else {
                        mdata.mdaDegree = orientation;
                    }
                    mdata.mdaGroupSys = group_sys;
                    list.add(mdata);
                } while (imageCursor.moveToNext());
            }
            if (imageCursor != null) imageCursor.close();

            //그리드뷰에 넣을 데이터, 비디오
            String[] videoProjection = {
                    MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Video.Media.BUCKET_ID,
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DISPLAY_NAME,
                    MediaStore.Video.Media.DATE_MODIFIED,
                    MediaStore.Video.Media.SIZE
            };

            Cursor videoCursor = getContentResolver().query((vuri), videoProjection, "bucket_id=?", param, MediaStore.Video.Media.DATE_MODIFIED + " DESC");
            if (videoCursor != null && videoCursor.moveToFirst()) {
                do {
                    String group2 = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID));
                    String video_id = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media._ID));
                    String date = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED));
                    String mdasize = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.SIZE));

                    MediaData mdata = new MediaData();
                    mdata.mdaID = video_id;
                    mdata.mdaType = "v";
                    try {
                        mdata.mdaAddDate = new Date(Long.parseLong(date));
                    } catch (Exception e) {
                        mdata.mdaAddDate = getDate(1900, 1, 1, 0, 0, 0);
                    }
                    mdata.mdaSize = mdasize;
                    mdata.mdaGroup = group2;
                    mdata.mdaDegree = "0"; //video는 0으로 수정
                    mdata.mdaGroupSys = group_sys;
                    list.add(mdata);
                } while (videoCursor.moveToNext());
            }
            if (videoCursor != null) videoCursor.close();
            Collections.sort(list, new DescendingDate());
        }
    }

    /**
     * Builds a Date from calendar fields in the default time zone with zero milliseconds; Calendar
     * months are zero-based, so the fallback getDate(1900, 1, 1, 0, 0, 0) is 1 February 1900,
     * which lies before 1970 and sorts after any non-negative parsed timestamp in DescendingDate.
     */
    public Date getDate(int nYear, int nMonth, int nDate, int nHour, int nMin, int nSec) {
        Calendar cal = Calendar.getInstance();
        cal.set(nYear, nMonth, nDate, nHour, nMin, nSec);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }
}
