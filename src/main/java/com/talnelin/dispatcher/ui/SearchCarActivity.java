/*
 * Lets the user search vehicle plates for a line and either return the picked plate to the caller
 * or, in temporary-vehicle mode, open its detail screen. initPages wires the search key so that it
 * calls initData with the trimmed, upper-cased text. The two tab views flip isTempCar and empty
 * the shared list. initData clears list and sends a GET with line_no, token, chars and a
 * truck_status chosen from isTempCar. The response handler then refills list, binds a new
 * GroupListAdapter and switches between the list and the empty view, while emptyText and emptyIcon
 * let a later reply undo the failure text that onFailure writes into the empty view.
 */
package com.talnelin.dispatcher.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import android.widget.RelativeLayout;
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
import com.talnelin.dispatcher.util.AllCapTransformationMethod;
import com.talnelin.dispatcher.util.DialogUtil;
import com.talnelin.dispatcher.util.MyUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_searchcar)
public class SearchCarActivity extends BaseActivity {

    /**
     * Dialog of the latest request; each initData call replaces it, and every callback path
     * dismisses it.
     */
    private ProgressDialog dlg;
    /**
     * Comes from the launching intent; initData replaces a null with the text "null" and stores it
     * back, so later requests and the extra sent to TempCarMessageActivity carry that text.
     */
    private String line_no;
    /**
     * Default empty-view text and icon as laid out, kept so a reply can restore them after
     * onFailure has replaced them.
     */
    private CharSequence emptyText;
    private Drawable emptyIcon;

    @Override
    protected void initPages() {
        line_no = getIntent().getStringExtra("line_no");
        emptyText = tv_empty.getText();
        emptyIcon = iv_empty.getDrawable();
        // Makes the keyboard show a search key, which the listener below matches by actionId.
        tv_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // A transformation method only changes how the text is displayed; the query itself is
        // upper-cased separately in the listener.
        tv_search.setTransformationMethod(new AllCapTransformationMethod());
        tv_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {// 当按了搜索之后关闭软键盘
                    signClick("click_search_plate", "click_search_plate");
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                            getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        // Trims and upper-cases the text, so " ab12 " is sent as chars=AB12; an
                        // empty box still sends a request with empty chars.
                        initData(tv_search.getText().toString().trim().toUpperCase());
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });
        tv_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // The clear icon shows only while the box holds text; the clear click sets the
                // text to "", which re-enters here and hides the icon.
                if(tv_search.getText().toString().length()>0){
                    tv_search_rightimg.setVisibility(View.VISIBLE);

                }else{
                    tv_search_rightimg.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Clicks on tv_search are routed here as well but match no case.
     */
    @Event({R.id.iv_back,R.id.rbOne,R.id.rbThree,R.id.tv_search,R.id.tv_search_rightimg})
    private void onClick(View v){
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.rbOne:
                // Switching tabs only sets isTempCar and empties the shown rows; no request is
                // sent, so the next search uses the new truck_status.
                isTempCar = false;
                rbOne.setBackgroundResource(R.drawable.bg_title_rb_left);
                rbThree.setBackgroundResource(R.drawable.bg_title_rb_right_unclick);
                // list is final and never null; the check matters for adapter, which stays null
                // until the first successful reply.
                if (list != null && adapter != null) {
                    list.clear();
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.rbThree:
                isTempCar = true;
                rbOne.setBackgroundResource(R.drawable.bg_title_rb_left_unclick);
                rbThree.setBackgroundResource(R.drawable.bg_title_rb_right);
                if (list != null && adapter != null) {
                    list.clear();
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.tv_search_rightimg:
                tv_search.setText("");
                break;
        }
    }

    /**
     * Rows for CarBean.Plates: the plate text plus a label shown only for vehicles on the way.
     */
    private static class GroupListAdapter extends ArrayAdapter<CarBean.Plates> {
        public GroupListAdapter(Context context, List<CarBean.Plates> list) {
            super(context, 0, list);
        }

        @Override
        public View getView(int position, View converView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled row keeps its ViewHolder in the tag, so findViewById runs once per
            // inflated row.
            if (converView == null) {
                converView = LayoutInflater.from(getContext()).inflate(R.layout.group_list_item_tag, null);
                viewHolder = new ViewHolder(converView);
                converView.setTag(viewHolder);
            } else
                viewHolder = (ViewHolder) converView.getTag();

            viewHolder.group_list_item_text.setText(getItem(position).plate);
            // is_onway 1 shows the label; any other value hides it, which also resets a recycled
            // row that showed it before.
            if (getItem(position).is_onway == 1){
                viewHolder.group_list_item_type.setVisibility(View.VISIBLE);
                viewHolder.group_list_item_type.setText("运输中");
            }else
                viewHolder.group_list_item_type.setVisibility(View.GONE);

            return converView;
        }

        private static class ViewHolder {

            public TextView group_list_item_text;
            public TextView group_list_item_type;

            public ViewHolder(View view) {
                group_list_item_text = (TextView) view.findViewById(R.id.group_list_item_text);
                group_list_item_type = (TextView) view.findViewById(R.id.group_list_item_type);
            }
        }
    }
    /**
     * Rebuilt on every reply with code 1000; null until the first one.
     */
    private GroupListAdapter adapter = null;
    @ViewInject(R.id.lv_data)
    private ListView lv_data;
    @ViewInject(R.id.v_search_no_waybill)
    private LinearLayout v_search_no_waybill;
    @ViewInject(R.id.iv_empty)
    private ImageView iv_empty;
    @ViewInject(R.id.tv_empty)
    private TextView tv_empty;
    @ViewInject(R.id.tv_search)
    EditText tv_search;
    @ViewInject(R.id.tv_search_rightimg)
    ImageView tv_search_rightimg;

    /**
     * Every adapter built in initData wraps this same instance, so clear() plus
     * notifyDataSetChanged empties what is on screen.
     */
    private final List<CarBean.Plates> list = new ArrayList<>();
    @ViewInject(R.id.tag)
    private RelativeLayout tag;
    @ViewInject(R.id.rbOne)
    private TextView rbOne;
    @ViewInject(R.id.rbThree)
    private TextView rbThree;

    /**
     * false sends truck_status 1 and returns the picked plate as a result; true sends 2 and opens
     * TempCarMessageActivity instead.
     */
    private boolean isTempCar = false;

    /**
     * Sends one search for chars and renders its reply; each call shows a new dialog and clears
     * list before the request.
     */
    public void initData(String chars) {

        AsyncHttpClient mClient = new MyAsyncHttpClient();
        String sURL = new HttpConstant().getAppSvrAddr() + "v1/trucks";

        RequestParams params = new RequestParams();
        // Writing the replacement back to the field means it is done once and kept for the rest of
        // this screen.
        if (line_no == null) {
            line_no = "null";
        }
        params.put("line_no", line_no);
        // The token goes both as a query parameter and, below, as a header when it is not empty.
        params.put("token", mgr.getVal(UniqueKey.TOKEN));
        params.put("chars", chars);
        if(isTempCar){
            params.put("truck_status","2");
        }else
            params.put("truck_status","1");

        // Set before the request so the callbacks of this call dismiss this dialog; a second call
        // made before the reply replaces the field.
        dlg = android.app.ProgressDialog.show(mContext, "", "请稍等...");

            // Cleared before the request goes out; the adapter is notified now and again once a
            // reply or an exception arrives.
            list.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            // 40000 ms, that is 40 seconds.
            mClient.setTimeout(40000);

            String token = mgr.getVal(UniqueKey.TOKEN);
            // The header is added only for a non-empty token, while the query parameter above is
            // always set.
            if (TextUtils.isEmpty(token) == false)
                mClient.addHeader("token", token);
            mClient.addHeader("appver", MyUtils.getVerName(mContext));

            mClient.get(sURL, params,
                    new MyAsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(String arg0) {

                            // Dismissed here and again after the branches; dismissing a dialog
                            // that is already closed has no effect.
                            dlg.dismiss();
                            try {

                                JSONObject json = JSON.parseObject(arg0);
                                String errmsg = null;
                                String title = null;
                                int msgTag = 0;
                                String code = json.getString("code");
                                errmsg = json.getString("errmsg");
                                title = json.getString("title");
                                msgTag = json.getIntValue("type");

                            // 1000 fills the list; 1101 or 1103 shows errmsg with a button that
                            // leads to exit(); any other code shows errmsg by type.
                            if (code.equals("1000")) {


                                // The reply is parsed a second time, into CarBean, to get the
                                // typed data array; a null data makes addAll throw into the catch.
                                CarBean carBean = JSON.parseObject(arg0, CarBean.class);
                                List<CarBean.Plates> data = carBean.data;


                                // Appends to the list emptied when this request started, so
                                // results of an earlier search are not kept.
                                list.addAll(data);
                                // A new adapter over the same list, and a new click listener, are
                                // set on every success.
                                adapter = new GroupListAdapter(mContext, list);
                                lv_data.setAdapter(adapter);
                                lv_data.setOnItemClickListener((parent, view, position, id) -> {
                                        hideKeyBroad();
                                        signClick("click_plate_number", "click_plate_number");
                                        // The plate is read back from the tapped row's text view
                                        // rather than from list.
                                        TextView tv = view.findViewById(R.id.group_list_item_text);
                                        String plate = tv.getText().toString();
                                        Intent intent = new Intent();

                                        if(isTempCar){
                                            intent.setClass(SearchCarActivity.this,TempCarMessageActivity.class);
                                            intent.putExtra("plate", plate);
                                            intent.putExtra("line_no",line_no);
                                            SearchCarActivity.this.startActivity(intent);
                                        }else {
                                            // Hands the row's text to the caller under "result"
                                            // with RESULT_OK.
                                            intent.putExtra("result", tv.getText());
                                            SearchCarActivity.this.setResult(Activity.RESULT_OK, intent);
                                        }
                                        // Both branches close this screen.
                                        finish();
                                    });

                                }else if (code.equals("1101")|| code.equals("1103")) {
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
                            if (dlg != null) {
                                dlg.dismiss();
                            }
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            // Parse failures and anything thrown in the branches end here; list
                            // keeps whatever was added before the throw.
                            dlg.dismiss();

                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }

                            e.printStackTrace();
                        }
                            // Runs after every reply, parsed or not: a non-empty list is shown,
                            // otherwise the empty view with its default text and icon restored.
                            if (list.size() > 0) {
                                lv_data.setVisibility(View.VISIBLE);
                                v_search_no_waybill.setVisibility(View.GONE);
                            } else {

                                tv_empty.setText(emptyText);
                                iv_empty.setImageDrawable(emptyIcon);
                                lv_data.setVisibility(View.GONE);
                                v_search_no_waybill.setVisibility(View.VISIBLE);
                            }

                        }

                        @Override
                        public void onFailure(Throwable e, String s) {
                            // The timeout toast is chosen by the exact class name, so a subclass
                            // of that exception gets the generic message.
                            dlg.dismiss();
                            String className = e.getClass().getName();
                            if (className.equals("org.apache.http.conn.ConnectTimeoutException")) {
                                toast("连接超时，请检查网络或稍后重试");
                            } else {
                                toast("网络连接失败，请检查网络");
                            }

                            // list was already emptied at request start, so the empty view shows
                            // failure text and icon until a later reply with no rows restores the
                            // defaults.
                            lv_data.setVisibility(View.GONE);
                            v_search_no_waybill.setVisibility(View.VISIBLE);
                            tv_empty.setText("网络连接失败，点击刷新重试");
                            iv_empty.setImageResource(R.mipmap.icon_nosign_blue);
                        }

                    });
    }


    // 隐藏键盘
    private void hideKeyBroad() {
        ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(
                        SearchCarActivity.this.getCurrentFocus()
                                .getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public String getName() {
        // Fixed name of this screen.
        return "SearchCarActivity";
    }
}
