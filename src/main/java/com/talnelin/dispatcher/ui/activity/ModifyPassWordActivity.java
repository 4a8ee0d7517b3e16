/*
 * Lets the user change their login password. Three password fields share one listener that enables
 * the confirm button only while all three are non-empty. Tapping the button runs check() first,
 * then sends the stored user name with MD5 hashes of the old and new passwords through
 * CallApiUtils. Both the on-screen back image and the hardware back key go through onBack(), which
 * asks for confirmation before closing.
 */
package com.talnelin.dispatcher.ui.activity;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.blankj.utilcode.util.ToastUtils;
import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.customview.PasswordInputView;
import com.talnelin.dispatcher.logic.UniqueKey;
import com.talnelin.dispatcher.ui.base.BaseActivity;
import com.talnelin.dispatcher.util.CallApiUtils;
import com.talnelin.dispatcher.util.JumpUtils;
import com.talnelin.dispatcher.util.MyUtils;
import com.talnelin.dispatcher.util.ViewUtils;
import com.talnelin.dispatcher.util.YTOUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_modify_password)
public class ModifyPassWordActivity extends BaseActivity {

    @ViewInject(R.id.oldPwdView)
    PasswordInputView oldPwdView;
    @ViewInject(R.id.newPwdView)
    PasswordInputView newPwdView;
    @ViewInject(R.id.confirmPwdView)
    PasswordInputView confirmPwdView;
    @ViewInject(R.id.confirmBtn)
    TextView confirmBtn;

    @Override
    protected void initPages() {
        setTopTitle("修改密码");
        oldPwdView.setHint("原密码");
        newPwdView.setHint("新密码(6-16位数字或大小写字母)");
        confirmPwdView.setHint("确认密码");
        // All three fields share one listener, so editing any of them re-evaluates the button; the
        // typed value passed in is ignored. The direct call after the wiring sets the starting
        // state before any text change fires.
        PasswordInputView.TextChangeListener textChangeListener = (String value) -> onChangeConfirmBtnState();
        oldPwdView.setTextChangeListener(textChangeListener);
        oldPwdView.setMode(4);
        newPwdView.setTextChangeListener(textChangeListener);
        confirmPwdView.setTextChangeListener(textChangeListener);
        //改变按钮状态
        onChangeConfirmBtnState();
        onBackListener();
    }

    @Event({R.id.confirmBtn})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirmBtn: {
                // Only MD5 hashes of the old and new texts go into the request. The confirm field
                // is used only for validation and is never sent.
                if (!check()) {
                    return;
                }
                CallApiUtils.requestModifyPassword(ModifyPassWordActivity.this, MyUtils.getAccountValue(UniqueKey.APP_USER_NAME),
                        YTOUtils.getMD5(oldPwdView.getText()),
                        YTOUtils.getMD5(newPwdView.getText()));
            }
            break;
        }
    }

    private void onChangeConfirmBtnState() {
        ViewUtils.setSubmitBtnState(confirmBtn, ModifyPassWordActivity.this, !oldPwdView.isEmpty() && !newPwdView.isEmpty() && !confirmPwdView.isEmpty());
    }

    /**
     * Validates in a fixed order and stops at the first failure, so the user sees one message at a
     * time. The order is: empty old, empty new, empty confirm, mismatch between new and confirm,
     * then each field's own check(). No toast is posted here for those last two checks.
     */
    private boolean check() {
        if (TextUtils.isEmpty(oldPwdView.getText())) {
            ToastUtils.showLong("请输入原密码");
            return false;
        }
        if (TextUtils.isEmpty(newPwdView.getText())) {
            ToastUtils.showLong("请设置新密码");
            return false;
        }
        if (TextUtils.isEmpty(confirmPwdView.getText())) {
            ToastUtils.showLong("请确认新密码");
            return false;
        }

        //两次密码要一致
        if (!newPwdView.getText().equals(confirmPwdView.getText())) {
            ToastUtils.showLong("请确保两次输入密码一致");
            return false;
        }

        //新密码格式
        if (!newPwdView.check()) {
            return false;
        }

        //确认密码格式
        if (!confirmPwdView.check()) {
            return false;
        }
        return true;
    }

    /*返回键监听*/
    private void onBackListener() {
        // Hooks the title-bar back image, if the layout has one, to the same confirmation as the
        // hardware back key.
        ImageView imageView = findViewById(R.id.back);
        if (imageView != null) {
            imageView.setOnClickListener(v -> onBack());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key by returning true stops the default finish, so leaving always
        // goes through the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBack() {
        JumpUtils.onBack(this, false, "温馨提示", "确定取消修改密码吗？", "确定", "取消", (AlertDialog dialog, boolean leftButton) -> {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only the left-button choice closes the screen; the other choice just dismisses the
            // dialog and stays.
            if (leftButton) {
                finish();
            }
        });
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
