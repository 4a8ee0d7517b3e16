/*
 * Is the hub for arrival and departure scanning. Each resume resets the title, styles the
 * top-right button and checks whether GPS is on. When GPS is off, it offers a dialog that leads to
 * the system location settings. Each of the two scan buttons opens the capture screen with a scan
 * mode: 1 for arrival, 2 for departure. The top-right button opens ToSweepActivity.
 */
package com.talnelin.dispatcher.ui;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.logic.UniqueKey;
import com.talnelin.dispatcher.ui.base.BaseActivity;
import com.talnelin.dispatcher.util.DialogUtil;
import com.talnelin.dispatcher.util.YTOUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_dao_fao)
public class DaoFaoctivity extends BaseActivity {
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.btn_title_right)
    private TextView btn_title_right;
    /**
     * Last chosen scan mode: 1 for arrival, 2 for departure; 0 until a scan button is pressed.
     */
    private int scan_type;
    LocationManager locationManager;


    @Override
    protected void onResume() {
        super.onResume();
        title.setText("发到车扫描");
        // Converts 63×27 dp to pixels for the top-right button, then gives it the scan background.
        YTOUtils.setView(btn_title_right, application.dip2px(63), application.dip2px(27));
        btn_title_right.setBackgroundResource(R.drawable.btn_scan);
        //判断GPS是否开启，未开启则提示去设置
        openGPSSettings();
    }

    /**
     * 检测GPS是否打开,打开GPS信号
     * */
    private void openGPSSettings() {
        // Checks only the GPS provider. When it is on, no dialog appears; otherwise the dialog is
        // shown again on every resume until GPS is enabled.
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return;
        }

        // The left button just closes the dialog, leaving GPS off.
        DialogInterface.OnClickListener leftListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        };

        // The right button opens the location settings screen; if no activity handles that, it
        // tries the general settings screen, and if that also fails nothing happens.
        DialogInterface.OnClickListener rightListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                    return;
                } catch (ActivityNotFoundException ex) {
                    // Fall back to the general settings screen
                    intent.setAction(Settings.ACTION_SETTINGS);
                    try {
                        startActivity(intent);
                    } catch (Exception e) { }
                }
            }
        };

        DialogUtil.inform(this, "定位服务未开启", "请打开GPS定位服务，以便获取您的准确的位置信息", "取消", "设置", leftListener, rightListener);
    }


    @Override
    protected void initPages() {

    }

    /**
     * All four clicks share one Intent object, and each case fills it before starting the
     * activity.
     */
    @Event({R.id.back, R.id.btn_depart_start, R.id.btn_depart_end, R.id.btn_title_right})
    private void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.btn_title_right:
                intent.setClass(mContext, ToSweepActivity.class);
                startActivity(intent);
                break;
            // The title set here is overwritten with "发到车扫描" by onResume when the user returns.
            case R.id.btn_depart_end:
                scan_type = 1;
                title.setText("到车扫描");
                intent.setClass(this, CaptureV2Activity.class);
                intent.putExtra(UniqueKey.SCAN.toString(), "FROM_SCAN_DAOCODE");
                intent.putExtra("scan_type", scan_type);
                intent.putExtra("title", "到车扫描");
                startActivity(intent);
                break;
            // Same extras as the arrival case except for scan_type 2 and the capture title; this
            // screen's title is left unchanged.
            case R.id.btn_depart_start:
                scan_type = 2;
                intent.setClass(this, CaptureV2Activity.class);
                intent.putExtra(UniqueKey.SCAN.toString(), "FROM_SCAN_DAOCODE");
                intent.putExtra("scan_type", scan_type);
                intent.putExtra("title", "发车扫描");
                startActivity(intent);
                break;

        }
    }

}
