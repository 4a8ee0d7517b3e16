package com.talnelin.dispatcher.ui.exception;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;
import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.customview.PhotoView;
import com.talnelin.dispatcher.customview.ViewPagerFixed;
import com.talnelin.dispatcher.util.Bimp;

import java.io.File;

/**
 * Preview of the selected pictures (Bimp.tempSelectBitmaps), one page each. Delete takes the
 * shown picture out of the selection; back returns to the album screen that opened this one.
 */
public class GalleryActivity extends Activity {

    private ViewPagerFixed pager;

    private final PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return Bimp.tempSelectBitmaps.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoView photo = new PhotoView(GalleryActivity.this);
            photo.setBackgroundColor(0xff000000);
            Picasso.with(GalleryActivity.this).load(new File(Bimp.tempSelectBitmaps.get(position).imagePath))
                    .placeholder(R.drawable.timeline_img_default).error(R.drawable.timeline_img_default).into(photo);
            container.addView(photo, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photo;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages are rebuilt after a delete, since every later picture moves up by one.
            return POSITION_NONE;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        pager = findViewById(R.id.gallery01);
        pager.setAdapter(adapter);
        findViewById(R.id.gallery_back).setOnClickListener(v -> finish());
        findViewById(R.id.gallery_del).setOnClickListener(v -> delete());
    }

    private void delete() {
        Bimp.tempSelectBitmaps.remove(pager.getCurrentItem());
        // The album grids listen for this to redraw their check marks.
        sendBroadcast(new Intent("data.broadcast.action"));
        if (Bimp.tempSelectBitmaps.isEmpty()) {
            finish();
        } else {
            adapter.notifyDataSetChanged();
        }
    }
}
