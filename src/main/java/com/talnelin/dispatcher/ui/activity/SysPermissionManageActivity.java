/*
 * Shows two switches that reflect whether the app holds the camera and storage permissions, and
 * sends the user to the app's system settings page to change them. Toggling a switch only opens a
 * dialog; the permission itself changes in system settings. The switches are re-read in onResume
 * and after returning from settings, and listeners are detached while the switches are set from
 * code so that this refresh does not open the dialog.
 */
package com.talnelin.dispatcher.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.ui.base.BaseActivity;
import com.talnelin.dispatcher.util.BaseAppHelper;
import com.talnelin.dispatcher.util.JumpUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_sys_permission_manage)
public class SysPermissionManageActivity extends BaseActivity {
    @ViewInject(R.id.switch_file) Switch switch_file;
    @ViewInject(R.id.switch_photo) Switch switch_photo;
    @ViewInject(R.id.rl_file) RelativeLayout rl_file;
    private static final int REQUEST_PERMISSION_SETTING = 101;

    @Override
    protected void initPages() {
        setTopTitle("系统权限管理");
        // On API level 29 and above the storage row is hidden, though its switch is still updated
        // in checkHasPermission.
        if(Build.VERSION.SDK_INT >= 29){
            rl_file.setVisibility(View.GONE);
        }else{
            rl_file.setVisibility(View.VISIBLE);
        }
    }

    private void setListener(){
        // The switch has already flipped when this runs; its real state is restored only by the
        // next checkHasPermission.
        switch_photo.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked){
                showDialog("请前往系统设置中打开相机权限");
            }else{
                showDialog("请前往系统设置中关闭相机权限");
            }
        });
        switch_file.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked){
                showDialog("请前往系统设置中打开文件权限");
            }else{
                showDialog("请前往系统设置中关闭文件权限");
            }
        });
    }
    /**
     * Must run before the switches are set from code, or setChecked would fire the listeners and
     * open a dialog.
     */
    private void cancelListener(){
        switch_photo.setOnCheckedChangeListener(null);
        switch_file.setOnCheckedChangeListener(null);
    }

    private void showDialog(String msg){
        // The callback dismisses the dialog and opens settings only when the confirm button is
        // chosen.
        JumpUtils.onBack(SysPermissionManageActivity.this,false,"", msg, "去设置", "取消", (dialog, isOk) -> {
            // Dismiss is guarded so that an exception there does not stop the settings page from
            // opening.
            try{
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(isOk){
                openAppSettings();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs every time the screen returns to the foreground, including after leaving system
        // settings.
        checkHasPermission();
    }

    /**
     * Detach, set from the granted state, reattach; for example, a granted camera permission and a
     * denied storage permission leave only the camera switch on.
     */
    private void checkHasPermission(){
        cancelListener();
        //检查是否有 存储 权限
        switch_file.setChecked(ContextCompat.checkSelfPermission(BaseAppHelper.getActivity(),Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        //检查是否有 相机 权限
        switch_photo.setChecked(ContextCompat.checkSelfPermission(BaseAppHelper.getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
        setListener();
    }

    /**
     * 启动应用的设置
     * */
    private void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds a URI of the form package:<this app's package name>, so the settings page opens
        // for this app.
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a return from the settings page started by openAppSettings triggers a re-check.
        if (requestCode == REQUEST_PERMISSION_SETTING) {
            checkHasPermission();
        }
    }

    @Event({R.id.back, R.id.tv_setting})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            // The settings link opens system settings directly, without the dialog.
            case R.id.tv_setting:
                openAppSettings();
                break;
        }
    }
}
