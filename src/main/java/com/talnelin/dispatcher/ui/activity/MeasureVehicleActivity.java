/*
 * Runs the vehicle carriage measurement screen, from plate entry through lookup, measuring and
 * photos to upload. The plate is built from a province grid plus a custom key popup that fills
 * car_no_sb. The tv_plate watcher then calls checkIsMeasured, which loads any existing record into
 * the tabs, dimension fields, photo slots and axle options. The dimension watchers recompute the
 * volume and ask the server for the settlement vehicle type. Photos come from the camera or
 * gallery through onActivityResult, which stores each one in the slot named by
 * current_id_card_index. submit validates by truckType and either POSTs a new measurement or PUTs
 * over the one identified by vehicle_measure_id.
 */
package com.talnelin.dispatcher.ui.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.adapter.AxleOptionAdapter;
import com.talnelin.dispatcher.adapter.SpaceItemDecoration;
import com.talnelin.dispatcher.bean.ExceptionItemBean;
import com.talnelin.dispatcher.bean.MeasureConfigResponse;
import com.talnelin.dispatcher.bean.OCRResponse;
import com.talnelin.dispatcher.bean.SimpleResponse;
import com.talnelin.dispatcher.bean.TruckMeasureResponse;
import com.talnelin.dispatcher.customview.MyGridLayoutManager;
import com.talnelin.dispatcher.logic.ApiCaller;
import com.talnelin.dispatcher.logic.HttpConstant;
import com.talnelin.dispatcher.logic.MyAsyncHttpClient;
import com.talnelin.dispatcher.logic.MyAsyncHttpResponseHandler;
import com.talnelin.dispatcher.logic.UniqueKey;
import com.talnelin.dispatcher.ui.PreviewActivity;
import com.talnelin.dispatcher.ui.base.BaseActivity;
import com.talnelin.dispatcher.ui.camera.ShootActivity;
import com.talnelin.dispatcher.util.ClassPathResource;
import com.talnelin.dispatcher.util.Compressor;
import com.talnelin.dispatcher.util.DialogUtil;
import com.talnelin.dispatcher.util.FileUtils;
import com.talnelin.dispatcher.util.ImagesUtils;
import com.talnelin.dispatcher.util.MyUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The layout comes from the ContentView annotation, and xUtils binds every ViewInject field to the
 * view with that id. The view fields are therefore only usable once injection has run, which
 * initPages relies on.
 */
@ContentView(R.layout.layout_measure_vehicle)
public class MeasureVehicleActivity extends BaseActivity {
    /**
     * Request codes that onActivityResult uses to tell a gallery pick apart from a ShootActivity
     * capture; both feed the same slot dispatch.
     */
    private static final int CODE_PICK_IMG = 1;
    private static final int CODE_TAKE_PHOTO = 2;
    private static final String TAG = "MeasureVehicle";
    @ViewInject(R.id.tv_province)
    private TextView tv_province;
    @ViewInject(R.id.gridview)
    GridView gridview;
    @ViewInject(R.id.tv_plate)
    TextView tv_plate;
    @ViewInject(R.id.tv_summit)
    TextView tv_summit;

    @ViewInject(R.id.iv_id_card_face)
    ImageView iv_id_card_face;
    @ViewInject(R.id.iv_id_card_back)
    ImageView iv_id_card_back;
    @ViewInject(R.id.iv_photo)
    ImageView iv_photo;

    @ViewInject(R.id.tv_desc_face)
    TextView tv_desc_face;
    @ViewInject(R.id.tv_mask_face)
    TextView tv_mask_face;

    @ViewInject(R.id.tv_desc_back)
    TextView tv_desc_back;
    @ViewInject(R.id.tv_mask_back)
    TextView tv_mask_back;

    @ViewInject(R.id.iv_vehicle_head)
    ImageView iv_vehicle_head;
    @ViewInject(R.id.tv_desc_head)
    TextView tv_desc_head;
    @ViewInject(R.id.tv_mask_head)
    TextView tv_mask_head;

    @ViewInject(R.id.tabs)
    RadioGroup tabs;
    @ViewInject(R.id.ll_top)
    LinearLayout llTop;
    @ViewInject(R.id.ll_center)
    LinearLayout llCenter;
    @ViewInject(R.id.ll_bottom)
    LinearLayout llBottom;

    @ViewInject(R.id.tab0)
    RadioButton tab0;
    @ViewInject(R.id.tab1)
    RadioButton tab1;
    @ViewInject(R.id.tab2)
    RadioButton tab2;

    ProgressDialog dlg;
    private Disposable compressDisposable;

    @ViewInject(R.id.et_vehicle_type)
    EditText et_vehicle_type;

    @ViewInject(R.id.et_length)
    private EditText et_length;
    @ViewInject(R.id.et_width)
    private EditText et_width;
    @ViewInject(R.id.et_height)
    private EditText et_height;
    @ViewInject(R.id.et_volume)
    private EditText et_volume;

    @ViewInject(R.id.ll_height)
    LinearLayout ll_height;

    @ViewInject(R.id.rg_high_hurdles_type)
    RadioGroup rg_high_hurdles_type;
    @ViewInject(R.id.ll_high_hurdles_type)
    LinearLayout ll_high_hurdles_type;
    @ViewInject(R.id.high_hurdles_type0)
    RadioButton high_hurdles_type0;
    @ViewInject(R.id.high_hurdles_type1)
    RadioButton high_hurdles_type1;
    @ViewInject(R.id.tv_truck_type)
    TextView tv_truck_type;
    @ViewInject(R.id.tv_tip)
    TextView tv_tip;
    @ViewInject(R.id.recyclerView)
    RecyclerView recyclerView;
    @ViewInject(R.id.ll_vehicle_head)
    LinearLayout ll_vehicle_head;
    @ViewInject(R.id.selectNewPower)
    RadioButton selectNewPower;

    private String truckType = "1";//车辆类型 1直发 2城配
    /**
     * Maximum number of plate characters after the province: 6 normally and 7 while selectNewPower
     * is checked. The key grids ignore presses once car_no_sb reaches it.
     */
    private int passwordLength = 0;
    /**
     * Set by onClick just before the photo popup opens, and read by onActivityResult to choose
     * where the result goes. Value 3 sends the image to plate OCR instead of a slot, and also
     * turns off the watermark in ShootActivity.
     */
    private int current_id_card_index = 1;//1车牌和测量仪照片 2车厢整体照片 3车牌识别 4车头车牌
    /**
     * Local file paths uploaded by submit. Each is filled by a capture, by a gallery pick, or by
     * saving a server photo to a file, and clearView resets each to an empty string.
     */
    private String id_card_front_path;
    private String id_card_back_path;
    private String id_head_path;

    private String imgPath0 = null;
    private String ocr_img_path;

    // 省份
    private final String[] items = {"京", "沪", "浙", "苏", "粤", "鲁", "晋", "冀", "豫", "川", "渝", "辽", "吉", "黑", "皖", "鄂", "湘", "赣",
            "闽", "陕", "甘", "宁", "蒙", "津", "贵", "云", "桂", "琼", "青", "新", "藏"};
    /**
     * Holds the plate characters after the province. Every key press or delete edits this buffer
     * and then copies it into tv_plate, so the buffer and tv_plate's text must stay equal; any
     * code that sets tv_plate directly also rewrites the buffer.
     */
    private final StringBuilder car_no_sb = new StringBuilder();

    /**
     * Key layouts for the plate popup, split over two grids. checkPlateInput only admits A to Z as
     * the first character, so digits and the two Chinese keys are accepted only after it.
     */
    private final String[] car_grid_1 = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "A", "B", "C", "D", "E", "F", "G", "H", "J", "K"};
    private final String[] car_grid_2 = {"L", "M", "N", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "挂", "超"};

    private PopupWindow car_no_pop;
    private PopupWindow normalPop;

    @ViewInject(R.id.view_switch)
    LinearLayout view_switch;

    /**
     * Tracks whether the province grid view_switch is visible; showView flips it, and the tv_plate
     * click resets it when it hides the grid.
     */
    private boolean tag;

    /**
     * An empty string means no carriage type has been chosen. The dimension watchers then do
     * nothing, and submit refuses truck types 1 and 3.
     */
    private String carriage_type = "";//车厢类型 1直发 2城配 3仓转城
    private String high_hurdles_type  = "";// 高栏板类型 1延时高栏板 2直接高栏板

    /**
     * Shared by the length, width and height fields. A leading "." typed into an empty field
     * becomes "0.". For example, with "99" typing "9" gives 999 and is kept, but a further "9"
     * makes 9999 > 999 and is dropped. Returning null accepts the edit unchanged, and returning ""
     * discards it.
     */
    InputFilter[] inputFilter = new InputFilter[]{
            (source, start, end, dest, dstart, dend) -> {
                //首位禁止输入小数点,可以用0.
                if (source.equals(".") && dest.toString().isEmpty()) {
                    return "0.";
                }
                // Once the text has a point followed by two digits, such as "12.34" where ".34"
                // has length 3, the edit is discarded.
                if (dest.toString().contains(".")) {
                    int index = dest.toString().indexOf(".");
                    String substring = dest.toString().substring(index);
                    //已经输入了两位小数则禁止输入数字
                    if (substring.length() >= 3) {
                        return "";
                    }
                }
                //如果输入的内容大于999则不允许输入
                String newString = dest.subSequence(0, dstart).toString()
                        + source.subSequence(start, end)
                        + dest.subSequence(dend, dest.length());
                if (!newString.isEmpty()) {
                    try {
                        double input = Double.parseDouble(newString);
                        if (input > 999) {
                            return "";
                        }
                    } catch (NumberFormatException e) {
                        return "";
                    }
                }
                return null;
            }
    };
    /**
     * Server rows keyed by carriage_type and high_hurdles_type, each with min_length, max_length
     * and default_height. The field stays null until getMeasureConfig or its bundled fallback
     * fills it, and until then the length watcher skips the automatic height.
     */
    private List<MeasureConfigResponse.MeasureConfig> truckHeightConfigs = null;

    /**
     * Copies of the length, width and height fields, written by their watchers. The volume
     * calculation, the type request and submit read these strings rather than the views.
     */
    private String vehicle_length = "";
    private String vehicle_width = "";
    private String vehicle_height = "";
    String vehicle_type = "";

    /**
     * An empty value makes submit POST a new measurement. A non-empty value, the auditing_id from
     * checkIsMeasured, makes it PUT to that record. clearView resets it.
     */
    private String vehicle_measure_id = "";

    @Override
    protected void initPages() {
        this.setTopTitle("方位测量");
        // Every change to the plate text, typed, deleted or set in code, is checked here. A plate
        // of the current mode's full length triggers the lookup, and anything shorter or longer
        // hides the form.
        tv_plate.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                String plate = tv_plate.getText().toString();
                if (fitsPlateMode(plate)) {
                    // 检测车辆是否已测量
                    checkIsMeasured();
                } else {
                    showEmptyView();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        MyGridAdapter mAdapter = new MyGridAdapter(this, R.layout.vehicle_gridview_text_item1, Arrays.asList(items));
        gridview.setAdapter(mAdapter);
        // Picking a province toggles view_switch through showView, which hides the grid when it is
        // open, and then opens the key popup. If six or more characters are already entered, the
        // plate is looked up again under the new province.
        gridview.setOnItemClickListener((adapterView, view, i, l) -> {
            tv_province.setText(items[i]);
            showView();
            showPlateInputKeyboard(true);
            if (tv_plate.getText().toString().length() >= 6) {
                checkIsMeasured();
            }
        });
        initPlateNumberInputView();
        initCarNoPop();
        initRadioGroup();
        initVehicleVolume();
        initNormalPop();
        initFromModifyViewAndDate();
        initRadioButton();
        // 查询车厢高度配置
        getMeasureConfig();
    }

    /**
     * Loads the carriage height table. A "1000" reply with a non-empty list is used as is. A
     * "1000" reply with an empty list, any other code, or a parse error falls back to the bundled
     * table. A "1000" reply with null data leaves truckHeightConfigs unchanged.
     */
    private void getMeasureConfig() {
        RequestParams params = new RequestParams();
        params.put("token", mgr.getVal(UniqueKey.TOKEN));
        ApiCaller.call(this, "v1/trucks/measure/configs", params, false, true, true, new ApiCaller.AHandler(this, false, null, null) {
            @Override
            protected void onOk(String json) {
                super.onOk(json);
                try {
                    MeasureConfigResponse response = JSON.parseObject(json, MeasureConfigResponse.class);
                    switch (response.code) {
                        case "1000":
                            if (response.data != null) {
                                if (!response.data.truck_height_configs.isEmpty()) {
                                    truckHeightConfigs = response.data.truck_height_configs;
                                } else {
                                    getDefaultMeasureConfig();
                                }
                            }
                            break;
                        default:
                            getDefaultMeasureConfig();
                            break;
                    }
                } catch (Exception e) {
                    getDefaultMeasureConfig();
                    Log.e(TAG, "getMeasureConfig e=" + e.getMessage());
                }
            }
        });
    }

    /***
     * 获取默认的车厢高度配置
     */
    private void getDefaultMeasureConfig() {
        // Reads the bundled measure_config.json through FileUtils and keeps its height rows. If
        // the file has no data block, truckHeightConfigs is left as it was.
        MeasureConfigResponse response = JSON.parseObject(FileUtils.readTestJson(mContext, "measure_config.json"), MeasureConfigResponse.class);
        if (response.data != null) {
            truckHeightConfigs = response.data.truck_height_configs;
        }
    }

    /**
     * Hides the truck-type label, the submit button and all three form sections, shows the tip,
     * and empties the list that backs the axle options.
     */
    private void showEmptyView() {
        tv_truck_type.setVisibility(View.GONE);
        tv_tip.setVisibility(View.VISIBLE);
        tv_summit.setVisibility(View.GONE);
        llTop.setVisibility(View.GONE);
        llCenter.setVisibility(View.GONE);
        llBottom.setVisibility(View.GONE);
        axleList.clear();
    }

    private void initRadioButton() {
        // The listener returns true, so the RadioButton's own click handling never runs and the
        // button is toggled here on finger-up instead. This is what allows a checked RadioButton
        // to be unchecked by a tap. Unchecking drops the limit to 6 and clears the plate, which
        // hides the form through the watcher. Checking only raises the limit to 7 and keeps what
        // was typed.
        selectNewPower.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (selectNewPower.isChecked()) {
                    selectNewPower.setChecked(false);
                    setPasswordLength(6);
                    car_no_sb.delete(0, car_no_sb.length());
                    tv_plate.setText("");
                } else {
                    selectNewPower.setChecked(true);
                    setPasswordLength(7);
                }
            }
            return true;
        });
    }

    private void initFromModifyViewAndDate() {
        // The "plate" extra includes the province character. Plates of four or fewer characters
        // are ignored entirely, and the fields stay at their defaults.
        String plate = getIntent().getStringExtra("plate");
        boolean canModifyPlate = getIntent().getBooleanExtra("canModifyPlate", false);
        if (!TextUtils.isEmpty(plate) && plate.length() > 4) {
            tv_province.setText(plate.substring(0, 1));
            tv_plate.setText(plate.substring(1));
            // Evaluated right after setText and before the new-energy switch below, so it records
            // whether the watcher already started a lookup. For an 8-character plate, 7 characters
            // arrive while the limit is still 6, so this is false.
            boolean lookedUp = fitsPlateMode(plate.substring(1));
            // Seeds the key buffer so that popup edits continue from the preset plate instead of
            // starting a new one.
            car_no_sb.append(plate.substring(1));
            // Province plus 7 characters gives 8, which puts the screen in new-energy mode with
            // the limit raised to 7.
            if (plate.length() == 8) {
                selectNewPower.setChecked(true);
                setPasswordLength(7);
            }
            if (!canModifyPlate) {//外部跳转过来的车牌号不可修改
                tv_province.setEnabled(false);
                tv_plate.setEnabled(false);
                // iv_photo is locked together with the plate fields, so plate OCR cannot replace a
                // fixed plate.
                iv_photo.setEnabled(false);
            } else {
                tv_province.setEnabled(true);
                tv_plate.setEnabled(true);
                iv_photo.setEnabled(true);
            }
            // Called explicitly only when the watcher skipped the plate, such as a 7-character
            // new-energy plate set while the length limit was still 6.
            if (!lookedUp) {
                checkIsMeasured();
            }
        }
    }

    private void initNormalPop() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_normal, null);

        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. Focusable, outside-touchable and a
        // background together let a touch outside close the popup.
        normalPop = new PopupWindow(contentView, -1, -2);
        normalPop.setFocusable(true);
        normalPop.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.frame_30_transparent));
        normalPop.setBackgroundDrawable(dw);

        // Undoes the 0.6 dimming that showNormalPop applied when the popup opened.
        normalPop.setOnDismissListener(() -> {
            if (!normalPop.isShowing()) {
                darkenBackground(1f);
            }
        });

        TextView tv_pop_cancle = (TextView) contentView.findViewById(R.id.tv_pop_cancle);
        TextView tv_pop_one = (TextView) contentView.findViewById(R.id.tv_pop_one);
        TextView tv_pop_two = (TextView) contentView.findViewById(R.id.tv_pop_two);

        tv_pop_cancle.setOnClickListener(v -> normalPop.dismiss());
        tv_pop_one.setOnClickListener(v -> {// 手机拍照
            MyUtils.checkBasePermission();
            // 检测存储空间
            if (!FileUtils.externalMemoryAvailable() && (FileUtils.getAvailableInternalMemorySize() / (1024 * 1024) < 20)) {
                Log.d("TAG", "拍照时手机内存不足20M");
                toastCenter("手机内存不足不能拍照");
                return;
            }
            // Without camera permission no activity starts, but the popup is still dismissed
            // below.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                Intent intent_normal = new Intent(mContext, ShootActivity.class);
                intent_normal.putExtra("type", 257);
                if (current_id_card_index == 3) {/* 车牌识别不需要加水印 */
                    intent_normal.putExtra("show_watermark", false);
                }
                startActivityForResult(intent_normal, CODE_TAKE_PHOTO);
            }
            normalPop.dismiss();
        });
        tv_pop_two.setOnClickListener(v -> {// 相册选择
            // The chosen image comes back through onActivityResult under CODE_PICK_IMG.
            pickAPicture();
            normalPop.dismiss();
        });
        normalPop.setAnimationStyle(R.style.MyPopupWindow_anim_style);
    }

    private void pickAPicture() {
        ImagesUtils.pickAPicture(this, null, CODE_PICK_IMG);
    }

    /***
     * 体积计算
     */
    private void initVehicleVolume() {
        // All three fields share one filter array, so they follow the same range and decimal
        // rules.
        et_length.setFilters(inputFilter);
        et_width.setFilters(inputFilter);
        et_height.setFilters(inputFilter);

        et_length.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                vehicle_length = editable.toString();
                if (vehicle_length.isEmpty()) {
                    return;
                }
                if (carriage_type.equals("1") || carriage_type.equals("2") || carriage_type.equals("3")) {
                    // Only city carriages (2) and warehouse-to-city carriages (3) take their
                    // height from the table; for direct carriages (1) the height is typed by hand.
                    // Setting et_height fires the height watcher, which updates vehicle_height
                    // before the volume block below reads it. Rows are parsed with
                    // Double.parseDouble on each length.
                    if (carriage_type.equals("2")) {
                        // 城配车
                        // 高栏板车
                        if (truckHeightConfigs != null) {
                            // For city carriages the height row depends on the hurdle type, so no
                            // height is filled until one is picked.
                            if (TextUtils.isEmpty(high_hurdles_type)) {
                                return;
                            }
                            if (high_hurdles_type.equals("1")) {
                                // 延时高栏板
                                for (MeasureConfigResponse.MeasureConfig config : truckHeightConfigs) {
                                    if (config.carriage_type.equals("2") && config.high_hurdles_type.equals("1")) {
                                        // The exclusive test and then the inclusive one together
                                        // match min_length ≤ length ≤ max_length. For example,
                                        // with a row 4.2 to 5.2, a length of 4.2 matches only the
                                        // second test and still gets the default height.
                                        if (Double.parseDouble(config.min_length) < Double.parseDouble(vehicle_length) &&
                                                Double.parseDouble(config.max_length) > Double.parseDouble(vehicle_length)){
                                            et_height.setText(config.default_height);
                                            et_height.setEnabled(false);
                                        }
                                        if (Double.parseDouble(config.min_length) <= Double.parseDouble(vehicle_length) &&
                                                Double.parseDouble(config.max_length) >= Double.parseDouble(vehicle_length)){
                                            et_height.setText(config.default_height);
                                            et_height.setEnabled(false);
                                        }
                                    }
                                }
                            } else if (high_hurdles_type.equals("2")) {
                                // 直接高栏板
                                for (MeasureConfigResponse.MeasureConfig config : truckHeightConfigs) {
                                    if (config.carriage_type.equals("2") && config.high_hurdles_type.equals("2")) {
                                        // Here the range is open at the bottom and closed at the
                                        // top. With a row 4.2 to 5.2 and default 2.3, length 5.2
                                        // sets height 2.3 and locks the field, but length 4.2
                                        // matches nothing and the height stays as it was.
                                        if (Double.parseDouble(config.min_length) < Double.parseDouble(vehicle_length) &&
                                                Double.parseDouble(config.max_length) >= Double.parseDouble(vehicle_length)){
                                            et_height.setText(config.default_height);
                                            et_height.setEnabled(false);
                                        }
                                    }
                                }
                            }
                        }
                    } else if (carriage_type.equals("3")) {
                        // 仓转城
                        if (truckHeightConfigs != null) {
                            for (MeasureConfigResponse.MeasureConfig config : truckHeightConfigs) {
                                // Warehouse-to-city rows carry no hurdle type, so only rows whose
                                // high_hurdles_type is null are used, with the same half-open
                                // length range.
                                if (config.carriage_type.equals("3") && config.high_hurdles_type == null) {
                                    if (Double.parseDouble(config.min_length) < Double.parseDouble(vehicle_length) &&
                                            Double.parseDouble(config.max_length) >= Double.parseDouble(vehicle_length)){
                                        et_height.setText(config.default_height);
                                        et_height.setEnabled(false);
                                    }
                                }
                            }
                        }
                    }

                    // The volume is the exact BigDecimal product, rounded half-up to a whole
                    // number. For example, 4.2 × 2.1 × 2.3 = 20.286 shows as "20".
                    if (ClassPathResource.isAmount(vehicle_width) && ClassPathResource.isAmount(vehicle_length) && ClassPathResource.isAmount(vehicle_height)) {
                        BigDecimal bigDecimal_length;
                        BigDecimal bigDecimal_width;
                        BigDecimal bigDecimal_height;
                        bigDecimal_length = new BigDecimal(vehicle_length);
                        bigDecimal_width = new BigDecimal(vehicle_width);
                        bigDecimal_height = new BigDecimal(vehicle_height);
                        et_volume.setText(bigDecimal_length.multiply(bigDecimal_width).multiply(bigDecimal_height).setScale(0, RoundingMode.HALF_UP).toString());
                        // 根据长款高拿车辆类型
                        new Handler().postDelayed(() -> {
                            getSettlementVehicleType(vehicle_length, vehicle_width, vehicle_height);
                        },500);
                    } else {
                        et_volume.setText("");
                    }
                    if (vehicle_length.isEmpty()) {
                        et_volume.setText("");
                    }
                }
            }
        });
        et_width.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                vehicle_width = editable.toString();
                if (vehicle_width.isEmpty()) {
                    return;
                }
                if (carriage_type.equals("1") || carriage_type.equals("2") || carriage_type.equals("3")) {
                    if (ClassPathResource.isAmount(vehicle_width) && ClassPathResource.isAmount(vehicle_length) && ClassPathResource.isAmount(vehicle_height)) {
                        BigDecimal bigDecimal_length;
                        BigDecimal bigDecimal_width;
                        BigDecimal bigDecimal_height;
                        bigDecimal_length = new BigDecimal(vehicle_length);
                        bigDecimal_width = new BigDecimal(vehicle_width);
                        bigDecimal_height = new BigDecimal(vehicle_height);
                        et_volume.setText(bigDecimal_length.multiply(bigDecimal_width).multiply(bigDecimal_height).setScale(0, RoundingMode.HALF_UP).toString());
                        // 根据长款高拿车辆类型
                        new Handler().postDelayed(() -> {
                            getSettlementVehicleType(vehicle_length, vehicle_width, vehicle_height);
                        },500);
                    } else {
                        et_volume.setText("");
                    }
                    if (vehicle_width.isEmpty()) {
                        et_volume.setText("");
                    }
                }

            }
        });
        et_height.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                vehicle_height = editable.toString();
                if (vehicle_height.isEmpty()) {
                    return;
                }
                if (carriage_type.equals("1") || carriage_type.equals("2") || carriage_type.equals("3")) {
                    if (ClassPathResource.isAmount(vehicle_width) && ClassPathResource.isAmount(vehicle_length) && ClassPathResource.isAmount(vehicle_height)) {
                        BigDecimal bigDecimal_length;
                        BigDecimal bigDecimal_width;
                        BigDecimal bigDecimal_height;
                        bigDecimal_length = new BigDecimal(vehicle_length);
                        bigDecimal_width = new BigDecimal(vehicle_width);
                        bigDecimal_height = new BigDecimal(vehicle_height);
                        et_volume.setText(bigDecimal_length.multiply(bigDecimal_width).multiply(bigDecimal_height).setScale(0, RoundingMode.HALF_UP).toString());
                        // 根据长款高拿车辆类型
                        new Handler().postDelayed(() -> {
                            getSettlementVehicleType(vehicle_length, vehicle_width, vehicle_height);
                        },500);
                    } else {
                        et_volume.setText("");
                    }
                    if (vehicle_height.isEmpty()) {
                        et_volume.setText("");
                    }
                }
            }
        });
    }

    private void getSettlementVehicleType(String length, String width, String height) {
        // All three dimensions are required. Each one goes through BigDecimal to double, so "4.20"
        // is sent as "4.2" and "5" as "5.0". The plate is read from the views when the request is
        // built.
        if (TextUtils.isEmpty(length) || TextUtils.isEmpty(width) || TextUtils.isEmpty(height)) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("token", mgr.getVal(UniqueKey.TOKEN));
        params.put("plate", tv_province.getText().toString() + tv_plate.getText().toString());
        params.put("carriage_type", carriage_type);
        params.put("inside_length", "" + (new BigDecimal(length).doubleValue()));
        params.put("inside_width", "" + (new BigDecimal(width).doubleValue()));
        params.put("inside_height", "" + (new BigDecimal(height).doubleValue()));
        ApiCaller.call(MeasureVehicleActivity.this, "v1/trucks/type", params, false, true, true, new ApiCaller.AHandler(this, false, null, null) {
            @Override
            protected void onOk(String json) {
                super.onOk(json);
                try {
                    SimpleResponse response = JSON.parseObject(json, SimpleResponse.class);
                    switch (response.code) {
                        // Only a non-empty type is shown. An empty one still clears vehicle_type,
                        // which makes submit refuse until a later reply supplies one.
                        case "1000":
                            if (response.data != null) {
                                vehicle_type = response.data.vehicle_type;
                                if (!TextUtils.isEmpty(vehicle_type)) {
                                    et_vehicle_type.setText(vehicle_type);
                                }
                            }
                            break;
                        // Codes 1101 and 1103 go through setAlias and then a dialog whose button
                        // calls exit.
                        case "1101":
                        case "1103":
                            setAlias("dddddd");
                            DialogUtil.inform(MeasureVehicleActivity.this, response.errmsg, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    exit();
                                }
                            });
                            break;
                        default:
                            // On any other code the type is cleared when the dialog is confirmed,
                            // so submit stays blocked until new dimensions bring back a valid
                            // type.
                            DialogUtil.inform(MeasureVehicleActivity.this, response.errmsg, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    vehicle_type = "";
                                    et_vehicle_type.setText(vehicle_type);
                                }
                            });
                            break;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "getSettlementVehicleType e=" + e.getMessage());
                }
            }
        });
    }

    /**
     * Whether a plate, province left out, has the length of the current mode, so that tv_plate's
     * watcher looks it up.
     */
    private boolean fitsPlateMode(String plate) {
        // For example, 6 characters without new-energy gives true, 7 without gives false, and 7
        // with new-energy gives true.
        return (plate.length() == 6 && !selectNewPower.isChecked()) || (plate.length() == 7 && selectNewPower.isChecked());
    }

    private void checkIsMeasured() {
        RequestParams params = new RequestParams();
        params.put("token", mgr.getVal(UniqueKey.TOKEN));
        // The plate is captured once, so the dialogs below name the plate that was actually looked
        // up even if the fields change while the request is running.
        String tempPlate = tv_province.getText().toString() + tv_plate.getText().toString();
        params.put("plate", tempPlate);
        ApiCaller.call(this, "v2/truck/measure", params, false, true, true, new ApiCaller.AHandler(this, false, null, null) {
            @Override
            protected void onOk(String json) {
                super.onOk(json);
                try {
                    TruckMeasureResponse response = JSON.parseObject(json, TruckMeasureResponse.class);
                    switch (response.code) {
                        // Only "1000" continues to fill the form. "1604" and "1603" wipe the form
                        // before showing their message, while other codes only show errmsg and
                        // leave the form as it was.
                        case "1000":
                            break;
                        case "1101":
                        case "1103":
                            setAlias("dddddd");
                            DialogUtil.inform(MeasureVehicleActivity.this, response.errmsg, (dialog, which) ->
                                    exit());
                            return;
                        case "1604":// 车辆已测量
                            clearView();
                            showDialog("【" + tempPlate + "】方位已测量");
                            return;
                        case "1603":// 信息不存在
                            clearView();
                            showDialog("【" + tempPlate + "】信息不存在");
                            return;
                        default:
                            showDialog(response.errmsg);
                            return;
                    }
                    if (response.data == null) {
                        return;
                    }
                    carriage_type = response.data.carriage_type;// 车厢类型，1：直发厢车；2：城配厢车;3:仓转城厢车
                    high_hurdles_type = response.data.high_hurdles_type; // 高栏板车类型，1：延时高栏板车;2：直接高栏板车

                    // The order matters. checkTab and checkHighHurdlesType both call clearInput,
                    // so they must run before the dimensions are written or those would be wiped.
                    // For example, carriage_type "2" becomes tab index 1. A non-numeric value
                    // throws here, the catch below handles it, and the rest of the form, axles
                    // included, is skipped.
                    try {
                        // 设置车厢类型
                        if (!TextUtils.isEmpty(carriage_type) && Integer.parseInt(carriage_type) >= 1) {
                            checkTab(Integer.parseInt(carriage_type) - 1);
                        }
                        // 设置高栏板车类型
                        if (!TextUtils.isEmpty(high_hurdles_type) && Integer.parseInt(high_hurdles_type) >= 1) {
                            checkHighHurdlesType(Integer.parseInt(high_hurdles_type) - 1);
                        }

                        // 设置车厢长
                        if (!TextUtils.isEmpty(response.data.inside_length)) {
                            // Setting length fires its watcher, which may fill the height from the
                            // table. A server height written below then overrides that value.
                            et_length.setText(response.data.inside_length);
                        }

                        // 设置车厢宽
                        if (!TextUtils.isEmpty(response.data.inside_width)) {
                            et_width.setText(response.data.inside_width);
                        }

                        // 设置车厢高
                        if (!TextUtils.isEmpty(response.data.inside_height) && !"None".equals(response.data.inside_height)) {
                            et_height.setText(response.data.inside_height);
                        }

                        // 设置车厢方位
                        if (!TextUtils.isEmpty(response.data.inside_volume)) {
                            // The server volume overwrites whatever the watchers computed from the
                            // fields just set.
                            et_volume.setText(response.data.inside_volume);
                        }

                        // 方位测量ID 车辆不为空，修改车辆信息
                        if (!TextUtils.isEmpty(response.data.auditing_id)) {
                            vehicle_measure_id = response.data.auditing_id;
                        }

                        // Types 1 and 3 show the dimension and two-photo sections, and type 2
                        // shows only the vehicle-head photo. If truck_type is empty, truckType
                        // keeps its previous value and the sections stay as they were.
                        if (!TextUtils.isEmpty(response.data.truck_type)) {
                            truckType = response.data.truck_type;

                            tv_truck_type.setVisibility(View.VISIBLE);
                            tv_truck_type.setText(MyUtils.getName(truckType));

                            tv_tip.setVisibility(View.GONE);
                            tv_summit.setVisibility(View.VISIBLE);

                            if (truckType.equals("1") || truckType.equals("3")) {
                                llTop.setVisibility(View.VISIBLE);
                                llCenter.setVisibility(View.VISIBLE);
                                ll_vehicle_head.setVisibility(View.GONE);
                                llBottom.setVisibility(View.VISIBLE);
                            } else if (truckType.equals("2")) {
                                llTop.setVisibility(View.GONE);
                                llCenter.setVisibility(View.VISIBLE);
                                ll_vehicle_head.setVisibility(View.VISIBLE);
                                llBottom.setVisibility(View.GONE);
                            }
                        }

                        if (!TextUtils.isEmpty(response.data.photo_urls)) {
                            // photo_urls is split on ";". For truck types 1 and 3 entry 0 is the
                            // plate-and-meter photo and entry 1 is the whole carriage. With fewer
                            // than two entries the carriage photo is left empty.
                            if (truckType.equals("1") || truckType.equals("3")) {
                                // id_card_front_path
                                Glide.with(MeasureVehicleActivity.this).load(response.data.photo_urls.split(";")[0]).placeholder(R.drawable.bg_f5_radius2).into(iv_id_card_face);
                                // The second load saves the downloaded image to a file so submit
                                // can upload it as a local path. The path is set only when that
                                // download completes, so submitting earlier fails the photo check.
                                Glide.with(MeasureVehicleActivity.this)
                                        .asBitmap()
                                        .load(response.data.photo_urls.split(";")[0])
                                        .into(new SimpleTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                                try {
                                                    File file = ImagesUtils.saveFile(bitmap);
                                                    id_card_front_path = file.getAbsolutePath();
                                                } catch (IOException e) {
                                                    Log.e(TAG, "onResourceReady: " + e.getMessage());
                                                }
                                            }
                                        });
                                // Tag 2 marks the slot as filled, so a tap on the image previews
                                // it instead of starting a new capture.
                                iv_id_card_face.setTag(R.id.bt_tag, 2);
                                tv_desc_face.setVisibility(View.GONE);
                                tv_mask_face.setVisibility(View.VISIBLE);

                                // id_card_back_path
                                if (response.data.photo_urls.split(";").length > 1) {
                                    Glide.with(MeasureVehicleActivity.this).load(response.data.photo_urls.split(";")[1]).placeholder(R.drawable.bg_f5_radius2).into(iv_id_card_back);
                                    Glide.with(MeasureVehicleActivity.this)
                                            .asBitmap()
                                            .load(response.data.photo_urls.split(";")[1])
                                            .into(new SimpleTarget<Bitmap>() {
                                                @Override
                                                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                                    try {
                                                        File file = ImagesUtils.saveFile(bitmap);
                                                        id_card_back_path = file.getAbsolutePath();
                                                    } catch (IOException e) {
                                                        Log.e(TAG, "onResourceReady: " + e.getMessage());
                                                    }
                                                }
                                            });
                                    iv_id_card_back.setTag(R.id.bt_tag, 2);
                                    tv_desc_back.setVisibility(View.GONE);
                                    tv_mask_back.setVisibility(View.VISIBLE);
                                }
                            } else if (truckType.equals("2")) {
                                // id_head_path
                                Glide.with(MeasureVehicleActivity.this).load(response.data.photo_urls.split(";")[0]).placeholder(R.drawable.bg_f5_radius2).into(iv_vehicle_head);
                                Glide.with(MeasureVehicleActivity.this)
                                        .asBitmap()
                                        .load(response.data.photo_urls.split(";")[0])
                                        .into(new SimpleTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                                try {
                                                    File file = ImagesUtils.saveFile(bitmap);
                                                    id_head_path = file.getAbsolutePath();
                                                } catch (IOException e) {
                                                    Log.e(TAG, "onResourceReady: " + e.getMessage());
                                                }
                                            }
                                        });
                                iv_vehicle_head.setTag(R.id.bt_tag, 2);
                                tv_desc_head.setVisibility(View.GONE);
                                tv_mask_head.setVisibility(View.VISIBLE);
                            }
                        }
                        // Runs last inside the inner try, so any failure above leaves the axle
                        // options unbuilt.
                        initAxleOption(response.data.axle_options, response.data.axle_num);
                    } catch (Exception e) {
                        Log.e(TAG, "onResponse: " + e.getMessage());
                    }
                } catch (Exception e) {
                    Log.e(TAG, "data parse error: " + e.getMessage());
                }

            }
        });
    }

    /**
     * The beans behind the axle grid. showEmptyView and initAxleOption both clear it in place.
     */
    private List<ExceptionItemBean> axleList = new ArrayList<>();
    private AxleOptionAdapter axleAdapter;
    private SpaceItemDecoration spaceItemDecoration;

    /**
     * Builds one option per entry and preselects the one equal to axle_num. For example, options
     * ["2","3","4"] with axle_num "3" give three cells with the "3" cell selected. A null options
     * list throws, and the exception is caught in checkIsMeasured.
     */
    private void initAxleOption(List<String> axle_options, String axle_num) {
        axleList.clear();
        for (String axle_option : axle_options) {
            ExceptionItemBean bean = new ExceptionItemBean();
            bean.code = axle_option;
            bean.name = axle_option + "轴";
            bean.isSelected = !TextUtils.isEmpty(axle_num) && axle_option.equals(axle_num);
            axleList.add(bean);
        }
        // A new adapter and decoration are made on every lookup. The old decoration is removed
        // first so spacing does not pile up over repeated lookups.
        axleAdapter = new AxleOptionAdapter(mContext, axleList);
        recyclerView.setLayoutManager(new MyGridLayoutManager(mContext, 4));
        if (spaceItemDecoration != null) {
            recyclerView.removeItemDecoration(spaceItemDecoration);
        }
        int space = MyUtils.dip2px(mContext, 10);
        spaceItemDecoration = new SpaceItemDecoration(space, MyUtils.dip2px(mContext, 12));
        recyclerView.addItemDecoration(spaceItemDecoration);
        recyclerView.setAdapter(axleAdapter);
        // Tapping a cell hands the position to the adapter. submit later reads isSelect and
        // getSelectCode from this same adapter.
        axleAdapter.setOnItemClickListener((adapter, view, position) ->
                axleAdapter.setSelect(position));
    }

    /**
     * An information-only dialog whose button does nothing besides closing it.
     */
    private void showDialog(String msg) {
        DialogUtil.inform(this, msg, (dialog, which) -> {
        });
    }

    private void initRadioGroup() {
        // Maps the tab ids to positions 0 to 2. Every tab change clears the dimensions through
        // checkTab.
        tabs.setOnCheckedChangeListener((radioGroup, i) -> {
            switch (i) {
                case R.id.tab0:
                    checkTab(0);
                    break;
                case R.id.tab1:
                    checkTab(1);
                    break;
                case R.id.tab2:
                    checkTab(2);
                    break;
                default:
                    break;
            }
        });

        rg_high_hurdles_type.setOnCheckedChangeListener((radioGroup, i) -> {
            switch (i) {
                case R.id.high_hurdles_type0:
                    checkHighHurdlesType(0);

                    break;
                case R.id.high_hurdles_type1:
                    checkHighHurdlesType(1);
                    break;
                default:
                    break;
            }
        });
    }

    /***
     * 清除所有方位数据
     */
    private void clearView() {
        // Resets the tab styles, dimensions and all three photo slots, setting tag 0 so a tap
        // starts a new capture. It also clears the carriage type and the measure id, so the next
        // submit creates a new record, and finishes by hiding the form.
        tab0.setBackgroundResource(R.drawable.bg_grey_radius_unselect);
        tab0.setTextColor(ContextCompat.getColor(mContext, R.color.color44));
        tab1.setBackgroundResource(R.drawable.bg_grey_radius_unselect);
        tab1.setTextColor(ContextCompat.getColor(mContext, R.color.color44));
        tab2.setBackgroundResource(R.drawable.bg_grey_radius_unselect);
        tab2.setTextColor(ContextCompat.getColor(mContext, R.color.color44));
        ll_height.setVisibility(View.VISIBLE);

        clearInput();

        id_card_front_path = "";
        iv_id_card_face.setImageResource(R.drawable.bg_f5_radius2);
        iv_id_card_face.setTag(R.id.bt_tag, 0);
        tv_desc_face.setVisibility(View.VISIBLE);
        tv_mask_face.setVisibility(View.GONE);

        id_card_back_path = "";
        iv_id_card_back.setImageResource(R.drawable.bg_f5_radius2);
        iv_id_card_back.setTag(R.id.bt_tag, 0);
        tv_desc_back.setVisibility(View.VISIBLE);
        tv_mask_back.setVisibility(View.GONE);

        id_head_path = "";
        iv_vehicle_head.setImageResource(R.drawable.bg_f5_radius2);
        iv_vehicle_head.setTag(R.id.bt_tag, 0);
        tv_desc_head.setVisibility(View.VISIBLE);
        tv_mask_head.setVisibility(View.GONE);

        // 重置车厢类型
        carriage_type = "";

        vehicle_measure_id = "";

        showEmptyView();
    }

    /***
     * 高栏板类型切换
     * @param position 0延时高栏板 1直接高栏板
     */
    private void checkHighHurdlesType(int position) {
        // Both branches call clearInput, so changing the hurdle type discards the entered
        // dimensions and the height is looked up again once a length is typed.
        switch (position) {
            case 0:
                high_hurdles_type0.setBackgroundResource(R.drawable.bg_blue_radius_select);
                high_hurdles_type0.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                high_hurdles_type1.setBackgroundResource(R.drawable.bg_grey_radius_unselect);
                high_hurdles_type1.setTextColor(ContextCompat.getColor(mContext, R.color.color44));

                high_hurdles_type = "1";// 高栏板车类型，1：延时高栏板车;2：直接高栏板车
                clearInput();
                break;
            case 1:
                high_hurdles_type0.setBackgroundResource(R.drawable.bg_grey_radius_unselect);
                high_hurdles_type0.setTextColor(ContextCompat.getColor(mContext, R.color.color44));
                high_hurdles_type1.setBackgroundResource(R.drawable.bg_blue_radius_select);
                high_hurdles_type1.setTextColor(ContextCompat.getColor(mContext, R.color.white));

                high_hurdles_type = "2";// 高栏板车类型，1：延时高栏板车;2：直接高栏板车
                clearInput();
                break;
            default:
                break;
        }
    }

    /***
     * 厢车类型切换
     * @param position 0直发车 1城配车 2仓转城
     */
    private void checkTab(int position) {
        // Each branch calls clearInput before setting et_height, because clearInput re-enables the
        // field. City and warehouse-to-city tabs then lock it again, so their height can only come
        // from the table or the server.
        if (position == 0) {
            tab0.setBackgroundResource(R.drawable.bg_blue_radius_select);
            tab0.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            tab1.setBackgroundResource(R.drawable.bg_grey_radius_unselect);
            tab1.setTextColor(ContextCompat.getColor(mContext, R.color.color44));

            tab2.setBackgroundResource(R.drawable.bg_grey_radius_unselect);
            tab2.setTextColor(ContextCompat.getColor(mContext, R.color.color44));

            ll_height.setVisibility(View.VISIBLE);
            ll_high_hurdles_type.setVisibility(View.GONE);

            clearInput();

            et_height.setHint("请输入");
            et_height.setEnabled(true);
        } else if (position == 1) {
            tab0.setBackgroundResource(R.drawable.bg_grey_radius_unselect);
            tab0.setTextColor(ContextCompat.getColor(mContext, R.color.color44));
            tab1.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            tab1.setBackgroundResource(R.drawable.bg_blue_radius_select);

            tab2.setBackgroundResource(R.drawable.bg_grey_radius_unselect);
            tab2.setTextColor(ContextCompat.getColor(mContext, R.color.color44));

            ll_height.setVisibility(View.VISIBLE);
            ll_high_hurdles_type.setVisibility(View.VISIBLE);

            clearInput();

            et_height.setHint("自动带出");
            et_height.setEnabled(false);
        } else if (position == 2) {
            tab0.setBackgroundResource(R.drawable.bg_grey_radius_unselect);
            tab0.setTextColor(ContextCompat.getColor(mContext, R.color.color44));
            tab1.setBackgroundResource(R.drawable.bg_grey_radius_unselect);
            tab1.setTextColor(ContextCompat.getColor(mContext, R.color.color44));

            tab2.setBackgroundResource(R.drawable.bg_blue_radius_select);
            tab2.setTextColor(ContextCompat.getColor(mContext, R.color.white));

            ll_height.setVisibility(View.VISIBLE);
            ll_high_hurdles_type.setVisibility(View.GONE);

            clearInput();

            et_height.setHint("自动带出");
            et_height.setEnabled(false);
        }

        // Stores the type as a 1-based string; for example, position 1 is stored as "2".
        carriage_type = "" + (position + 1);// 车厢类型
    }

    /***
     * 清除输入框输入内容
     */
    private void clearInput() {

        // The fields are reset before the views, so the watchers fired by setText("") return at
        // once on the empty text. Clearing vehicle_type makes submit require a new type lookup.
        vehicle_length = "";
        vehicle_width = "";
        vehicle_height = "";
        et_length.setText("");
        et_width.setText(vehicle_width);
        et_height.setText(vehicle_height);
        et_volume.setText("");

        et_vehicle_type.setText(""); //车辆类型
        vehicle_type = "";

        et_height.setEnabled(true);//默认高度可以编辑
    }

    /**
     * Builds the plate key popup once; initPages creates it before any code shows it.
     */
    public void initCarNoPop() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = layoutInflater.inflate(R.layout.pop_car_no, null);

        car_no_pop = new PopupWindow(contentView, -1, -2);
        car_no_pop.setFocusable(true);
        car_no_pop.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.frame_30_transparent));
        car_no_pop.setBackgroundDrawable(dw);

        GridView gridview_car_no1 = (GridView) contentView.findViewById(R.id.gridview_car_no1);
        gridview_car_no1.setAdapter(new ArrayAdapter(this, R.layout.vehicle_gridview_text_item, Arrays.asList(car_grid_1)));
        gridview_car_no1.setOnItemClickListener((adapterView, view, i, l) -> {
            // A press is ignored when the buffer is full or when it breaks the first-character
            // rule. Otherwise the buffer is mirrored into tv_plate, which fires the lookup
            // watcher.
            if (car_no_sb.length() >= passwordLength) {
                return;
            }
            if (!checkPlateInput(car_grid_1, i)) {
                return;
            }
            car_no_sb.append(car_grid_1[i]);
            tv_plate.setText(car_no_sb);
        });
        GridView gridview_car_no2 = (GridView) contentView.findViewById(R.id.gridview_car_no2);
        gridview_car_no2.setAdapter(new ArrayAdapter(this, R.layout.vehicle_gridview_text_item, Arrays.asList(car_grid_2)));
        gridview_car_no2.setOnItemClickListener((adapterView, view, i, l) -> {
            if (car_no_sb.length() >= passwordLength) {
                return;
            }
            if (!checkPlateInput(car_grid_2, i)) {
                return;
            }
            car_no_sb.append(car_grid_2[i]);
            tv_plate.setText(car_no_sb);
        });

        ImageView iv_deleteBtn = (ImageView) contentView.findViewById(R.id.deleteBtn);
        // Deleting from an empty buffer does nothing to it, but the text is still reset from the
        // buffer.
        iv_deleteBtn.setOnClickListener(view -> {
            if (car_no_sb.length() > 0) {
                car_no_sb.deleteCharAt(car_no_sb.length() - 1);
            }
            tv_plate.setText(car_no_sb);
        });

        car_no_pop.setAnimationStyle(R.style.MyPopupWindow_anim_style);
        // Dismissing by a touch outside also goes through showPlateInputKeyboard(false).
        car_no_pop.setOnDismissListener(() -> {
            showPlateInputKeyboard(false);
        });
    }

    /**
     * Only the first character is checked, and it must lie between 'A' and 'Z'. For example, with
     * an empty buffer "5" is refused and "B" accepted. The Chinese keys fall above 'Z' and are
     * refused too. After the first character, any key is accepted.
     */
    private boolean checkPlateInput(String[] strs, int position) {
        boolean inputBoolean = true;
        if (car_no_sb.length() == 0) {
            char c = strs[position].charAt(0);
            if (c < 'A' || c > 'Z') {
                inputBoolean = false;
            }
        }
        return inputBoolean;
    }

    private void setPasswordLength(int i) {
        passwordLength = i;
    }

    private void initPlateNumberInputView() {
        setPasswordLength(6);
    }

    private void showPlateInputKeyboard(boolean show) {
        if (show) {
            car_no_pop.showAtLocation(view_switch.getRootView(), Gravity.BOTTOM, 0, car_no_pop.getHeight());
        } else {
            car_no_pop.dismiss();
        }
    }

    /**
     * Toggles the province grid and brings it to the front so it sits over the form while open.
     */
    private void showView() {
        if (!tag) {
            tag = true;
            view_switch.setVisibility(View.VISIBLE);
            view_switch.bringToFront();
        } else {
            tag = false;
            view_switch.setVisibility(View.GONE);
        }
    }

    public void hideSoft() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(tv_province.getWindowToken(), 0);
    }

    /**
     * Checks run in order and the first failure shows a toast and stops. Types 1 and 3 need the
     * carriage type, the hurdle type when the carriage is a city one, axles, valid dimensions,
     * volume, vehicle type and both photos. Type 2 needs axles and the head photo. Any other
     * truckType skips both blocks and sends only token, plate and axles.
     */
    private void submit() {
        String tempPlate = tv_province.getText().toString() + tv_plate.getText().toString(); // 车牌号码

        if (!ClassPathResource.isVehicleNumber(tempPlate)) {
            toast("请输入正确的车牌号码");
            return;
        }
        if (truckType.equals("1") || truckType.equals("3")) {//1直发 3C程
            if (TextUtils.isEmpty(carriage_type)) {
                toast("请选择结算车厢类型");
                return;
            }

            if (carriage_type.equals("2") && TextUtils.isEmpty(high_hurdles_type)) {
                toast("请选择高栏类型");
                return;
            }
            // axleAdapter is only created by initAxleOption, which runs after a successful lookup.
            if (!axleAdapter.isSelect()) {
                toast("请选择轴数");
                return;
            }
            if (TextUtils.isEmpty(vehicle_length)) {
                toast("请输入长度");
                return;
            }
            if (TextUtils.isEmpty(vehicle_width)) {
                toast("请输入宽度");
                return;
            }
            if (TextUtils.isEmpty(vehicle_height)) {
                toast("请输入高度");
                return;
            }
            if (!ClassPathResource.isAmount(vehicle_length)) {
                toast("请输入正确格式长度");
                return;
            }
            if (!ClassPathResource.isAmount(vehicle_width)) {
                toast("请输入正确格式宽度");
                return;
            }
            if (!ClassPathResource.isAmount(vehicle_height)) {
                toast("请输入正确格式高度");
                return;
            }
            if (TextUtils.isEmpty(et_volume.getText())) {
                toast("车厢内径方位为空，请检查测量数据");
                return;
            }
            if (TextUtils.isEmpty(vehicle_type)) {
                toast("结算车型为空，请检查测量数据");
                return;
            }
            if (TextUtils.isEmpty(id_card_front_path)) {
                toast("请拍摄车厢车牌和测量仪显示内容照片");
                return;
            }
            if (TextUtils.isEmpty(id_card_back_path)) {
                toast("请拍摄车厢整体照片");
                return;
            }
        } else if (truckType.equals("2")) {//2城配
            if (!axleAdapter.isSelect()) {
                toast("请选择轴数");
                return;
            }
            if (TextUtils.isEmpty(id_head_path)) {
                toast("请拍摄车头车牌号");
                return;
            }
        }

        RequestParams params = new RequestParams();
        params.put("token", mgr.getVal(UniqueKey.TOKEN));
        params.put("plate", tempPlate);
        params.put("axle_num", axleAdapter.getSelectCode());//轴数

        if (truckType.equals("1") || truckType.equals("3")) {//直发 C程
            params.put("carriage_type", carriage_type);// 车厢类型，1：直发厢车；2：城配厢车;3:仓转城厢车
            if (carriage_type.equals("2")) {
                params.put("high_hurdles_type", high_hurdles_type);// 高栏板车类型，1：延时高栏板车;2：直接高栏板车
            }
            // Dimensions are sent in the same double-string form as in the type request, for
            // example "2.30" becomes "2.3".
            params.put("inside_length", "" + (new BigDecimal(vehicle_length).doubleValue()));//车厢内部长度
            params.put("inside_width", "" + (new BigDecimal(vehicle_width).doubleValue()));//车厢内部宽度
            params.put("inside_height", "" + (new BigDecimal(vehicle_height).doubleValue()));//车厢内部高度
            params.put("inside_volume", et_volume.getText());//车辆体积
            params.put("vehicle_type", vehicle_type);//结算车型
        }

        // If a photo file is missing, the error is logged and the request is still sent without
        // that file.
        try {
            if (truckType.equals("1") || truckType.equals("3")) {//直发 C程
                params.put("plate_pic", new File(id_card_front_path));//车牌和方位仪图片
                params.put("truck_pic", new File(id_card_back_path));//车辆图片
            } else if (truckType.equals("2")) {//2城配
                params.put("head_pic", new File(id_head_path));//车头图片
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }

        // 以下是多图上传
        AsyncHttpClient client = new MyAsyncHttpClient();
        // 45-second timeout for the multipart upload.
        client.setTimeout(45000);
        String url;
        // An empty measure id POSTs to the collection path. Otherwise the id is appended and the
        // record is updated with PUT below.
        if (TextUtils.isEmpty(vehicle_measure_id)) {
            url = new HttpConstant().getAppSvrAddr() + "v2/truck/measure";
        } else {
            url = new HttpConstant().getAppSvrAddr() + "v2/truck/measure/" + vehicle_measure_id;
        }
        // 显示等待对话框
        dlg = ProgressDialog.show(mContext, "", "请稍等...");
        // 请求头：令牌与版本号
        String token = mgr.getVal(UniqueKey.TOKEN);
        if (!TextUtils.isEmpty(token)) {
            client.addHeader("token", token);
        }
        client.addHeader("appver", MyUtils.getVerName(mContext));

        if (TextUtils.isEmpty(vehicle_measure_id)) {
            client.post(mContext, url, params, new MyAsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    try {
                        if (dlg.isShowing()) {
                            dlg.dismiss();
                        }
                        SimpleResponse response1 = JSON.parseObject(response, SimpleResponse.class);
                        // A new measurement is recorded in local statistics, and the screen closes
                        // one second later so the toast can be seen.
                        if (response1.code.equals("1000")) {
                            toast("测量完成");
                            saveToLocal(StatisticType.VEHICLE_MEASURE);
                            new Handler().postDelayed(() -> {
                                finish();
                            }, 1000);
                        } else if (response1.code.equals("1101") || response1.code.equals("1103")) {
                            setAlias("dddddd");
                            DialogUtil.inform(MeasureVehicleActivity.this, response1.errmsg, (dialog, which) -> exit());
                        } else {
                            DialogUtil.inform(MeasureVehicleActivity.this, response1.errmsg, (dialog, which) -> {
                            });
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    }
                }

                @Override
                public void onFailure(Throwable error, String responseBody) {
                    if (dlg.isShowing()) {
                        dlg.dismiss();
                    }
                }
            });
        } else {
            client.put(mContext, url, params, new MyAsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    try {
                        if (dlg.isShowing()) {
                            dlg.dismiss();
                        }
                        SimpleResponse response1 = JSON.parseObject(response, SimpleResponse.class);
                            // An update closes the screen at once and records no statistic.
                            if (response1.code.equals("1000")) {
                                toast("测量修改完成");
                                finish();
                            } else if (response1.code.equals("1101") || response1.code.equals("1103")) {
                                setAlias("dddddd");
                                DialogUtil.inform(MeasureVehicleActivity.this, response1.errmsg, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        exit();
                                    }
                                });
                            } else {
                            DialogUtil.inform(MeasureVehicleActivity.this, response1.errmsg, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    }
                }

                @Override
                public void onFailure(Throwable error, String responseBody) {
                    if (dlg.isShowing()) {
                        dlg.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Returns null when the file cannot be read or BitmapFactory cannot decode it.
     */
    public static Bitmap getLoacalBitmap(String url) {
        File file = new File(url);
        try (FileInputStream fis = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(fis);  ///把流转化为Bitmap图片
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            return null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A null intent, such as from a cancelled capture, ends handling before either branch.
        if (data == null) {
            return;
        }
        if (CODE_PICK_IMG == requestCode && RESULT_OK == resultCode) {
            Uri uri = data.getData();
            if (uri == null) {
                return;
            }
            try {
                // The picked content is copied to a file first. An empty copy is refused, and the
                // rest is compressed before being stored in the slot.
                File picture = ImagesUtils.copyUriToFile(this, uri);
                if (picture.length() == 0) {
                    toast("选择图片无效");
                    return;
                }
                File out = ImagesUtils.compressImageTo200k(picture.getAbsolutePath());
                if (out != null) {
                    imgPath0 = out.getAbsolutePath();
                    Bitmap bitmap0 = getLoacalBitmap(imgPath0);

                    // The slot is chosen by current_id_card_index; slot 3 starts OCR instead of
                    // showing the image.
                    if (current_id_card_index == 1) {// 车牌和测量仪照片
                        id_card_front_path = imgPath0;
                        iv_id_card_face.setImageBitmap(bitmap0);
                        iv_id_card_face.setTag(R.id.bt_tag, 2);
                        tv_desc_face.setVisibility(View.GONE);
                        tv_mask_face.setVisibility(View.VISIBLE);
                    } else if (current_id_card_index == 2) {// 车厢整体照片
                        id_card_back_path = imgPath0;
                        iv_id_card_back.setImageBitmap(bitmap0);
                        iv_id_card_back.setTag(R.id.bt_tag, 2);
                        tv_desc_back.setVisibility(View.GONE);
                        tv_mask_back.setVisibility(View.VISIBLE);
                    } else if (current_id_card_index == 3) {// 车牌识别
                        ocr_img_path = imgPath0;
                        getOCRPlate(ocr_img_path);
                    } else if (current_id_card_index == 4) {// 车头车牌
                        id_head_path = imgPath0;
                        iv_vehicle_head.setImageBitmap(bitmap0);
                        iv_vehicle_head.setTag(R.id.bt_tag, 2);
                        tv_desc_head.setVisibility(View.GONE);
                        tv_mask_head.setVisibility(View.VISIBLE);
                    }
                } else {
                    toast("图片压缩失败");
                }
            } catch (Exception e) {
                Log.e(TAG, String.valueOf(e.getMessage()));
                toast("图片处理失败");
            }
            return;
        }
        if (CODE_TAKE_PHOTO == requestCode && RESULT_OK == resultCode && null != data) {
            // ShootActivity returns the raw image path. It is shrunk to at most 640 × 480 as JPEG
            // at quality 75 into the app's pictures directory on an IO thread, and the result is
            // delivered on the main thread. Only the latest disposable is kept, for onDestroy.
            File file = new File(Objects.requireNonNull(data.getStringExtra("image_path")));
            compressDisposable = new Compressor(this).setMaxWidth(640).setMaxHeight(480).setQuality(75).setCompressFormat(Bitmap.CompressFormat.JPEG).setDestinationDirectoryPath(Objects.requireNonNull(getExternalFilesDir(Environment.DIRECTORY_PICTURES)).getAbsolutePath()).compressToFileAsFlowable(file).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(file1 -> {
                imgPath0 = file1.getAbsolutePath();
                Bitmap bitmap0 = getLoacalBitmap(imgPath0);

                if (current_id_card_index == 1) {// 车牌和测量仪照片
                    id_card_front_path = imgPath0;
                    iv_id_card_face.setImageBitmap(bitmap0);
                    iv_id_card_face.setTag(R.id.bt_tag, 2);
                    tv_desc_face.setVisibility(View.GONE);
                    tv_mask_face.setVisibility(View.VISIBLE);
                } else if (current_id_card_index == 2) {// 车厢整体照片
                    id_card_back_path = imgPath0;
                    iv_id_card_back.setImageBitmap(bitmap0);
                    iv_id_card_back.setTag(R.id.bt_tag, 2);
                    tv_desc_back.setVisibility(View.GONE);
                    tv_mask_back.setVisibility(View.VISIBLE);
                } else if (current_id_card_index == 3) {// 车牌识别
                    ocr_img_path = imgPath0;
                    getOCRPlate(ocr_img_path);
                } else if (current_id_card_index == 4) {// 车头车牌
                    id_head_path = imgPath0;
                    iv_vehicle_head.setImageBitmap(bitmap0);
                    iv_vehicle_head.setTag(R.id.bt_tag, 2);
                    tv_desc_head.setVisibility(View.GONE);
                    tv_mask_head.setVisibility(View.VISIBLE);
                }
            }, throwable -> {
                toast(throwable.getMessage());
            });
        }
    }

    /**
     * Uploads the image to the OCR endpoint and applies the recognized plate to the fields.
     */
    private void getOCRPlate(String url) {
        // 开始车牌识别
        if (TextUtils.isEmpty(url)) {
            return;
        }

        RequestParams params = new RequestParams();
        params.put("token", mgr.getVal(UniqueKey.TOKEN));

        try {
            params.put("plate_pic", new File(url));
        } catch (FileNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }

        AsyncHttpClient client = new MyAsyncHttpClient();
        client.setTimeout(45000);

        String new_url = new HttpConstant().getAppSvrAddr() + "v1/trucks/measure/measure_ocr";
        // 显示等待对话框
        dlg = ProgressDialog.show(mContext, "", "请稍等...");
        // 请求头：令牌与版本号
        String token = mgr.getVal(UniqueKey.TOKEN);
        if (!TextUtils.isEmpty(token)) {
            client.addHeader("token", token);
        }
        client.addHeader("appver", MyUtils.getVerName(mContext));
        client.post(mContext, new_url, params, new MyAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {

                try {
                    if (dlg.isShowing()) {
                        dlg.dismiss();
                    }
                    OCRResponse response1 = JSON.parseObject(response, OCRResponse.class);
                    switch (response1.code) {
                        case "1000":
                            String number = response1.data.number;
                            if (!TextUtils.isEmpty(number)) {
                                // The buffer mirrors tv_plate, so deleting that many characters
                                // empties it before the recognized plate is written in.
                                car_no_sb.delete(0, tv_plate.getText().toString().length());
                                car_no_sb.append(number.substring(1));
                                tv_province.setText(number.substring(0, 1));
                                tv_plate.setText(number.substring(1));
                                // Checked before the new-energy switch, for the same reason as in
                                // initFromModifyViewAndDate. An 8-character result such as a
                                // province plus 7 characters arrives while the limit may still be
                                // 6, so the lookup is called explicitly. If new-energy mode was
                                // already on, the watcher has already looked the plate up.
                                boolean watcherLookedUp = fitsPlateMode(number.substring(1));
                                // 8位车牌为新能源车
                                if (number.length() == 8) {
                                    selectNewPower.setChecked(true);
                                    setPasswordLength(7);
                                }
                                // 检测车辆是否已测量
                                if (!watcherLookedUp) {
                                    checkIsMeasured();
                                }

                                saveToLocal(StatisticType.VEHICLE_RECOGNIZE);
                            }
                            break;
                        case "1101":
                        case "1103":
                            setAlias("dddddd");
                            DialogUtil.inform(MeasureVehicleActivity.this, response1.errmsg, (dialog, which) -> exit());
                            break;
                        default:
                            ToastUtils.showShort(response1.errmsg);
                            break;
                    }
                } catch (Exception e) {
                    Log.e(TAG, String.valueOf(e.getMessage()));
                    toast("图片识别失败，请重试");
                }
            }

            @Override
            public void onFailure(Throwable error, String responseBody) {
                if (dlg.isShowing()) {
                    dlg.dismiss();
                }
            }
        });
    }

    public void showNormalPop(View view) {
        // The guard stops a second show from dimming the background again. The popup's dismiss
        // listener restores full brightness.
        if (normalPop != null && !normalPop.isShowing()) {
            normalPop.showAtLocation(view.getRootView(), Gravity.BOTTOM, 0, normalPop.getHeight());
            darkenBackground(0.6f);
        }
    }

    private void previewPhoto(String url) {
        Intent intent = new Intent(this, PreviewActivity.class);
        intent.putExtra("photo_url", url);
        // Server URLs are previewed as "net" and file paths as "local". Server photos that have
        // been saved to a file therefore preview as local.
        if (url.startsWith("http")) {
            intent.putExtra("from", "net");
        } else {
            intent.putExtra("from", "local");
        }
        startActivity(intent);
    }

    /**
     * xUtils routes the clicks of the listed ids here.
     */
    @Event({R.id.tv_province, R.id.tv_plate, R.id.tv_summit, R.id.iv_id_card_face, R.id.iv_id_card_back, R.id.iv_photo, R.id.tv_mask_face, R.id.tv_mask_back, R.id.tv_mask_head, R.id.iv_vehicle_head})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_province:
                // Hides the soft keyboard, toggles the province grid and closes the key popup, so
                // only one of the two pickers is open at a time.
                try {
                    hideSoft();
                    showView();
                    car_no_pop.dismiss();
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
                break;
            case R.id.tv_plate:
                if (tag) {
                    tag = false;
                    view_switch.setVisibility(View.GONE);
                }
                hideSoft();
                showPlateInputKeyboard(true);
                break;
            case R.id.iv_id_card_face:
                // A tag that is null or 0 means the slot is empty, so the photo popup opens.
                // Otherwise the stored path is previewed. While a server photo is still
                // downloading, the path is empty and the tap does nothing.
                Object tag1 = iv_id_card_face.getTag(R.id.bt_tag);
                if (tag1 == null || (int) tag1 == 0) {// 需要拍照
                    current_id_card_index = 1;
                    showNormalPop(view);
                } else {// 预览
                    if (!TextUtils.isEmpty(id_card_front_path)) {
                        previewPhoto(id_card_front_path);
                    }
                }
                break;
            case R.id.iv_id_card_back:
                Object tag2 = iv_id_card_back.getTag(R.id.bt_tag);
                if (tag2 == null || (int) tag2 == 0) {// 需要拍照
                    current_id_card_index = 2;
                    showNormalPop(view);
                } else {// 预览
                    if (!TextUtils.isEmpty(id_card_back_path)) {
                        previewPhoto(id_card_back_path);
                    }
                }
                break;
            // The mask views are visible only on filled slots and always start a new capture for
            // that slot.
            case R.id.tv_mask_face:
                current_id_card_index = 1;
                showNormalPop(view);
                break;
            case R.id.tv_mask_back:
                current_id_card_index = 2;
                showNormalPop(view);
                break;
            case R.id.tv_summit:
                submit();
                break;
            case R.id.iv_photo:// 车牌识别
                String roleType = mgr.getVal(UniqueKey.ROLE_TYPE);
                // Only role types "1" and "22" may read a plate from a photo. iv_photo's tag is
                // never set in this class, so for those roles the popup always opens.
                if (roleType.equals("1") || roleType.equals("22")) {// 指定角色才能拍车牌
                    Object tag3 = iv_photo.getTag(R.id.bt_tag);
                    if (tag3 == null || (int) tag3 == 0) {// 需要拍照
                        current_id_card_index = 3;
                        showNormalPop(view);
                    }
                }
                break;
            case R.id.iv_vehicle_head:
                Object tag4 = iv_vehicle_head.getTag(R.id.bt_tag);
                if (tag4 == null || (int) tag4 == 0) {// 需要拍照
                    current_id_card_index = 4;
                    showNormalPop(view);
                } else {// 预览
                    if (!TextUtils.isEmpty(id_head_path)) {
                        previewPhoto(id_head_path);
                    }
                }
                break;
            case R.id.tv_mask_head:
                current_id_card_index = 4;
                showNormalPop(view);
                break;
            default:
                break;
        }
    }

    /**
     * A grid adapter that fills android.R.id.text1 of the given layout with each province string.
     */
    static class MyGridAdapter extends ArrayAdapter<String> {
        int mSelectedItemPosition = -1;
        List<String> clarray;
        int Resource;
        LayoutInflater inflater;
        Context context;

        public void setSelectedItemPosition(int position) {
            mSelectedItemPosition = position;
        }

        public MyGridAdapter(Context context, int textViewResourceId, List<String> objects) {
            super(context, textViewResourceId, objects);
            clarray = objects;
            Resource = textViewResourceId;
            this.context = context;
            inflater = LayoutInflater.from(context);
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
            ViewHolder1 holder = null;
            // Recycled rows reuse the holder stored in their tag, so the row is inflated and its
            // text view found only once per row view.
            if (convertView == null) {
                convertView = inflater.inflate(Resource, null);
                holder = new ViewHolder1();
                holder.name = (TextView) convertView.findViewById(android.R.id.text1);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder1) convertView.getTag();
            }
            holder.name.setText(clarray.get(position));
            return convertView;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any compression still running, so its subscriber does not touch the views of a
        // destroyed activity.
        if (compressDisposable != null) {
            compressDisposable.dispose();
        }
    }

    /**
     * Caches the province text view of a grid row.
     */
    public static class ViewHolder1 {
        public TextView name;
    }
}
