/*
 * Shows the images from all albums returned by AlbumHelper in one grid and lets the user toggle up
 * to three of them into the shared selection list Bimp.tempSelectBitmaps. Images added during this
 * visit are also kept in tempList, so cancel can take them back out before leaving. Selections are
 * written to the shared list as they are made, so the done button only closes the screen. Preview
 * opens GalleryActivity and back opens ImageFileActivity. A broadcast receiver is registered in
 * onCreate, dropped in onStop and registered again in onRestart.
 */
package com.talnelin.dispatcher.ui.exception;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.adapter.AlbumGridViewAdapter;
import com.talnelin.dispatcher.logic.UniqueKey;
import com.talnelin.dispatcher.util.AlbumHelper;
import com.talnelin.dispatcher.util.Bimp;
import com.talnelin.dispatcher.util.ImageBucket;
import com.talnelin.dispatcher.util.ImageItem;
import com.talnelin.dispatcher.util.PublicWay;

import java.util.ArrayList;
import java.util.List;

public class AlbumActivity extends Activity {
    private GridView gridView;
    private AlbumHelper helper;
    /**
     * Album list from the latest init, kept in a static field so it outlives this activity.
     */
    public static List<ImageBucket> contentList;
    private ArrayList<ImageItem> dataList;
    private AlbumGridViewAdapter gridImageAdapter;
    private Button okButton, back, cancel, preview;
    /**
     * Placeholder image decoded in onCreate and stored statically.
     */
    public static Bitmap bitmap;
    private Context mContext;
    /**
     * Created by the preview button and reused by the back button, which only creates one when it
     * is missing; after a preview, the back intent therefore still carries the position and mode
     * extras.
     */
    private Intent intent;
    private TextView tv;
    private String fromWhere;

    /**
     * Any "data.broadcast.action" broadcast redraws the grid and the done button so they pick up
     * changes to the shared selection.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            gridImageAdapter.notifyDataSetChanged();
            isShowOkBt();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plugin_camera_album);
        PublicWay.activityList.add(this);
        mContext = this;
        IntentFilter filter = new IntentFilter("data.broadcast.action");
        registerReceiver(broadcastReceiver, filter);
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.plugin_camera_no_pictures);
        init();
        initListener();
        isShowOkBt();
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            if (broadcastReceiver != null) unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        helper = AlbumHelper.getHelper();
        helper.init(getApplicationContext());
        // Images from every album are flattened into one list in album order, and grid positions
        // index into dataList.
        contentList = helper.getImagesBucketList(false);
        dataList = new ArrayList<>();
        for (int i = 0; i < contentList.size(); i++) {
            dataList.addAll(contentList.get(i).imageList);
        }
        back = (Button) findViewById(R.id.back);
        cancel = (Button) findViewById(R.id.cancel);
        cancel.setOnClickListener(new CancelListener());
        back.setOnClickListener(new BackListener());
        preview = (Button) findViewById(R.id.preview);
        preview.setOnClickListener(new PreviewListener());
        // The caller's mode extra is passed on unchanged to the preview screen.
        fromWhere = getIntent().getStringExtra(UniqueKey.MODE.toString());
        gridView = (GridView) findViewById(R.id.myGrid);
        // The adapter gets the shared selection list as well as the images.
        gridImageAdapter = new AlbumGridViewAdapter(this, dataList, Bimp.tempSelectBitmaps);
        gridView.setAdapter(gridImageAdapter);
        tv = (TextView) findViewById(R.id.myText);
        gridView.setEmptyView(tv);
        okButton = (Button) findViewById(R.id.ok_button);
        // The label shows the current selection count against the limit of three, for example
        // 完成(2/3).
        okButton.setText("完成" + "(" + Bimp.tempSelectBitmaps.size() + "/" + 3 + ")");
    }

    /**
     * Images added to the shared selection during this visit, so cancel can undo only those.
     */
    private List<ImageItem> tempList = new ArrayList<>();

    private void initListener() {
        tempList.clear();
        gridImageAdapter.setOnItemClickListener(new AlbumGridViewAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(final ToggleButton toggleButton, int position, boolean isChecked, ImageView chooseBt) {
                // At the limit a tap never adds an image: the toggle is reset and the marker
                // hidden. If the tapped image was chosen, it is removed; otherwise a limit toast
                // appears. For example, with three chosen, tapping one of them drops the count to
                // 2/3, and tapping a fourth only shows the toast.
                if (Bimp.tempSelectBitmaps.size() >= 3) {
                    toggleButton.setChecked(false);
                    chooseBt.setVisibility(View.GONE);
                    if (!removeOneData(dataList.get(position))) {
                        Toast.makeText(AlbumActivity.this, R.string.only_choose_num, Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                // Below the limit the toggle state decides: checked adds the image to both lists,
                // unchecked removes it from both.
                if (isChecked) {
                    chooseBt.setVisibility(View.VISIBLE);
                    tempList.add(dataList.get(position));
                    Bimp.tempSelectBitmaps.add(dataList.get(position));
                    okButton.setText("完成" + "(" + Bimp.tempSelectBitmaps.size() + "/" + 3 + ")");
                } else {
                    tempList.remove(dataList.get(position));
                    Bimp.tempSelectBitmaps.remove(dataList.get(position));
                    chooseBt.setVisibility(View.GONE);
                    okButton.setText("完成" + "(" + Bimp.tempSelectBitmaps.size() + "/" + 3 + ")");
                }
                isShowOkBt();
            }
        });
        okButton.setOnClickListener(new AlbumSendListener());
    }

    /**
     * Removes the image from the shared selection and updates the label; returns false when the
     * image was not selected.
     */
    private boolean removeOneData(ImageItem imageItem) {
        if (Bimp.tempSelectBitmaps.contains(imageItem)) {
            Bimp.tempSelectBitmaps.remove(imageItem);
            okButton.setText("完成" + "(" + Bimp.tempSelectBitmaps.size() + "/" + 3 + ")");
            return true;
        }
        return false;
    }

    /**
     * With at least one image chosen, preview and done are clickable with white text; with none,
     * both are disabled and greyed. The count label is refreshed in both cases.
     */
    public void isShowOkBt() {
        if (!Bimp.tempSelectBitmaps.isEmpty()) {
            okButton.setText("完成" + "(" + Bimp.tempSelectBitmaps.size() + "/" + 3 + ")");
            preview.setPressed(true);
            okButton.setPressed(true);
            preview.setClickable(true);
            okButton.setClickable(true);
            okButton.setTextColor(Color.WHITE);
            preview.setTextColor(Color.WHITE);
        } else {
            okButton.setText("完成" + "(" + Bimp.tempSelectBitmaps.size() + "/" + 3 + ")");
            preview.setPressed(false);
            preview.setClickable(false);
            okButton.setPressed(false);
            okButton.setClickable(false);
            okButton.setTextColor(Color.parseColor("#E1E0DE"));
            preview.setTextColor(Color.parseColor("#E1E0DE"));
        }
    }

    private class PreviewListener implements View.OnClickListener {
        public void onClick(View v) {
            // Preview opens only when the selection is not empty, passing a start position of "1"
            // as a string along with the caller's mode.
            if (!Bimp.tempSelectBitmaps.isEmpty()) {
                intent = new Intent();
                intent.putExtra("position", "1");
                intent.putExtra(UniqueKey.MODE.toString(), fromWhere);
                intent.setClass(AlbumActivity.this, GalleryActivity.class);
                startActivity(intent);
            }
        }

    }

    private class CancelListener implements View.OnClickListener {
        public void onClick(View v) {
            // Removes only the images added during this visit, leaving earlier selections in
            // place, then leaves as the back action does.
            if (!tempList.isEmpty()) Bimp.tempSelectBitmaps.removeAll(tempList);
            onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Because super is not called, Activity's own key handling is skipped and every key is
        // reported as unhandled.
        return false;
    }

    private class BackListener implements View.OnClickListener {
        public void onClick(View v) {
            // intent is only created by the preview button
            if (intent == null) intent = new Intent();
            intent.setClass(AlbumActivity.this, ImageFileActivity.class);
            startActivity(intent);
        }
    }

    private class AlbumSendListener implements View.OnClickListener {
        public void onClick(View v) {
            // Plays the slide animation and closes; the chosen images are already in the shared
            // list.
            overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
            finish();
        }
    }

    @Override
    protected void onRestart() {
        // onStop unregistered the receiver, so it is registered again on return.
        registerReceiver(broadcastReceiver, new IntentFilter("data.broadcast.action"));
        // The shared selection may have changed while the screen was stopped, so the buttons are
        // refreshed.
        isShowOkBt();
        super.onRestart();
    }

}
