/*
 * Lets a dispatcher bind a vehicle tag number to a 14-character waybill number for an arrival or
 * departure scan. Each number can be typed in or scanned. initPages reads the scan type from the
 * launching intent and sets the title. Both scan buttons open CaptureV2Activity, and
 * onActivityResult writes the scanned text into the matching field using request codes 1 and 2. On
 * submit, summit checks both lengths, then QRCodeqdrelationships posts the pair to "fences/id"
 * behind a progress dialog. A "1000" reply closes the screen.
 */
package com.talnelin.dispatcher.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.logic.HttpConstant;
import com.talnelin.dispatcher.logic.MyAsyncHttpClient;
import com.talnelin.dispatcher.logic.MyAsyncHttpResponseHandler;
import com.talnelin.dispatcher.logic.UniqueKey;
import com.talnelin.dispatcher.ui.base.BaseActivity;
import com.talnelin.dispatcher.util.DialogUtil;
import com.talnelin.dispatcher.util.MyUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_vehicle_input)
public class VehicleIDInputActivity extends BaseActivity {

	@Override
	protected void initPages() {
		// The launching intent must carry extras, or getExtras() returns null and this line
		// throws. Only the string "2" selects the departure title; any other value, including a
		// missing one, gets the arrival title.
		type = getIntent().getExtras().getString("type");
		if("2".equals(type)){
			title.setText("发车扫描");
		}else{
			title.setText("到车扫描");
		}

		trans_number = getIntent().getStringExtra(UniqueKey.TRANS_NUMBER.toString());
		pre_status_time = getIntent().getStringExtra(UniqueKey.PRE_STATUS_TIME.toString());
	}
	
	private static final String TAG = "VehicleIDInputActivity";
	@ViewInject(R.id.tv_cq)
	private TextView tv_cq;
	@ViewInject(R.id.et_vehicleId)
	private EditText et_vehicleId;
	@ViewInject(R.id.et_waybillno)
	private EditText et_waybillno;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.summit)
	private TextView summit;
	
	Intent it;
	
	/**
	 * type starts as "0" but is replaced in initPages by whatever the intent carries.
	 */
	private String trans_number = "", pre_status_time = "",type = "0";

	/**
	 * xUtils routes clicks from these four views to this method, which branches on the view id.
	 */
	@Event({R.id.ll_scan_cq,R.id.ll_scan_wb,R.id.summit,R.id.back})
	private void onClick(View v){
		switch(v.getId()){
			case R.id.ll_scan_cq:
				// Request code 1 ties the scan result to the vehicle tag field, and code 2 ties it
				// to the waybill field; onActivityResult depends on this pairing. The extra tells
				// the capture screen which kind of code is being scanned.
				it = new Intent(this, CaptureV2Activity.class);
				it.putExtra(UniqueKey.SCAN.toString(), "FROM_SCAN_BARCODE");
				this.startActivityForResult(it, 1);
				break;
			case R.id.ll_scan_wb:
				it = new Intent(this, CaptureV2Activity.class);
				it.putExtra(UniqueKey.SCAN.toString(), "FROM_SCAN_WBRCODE");
				this.startActivityForResult(it, 2);
				break;
			case R.id.summit:
				summit();
				break;
			case R.id.back:
				this.onBackPressed();
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String result = "";
		// resultCode is not checked, so any returned intent fills the field. A null "result" skips
		// the toast and clears the field, because setText(null) shows empty text.
		switch (requestCode){

			case 2:
				if (data != null) {
					result = data.getStringExtra("result");
					if ((result != null)) {
						toastCenter(result);
					}
					et_waybillno.setText(result);
				}
				break;
			case 1:
				if (data != null) {
					result = data.getStringExtra("result");
					if ((result != null)) {
						toastCenter(result);
					}
					et_vehicleId.setText(result);
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void summit() {
		// The emptiness test runs on the prefix from tv_cq plus the typed text. The length test
		// below looks only at the typed text, so an empty input with a non-empty prefix is still
		// rejected there (length 0).
		String str_vehicleID = tv_cq.getText().toString() + et_vehicleId.getText().toString().trim();
		if(TextUtils.isEmpty(str_vehicleID)){
			toastCenter("请输入或扫描车签号");
			return;
		}else {
			// Only 8 or 10 characters pass, and digits are not checked. For example, "12345678"
			// passes and "123456789" shows the toast.
			if (et_vehicleId.getText().toString().trim().length()==8 || et_vehicleId.getText().toString().trim().length()==10) {
			}else {
				toastCenter("车签号为8位数字");
				return;
			}
		}
		String waybillno = et_waybillno.getText().toString().trim();
		if(TextUtils.isEmpty(waybillno)){
			toastCenter("请输入或扫描营运单号");
			return;
		}else {
		// The waybill number must be exactly 14 characters after trimming.
		if ((waybillno.trim().length()==14)) {
			}else {
				toastCenter("营运单号为14位");
				return;
			}
		}
		// The combined vehicle ID goes in as fence_type and the waybill as trans_number, which
		// shadows the field of the same name inside the method.
		QRCodeqdrelationships(str_vehicleID, waybillno);
	}

	private void QRCodeqdrelationships(String fence_type, String trans_number) {
		RequestParams params = new RequestParams();
		params.put("token", mgr.getVal(UniqueKey.TOKEN));
		// The location code comes from the stored session values, and the "type" read in initPages
		// tells the server which scan this is.
		params.put("location_code", mgr.getVal(UniqueKey.FK_LOCATION_CODE));
		params.put("type", type);
		params.put("trans_number", trans_number);
		params.put("fence_type", fence_type);
		params.put("is_dispatcher","1");
		// A new client is made for each submit. The progress dialog shown next is closed at the
		// start of both callbacks.
		AsyncHttpClient client = new MyAsyncHttpClient();
		dialogUtil.showProgressDialog(this, "请稍等，，");
		String appAddr = (new HttpConstant()).getAppSvrAddr() + "fences/id";

		String sysToken = mgr.getVal(UniqueKey.TOKEN);
		// The token travels both as a form parameter and, when it is non-empty, as a header. The
		// app version header is always added.
		if (!TextUtils.isEmpty(sysToken)) {
			client.addHeader("token", sysToken);
		}
		client.addHeader("appver", MyUtils.getVerName(mContext));
		client.post(appAddr, params, new MyAsyncHttpResponseHandler() {

			public void onSuccess(String s) {
				dialogUtil.closeProgressDialog();
				try {
					JSONObject jsonObject = JSON.parseObject(s);// 解析成 对应的JSON
					String code = jsonObject.getString("code");
					String errmsg = jsonObject.getString("errmsg");
					String title = jsonObject.getString("title");
					// This local type comes from the reply and hides the scan-type field. It only
					// chooses between a toast and a dialog below.
					int type = jsonObject.getIntValue("type");
					// Code "1000" closes the screen. A reply that fails to parse shows a
					// failure dialog, and the screen stays open.
					if (code.equals("1000")) {
						VehicleIDInputActivity.this.finish();
					}else if (code.equals("1101") || code.equals("1103")) {
						setAlias("dddddd");
						DialogUtil.inform(mContext, errmsg, new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								exit();
							}
						});
					} else {
						if (type == 1) {
							toastCenter(errmsg);
						} else {
							DialogUtil.inform(mContext, errmsg);
						}
					}
				} catch (Exception e) {
					DialogUtil.inform(mContext, "绑定失败");
			
				}

			};

			// A network failure shows a dialog, and dismissing it closes the screen, so the user
			// has to reopen it to try again.
			public void onFailure(Throwable throwable, String message) {
				dialogUtil.closeProgressDialog();
				DialogUtil.inform(mContext, "绑定失败", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						VehicleIDInputActivity.this.finish();
					}
				});
			};
		});
	}

	@Override
	public String getName() {
		return "VehicleIDInputActivity";
	}

}
