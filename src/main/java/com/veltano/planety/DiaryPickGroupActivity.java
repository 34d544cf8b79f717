/*
 * Lets the user choose a media group before picking photos and videos, then passes the chosen
 * metas back to its caller. onCreate reads the text extras, builds the group rows with
 * InitializeMovieData and shows them through DiaryPickGroupAdapter. Tapping a row, or the
 * automatic paths at the end of onCreate, starts DiaryPickerActivity with that group and the same
 * extras. When start_meta lists media that all still exist, the picker opens straight on the group
 * of the first item found; without start_meta it opens on the first row. onActivityResult passes a
 * successful picker result on as this activity's own result and closes it.
 */
package com.veltano.planety;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

public class DiaryPickGroupActivity extends AppCompatActivity
{
    private static final String DEBUG_TAG = "plugin";

    /**
     * Request code for DiaryPickerActivity; onActivityResult acts only on results that carry this
     * code.
     */
    private static final int DIARY_PICKER_VIEW = 275;

    private String strFolder = "";
    private String strNotice = "";
    private String strNotice2 = "";
    private String strNotice3 = "";
    private String strNotice4 = "";
    private String strBtnTxt = "";
    private String strRecent = "";
    private String strVideo = "";


    /**
     * Rows in display order: the recent row, then the video row, then the named buckets. The
     * adapter keeps this same list object, so myAdapter.pickGroups in onCreate reads these rows.
     */
    ArrayList<DiaryPickGroupData> pickGroupList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.diary_pickgroup_activity);

        // getStringExtra returns null for a missing extra, which replaces the "" defaults above.
        // Most of these values are only passed on as extras to the picker.
        strFolder = getIntent().getStringExtra("folder");
        strNotice = getIntent().getStringExtra("notice");
        strNotice2 = getIntent().getStringExtra("notice2");
        strNotice3 = getIntent().getStringExtra("notice3");
        strNotice4 = getIntent().getStringExtra("notice4");
        strBtnTxt = getIntent().getStringExtra("btntxt");
        strRecent = getIntent().getStringExtra("recent_txt");
        strVideo = getIntent().getStringExtra("video_txt");

        // Must run after the extras are read, because the recent and video labels are built from
        // strRecent and strVideo. It fills pickGroupList before the adapter below is created with
        // it.
        InitializeMovieData();

        Button btnClose = findViewById(R.id.btn_picker_close);
        // Closing here ends the whole pick flow for the caller, not just this screen.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(DEBUG_TAG, "---pickgroup-close");
                Intent intent = new Intent();
                // No "metas" extra is set.
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });


        ListView list = findViewById(R.id.pickgroup_list);
        final DiaryPickGroupAdapter myAdapter = new DiaryPickGroupAdapter(this, pickGroupList);
        list.setAdapter(myAdapter);
        // A row tap always sends an empty start_meta. The automatic path below sends the incoming
        // start_meta instead.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Log.d(DEBUG_TAG, "---pickgroup-position = " + position);

                // 스크린 이동

                Intent intent = new Intent(DiaryPickGroupActivity.this, DiaryPickerActivity.class);
                intent.putExtra("folder", strFolder);
                intent.putExtra("notice", strNotice);
                intent.putExtra("notice2", strNotice2);
                intent.putExtra("notice3", strNotice3);
                intent.putExtra("notice4", strNotice4);
                intent.putExtra("donetxt", strBtnTxt);
                intent.putExtra("group_id", myAdapter.getItem(position).getGroupID());
                intent.putExtra("group_name", myAdapter.getItem(position).getGroupName());
                intent.putExtra("group_sys", myAdapter.getItem(position).getGroupSystem());
                intent.putExtra("start_meta", "");
                startActivityForResult(intent, DIARY_PICKER_VIEW);
            }
        });




        // 이미 일기에 사진이 추가되어 있는 상황
        String startMeta = getIntent().getStringExtra("start_meta");
        // Bucket ID of the first start_meta entry that still exists in MediaStore. It stays "" if
        // no entry is found.
        String start_group_id = "";
        if(startMeta != null && !startMeta.equals(""))
        {
            int dataCount = 0;
            int existCount = 0;
            String groupSystem = "";

            // Entries are separated by '^' and fields by '|': media _ID, "p" for an image or
            // anything else for a video, bucket ID, then group system. For example,
            // "12|p|345|recent^40|v|345|recent" gives two entries, both looked up in bucket 345.
            String[] metas = startMeta.split("\\^");
            // split drops trailing empty strings, so a start_meta made only of '^' characters
            // gives zero entries and a dataCount of 0.
            dataCount = metas.length;

            //  외부 데이터 쿼리
            Uri contentImage = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            Uri contentVideo = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            String[] stProjection = {
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.Media.BUCKET_ID,
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATE_MODIFIED,
            };
            String[] stVideoProjection = {
                    MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Video.Media.BUCKET_ID,
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DATE_MODIFIED,
            };

            // 시작할 사진이 있는경우
            if(metas.length > 0)
            {
                // 시스템 그룹 찾기
                String[] con_metas = metas[0].split("\\|");
                // groupSystem is taken from the first entry only, so that entry must have at least
                // four fields.
                groupSystem = con_metas[3];

                // 해당 데이터가 외부에 존재하는지 쿼리한다
                for(int i = 0; i < metas.length; i++)
                {
                    con_metas = metas[i].split("\\|");
                    Log.d(DEBUG_TAG,i + "--metas[i] = " + metas[i] + "-con_metas L = " + con_metas.length);
                    // An entry with fewer than three fields or an empty ID is skipped but still
                    // counted in dataCount. Such an entry keeps existCount below dataCount and so
                    // blocks the automatic open.
                    if(con_metas.length > 2 && !con_metas[0].equals("")) {
                        if (con_metas[1].equals("p")) {
                            String[] stID = {
                                    con_metas[2],
                                    con_metas[0],
                            };
                            // The lookup matches both the bucket ID and the media ID, so an item
                            // that now sits in another bucket counts as missing.
                            Cursor mCursor = getContentResolver().query(contentImage, stProjection, MediaStore.Images.Media.BUCKET_ID + "=? AND " + MediaStore.Images.Media._ID + "=?", stID, null);
                            if (mCursor != null && mCursor.moveToFirst() && mCursor.getCount() > 0) {
                                existCount++;

                                // Only the first entry found sets the group to open.
                                if (start_group_id.equals("")) {
                                    start_group_id = mCursor.getString(mCursor.getColumnIndex("bucket_id"));
                                }
                            }
                            if (mCursor != null) mCursor.close();
                        } else {
                            String[] stID = {
                                    con_metas[2],
                                    con_metas[0],
                            };
                            // Does the same existence check against the video table for every
                            // entry whose type is not "p".
                            Cursor mCursor = getContentResolver().query(contentVideo, stVideoProjection, MediaStore.Video.Media.BUCKET_ID + "=? AND " + MediaStore.Images.Media._ID + "=?", stID, null);
                            if (mCursor != null && mCursor.moveToFirst() && mCursor.getCount() > 0) {
                                existCount++;
                                if (start_group_id.equals("")) {
                                    start_group_id = mCursor.getString(mCursor.getColumnIndex("bucket_id"));
                                }
                            }
                            if (mCursor != null) mCursor.close();
                        }
                    }
                }
            }

            Log.d(DEBUG_TAG, "-auto-dataCount = " + dataCount + " / existCount = " + existCount);

            // 해당 데이터가 존재하는지 그룹 이름을 찾기
            if(dataCount == existCount) {
                // The picker opens by itself only when every entry was found. For example, three
                // entries with one deleted give 2 of 3, and the group list stays on screen.
                int pickGroupCount = myAdapter.pickGroups.size();
                int autoGroupIndex = -1;
                // The loop has no break, so the last match wins. Because the recent and video rows
                // come first, a named bucket with the same ID is chosen over them.
                for(int i = 0; i < pickGroupCount; i++) {
                    String gid = myAdapter.pickGroups.get(i).getGroupID();

                    if(start_group_id.equals(gid)) {
                        autoGroupIndex = i;
                    }
                }

                // If no row has that bucket ID, nothing opens and the list stays visible.
                if(autoGroupIndex != -1) {
                    String groupName = "";
                    // The name follows the saved group system and relies on InitializeMovieData
                    // putting recent first and video next, or first when there are no images. The
                    // group ID still comes from the matched index.
                    if(groupSystem.equals("recent")) {
                        groupName = myAdapter.getItem(0).getGroupName();
                    } else if(groupSystem.equals("video")) {
                        groupName = myAdapter.getItem(myAdapter.getItem(0).getGroupSystem().equals("video") ? 0 : 1).getGroupName();
                    } else {
                        groupName = myAdapter.getItem(autoGroupIndex).getGroupName();
                    }

                    Intent intent = new Intent(DiaryPickGroupActivity.this, DiaryPickerActivity.class);
                    intent.putExtra("folder", strFolder);
                    intent.putExtra("notice", strNotice);
                    intent.putExtra("notice2", strNotice2);
                    intent.putExtra("notice3", strNotice3);
                    intent.putExtra("notice4", strNotice4);
                    intent.putExtra("donetxt", strBtnTxt);
                    intent.putExtra("group_id", myAdapter.getItem(autoGroupIndex).getGroupID());
                    intent.putExtra("group_name", groupName);
                    intent.putExtra("group_sys", groupSystem);
                    // Passes the original start_meta on, unlike a row tap, which sends "".
                    intent.putExtra("start_meta", startMeta);
                    startActivityForResult(intent, DIARY_PICKER_VIEW);
                }
            }

        } // 최근 사진을 기본으로 보여준다
        else
        {
            // With no start_meta and no groups at all, the flow ends at once without showing a
            // picker.
            if(myAdapter.getCount() == 0)
            {
                Intent intent = new Intent();
                intent.putExtra("metas", "empty");
                // The caller receives the literal "empty" as metas.
                setResult(RESULT_OK, intent);
                finish();
            }
            else {
                // Opens on the first row, which is the recent row whenever at least one image
                // exists.
                String groupName = myAdapter.getItem(0).getGroupName();

                Intent intent = new Intent(DiaryPickGroupActivity.this, DiaryPickerActivity.class);
                intent.putExtra("folder", strFolder);
                intent.putExtra("notice", strNotice);
                intent.putExtra("notice2", strNotice2);
                intent.putExtra("notice3", strNotice3);
                intent.putExtra("notice4", strNotice4);
                intent.putExtra("donetxt", strBtnTxt);
                intent.putExtra("group_id", myAdapter.getItem(0).getGroupID());
                intent.putExtra("group_name", groupName);
                intent.putExtra("group_sys", "recent");
                intent.putExtra("start_meta", "");
                startActivityForResult(intent, DIARY_PICKER_VIEW);
            }
        }


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any other result from the picker, such as a cancel, leaves this list open for another
        // choice.
        if(requestCode == DIARY_PICKER_VIEW) {
            Log.d(DEBUG_TAG, "DIARY_PICKER_VIEW");
            if (resultCode == RESULT_OK) {
                // Passed on unchanged; it is null if the picker did not set metas.
                String metaString = intent.getStringExtra("metas");

                Intent resultIntent = new Intent();
                resultIntent.putExtra("metas", metaString);
                setResult(RESULT_OK, resultIntent);
                finish();
            }

        }
    }

    /**
     * Rebuilds pickGroupList from MediaStore. The order is a recent row from the newest image, a
     * video row from the newest video, then one row per bucket that holds any media, sorted by
     * label. Each row holds a bucket ID, a media ID for its thumbnail, "p" or "v", a label with an
     * item count, and "recent", "video" or "etc".
     */
    public void InitializeMovieData()
    {
        Log.d(DEBUG_TAG, "--InitializeMovieData");
        pickGroupList = new ArrayList<DiaryPickGroupData>();

        boolean bRecent = false;
        String recentGroupID = "";
        String recentMdaID = "";
        int recentCount = 0;

        boolean bVideo = false;
        String videoGroupID = "";
        String videoMdaID = "";
        int videoCount = 0;

        Uri contentImage = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Uri contentVideo = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        // recent 아이템 그룹 (사진)
        String[] imgProjection = {
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATE_MODIFIED,
        };
        // Newest first, so the first row gives the recent bucket and thumbnail. The loop walks
        // every row but reads only the first.
        Cursor mCursor = getContentResolver().query(contentImage, imgProjection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (mCursor != null && mCursor.moveToFirst()) {
            do {
                if(!bRecent) {
                    recentGroupID = mCursor.getString(mCursor.getColumnIndex("bucket_id"));
                    recentMdaID = mCursor.getString(mCursor.getColumnIndex("_id"));

                    bRecent = true;
                }
            } while (mCursor.moveToNext());
            // Total number of images, used in the recent label below.
            recentCount = mCursor.getCount();
        }
        if (mCursor != null) mCursor.close();

        // recent 아이템 그룹 (동영상)
        String[] videoProjection = {
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.BUCKET_ID,
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATE_MODIFIED,
        };
        Cursor vCursor = getContentResolver().query(contentVideo, videoProjection, null, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC");
        if (vCursor != null && vCursor.moveToFirst()) {
            do {
                if(!bVideo) {
                    videoGroupID = vCursor.getString(vCursor.getColumnIndex("bucket_id"));
                    videoMdaID = vCursor.getString(vCursor.getColumnIndex("_id"));

                    bVideo = true;
                }
            } while (vCursor.moveToNext());
            videoCount = vCursor.getCount();
        }
        if (vCursor != null) vCursor.close();

        if(bRecent)
        {
            // The recent label counts images plus videos. For example, 120 images and 8 videos
            // with strRecent "Recent" give "Recent (128)". This row appears only when at least one
            // image exists.
            int count = recentCount + videoCount;
            pickGroupList.add(new DiaryPickGroupData(recentGroupID, recentMdaID, "p", strRecent + " (" + count + ")", "recent"));
        }
        if(bVideo)
        {
            // The video row counts only videos and appears whenever at least one video exists.
            pickGroupList.add(new DiaryPickGroupData(videoGroupID, videoMdaID, "v", strVideo + " (" + videoCount + ")", "video"));
        }


        // 나머지 그룹아이템
        HashMap<String, DiaryPickGroupData> mapGroup = new HashMap<String, DiaryPickGroupData>();

        // 사진 그룹 조건
        String[] groupProjection = {
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATE_MODIFIED,
        };
        // Images are scanned first, so a bucket that holds any image keeps "p" and an image as its
        // thumbnail. The stored media ID is whichever row for that bucket comes first.
        Cursor ggCursor = getContentResolver().query(contentImage, groupProjection, null, null, MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME + " ASC");
        if (ggCursor != null && ggCursor.moveToFirst()) {
            do {
                String bucketId = ggCursor.getString(ggCursor.getColumnIndex("bucket_id"));

                // 아직 매핑되지 않은 그룹만 추가한다
                if(!mapGroup.containsKey(bucketId)) {
                    String bucketName = ggCursor.getString(ggCursor.getColumnIndex("bucket_display_name"));
                    String mId = ggCursor.getString(ggCursor.getColumnIndex("_id"));

                    mapGroup.put(bucketId, new DiaryPickGroupData(bucketId, mId, "p", bucketName, "etc"));
                }
            } while (ggCursor.moveToNext());

        }
        if (ggCursor != null) ggCursor.close();

        // 동영상 그룹 조건
        String[] videoGroupProjection = {
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.BUCKET_ID,
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATE_MODIFIED,
        };
        // Adds only buckets that have no images, so those buckets get "v" and a video thumbnail.
        Cursor ggVideoCursor = getContentResolver().query(contentVideo, videoGroupProjection, null, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC");
        if (ggVideoCursor != null && ggVideoCursor.moveToFirst()) {
            do {
                String bucketId = ggVideoCursor.getString(ggVideoCursor.getColumnIndex("bucket_id"));

                // 아직 매핑되지 않은 그룹만 추가한다
                if(!mapGroup.containsKey(bucketId)) {
                    String bucketName = ggVideoCursor.getString(ggVideoCursor.getColumnIndex("bucket_display_name"));
                    String mId = ggVideoCursor.getString(ggVideoCursor.getColumnIndex("_id"));

                    mapGroup.put(bucketId, new DiaryPickGroupData(bucketId, mId, "v", bucketName, "etc"));
                }
            } while (ggVideoCursor.moveToNext());
        }
        if (ggVideoCursor != null) ggVideoCursor.close();

        // 맵에 저장되어있는 그룹아이템을 구한다
        ArrayList<DiaryPickGroupData> pickGroups = new ArrayList<DiaryPickGroupData>();
        Iterator<String> keys = mapGroup.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();

            // 최종적으로 해당 그룹에 대한 개수 추출 (이미지 + 동영상)
            String selectionGroup = "bucket_id=?";
            // Counts rows in this bucket in both tables, using the same bucket ID for each query.
            String[] paramGroup = { mapGroup.get(key).getGroupID() };

            // 해당 데이터의 갯수 구하기
            int number = 0;
            String kind_mda = "";
            // moveToFirst fails on an empty cursor, so the type is set only when the bucket has
            // rows. Images take priority: a bucket that has both images and videos stays "p".
            Cursor mCnt = getContentResolver().query(contentImage, null, selectionGroup, paramGroup,null);
            if (mCnt != null && mCnt.moveToFirst()) {
                number += mCnt.getCount();
                kind_mda = "p";
            }
            if (mCnt != null) mCnt.close();
            Cursor vCnt = getContentResolver().query(contentVideo, null, selectionGroup, paramGroup,null);
            if (vCnt != null && vCnt.moveToFirst()) {
                number += vCnt.getCount();
                if(!kind_mda.equals("p"))
                {
                    kind_mda = "v";
                }
            }
            if (vCnt != null) vCnt.close();

            // 데이터가 0보다 크다면
            if(number > 0) {
                // Buckets with a count of 0 are dropped. The label gets its count appended, e.g.
                // "Camera (42)".
                pickGroups.add(new DiaryPickGroupData(mapGroup.get(key).getGroupID(), mapGroup.get(key).getGroupMdaID(), kind_mda, mapGroup.get(key).getGroupName() + " (" + number + ")", "etc"));
            }

        }

        // 이름으로 정렬
        Collections.sort(pickGroups, new AscendingGroupName());

        // Named buckets go after the recent and video rows, so those two keep indices 0 and 1,
        // which onCreate relies on.
        int groupCount = pickGroups.size();
        for(int i = 0; i < groupCount; i++)
        {
            pickGroupList.add(pickGroups.get(i));
        }
    }

    // 그룹 이름으로 오름차순 정렬
    class AscendingGroupName implements Comparator<DiaryPickGroupData> {
        @Override
        public int compare(DiaryPickGroupData o1, DiaryPickGroupData o2) {
            // Compares whole labels, count included, with case-sensitive String.compareTo.
            // Uppercase letters sort first, so "Zoo (1)" comes before "album (3)".
            return o1.getGroupName().compareTo(o2.getGroupName());
        }
    }
}
