/*
 * Shows the images of one album folder in a grid and lets the user pick up to 3 of them into the
 * shared Bimp.tempSelectBitmaps list, then moves on to CreateException, GalleryActivity or
 * ImageFileActivity. The grid adapter is built over the static dataList and that shared selection
 * list, so the toggles in initListener, the refresh broadcast and isShowOkBt all work on the same
 * state. onCreate must run init before initListener, because the item listener is set on the
 * adapter that init creates. The receiver registered in init is unregistered in onStop and
 * registered again in onRestart.
 */
package com.talnelin.dispatcher.ui.exception;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.adapter.AlbumGridViewAdapter;
import com.talnelin.dispatcher.util.Bimp;
import com.talnelin.dispatcher.util.ImageItem;
import com.talnelin.dispatcher.util.PublicWay;

import java.util.ArrayList;

/**
 * 这个是用于进行图片浏览时的界面
 *
 */
public class ShowAllPhoto extends Activity {

	// 返回按钮
	private Button back;
	// 取消按钮
	private Button cancel;
	// 发送按钮
	private Button okButton;
	// 头部标题
	private TextView headTitle;
	// 预览按钮
	private Button preview;

	/**
	 * The launching intent, reused by every navigation below: each listener only changes its
	 * target class or adds extras, so folderName and any earlier extras travel on to the next
	 * screen.
	 */
	private Intent intent;
	// 显示手机里的所有图片的列表控件
	private GridView gridView;
	// 当手机里没有图片时，提示用户没有图片的控件
	private ProgressBar progressBar;
	// gridView的adapter
	private AlbumGridViewAdapter gridImageAdapter;

	// 用来装载从手机扫描过来的图片
	public static ArrayList<ImageItem> dataList = new ArrayList<ImageItem>();

	// 收到广播后刷新图片列表
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		// The grid adapter reads dataList and Bimp.tempSelectBitmaps directly, so a redraw and the
		// done button's refresh show changes made elsewhere.
		@Override
		public void onReceive(Context context, Intent intent) {
			// 通知适配器，绑定的数据发生了改变，应当刷新视图
			gridImageAdapter.notifyDataSetChanged();
			isShowOkBt();
		}
	};

	private Context mContext;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plugin_camera_show_all_photo);
		PublicWay.activityList.add(this);
		mContext = this;

		back = (Button) findViewById(R.id.showallphoto_back);
		cancel = (Button) findViewById(R.id.showallphoto_cancel);
		preview = (Button) findViewById(R.id.showallphoto_preview);
		okButton = (Button) findViewById(R.id.showallphoto_ok_button);

		headTitle = (TextView) findViewById(R.id.showallphoto_headtitle);

		intent = getIntent();
		// The intent must carry a folderName extra, since length() is called on it without a null
		// check; e.g. a 12-character name is shown as its first 9 characters followed by "...".
		String folderName = intent.getStringExtra("folderName");
		if (folderName.length() > 8) {
            folderName = folderName.substring(0, 9) + "...";
        }
		headTitle.setText(folderName);

		cancel.setOnClickListener(new CancelListener());
		back.setOnClickListener(new BackListener(intent));
		preview.setOnClickListener(new PreviewListener());

		init();
		initListener();
		// 这个函数主要用来控制预览和完成按钮的状态
		isShowOkBt();
	}

	@Override
	protected void onStop() {
		// 取消注册的广播接收器
		super.onStop();
		unregisterReceiver(broadcastReceiver);
	}

	// 初始化，给一些对象赋值
	private void init() {
		// 注册广播，收到后刷新图片列表
		IntentFilter intentFilter = new IntentFilter("data.broadcast.action");
		registerReceiver(broadcastReceiver, intentFilter);

		progressBar = (ProgressBar) findViewById(R.id.showallphoto_progressbar);
		progressBar.setVisibility(View.GONE);
		gridView = (GridView) findViewById(R.id.showallphoto_myGrid);
		gridImageAdapter = new AlbumGridViewAdapter(this, dataList, Bimp.tempSelectBitmaps);
		gridView.setAdapter(gridImageAdapter);
		okButton = (Button) findViewById(R.id.showallphoto_ok_button);

	}

	private void initListener() {

		gridImageAdapter
				.setOnItemClickListener(new AlbumGridViewAdapter.OnItemClickListener() {

					@Override
					public void onItemClick(final ToggleButton toggleButton,
							int position, boolean isChecked, ImageView chooseBt) {
						// Limit of 3 selections: when 3 are already chosen, a new check is undone
						// by unchecking the toggle and hiding its mark, and only a toast is shown;
						// unchecking is always allowed.
						if (Bimp.tempSelectBitmaps.size() >= 3 && isChecked) {
							chooseBt.setVisibility(View.GONE);
							toggleButton.setChecked(false);
							Toast.makeText(ShowAllPhoto.this, R.string.only_choose_num, Toast.LENGTH_SHORT).show();
							return;
						}

						if (isChecked) {
							chooseBt.setVisibility(View.VISIBLE);
							// The item is added and later removed through the same dataList
							// lookup, so position must still index the list the adapter is
							// showing.
							Bimp.tempSelectBitmaps.add(dataList.get(position));
							okButton.setText("完成" + "(" + Bimp.tempSelectBitmaps.size()
									+ "/" + 3 + ")");
						} else {
							chooseBt.setVisibility(View.GONE);
							Bimp.tempSelectBitmaps.remove(dataList.get(position));
							okButton.setText("完成" + "(" + Bimp.tempSelectBitmaps.size()
									+ "/" + 3 + ")");
						}
						// Switches the preview and done buttons between enabled and greyed; e.g.
						// dropping to 0 selections disables both.
						isShowOkBt();
					}
				});

		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Made unclickable first so a second tap cannot start CreateException again before
				// finish takes effect.
				okButton.setClickable(false);
				intent.setClass(mContext, CreateException.class);
				startActivity(intent);
				finish();
			}

		});

	}

	// 当按钮可以点击时，文字和背景的变化
	public void isShowOkBt() {
		// Both branches write the same label, e.g. "完成(0/3)" with nothing chosen; only pressed
		// state, clickability and text colour differ.
		if (Bimp.tempSelectBitmaps.size() > 0) {
			okButton.setText("完成" + "(" + Bimp.tempSelectBitmaps.size()
					+ "/" + 3 + ")");
			preview.setPressed(true);
			okButton.setPressed(true);
			preview.setClickable(true);
			okButton.setClickable(true);
			okButton.setTextColor(Color.WHITE);
			preview.setTextColor(Color.WHITE);
		} else {
			okButton.setText("完成" + "(" + Bimp.tempSelectBitmaps.size()
					+ "/" + 3 + ")");
			preview.setPressed(false);
			preview.setClickable(false);
			okButton.setPressed(false);
			okButton.setClickable(false);
			okButton.setTextColor(Color.parseColor("#E1E0DE"));
			preview.setTextColor(Color.parseColor("#E1E0DE"));
		}
	}

	// 返回按钮监听
	private class BackListener implements View.OnClickListener {

		Intent intent;

		public BackListener(Intent intent) {
			this.intent = intent;
		}

		@Override
		public void onClick(View v) {
			// Returns to the folder list without finishing this activity, unlike the back key in
			// onKeyDown.
			intent.setClass(ShowAllPhoto.this, ImageFileActivity.class);
			startActivity(intent);
		}

	}

	// 取消按钮的监听
	private class CancelListener implements View.OnClickListener {
		// 用户取消选择的图片，回到创建异常页面

		@Override
		public void onClick(View v) {
			// Emptying the shared selection first means CreateException sees no chosen images;
			// FLAG_ACTIVITY_CLEAR_TOP brings back an existing CreateException and closes the
			// activities above it.
			Bimp.tempSelectBitmaps.clear();

			intent.setClass(mContext, CreateException.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivity(intent);

		}

	}

	// 预览按钮的监听
	private class PreviewListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (Bimp.tempSelectBitmaps.size() > 0) {
				// The extra is the string "2", set on the shared intent, so it also travels to any
				// later screen opened with it.
				intent.putExtra("position", "2");
				intent.setClass(ShowAllPhoto.this, GalleryActivity.class);
				startActivity(intent);
			}
		}

	}

	/**
	 * The back key finishes this activity and opens ImageFileActivity; every key returns false, so
	 * the event is reported as not handled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			ShowAllPhoto.this.finish();
			intent.setClass(ShowAllPhoto.this, ImageFileActivity.class);
			startActivity(intent);
		}

		return false;
	}

	protected void onRestart() {
		// onStop 中已注销广播，回到页面时重新注册
		registerReceiver(broadcastReceiver, new IntentFilter("data.broadcast.action"));

		// Button state is reapplied because the shared selection may have changed while another
		// screen was in front.
		isShowOkBt();
		super.onRestart();
	}
}
