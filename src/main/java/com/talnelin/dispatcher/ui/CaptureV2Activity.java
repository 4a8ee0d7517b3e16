/*
 * Runs a camera scanning screen whose behaviour is chosen by the scan-kind extra in the launching
 * intent, which is one of the six FROM_SCAN_* values. initPages reads the intent and, for the
 * arrival-scan kind, starts getting a location. onResume sets the titles and buttons for that
 * kind. onScanQRCodeSuccess then routes each decoded string to a local format check that hands it
 * back to the caller with result code 1, to another screen, or to one of two server posts. The
 * latitude and longitude fields are shared between the location code and the arrival-scan upload,
 * which sends whatever values they hold at scan time.
 */
package com.talnelin.dispatcher.ui;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.customview.zxingcapture.QRCodeView;
import com.talnelin.dispatcher.customview.zxingcapture.ZXingView;
import com.talnelin.dispatcher.logic.HttpConstant;
import com.talnelin.dispatcher.logic.MyAsyncHttpClient;
import com.talnelin.dispatcher.logic.MyAsyncHttpResponseHandler;
import com.talnelin.dispatcher.logic.UniqueKey;
import com.talnelin.dispatcher.ui.base.BaseActivity;
import com.talnelin.dispatcher.util.ClassPathResource;
import com.talnelin.dispatcher.util.DateUtils;
import com.talnelin.dispatcher.util.DialogUtil;
import com.talnelin.dispatcher.util.MyUtils;
import com.talnelin.dispatcher.util.YTOUtils;

import java.util.Date;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_capture_v2)
public class CaptureV2Activity extends BaseActivity implements QRCodeView.Delegate  {
    public static final String TAG = CaptureV2Activity.class.getSimpleName();
    private Activity activity;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.btn_title_right)
    private TextView btn_title_right;
    private String type = "";
    SharedPreferences share;
    SharedPreferences.Editor ed;
    private QRCodeView mQRCodeView;
    /**
     * True while the flashlight is off; light() flips it on each tap of the flash button.
     */
    private boolean flag = true;
    private String myTitle = "";
    public static final String FROM_SCAN_QRCODE = "FROM_SCAN_QRCODE";
    public static final String FROM_SCAN_BARCODE = "FROM_SCAN_BARCODE";
    public static final String FROM_SCAN_CARCODE = "FROM_SCAN_CARCODE";
    public static final String FROM_SCAN_DAOCODE = "FROM_SCAN_DAOCODE";
    public static final String FROM_SCAN_QFCODE = "FROM_SCAN_QFCODE";
    public static final String FROM_SCAN_WBRCODE = "FROM_SCAN_WBRCODE";
    @ViewInject(R.id.capture_flash)
    private ImageView mFlash;
    @ViewInject(R.id.tv_cam_text)
    TextView tv_cam_text;
    @ViewInject(R.id.tv_light)
    TextView tv_light;
    private ProgressDialog dlg;
    private String trans_number;
    /**
     * Holds one of the FROM_SCAN_* values. Every branch in onResume, onScanQRCodeSuccess,
     * QRCodeqdrelationships and onClick calls equals on it, so the launching intent must supply it
     * under the UniqueKey.SCAN key.
     */
    private String from_type;
    private String plate;
    /**
     * Sent unchanged with the arrival-scan upload; it is 0 when the intent carries no scan_type
     * extra.
     */
    private int scan_type;
    private Vibrator vibrator;
    private SoundPool soundPool;
    LocationManager locationManager;
    /**
     * Both stay 0.0 until getLocation or the listener stores a fix, so an upload made before then
     * sends "0.0" for each coordinate.
     */
    double latitude = 0.0;
    double longitude = 0.0;


    @Override
    public String getName() {
        return TAG;
    }

    @Override
    protected void initPages() {
        share = getSharedPreferences("show_warmpormpt_dialog", MODE_PRIVATE);
        ed = share.edit();
        mQRCodeView = (ZXingView) findViewById(R.id.zxingview);
        trans_number = getIntent().getStringExtra("trans_number");
        plate = getIntent().getStringExtra("plate");
        from_type = getIntent().getStringExtra(UniqueKey.SCAN.toString());
        type = getIntent().getStringExtra("type");
        scan_type = getIntent().getIntExtra("scan_type", 0);
        myTitle = getIntent().getStringExtra("title");
        activity = this;
        application.addAct(activity);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Allows up to 10 simultaneous streams on the system stream. The scan sound is loaded only
        // after a successful arrival upload, and the pool is released in onDestroy.
        soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);

        locationManager = (LocationManager) getSystemService
                (Context.LOCATION_SERVICE);

        // Only the arrival-scan kind uploads coordinates, so only it checks GPS; other kinds leave
        // latitude and longitude at 0.0.
        if (from_type.equals(FROM_SCAN_DAOCODE)){
            openGPSSettings();  //判断GPS是否开启，若是没有开启请调整为位置管理界面

        }

    }

    /**
     * 判断GPS是否开启，未开启时提示用户打开定位设置
     */

    private void openGPSSettings() {
        // Only the GPS provider is tested here, while getLocation later picks the best enabled
        // provider of any kind.
        LocationManager alm = (LocationManager) this
                .getSystemService(Context.LOCATION_SERVICE);
        if (alm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            getLocation();
        } else {
            // The settings screen is opened for a result so that onActivityResult can retry
            // getLocation when the user comes back.
            DialogUtil.inform(this, "定位服务未开启", "请打开GPS定位服务，以便获取您的准确的位置信息", "设置", (di, id) -> {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivityForResult(intent, 0);
                } catch (ActivityNotFoundException ex) {
                    // 找不到定位设置页时打开系统设置
                    intent.setAction(Settings.ACTION_SETTINGS);
                    // Falls back to the general settings screen when no activity handles the
                    // location-source action, reusing the same intent and its new-task flag.
                    startActivityForResult(intent, 0);
                }

            });

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 0 is Activity.RESULT_CANCELED, which a return from the settings screen with
        // the back key gives; in that case the location lookup is tried again.
        if (resultCode == 0) {
            getLocation();
        }
    }


    /**
     * Reads a cached fix first and falls back to live updates, so it never blocks waiting for a
     * position.
     */
    private void getLocation() {
        // 查找到服务信息
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE); // 高精度
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW); // 低功耗

        // With enabledOnly set to true, only providers that are switched on are considered, so the
        // choice can be a non-GPS provider even after GPS was checked.
        String provider = locationManager.getBestProvider(criteria, true); // 获取最佳定位方式

        //判断是否有权限
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Without fine or coarse location permission the method returns silently, and the
            // coordinates keep their earlier values, or 0.0 if none were stored.
            return;
        }
        Location location = locationManager.getLastKnownLocation(provider); // 获取最后已知位置

        if (location == null) {
            // With a minimum time of 0 and a minimum distance of 0, every update the provider
            // delivers reaches locationListener. The registration lasts until onDestroy removes
            // it.
            locationManager.requestLocationUpdates(provider, 0, 0, locationListener);
            return;
        }
        latitude = location.getLatitude(); // 获取纬度

        longitude = location.getLongitude(); // 获取经度

        Log.d("shangmian", "Location" + location.getLatitude() + " " + location.getLongitude());

    }

    /**
     * Only onLocationChanged changes state, by overwriting latitude and longitude with each new
     * fix; the other callbacks only log.
     */
    private final LocationListener locationListener = new LocationListener() {

        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.d("Location", "onStatusChanged");
        }

        public void onProviderEnabled(String provider) {
            Log.d("Location", "onProviderEnabled");
        }

        public void onProviderDisabled(String provider) {
            Log.d("Location", "onProviderDisabled");
        }

        // 当位置发生改变时的回调
        public void onLocationChanged(Location location) {
            Log.d("Location", "onLocationChanged" + location.getLatitude() + " " + location.getLongitude());
            location.getAccuracy(); // 精度

            location.getAltitude();
            latitude = location.getLatitude(); // 获取纬度

            longitude = location.getLongitude(); // 获取经度
        }

    };


    @Override
    protected void onStart() {
        super.onStart();
        // The camera opens in onStart and closes in onStop, so it is released whenever the screen
        // is hidden.
        mQRCodeView.startCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mQRCodeView.setDelegate(this);
        // The delegate is set and spotting restarts on every resume, so results keep arriving at
        // onScanQRCodeSuccess after the screen returns to the foreground.
        mQRCodeView.startSpotAndShowRect();

        // Only the barcode and seal kinds get the manual-entry text and style on the right button.
        // onClick still acts on that button for the QR, car-tag and arrival kinds.
        if (from_type.equals(FROM_SCAN_BARCODE)) {
            btn_title_right.setText("手动输入");

            btn_title_right.setTextSize(16);
            btn_title_right.setTextColor(getResources().getColor(R.color.text));
            btn_title_right.setBackgroundResource(R.drawable.bg_orange_radius);
            btn_title_right.setPadding(20, 12, 20, 12);
            title.setText("扫描车签号");
        }else if (from_type.equals(FROM_SCAN_QRCODE)) {
            title.setText("扫描司机二维码");
            // FIRST_SIGN works as a one-time flag: the tip shows while it is "0" and is set to "1"
            // straight away, so later resumes skip the tip.
            if (mgr.getVal(UniqueKey.FIRST_SIGN).equals("0")) {
                DialogUtil.inform(mContext, "温馨提示", "扫描司机二维码完成运单绑定", "我知道了", (di, id) -> {
                    di.dismiss();
                });
                mgr.putString(UniqueKey.FIRST_SIGN, "1");
            }
        } else if (from_type.equals(FROM_SCAN_WBRCODE)) {
            title.setText("扫描营运单号");
        } else if (from_type.equals(FROM_SCAN_CARCODE)) {
            title.setText("扫一扫");
            tv_cam_text.setText("请将车签号放在取景框内扫描");
        } else if (from_type.equals(FROM_SCAN_DAOCODE)) {
            title.setText(myTitle);
        } else if (from_type.equals(FROM_SCAN_QFCODE)) {
            title.setText("扫一扫");
            btn_title_right.setText("手动输入");
            btn_title_right.setTextSize(16);
            btn_title_right.setTextColor(getResources().getColor(R.color.text));
            btn_title_right.setBackgroundResource(R.drawable.bg_orange_radius);
            btn_title_right.setPadding(20, 12, 20, 12);
            tv_cam_text.setText("请将铅封号放在取景框内扫描");
        }
    }


    @Override
    protected void onStop() {
        // The camera is stopped before the base class onStop runs.
        mQRCodeView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Releases the scanner view, removes the listener registered by getLocation and frees the
        // sound pool, so none of them keep reporting to this finished activity.
        mQRCodeView.onDestroy();
        locationManager.removeUpdates(locationListener);
        soundPool.release();
        super.onDestroy();
    }


    protected void light() {
        // Example: the first tap, with flag true, turns the light on and shows the off icon with
        // "关灯"; the next tap reverses both.
        if (flag) {
            flag = false;
            mQRCodeView.openFlashlight();
            mFlash.setBackgroundResource(R.drawable.turn_off);
            tv_light.setText("关灯");
        } else {
            flag = true;
            mQRCodeView.closeFlashlight();
            mFlash.setBackgroundResource(R.drawable.turn_on);
            tv_light.setText("开灯");
        }
    }


    @Override
    public void onScanQRCodeSuccess(String result) {
        Log.e("QRCode SUCCESS TAG", result);

        // QRCODE, CARCODE and DAOCODE are all handled by QRCodeqdrelationships. BARCODE and QFCODE
        // are checked here; WBRCODE is returned as scanned.
        if (from_type.equals(FROM_SCAN_QRCODE) || from_type.equals(FROM_SCAN_CARCODE) || from_type.equals(FROM_SCAN_DAOCODE)) {
            //绑定
            QRCodeqdrelationships(result);
        } else if (from_type.equals(FROM_SCAN_BARCODE)) {

            // The trimmed text is checked with length 10 by ClassPathResource.isSomeLengthNum, but
            // the untrimmed result is what goes back to the caller under "result".
            if (ClassPathResource.isSomeLengthNum(10,result.trim())){
                Intent intent = new Intent(CaptureV2Activity.this, VehicleIDInputActivity.class);
                intent.putExtra("result", result);
                // The intent is only handed back as result data, so its target class does not
                // start anything.
                setResult(1, intent);
                finish();
            }else {
                DialogUtil.inform(mContext, "提示", "扫描信息不正确", "确定", (di, i) -> {
                    di.dismiss();
                    mQRCodeView.startSpot();
                });
            }


        } else if (from_type.equals(FROM_SCAN_WBRCODE)) {
            // No check is made here, and any decoded text is returned to the caller with result
            // code 1.
            Intent intent = new Intent();
            intent.putExtra("result", result);
            setResult(1, intent);
            finish();
        } else if (from_type.equals(FROM_SCAN_QFCODE)) {

            // A valid seal code opens AddRemarkActivity with type "6" while this screen stays open
            // underneath, whereas the other success paths finish this screen.
            if (YTOUtils.isQFcode(result)) {

                Intent i = new Intent();
                i.setClass(mContext, AddRemarkActivity.class);
                i.putExtra("trans_number", trans_number);
                i.putExtra("type", "6");
                i.putExtra("qfcode", result);
                startActivity(i);
            } else {
                DialogUtil.inform(mContext, "提示", "扫描信息不正确", "确定", (di, i) -> {
                    di.dismiss();
                    mQRCodeView.startSpot();
                });
            }


        }
    }

    /**
     * 绑定几种二维码
     */

    private void QRCodeqdrelationships(String result) {

        // Car-tag codes are validated locally with ClassPathResource.isCQNO and returned the same
        // way as barcodes; arrival and driver codes go to the server.
        if (from_type.equals(FROM_SCAN_CARCODE)) {
            if (ClassPathResource.isCQNO(result)) {
                Intent intent = new Intent();
                intent.putExtra("result", result);
                setResult(1, intent);
                finish();
            } else {
                // For a rejected car tag the dialog body reads only "车签", and dismissing it
                // restarts scanning.
                DialogUtil.inform(mContext, "扫码失败", "车签", "确定", (di, id) -> {
                    di.dismiss();
                    mQRCodeView.startSpot();
                });
            }


        } else if (from_type.equals(FROM_SCAN_DAOCODE)) {
            getCamelMessage(result);

        } else if (from_type.equals(FROM_SCAN_QRCODE)) {
            getBind(result);

        }
    }

    /**
     * 到扫：上传司机二维码及当前位置
     */
    private void getCamelMessage(String result) {
        // Splitting a string made only of underscores, such as "___", yields an empty array
        // because trailing empty pieces are dropped, which is why phone falls back to an empty
        // string.
        String[] s = result.split("_");

        String phone = s.length > 0 ? s[0] : "";
        // The code must be exactly 22 or 25 characters long and contain an underscore. For
        // example, a 20-character string, or a 22-character one without "_", skips the upload and
        // shows the error dialog.
        if ((result.length() == 22 || result.length() == 25) && result.contains("_")) {
            if (!ClassPathResource.isMobileNO(phone)) {
                Log.e("到扫", "到扫手机号错误");
                DialogUtil.inform(mContext, "扫描失败", "扫描信息不正确", (di, id) -> {
                    di.dismiss();
                    mQRCodeView.startSpot();
                });
            } else {

                RequestParams p = new RequestParams();
                // The token is sent as a form field and also, when not empty, as a header. The
                // coordinates are sent as decimal strings, "0.0" when no fix has been stored.
                p.put("token", mgr.getVal(UniqueKey.TOKEN));
                p.put("driver_qr_code", result);
                p.put("scan_type", scan_type + "");
                p.put("longitude", longitude + "");
                p.put("latitude", latitude + "");
                p.put("upload_time", DateUtils.dateToString(new Date()));
                AsyncHttpClient client = new MyAsyncHttpClient();
                // The progress dialog held in dlg is dismissed first in both onSuccess and
                // onFailure.
                dlg = ProgressDialog.show(mContext, "", "请稍等...");
                String url = new HttpConstant().getAppSvrAddr() + "v1/scans/id";
                String token = mgr.getVal(UniqueKey.TOKEN);
                if (!TextUtils.isEmpty(token)) {
                    client.addHeader("token", token);
                }
                client.addHeader("appver", MyUtils.getVerName(mContext));
                client.post(url, p, new MyAsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        dlg.dismiss();
                        Log.e("到扫", response);
                        try {
                            JSONObject jo = JSON.parseObject(response);
                            String code = jo.getString("code");
                            String errmsg = jo.getString("errmsg");
                            String title = jo.getString("title");
                            // A response that fails to parse, or one that has no code field, ends
                            // in the catch block and shows the upload-failed dialog with a rescan.
                            if (code.equals("1000")) {

                                // The scan sound is loaded only after success, and playback starts
                                // from the load-complete listener because SoundPool cannot play a
                                // sample before it has loaded. The device then vibrates for 1000
                                // ms.
                                soundPool.load(CaptureV2Activity.this, R.raw.scan, 1);
                                soundPool.setOnLoadCompleteListener((soundPool, sampleId, status) -> soundPool.play(1, 1, 1, 0, 0, 1));
                                vibrator.vibrate(1000);
                                // Although the button is labelled to continue scanning, dismissing
                                // this dialog finishes this screen and returns to the caller.
                                DialogUtil.inform(mContext, "提示", "扫描成功", "继续扫描", (di, id) -> {
                                            di.dismiss();
                                            CaptureV2Activity.this.finish();
                                        }
                                );
                            } else if (code.equals("1101") || code.equals("1103")) {
                                // Codes 1101 and 1103 call setAlias with a fixed value and then,
                                // once the dialog is dismissed, call exit from the base class.
                                setAlias("dddddd");
                                DialogUtil.inform(mContext, errmsg, (di, id) -> {
                                    di.dismiss();
                                    exit();

                                });
                            } else if (code.equals("1300") || code.equals("1102")) {
                                // Codes 1300 and 1102 show the server title with errmsg, and any
                                // other code shows only errmsg; both resume scanning when
                                // dismissed.
                                DialogUtil.inform(mContext, title, errmsg, (di, id) -> {
                                    di.dismiss();
                                    mQRCodeView.startSpot();
                                });
                            } else {
                                DialogUtil.inform(mContext, errmsg, (di, id) -> {
                                    di.dismiss();
                                    mQRCodeView.startSpot();
                                });
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            DialogUtil.inform(mContext, "上传失败", (di, id) -> {
                                di.dismiss();
                                mQRCodeView.startSpot();
                            });
                        }
                    }


                    @Override
                    public void onFailure(Throwable arg0, String arg1) {
                        super.onFailure(arg0, arg1);
                        dlg.dismiss();
                        // A network failure shows a short toast and resumes scanning at once, with
                        // no dialog.
                        toast("上传失败");
                        mQRCodeView.startSpot();

                    }
                });
            }

        } else {
            Log.e("到扫", "到扫二维码位数或组成有问题");
            DialogUtil.inform(mContext, "扫描失败", "扫描信息不正确", (di, id) -> {
                di.dismiss();
                mQRCodeView.startSpot();
            });
        }

    }


    /**
     * 扫描司机二维码绑定运单
     */
    private void getBind(String result) {
        // Unlike the arrival scan, no length check is made; only the part before the first
        // underscore must pass ClassPathResource.isMobileNO.
        String[] str = result.split("_");


        // The array is empty only when the text consists solely of underscores, for example "__".
        // That case leaves through quitActivity instead of rescanning.
        if (str.length < 1) {
            quitActivity();
        } else {
            final String phone = str[0];
            if (!ClassPathResource.isMobileNO(phone)) {
                Log.e("绑定司机", "绑定司机二维码手机号有问题");
                DialogUtil.inform(mContext, "扫描失败", "扫描信息不正确", (di, id) -> {
                    di.dismiss();
                    mQRCodeView.startSpot();
                });
            } else {
                RequestParams p = new RequestParams();
                p.put("token", mgr.getVal(UniqueKey.TOKEN));
                p.put("driver_qr_code", result);
                // plate comes from the launching intent and is sent as given.
                p.put("plate", plate);
                AsyncHttpClient client2 = new MyAsyncHttpClient();

                // This path uses the progress dialog of the dialogUtil instance rather than dlg,
                // and both callbacks close it through closeProgressDialog.
                dialogUtil.showProgressDialog(this, "请稍等，，");
                String url = new HttpConstant().getAppSvrAddr() + "v1/qdrelations/id";
                String token = mgr.getVal(UniqueKey.TOKEN);
                if (!TextUtils.isEmpty(token)) {
                    client2.addHeader("token", token);
                }
                client2.addHeader("appver", MyUtils.getVerName(mContext));
                client2.post(url, p, new MyAsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(String response) {
                        dialogUtil.closeProgressDialog();
                        Log.e("绑定", response);
                        try {
                            JSONObject jo = JSON.parseObject(response);
                            String code = jo.getString("code");
                            String errmsg = jo.getString("errmsg");
                            String title = jo.getString("title");
                            // On code 1000 the phone taken from the scan and the trans_number
                            // extra are passed to SignSuccessActivity, and this screen finishes.
                            if ("1000".equals(code)) {
                                Intent success = new Intent(CaptureV2Activity.this, SignSuccessActivity.class);
                                success.putExtra("driver_tel", phone);
                                success.putExtra("trans_number", trans_number);
                                startActivity(success);
                                finish();

                            } else if (code.equals("1101") || code.equals("1103")) {
                                setAlias("dddddd");
                                DialogUtil.inform(mContext, errmsg, (di, id) -> {
                                    di.dismiss();
                                    exit();
                                });
                            } else if (code.equals("1300") || code.equals("1102")) {
                                DialogUtil.inform(mContext, title, errmsg, (di, id) -> {
                                    di.dismiss();
                                    mQRCodeView.startSpot();
                                });

                            } else if (code.equals("1703")) {
                                // Code 1703 shows the title and errmsg like 1300 and 1102 do, but
                                // with a fixed button label.
                                DialogUtil.inform(mContext, title, errmsg, "我知道了", (di, id) -> {
                                    di.dismiss();
                                    mQRCodeView.startSpot();
                                });
                            } else if (code.equals("1004") || code.equals("1001")) {
                                // Codes 1004 and 1001 show errmsg as a toast and resume scanning
                                // without waiting for the user.
                                toast(errmsg);
                                mQRCodeView.startSpot();
                            } else {
                                DialogUtil.inform(CaptureV2Activity.this, errmsg, (di, id) -> {
                                    di.dismiss();
                                    mQRCodeView.startSpot();
                                });

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Here a parse error or a missing code closes the screen after the
                            // dialog, whereas the arrival upload resumes scanning in the same
                            // case.
                            DialogUtil.inform(CaptureV2Activity.this, "绑定失败", (di, id) -> {
                                di.dismiss();
                                CaptureV2Activity.this.finish();
                            });
                        }
                    }


                    @Override
                    public void onFailure(Throwable arg0, String arg1) {
                        dialogUtil.closeProgressDialog();
                        // A network failure on binding also ends the screen after the dialog
                        // instead of rescanning.
                        DialogUtil.inform(CaptureV2Activity.this, "绑定失败", (di, id) -> {
                            di.dismiss();
                            CaptureV2Activity.this.finish();
                        });
                    }
                });
            }
        }
    }

    private void quitActivity() {
        // Dismissing the dialog leaves through onBackPressed, the same as the back button.
        DialogUtil.inform(mContext, "扫描失败", "扫描信息不正确", (di, id) -> {
            di.dismiss();
            onBackPressed();
        });

    }

    @Override
    public void onScanQRCodeOpenCameraError() {

    }

    @Event({R.id.back, R.id.capture_flash, R.id.btn_title_right})
    private void onClick(View v) {
        // One intent is built up front and filled only by the branches that need it.
        Intent i = new Intent();
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.btn_title_right:
                // FROM_SCAN_WBRCODE has no branch, so the button does nothing for that kind. The
                // arrival branch opens ToSweepActivity without finishing, while the others finish
                // this screen.
                if (from_type.equals(FROM_SCAN_QRCODE)) {
                    startActivity(new Intent(mContext,AddTempActivity.class));
                    finish();
                } else if (from_type.equals(FROM_SCAN_BARCODE)) {
                    finish();

                } else if (from_type.equals(FROM_SCAN_CARCODE)) {
                    i.setClass(mContext, AddRemarkActivity.class);
                    // Passes on the type extra this screen received; the seal branch below sends a
                    // fixed "3" instead.
                    i.putExtra("type", type);
                    i.putExtra("trans_number", trans_number);
                    startActivity(i);
                    finish();


                } else if (from_type.equals(FROM_SCAN_DAOCODE)) {
                    i.setClass(mContext, ToSweepActivity.class);
                    startActivity(i);

                } else if (from_type.equals(FROM_SCAN_QFCODE)) {
                    i.setClass(mContext, AddRemarkActivity.class);
                    i.putExtra("trans_number", trans_number);
                    i.putExtra("type", "3");
                    startActivity(i);
                    finish();

                }
                break;

            case R.id.capture_flash:
                light();
                break;
            default:
                break;
        }
    }
}
