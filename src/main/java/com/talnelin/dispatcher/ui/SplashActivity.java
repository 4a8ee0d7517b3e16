/*
 * Shows a full-screen splash, fetches the current agreement version through CallApiUtils, and
 * after a short delay routes to the home screen or the login screen. initPages first lets
 * hackRestartProblem close a duplicate launch, then starts getAgreements. Its success callback
 * hands the response to goRouter, which compares it with the version stored in mgr and may show
 * the protocol dialog before moving on. The stored token decides between IndexActivity and
 * LoginActivity, and the isAgree extra tells LoginActivity whether the agreement was accepted on
 * this pass.
 */
package com.talnelin.dispatcher.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.umeng.analytics.MobclickAgent;
import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.bean.AgreementsResponse;
import com.talnelin.dispatcher.bean.ApiCallBack;
import com.talnelin.dispatcher.logic.UniqueKey;
import com.talnelin.dispatcher.ui.base.BaseActivity;
import com.talnelin.dispatcher.util.CallApiUtils;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.splash_activity)
public class SplashActivity extends BaseActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Window features must be requested before content is attached, so the fullscreen flag and the
    // no-title request come ahead of super.onCreate.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
      WindowManager.LayoutParams.FLAG_FULLSCREEN);// 设置全屏
    supportRequestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
    setTitleBarColor(true);
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void initPages() {
    hackRestartProblem();
    // A splash that closed itself asks for nothing, so it routes to no second screen.
    if (!isFinishing()) {
      getAgreements();
    }
    // The enter_app analytics event is logged even when the splash has just finished itself.
    MobclickAgent.onEvent(mContext, "enter_app");
  }

  private void goRouter(AgreementsResponse bean) {
    // The route is chosen 1400 ms later, and it reads the token and stored version at that moment,
    // not when the response arrived.
    new Handler().postDelayed(() -> {
      // With a token, a stored version equal to the server's saves the response and opens
      // IndexActivity at once. A missing or different version first shows the protocol dialog, and
      // only its confirm callback saves and opens IndexActivity.
      if (!TextUtils.isEmpty(mgr.getVal(UniqueKey.TOKEN))) {
        if (!TextUtils.isEmpty(mgr.getVal(UniqueKey.AGREEMENT_VER))) {
          if (TextUtils.isEmpty(mgr.getVal(UniqueKey.AGREEMENT_VER)) || mgr.getVal(UniqueKey.AGREEMENT_VER).equals(bean.data.agreement_version)) {
            saveToLocal(bean);
            startActivity(new Intent(mContext, IndexActivity.class));
          } else {
            showProtocolDialog(bean, (view) -> {
              saveToLocal(bean);
              startActivity(new Intent(mContext, IndexActivity.class));
            });
          }
        } else {
          showProtocolDialog(bean, (view) -> {
            saveToLocal(bean);
            Intent intent = new Intent(mContext, IndexActivity.class);
            startActivity(intent);
          });
        }
      } else {
        // Without a token, a matching stored version goes straight to LoginActivity with isAgree
        // false and saves nothing. Otherwise the dialog must be confirmed, the response is saved
        // and isAgree is true; for example, stored "2" against server "3" shows the dialog.
        if (!TextUtils.isEmpty(mgr.getVal(UniqueKey.AGREEMENT_VER))) {
          if (mgr.getVal(UniqueKey.AGREEMENT_VER).equals(bean.data.agreement_version)) {
            Intent intent = new Intent(mContext, LoginActivity.class);
            intent.putExtra("isAgree", false);
            startActivity(intent);
          } else {
            showProtocolDialog(bean, (view) -> {
              saveToLocal(bean);
              Intent intent = new Intent(mContext, LoginActivity.class);
              intent.putExtra("isAgree", true);
              startActivity(intent);
            });
          }
        } else {
          showProtocolDialog(bean, (view) -> {
            saveToLocal(bean);
            Intent intent = new Intent(mContext, LoginActivity.class);
            intent.putExtra("isAgree", true);
            startActivity(intent);
          });
        }
      }
    }, 1400);
  }

  private void getAgreements() {
    CallApiUtils.requestUrls(mContext, new ApiCallBack() {
      @Override
      public void onSuccess(Object obj) {
        AgreementsResponse bean = (AgreementsResponse) obj;
        // Only code 1000 reaches goRouter; any other code shows errmsg and sends the user to login
        // with isAgree false, saving nothing.
        if (bean.code.equals("1000")) {
          goRouter(bean);
        } else {
          toast(bean.errmsg);
          Intent intent = new Intent(mContext, LoginActivity.class);
          intent.putExtra("isAgree", false);
          startActivity(intent);
        }
      }

      @Override
      public void onFailed(String msg) {
        // On a failed request a logged-in user skips the agreement check entirely; otherwise the
        // dialog gets a null response and its confirm leads to login with isAgree false, storing
        // nothing.
        if (!TextUtils.isEmpty(mgr.getVal(UniqueKey.TOKEN))) {
          Intent intent = new Intent(mContext, IndexActivity.class);
          startActivity(intent);
        } else {
          showProtocolDialog(null, (view) -> {
            Intent intent = new Intent(mContext, LoginActivity.class);
            intent.putExtra("isAgree", false);
            startActivity(intent);
          });
        }
      }
    });
  }

  // 非任务根且由桌面图标启动时直接结束，避免重复打开启动页
  private void hackRestartProblem() {
    if (!isTaskRoot()) {
      Intent intent = getIntent();
      String action = intent.getAction();
      // The action is null-checked first because a launch intent may carry none.
      if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
        finish();
      }
    }
  }

  @Override
  public String getName() {
    return "SplashActivity";
  }
}
