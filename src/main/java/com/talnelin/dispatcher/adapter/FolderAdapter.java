/*
 * Shows one cell per image folder from AlbumActivity's static contentList, with the folder's first
 * image as cover, its name and its image count. A tap copies that folder's images into
 * ShowAllPhoto's static dataList before starting ShowAllPhoto, so the new screen reads the list
 * that was just filled. The hosting activity is then finished.
 */
package com.talnelin.dispatcher.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.ui.exception.AlbumActivity;
import com.talnelin.dispatcher.ui.exception.ShowAllPhoto;
import com.talnelin.dispatcher.util.ImageBucket;

/**
 * Grid of the image folders found by AlbumActivity. A tap opens ShowAllPhoto on that folder's
 * images and closes the folder screen.
 */
public class FolderAdapter extends BaseAdapter {

    private final Context mContext;

    public FolderAdapter(Context c) {
        mContext = c;
    }

    @Override
    public int getCount() {
        return AlbumActivity.contentList.size();
    }

    @Override
    public Object getItem(int position) {
        return AlbumActivity.contentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_album_folder, parent, false);
        }
        final ImageBucket bucket = AlbumActivity.contentList.get(position);
        ImageView cover = convertView.findViewById(R.id.file_image);
        // The first image is the cover, so each bucket is expected to hold at least one image.
        Glide.with(mContext).load(bucket.imageList.get(0).imagePath).centerCrop()
                .placeholder(R.drawable.plugin_camera_no_pictures).into(cover);
        ((TextView) convertView.findViewById(R.id.name)).setText(bucket.bucketName);
        ((TextView) convertView.findViewById(R.id.filenum)).setText(String.valueOf(bucket.imageList.size()));
        convertView.setOnClickListener(v -> {
            // Cleared first so images from a folder opened earlier are not mixed in with this
            // one's.
            ShowAllPhoto.dataList.clear();
            ShowAllPhoto.dataList.addAll(bucket.imageList);
            Intent intent = new Intent(mContext, ShowAllPhoto.class);
            intent.putExtra("folderName", bucket.bucketName);
            // The constructor's context must be an Activity, because the next line casts it to
            // finish the folder screen.
            mContext.startActivity(intent);
            ((Activity) mContext).finish();
        });
        return convertView;
    }
}
