/*
 * Collects a dispatcher's answers for closing an order and posts them with order status 500. There
 * are two questions: whether the order's demand was met, and whether a transport-capacity
 * exception occurred. Each is answered from a bottom popup that initDemandPop builds from a fixed
 * JSON option list. Answering id 2 on the first reveals a quantity field and a solution choice,
 * and answering id 2 on the second reveals an exception-type choice. Text watchers on the
 * displayed fields work with checkDemandOk and checkTransOK to recompute whether the submit button
 * is enabled, each side validating itself before checking the other, and submit reads the chosen
 * ids kept in the string fields.
 */
package com.talnelin.dispatcher.ui.activity;

import android.app.ProgressDialog;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.adapter.TempFrequencyAdapter;
import com.talnelin.dispatcher.bean.SimpleResponse;
import com.talnelin.dispatcher.bean.TempFrequencyResponse;
import com.talnelin.dispatcher.logic.HttpConstant;
import com.talnelin.dispatcher.logic.MyAsyncHttpClient;
import com.talnelin.dispatcher.logic.MyAsyncHttpResponseHandler;
import com.talnelin.dispatcher.logic.UniqueKey;
import com.talnelin.dispatcher.ui.base.BaseActivity;
import com.talnelin.dispatcher.util.MyUtils;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_complete_order)
public class CompleteOrderActivity extends BaseActivity {
    @ViewInject(R.id.tv_demand)
    TextView tv_demand;
    /**
     * Holds the quantity field and the solution row; it is visible only while the demand answer
     * has id 2.
     */
    @ViewInject(R.id.ll_order_demand)
    LinearLayout ll_order_demand;
    @ViewInject(R.id.tv_solution)
    TextView tv_solution;
    @ViewInject(R.id.tv_err_reason)
    TextView tv_err_reason;
    /**
     * Holds the exception-type row; it is visible only while the exception answer has id 2.
     */
    @ViewInject(R.id.ll_err_reason)
    LinearLayout ll_err_reason;
    /**
     * Quantity that must parse as a number greater than zero whenever the demand answer is id 2.
     */
    @ViewInject(R.id.et_err_sq)
    EditText et_err_sq;
    /**
     * Enabled and disabled only through changeBtnState, so its look and its enabled state always
     * change together.
     */
    @ViewInject(R.id.btn_submit)
    TextView btn_submit;
    @ViewInject(R.id.rootView)
    LinearLayout rootView;
    @ViewInject(R.id.tv_is_err)
    TextView tv_is_err;

    /**
     * One option list per popup, parsed from the JSON strings below; the same list object is
     * passed to each popup opened for that question.
     */
    private List<TempFrequencyResponse.Item> demandList;
    private List<TempFrequencyResponse.Item> errList;
    private List<TempFrequencyResponse.Item> errReasonList;
    private List<TempFrequencyResponse.Item> solutionList;

    /**
     * Ids chosen in the popups: null before any choice and empty after clearing, and
     * TextUtils.isEmpty treats both alike.
     */
    private String is_satisfy_demand;
    private String errReason;
    private String is_trans_ok;
    private String solution;
    private String order_number;//订单号
    private ProgressDialog dlg;

    /**
     * Option lists for the popups, where "label" is what the TextViews show and what the watchers
     * compare, and "id" is what submit sends.
     */
    String demandStr="[{\"id\": \"1\", \"label\": \"是\", \"isSelected\": \"false\"},{\"id\": \"2\", \"label\": \"否\", \"isSelected\": \"false\"}]";
    /**
     * The ids are listed 2 then 1, so the first label carries id 2, matching the is_trans_ok
     * coding used in submit.
     */
    String errStr="[{\"id\": \"2\", \"label\": \"是\", \"isSelected\": \"false\"},{\"id\": \"1\", \"label\": \"否\", \"isSelected\": \"false\"}]";
    String err_reason="[{\"id\": \"1\", \"label\": \"提大来小\", \"isSelected\": \"false\"},{\"id\": \"2\", \"label\": \"靠台延误\", \"isSelected\": \"false\"},{\"id\": \"3\", \"label\": \"提小来大\", \"isSelected\": \"false\"},{\"id\": \"4\", \"label\": \"包线承包商未提供车辆\", \"isSelected\": \"false\"}]";
    String solutionStr="[{\"id\": \"1\", \"label\": \"滞留场地\", \"isSelected\": \"false\"},{\"id\": \"2\", \"label\": \"兜底发出\", \"isSelected\": \"false\"},{\"id\": \"3\", \"label\": \"航空发运\", \"isSelected\": \"false\"},{\"id\": \"4\", \"label\": \"其他中心中转\", \"isSelected\": \"false\"},{\"id\": \"5\", \"label\": \"装车滞留\", \"isSelected\": \"false\"}]";

    @Override

    protected void initPages() {
        setTopTitle("完成订单");
        // Without an order number, initPages returns before parsing the lists or attaching any
        // watcher.
        order_number=getIntent().getStringExtra("order_number");
        if(TextUtils.isEmpty(order_number)){
            return;
        }
        demandList = JSON.parseArray(demandStr, TempFrequencyResponse.Item.class);
        errList = JSON.parseArray(errStr, TempFrequencyResponse.Item.class);
        errReasonList = JSON.parseArray(err_reason, TempFrequencyResponse.Item.class);
        solutionList = JSON.parseArray(solutionStr, TempFrequencyResponse.Item.class);

        // Handles changes to the demand answer; this watcher validates the demand side itself and
        // leaves the exception side to checkTransOK.
        tv_demand.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A text of "是" (id 1) needs no quantity or solution, so only the exception side
                // decides; an empty or other text requires both quantity and solution first.
                if(s.toString().equals("是")){
                    checkTransOK();
                }else{
                    String sq=et_err_sq.getText().toString();
                    if(TextUtils.isEmpty(sq)||!isPositive(sq)||TextUtils.isEmpty(solution)){
                        changeBtnState(false);
                    }else{
                        checkTransOK();
                    }

                }

            }
        });
        // Quantity watcher: an invalid quantity disables submit only while the demand answer is
        // "否", because the quantity is required only then.
        et_err_sq.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example, "0", "-3" or "abc" takes this branch, while "2.5" with a chosen
                // solution falls through to checkTransOK.
                if(TextUtils.isEmpty(solution)||s.length()<=0||!isPositive(s.toString())){
                    if(tv_demand.getText().toString().equals("否")){
                        changeBtnState(false);
                    }
                }else{
                    checkTransOK();
                }


            }
        });
        // Reads the new solution text from s rather than from the solution field, because popup
        // code sets the text before it assigns the field.
        tv_solution.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String sq=et_err_sq.getText().toString();
                if(TextUtils.isEmpty(sq)||!isPositive(sq)||s.length()<=0){
                    if(tv_demand.getText().toString().equals("否")){
                        changeBtnState(false);
                    }
                }else{
                    checkTransOK();
                }

            }
        });
        // Exception-answer watcher: it validates the exception side, then hands the demand side to
        // checkDemandOk.
        tv_is_err.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Answer "否" needs no exception type; any other text needs errReason set before
                // the demand side is checked.
                if(s.toString().equals("否")){
                    checkDemandOk();
                }else{
                    if(TextUtils.isEmpty(errReason)){
                        changeBtnState(false);
                    }else{
                        checkDemandOk();
                    }
                }

            }
        });
        // Like the solution watcher, this one tests the text length, because errReason is assigned
        // only after the text is set.
        tv_err_reason.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An emptied exception type disables submit only when the exception answer is "是",
                // the one case where a type is required.
                if(s.length()>0){
                    checkDemandOk();
                }else{
                    if(tv_is_err.getText().toString().equals("是")){
                        changeBtnState(false);
                    }
                }

            }
        });

    }
    /**
     * Decides the button from the demand side alone, assuming the exception side was already
     * validated by its caller. If is_satisfy_demand is empty the button is disabled; id 1 enables
     * it; otherwise a positive quantity and a solution are both required.
     */
    private void checkDemandOk(){
        if(!TextUtils.isEmpty(is_satisfy_demand)){
            //是否满足需求1：满足 2: 不满足

            if(is_satisfy_demand.equals("1")){
                changeBtnState(true);
            }else{
                String sq=et_err_sq.getText().toString();
                changeBtnState(!TextUtils.isEmpty(sq)&&isPositive(sq)&&!TextUtils.isEmpty(solution));
            }
        }else{
            changeBtnState(false);
        }
    }
    /**
     * Counterpart of checkDemandOk for the exception side: empty disables, id 1 enables, and any
     * other id enables only when an exception type has been chosen.
     */
    private void checkTransOK(){
        if(!TextUtils.isEmpty(is_trans_ok)){
            //是否存在运能异常 1: 否 2: 是
            if(is_trans_ok.equals("1")){
                changeBtnState(true);
            }else{
                changeBtnState(!TextUtils.isEmpty(errReason));
            }
        }else{
            changeBtnState(false);
        }
    }

    /**
     * Double.parseDouble trims surrounding whitespace and throws NumberFormatException on bad
     * input, which is reported as not positive; "3" gives true, and "0" or "" gives false.
     */
    private boolean isPositive(String sq){
        try{
            return Double.parseDouble(sq)>0;
        }catch(NumberFormatException e){
            return false;
        }
    }

    /**
     * Builds a new bottom popup on each call. type selects which TextView and id field the confirm
     * button writes, and must be one of "demand", "solution", "err" or "reason", or nothing is
     * written.
     */
    private void initDemandPop(String type, String title, List<TempFrequencyResponse.Item> data) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_choose_demand, null);
        PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        //点击外部是否可以popupwindow消失
        window.setOutsideTouchable(true);
        // Outside touches dismiss the popup together with the focusable flag; a background
        // drawable is set because some platform versions require one for this.
        window.setBackgroundDrawable(new BitmapDrawable());

        // Restores the 1f level that darkenBackground was given, undoing the 0.6f set when the
        // popup opened, whether the popup closes via the close icon, confirm or an outside touch.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (!window.isShowing()) {
                    darkenBackground(1f);
                }
            }
        });
        TextView tv_title = (TextView) view.findViewById(R.id.title);
        tv_title.setText(title);
        ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(v -> {
            window.dismiss();
        });
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        TempFrequencyAdapter adapter = new TempFrequencyAdapter(data);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((adapter1, view1, position) -> {
            adapter.setSelect(position);
        });

        // On confirm, every TextView is set before its id field is assigned; the watchers rely on
        // this order by reading only the text of the side being changed.
        tv_submit.setOnClickListener(v -> {
            if (adapter.hasSelect()) {
                switch (type) {
                    case "demand":
                        tv_demand.setText(adapter.getLabel());

                        // Id 2 ("否") shows the quantity and solution row. Any other answer hides
                        // the row and clears the quantity, the solution text and the solution id,
                        // so submit cannot send stale values.
                        if(adapter.getId().equals("2")){
                            ll_order_demand.setVisibility(View.VISIBLE);
                        }else{
                            ll_order_demand.setVisibility(View.GONE);
                            et_err_sq.setText("");
                            tv_solution.setText("");
                            solution="";
                        }
                        // Assigned after setText, so the demand watcher fired above never sees
                        // this new id; it does not need to.
                        is_satisfy_demand=adapter.getId();

                        break;
                    case "solution":
                        tv_solution.setText(adapter.getLabel());
                        solution=adapter.getId();
                        break;
                    case "err":
                        tv_is_err.setText(adapter.getLabel());
                        // Same pattern as demand: id 2 reveals the exception-type row, and id 1
                        // hides it and clears the type text and errReason.
                        if(adapter.getId().equals("2")){
                            ll_err_reason.setVisibility(View.VISIBLE);
                        }else{
                            ll_err_reason.setVisibility(View.GONE);
                            tv_err_reason.setText("");
                            errReason="";
                        }
                        is_trans_ok=adapter.getId();

                        break;
                    case "reason":
                        tv_err_reason.setText(adapter.getLabel());
                        errReason=adapter.getId();
                        break;
                }
            } else {
                // Confirming with nothing selected clears that question's text and id.
                switch (type) {
                    case "demand":
                        tv_demand.setText("");
                        is_satisfy_demand="";
                        // Clearing the text triggers a watcher that can re-enable the button
                        // through the other side's check, so submit is disabled explicitly
                        // afterwards.
                        changeBtnState(false);
                        break;
                    case "solution":
                        tv_solution.setText("");
                        solution="";
                        break;
                    case "err":
                        tv_is_err.setText("");
                        is_trans_ok="";
                        changeBtnState(false);
                        break;
                    case "reason":
                        tv_err_reason.setText("");
                        errReason="";
                        break;
                }
            }
            window.dismiss();
        });
        // darkenBackground gets 0.6f only after the popup is shown; the dismiss listener sets it
        // back to 1f.
        window.showAtLocation(rootView.getRootView(), Gravity.BOTTOM, 0, window.getHeight());
        darkenBackground(0.6f);
    }
    /**
     * true gives the solid background, white text and enabled state; false gives the half-tone
     * background and text and disables clicks.
     */
    private void changeBtnState(boolean check){
        if(check){
            btn_submit.setBackgroundResource(R.drawable.bg_blue_radius);
            btn_submit.setTextColor(getResources().getColor(R.color.white));
            btn_submit.setEnabled(true);
        }else{
            btn_submit.setBackgroundResource(R.drawable.bg_blue_radius_half);
            btn_submit.setTextColor(getResources().getColor(R.color.half_white));
            btn_submit.setEnabled(false);
        }
    }
    /**
     * Posts the completion as a JSON body. Submit is reachable only while the button is enabled,
     * and the enabling checks require both is_satisfy_demand and is_trans_ok to be non-empty.
     */
    private void submit(){
        AsyncHttpClient client = new MyAsyncHttpClient();
        // The 45-second timeout is given in milliseconds: 45 * 1000 = 45000.
        client.setTimeout(45 * 1000);
        HttpConstant constant = new HttpConstant();
        // The token is sent both as a query parameter here and, when non-empty, as a "token"
        // header below.
        String url = constant.getAppSvrAddr() + "v1/orders/modify_status?token=" +
                mgr.getVal(UniqueKey.TOKEN);
        JSONObject json = new JSONObject();
        json.put("order_status","500");
        json.put("order_number",order_number);
        //是否满足需求1：满足 2: 不满足
        json.put("is_satisfy_demand",is_satisfy_demand);
        //是否存在运能异常 1: 否 2: 是
        json.put("is_trans_ok",is_trans_ok);
        // The quantity and solution go only with demand id 2, and the exception type only with
        // exception id 2, matching which rows the popups make visible.
        if(is_satisfy_demand.equals("2")) {
            json.put("err_sq", et_err_sq.getText().toString());
            json.put("solution", solution);
        }
        if(is_trans_ok.equals("2")) {
            json.put("err_reason", errReason);

        }
        // The progress dialog stays up until onSuccess or onFailure dismisses it.
        dlg = ProgressDialog.show(mContext, "", "请稍等...");
        StringEntity entity = new StringEntity(json.toString(), "UTF-8");
        entity.setContentType("application/json");
        String token = mgr.getVal(UniqueKey.TOKEN);
        if (!TextUtils.isEmpty(token)) {
            client.addHeader("token", token);
        }
        client.addHeader("appver", MyUtils.getVerName(mContext));
        client.post(mContext, url, entity, "application/json", new MyAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String s) {
                try {
                    if (dlg.isShowing()) {
                        dlg.dismiss();
                    }
                    SimpleResponse response = JSON.parseObject(s, SimpleResponse.class);
                    // Code "1000" means success: the screen finishes, and any other code shows the
                    // server's errmsg as a toast.
                    if (response.code.equals("1000")) {
                        toast("完成订单成功");
                        finish();
                    } else {
                        toast(response.errmsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // On failure the dialog is closed and no message is shown, and the form keeps its
            // values so the user can submit again.
            @Override
            public void onFailure(Throwable throwable, String s) {
                if (dlg.isShowing()) {
                    dlg.dismiss();
                }

            }
        });
    }

    /**
     * xUtils routes clicks on these ids here: the four choice rows each open their popup with a
     * fixed type and title, back finishes, and the submit button posts.
     */
    @Event({R.id.back, R.id.ll_choose_order_demand, R.id.ll_choose_err, R.id.tv_solution, R.id.btn_submit, R.id.tv_err_reason})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.ll_choose_order_demand:
                initDemandPop("demand", "是否满足订单需求", demandList);
                break;
            case R.id.tv_err_reason:
                initDemandPop("reason", "异常类型", errReasonList);
                break;
            case R.id.ll_choose_err:
                initDemandPop("err", "是否存在运能异常", errList);
                break;
            case R.id.tv_solution:
                initDemandPop("solution", "解决方案", solutionList);
                break;
            case R.id.btn_submit:
                submit();
                break;
        }
    }
}
