/*
 * Lists vehicle plates for a line and opens TempCarMessageActivity for the one tapped. initPages
 * loads the list at once with an empty query, then wires the search key to rerun initData with the
 * typed text, the clear icon to empty the box, and the title button to AddTempActivity. initData
 * clears list and sends a GET with line_no, token, chars and run_mode 0. Only a code-1000 reply
 * with at least one plate fills list with plate strings, binds a new GroupListAdapter and sets its
 * click listener. The adapter disables any plate found in listTag and draws it with a different
 * row layout.
 */
package com.talnelin.dispatcher.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.bean.CarBean;
import com.talnelin.dispatcher.logic.HttpConstant;
import com.talnelin.dispatcher.logic.MyAsyncHttpClient;
import com.talnelin.dispatcher.logic.MyAsyncHttpResponseHandler;
import com.talnelin.dispatcher.logic.UniqueKey;
import com.talnelin.dispatcher.ui.base.BaseActivity;
import com.talnelin.dispatcher.util.DialogUtil;
import com.talnelin.dispatcher.util.MyUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Shares activity_searchcar with SearchCarActivity; initPages overrides the title text.
 */
@ContentView(R.layout.activity_searchcar)
public class SearchTempCarActivity extends BaseActivity {

    /**
     * Dialog of the latest request; the success path dismisses it only after its branches have
     * run.
     */
    private ProgressDialog dlg;
    /**
     * Sent in the request as received, null included.
     */
    private String line_no;
    @ViewInject(R.id.title)
    TextView title;
    @Override
    protected void initPages() {
        line_no = getIntent().getStringExtra("line_no");
        title.setText("选择车辆");
        // Loads the list on open with empty chars, before the listeners below are attached.
        initData("");
        tv_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        tv_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {// 当按了搜索之后关闭软键盘
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                            getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // Sent as typed, with no trimming or upper-casing.
                    initData(tv_search.getText().toString());
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });
        tv_search.addTextChangedListener(new TextWatcher(){

            @Override
            public void afterTextChanged(Editable mAfterTextChart){
                // Shows the clear icon only while the box holds text.
                if(tv_search.getText().toString().length()>0){
                    tv_search_rightimg.setVisibility(View.VISIBLE);
                }else{
                    tv_search_rightimg.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    @Event({R.id.back,R.id.btn_title_right,R.id.tv_search,R.id.tv_search_rightimg})
    private void onClick(View v){
        switch (v.getId()) {
            case R.id.back:
               onBackPressed();
                break;
            case R.id.btn_title_right:
               // Opens AddTempActivity and closes this screen, so going back from it does not land
               // here.
               startActivity(new Intent(mContext,AddTempActivity.class));
               finish();
                break;
            case R.id.tv_search_rightimg:
                tv_search.setText("");
              break;

        }
    }

    /**
     * Plate rows whose enabled state and layout depend on listTag.
     */
    private static class GroupListAdapter extends ArrayAdapter<String> {
        /**
         * The activity's listTag, passed by reference, so changes there show on the next getView
         * or isEnabled call.
         */
        private List<String> listTag;
        public GroupListAdapter(Context context, List<String> list,List<String> listTag) {
            super(context, 0, list);
            this.listTag = listTag;
        }

    @Override
    public boolean isEnabled(int position) {
        // contains is a linear scan, so each check costs time in proportion to listTag's size.
        if (listTag.contains(getItem(position))) {
            return false;
        }
        return super.isEnabled(position);
    }

    @Override
    public View getView(int position, View converView, ViewGroup parent) {
        View v;
        // A new view is inflated for every row and convertView is not used; two layouts share one
        // view type, so a recycled row could be the wrong layout.
        if (listTag.contains(getItem(position))) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.group_list_item_tag, null);
        } else {
            v = LayoutInflater.from(getContext()).inflate(R.layout.group_list_item, null);
        }

        // Both row layouts must contain group_list_item_text, which the click listener also reads.
        TextView tv = (TextView) v.findViewById(R.id.group_list_item_text);
        tv.setText(getItem(position));
        return v;
    }

}
    /**
     * Rebuilt on each reply that fills the list; null until then.
     */
    private SearchTempCarActivity.GroupListAdapter adapter = null;
    @ViewInject(R.id.lv_data)
    private ListView lv_data;
    @ViewInject(R.id.v_search_no_waybill)
    private LinearLayout v_search_no_waybill;

    @ViewInject(R.id.tv_empty)
    private TextView tv_empty;
    @ViewInject(R.id.tv_search)
    EditText tv_search;
    @ViewInject(R.id.tv_search_rightimg)
    ImageView tv_search_rightimg;

    /**
     * Plate strings on screen; cleared before each request and refilled from dataList.
     */
    private final List<String> list = new ArrayList<String>();
    /**
     * Handed to every adapter as its set of disabled plates.
     */
    private final List<String> listTag = new ArrayList<String>();
    /**
     * Plates of the last reply, assigned before the code is checked.
     */
    List<CarBean.Plates> dataList;
    public void initData(String chars) {

        AsyncHttpClient mClient = new MyAsyncHttpClient();
        String sURL = new HttpConstant().getAppSvrAddr() + "v1/trucks";

        RequestParams params = new RequestParams();
        params.put("line_no", line_no);
        params.put("token",mgr.getVal(UniqueKey.TOKEN));
        params.put("chars",chars);
        // run_mode 0 is sent here where SearchCarActivity sends truck_status.
        params.put("run_mode", "0");

        // Set before the request so the callbacks dismiss this call's dialog.
        dlg = ProgressDialog.show(mContext, "", "请稍等...");

            // Cleared before the request; the bound adapter is told at once.
            list.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            // 40000 ms, that is 40 seconds.
            mClient.setTimeout(40000);

            String token = mgr.getVal(UniqueKey.TOKEN);
            // The header is added only for a non-empty token, while the query parameter is always
            // set.
            if (TextUtils.isEmpty(token) == false)
                mClient.addHeader("token", token);
            mClient.addHeader("appver", MyUtils.getVerName(mContext));

            mClient.get(sURL, params,
                    new MyAsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(String arg0) {

                            try {

                                // Logs the whole reply at error level.
                                Log.e("LOGIN SUCCESS TAG",arg0);

                                JSONObject json = JSON.parseObject(arg0);
                                String errmsg = null;
                                String title = null;
                                int msgTag=0;

                                String code = json.getString("code");
                                 errmsg = json.getString("errmsg");
                                 title = json.getString("title");
                                msgTag = json.getIntValue("type");

                                // Mapped to CarBean before the code is checked, so a reply that
                                // cannot be mapped goes to the catch even when it carries a login
                                // code.
                                CarBean carBean = JSON.parseObject(arg0, CarBean.class);
                                dataList = carBean.data;
                                // Needs code 1000 and at least one plate; code 1000 with data []
                                // falls to the last else and shows errmsg by type, and a null data
                                // makes size() throw into the catch.
                                if (code.equals("1000") && dataList.size()>0) {
                                    for (CarBean.Plates p : dataList) {
                                        // Only the plate string is kept per entry; the rest of
                                        // each Plates stays in dataList.
                                        list.add(p.plate);
                                    }

                                    adapter = new SearchTempCarActivity.GroupListAdapter(mContext, list, listTag);
                                    lv_data.setAdapter(adapter);

                                    // Always opens TempCarMessageActivity with the plate and
                                    // line_no and closes this screen; no result is returned.
                                    lv_data.setOnItemClickListener((parent, view, position, id) -> {
                                        hideKeyBroad();

                                        TextView tv = view.findViewById(R.id.group_list_item_text);
                                        String plate = tv.getText().toString();
                                        Intent intent = new Intent();

                                        intent.setClass(SearchTempCarActivity.this,TempCarMessageActivity.class);
                                        intent.putExtra("plate", plate);
                                        intent.putExtra("line_no",line_no);
                                        SearchTempCarActivity.this.startActivity(intent);

                                        finish();
                                    });

                                } else if (code.equals("1101")
                                        || code.equals("1103")) {
                                    setAlias("dddddd");
                                    DialogUtil.inform(mContext, "提示", errmsg, "返回登录",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    dialog.dismiss();
                                                    exit();
                                                }
                                            });

                                } else {
                                    // type 1 shows errmsg as a centered toast; any other value
                                    // shows it in a dialog.
                                    if(msgTag == 1){
                                        toastCenter(errmsg);
                                    }else
                                        DialogUtil.inform(mContext, errmsg);
                            }
                            // An exception thrown before this point skips it, and the catch
                            // dismisses the dialog instead.
                            if (dlg != null) {
                                dlg.dismiss();
                            }
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            // Besides dismissing and logging, tells the user the reply could not
                            // be parsed.
                            dlg.dismiss();

                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }

                            e.printStackTrace();
                            toast("数据解析失败，请稍后重试");
                        }
                            // Runs after every reply; unlike SearchCarActivity, the empty view's
                            // text is not changed here.
                            if (list.size() > 0) {
                                lv_data.setVisibility(View.VISIBLE);
                                v_search_no_waybill.setVisibility(View.GONE);
                            } else {

                                lv_data.setVisibility(View.GONE);
                                v_search_no_waybill.setVisibility(View.VISIBLE);
                            }

                        }

                        @Override
                        public void onFailure(Throwable e, String s) {
                            // Only a toast: the list was emptied at request start and the
                            // visibility of list and empty view is left as the previous reply set
                            // it.
                            dlg.dismiss();
                            String className = e.getClass().getName();
                            if (className.equals("org.apache.http.conn.ConnectTimeoutException")) {
                                toast("连接超时，请检查网络或稍后重试");
                            } else {
                                toast("网络连接失败，请检查网络");
                            }

                        }

                    });

    }


    // 隐藏键盘
    private void hideKeyBroad() {
        ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(
                        SearchTempCarActivity.this.getCurrentFocus()
                                .getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public String getName() {
        // Fixed name of this screen.
        return "SearchTempCarActivity";
    }
}
