/*
 * Loads one truck measurement record from the server, shows its status, dimensions and photos, and
 * lets the user act on it through the title-bar button. Each onResume calls the detail request,
 * and paint fills the views and stores audit_status, imgUrls and the button state. A button click
 * fetches the record again to check that the status has not changed since the last paint. For
 * status "99" it then opens MeasureVehicleActivity; for "101" it downloads the saved photos and
 * sends everything back with a PUT through requestSummit. A successful PUT reloads the detail.
 */
package com.talnelin.dispatcher.ui.measure;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.bean.MeasureDetailResponse;
import com.talnelin.dispatcher.bean.SimpleResponse;
import com.talnelin.dispatcher.logic.ApiCaller;
import com.talnelin.dispatcher.logic.HttpConstant;
import com.talnelin.dispatcher.logic.MyAsyncHttpClient;
import com.talnelin.dispatcher.logic.MyAsyncHttpResponseHandler;
import com.talnelin.dispatcher.logic.UniqueKey;
import com.talnelin.dispatcher.ui.PreviewActivity;
import com.talnelin.dispatcher.ui.activity.MeasureVehicleActivity;
import com.talnelin.dispatcher.ui.base.BaseActivity;
import com.talnelin.dispatcher.util.DialogUtil;
import com.talnelin.dispatcher.util.ImagesUtils;
import com.talnelin.dispatcher.util.MyUtils;

import java.io.IOException;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_measure_detail)
public class MeasureDetailActivity extends BaseActivity {

    @ViewInject(R.id.btn_title_right)
    TextView btn_title_right;
    @ViewInject(R.id.tv_plate)
    TextView tv_plate;

    @ViewInject(R.id.tv_truck_type)
    TextView tv_truck_type;
    @ViewInject(R.id.tv_axle_num)
    TextView tv_axle_num;
    @ViewInject(R.id.ll_container)
    LinearLayout ll_container;

    @ViewInject(R.id.tv_carriage_type)
    TextView tv_carriage_type;
    @ViewInject(R.id.iv_pic1)
    ImageView iv_pic1;
    @ViewInject(R.id.iv_pic2)
    ImageView iv_pic2;

    @ViewInject(R.id.tv_desc)
    TextView tv_desc;
    @ViewInject(R.id.tv_length_width_height)
    TextView tv_length_width_height;
    @ViewInject(R.id.tv_volume)
    TextView tv_volume;
    @ViewInject(R.id.tv_status)
    TextView tv_status;
    @ViewInject(R.id.tv_vehicle_type)
    TextView tv_vehicle_type;
    @ViewInject(R.id.tv_create_at)
    TextView tv_create_at;
    @ViewInject(R.id.ll_high_hurdles_type)
    LinearLayout ll_high_hurdles_type;
    @ViewInject(R.id.tv_high_hurdles_type)
    TextView tv_high_hurdles_type;
    /**
     * Semicolon-separated photo URL string from the last paint; gotoPreview passes the whole
     * string plus an index instead of a single URL.
     */
    private String imgUrls;
    private String plate;
    /**
     * Status from the latest painted response; it drives the title button and the branch taken
     * after the confirming re-fetch, so it must be set by paint before the button is usable.
     */
    private String audit_status;
    /**
     * Compared against the literal "true", so any other value, including a missing extra, leaves
     * the button governed by audit_status alone.
     */
    private String isHistory;
    /**
     * Created in requestSummit and dismissed in both its success and failure callbacks.
     */
    ProgressDialog dlg;
   /**
    * Sent with both detail requests, while the PUT URL uses the audit_id from the response data.
    */
   private String auditId;


    @Override
    protected void initPages() {
        setTopTitle("详情");
        plate = getIntent().getStringExtra("plate");
        auditId = getIntent().getStringExtra("audit_id");
        isHistory = getIntent().getStringExtra("isHistory");
        // With no plate extra the method returns early, so the title button keeps its layout
        // visibility and colour; otherwise it is hidden until paint decides.
        if (TextUtils.isEmpty(plate)) {
            return;
        }
        btn_title_right.setVisibility(View.GONE);
        btn_title_right.setTextColor(getResources().getColor(R.color.color22));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in initPages refreshes the record whenever the screen comes
        // back to the foreground, for example after the edit screen opened from the title button
        // closes.
        getMeasureVehicleDetail();
    }

    /**
     * Button text depends on status: "99" shows 修改, "101" shows 重新提交, and any other status hides
     * it. The isHistory check runs last, so a history view hides the button even for "99" or
     * "101".
     */
    private void showBtnTitleRightStatus() {
        if (TextUtils.isEmpty(audit_status)) {
            return;
        }
        if (audit_status.equals("99")) {
            btn_title_right.setVisibility(View.VISIBLE);
            btn_title_right.setText("修改");
        } else if (audit_status.equals("101")) {
            btn_title_right.setVisibility(View.VISIBLE);
            btn_title_right.setText("重新提交");
        } else {
            btn_title_right.setVisibility(View.GONE);
        }
        if ("true".equals(isHistory)) {
            btn_title_right.setVisibility(View.GONE);
        }
    }

    /**
     * The parameter shadows the field. An unknown code leaves tv_status with whatever text and
     * colour it already had.
     */
    private void getStatus(String audit_status) {
        if (audit_status == null) {
            return;
        }
        switch (audit_status) {
            case "0":
                tv_status.setText("审核中");
                tv_status.setTextColor(getResources().getColor(R.color.color_auditing));
                break;
            case "1":
                tv_status.setText("审核通过");
                tv_status.setTextColor(getResources().getColor(R.color.color_pass));
                break;
            case "2":
                tv_status.setText("审核驳回");
                tv_status.setTextColor(getResources().getColor(R.color.color_reject));
                break;
            case "6":
                tv_status.setText("已废弃");
                tv_status.setTextColor(getResources().getColor(R.color.color_reject));
                break;
            case "99":
                tv_status.setText("创建成功");
                tv_status.setTextColor(getResources().getColor(R.color.color_create));
                break;
            case "101":
                tv_status.setText("提交失败");
                tv_status.setTextColor(getResources().getColor(R.color.color_summit_fail));
                break;
            default:
                break;
        }
    }

    /**
     * Code "1000" with non-null data repaints the screen; "1000" with null data changes nothing.
     * Parse or paint exceptions are only printed, so the user sees no message for them.
     */
    private void getMeasureVehicleDetail() {
        RequestParams params = new RequestParams();
        params.put("token", mgr.getVal(UniqueKey.TOKEN));
        params.put("audit_id", auditId);
        params.put("plate", plate);
        ApiCaller.call(this, "v1/trucks/measure/measure_detail", params, false, true, true,
                new ApiCaller.AHandler(this, false, null, null) {
            @Override
            protected void onOk(String rspstring) {
                super.onOk(rspstring);
                try {
                    MeasureDetailResponse rsp = JSON.parseObject(rspstring, MeasureDetailResponse.class);
                    switch (rsp.code) {
                        case "1000":
                            if (null != rsp.data) {
                                paint(rsp);
                            }
                            break;
                        case "1101":
                        case "1103":
                            // Codes "1101" and "1103" reset the alias to a fixed value, then show
                            // errmsg in a dialog whose button calls exit().
                            setAlias("dddddd");
                            DialogUtil.inform(MeasureDetailActivity.this, rsp.errmsg, (dialog, which) -> exit());
                            break;
                        default:
                            ToastUtils.showShort(rsp.errmsg);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Status is stored and shown before any field is filled, so the title button matches the
     * record even if a later line throws inside the caller's try.
     */
    private void paint(MeasureDetailResponse rsp) {

        audit_status = rsp.data.audit_status;

        getStatus(audit_status);
        showBtnTitleRightStatus();
        tv_plate.setText(rsp.data.plate);
        tv_truck_type.setText(MyUtils.getName(rsp.data.truck_type));

        tv_axle_num.setText(MyUtils.getValue(rsp.data.axle_num));
        // A truck type of "2" hides the container section; nothing here shows it again once
        // hidden.
        if (!TextUtils.isEmpty(rsp.data.truck_type)) {
            if (rsp.data.truck_type.equals("2")) {
                ll_container.setVisibility(View.GONE);
            }
        }

        if (!TextUtils.isEmpty(rsp.data.carriage_type)) {
            tv_carriage_type.setText(rsp.data.carriage_type);
        }

        // The high-hurdles row appears only when the carriage label is exactly 高栏, and it is
        // hidden for every other label including null.
        if ("高栏".equals(rsp.data.carriage_type)) {
            ll_high_hurdles_type.setVisibility(View.VISIBLE);
            tv_high_hurdles_type.setText(MyUtils.getHighHurdlesType(rsp.data.high_hurdles_type));
        } else {
            ll_high_hurdles_type.setVisibility(View.GONE);
        }

        // A missing height or the literal "None" switches to a two-dimension label. Example: 4.2,
        // 2.1, 2.0 gives "4.2x2.1x2.0m", while 4.2, 2.1, "None" gives "4.2x2.1m" with the label
        // changed to length x width.
        if (!TextUtils.isEmpty(rsp.data.inside_height) &&
                !rsp.data.inside_height.equals("None")) {
            tv_length_width_height.setText(rsp.data.inside_length + "x"
                    + rsp.data.inside_width + "x"
                    + rsp.data.inside_height + "m");
        } else {
            tv_desc.setText("车厢内径-长x宽：");
            tv_length_width_height.setText(rsp.data.inside_length + "x"
                    + rsp.data.inside_width + "m");
        }

        if (!TextUtils.isEmpty(rsp.data.inside_volume)) {
            tv_volume.setText(rsp.data.inside_volume + "m³");
        }
        if (!TextUtils.isEmpty(rsp.data.vehicle_type)) {
            tv_vehicle_type.setText(rsp.data.vehicle_type);
        }

        tv_create_at.setText(rsp.data.created_at);
        // Example: "u1;u2" loads u1 into iv_pic1 and u2 into iv_pic2. A single URL, or truck type
        // "2", makes iv_pic2 INVISIBLE, so its space in the layout is kept.
        if (!TextUtils.isEmpty(rsp.data.photo_urls)) {
            imgUrls = rsp.data.photo_urls;
            Glide.with(this)
                    .load(rsp.data.photo_urls.split(";")[0])
                    .placeholder(R.drawable.bg_f5_radius2)
                    .into(iv_pic1);
            if (!"2".equals(rsp.data.truck_type) && rsp.data.photo_urls.split(";").length > 1) {
                Glide.with(this)
                        .load(rsp.data.photo_urls.split(";")[1])
                        .placeholder(R.drawable.bg_f5_radius2)
                        .into(iv_pic2);
            } else {
                iv_pic2.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Re-fetch used by the title button, skipped for plates shorter than 5 characters. It compares
     * the fresh status with the stored audit_status. If both are "99" it opens the edit screen
     * with the plate locked. If both are "101" it resubmits the server's copy. If they differ it
     * shows a toast and repaints. A stored status other than "99" or "101" does nothing.
     */
    private void getMeasureVehicleDetail(String plate) {
        if (TextUtils.isEmpty(plate) || plate.length() < 5) return;
        RequestParams params = new RequestParams();
        params.put("token", mgr.getVal(UniqueKey.TOKEN));
        params.put("audit_id", auditId);
        params.put("plate", plate);
        ApiCaller.call(this, "v1/trucks/measure/measure_detail", params, false, true, true,
                new ApiCaller.AHandler(this, false, null, null) {
            @Override
            protected void onOk(String rspstring) {
                super.onOk(rspstring);
                try {
                    MeasureDetailResponse rsp = JSON.parseObject(rspstring, MeasureDetailResponse.class);
                    switch (rsp.code) {
                        case "1000":
                            if (null != rsp.data) {
                                // The stored status is compared before the fresh one, so the
                                // action chosen is the one the user saw on the button.
                                if (audit_status.equals("99")) {
                                    if (rsp.data.audit_status.equals("99")) {
                                        Intent intent = new Intent(MeasureDetailActivity.this, MeasureVehicleActivity.class);
                                        intent.putExtra("plate", plate);
                                        intent.putExtra("canModifyPlate", false);
                                        startActivity(intent);
                                    } else {
                                        ToastUtils.showShort("车辆审核状态已经发生变化");
                                        paint(rsp);
                                    }
                                } else if (audit_status.equals("101")) {
                                    if (rsp.data.audit_status.equals("101")) {
                                        summitMeasureVehicle(rsp.data);
                                    } else {
                                        ToastUtils.showShort("车辆审核状态已经发生变化");
                                        paint(rsp);
                                    }
                                }
                            }
                            break;
                        case "1101":
                        case "1103":
                            setAlias("dddddd");
                            DialogUtil.inform(MeasureDetailActivity.this, rsp.errmsg, (dialog, which) -> exit());
                            break;
                        default:
                            ToastUtils.showShort(rsp.errmsg);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Turns the displayed carriage label back into the code the submit endpoint takes: 厢式 becomes
     * "1", 高栏 "2", 平板 "3", and any other label "".
     */
    private String getCarriageType(String carriage_type) {
        switch (carriage_type) {
            case "厢式":
                return "1";
            case "高栏":
                return "2";
            case "平板":
                return "3";

            default:
                return "";
        }
    }

    /**
     * Rebuilds the submit form from the freshly fetched record rather than from the views, so the
     * values sent are the server's current ones.
     */
    private void summitMeasureVehicle(MeasureDetailResponse.Data data) {
        if (null == data) {
            return;
        }
        final RequestParams params = new RequestParams();
        params.put("token", mgr.getVal(UniqueKey.TOKEN));
        params.put("plate", data.plate);
        params.put("carriage_type", getCarriageType(data.carriage_type));
        // high_hurdles_type is added only for the 高栏 label, which matches the condition paint uses
        // to show that row.
        if (data.carriage_type.equals("高栏")) {
            params.put("high_hurdles_type", data.high_hurdles_type);
        }

        params.put("inside_length", data.inside_length);
        params.put("inside_width", data.inside_width);
        if (!TextUtils.isEmpty(data.inside_height) &&
                !data.inside_height.equals("None")) {
            params.put("inside_height", data.inside_height);
        } else {
            // An empty or "None" height is sent as "0", the same cases paint shows as two
            // dimensions.
            params.put("inside_height", "0");
        }
        params.put("inside_volume", data.inside_volume);
        params.put("vehicle_type", data.vehicle_type);
        params.put("axle_num", data.axle_num);

        // Download both photos, save them as files, then submit
        Glide.with(this)
                .asBitmap()
                .load(data.photo_urls.split(";")[0])
                .into(new SimpleTarget<Bitmap>() {
                    // The second photo is only requested after the first is saved. This way
                    // plate_pic, and truck_pic when a second URL exists, are in params before
                    // requestSummit runs. If saving
                    // either bitmap throws, the submit is never sent and no message is shown.
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        try {
                            // A city truck (truck_type "2") has only its head photo, sent as
                            // head_pic as on the measure screen.
                            params.put("2".equals(data.truck_type) ? "head_pic" : "plate_pic", ImagesUtils.saveFile(bitmap));
                            // The URL string is split again here, so the count of photos decides
                            // whether a truck_pic part is added at all.
                            String[] urls = data.photo_urls.split(";");
                            if (urls.length < 2) {
                                requestSummit(data, params);
                                return;
                            }
                            Glide.with(MeasureDetailActivity.this)
                                    .asBitmap()
                                    .load(urls[1])
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                            try {
                                                params.put("truck_pic", ImagesUtils.saveFile(bitmap));
                                                requestSummit(data, params);
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    });

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Sends the form as a PUT to the v2 measure endpoint keyed by audit_id, with a 45000 ms
     * timeout. The token header is added only when a token is stored, and the app version header
     * is always added.
     */
    private void requestSummit(MeasureDetailResponse.Data data,RequestParams params) {
        AsyncHttpClient client = new MyAsyncHttpClient();
        client.setTimeout(45000);
        String url = new HttpConstant().getAppSvrAddr() + "v2/truck/measure/" + data.audit_id;
        // The progress dialog is shown before the request starts, so both callbacks can rely on
        // dlg being non-null when they dismiss it.
        dlg = ProgressDialog.show(this, "", "请稍等...");
        String token = mgr.getVal(UniqueKey.TOKEN);
        if (!TextUtils.isEmpty(token)) {
            client.addHeader("token", token);
        }
        client.addHeader("appver", MyUtils.getVerName(mContext));
        client.put(MeasureDetailActivity.this, url, params, new MyAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String rspstr) {
                try {
                    if (dlg.isShowing())
                        dlg.dismiss();
                    SimpleResponse rsp = JSON.parseObject(rspstr, SimpleResponse.class);
                    // A successful submit reloads the detail, so the new status and button state
                    // come from the server and not from local guesses.
                    if (rsp.code.equals("1000")) {
                        toast("提交完成");
                        getMeasureVehicleDetail();
                    } else if (rsp.code.equals("1101") ||
                            rsp.code.equals("1103")) {
                        setAlias("dddddd");
                        DialogUtil.inform(MeasureDetailActivity.this, rsp.errmsg, (dialog, which) -> exit());
                    } else {
                        ToastUtils.showShort(rsp.errmsg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Failure only removes the progress dialog; no message is shown and the stored status
            // stays as it was.
            @Override
            public void onFailure(Throwable error, String msg) {
                if (dlg.isShowing())
                    dlg.dismiss();
            }
        });

    }

    /**
     * xUtils routes clicks on these four view ids to this method.
     */
    @Event({R.id.btn_title_right, R.id.back,
            R.id.iv_pic1, R.id.iv_pic2})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.back://-------------------------------------------------------- 返回键
                finish();
                break;
            case R.id.btn_title_right:
                // The button acts only for the two statuses in which showBtnTitleRightStatus makes
                // it visible.
                if (audit_status.equals("99") || audit_status.equals("101")) {
                    getMeasureVehicleDetail(plate);
                }
                break;
            case R.id.iv_pic1:
                gotoPreview(0);
                break;
            case R.id.iv_pic2:
                gotoPreview(1);
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing until a paint has stored photo URLs. The "net" marker is passed with the URL
     * string and index.
     */
    private void gotoPreview(int pos) {
        if (TextUtils.isEmpty(imgUrls)) {
            return;
        }
        Intent intent = new Intent(MeasureDetailActivity.this, PreviewActivity.class);
        intent.putExtra("photo_url", imgUrls);
        intent.putExtra("position", pos);
        intent.putExtra("from", "net");
        startActivity(intent);
    }


}
