/*
 * Lets the user search routes by typed characters, pick one, and either hand it back to the
 * calling screen or post it as a note on a transport. A search action in tv_search calls initData,
 * which queries the lines endpoint and fills lv_data through a SimpleAdapter whose MyViewBinder
 * marks values equal to the incoming waycode. Focusing the search box opens a popup of recent
 * picks from historyList, which initPages loads from the stored HISTORY_DATA JSON and each pick
 * rewrites. The "type" extra decides what a pick does: "addway" finishes with the chosen
 * WayBean.Data, and "addremark" submits it through pushData.
 */
package com.talnelin.dispatcher.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.bean.WayBean;
import com.talnelin.dispatcher.logic.HttpConstant;
import com.talnelin.dispatcher.logic.MyAsyncHttpClient;
import com.talnelin.dispatcher.logic.MyAsyncHttpResponseHandler;
import com.talnelin.dispatcher.logic.UniqueKey;
import com.talnelin.dispatcher.ui.base.BaseActivity;
import com.talnelin.dispatcher.util.DateUtils;
import com.talnelin.dispatcher.util.DialogUtil;
import com.talnelin.dispatcher.util.MyUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_searchway)
public class SearchWayActivity extends BaseActivity {

    /**
     * Filled from the "waycode" extra in initPages, so it is null when the extra is absent.
     * MyViewBinder checks for null and marks any bound value equal to it.
     */
    private String wayCode = "";
    /**
     * Compared against "addway" and "addremark" in the list's item click. With any other value, a
     * pick only updates the history.
     */
    private String type = "";
    /**
     * Sent unchanged as the trans_number parameter when pushData posts a note.
     */
    private String trans_number = "";
    /**
     * Shared by both requests: each request shows a new dialog here, and its callbacks dismiss it.
     */
    private ProgressDialog dlg;
    /**
     * Lines from the last successful search, in server order. meumList and the adapter rows follow
     * the same order, so a clicked row's position also indexes this list.
     */
    List<WayBean.Data> listitems;
    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.lv_data)
    ListView lv_data;
    @ViewInject(R.id.tv_empty)
    private TextView tv_empty;

    /**
     * Recent picked route names, newest first. A pick removes its name before inserting it at
     * index 0, so each name appears at most once.
     */
    private List<String> historyList;

    /**
     * One map per line with the keys line_name, line_no, starttime, endtime and status. It is
     * cleared at the start of every response handled in initData.
     */
    ArrayList<HashMap<String, Object>> meumList = new ArrayList<HashMap<String, Object>>();
    private SimpleAdapter simpleAdapter = null;

    ViewHolder holder;
    @ViewInject(R.id.tv_search_rightimg)
    ImageView tv_search_rightimg;
    @ViewInject(R.id.tv_search_leftimg)
    ImageView tv_search_leftimg;
    @ViewInject(R.id.v_search_no_waybill)
    private LinearLayout v_search_no_waybill;
    @ViewInject(R.id.ll_search_top)
    LinearLayout ll_search_top;
    View view;

    @ViewInject(R.id.tv_search)
    EditText tv_search;
    /**
     * Null whenever no popup is open; closePop resets it after dismissing.
     */
    PopupWindow popupWindow = null;
    /**
     * The container and label (poptext) of the popup built most recently; showPop reassigns both
     * each time it runs.
     */
    LinearLayout linear_container;
    TextView poptext;
    /**
     * True while the popup shows the expanded list of up to 10 entries and poptext offers to clear
     * the history. False while it shows the short list of 3.
     */
    boolean flag = false;
    @ViewInject(R.id.tv_canle_search)
    TextView tv_canle_search;
    /**
     * The history entry TextViews added by setPopView. setListClick gives each of them a click
     * handler.
     */
    private List<TextView> sList;
    @ViewInject(R.id.ll_top_bar)
    RelativeLayout ll_top_bar;

    /**
     * Sends location_code, token and the search text as a GET request, with the token and app
     * version also sent as headers. The response replaces the list contents and switches between
     * the list and the empty view.
     */
    public void initData(String chars) {
        final AsyncHttpClient client = new MyAsyncHttpClient();
        String url = new HttpConstant().getAppSvrAddr() + "v1/lines";
        RequestParams params = new RequestParams();
        params.put("location_code", mgr.getVal(UniqueKey.FK_LOCATION_CODE));
        params.put("token", mgr.getVal(UniqueKey.TOKEN));
        params.put("chars", chars);
        dlg = ProgressDialog.show(mContext, "", "请稍等...");
        // 40000 ms, so the request times out after 40 seconds.
        client.setTimeout(40000);
        //添加token
        String token = mgr.getVal(UniqueKey.TOKEN);
        if (!TextUtils.isEmpty(token)) {
            client.addHeader("token", token);
        }
        //添加版本
        client.addHeader("appver", MyUtils.getVerName(mContext));

        client.get(url, params, new MyAsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(String content) {
                        try {
                            dlg.dismiss();
                            // Cleared before parsing. An error code or a parse failure therefore
                            // leaves the list empty, and the check after the try block shows the
                            // no-waybill view.
                            meumList.clear();
                            Log.e("LOGIN SUCCESS TAG", content);
                            JSONObject json = JSON.parseObject(content);
                            String code = json.getString("code");
                            String errmsg = json.getString("errmsg");
                            json.getString("title");
                            // A missing "type" reads as 0.
                            int msgType = json.getIntValue("type");

                            // "1000" means success. 1101 and 1103 end the session, and every other
                            // code is a failure whose errmsg is shown to the user.
                            if (code.equals("1000")) {/*请求成功*/
                                WayBean mBean = JSON.parseObject(content, WayBean.class);
                                listitems = mBean.data;

                                // Builds one map per line in list order. For example, two lines
                                // from the server become rows 0 and 1, and these match
                                // listitems.get(0) and listitems.get(1).
                                for (int i = 0; i < listitems.size(); i++) {
                                    HashMap<String, Object> map = new HashMap<String, Object>();
                                    WayBean.Data lineBean = listitems.get(i);
                                    map.put("line_name", lineBean.line_name);
                                    map.put("line_no", lineBean.line_no);
                                    map.put("starttime", lineBean.start_time);
                                    map.put("endtime", lineBean.end_time);
                                    map.put("status", lineBean.line_status);
                                    meumList.add(map);
                                }
                                // Binds four of the map keys to the four TextViews of
                                // way_list_item, in the order the two arrays give.
                                simpleAdapter = new SimpleAdapter(mContext,
                                        meumList,//data
                                        R.layout.way_list_item,//item的界面
                                        new String[]{"line_name", "line_no", "starttime", "endtime"},//数据键
                                        new int[]{R.id.tv_way, R.id.tv_way_code, R.id.tv_sendtime, R.id.tv_end_time});//界面上的控件
                                // Runs for each bound value, so a match to wayCode is marked with
                                // a check icon whichever of the four columns it falls in.
                                simpleAdapter.setViewBinder(new MyViewBinder());//修改显示
                                lv_data.setAdapter(simpleAdapter);
                                simpleAdapter.notifyDataSetChanged();
                                // Each successful search installs this listener again, so it
                                // always refers to the current listitems.
                                lv_data.setOnItemClickListener((parent, view, position, id) -> {
                                    hideKeyBroad();
                                    TextView tv_wayList_code = (TextView) view.findViewById(R.id.tv_way_code);
                                    TextView tv_wayList_name = (TextView) view.findViewById(R.id.tv_way);
                                    TextView tv_wayList_time = (TextView) view.findViewById(R.id.tv_sendtime);
                                    TextView tv_wayList_endtime = (TextView) view.findViewById(R.id.tv_endtime);
                                    TextView tv_wayList_status = (TextView) view.findViewById(R.id.tv_status);
                                    // The route name shown in the clicked row becomes the history
                                    // entry.
                                    String History_name = tv_wayList_name.getText().toString();
                                    // Moves the name to the front. For example, history [A, B, C]
                                    // with B picked becomes [B, A, C], and picking a new name D
                                    // gives [D, B, A, C].
                                    historyList.remove(History_name);
                                    historyList.add(0, History_name);

                                    // Saved as a JSON array string, which initPages parses again
                                    // the next time the screen opens.
                                    mgr.putString(UniqueKey.HISTORY_DATA, JSON.toJSONString(historyList));
                                    signClick("click_route", "click_route");
                                    if (type.equals("addway")) {
                                        Intent intent = new Intent();
                                        // The caller receives the whole selected WayBean.Data
                                        // under the "way" key, and the screen closes with
                                        // RESULT_OK.
                                        intent.putExtra("way", listitems.get(position));
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    } else if (type.equals("addremark")) {
                                        // Posts the row's line code as line_no and its route name
                                        // as the note text.
                                        pushData(tv_wayList_code.getText().toString(), tv_wayList_name.getText().toString());
                                    }


                                });
                            } else if (code.equals("1101")
                                    || code.equals("1103")) { /*强制退出*/
                                // Codes 1101 and 1103 reset the push alias and show a dialog.
                                // Pressing its button dismisses the dialog and calls exit().
                                setAlias("dddddd");
                                DialogUtil.inform(mContext, "提示", errmsg, "返回登录",
                                        (dialog, which) -> {
                                            dialog.dismiss();
                                            exit();
                                        });
                            } else {/*操作失败*/
                                // type 1 shows errmsg as a centred toast. Any other value,
                                // including a missing type that reads as 0, shows it in a dialog.
                                if (msgType == 1) {
                                    toastCenter(errmsg);
                                } else {
                                    DialogUtil.inform(mContext, errmsg);
                                }
                            }
                        } catch (Exception e) {
                            // A parse or binding error is only logged. The adapter, if one exists,
                            // is refreshed with whatever meumList now holds.
                            e.printStackTrace();
                            if (simpleAdapter != null) {
                                simpleAdapter.notifyDataSetChanged();
                            }
                        }
                        // Runs whatever the outcome above: a non-empty list shows lv_data, and an
                        // empty one shows the no-waybill view instead.
                        if (meumList.size() > 0) {
                            lv_data.setVisibility(View.VISIBLE);
                            v_search_no_waybill.setVisibility(View.GONE);
                        } else {
                            lv_data.setVisibility(View.GONE);
                            v_search_no_waybill.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        dlg.dismiss();
                        // Compares the error's class name as a string. This separates a connection
                        // timeout from other network failures so the user sees a different
                        // message.
                        if (error.getClass().getName().equals("org.apache.http.conn.ConnectTimeoutException")) {
                            toast("连接超时，请检查网络或稍后重试");
                        } else {
                            toast("网络连接失败，请检查网络");
                        }
                    }
                }
        );
    }

    /**
     * Posts a note for trans_number with way as line_no, remark as the note text, comt_type 5, and
     * the current time formatted by DateUtils as upload_time. The token goes both as a parameter
     * and as a header.
     */
    private void pushData(String way, String remark) {
        final AsyncHttpClient client = new MyAsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("token", mgr.getVal(UniqueKey.TOKEN));
        params.put("trans_number", trans_number);
        params.put("upload_time", DateUtils.dateToString(new Date()));
        params.put("note", remark);
        params.put("comt_type", "5");
        params.put("line_no", way);

        String url = new HttpConstant().getAppSvrAddr() + "v1/transports/note/id";

        dlg = ProgressDialog.show(mContext, "", "请稍等...");

        //添加token
        String token = mgr.getVal(UniqueKey.TOKEN);
        if (!TextUtils.isEmpty(token)) {
            client.addHeader("token", token);
        }
        //添加版本
        client.addHeader("appver", MyUtils.getVerName(mContext));

        client.post(url, params, new MyAsyncHttpResponseHandler() {
            public void onSuccess(String content) {
                super.onSuccess(content);
                dlg.dismiss();
                try {
                    JSONObject jsonObject = JSON.parseObject(content);
                    String code = jsonObject.getString("code");
                    String errmsg = jsonObject.getString("errmsg");
                    jsonObject.getString("title");
                    int msgType = jsonObject.getIntValue("type");
                    if (code.equals("1000")) {/*处理成功*/
                        // On success the screen closes without setting a result.
                        finish();
                    } else if (code.equals("1101") || code.equals("1103")) {/*强制退出*/
                        setAlias("dddddd");
                        DialogUtil.inform(mContext, errmsg, (dialog, which) -> {
                            dialog.dismiss();
                            exit();
                        });
                    } else {/*处理失败*/
                        // As in initData, type 1 shows a centred toast and any other value shows a
                        // dialog.
                        if (msgType == 1) {
                            toastCenter(errmsg);
                        } else {
                            DialogUtil.inform(mContext, errmsg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A response that cannot be parsed shows the same submit-failed toast as a
                    // network failure.
                    toast("提交失败！");
                }
            }

            ;

            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                dlg.dismiss();
                toast("提交失败！");
            }

            ;
        });
    }

    /**
     * xUtils routes clicks on these three views here.
     */
    @Event(value = {R.id.back, R.id.tv_canle_search, R.id.tv_search_rightimg})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.tv_canle_search:
                // Cancel closes the history popup, and closePop also hides this cancel button.
                closePop();
                break;
            case R.id.tv_search_rightimg:
                // Clearing the text fires afterTextChanged, which hides this clear icon again.
                tv_search.setText("");
                break;

        }
    }

    @Override
    protected void initPages() {
        title.setText("选择线路");
        wayCode = getIntent().getStringExtra("waycode");
        type = getIntent().getStringExtra("type");
        trans_number = getIntent().getStringExtra("trans_number");
        try {
            String historystr = mgr.getString(UniqueKey.HISTORY_DATA);
            // If the stored value is absent or unparsable, including the empty string that the
            // clear action writes, the history falls back to an empty list.
            historyList = JSON.parseArray(historystr, String.class);
            if (historyList == null) {
                historyList = new ArrayList<>();
            }
        } catch (Exception e) {
            historyList = new ArrayList<>();
        }

        sList = new ArrayList<>();

        // Makes the keyboard's action key a search key, which triggers onEditorAction below.
        tv_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);//键盘 ACTION_SEARCH->搜索
        tv_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    signClick("click_search_route", "click_search_route");
                    //隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Here toggleSoftInput hides the keyboard, because it is open while the user
                    // is typing.
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    closePop();
                    // Searches with the current text, even when it is empty.
                    initData(tv_search.getText().toString());
                    return true;
                }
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
                // The clear icon is visible only while the box holds text.
                if (tv_search.getText().toString().length() > 0) {
                    tv_search_rightimg.setVisibility(View.VISIBLE);
                } else {
                    tv_search_rightimg.setVisibility(View.GONE);
                }
            }
        });
        // The popup opens only when the box gains focus and there is history to show; the cancel
        // button appears with it.
        tv_search.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                if (historyList.size() > 0) {
                    tv_canle_search.setVisibility(View.VISIBLE);
                    showPop();
                }
            }
        });
        tv_search.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch on the box while the expanded popup is open rebuilds it with 3 entries
                // and restores the label. Returning false lets the EditText still handle the touch
                // itself.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (flag) {
                        if (popupWindow != null && popupWindow.isShowing()) {
                            if (poptext != null) {
                                flag = false;
                                linear_container.removeAllViews();
                                setPopView(linear_container, 3);
                                poptext.setText("全部搜索记录");
                            }
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * Builds a new popup on each call, anchors it below ll_search_top, and starts it in the
     * collapsed 3-entry view.
     */
    private void showPop() {
        sList.clear();
        View view = getLayoutInflater().inflate(R.layout.activity_popupwindow, null, false);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        // Not focusable, so the search box keeps input focus and the keyboard while the popup is
        // open.
        popupWindow.setFocusable(false);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        linear_container = view.findViewById(R.id.linear_container);
        poptext = view.findViewById(R.id.text);
        setPopView(linear_container, 3);
        // The label works in two steps. The first tap expands the list to 10 entries and offers
        // clearing. The second tap empties the history in memory and in storage, then closes the
        // popup.
        poptext.setOnClickListener(v -> {
            if (flag) {
                flag = false;
                historyList.clear();
                mgr.putString(UniqueKey.HISTORY_DATA, "");
                closePop();
                tv_canle_search.setVisibility(View.GONE);

            } else {
                flag = true;
                linear_container.removeAllViews();
                setPopView(linear_container, 10);
                poptext.setText("清空搜索记录");
                hideKeyBroad();
            }

        });
        /**
         * 按返回键时关闭弹出框
         */
        view.setFocusableInTouchMode(true);
        // The back key closes the popup. Returning false lets the key event continue to other
        // handlers.
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    closePop();
                }
                return false;
            }

        });
        //这里如果返回true的话，touch事件将被拦截,事件无法传递给父布局，监听会无效
        popupWindow.setTouchInterceptor((v, event) -> event.getAction() == MotionEvent.ACTION_OUTSIDE);
        //添加下拉列表视图 显示
        popupWindow.showAsDropDown(ll_search_top);
    }

    /**
     * Each history entry, when tapped, closes the popup, puts its text in the search box and runs
     * a search for it. Entries that already had a handler get it set again.
     */
    private void setListClick() {
        for (TextView textView : sList) {
            textView.setOnClickListener(v -> {
                closePop();
                tv_search.setText(textView.getText().toString());
                initData(textView.getText().toString());
            });
        }
    }

    private void hideKeyBroad() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The flag 2 equals InputMethodManager.HIDE_NOT_ALWAYS.
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);
    }

    /**
     * Adds min(size, history length) entries starting from the newest. With 5 saved names, size 3
     * shows 3 and size 10 shows all 5. With no history, it only calls setListClick.
     */
    private void setPopView(LinearLayout linear_container, int size) {
        if (historyList.size() > 0) {
            int maxindex;
            if (historyList.size() <= size) {
                maxindex = historyList.size();
            } else {
                maxindex = size;
            }
            for (int i = 0; i < maxindex; i++) {
                view = getLayoutInflater().inflate(R.layout.pop_history_data, null);
                holder = new ViewHolder(view);
                holder.tv_history_name.setText(historyList.get(i));
                // Added to sList so that setListClick attaches a click handler to this entry.
                sList.add(holder.tv_history_name);
                linear_container.addView(view);
            }
        }
        setListClick();
    }

    /**
     * Hides the cancel button even when no popup is open.
     */
    private void closePop() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        tv_canle_search.setVisibility(View.GONE);
    }

    private static class ViewHolder {
        public TextView tv_history_name;

        ViewHolder(View view) {
            tv_history_name = view.findViewById(R.id.tv_history_name);
        }
    }

    /**
     * Returns true after setting the text and a right-hand check drawable when the value equals
     * wayCode. Otherwise it removes any compound drawable and returns false, so SimpleAdapter sets
     * the text itself. Removing the drawable keeps a reused row view from keeping an old check.
     */
    class MyViewBinder implements SimpleAdapter.ViewBinder {

        @Override
        public boolean setViewValue(View view, Object data, String textRepresentation) {
            // Assumes every bound map value is a String.
            String string = (String) data;
            TextView textView = (TextView) view;

            if (wayCode != null && wayCode.equals(string)) {
                textView.setText(string);
                Drawable right_drawable = getResources().getDrawable(R.drawable.btn_confirm);
                right_drawable.setBounds(0, 0, right_drawable.getMinimumWidth(), right_drawable.getMinimumHeight());
                textView.setCompoundDrawables(null, null, right_drawable, null);
                return true;
            } else {
                textView.setCompoundDrawables(null, null, null, null);
            }
            return false;
        }
    }

    /**
     * Returns this screen's fixed name string.
     */
    public String getName() {
        return "SearchWayActivity";
    }


}
