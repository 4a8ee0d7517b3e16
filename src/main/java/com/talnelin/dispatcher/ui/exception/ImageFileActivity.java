/*
 * Shows photo folders in a grid for picking images for a new exception report. onCreate registers
 * this screen in PublicWay.activityList and gives the grid a FolderAdapter. Cancel clears the
 * shared selection in Bimp.tempSelectBitmaps before returning to CreateException, while Back
 * returns without clearing it.
 */
package com.talnelin.dispatcher.ui.exception;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.adapter.FolderAdapter;
import com.talnelin.dispatcher.util.Bimp;
import com.talnelin.dispatcher.util.PublicWay;

public class ImageFileActivity extends Activity {
	Intent intent;
	private FolderAdapter folderAdapter;
	private Button bt_cancel;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plugin_camera_image_file);
		// Added to the shared activity list held by PublicWay.
		PublicWay.activityList.add(this);
		mContext = this;
		bt_cancel = (Button) findViewById(R.id.cancel);
		bt_cancel.setOnClickListener(new CancelListener());
		GridView gridView = (GridView) findViewById(R.id.fileGridView);
		TextView textView = (TextView) findViewById(R.id.headerTitle);
		textView.setText(R.string.photo);
		folderAdapter = new FolderAdapter(this);
		gridView.setAdapter(folderAdapter);
	}

	// 取消按钮的监听
	private class CancelListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			//清空选择的图片
			Bimp.tempSelectBitmaps.clear();
			// The selection is cleared before navigating, so CreateException is shown with no
			// picked images. CLEAR_TOP finishes any activities above an existing CreateException.
			intent = new Intent();
			intent.setClass(mContext, CreateException.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 如果该Activity在栈中
			startActivity(intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes Back, so the default finish never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			intent = new Intent();
			intent.setClass(mContext, CreateException.class);
			startActivity(intent);
			return true;
		}
		// Only Back is consumed here. Back reopens CreateException without CLEAR_TOP, which hands
		// over to the form underneath and keeps the current selection.
		return super.onKeyDown(keyCode, event);
	}

}
