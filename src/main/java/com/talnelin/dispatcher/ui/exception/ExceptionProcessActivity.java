/*
 * Shows one site exception fetched from the server and lets the user forward, reject or handle it.
 * initPages reads the process_type extra and shows only the button for that mode. It then builds
 * the event-name map and the image list before requesting the detail, and drawView fills the
 * screen from the parsed reply. The radio-group listeners keep the four duty codes current. A
 * click on the visible button calls summitException with operate "1", "2" or "3", and only
 * handling adds those codes. Success returns to the exception list, while an expired or signed-out
 * session shows a dialog whose button calls exit.
 */
package com.talnelin.dispatcher.ui.exception;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.bean.SiteExceptionBean;
import com.talnelin.dispatcher.logic.ApiCaller;
import com.talnelin.dispatcher.logic.HttpConstant;
import com.talnelin.dispatcher.logic.MyAsyncHttpClient;
import com.talnelin.dispatcher.logic.MyAsyncHttpResponseHandler;
import com.talnelin.dispatcher.logic.UniqueKey;
import com.talnelin.dispatcher.ui.activity.ExceptionListActivity;
import com.talnelin.dispatcher.ui.base.BaseActivity;
import com.talnelin.dispatcher.util.DialogUtil;
import com.talnelin.dispatcher.util.MyUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 异常处理
 */

@ContentView(R.layout.activity_exception_detail)
public class ExceptionProcessActivity extends BaseActivity {
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.tv_event)
    private TextView tv_event;
    @ViewInject(R.id.tv_plate)
    private TextView tv_plate;
    @ViewInject(R.id.ll_img)
    private LinearLayout ll_img;
    @ViewInject(R.id.img0)
    private ImageView img0;
    @ViewInject(R.id.img1)
    private ImageView img1;
    @ViewInject(R.id.img2)
    private ImageView img2;
    @ViewInject(R.id.tv_exception_remark)
    private TextView tv_exception_remark;
    @ViewInject(R.id.tv_process_result)
    private TextView tv_process_result;
    @ViewInject(R.id.tv_result_remark)
    private TextView tv_result_remark;
    @ViewInject(R.id.ll_bottom)
    private LinearLayout ll_bottom;
    @ViewInject(R.id.ll_add_remark)
    private LinearLayout ll_add_remark;
    @ViewInject(R.id.ll_exception_result)
    private LinearLayout ll_exception_result;
    @ViewInject(R.id.tv_carrier_name)
    private TextView tv_carrier_name;
    @ViewInject(R.id.tv_driver_name)
    private TextView tv_driver_name;
    @ViewInject(R.id.tv_location_name)
    private TextView tv_location_name;
    @ViewInject(R.id.et_input)
    private EditText et_input;
    @ViewInject(R.id.tv_turn_down)
    private TextView tv_turn_down;
    @ViewInject(R.id.tv_handle)
    private TextView tv_handle;
    @ViewInject(R.id.tv_turn_next)
    private TextView tv_turn_next;
    /**
     * Mode chosen by the caller: "turn_next", "turn_down", or any other value, which means
     * handling.
     */
    private String process_type;
    /**
     * Maps the report_type code from the server to the event label shown in tv_event; initMap
     * fills it.
     */
    private HashMap<String, String> eventMap;
    private String exception_id, role_type;
    /**
     * The three photo slots in display order; drawView fills them by index, so at most three
     * photos are shown.
     */
    private List<ImageView> imgs;
    /**
     * Kept in a field so that both response callbacks of summitException can dismiss it.
     */
    private ProgressDialog dlg;

    @ViewInject(R.id.ll_duty_judge)
    private LinearLayout ll_duty_judge;
    @ViewInject(R.id.rg_carrier)
    private RadioGroup rg_carrier;
    @ViewInject(R.id.rg_driver)
    private RadioGroup rg_driver;
    @ViewInject(R.id.rg_location)
    private RadioGroup rg_location;
    @ViewInject(R.id.rg_other)
    private RadioGroup rg_other;
    /**
     * Duty codes for carrier, driver, location and other, each "1" to "4" as read back by
     * getProcessResult. They start at "3", so a group whose selection never changes is submitted
     * as "3".
     */
    private String carrier_code = "3";
    private String driver_code = "3";
    private String location_code = "3";
    private String other_code = "3";

    @Override
    protected void initPages() {
        role_type = mgr.getVal(UniqueKey.ROLE_TYPE);
        process_type = getIntent().getStringExtra("process_type");

        // The remark input is shown in every mode, and its text is sent as the note.
        ll_add_remark.setVisibility(View.VISIBLE);
        // Each mode hides the other two buttons and relabels its own. Only the handle branch
        // reveals the duty-judgement block, matching summitException, which sends duty_judgement
        // only for operate "3".
        if (process_type.equals("turn_next")) {
            title.setText("转办");
            tv_turn_down.setVisibility(View.GONE);
            tv_handle.setVisibility(View.GONE);
            tv_turn_next.setText("确认转办");
        } else if (process_type.equals("turn_down")) {
            title.setText("驳回");
            tv_turn_next.setVisibility(View.GONE);
            tv_handle.setVisibility(View.GONE);
            tv_turn_down.setText("确认驳回");
        } else {
            title.setText("处理");
            tv_turn_down.setVisibility(View.GONE);
            tv_turn_next.setVisibility(View.GONE);
            ll_duty_judge.setVisibility(View.VISIBLE);
            tv_handle.setText("确认处理");
        }

        // initMap and initImages must run before the detail request, because drawView reads
        // eventMap and imgs when the response arrives.
        exception_id = getIntent().getStringExtra("exception_id");
        initMap();
        initImages();
        initRadioGroup();
        getExceptionDetail();
    }

    private void initImages() {
        imgs = new ArrayList<>();
        imgs.add(img0);
        imgs.add(img1);
        imgs.add(img2);
    }

    /**
     * Keys are report_type values; a code not listed gives null, and tv_event then shows no text.
     */
    private void initMap() {
        eventMap = new HashMap<>();
        eventMap.put("3000", "经济纠纷");
        eventMap.put("3200", "运力不足");
        eventMap.put("3300", "寻衅滋事");
        eventMap.put("3400", "未按路单行驶");
        eventMap.put("3500", "运输、司机、车辆、原因导致快件遗失破损");
        eventMap.put("3600", "应发未发");
        eventMap.put("3700", "正班未发、发单边");
    }

    /**
     * Each listener maps the checked button to a code string; a checked id not listed leaves the
     * code unchanged.
     */
    private void initRadioGroup() {
        rg_carrier.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_carrier_all_duty:
                        carrier_code = "1";
                        break;
                    case R.id.rb_carrier_half_duty:
                        carrier_code = "2";
                        break;
                    case R.id.rb_carrier_no_duty:
                        carrier_code = "3";
                        break;
                    case R.id.rb_carrier_other:
                        carrier_code = "4";
                        break;
                    default:
                        break;
                }
            }
        });
        rg_driver.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_driver_all_duty:
                        driver_code = "1";
                        break;
                    case R.id.rb_driver_half_duty:
                        driver_code = "2";
                        break;
                    case R.id.rb_driver_no_duty:
                        driver_code = "3";
                        break;
                    case R.id.rb_driver_other:
                        driver_code = "4";
                        break;
                    default:
                        break;
                }
            }
        });
        rg_location.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_location_all_duty:
                        location_code = "1";
                        break;
                    case R.id.rb_location_half_duty:
                        location_code = "2";
                        break;
                    case R.id.rb_location_no_duty:
                        location_code = "3";
                        break;
                    case R.id.rb_location_other:
                        location_code = "4";
                        break;
                    default:
                        break;
                }
            }
        });
        rg_other.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_other_all_duty:
                        other_code = "1";
                        break;
                    case R.id.rb_other_half_duty:
                        other_code = "2";
                        break;
                    case R.id.rb_other_no_duty:
                        other_code = "3";
                        break;
                    case R.id.rb_other_other:
                        other_code = "4";
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Reverses the radio mapping for display: "1", "2", "3" and "4" become 全责, 半责, 无责 and 其它. Any
     * other code gives an empty string, which leaves an empty segment in the joined result line.
     */
    private String getProcessResult(String duty_code) {
        String duty = "";
        switch (duty_code) {
            case "1":
                duty = "全责";
                break;
            case "2":
                duty = "半责";
                break;
            case "3":
                duty = "无责";
                break;
            case "4":
                duty = "其它";
                break;
        }
        return duty;
    }

    private void drawView(SiteExceptionBean exceptionBean) {
        tv_event.setText(eventMap.get(exceptionBean.getData().getReport_type()));
        tv_plate.setText(exceptionBean.getData().getPlate());
        // Photos fill the slots by index. With five URLs only the first three load, and with none
        // the whole image row is hidden.
        List<String> list = exceptionBean.getData().getPhoto_urls();
        if (list.size() > 0) {
            for (int i = 0; i < list.size() && i < imgs.size(); i++) {
                imgs.get(i).setVisibility(View.VISIBLE);
                // Each photo is loaded at 100 dp converted to pixels and center-cropped, with a
                // placeholder shown until it arrives.
                Glide.with(this)
                        .load(list.get(i))
                        .override(application.dip2px(100))
                        .centerCrop()
                        .placeholder(R.drawable.timeline_img_default)
                        .into(imgs.get(i));
            }
        } else {
            ll_img.setVisibility(View.GONE);
        }
        tv_exception_remark.setText(exceptionBean.getData().getRemark());

        // The result line appears only once a carrier duty is present. It joins the four labels in
        // carrier/driver/location/other order, so "1", "3", "3", "2" gives 全责/无责/无责/半责.
        if (!TextUtils.isEmpty(exceptionBean.getData().getCarrier_duty())) {
            tv_process_result.setText(getProcessResult(exceptionBean.getData().getCarrier_duty()) + "/"
                    + getProcessResult(exceptionBean.getData().getDriver_duty()) + "/"
                    + getProcessResult(exceptionBean.getData().getLocation_duty()) + "/"
                    + getProcessResult(exceptionBean.getData().getOther_duty()));
        }

        tv_result_remark.setText(exceptionBean.getData().getContent());
        tv_carrier_name.setText("承运商-" + exceptionBean.getData().getCarrier_name());
        tv_driver_name.setText("司机-" + exceptionBean.getData().getDriver_name());
        tv_location_name.setText("转运中心-" + exceptionBean.getData().getLocation_name());

        // Only app_status "1" keeps the action buttons; any other status hides them and shows the
        // recorded result instead.
        if (!exceptionBean.getData().getApp_status().equals("1")) {
            ll_bottom.setVisibility(View.GONE);
            ll_exception_result.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 获取站点异常详情
     */
    private void getExceptionDetail() {
        // The token goes in the request parameters, and the path carries the exception id.
        RequestParams params = new RequestParams();
        params.put("token", mgr.getVal(UniqueKey.TOKEN));
        ApiCaller.call(this, "v1/app/exception/" + exception_id, params,
                false, true, false, new ApiCaller.AHandler(this, true, null, null) {
                    @Override
                    protected void onOk(String content) {
                        super.onOk(content);

                        try {
                            final SiteExceptionBean bean = JSON.parseObject(content, SiteExceptionBean.class);
                            // Code "1000" draws the detail. "1101" and "1103" open an
                            // account-expired or signed-out dialog whose button calls exit, and
                            // any other code shows the server's errmsg.
                            if (bean.getCode().equals("1000")) {
                                drawView(bean);
                            } else if (bean.getCode().equals("1101")) {
                                DialogUtil.inform(mContext, "账号过期", bean.getErrmsg(), "返回登录", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        exit();
                                    }
                                });
                            } else if (bean.getCode().equals("1103")) {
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
                            // Reached when the reply cannot be parsed into SiteExceptionBean or
                            // carries no code, so equals throws; the user only gets a toast.
                            e.printStackTrace();
                            toast("数据加载失败，请稍后重试");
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
     * 站点处理异常
     */
    private void summitException(String operate) {
        //创建异步请求的客户端对象
        AsyncHttpClient client = new MyAsyncHttpClient();
        //请求地址
        String url = new HttpConstant().getAppSvrAddr() + "v1/app/exception/" + exception_id;
        //声明封装参数的对象
        RequestParams params = new RequestParams();
        //设置参数
        params.put("token", mgr.getVal(UniqueKey.TOKEN));
        // operate comes from onClick: "1" forwards, "2" rejects and "3" handles.
        params.put("operate", operate);
        // The note is trimmed, and an empty input is still sent, as an empty string.
        params.put("note", et_input.getText().toString().trim());
        if (operate.equals("3")) {
            // The codes are joined in carrier, driver, location, other order, for example
            // "1,3,3,2".
            params.put("duty_judgement", carrier_code + "," + driver_code + "," + location_code + "," + other_code);
        }
        // Shown before the request is sent and dismissed first thing in both onSuccess and
        // onFailure.
        dlg = ProgressDialog.show(mContext, "", "请稍等...");

        // 设置连接超时时间
        client.setTimeout(45 * 1000);
        //如果有token就添加token
        String token = mgr.getVal(UniqueKey.TOKEN);
        // The token is sent as a parameter and also, when it is not empty, as a header.
        if (!TextUtils.isEmpty(token))
            client.addHeader("token", token);
        //添加版本号
        client.addHeader("appver", MyUtils.getVerName(mContext));

        //发送请求
        client.put(mContext, url, params, new MyAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);

                // Dismissed before parsing, so it closes even when the body below throws.
                dlg.dismiss();

                // Codes are routed as follows: "1000" goes back to the list, "1101" or "1103"
                // opens a dialog whose button calls exit, and "1104" shows a centered toast. For
                // any other code, type decides between a toast and a dialog.
                try {
                    JSONObject obj = JSON.parseObject(content);
                    String code = obj.getString("code");
                    String errmsg = obj.getString("errmsg");
                    // getIntValue gives 0 when type is absent, so only an explicit 1 turns a
                    // remaining error into a toast instead of a dialog.
                    int type = obj.getIntValue("type");
                    // On success FLAG_ACTIVITY_CLEAR_TOP returns to the ExceptionListActivity
                    // already in the stack and finishes the activities above it, this one
                    // included; SINGLE_TOP keeps that list (its tab and filters), which reloads.
                    if (code.equals("1000")) {
                        Intent intent = new Intent(ExceptionProcessActivity.this, ExceptionListActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    } else if (code.equals("1101") || code.equals("1103")) {
                        DialogUtil.inform(mContext, errmsg, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                exit();
                            }
                        });
                    } else if (code.equals("1104")) {
                        toastCenter(errmsg);
                    } else if (type == 1) {
                        toastCenter(errmsg);
                    } else {
                        DialogUtil.inform(mContext, errmsg);
                    }
                } catch (Exception e) {
                    // The server may already have applied the change when its reply cannot be
                    // read, so the message asks the user to refresh the list rather than resubmit.
                    e.printStackTrace();
                    toast("提交结果未知，请刷新列表查看");
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                dlg.dismiss();
                // The exception is matched by its class-name string: a connect timeout gets its
                // own message, and every other failure gets the generic network message.
                if(t.getClass().getName().equals("org.apache.http.conn.ConnectTimeoutException")){
                    toast("连接超时，请检查网络或稍后重试");
                }else{
                    toast("网络连接失败，请检查网络");
                }
            }
        });
    }

    /**
     * OnClick
     */
    @Event({R.id.back, R.id.tv_turn_next, R.id.tv_turn_down, R.id.tv_handle})
    private void onClick(View v) {
        // back leaves without submitting, and each action button submits with its own operate
        // code.
        switch (v.getId()) {
            case R.id.back:
                onBack();
                break;

            case R.id.tv_turn_next:
                summitException("1");
                break;
            case R.id.tv_turn_down:
                summitException("2");
                break;
            case R.id.tv_handle:
                summitException("3");
                break;

        }

    }
}
