/*
 * Shows one site exception report and lets the user act on it. On start it reads the role type and
 * the exception id, then hides buttons by role. It next builds the report-type label map and the
 * image list, and fetches the report with the stored token. A success response is bound to the
 * text views and up to three thumbnails, and two account codes show a dialog that exits. The
 * action buttons open ExceptionProcessActivity with the same exception id and a process_type.
 * initMap and initImages must run before the request, because drawView reads eventMap and imgs.
 */
package com.talnelin.dispatcher.ui.exception;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.bean.SiteExceptionBean;
import com.talnelin.dispatcher.logic.ApiCaller;
import com.talnelin.dispatcher.logic.UniqueKey;
import com.talnelin.dispatcher.ui.base.BaseActivity;
import com.talnelin.dispatcher.util.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 站点异常上报 详情
 */
@ContentView(R.layout.activity_exception_detail)
public class ExceptionDetail extends BaseActivity {

    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.tv_event)
    private TextView tv_event;
    @ViewInject(R.id.tv_plate)
    private TextView tv_plate;
    @ViewInject(R.id.tv_exception_remark)
    private TextView tv_exception_remark;
    @ViewInject(R.id.tv_process_result)
    private TextView tv_process_result;
    @ViewInject(R.id.tv_result_remark)
    private TextView tv_result_remark;
    @ViewInject(R.id.ll_exception_result)
    private LinearLayout ll_exception_result;
    @ViewInject(R.id.ll_bottom)
    private LinearLayout ll_bottom;
    @ViewInject(R.id.tv_handle)
    private TextView tv_handle;
    @ViewInject(R.id.tv_turn_next)
    private TextView tv_turn_next;
    @ViewInject(R.id.tv_turn_down)
    private TextView tv_turn_down;
    @ViewInject(R.id.img0)
    private ImageView img0;
    @ViewInject(R.id.img1)
    private ImageView img1;
    @ViewInject(R.id.img2)
    private ImageView img2;
    @ViewInject(R.id.ll_img)
    private LinearLayout ll_img;
    @ViewInject(R.id.ll_duty_judge)
    private LinearLayout ll_duty_judge;

    /**
     * Keys are report_type codes from the response, and values are the labels shown in tv_event; a
     * code not listed here makes get return null.
     */
    private HashMap<String, String> eventMap;
    /**
     * Taken from the launching intent; it is appended to the request path and forwarded to every
     * process screen.
     */
    private String exception_id;
    /**
     * Holds the three thumbnail slots in display order, so its size caps how many photos are
     * shown.
     */
    private List<ImageView> imgs;
    private String role_type;

    @Override
    protected void initPages() {
        title.setText("异常详情");
        role_type = mgr.getVal(UniqueKey.ROLE_TYPE);
        exception_id = getIntent().getStringExtra("exception_id");
        // Role "1" gets the read-only layout, with the action bar hidden and the result section
        // shown; role "28" keeps the action bar but loses only the turn-next button.
        if (role_type.equals("1")) {
            ll_bottom.setVisibility(View.GONE);
            ll_exception_result.setVisibility(View.VISIBLE);
        }
        if (role_type.equals("28")) {
            tv_turn_next.setVisibility(View.GONE);
        }

        // These two must come first, because the response callback may call drawView, which reads
        // eventMap and imgs.
        initMap();
        initImages();
        getExceptionDetail();
    }

    private void initImages() {
        imgs = new ArrayList<>();
        imgs.add(img0);
        imgs.add(img1);
        imgs.add(img2);
    }

    private void initMap() {
        eventMap = new HashMap<>();
        eventMap.put("3000", "经济纠纷");
        eventMap.put("3200", "运力不足");
        eventMap.put("3300", "寻衅滋事");
        eventMap.put("3400", "未按录单行驶");
        eventMap.put("3500", "运输、司机、车辆、原因导致快件遗失破损");
        eventMap.put("3600", "应发未发");
        eventMap.put("3700", "正班未发、发单边");
    }

    private void drawView(SiteExceptionBean bean) {
        tv_event.setText(eventMap.get(bean.getData().getReport_type()));
        tv_plate.setText(bean.getData().getPlate());
        tv_exception_remark.setText(bean.getData().getRemark());

        // The result line is built only when a carrier duty is present, but all four duty codes
        // are then mapped; for example, codes 1, 3, 3, 4 give "承运商全责/司机无责/中心无责/其它其它".
        if(!TextUtils.isEmpty(bean.getData().getCarrier_duty())) {
            tv_process_result.setText("承运商" + getProcessResult(bean.getData().getCarrier_duty())
                    + "/司机" + getProcessResult(bean.getData().getDriver_duty())
                    + "/中心" + getProcessResult(bean.getData().getLocation_duty())
                    + "/其它" + getProcessResult(bean.getData().getOther_duty()));
        }
        tv_result_remark.setText(bean.getData().getContent());

        // Any app_status other than "1" gets the same read-only layout as role "1", even when the
        // role check left the actions visible.
        if (!bean.getData().getApp_status().equals("1")) {
            ll_bottom.setVisibility(View.GONE);
            ll_exception_result.setVisibility(View.VISIBLE);
        }

        List<String> photo_urls = bean.getData().getPhoto_urls();
        // The loop stops at the smaller of the photo count and three, so five URLs fill all slots
        // and one URL reveals only img0. Each image is requested at 100dp converted to pixels,
        // center-cropped, with a placeholder while loading.
        if (photo_urls.size() > 0) {
            for (int i = 0; i < photo_urls.size() && i < imgs.size(); i++) {
                imgs.get(i).setVisibility(View.VISIBLE);
                Glide.with(this).load(photo_urls.get(i)).override(application.dip2px(100.0F)).centerCrop().placeholder(R.drawable.timeline_img_default).into(imgs.get(i));
            }
        } else {
            ll_img.setVisibility(View.GONE);
        }
    }

    /**
     * Maps a duty code to its label; any code other than 1 to 4 returns the empty string, so that
     * segment shows only its prefix.
     */
    private String getProcessResult(String duty) {
        String result = "";
        switch (duty) {
            case "1":
                result = "全责";
                break;
            case "2":
                result = "半责";
                break;
            case "3":
                result = "无责";
                break;
            case "4":
                result = "其它";
                break;
        }
        return result;
    }

    private void getExceptionDetail() {
        RequestParams params = new RequestParams();
        params.put("token", mgr.getVal(UniqueKey.TOKEN));
        // The path is the exception endpoint followed by the id taken from the intent.
        ApiCaller.call(this, "v1/app/exception/" + exception_id, params, false, true, false, new ApiCaller.AHandler(this, true, null, null) {
            @Override
            protected void onOk(String content) {
                super.onOk(content);
                try {
                    SiteExceptionBean bean = JSON.parseObject(content, SiteExceptionBean.class);
                    // Only "1000" renders the detail; "1101" (expired account) and "1103" (forced
                    // offline) show a dialog whose button calls exit(), and any other code toasts
                    // the server's errmsg.
                    if (bean.getCode().equals("1000")) {
                        drawView(bean);
                    } else if (bean.getCode().equals("1101")) {
                        DialogUtil.inform(mContext, "账号过期", bean.getErrmsg(), "返回登录", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                exit();
                            }
                        });
                    }else if (bean.getCode().equals("1103")) {
                        DialogUtil.inform(mContext, "下线通知", bean.getErrmsg(), "返回登录", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                exit();
                            }
                        });
                    } else {
                        toastCenter(bean.getErrmsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    toastCenter("详情加载失败");
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                toast("上报失败，请检查网络设置");
            }
        });
    }

    /**
     * Each of the three action buttons starts the same activity and differs only in process_type;
     * the back button goes through onBack.
     */
    @Event({R.id.back, R.id.tv_turn_next, R.id.tv_turn_down, R.id.tv_handle})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBack();
                break;
            // The intent sends "turn_judge" as the process_type for this button.
            case R.id.tv_handle://受理工单
                Intent intent = new Intent(this, ExceptionProcessActivity.class);
                intent.putExtra("process_type", "turn_judge");
                intent.putExtra("exception_id", exception_id);
                startActivity(intent);
                break;
            case R.id.tv_turn_next://转下一步骤
                Intent turn = new Intent(this, ExceptionProcessActivity.class);
                turn.putExtra("process_type", "turn_next");
                turn.putExtra("exception_id", exception_id);
                startActivity(turn);
                break;
            case R.id.tv_turn_down://退回上一步骤
                Intent turn_down = new Intent(this, ExceptionProcessActivity.class);
                turn_down.putExtra("process_type", "turn_down");
                turn_down.putExtra("exception_id", exception_id);
                startActivity(turn_down);
                break;
        }
    }

}
