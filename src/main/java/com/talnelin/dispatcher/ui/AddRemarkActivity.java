/*
 * Lets the user attach one note to a transport, and the kind of note is chosen by the "type"
 * extra: a trailer plate, a settlement vehicle type, seal numbers or a vehicle tag, where types 5
 * and 6 come from a scan. initPages reads the extras and shows the matching input row. onResume
 * copies any scanned value into the tag field once and sets up uppercase display and seal-number
 * filtering. The confirm button runs pushData, which checks the input for the current type, builds
 * the note and comt_type, and posts them with the token. The response handler then closes this
 * screen, closes every activity in the application list, or exits, depending on the returned
 * status.
 */
package com.talnelin.dispatcher.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.talnelin.dispatcher.util.AllCapTransformationMethod;
import com.talnelin.dispatcher.util.DateUtils;
import com.talnelin.dispatcher.util.DialogUtil;
import com.talnelin.dispatcher.util.MyUtils;
import com.talnelin.dispatcher.util.YTOUtils;

import java.util.Date;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 添加备注信息
 */
@ContentView(R.layout.activity_add_remark)
public class AddRemarkActivity extends BaseActivity {
	@ViewInject(R.id.title) private TextView title;
	@ViewInject(R.id.et_trailer) private EditText et_trailer;
	
	@ViewInject(R.id.et_seal_no) private EditText et_seal_no;
	@ViewInject(R.id.et_car_sign) private EditText et_car_sign;
	@ViewInject(R.id.tv_car_sign) private TextView tv_car_sign;
	@ViewInject(R.id.v_car_sign) private View v_car_sign;
	@ViewInject(R.id.tv_car_sign_head) private TextView tv_car_sign_head;
	@ViewInject(R.id.et_cal_type) private EditText et_cal_type;
	@ViewInject(R.id.ll_add_trailer) private LinearLayout ll_add_trailer;
	@ViewInject(R.id.ll_add_seal_no) private LinearLayout ll_add_seal_no;
	@ViewInject(R.id.ll_add_car_sign) private LinearLayout ll_add_car_sign;
	@ViewInject(R.id.ll_add_cal_type) private LinearLayout ll_add_cal_type;
	private String type;
	/**
	 * Scanned values from the extras are applied by the first onResume and then set to null.
	 */
	private String code = "";
	private String qfcode = "";
	private String trans_number;
	/**
	 * Shown just before the post and dismissed in both the success and the failure callback.
	 */
	private ProgressDialog dlg;
	/**
	 * Registered with application.addAct so that a successful scan-based submit can finish it
	 * along with the other listed activities.
	 */
	private Activity activity;
	/**
	 * 说明：
	 * 1=添加挂车号
	 * 2=添加应结算车型
	 * 3=添加铅封号
	 * 4=添加车签号
	 * 5=扫码添加车签号
	 * 6=扫码添加铅封号
	 */
	@Override
	protected void initPages() {
		// Every later branch compares this string with "1" through "6". Any other value shows no
		// input row.
		type = getIntent().getStringExtra("type");
		trans_number = getIntent().getStringExtra("trans_number");
		 //扫码传入
		code = getIntent().getStringExtra("code");
		qfcode = getIntent().getStringExtra("qfcode");
		if(type.equals("1")){
			title.setText("添加挂车");
			ll_add_trailer.setVisibility(View.VISIBLE);
		}else if(type.equals("2")){
			title.setText("添加应结算车型");
			ll_add_cal_type.setVisibility(View.VISIBLE);
		}else if(type.equals("3")){
			title.setText("添加铅封号");
			ll_add_seal_no.setVisibility(View.VISIBLE);
		}else if (type.equals("4")) {
			title.setText("添加车签号");
			ll_add_car_sign.setVisibility(View.VISIBLE);
		}else if (type.equals("5")) { //扫码成功，添加车签号：CQ+车签号
			title.setText("扫描成功");
			ll_add_car_sign.setVisibility(View.VISIBLE);
		}else if (type.equals("6")) { //扫码成功type传6
			title.setText("添加铅封号");
			// Type 6 reuses the tag row and changes its label and prefix to QF, so et_car_sign
			// holds the seal number without its prefix.
			ll_add_car_sign.setVisibility(View.VISIBLE);
			tv_car_sign_head.setText("请填写铅封号：");
			tv_car_sign.setText("QF");
		}
		activity = this;
		application.addAct(activity);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Only scans of 10 or 12 characters are used, and the first two characters are dropped. A
		// 12-character scan leaves 10 characters in the field, and other lengths are ignored.
		if(code != null && (code.length() == 10 || code.length() == 12)){
			String carcode;
			if(code.length() == 10){
				carcode = code.substring(2, 10);
			}else{
				carcode = code.substring(2, 12);
			}
			//直接传输给输入框
			et_car_sign.setText(carcode);
		}
		if(!TextUtils.isEmpty(qfcode)){

			String carcode;
			// Drops the first two characters whatever the length, so qfcode is expected to have at
			// least two.
			carcode = qfcode.substring(2);
			et_car_sign.setText(carcode);//返回铅封号
		}
		//扫码值只填入一次，之后保留用户的修改
		code = null;
		qfcode = null;
		// The transformation only changes what is displayed, and the stored text stays as typed.
		// For this reason pushData uppercases the text before checking or sending it.
		et_trailer.setTransformationMethod(new AllCapTransformationMethod());
		et_car_sign.setTransformationMethod(new AllCapTransformationMethod());
		et_seal_no.setTransformationMethod(new AllCapTransformationMethod());
		et_seal_no.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				String editable = s.toString();
				String str = getFilter(editable);
				// The text is rewritten only when the filter removed something. setText fires
				// onTextChanged again, but that second pass finds nothing to remove, so the loop
				// stops.
				if(!str.equals(editable)){
					et_seal_no.setText(str);
					//设置新的光标所在位置
					et_seal_no.setSelection(str.length());
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		}); 
	}
	@Event({R.id.tv_sure,R.id.back})
	private void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_sure : pushData(); break;
		case R.id.back :
			// Builds the text that would be lost. Types 5 and 6 prepend their prefix, so str is
			// never empty for them and the confirmation always appears.
			String str = "";String clearStr = "";
			if(type.equals("1")){ //挂车号，车牌号
				str = et_trailer.getText().toString();
				clearStr = "确定放弃添加挂车号？当前录入的内容将被清空";
			}else if(type.equals("2")){ //结算车型
				str = et_cal_type.getText().toString();
				clearStr = "确定放弃添加应结算车型？当前录入的内容将被清空";
			}else if(type.equals("3")){
				str = et_seal_no.getText().toString();
				clearStr = "确定放弃添加铅封号？当前录入的内容将被清空";
			}else if (type.equals("4")) {
				str = et_car_sign.getText().toString();
				clearStr = "确定放弃添加车签号？当前录入的内容将被清空";
			}else if (type.equals("5")) {
				str = "CQ"+et_car_sign.getText().toString(); //车签号：CQ+车签号
				clearStr = "确定放弃添加车签号？当前录入的内容将被清空";
			}else if (type.equals("6")) {
				str = "QF"+et_car_sign.getText().toString(); //铅封号：QF+铅封号
				clearStr = "确定放弃添加铅封号？当前录入的内容将被清空";
			}
			quitAddRemarkActivity(str,clearStr);
			break;
		}
	}
	private void quitAddRemarkActivity(String str,String clearStr) {
		// Empty input leaves at once. Otherwise the first dialog button leaves and the second only
		// closes the dialog.
		if(!TextUtils.isEmpty(str)){
			DialogUtil.inform(mContext, clearStr,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					onBackPressed();
				}
			}, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}else{
			onBackPressed();
		}
	}
	   /**
	    * 校验铅封号，多个以逗号分隔
	    */
		public boolean checkQfCode(String qfCode){
			// Each comma-separated part must pass isQFcode. String.split drops trailing empty
			// parts, so "X," is checked as just "X". Empty input is rejected in pushData before
			// this runs.
			String[] split = qfCode.split(",");
			for (int i = 0; i < split.length; i++) {
				if (!YTOUtils.isQFcode(split[i])) {
					return false;
				}
			}
			return true;
		}
	private void pushData() {
		AsyncHttpClient client = new MyAsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("token", mgr.getVal(UniqueKey.TOKEN));
		params.put("trans_number", trans_number);
		params.put("upload_time", DateUtils.dateToString(new Date()));
		String token = mgr.getVal(UniqueKey.TOKEN);
		// The token goes both into the form fields and, when it is non-empty, into the header.
		if (!TextUtils.isEmpty(token))
			client.addHeader("token", token);
		client.addHeader("appver", MyUtils.getVerName(mContext));//添加头部的appver
		// Each branch returns early with a dialog when the input is empty or invalid, so the
		// request is sent only after the current type's checks pass. The comt_type values are 3
		// for a trailer, 4 for a vehicle type, 8 for seals and 1 for a tag.
		if (type.equals("1")) {
			if(et_trailer.getText().toString().equals("")){
				DialogUtil.inform(mContext,"请输入挂车号",false,new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						et_trailer.setText("");
					}
				});
				return;
			}
			// The check sees the uppercased text, the same as the uppercase display and the value
			// that is sent.
			if(!isCarnumberNO(et_trailer.getText().toString().toUpperCase())){
				DialogUtil.inform(mContext,"请输入正确的挂车号",false,new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						et_trailer.setText("");
					}
				});
				return;
			}
			// The plate is uppercased to match the check above, then passed through
			// YTOUtils.fullToHalf before it is sent.
			params.put("note", YTOUtils.fullToHalf(et_trailer.getText().toString().toUpperCase()));
			params.put("comt_type", "3");
		} else if (type.equals("2")) {
			if(et_cal_type.getText().toString().equals("")){
				DialogUtil.inform(mContext,"请输入应结算车型",false,new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						et_cal_type.setText("");
					}
				});
				return;
			}
			params.put("note", et_cal_type.getText().toString());
			params.put("comt_type", "4");
		}else if (type.equals("3")) {
			// Uppercasing here makes the checked and sent value match the uppercase display.
			String seal_no = et_seal_no.getText().toString().toUpperCase();
			if(seal_no.equals("")){
				DialogUtil.inform(mContext,"请输入铅封号",false,new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						et_seal_no.setText("");
					}
				});
				return;
			}else if(!checkQfCode(seal_no)){
				DialogUtil.inform(mContext,"请输入正确的铅封号",false,new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						et_seal_no.setText("");
					}
				});
				return;
			}
			params.put("note", seal_no);
			params.put("comt_type", "8");
			// Seal notes of types 3 and 6 also carry the stored location code.
			params.put("location_code", mgr.getVal(UniqueKey.FK_LOCATION_CODE));
		}else if (type.equals("4") || type.equals("5")) {
			String code = et_car_sign.getText().toString().toUpperCase();  //车签号
			if(code.equals("")){
				DialogUtil.inform(mContext,"请输入车签号",false,new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Only manual entry (type 4) clears the field on error. Type 5 keeps the
						// scanned value so the user can edit it.
						if(type.equals("4")){
							et_car_sign.setText("");
						}
						
					}
				});
				return;
			}
			// "CQ" is added only when it does not appear anywhere in the text, so "12345678"
			// becomes "CQ12345678" before isCQcode checks it.
			if (!code.contains("CQ")) {
				code = "CQ" + code;
			}
			if(!YTOUtils.isCQcode(code)){
				DialogUtil.inform(mContext,"请输入正确的车签号",false,new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if(type.equals("4")){
							et_car_sign.setText("");
						}
						
					}
				});
				return;
			}
			params.put("note", code);
			params.put("comt_type", "1");
		}else if (type.equals("6")) {
			String code = et_car_sign.getText().toString().toUpperCase();  //铅封号
			if (TextUtils.isEmpty(code)) {
				DialogUtil.inform(mContext, "请输入铅封号", false,new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				return;
			}
			// Same as the tag case but with "QF": the prefix is added when absent, and then
			// isQFcode checks the whole value.
			if (!code.contains("QF")) {
				code = "QF" + code;
			}
			if(!YTOUtils.isQFcode(code)){
				DialogUtil.inform(mContext,"请输入正确的铅封号",false,new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				return;
			}
			params.put("note", code);
			params.put("comt_type", "8");
			params.put("location_code", mgr.getVal(UniqueKey.FK_LOCATION_CODE));
		}
		String url = new HttpConstant().getAppSvrAddr() + "v1/transports/note/id";
		dlg = ProgressDialog.show(mContext, "", "请稍等...");
		client.post(url, params, new MyAsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String arg0) {
						super.onSuccess(arg0);
						dlg.dismiss();
						try {
							JSONObject jsonObject = JSON.parseObject(arg0);
							String status = jsonObject.getString("code");
							String str = jsonObject.getString("errmsg");
							// A missing "type" reads as 0. A missing "code" throws, is caught here
							// and shows "提交失败！".
							int code = jsonObject.getIntValue("type");
							String title = jsonObject.getString("title");
							// Status 1000 is success. 1101 and 1103 call setAlias and exit after
							// OK. 1402 shows a titled dialog that finishes this screen. For any
							// other status, a "type" of 1 gives a centered toast and anything else
							// gives a dialog whose button does nothing.
							if (status.equals("1000")) { //成功
								DialogUtil.inform(mContext, "提交成功！",false,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
													int which) {
												dialog.dismiss();
												// Scan-based types finish every activity in
												// application.activityList, which includes this one
												// since initPages added it. The other types finish
												// only this screen.
												if(type.equals("5") || type.equals("6")){
													for (int i = 0; i < application.activityList.size(); i++){
														application.activityList.get(i).finish();
													}
												}else{
													finish();
												}
												
											}
										});
							} else if(status.equals("1101") || status.equals("1103")){
								setAlias("dddddd");//设置别名
								DialogUtil.inform(mContext, str,false,
										new DialogInterface.OnClickListener() {
											
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												exit();
											}
										});
							}else if(status.equals("1402")){
								DialogUtil.inform(mContext, title, str, "确定", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										finish();
									}
								});
							} else
								if (code == 1) {
									toastCenter(str);
								} else {
									DialogUtil.inform(mContext, title, str, "确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											});
								}
						} catch (Exception e) {
							e.printStackTrace();
							toast("提交失败！");
						}
					}

					@Override
					public void onFailure(Throwable arg0, String arg1) {
						super.onFailure(arg0, arg1);
						dlg.dismiss();
						toast("提交失败！");
					}
				});
	}
	/*
	 * 验证车牌号
	 */
	public static boolean isCarnumberNO(String carnumber){	
		if (TextUtils.isEmpty(carnumber)) {
			return false;
		}
		// A full match needs exactly seven characters: one CJK character, one letter or
		// underscore, four uppercase letters or digits, and a last uppercase letter, digit or CJK
		// character. Anything with eight characters never matches.
		String carnumRegex = "[\u4e00-\u9fa5]{1}[a-z_A-Z]{1}[A-Z\\d]{4}[A-Z\\d\\u4E00-\\u9FA5]{1}";
		if (carnumber.matches(carnumRegex)) {
			return true;
		}else
			return false;
	}
	/*
	 * 过滤特殊字符
	 */
	public String getFilter(final String str) throws PatternSyntaxException {
		// Letters, digits, Unicode punctuation and curly quotes are kept. For example, "AB 1"
		// becomes "AB1" because a space is not punctuation.
		String filter ="^[A-Za-z\\d\\p{P}‘’“”]+$";
		Pattern p = Pattern.compile(filter);
		StringBuilder builder = new StringBuilder(str);
		// The loop walks backward, so deleting index i does not shift the characters that are
		// still to be checked.
		for (int i = str.length()-1;i>=0;i--) { //i 要减去1 否则 会出现越界情况
			if(!p.matches(filter,String.valueOf(str.charAt(i)))){
				builder.deleteCharAt(i);
			}
		}
		if (builder.toString().length() == 0) {
			return "";
		} else {
			return builder.toString();
		}
	}
}
