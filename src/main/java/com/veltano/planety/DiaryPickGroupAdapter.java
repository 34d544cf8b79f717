/*
 * Supplies the rows of the group list, each showing a group label and a thumbnail of the group's
 * stored media item. getView chooses the video or image thumbnail source from the row's media type
 * and the platform version, then gives the bitmap to Glide. The adapter wraps the caller's list
 * object without copying it.
 */
package com.veltano.planety;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.IOException;
import java.util.ArrayList;

public class DiaryPickGroupAdapter extends BaseAdapter
{
    private static final String DEBUG_TAG = "plugin";

    ArrayList<DiaryPickGroupData> pickGroups;

    Context mContext = null;
    LayoutInflater mLayoutInflater = null;

    public DiaryPickGroupAdapter(Context context, ArrayList<DiaryPickGroupData> data)
    {
        mContext = context;
        // Keeps the caller's list itself, so the activity and the adapter share the same rows.
        pickGroups = data;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return pickGroups.size();
    }

    @Override
    public DiaryPickGroupData getItem(int position) {
        return pickGroups.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the ID, so IDs change whenever rows shift.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row view is inflated on every call; convertView is not reused.
        View view = mLayoutInflater.inflate(R.layout.diary_pickgroup_item, null);


        ImageView img_group_thumb = view.findViewById(R.id.group_thumb);
        TextView tv_group_name = view.findViewById(R.id.group_name);

        tv_group_name.setText(pickGroups.get(position).getGroupName());

        Bitmap thumb = null;
        // "v" takes the video thumbnail path; any other type takes the image path.
        if(pickGroups.get(position).getGroupMdaType().equals("v"))
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                // The stored media ID must be numeric, or Long.parseLong throws
                // NumberFormatException.
                Uri itemUri = ContentUris.withAppendedId(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        Long.parseLong(pickGroups.get(position).getGroupMdaID()));

                 try {
                     // On API 29 and later, an IOException leaves thumb null, so the row keeps the
                     // layout's default image.
                     thumb = mContext.getContentResolver().loadThumbnail(itemUri, new Size(512, 512), null);
                 } catch (IOException e) {
                     e.printStackTrace();
                 }


            } else {

                BitmapFactory.Options options = new BitmapFactory.Options();
                // A sample size of 2 halves each side of the legacy video mini thumbnail; images
                // use 1, the full size.
                options.inSampleSize = 2;
                thumb = MediaStore.Video.Thumbnails.getThumbnail(mContext.getContentResolver(), Long.parseLong(pickGroups.get(position).getGroupMdaID()), MediaStore.Video.Thumbnails.MINI_KIND, options);
            }

        }
        else
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {


                Uri itemUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        Long.parseLong(pickGroups.get(position).getGroupMdaID()));

                try {
                    thumb = mContext.getContentResolver().loadThumbnail(itemUri, new Size(512, 512), null);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else {

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                thumb = MediaStore.Images.Thumbnails.getThumbnail(mContext.getContentResolver(),
                        Long.parseLong(pickGroups.get(position).getGroupMdaID()),
                        MediaStore.Images.Thumbnails.MINI_KIND,
                        options);

            }
        }

        // Sets the image only when a thumbnail was loaded.
        if(thumb != null) {
            img_group_thumb.setImageBitmap(thumb);
            Glide.with(mContext).load(thumb).into(img_group_thumb);
        }


        tv_group_name.setText(pickGroups.get(position).getGroupName());

        return view;
    }
}
