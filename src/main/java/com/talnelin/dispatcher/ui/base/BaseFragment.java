/*
 * Provides a base for fragments: it inflates the subclass layout and creates the cache, account
 * manager, handler and dialog helper before calling initView, so these are ready inside initView.
 * Push alias setup goes from setAlias to a handler message, then to JPush setAliasAndTags, then to
 * the callback, where a timeout posts the same message again after a delay. It also provides
 * toasts, title text, per-event usage records, analytics events and logout, and it closes open
 * dialogs when destroyed.
 */
package com.talnelin.dispatcher.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.blankj.utilcode.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.bean.UserUsageStatistics;
import com.talnelin.dispatcher.logic.AccountMgr;
import com.talnelin.dispatcher.logic.UniqueKey;
import com.talnelin.dispatcher.receiver.MQTTService;
import com.talnelin.dispatcher.ui.LoginActivity;
import com.talnelin.dispatcher.util.ACache;
import com.talnelin.dispatcher.util.DateUtils;
import com.talnelin.dispatcher.util.DialogUtil;
import com.talnelin.dispatcher.util.MyUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.xutils.x;

public abstract class BaseFragment extends Fragment {
	public final static String TAG = "BaseFragment";

	// 设置别名的消息
	private static final int MSG_SET_ALIAS = 1001;

	protected DialogUtil dialogUtil;

	protected ACache mCache;
	//当前登录的账号数据
	protected AccountMgr mgr;
	/**
	 * This handler is created in onCreateView, so setAlias must not be called before the view
	 * exists.
	 */
	MyHandler myHandler;

	//标题view
	private TextView titleView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The fragment instance is kept across configuration changes, so its fields survive when
		// the activity is recreated.
		setRetainInstance(true);
		mCache = ACache.get(getActivity());
		// Subclasses must override getLayout to return a layout resource, because the base version
		// returns -1.
		View view = inflater.inflate(getLayout(), null);
		// This can be null when the layout has no view with id title, and setTopTilte checks for
		// that.
		titleView = view.findViewById(R.id.title);
		// Binds xUtils-annotated fields and handlers of this fragment to views in the inflated
		// layout.
		x.view().inject(this, view);
		myHandler = new MyHandler(getActivity());
		mgr = new AccountMgr(getActivity());
		dialogUtil = new DialogUtil();
		initView(view);
		return view;
	}


	public void setTopTilte(String title) {
		if (titleView != null) {
			titleView.setText(title);
		}
	}


	protected abstract void initView(View view);

	/**
	 * Each call stores one record with the matching counter at 1 and the others at 0, stamped with
	 * the current time and user name. For example, VEHICLE_MEASURE gives head 0, recognized 0,
	 * measure 1 and abnormal 0.
	 */
	protected void saveToLocal(BaseActivity.StatisticType type) {
		UserUsageStatistics statistics = new UserUsageStatistics();
		statistics.time = DateUtils.dateTolong();
		statistics.username = mgr.getVal(UniqueKey.APP_USER_NAME);
		switch (type) {
			case HEAD:
				statistics.headModifyCount = 1;
				statistics.vehicleRecognizedCount = 0;
				statistics.vehicleMeasureCount = 0;
				statistics.abnormalCount = 0;
				break;
			case VEHICLE_RECOGNIZE:
				statistics.headModifyCount = 0;
				statistics.vehicleRecognizedCount = 1;
				statistics.vehicleMeasureCount = 0;
				statistics.abnormalCount = 0;
				break;
			case VEHICLE_MEASURE:
				statistics.headModifyCount = 0;
				statistics.vehicleRecognizedCount = 0;
				statistics.vehicleMeasureCount = 1;
				statistics.abnormalCount = 0;
				break;
			case ABNORMAL_REPORT:
				statistics.headModifyCount = 0;
				statistics.vehicleRecognizedCount = 0;
				statistics.vehicleMeasureCount = 0;
				statistics.abnormalCount = 1;
				break;
		}
		statistics.save();
	}

	protected int getLayout() {
		return -1;
	}

	protected void toast(String msg) {
		ToastUtils.make()
				.setBgColor(getResources().getColor(R.color.half_black))
				.setTextColor(getResources().getColor(R.color.white))
				.show(msg);
	}

	//设置别名  ，才能接收到推送消息
	protected void setAlias(String alias) {
		// Push is resumed before the alias check, so even an empty alias leaves push running.
		if (JPushInterface.isPushStopped(getContext().getApplicationContext())) {
			JPushInterface.resumePush(getContext().getApplicationContext());
		}
		// 调用 Handler 来异步设置别名
		if (TextUtils.isEmpty(alias)) {
			Toast.makeText(getActivity(), R.string.error_alias_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		// The alias is carried as msg.obj, and MyHandler makes the actual setAliasAndTags call.
		myHandler.sendMessage(myHandler.obtainMessage(MSG_SET_ALIAS, alias));

	}

	// JPushInterface.setAliasAndTags 的结果回调。
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
				// Code 0 means the alias was set, but no state is saved here, so every setAlias
				// call sets it again.
				case 0:
					// 建议这里往 SharePreference 里写一个成功设置的状态。成功设置一次后，以后不必再次设置了。
					logs = "Set tag and alias success";
					Log.i(TAG, logs);
					break;
				case 6002:
					// 超时，延迟 60 秒后重新设置别名
					logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
					Log.i(TAG, logs);
					// Posts the same alias again after 60,000 ms (1000 * 60). Each further timeout
					// schedules another retry, with no limit on attempts.
					myHandler.sendMessageDelayed(myHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
					break;
				default:
					// 严重错误。
					logs = "Failed with errorCode = " + code;
					Log.e(TAG, logs);
					break;
			}
		}
	};


	// 登出
	public void exit() {
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		// The user name is read before mgr.clear() wipes the account data, so it can still be
		// passed to the login screen.
		intent.putExtra("user_name", mgr.getVal(com.talnelin.dispatcher.logic.UniqueKey.APP_USER_NAME));
		mgr.clear();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		try {
			// Any failure while checking or stopping the MQTT service is only printed, so logout
			// still finishes the activity.
			if (MyUtils.isServiceRunning(getActivity(), MQTTService.class)) {
				Objects.requireNonNull(getActivity()).stopService(new Intent(getActivity(), MQTTService.class));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		getActivity().finish();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void signClick(String key, String value) {
		Map<String, String> map = new HashMap<>();
		map.put(key, value);
		// The value serves both as the event id and as the value stored under the single attribute
		// key.
		MobclickAgent.onEvent(getActivity(), value, map);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Open dialogs are closed here so they do not outlive the host activity's window.
		if (dialogUtil.isProgressDialogShowing())
			dialogUtil.closeProgressDialog();
		if (dialogUtil.isDialogShowing())
			dialogUtil.closeDialog();

	}

	class MyHandler extends Handler {
		WeakReference<Activity> mActivityReference;

		MyHandler(Activity activity) {
			// A weak reference lets the activity be collected while a delayed retry is pending,
			// and if it is gone the message is dropped.
			mActivityReference = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final Activity activity = mActivityReference.get();
			switch (msg.what) {
				case MSG_SET_ALIAS:
					Log.d(TAG, "Set alias in handler.");
					if (activity != null) {
						JPushInterface.setAliasAndTags(activity.getApplicationContext(), (String) msg.obj, null, mAliasCallback);
					}
					break;
				default:
					Log.i(TAG, "Unhandled msg - " + msg.what);
			}
		}
	}
}
