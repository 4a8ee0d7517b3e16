/*
 * Lets the user confirm a temporary vehicle's details and choose its run mode, carrier and
 * settlement method, then hands the filled-in PlateBean back through EventBus. initPages reads the
 * plate extra and starts two GET requests: getPlateDetail fills lb and the read-only vehicle
 * fields, and getChengYun fills the carrier list. It then wires three spinners whose first item is
 * a prompt. The run-mode spinner rebuilds the settlement choices, and picking a carrier shows its
 * vehicle code. On confirm, onClick checks that each spinner has left its prompt and that lb
 * loaded, copies the choices into lb.data, posts a TempCarNumEvent and closes.
 */
package com.talnelin.dispatcher.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.bean.CarriersBean;
import com.talnelin.dispatcher.bean.PlateBean;
import com.talnelin.dispatcher.events.TempCarNumEvent;
import com.talnelin.dispatcher.logic.HttpConstant;
import com.talnelin.dispatcher.logic.MyAsyncHttpClient;
import com.talnelin.dispatcher.logic.MyAsyncHttpResponseHandler;
import com.talnelin.dispatcher.logic.UniqueKey;
import com.talnelin.dispatcher.ui.base.BaseActivity;
import com.talnelin.dispatcher.util.DialogUtil;
import com.talnelin.dispatcher.util.MyUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_temp_car_message)
public class TempCarMessageActivity extends BaseActivity {
  @ViewInject(R.id.title)
  TextView title;
  @ViewInject(R.id.tv_temp_car_no)
  TextView tv_temp_car_no;
  @ViewInject(R.id.tv_temp_car_def_type)
  TextView tv_temp_car_def_type;
  @ViewInject(R.id.tv_temp_car_type)
  TextView tv_temp_car_type;
  @ViewInject(R.id.tv_temp_car_weight)
  TextView tv_temp_car_weight;
  @ViewInject(R.id.tv_temp_car_run_type)
  Spinner tv_temp_car_run_type;
  @ViewInject(R.id.tv_temp_car_carriename)
  Spinner tv_temp_car_carriename;
  @ViewInject(R.id.ll_temp_car_cp)
  LinearLayout ll_temp_car_cp;
  @ViewInject(R.id.tv_temp_car_cp)
  TextView tv_temp_car_cp;
  @ViewInject(R.id.rl_temp_car_cal)
  RelativeLayout rl_temp_car_cal;
  @ViewInject(R.id.tv_temp_car_cal)
  Spinner tv_temp_car_cal;
  @ViewInject(R.id.tv_query)
  TextView tv_query;

  /**
   * One progress dialog is shared by both requests; each request creates it only while it is null,
   * and each response dismisses it if it is still showing.
   */
  private ProgressDialog dlg;
  String plate = null, line_no;
  int type = 0;
  /**
   * Vehicle details from getPlateDetail; this stays null until a 1000 response arrives, and
   * onClick refuses to confirm without it.
   */
  PlateBean lb;
  /**
   * Each list backs the adapter named alongside it, and index 0 of each list is a prompt such as
   * 选择承运商. The adapters wrap these same list objects, so in-place edits show up once
   * notifyDataSetChanged is called.
   */
  List<String> data, run_data, cal_data;
  ArrayAdapter arr_adapter, run_adapter, cal_adapter;
  /**
   * Carriers from getChengYun, offset by one from data: spinner position p corresponds to
   * list.get(p - 1) because data starts with the prompt.
   */
  List<CarriersBean.Carrier> list;
  AlertDialog alert;
  /**
   * Texts of the current spinner selections. They start empty and take the prompt text once each
   * spinner reports its first selection, and onClick compares against that prompt text.
   */
  String calType = "", carriename = "", runType = "";

  @Override
  protected void initPages() {
    title.setText("确认临时车车辆信息");
    plate = getIntent().getStringExtra("plate");
    line_no = getIntent().getStringExtra("line_no");
    // Vehicle details are requested only for a non-empty plate, while the carrier request below
    // goes out even when plate is null.
    if (plate != null && !plate.equals("")) {
      getPlateDetail(plate);  // 获取车辆信息
    }

    getChengYun(plate);
    tv_temp_car_no.setText(plate);
    list = new ArrayList<>();

    // 运行方式
    run_data = new ArrayList<>();
    run_data.add("选择运行方式");
    run_data.add("双边车");
    run_data.add("单边车");
    run_adapter = new ArrayAdapter(mContext, R.layout.spinner_item, run_data);
    run_adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
    tv_temp_car_run_type.setAdapter(run_adapter);
    tv_temp_car_run_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        runType = run_data.get(position);

        // Position 1 (双边车) offers only whole-vehicle settlement, and position 2 (单边车) adds
        // weight-based settlement. Both clear and refill cal_data in place, and each choice resets
        // the settlement and carrier spinners to their prompts so earlier picks do not carry over.
        if (position == 1) {
          rl_temp_car_cal.setVisibility(View.VISIBLE);
          cal_data.clear();
          cal_data.add("选择结算方式");
          cal_data.add("整车结算");
          tv_temp_car_cal.setSelection(0);
          cal_adapter.notifyDataSetChanged();
          tv_temp_car_carriename.setSelection(0);
        } else if (position == 2) {
          rl_temp_car_cal.setVisibility(View.VISIBLE);
          cal_data.clear();
          cal_data.add("选择结算方式");
          cal_data.add("整车结算");
          cal_data.add("记重结算");
          tv_temp_car_cal.setSelection(0);
          cal_adapter.notifyDataSetChanged();
          tv_temp_car_carriename.setSelection(0);
        } else {
          rl_temp_car_cal.setVisibility(View.VISIBLE);
          tv_temp_car_cal.setSelection(0);
          tv_temp_car_carriename.setSelection(0);
        }
        signClick("click_by_weight", "click_by_weight");
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {

      }
    });

    // 承运商
    data = new ArrayList<>();
    data.add("选择承运商");
    arr_adapter = new ArrayAdapter(mContext, R.layout.spinner_item, data);
    arr_adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
    tv_temp_car_carriename.setAdapter(arr_adapter);
    // A finished touch is forwarded to onClick so it can warn when no run mode is chosen;
    // returning false lets the spinner still open.
    tv_temp_car_carriename.setOnTouchListener((v, event) -> {
      if (event.getAction() == MotionEvent.ACTION_UP) {
        onClick(v);
      }
      return false;
    });
    tv_temp_car_carriename.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        carriename = data.get(position);
        if (position == 0) {
          ll_temp_car_cp.setVisibility(View.GONE);
        } else {
          ll_temp_car_cp.setVisibility(View.VISIBLE);
          // The bounds test guards the p - 1 lookup while the carrier list is empty or shorter
          // than data; for example, position 2 shows list.get(1).vehicle_no.
          if (list != null && list.size() > position - 1 && position > 0) {
            tv_temp_car_cp.setText("车辆条形码：" + list.get(position - 1).vehicle_no);
          } else {
            tv_temp_car_cp.setText("");
          }
        }
        signClick("click_by_vehicle", "click_by_vehicle");
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });


    // 结算方式
    cal_data = new ArrayList<>();
    cal_data.add("选择结算方式");
    cal_adapter = new ArrayAdapter(mContext, R.layout.spinner_item, cal_data);
    cal_adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
    tv_temp_car_cal.setAdapter(cal_adapter);
    // Returning true consumes the touch, so the settlement dropdown stays closed while the
    // run-mode spinner sits on its prompt.
    tv_temp_car_cal.setOnTouchListener((v, event) -> {
      if (runType.equals("选择运行方式")) {
        toastCenter("请先选择运行方式");
        return true;
      }
      return false;
    });

    tv_temp_car_cal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        calType = cal_data.get(position);
        signClick("click_by_weight", "click_by_weight");
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
  }

  /**
   * Sends the session token as a query parameter and, when non-empty, also as a header, along with
   * the app version, using a 40-second timeout. Code 1000 updates the screen, codes 1101 and 1103
   * lead to a login prompt, and other errors show as a toast or a dialog depending on type.
   */
  public void getPlateDetail(final String plate) {
    AsyncHttpClient client = new MyAsyncHttpClient();
    HttpConstant hc = new HttpConstant();
    String url = hc.getAppSvrAddr() + "v1/trucks/plate";
    RequestParams params = new RequestParams();
    params.put("token", mgr.getVal(UniqueKey.TOKEN));
    params.put("plate", plate);
    if (dlg == null)
      dlg = ProgressDialog.show(mContext, "", "请稍等...");
    client.setTimeout(40000);
    String token = mgr.getVal(UniqueKey.TOKEN);
    if (!TextUtils.isEmpty(token)) {
      client.addHeader("token", token);
    }
    client.addHeader("appver", MyUtils.getVerName(mContext));
    client.get(url, params, new MyAsyncHttpResponseHandler() {
      @SuppressWarnings("unused")
      @Override
      public void onSuccess(String content) {
        if (dlg != null && dlg.isShowing()) {
          dlg.dismiss();
        }
        try {
          Log.e("获取车辆信息", content);
          JSONObject object = JSON.parseObject(content);
          String code = object.getString("code");
          String errmsg = object.getString("errmsg");
          String title = object.getString("title");
          // A response without "type" reads as 0.
          int type = object.getIntValue("type");
          if (code.equals("1000")) {
            lb = JSON.parseObject(content, PlateBean.class);
            String carType = "未知";
            // container_type maps 0 to 高栏车 and 1 to 箱式车. Null, the text "null", non-numeric text
            // or any other number leaves 未知, so "1" gives 箱式车 and "7" gives 未知.
            if (lb.data != null && lb.data.container_type != null && !lb.data.container_type.equals("null")) {
              if (isIntNum(lb.data.container_type)) {
                switch (Integer.parseInt(lb.data.container_type)) {
                  case 0:
                    carType = "高栏车";
                    break;
                  case 1:
                    carType = "箱式车";
                    break;
                }
              }
            }
            tv_temp_car_no.setText(lb.data.plate);
            tv_temp_car_def_type.setText(carType);
            tv_temp_car_type.setText(lb.data.vehicle_type);
            tv_temp_car_weight.setText(lb.data.volume + "方");
          } else if (code.equals("1101") || code.equals("1103")) {
            setAlias("dddddd");
            DialogUtil.inform(mContext, "提示", errmsg, "返回登录", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                exit();
              }
            });
          } else {
            if (type == 1) {
              toastCenter(errmsg);
            } else {
              DialogUtil.inform(mContext, errmsg);
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onFailure(Throwable error, String content) {
        if (dlg != null && dlg.isShowing())
          dlg.dismiss();
        // The exception is recognised by its class name, so only ConnectTimeoutException gets the
        // timeout message and every other failure gets the generic network message.
        if ((error.getClass().getName()).equals("org.apache.http.conn.ConnectTimeoutException")) {
          toast("连接超时，请检查网络或稍后重试");
        } else {
          toast("网络连接失败，请检查网络");
        }
      }
    });
  }

  /**
   * Returns true only when Integer.parseInt accepts the whole string. Null, empty text, decimals
   * such as "1.5" and values past the int range such as "2147483648" all return false.
   */
  public boolean isIntNum(String str) {
    try {
      Integer.parseInt(str);
    } catch (Exception e) {
      return false;
    }
    return true;
  }

  /**
   * Uses the same request setup and response-code handling as getPlateDetail, but against the
   * carriers endpoint.
   */
  private void getChengYun(final String plate) {
    AsyncHttpClient client = new MyAsyncHttpClient();
    HttpConstant hc = new HttpConstant();
    String url = hc.getAppSvrAddr() + "v1/trucks/carriers";
    RequestParams params = new RequestParams();
    params.put("token", mgr.getVal(UniqueKey.TOKEN));
    params.put("plate", plate);
    if (dlg == null)
      dlg = ProgressDialog.show(mContext, "", "请稍等...");
    client.setTimeout(40000);
    String token = mgr.getVal(UniqueKey.TOKEN);
    if (!TextUtils.isEmpty(token)) {
      client.addHeader("token", token);
    }
    client.addHeader("appver", MyUtils.getVerName(mContext));
    client.get(url, params, new MyAsyncHttpResponseHandler() {
      @SuppressWarnings("unused")
      @Override
      public void onSuccess(String content) {
        if (dlg != null && dlg.isShowing()) {
          dlg.dismiss();
        }
        try {
          Log.e("获取车辆信息", content);
          JSONObject object = JSON.parseObject(content);
          String code = object.getString("code");
          String errmsg = object.getString("errmsg");
          String title = object.getString("title");
          int type = object.getIntValue("type");
          if (code.equals("1000")) {
            CarriersBean bean = JSON.parseObject(content, CarriersBean.class);
            // data is rebuilt in place so arr_adapter sees the change, while list is replaced by
            // the server's carrier list. Carrier order is kept, so position p in data still
            // matches list.get(p - 1).
            list.clear();
            data.clear();
            data.add("选择承运商");
            list = bean.data.carriers;
            for (CarriersBean.Carrier ca : list) {
              data.add(ca.carrier_name);
            }
            arr_adapter.notifyDataSetChanged();
            // Resetting to the prompt clears any carrier picked before the list arrived.
            tv_temp_car_carriename.setSelection(0);
          } else if (code.equals("1101") || code.equals("1103")) {
            setAlias("dddddd");
            DialogUtil.inform(mContext, "提示", errmsg, "返回登录", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                exit();
              }
            });
          } else {
            if (type == 1) {
              toastCenter(errmsg);
            } else {
              DialogUtil.inform(mContext, errmsg);
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onFailure(Throwable error, String content) {
        if (dlg != null && dlg.isShowing())
          dlg.dismiss();
        if ((error.getClass().getName())
          .equals("org.apache.http.conn.ConnectTimeoutException")) {
          toast("连接超时，请检查网络或稍后重试");
        } else {
          toast("网络连接失败，请检查网络");
        }
      }
    });
  }

  @Event(value = {R.id.back, R.id.tv_query, R.id.rl_temp_car_carriename, R.id.rl_temp_car_cal})
  private void onClick(View v) {
    switch (v.getId()) {
      case R.id.back:
        finish();
        break;
      case R.id.tv_query:
        signClick("click_ok_button", "click_ok_button");
        // The checks run in the order run mode, carrier, settlement, then vehicle details, and the
        // first failure stops with a toast.
        if (runType.equals("选择运行方式")) {
          toast("请选择运行方式");
          return;
        }
        if (carriename.equals("选择承运商")) {
          toast("请选择承运商");
          return;
        }
        if (calType.equals("选择结算方式")) {
          toast("请选择结算方式");
          return;
        }
        if (lb == null || lb.data == null) {
          toast("该车不可用");
          return;
        }
        lb.data.carrier_name = carriename;
        // The loop has no break, so when two carriers share a name the truck_id of the last one is
        // used. With no match, truck_id keeps its value from the plate response.
        for (CarriersBean.Carrier car : list) {
          if (carriename.equals(car.carrier_name)) {
            lb.data.truck_id = car.truck_id;
          }
        }

        lb.data.cal_type = calType;
        // run_mode is 1 only for 双边车; 单边车 gives 0.
        if (runType.equals("双边车")) {
          lb.data.run_mode = 1;
        } else {
          lb.data.run_mode = 0;
        }
        // Subscribers receive the edited lb object itself, and then the screen closes.
        EventBus.getDefault().post(new TempCarNumEvent(lb));
        finish();
        break;
      // The carrier spinner reaches this case through its touch listener; this case only warns and
      // never blocks the dropdown.
      case R.id.rl_temp_car_carriename:
      case R.id.tv_temp_car_carriename:
        if (runType.equals("选择运行方式")) {
          toastCenter("请先选择运行方式");
        }
        break;
    }
  }

  @Override
  public String getName() {
    return "TempCarMessageActivity";
  }
}
