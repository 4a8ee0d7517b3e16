/*
 * Shows the list of vehicles due for measuring today and lets the user narrow it by plate, typed
 * on a pop-up keypad or read from a photo by a server OCR call. The plate is split across two
 * views: tv_province holds the first character, and tv_vehicle_no holds the rest, which car_no_sb
 * mirrors for the keypad. Each change to tv_vehicle_no goes through a text watcher that calls
 * searchVehicle, which fills the RecyclerView through refreshAdapter. Photos chosen through
 * normalPop come back in onActivityResult, are compressed and are passed to getOCRPlate, which
 * writes the plate back into the same views and so starts another search.
 */
package com.talnelin.dispatcher.ui.measure;

import android.Manifest;
import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;
import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.adapter.VehicleAdapter;
import com.talnelin.dispatcher.bean.ApiCallBack;
import com.talnelin.dispatcher.bean.OCRResponse;
import com.talnelin.dispatcher.bean.VehicleMeasureResponse;
import com.talnelin.dispatcher.logic.HttpConstant;
import com.talnelin.dispatcher.logic.MyAsyncHttpClient;
import com.talnelin.dispatcher.logic.MyAsyncHttpResponseHandler;
import com.talnelin.dispatcher.logic.UniqueKey;
import com.talnelin.dispatcher.ui.activity.MeasureVehicleActivity;
import com.talnelin.dispatcher.ui.base.BaseActivity;
import com.talnelin.dispatcher.util.CallApiUtils;
import com.talnelin.dispatcher.util.Compressor;
import com.talnelin.dispatcher.util.DialogUtil;
import com.talnelin.dispatcher.util.FileUtils;
import com.talnelin.dispatcher.util.ImagesUtils;
import com.talnelin.dispatcher.util.MyUtils;
import com.talnelin.dispatcher.util.ViewUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_should_measure)
public class ShouldMeasureActivity extends BaseActivity {
    /**
     * Choices for the first plate character, shown in gridview; a tap copies the entry at that
     * position into tv_province. OCR results fill the same view with their first character.
     */
    private final String[] items = new String[]{"京", "沪", "浙", "苏", "粤", "鲁", "晋", "冀", "豫", "川", "渝", "辽", "吉", "黑", "皖", "鄂", "湘", "赣", "闽", "陕", "甘", "宁", "蒙", "津", "贵", "云", "桂", "琼", "青", "新", "藏"};
    /**
     * Characters typed on the pop-up keypad. Each keypad tap copies it into tv_vehicle_no, and the
     * delete icon and OCR reset it, so that later taps continue from what the view shows.
     */
    private final StringBuilder car_no_sb = new StringBuilder();
    /**
     * Labels for the first keypad grid; a tap appends the label at the tapped grid position.
     */
    private final String[] car_grid_1 = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "A", "B", "C", "D", "E", "F", "G", "H", "J", "K"};
    /**
     * Labels for the second keypad grid, used the same way as car_no_grid_1 but in its own
     * listener.
     */
    private final String[] car_grid_2 = new String[]{"L", "M", "N", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "挂", "超"};
    @ViewInject(R.id.emptyLayout)
    LinearLayout emptyLayout;
    @ViewInject(R.id.tv_total)
    TextView tv_total;
    ProgressDialog dlg;
    @ViewInject(R.id.gridview)
    GridView gridview;
    @ViewInject(R.id.iv_photo)
    ImageView iv_photo;
    @ViewInject(R.id.iv_delete)
    ImageView iv_delete;
    @ViewInject(R.id.tv_province)
    private TextView tv_province;
    @ViewInject(R.id.tv_vehicle_no)
    TextView tv_vehicle_no;
    @ViewInject(R.id.view_switch)
    RelativeLayout view_switch;
    @ViewInject(R.id.rv_common_vehicle)
    private RecyclerView rv_common_vehicle;
    private PopupWindow car_no_pop;
    /**
     * Upper bound on car_no_sb length for keypad taps. It stays 0 until initPlateNumberInputView
     * sets it, and while it is 0 every keypad tap is ignored.
     */
    private int passwordLength = 0;
    /**
     * True while view_switch is visible; showView flips it, and a tap on tv_vehicle_no forces it
     * back to false.
     */
    private boolean tag;
    private SmartRefreshLayout refreshLayout;
    private List<String> vehicleList;
    private static final int CODE_PICK_IMG = 1001;
    private static final int CODE_TAKE_PHOTO = 1002;
    /**
     * Starts at 1. A camera result is only sent for OCR when this is 3, which only the photo icon
     * click sets.
     */
    private int current_id_card_index = 1;
    /**
     * File the camera writes to, set in takePhoto and compressed in onActivityResult; if it is
     * still null there, the photo result is rejected.
     */
    private File actualImage;
    private String ocr_img_path;
    private PopupWindow normalPop;
    private String imgPath0 = null;//最新的图片
    /**
     * Latest camera compression job, disposed before a new one starts and in onDestroy, so a stale
     * result cannot overwrite imgPath0 or start a second OCR call.
     */
    private Disposable compressDisposable;

    @Override
    protected void initPages() {
        setTopTitle("今日应测总数");
        iv_photo.setVisibility(View.VISIBLE);
        tv_vehicle_no.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher also fires on programmatic setText calls from the keypad, the delete
                // icon and OCR. With 1 to 3 characters no search runs, so a partial plate never
                // shows the too-short toast while typing. For example, the fourth keypad tap
                // searches, and deleting down to empty lists everything again.
                String text = tv_vehicle_no.getText().toString();
                if (text.length() == 0 || text.length() >= 4) {
                    searchVehicle();
                }
                if (text.length() > 0) {
                    iv_delete.setVisibility(View.VISIBLE);
                } else {
                    iv_delete.setVisibility(View.GONE);
                }
            }
        });
        MyGridAdapter adapter = new MyGridAdapter(this, R.layout.vehicle_gridview_text_item1, Arrays.asList(items));
        gridview.setAdapter(adapter);
        // Picking a first character toggles view_switch, opens the plate keypad and searches at
        // once, so with 1 to 3 characters already typed the too-short toast appears.
        gridview.setOnItemClickListener((parent, view, position, id) -> {
            tv_province.setText(items[position]);
            showView();
            showPlateInputKeyboard(true);
            searchVehicle();
        });
        // The keypad limit is set here before the keypad popup is built, and both popups must
        // exist before any click handler can show them.
        initRefreshLayout();
        initPlateNumberInputView();
        initCarNoPop();
        initNormalPop();
    }

    private void initRefreshLayout() {
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        ImageView gifView = (ImageView) findViewById(R.id.gifImageView);
        // Animated image shown while the list is pulled down; its height follows the drag in the
        // listener below.
        Glide.with(this).asGif().load(R.mipmap.gif_header).into(gifView);

        //下拉刷新
        refreshLayout.setOnRefreshListener(refreshLayout -> searchVehicle());
        refreshLayout.setOnMultiPurposeListener(new OnMultiPurposeListener() {
            @Override
            public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int maxDragHeight) {
                // The image grows with the drag offset only until the offset reaches the header
                // height; past that point its height stays at the last value set. For example,
                // with a 200 px header an offset of 120 sets 120 px, and an offset of 250 leaves
                // it unchanged.
                if (offset < headerHeight) {

                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) gifView.getLayoutParams();
                    layoutParams.height = (offset);
                    gifView.setLayoutParams(layoutParams);
                }
            }

            @Override
            public void onHeaderStartAnimator(RefreshHeader header, int headerHeight, int extendHeight) {

            }

            @Override
            public void onHeaderReleased(RefreshHeader header, int headerHeight, int extendHeight) {

            }

            @Override
            public void onHeaderFinish(RefreshHeader header, boolean success) {
            }

            @Override
            public void onFooterMoving(RefreshFooter footer, boolean isDragging, float percent, int offset, int footerHeight, int maxDragHeight) {

            }

            @Override
            public void onFooterReleased(RefreshFooter footer, int footerHeight, int maxDragHeight) {

            }

            @Override
            public void onFooterStartAnimator(RefreshFooter footer, int footerHeight, int maxDragHeight) {

            }

            @Override
            public void onFooterFinish(RefreshFooter footer, boolean success) {

            }

            @Override
            public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
            }

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
            }
        });
    }

    private void searchVehicle() {
        // An empty plate also blanks the province, so the request asks for the full list. With 1
        // to 3 characters the request is skipped, and finishRefresh is still called so a
        // pull-to-refresh spinner does not hang.
        String province = tv_province.getText().toString();
        String plate = tv_vehicle_no.getText().toString().trim().toUpperCase();
        if (plate.length() == 0) {
            province = "";
            plate = "";
        } else if (plate.length() < 4) {
            ToastUtils.showShort("请至少输入四位车牌号");
            refreshLayout.finishRefresh();
            return;
        }
        CallApiUtils.requestShouldMeasureVehicleList(this, province, plate, new ApiCallBack() {
            @Override
            public void onSuccess(Object data) {
                // finishRefresh runs on both success and failure, because the pull-to-refresh
                // listener, onResume and the text watcher all arrive here.
                refreshLayout.finishRefresh();
                VehicleMeasureResponse response = (VehicleMeasureResponse) data;
                // On an empty result the shown rows are cleared (vehicleList is left unchanged), and
                // the empty layout and a zero total are shown.
                if (response.data == null || response.data.plates.size() <= 0) {
                    rv_common_vehicle.setAdapter(null);
                    ViewUtils.showEmtpyLayout(emptyLayout, true, ViewUtils.EmptyLayoutType.PLATE_SEARCH);
                    ToastUtils.showShort("没有搜索结果");
                    tv_total.setText("共0辆车");
                    return;
                }
                // The shown rows and the click handler read vehicleList, so it is replaced before
                // refreshAdapter builds the new adapter.
                vehicleList = response.data.plates;
                tv_total.setText("共" + response.data.count + "辆车");
                refreshAdapter();
                ViewUtils.showEmtpyLayout(emptyLayout, false, ViewUtils.EmptyLayoutType.PLATE_SEARCH);
            }

            @Override
            public void onFailed(String info) {
                refreshLayout.finishRefresh();
            }
        });
    }

    private void refreshAdapter() {
        // A new adapter and layout manager are created on every search rather than updating the
        // old adapter.
        VehicleAdapter adapter = new VehicleAdapter(this, vehicleList, 2, true);
        rv_common_vehicle.setLayoutManager(new LinearLayoutManager(this));
        //添加Android自带的分割线，只添加一次
        if (rv_common_vehicle.getItemDecorationCount() == 0) {
            DividerItemDecoration decor = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
            decor.setDrawable(getResources().getDrawable(R.drawable.custom_divider));
            rv_common_vehicle.addItemDecoration(decor);
        }
        rv_common_vehicle.setAdapter(adapter);

        adapter.setItemClickListen((v, position) -> {
            // Only clicks on the row view with id state open the measuring screen. The plate is
            // looked up in vehicleList at the row position, and canModifyPlate is passed as true.
            if (v.getId() == R.id.state) {
                Intent i = new Intent(this, MeasureVehicleActivity.class);
                i.putExtra("plate", vehicleList.get(position));
                i.putExtra("canModifyPlate", true);
                startActivity(i);
            }
        });
    }

    /**
     * 车牌号输入键盘
     */
    public void initCarNoPop() {
        View contentView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_car_no, null);
        car_no_pop = new PopupWindow(contentView, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        car_no_pop.setFocusable(true);
        car_no_pop.setOutsideTouchable(true);
        // A background drawable is set together with focusable and outside-touchable, so a tap
        // outside the keypad closes it and runs the dismiss listener below.
        car_no_pop.setBackgroundDrawable(new BitmapDrawable());
        GridView gridview_car_no = (GridView) contentView.findViewById(R.id.gridview_car_no1);
        ArrayAdapter adapter0 = new ArrayAdapter(ShouldMeasureActivity.this, R.layout.vehicle_gridview_text_item, Arrays.asList(car_grid_1));
        gridview_car_no.setAdapter(adapter0);
        gridview_car_no.setOnItemClickListener((parent, view, position, id) -> {
            // With passwordLength at 7, a plate already 7 characters long ignores further taps;
            // otherwise the key is appended and the whole builder is pushed into the view, which
            // fires the text watcher.
            if (car_no_sb.length() >= passwordLength) {
                return;
            }
            car_no_sb.append(car_grid_1[position]);
            tv_vehicle_no.setText(car_no_sb);
        });

        GridView gridview_car_no2 = (GridView) contentView.findViewById(R.id.gridview_car_no2);
        ArrayAdapter adapter2 = new ArrayAdapter(ShouldMeasureActivity.this, R.layout.vehicle_gridview_text_item, Arrays.asList(car_grid_2));
        gridview_car_no2.setAdapter(adapter2);
        gridview_car_no2.setOnItemClickListener((parent, view, position, id) -> {
            if (car_no_sb.length() >= passwordLength) {
                return;
            }
            car_no_sb.append(car_grid_2[position]);
            tv_vehicle_no.setText(car_no_sb);
        });

        ImageView deleteBtn = (ImageView) contentView.findViewById(R.id.deleteBtn);
        deleteBtn.setOnClickListener(v -> {
            // Deleting from an empty builder leaves it empty, but the view is still rewritten, so
            // the watcher runs a full-list search.
            if (car_no_sb.length() > 0) {
                car_no_sb.deleteCharAt(car_no_sb.length() - 1);
            }
            tv_vehicle_no.setText(car_no_sb);
        });
        car_no_pop.setAnimationStyle(R.style.MyPopupWindow_anim_style);  //设置加载动画
        // Any way of closing the keypad, including an outside tap, goes back through
        // showPlateInputKeyboard(false).
        car_no_pop.setOnDismissListener(() -> {
            showPlateInputKeyboard(false);
        });

    }

    /**
     * 设置车牌号码长度
     */
    private void setPasswordLength() {
        // Only called from initPlateNumberInputView; the keypad listeners compare against this
        // value.
        passwordLength = 7;
    }

    /**
     * 初始化车牌键盘
     */
    private void initPlateNumberInputView() {
        setPasswordLength();
    }



    //隐藏或显示输入车牌号键盘
    private void showPlateInputKeyboard(boolean show) {
        // The keypad is anchored to the bottom of the root view of view_switch, with its own
        // current height as the vertical offset.
        if (show)
            car_no_pop.showAtLocation(view_switch.getRootView(), Gravity.BOTTOM, 0, car_no_pop.getHeight());
        else
            car_no_pop.dismiss();

    }

    private void initNormalPop() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.pop_normal, null);
        normalPop = new PopupWindow(view, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        normalPop.setFocusable(true);
        normalPop.setOutsideTouchable(true);
        normalPop.setBackgroundDrawable(new BitmapDrawable());
        // The background darkened by showNormalPop is restored to full brightness when this popup
        // closes.
        normalPop.setOnDismissListener(() -> {
            if (!normalPop.isShowing()) {
                darkenBackground(1f);
            }
        });
        TextView tv_pop_cancle = (TextView) view.findViewById(R.id.tv_pop_cancle);
        TextView tv_pop_one = (TextView) view.findViewById(R.id.tv_pop_one);
        TextView tv_pop_two = (TextView) view.findViewById(R.id.tv_pop_two);
        tv_pop_cancle.setOnClickListener(v -> normalPop.dismiss());
        tv_pop_one.setOnClickListener(v -> {
            MyUtils.checkBasePermission();
            boolean external = FileUtils.externalMemoryAvailable();
            // Free internal memory converted from bytes to whole megabytes. For example,
            // 15,728,640 bytes gives 15, which blocks the photo when no external storage is
            // reported; with external storage available, the internal size is not checked.
            long availableInternalMemorySize = FileUtils.getAvailableInternalMemorySize() / (1024 * 1024);
            if (!external && availableInternalMemorySize < 20) {
                Log.d("TAG", "拍照时手机内存不足20M");
                toastCenter("手机内存不足不能拍照");
                return;
            }
            // Without camera permission no photo is taken, but the popup is still dismissed and no
            // message is shown.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            }
            normalPop.dismiss();
        });
        tv_pop_two.setOnClickListener(v -> {
            pickAPicture();
            normalPop.dismiss();
        });
        normalPop.setAnimationStyle(R.style.MyPopupWindow_anim_style);  //设置加载动画

    }

    //拍照
    protected void takePhoto() {
        // The path is kept in imgPath0 and actualImage so that onActivityResult can find the
        // captured file.
        imgPath0 = ImagesUtils.takePhoto(this, null, CODE_TAKE_PHOTO);
        actualImage = new File(imgPath0);
    }


    /**
     * 选着照片
     */
    private void pickAPicture() {
        ImagesUtils.pickAPicture(this, null, CODE_PICK_IMG);
    }

    /**
     * Each call flips view_switch between shown (and raised above its siblings) and hidden, using
     * tag as the current state.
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

    public void showNormalPop(View view) {
        // Does nothing if the popup was never built or is already open, so repeated taps do not
        // stack popups or darken the screen twice.
        if (normalPop == null || normalPop.isShowing()) return;
        normalPop.showAtLocation(view.getRootView(), Gravity.BOTTOM, 0, normalPop.getHeight());
        darkenBackground(0.6f);
    }

    public void hideSoft() {
        // 隐藏软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the system keyboard so it does not overlap the custom plate keypad that is opened
        // right after.
        imm.hideSoftInputFromWindow(tv_province.getWindowToken(), 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picked images are sent for OCR whatever current_id_card_index holds. Only camera results
        // check it.
        if (CODE_PICK_IMG == requestCode && RESULT_OK == resultCode) {
            Uri uri = data.getData();
            if (uri == null) {
                return;
            }
            try {
                File actual = ImagesUtils.copyUriToFile(this, uri);
                // A copy of zero bytes is treated as an invalid pick. Otherwise the compressed
                // copy is sent for OCR, and a null result from the compressor is reported as a
                // failure.
                if (actual.length() == 0) {
                    toast("选择图片无效");
                } else {
                    File destin = ImagesUtils.compressImageTo200k(actual.getAbsolutePath());
                    if (destin != null) {
                        ocr_img_path = destin.getAbsolutePath();
                        getOCRPlate(ocr_img_path);
                    } else {
                        toast("图片压缩失败");
                    }
                }
            } catch (Exception e) {
                // Any exception in the copy or compress step is logged and the user is told the
                // pick failed.
                Log.e("measure", "pick image failed", e);
                toast("图片处理失败");
            }
        } else if (CODE_TAKE_PHOTO == requestCode && RESULT_OK == resultCode) {
            if (actualImage == null) {
                ToastUtils.showShort("图片识别失败，请重试");
                return;

            }
            if (compressDisposable != null) {
                compressDisposable.dispose();
            }
            // Compression runs on the io scheduler, limited to 640 by 480 at JPEG quality 75, into
            // the app's external pictures directory. The result is handled on the main thread
            // because it touches the views and starts the upload.
            compressDisposable = new Compressor(this).setMaxWidth(640).setMaxHeight(480).setQuality(75).setCompressFormat(Bitmap.CompressFormat.JPEG).setDestinationDirectoryPath(getExternalFilesDir(Environment.DIRECTORY_PICTURES).
                    getAbsolutePath()).compressToFileAsFlowable(actualImage).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(file -> {

                imgPath0 = file.getAbsolutePath();
                if (current_id_card_index == 3) {
                    ocr_img_path = file.getAbsolutePath();
                    getOCRPlate(ocr_img_path);
                }
            }, throwable -> {
                // On failure the exception message itself is shown as the toast text.
                throwable.printStackTrace();
                // 压缩失败返回
                toast(throwable.getMessage());

            });
        }
    }

    private void getOCRPlate(String img_path) {
        // An empty path sends nothing and shows no dialog.
        if (TextUtils.isEmpty(img_path)) return;
        RequestParams param = new RequestParams();
        // The token is sent twice, as a form field in the multipart body and, when non-empty, as a
        // header. The app version name is always sent as a header, and the timeout is 45 seconds.
        param.put("token", mgr.getVal(UniqueKey.TOKEN));
        try {
            param.put("plate_pic", new File(img_path));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        AsyncHttpClient client = new MyAsyncHttpClient();
        client.setTimeout(45 * 1000);
        String url = new HttpConstant().getAppSvrAddr() + "v1/trucks/measure/measure_ocr";
        // The progress dialog is shown before the post and closed in both the success and failure
        // callbacks. A failed request closes it without any message.
        dlg = ProgressDialog.show(mContext, "", "请稍等...");
        String token = mgr.getVal(UniqueKey.TOKEN);
        if (!TextUtils.isEmpty(token)) {
            client.addHeader("token", token);
        }
        client.addHeader("appver", MyUtils.getVerName(mContext));

        client.post(mContext, url, param, new MyAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    if (dlg.isShowing()) {
                        dlg.dismiss();
                    }
                    OCRResponse response1 = JSON.parseObject(response, OCRResponse.class);
                    // Only code "1000" fills the plate fields. Codes "1101" and "1103" show a
                    // dialog whose confirm button exits. Any other code shows errmsg as a toast.
                    // Parse or null errors are caught, printed and reported with a toast.
                    if (response1.code.equals("1000")) {
                        // A plate such as "A1B2C3D" puts "A" into tv_province and "1B2C3D" into
                        // tv_vehicle_no. The setText fires the watcher, so a search runs for 4 or
                        // more characters. car_no_sb is then replaced so that keypad edits
                        // continue from the recognized text.
                        String numberPlate = response1.data.number;
                        if (!TextUtils.isEmpty(numberPlate)) {
                            tv_province.setText(numberPlate.substring(0, 1));
                            tv_vehicle_no.setText(numberPlate.substring(1));
                            car_no_sb.delete(0, car_no_sb.length());
                            car_no_sb.append(numberPlate.substring(1));
                            saveToLocal(StatisticType.VEHICLE_RECOGNIZE);

                        }

                    } else if (response1.code.equals("1101") || response1.code.equals("1103")) {

                        setAlias("dddddd");
                        DialogUtil.inform(ShouldMeasureActivity.this, response1.errmsg, (dialog1, which) -> ShouldMeasureActivity.this.exit());
                    } else {
                        ToastUtils.showShort(response1.errmsg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showShort("图片识别失败，请重试");
                }

            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                if (dlg.isShowing()) {
                    dlg.dismiss();
                }
            }
        });

    }


    /**
     * Adapter for the first-character grid that reuses row views: a new row is inflated from the
     * given layout only when no recycled view is passed in, and its android.R.id.text1 view is
     * kept in a holder stored as the view tag.
     */
    static class MyGridAdapter extends ArrayAdapter<String> {
        LayoutInflater inflater;
        List<String> clarray;
        int mSelectedItemPosition = -1;
        int Resource;
        Context context;

        public MyGridAdapter(Context context, int resource, List<String> classlist) {
            super(context, resource, classlist);
            clarray = classlist;
            Resource = resource;
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        public void setSelectedItemPosition(int pos) {
            mSelectedItemPosition = pos;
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
        public View getView(int position, View view, ViewGroup parent) {
            // Recycled views already carry a holder in their tag, so only new rows need
            // findViewById.
            MeasureVehicleActivity.ViewHolder1 holder = null;
            if (view == null) {
                view = inflater.inflate(Resource, null);
                holder = new MeasureVehicleActivity.ViewHolder1();
                holder.name = view.findViewById(android.R.id.text1);
                view.setTag(holder);
            } else {
                holder = (MeasureVehicleActivity.ViewHolder1) view.getTag();
            }
            holder.name.setText(clarray.get(position));

            return view;
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Searching on every resume refreshes the list after returning from the measuring screen,
        // using whatever plate is currently entered.
        searchVehicle();
    }

    @Override
    protected void onDestroy() {
        // Disposed before the superclass teardown so a pending compression cannot call back into a
        // destroyed activity.
        if (compressDisposable != null) {
            compressDisposable.dispose();
        }
        super.onDestroy();
    }


    @Event({R.id.iv_delete, R.id.iv_photo, R.id.tv_province, R.id.tv_vehicle_no})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_delete:
                // Clears the builder and the view together. The empty setText fires the watcher,
                // which hides this icon and lists all vehicles.
                car_no_sb.delete(0, tv_vehicle_no.getText().toString().length());
                tv_vehicle_no.setText("");
                break;
            case R.id.iv_photo:
                String role_type = mgr.getVal(UniqueKey.ROLE_TYPE);
                // The photo popup opens only for role values "1" or "22", and only while the
                // bt_tag tag on the icon is absent or 0.
                if (role_type.equals("1") || role_type.equals("22")) {
                    Object driverFlag = iv_photo.getTag(R.id.bt_tag);
                    if (driverFlag != null && (Integer) driverFlag != 0) {
                        break;

                    }

                    // Marks the camera flow as plate recognition, which onActivityResult checks
                    // before sending the compressed photo for OCR.
                    current_id_card_index = 3;
                    showNormalPop(v);

                }
                break;
            case R.id.tv_province:
                // Toggles view_switch and closes the keypad, so the two are not open together.
                showView();
                car_no_pop.dismiss();
                break;
            case R.id.tv_vehicle_no:
                // view_switch is hidden directly rather than through showView, so a tap here never
                // opens it.
                if (tag) {
                    tag = false;
                    view_switch.setVisibility(View.GONE);
                }
                hideSoft();
                showPlateInputKeyboard(true);
                break;
            default:
                break;
        }
    }


}
