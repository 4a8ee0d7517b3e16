/*
 * Shows one or more photos in a swipeable full-screen pager, starting at the "position" extra. The
 * "photo_url" extra is split on ";" and each entry becomes a PhotoView on a black background,
 * loaded by Picasso. The "from" extra sets how an entry is read: "local" as a file path, "net" as
 * a full URL, and empty or missing as a file name on the app server's media endpoint, sent with
 * the saved token. Tapping a photo closes the screen.
 */
package com.talnelin.dispatcher.ui;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;
import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.customview.PhotoView;
import com.talnelin.dispatcher.customview.ViewPagerFixed;
import com.talnelin.dispatcher.logic.HttpConstant;
import com.talnelin.dispatcher.logic.UniqueKey;
import com.talnelin.dispatcher.ui.base.BaseActivity;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 功能:照片预览界面
 */

@ContentView(R.layout.activity_preview)
public class PreviewActivity extends BaseActivity {


    private MyPageAdapter adapter;

    @ViewInject(R.id.gallery01)
    private ViewPagerFixed pager;

    private ArrayList<View> listViews = null;

    /**
     * Start page from the intent, default 0; location holds the page last selected, set through
     * pageChangeListener.
     */
    private int position;
    private String[] urls;
    private int location = 0;

    private String photo_url;

    @ViewInject(R.id.title)
    TextView title;

    String from = "";

    @Override
    protected void initPages() {
        title.setText("预览照片");
        photo_url = getIntent().getStringExtra("photo_url");

        // photo_url must be present, since split is called on it directly. Trailing empty entries
        // are dropped, so "a.jpg;b.jpg;" gives two pages.
        urls = photo_url.split(";");
        position = getIntent().getIntExtra("position", 0);
        // from is read before the loop below because initListViews picks each image's source from
        // it.
        from = getIntent().getStringExtra("from");//"net:http 网络地址；local：本地文件地址。"
        pager.setOnPageChangeListener(pageChangeListener);
        for (int a = 0; a < 1 * urls.length; a++) {
            initListViews(a);
        }
        adapter = new MyPageAdapter(listViews);
        pager.setAdapter(adapter);
        pager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.ui_10_dip));
        pager.setCurrentItem(position);
    }

    /**
     * Builds the page for urls[index] and appends it, so the page order matches the split order.
     */
    private void initListViews(int index) {
        if (listViews == null) {
            listViews = new ArrayList<View>();
        }
        PhotoView img = new PhotoView(this);
        img.setBackgroundColor(0xff000000);
        img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        img.setOnPhotoTapListener((view, v, v1) -> {
            finish();
        });

        // A non-empty from other than "local" or "net" loads nothing, and the PhotoView stays
        // without an image.
        if (!TextUtils.isEmpty(from)) {
            if (from.equals("local")) {
                Picasso.with(mContext).load("file://" + urls[index]).placeholder(R.drawable.timeline_img_default).error(R.drawable.timeline_img_default).into(img);
            }

            if (from.equals("net")) {
                Picasso.with(mContext).load(urls[index]).placeholder(R.drawable.timeline_img_default).error(R.drawable.timeline_img_default).into(img);
            }
        } else {
            // The request URL is the server address + "v1/media/photo?file=" + entry + "&token=" +
            // saved token, with the entry inserted as it is.
            Picasso.with(mContext).load(new HttpConstant().getAppSvrAddr() + "v1/media/photo?file=" + urls[index] + "&token=" + mgr.getVal(UniqueKey.TOKEN)).placeholder(R.drawable.timeline_img_default).error(R.drawable.timeline_img_default).into(img);
        }
        listViews.add(img);
    }

    @Event({R.id.back})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;

        }
    }


    /**
     * Serves views that are built in advance: instantiateItem adds a page's view and returns it,
     * isViewFromObject compares by reference, and destroyItem removes the view. size is cached
     * when the list is set, so the list must be complete before it is handed over; a null list
     * gives zero pages.
     */
    class MyPageAdapter extends PagerAdapter {
        private ArrayList<View> listViews;

        private int size;

        public MyPageAdapter(ArrayList<View> listViews) {
            this.listViews = listViews;
            size = listViews == null ? 0 : listViews.size();
        }

        public void setListViews(ArrayList<View> listViews) {
            this.listViews = listViews;
            size = listViews == null ? 0 : listViews.size();
        }


        @Override
        public int getCount() {
            return size;
        }


        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }


        @Override
        public void destroyItem(View container, int index, Object object) {
            ((ViewPagerFixed) container).removeView(listViews.get(index % size));
        }


        @Override
        public Object instantiateItem(View container, int index) {
            // An exception from addView, such as the view still having a parent, is swallowed and
            // the same view is still returned.
            try {
                ((ViewPagerFixed) container).addView(listViews.get(index % size), 0);

            } catch (Exception e) {
            }

            // index % size maps an index back into the list; since getCount equals size, every
            // index the pager passes is already in range.
            return listViews.get(index % size);
        }


        @Override
        public void finishUpdate(View container) {
        }


        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page after notifyDataSetChanged.
            return POSITION_NONE;
        }
    }

    /**
     * Only records the selected page in location; scroll events are ignored.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int selected) {
            location = selected;
        }


        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }


        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

}
