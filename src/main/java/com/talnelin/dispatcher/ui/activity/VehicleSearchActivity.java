/*
 * Lets the user build a vehicle plate from a province prefix and custom on-screen key grids, looks
 * the plate up remotely once at least four characters follow the prefix, and returns the chosen
 * plate to the caller with result code 101. Characters typed on the grids are appended to
 * car_no_sb and copied into tv_search, so the field's text watcher drives both history display and
 * searching. History is one semicolon-joined string in mCache under
 * KeyConstant.getPlateMobileKey(), newest first, and search, result taps and history taps all
 * rewrite it. Both popups must be built in initPages before any click can show them.
 */
package com.talnelin.dispatcher.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.adapter.VehicleAdapter;
import com.talnelin.dispatcher.bean.ApiCallBack;
import com.talnelin.dispatcher.bean.KeyConstant;
import com.talnelin.dispatcher.bean.VehicleMeasureResponse;
import com.talnelin.dispatcher.logic.UniqueKey;
import com.talnelin.dispatcher.ui.base.BaseActivity;
import com.talnelin.dispatcher.util.CallApiUtils;
import com.talnelin.dispatcher.util.MyUtils;
import com.talnelin.dispatcher.util.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_vehicle_search)
public class VehicleSearchActivity extends BaseActivity {
    public static final String TAG = "VehicleSearchActivity";

    @ViewInject(R.id.root_layout)
    private RelativeLayout root_layout;

    @ViewInject(R.id.tv_delete)
    private TextView tv_delete;

    @ViewInject(R.id.tv_desc)
    private TextView tv_desc;

    @ViewInject(R.id.emptyLayout)
    private LinearLayout emptyLayout;

    @ViewInject(R.id.tv_search)
    private TextView tv_search;

    @ViewInject(R.id.iv_clear)
    private ImageView iv_clear;

    @ViewInject(R.id.linear_top)
    private LinearLayout linear_top;

    @ViewInject(R.id.tv_province)
    private TextView tv_province;

    @ViewInject(R.id.rv_common_vehicle)
    private RecyclerView rv_common_vehicle;

    private VehicleAdapter flowAdapter;
    private PopupWindow provincePopupWindow;

    /**
     * Read from the launching Intent and passed unchanged to the vehicle request; null when the
     * extra is absent.
     */
    private String history_flag = "";
    /**
     * Caps car_no_sb at seven characters: key taps beyond that are ignored, while the delete key
     * still works.
     */
    private final int passwordLength = 7;
    private PopupWindow car_no_pop;
    /**
     * Copy of the latest result plates, given to VehicleAdapter next to a second copy built in
     * refreshAdapter.
     */
    private final List<String> nativeVechicleList = new ArrayList<>();
    /**
     * Province keys; a tap's grid position indexes this array directly, so it must match the list
     * given to MyGridAdapter.
     */
    private final String[] items = {"京", "沪", "浙", "苏", "粤", "鲁", "晋", "冀", "豫", "川", "渝", "辽", "吉", "黑", "皖", "鄂", "湘", "赣", "闽", "陕", "甘", "宁", "蒙", "津", "贵", "云", "桂", "琼", "青", "新", "藏"};
    private final StringBuilder car_no_sb = new StringBuilder(); //键盘输入内容
    /**
     * Grid positions index these two arrays directly, so each must stay in the same order as the
     * ArrayAdapter built from it.
     */
    private final String[] car_grid_1 = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "A", "B", "C", "D", "E", "F", "G", "H", "J", "K"};
    private final String[] car_grid_2 = {"L", "M", "N", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "挂", "超"};
    /**
     * Null until the first search with results; refreshAdapter and its tap handler read it.
     */
    private List<String> vehicleList;

    @Override
    protected void initPages() {
        onBackListener();
        history_flag = getIntent().getStringExtra("history_flag");
        // The last province chosen in the grid is stored per account; 沪 is the fallback when none
        // is saved.
        String province = MyUtils.getAccountValue(UniqueKey.PROVINCE_RECORD);
        if (TextUtils.isEmpty(province)) {
            tv_province.setText("沪");
        } else {
            tv_province.setText(province);
        }
        // A search or go action hides the history header and searches; returning false leaves the
        // default editor action handling in place.
        tv_search.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO) {
                linear_top.setVisibility(View.GONE);
                search();
            }
            return false;
        });
        // Focus asks for history, but showHistorySearch acts only while the field is empty.
        tv_search.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                showHistorySearch();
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
                // Runs on every setText from the key grids, so each key tap lands here. Empty text
                // restores history; from four characters on, every change searches again, e.g.
                // typing A, B, C, D searches at "ABCD" and a fifth key searches again with
                // "ABCDE".
                if (s.length() == 0) {
                    iv_clear.setVisibility(View.GONE);
                    showHistorySearch();
                } else if (s.length() > 0) {
                    iv_clear.setVisibility(View.VISIBLE);
                    if (s.length() >= 4) {
                        search();
                    }
                }
            }
        });
        // Both popups are built before history is shown; onClick, the province handler and
        // showPlateInputKeyboard dereference them.
        initCarNoPop();
        initProvincePopupWindow();
        showHistorySearch();
    }

    /**
     * Starts the remote lookup for the current plate, then puts the full keyword (province plus
     * plate) at the front of history if the plate part has four or more characters and the keyword
     * is not already stored.
     */
    private void search() {
        String keyword = getKeyword();
        if (keyword.length() > 0) {
            String history = mCache.getAsString(KeyConstant.getPlateMobileKey());
            // Missing history becomes "", so the split below yields one empty element instead of
            // failing on null.
            if (TextUtils.isEmpty(history)) {
                history = "";
            } else {
                history = mCache.getAsString(KeyConstant.getPlateMobileKey());
            }
            //搜索车牌
            searchVehicle();
            //更新本地搜索记录
            if (tv_search.getText().toString().trim().length() >= 4 && !Arrays.asList(history.split(";")).contains(keyword)) {
                // Typing searches on each key: the newest entry, which this keyword extends, is
                // the previous key's partial plate and is replaced rather than kept.
                String newest = history.split(";")[0];
                // The empty check matters because "" is a prefix of every keyword and substring(1)
                // of an empty history would throw. Example: history "沪ABCD;京XY12;", keyword
                // "沪ABCDE": the prefix matches, substring leaves "京XY12;", and the next line gives
                // "沪ABCDE;京XY12;".
                if (!newest.isEmpty() && keyword.startsWith(newest)) {
                    history = history.substring(newest.length() + 1);
                }
                history = keyword + ";" + history;
                String[] split = history.split(";");
                int num = 8;
                // When prepending makes nine entries, the last (oldest) is dropped and the rest
                // are rejoined with a trailing semicolon, leaving eight.
                if (split.length > num) {
                    List<String> asList = Arrays.asList(history.split(";"));
                    List<String> arrayList = new ArrayList<>(asList);
                    // remove(int) removes by index, here the final element.
                    arrayList.remove(asList.size() - 1);
                    StringBuilder stringBuilder = new StringBuilder();
                    for (String ss : arrayList) {
                        stringBuilder.append(ss).append(";");
                    }
                    mCache.put(KeyConstant.getPlateMobileKey(), stringBuilder.toString());
                } else {
                    mCache.put(KeyConstant.getPlateMobileKey(), history);
                }
            }
        }
    }

    /**
     * 加载省份键盘
     */
    public void initProvincePopupWindow() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams")
        View view = layoutInflater.inflate(R.layout.content_bottom_sheet, null);
        // Focusable and outside-touchable with a background drawable, so a tap outside the grid
        // can dismiss it.
        provincePopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        provincePopupWindow.setFocusable(true);
        provincePopupWindow.setOutsideTouchable(true);
        provincePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        GridView gridview = view.findViewById(R.id.gridview);
        MyGridAdapter gridviewAdapter;
        List<String> list = Arrays.asList(items);
        gridviewAdapter = new MyGridAdapter(this, R.layout.vehicle_gridview_text_item1, list);
        gridview.setAdapter(gridviewAdapter);
        // Choosing a province saves it, closes this grid and opens the plate keys; since the
        // keyword includes the province, a search is re-run when four or more plate characters are
        // already present.
        gridview.setOnItemClickListener((parent, view1, position, id) -> {
            tv_province.setText(items[position]);
            MyUtils.setAccountValue(UniqueKey.PROVINCE_RECORD, items[position]);
            provincePopupWindow.dismiss();
            showPlateInputKeyboard(true);
            if (tv_search.getText().toString().length() >= 4) {
                search();
            }
        });
    }

    /**
     * 加载车牌键盘
     */
    @SuppressLint("InflateParams")
    public void initCarNoPop() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.pop_car_no, null);
        // Same popup settings as the province grid; its two key grids and delete key all edit
        // car_no_sb and copy it into tv_search.
        car_no_pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        car_no_pop.setFocusable(true);
        car_no_pop.setOutsideTouchable(true);
        car_no_pop.setBackgroundDrawable(new BitmapDrawable());
        GridView gridview_car_no1 = view.findViewById(R.id.gridview_car_no1);
        gridview_car_no1.setAdapter(new ArrayAdapter<>(this, R.layout.vehicle_gridview_text_item, Arrays.asList(car_grid_1)));
        gridview_car_no1.setOnItemClickListener((parent, view1, position, id) -> {
            if (car_no_sb.length() >= passwordLength) {
                return;
            }
            car_no_sb.append(car_grid_1[position]);
            // setText fires afterTextChanged, so each accepted key can trigger a search.
            tv_search.setText(car_no_sb);
        });
        GridView gridview_car_no2 = view.findViewById(R.id.gridview_car_no2);
        gridview_car_no2.setAdapter(new ArrayAdapter<>(this, R.layout.vehicle_gridview_text_item, Arrays.asList(car_grid_2)));
        gridview_car_no2.setOnItemClickListener((parent, view12, position, id) -> {
            if (car_no_sb.length() >= passwordLength) {
                return;
            }
            car_no_sb.append(car_grid_2[position]);
            tv_search.setText(car_no_sb);
        });
        ImageView deleteBtn = view.findViewById(R.id.deleteBtn);
        deleteBtn.setOnClickListener(v -> {
            // On an empty buffer the text is still reset to the unchanged empty buffer.
            if (car_no_sb.length() > 0) {
                car_no_sb.deleteCharAt(car_no_sb.length() - 1);
            }
            tv_search.setText(car_no_sb);
        });
        car_no_pop.setAnimationStyle(R.style.MyPopupWindow_anim_style);
        // 当popWindow消失时，取消键盘
        car_no_pop.setOnDismissListener(() -> showPlateInputKeyboard(false));
    }

    /**
     * Shows the key popup at the bottom of the root view, offset upward by the popup's current
     * height; closing it also runs the dismiss listener set in initCarNoPop.
     */
    private void showPlateInputKeyboard(boolean isShow) {
        if (isShow) {
            car_no_pop.showAtLocation(root_layout.getRootView(), Gravity.BOTTOM, 0, car_no_pop.getHeight());
        } else {
            car_no_pop.dismiss();
        }
    }

    private String getKeyword() {
        // Province text plus the trimmed, upper-cased plate, e.g. "沪" and " abc1" give "沪ABC1";
        // used as the history entry and as the adapter key.
        return tv_province.getText() + tv_search.getText().toString().trim().toUpperCase();
    }

    /**
     * 查询车辆
     */
    private void searchVehicle() {
        // Unlike getKeyword, the request sends province and plate separately; under four plate
        // characters it only shows a toast.
        String province = tv_province.getText().toString();
        String keyword = tv_search.getText().toString().trim().toUpperCase();
        if (keyword.length() < 4) {
            ToastUtils.showShort("请至少输入四位车牌号");
            return;
        }
        CallApiUtils.requestMeasureVehicleList(this, province, keyword, history_flag, new ApiCallBack() {
            @Override
            public void onSuccess(Object data) {
                VehicleMeasureResponse obj = (VehicleMeasureResponse) data;
                // With plates, results replace the list and the empty layout is hidden; with null
                // data or no plates, the empty layout and a toast are shown. Both paths hide the
                // history header.
                if (obj.data != null && !obj.data.plates.isEmpty()) {
                    vehicleList = obj.data.plates;//搜索结果车牌列表
                    nativeVechicleList.clear();
                    for (String localPlate : obj.data.plates) {
                        nativeVechicleList.add(localPlate);
                    }
                    linear_top.setVisibility(View.GONE);
                    refreshAdapter(getKeyword());
                    ViewUtils.showEmtpyLayout(emptyLayout, false, ViewUtils.EmptyLayoutType.PLATE_SEARCH);
                } else {
                    ViewUtils.showEmtpyLayout(emptyLayout, true, ViewUtils.EmptyLayoutType.PLATE_SEARCH);
                    ToastUtils.showShort("没有搜索结果");
                    linear_top.setVisibility(View.GONE);
                }
            }

            // On failure the current list and empty layout stay as they were.
            @Override
            public void onFailed(String message) {
            }
        });
    }

    /**
     * Builds a new adapter for every result set; key is the full keyword passed to VehicleAdapter.
     */
    private void refreshAdapter(String key) {
        List<String> tempList = new ArrayList<>();
        for (int i = 0; i < vehicleList.size(); i++) {
            tempList.add(vehicleList.get(i));
        }
        flowAdapter = new VehicleAdapter(this, nativeVechicleList, tempList, 1, key);
        rv_common_vehicle.setAdapter(flowAdapter);
        flowAdapter.setItemClickListen(new VehicleAdapter.OnItemClickListen() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes vehicleList, so adapter order must match it. The tapped plate
                // moves to the front of history before being returned.
                updateLocalHistoryDate(vehicleList.get(position));
                setResult(101, new Intent().putExtra("vehicle", vehicleList.get(position)));
                finish();
            }
        });
    }

    /**
     * 显示本地记录
     */
    private void showHistorySearch() {
        // Only an empty field shows history; otherwise search results stay on screen.
        if (tv_search.getText().toString().equals("")) {
            tv_desc.setText("历史记录");
            tv_delete.setVisibility(View.VISIBLE);
            String history = mCache.getAsString(KeyConstant.getPlateMobileKey());
            initRecordsView(history);
            if (!TextUtils.isEmpty(history)) {
                linear_top.setVisibility(View.VISIBLE);
            } else {
                linear_top.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 去浏览记录
     */
    private void initRecordsView(String json) {
        // Parses the semicolon string into entries; split drops the trailing empty piece left by
        // the final semicolon, and empty input gives an empty list.
        if (!TextUtils.isEmpty(json)) {
            linear_top.setVisibility(View.VISIBLE);
        } else {
            linear_top.setVisibility(View.GONE);
        }
        String[] vechicles;
        if (TextUtils.isEmpty(json)) {
            vechicles = new String[0];
        } else {
            vechicles = json.split(";");
        }
        flowAdapter = new VehicleAdapter(this, Arrays.asList(vechicles), 1, true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(VehicleSearchActivity.this);
        DividerItemDecoration decoration = new DividerItemDecoration(VehicleSearchActivity.this, LinearLayout.VERTICAL);
        decoration.setDrawable(ContextCompat.getDrawable(VehicleSearchActivity.this, R.drawable.custom_divider));
        // This runs on every return to the empty field, so the divider is added only once to avoid
        // stacking decorations.
        if (rv_common_vehicle.getItemDecorationCount() == 0) {
            rv_common_vehicle.addItemDecoration(decoration);
        }
        rv_common_vehicle.setLayoutManager(linearLayoutManager);
        rv_common_vehicle.setAdapter(flowAdapter);
        // Taps move the entry to the front of history and return it to the caller; an exception
        // here is printed and the screen stays open.
        flowAdapter.setItemClickListen((view, position) -> {
            try {
                updateLocalHistoryDate(vechicles[position]);
                setResult(101, new Intent().putExtra("vehicle", vechicles[position]));
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * 更新本地数据
     */
    private void updateLocalHistoryDate(String entity) {
        // Puts entity at the front of history: a new entry is prepended and trimmed to eight as in
        // search, while an existing one is moved. Example: "A;B;C;" with entity "B" becomes
        // "B;A;C;".
        String vehicle = mCache.getAsString(KeyConstant.getPlateMobileKey());
        if (TextUtils.isEmpty(vehicle)) {
            vehicle = "";
        } else {
            vehicle = mCache.getAsString(KeyConstant.getPlateMobileKey());
        }
        if (!Arrays.asList(vehicle.split(";")).contains(entity)) {
            vehicle = entity + ";" + vehicle;
            String[] split = vehicle.split(";");
            int num = 8;
            if (split.length > num) {
                List<String> asList = Arrays.asList(vehicle.split(";"));
                List<String> arrayList = new ArrayList<>(asList);
                arrayList.remove(asList.size() - 1);
                StringBuilder stringBuilder = new StringBuilder();
                for (String ss : arrayList) {
                    stringBuilder.append(ss).append(";");
                }
                mCache.put(KeyConstant.getPlateMobileKey(), stringBuilder.toString());
            } else {
                mCache.put(KeyConstant.getPlateMobileKey(), vehicle);
            }
        } else {
            List<String> asList = Arrays.asList(vehicle.split(";"));
            List<String> arrayList = new ArrayList<>(asList);
            // remove(Object) removes the first matching entry before re-inserting it at index 0.
            arrayList.remove(entity);
            arrayList.add(0, entity);
            StringBuilder stringBuilder = new StringBuilder();
            for (String ss : arrayList) {
                stringBuilder.append(ss).append(";");
            }
            mCache.put(KeyConstant.getPlateMobileKey(), stringBuilder.toString());
        }
    }

    /**
     * Hides the system soft keyboard so only the custom plate grid is used for input.
     */
    private void hideSoft() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(tv_province.getWindowToken(), 0);
    }

    /**
     * Caches a grid cell's text view on the cell's tag, so recycled cells skip findViewById.
     */
    public static class ViewHolder1 {
        public TextView name;
    }

    /**
     * Inflates the given layout per cell and writes the item into its android.R.id.text1 view.
     */
    static class MyGridAdapter extends ArrayAdapter<String> {
        LayoutInflater inflater;
        List<String> clarray;
        Context context;
        int mSelectedItemPosition = -1;
        int Resource;

        public MyGridAdapter(Context context, int textViewResourceId, List<String> objects) {
            super(context, textViewResourceId, objects);
            clarray = objects;
            Resource = textViewResourceId;
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        public void setSelectedItemPosition(int position) {
            mSelectedItemPosition = position;
        }

        @Override
        public int getCount() {
            return clarray.size();
        }

        @Override
        public String getItem(int position) {
            return clarray.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder1 holder;
            // A recycled convertView already carries its holder from its first inflation.
            if (convertView == null) {
                convertView = inflater.inflate(Resource, null);
                holder = new ViewHolder1();
                holder.name = convertView.findViewById(android.R.id.text1);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder1) convertView.getTag();
            }
            holder.name.setText(clarray.get(position));
            return convertView;
        }

    }

    /**
     * xUtils routes clicks on these ids here; an id with no matching case does nothing.
     */
    @Event({R.id.tv_province, 2131297121, R.id.tv_delete, R.id.tv_search, 2131296618, R.id.iv_clear, R.id.tv_cancel, R.id.iv_back})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_clear:
                // The field mirrors car_no_sb, so deleting the field's length clears the whole
                // buffer before the field is emptied.
                car_no_sb.delete(0, tv_search.getText().toString().length());
                tv_search.setText("");
                ViewUtils.showEmtpyLayout(emptyLayout, false, ViewUtils.EmptyLayoutType.PLATE_SEARCH);
                break;
            case R.id.tv_search:
                // Tapping the plate field swaps the system keyboard for the custom grid.
                hideSoft();
                showPlateInputKeyboard(true);
                break;
            case R.id.tv_province:
                provincePopupWindow.showAtLocation(root_layout.getRootView(), Gravity.BOTTOM, 0, 0);
                break;
            case R.id.tv_cancel:
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_delete:
                // Stores an empty history and redraws an empty list, which also hides the history
                // header.
                mCache.put(KeyConstant.getPlateMobileKey(), "");
                initRecordsView("");
                break;

            default:
                break;
        }
    }

    private void onBackListener() {
        // The layout may have no back button; findViewById then returns null and no listener is
        // set.
        ImageView bt = findViewById(R.id.back);
        if (bt != null) {
            bt.setOnClickListener(view -> onBack());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and finishes the screen; all other keys get the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBack() {
        finish();
    }

}
