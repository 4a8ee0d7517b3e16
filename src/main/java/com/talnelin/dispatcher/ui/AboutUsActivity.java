/*
 * Shows the about screen. initPages sets the title and a version label whose suffix depends on
 * HttpConstant.MODE. The xUtils @Event handler routes taps on the phone row, the filing link and
 * the back button.
 */
package com.talnelin.dispatcher.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.logic.HttpConstant;
import com.talnelin.dispatcher.logic.HttpType;
import com.talnelin.dispatcher.ui.base.BaseActivity;
import com.talnelin.dispatcher.ui.base.BaseApplication;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 关于我们
 */
@ContentView(R.layout.activity_aboutus)
public class AboutUsActivity extends BaseActivity {
	@ViewInject(R.id.title) private TextView title;
	@ViewInject(R.id.version) private TextView version;
	@ViewInject(R.id.tv_phone) private TextView tv_phone;

	@Override
	public void initPages() {
		title.setText("关于我们");
		// The suffix marks the server mode: DEV and TEST append their own names, PRE appends UAT,
		// and RLS appends nothing. Any other mode leaves the version label as the layout sets it.
		HttpType type = HttpConstant.MODE;
		if(type == HttpType.DEV){
			version.setText("版本号：" + BaseApplication.getVerName() + "DEV");
		}else if(type == HttpType.TEST){
			version.setText("版本号：" + BaseApplication.getVerName() + "TEST");
		}else if(type == HttpType.PRE){
			version.setText("版本号：" + BaseApplication.getVerName() + "UAT");
		}else if(type == HttpType.RLS){
			version.setText("版本号：" + BaseApplication.getVerName());
		}
    }
	 /**
	  * 单击事件
	  * @param v 控件
	  */
	 @Event({R.id.tv_icp,R.id.rela_phone,R.id.tv_type,R.id.tv_function,R.id.tv_problem,R.id.back})
	 private void onClick(View v) {
		 Intent intent;
		 switch (v.getId()) {
		 case R.id.rela_phone:
			// The tap is recorded through signClick before showphoneDialog gets tv_phone and the
			// fixed number.
			signClick("click_office_phone_number", "click_office_phone_number");
		    showphoneDialog(tv_phone,"021-55550123");
		    break;
		 case R.id.tv_icp:
		    // The filing link opens in WebViewActivity with an empty title extra and the URL
		    // extra.
		    intent = new Intent(mContext,WebViewActivity.class);
		    intent.putExtra("title", "");
		    intent.putExtra("url", "https://beian.miit.gov.cn/");
		    startActivity(intent);
		    break;
		 case R.id.back : 
			 onBackPressed();
		     break;
	     }
	}
	@Override
	public String getName() {
		return "AboutUsActivity";
	}
}
