/*
 * Runs the dispatcher's workbench screen: for role types "1" and "22" it loads a measurement
 * statistics dashboard and offers a three-entry grid menu, and for other roles it shows a
 * no-permission placeholder. The dashboard reloads on pull-to-refresh and, after each successful
 * load, again every two minutes through a shared Handler and Runnable until the view is destroyed.
 * The third menu entry opens a bottom popup for manual plate search, camera capture or gallery
 * pick. A captured or picked image is compressed in onActivityResult and posted to the plate OCR
 * endpoint, whose recognised plate opens the dispatch info screen once the user confirms it.
 */
package com.talnelin.dispatcher.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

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
import com.talnelin.dispatcher.bean.OCRResponse;
import com.talnelin.dispatcher.bean.VehicleMeasureStatisticsResponse;
import com.talnelin.dispatcher.logic.ApiCaller;
import com.talnelin.dispatcher.logic.HttpConstant;
import com.talnelin.dispatcher.logic.MyAsyncHttpClient;
import com.talnelin.dispatcher.logic.MyAsyncHttpResponseHandler;
import com.talnelin.dispatcher.logic.UniqueKey;
import com.talnelin.dispatcher.ui.activity.DispatchInfoActivity;
import com.talnelin.dispatcher.ui.activity.DispatchSearchActivity;
import com.talnelin.dispatcher.ui.activity.MeasureVehicleActivity;
import com.talnelin.dispatcher.ui.base.BaseActivity;
import com.talnelin.dispatcher.ui.base.BaseFragment;
import com.talnelin.dispatcher.ui.exception.ExceptionListActivity;
import com.talnelin.dispatcher.ui.measure.ActualMeasureActivity;
import com.talnelin.dispatcher.ui.measure.ShouldMeasureActivity;
import com.talnelin.dispatcher.util.Compressor;
import com.talnelin.dispatcher.util.DateUtils;
import com.talnelin.dispatcher.util.DialogUtil;
import com.talnelin.dispatcher.util.FileUtils;
import com.talnelin.dispatcher.util.ImagesUtils;
import com.talnelin.dispatcher.util.JumpUtils;
import com.talnelin.dispatcher.util.MyUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 工作台
 */
public class WorkStationFragment extends BaseFragment {

    /**
     * Has no explicit Looper, so it uses the looper of the thread that creates the fragment; it
     * only carries the delayed dashboard reload.
     */
    private final Handler handler = new Handler();
    /**
     * The periodic reload step: recycleRefresh schedules it, it calls initDashBoard, and a
     * successful load schedules it again, which forms the two-minute cycle.
     */
    private final Runnable runnable = this::initDashBoard;
    @ViewInject(R.id.back)
    ImageView back;
    /**
     * 手动拍照图片的本地地址
     */
    private String imgPath0 = null;
    @ViewInject(R.id.gridview)
    GridView gridView;
    @ViewInject(R.id.ll_grid)
    LinearLayout ll_grid;
    ProgressDialog dlg;
    /**
     * Request code that onActivityResult uses to route gallery results to the copy-and-compress
     * path.
     */
    private static final int CODE_PICK_IMG = 1001;
    /**
     * Request code for camera results, which are compressed with Compressor instead of
     * ImagesUtils.
     */
    private static final int CODE_TAKE_PHOTO = 1002;
    @ViewInject(R.id.iv)
    ImageView iv_empty;
    @ViewInject(R.id.tv)
    TextView tv_empty;
    @ViewInject(R.id.emptyLayout)
    LinearLayout emptyLayout;
    @ViewInject(R.id.tv_should_measure)
    TextView tv_should_measure;
    @ViewInject(R.id.tv_statistic_measure)
    TextView tv_statistic_measure;
    @ViewInject(R.id.tv_agreement_count)
    TextView tv_agreement_count;
    @ViewInject(R.id.cl_dashboard)
    ConstraintLayout cl_dashboard;
    /**
     * Path of the last image sent to OCR; both the gallery and the camera paths set it before
     * calling getOCRPlate.
     */
    private String ocr_img_path;
    /**
     * Delay between automatic dashboard reloads: 2 * 60 * 1000 = 120000 ms.
     */
    private static final long MINUTE_2 = 2 * 60 * 1000;
    @ViewInject(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @ViewInject(R.id.gifImageView)
    ImageView gifView;
    @ViewInject(R.id.tv_refresh)
    TextView tv_refresh;
    @ViewInject(R.id.tv_time)
    TextView tv_time;
    private File actualImage;
    /**
     * Built once in initPhotoPop and reused by every tap on the third grid item.
     */
    private PopupWindow photoPop;
    /**
     * Held so onDestroyView can stop a running camera-image compression from delivering to a
     * destroyed view.
     */
    private Disposable compressDisposable;
    /**
     * Set false in onResume and true in onDestroyView; recycleRefresh reads it and schedules
     * nothing while it is true.
     */
    boolean isPause = false;

    @Override
    protected int getLayout() {
        return R.layout.frag_work_station;
    }

    @Override
    protected void initView(View rootView) {
        back.setVisibility(View.GONE);
        setTopTilte("工作台");
        Glide.with(this).asGif().load(R.mipmap.gif_header).into(gifView);
        tv_refresh.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // The dashboard is loaded only for role "1" or "22" and hidden for other non-empty roles;
        // with an empty role neither branch runs.
        if (!TextUtils.isEmpty(mgr.getVal(UniqueKey.ROLE_TYPE))) {
            if ((mgr.getVal(UniqueKey.ROLE_TYPE).equals("1") || mgr.getVal(UniqueKey.ROLE_TYPE).equals("22"))) {
                initDashBoard();
            } else {
                cl_dashboard.setVisibility(View.GONE);
            }
        }
        // A pull reloads the dashboard only for the two allowed roles, and initDashBoard finishes
        // the refresh from its callbacks; for other roles the header is closed at once so it does
        // not spin forever.
        refreshLayout.setOnRefreshListener(refreshlayout -> {
            if ((mgr.getVal(UniqueKey.ROLE_TYPE).equals("1") || mgr.getVal(UniqueKey.ROLE_TYPE).equals("22"))) {
                initDashBoard();
            } else {
                refreshlayout.finishRefresh();
            }
        });
        refreshLayout.setOnMultiPurposeListener(new OnMultiPurposeListener() {
            @Override
            public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int maxDragHeight) {
                // Makes the GIF header grow with the drag: with headerHeight 200 and offset 80 the
                // GIF gets height 80, and once the offset reaches 200 the height is left at its
                // last value.
                if (offset >= headerHeight) {
                    return;
                }
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gifView.getLayoutParams();
                params.height = offset;
                gifView.setLayoutParams(params);
            }

            @Override
            public void onHeaderReleased(RefreshHeader header, int headerHeight, int maxDragHeight) {
            }

            @Override
            public void onHeaderStartAnimator(RefreshHeader header, int headerHeight, int maxDragHeight) {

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
            public void onLoadMore(RefreshLayout refreshLayout) {
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
            }

            @Override
            public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {

            }
        });
        initGridView();
        initPhotoPop();
    }


    /**
     * Builds the menu maps keyed "ItemText" and "ItemImage" that MyGridViewAdapter reads, and
     * wires clicks by position.
     */
    private void initGridView() {
//创建arrayList各项入gridview样式
        ArrayList<HashMap<String, Object>> meumList = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("ItemImage", R.mipmap.ic_measure);
        map.put("ItemText", "方位测量");
        HashMap<String, Object> map1 = new HashMap<String, Object>();
        map1.put("ItemImage", R.mipmap.ic_exception);
        map1.put("ItemText", "异常上报");
        HashMap<String, Object> map2 = new HashMap<String, Object>();
        map2.put("ItemImage", R.mipmap.ic_agreenment);
        map2.put("ItemText", "履约操作");
        // Only the allowed roles get entries, added in the order measure, exception, agreement,
        // which the click switch below relies on; other roles get an empty list, a hidden grid and
        // the "no permission" placeholder.
        if ((mgr.getVal(UniqueKey.ROLE_TYPE).equals("1") || mgr.getVal(UniqueKey.ROLE_TYPE).equals("22"))) {
            meumList.add(map);
            map1.put("ItemText", "异常上报");
            map1.put("ItemImage", R.mipmap.ic_exception);
            meumList.add(map1);
            meumList.add(map2);
        } else {
            ll_grid.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            iv_empty.setImageResource(R.mipmap.ic_no_content);
            tv_empty.setText("暂无权限");
        }

        gridView.setOnItemClickListener((parent, view, position, id) -> {
            String roleType = mgr.getVal(UniqueKey.ROLE_TYPE);
            // Positions match the add order above; case 2 has no role check, but for other roles
            // the list is empty, so no item can be clicked.
            switch (position) {
                case 0:
                    if (roleType.equals("1") || roleType.equals("22")) {
                        startActivity(new Intent(getActivity(), MeasureVehicleActivity.class));
                    }
                    break;
                case 1:
                    if (roleType.equals("1") || roleType.equals("22")) {
                        startActivity(new Intent(getActivity(), ExceptionListActivity.class));
                    }

                    break;
                case 2:
                    showNormalPop(view, photoPop);
                    break;
            }
        });
        //自定义的适配器
        MyGridViewAdapter adapter = new MyGridViewAdapter(meumList);
        gridView.setAdapter(adapter);
    }

    /**
     * Shows the popup at the bottom of the root view only when it is not already showing, so
     * repeated taps do not re-dim the window; the dismiss listener set in initPhotoPop undoes the
     * dimming.
     */
    private void showNormalPop(View view, PopupWindow popupWindow) {
        if (popupWindow != null && !popupWindow.isShowing()) {
            popupWindow.showAtLocation(view.getRootView(), Gravity.BOTTOM, 0, popupWindow.getHeight());
            darkenBackground(0.6f);
        }
    }


    /**
     * 处理返回结果
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery result: the Uri content is copied to a file, an empty copy is rejected, and the
        // copy is compressed toward 200 KB before upload; any exception in these steps is logged
        // and reported as an invalid image.
        if (CODE_PICK_IMG == requestCode && Activity.RESULT_OK == resultCode) {
            //从相册获取图片
            Uri uri = data.getData();
            if (uri == null) {
                return;
            }
            try {
                //复制图片
                File file = ImagesUtils.copyUriToFile(requireActivity(), uri);
                if (file.length() == 0) {
                    toast("选择图片无效");
                    return;
                }
                //压缩图片到200k
                File compressImg = ImagesUtils.compressImageTo200k(file.getAbsolutePath());
                // A null result from compressImageTo200k means compression failed, so nothing is
                // uploaded.
                if (compressImg != null) {
                    ocr_img_path = compressImg.getAbsolutePath();
                    getOCRPlate(ocr_img_path);
                } else {
                    toast("图片压缩失败");
                }
            } catch (Exception e) {
                Log.e("WorkStationFragment", String.valueOf(e.getMessage()), e);
                toast("选择图片无效");
            }
        } else if (CODE_TAKE_PHOTO == requestCode && Activity.RESULT_OK == resultCode) {
            // actualImage is the capture target that takePhoto set; without it there is no file to
            // compress, so the user is asked to retry.
            if (actualImage == null) {
                ToastUtils.showShort("图片识别失败，请重试");
                return;
            }
            // Limits the camera image to 640x480 at JPEG quality 75 and writes it to the app's
            // external pictures directory; requireNonNull throws if that directory is unavailable.
            Compressor compressor = new Compressor(requireActivity())
                    .setMaxWidth(640)
                    .setMaxHeight(480)
                    .setQuality(75)
                    .setCompressFormat(Bitmap.CompressFormat.JPEG)
                    .setDestinationDirectoryPath(Objects.requireNonNull(requireActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES)).getAbsolutePath());
            // Compression runs on the IO scheduler and the result is delivered on the main thread,
            // because getOCRPlate shows a dialog and touches views.
            compressDisposable = compressor.compressToFileAsFlowable(actualImage)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            file -> {
                                imgPath0 = file.getAbsolutePath();
                                ocr_img_path = imgPath0;
                                getOCRPlate(imgPath0);
                            },
                            throwable -> {
                                throwable.printStackTrace();
                                toast(throwable.getMessage());
                            });
        }
    }


    /**
     * Inflates the bottom popup once, making it full width and content height, with its four
     * actions: cancel, manual search, camera and gallery.
     */
    private void initPhotoPop() {
        View photoView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_manual_photo, null);
        photoPop = new PopupWindow(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable plus outside-touchable lets a tap outside or the back key dismiss the popup,
        // which then triggers the dismiss listener.
        photoPop.setFocusable(true);
        photoPop.setOutsideTouchable(true);
        // Restores full window alpha after any dismissal, since showNormalPop lowered it to 0.6.
        photoPop.setOnDismissListener(() -> {
            if (!photoPop.isShowing()) {
                darkenBackground(1f);
            }
        });
        TextView cancle = photoView.findViewById(R.id.tv_pop_cancle);
        TextView tv_pop_manual = photoView.findViewById(R.id.tv_pop_manual);
        TextView tv_pop_one = photoView.findViewById(R.id.tv_pop_one);
        TextView tv_pop_two = photoView.findViewById(R.id.tv_pop_two);
        //取消按钮
        cancle.setOnClickListener(view -> photoPop.dismiss());
        tv_pop_manual.setOnClickListener(view -> {
            photoPop.dismiss();
            startActivity(new Intent(getActivity(), DispatchSearchActivity.class));
        });
        //拍照
        tv_pop_one.setOnClickListener(view -> {
            MyUtils.checkBasePermission();
            // The capture is refused only when there is no external memory and internal free
            // space, in whole MB (integer division), is below 20; for example 15728640 bytes /
            // 1048576 = 15, which is refused.
            if (!FileUtils.externalMemoryAvailable() && FileUtils.getAvailableInternalMemorySize() / (1024 * 1024) < 20) {
                Log.d("TAG", "拍照时手机内存不足20M");
                toast("手机内存不足不能拍照");
                return;
            }
            // The camera opens only if permission is already granted; otherwise the tap just
            // closes the popup.
            if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            }
            photoPop.dismiss();
        });

        //本地相册
        tv_pop_two.setOnClickListener(view -> {
            pickAPicture();
            photoPop.dismiss();
        });
        photoPop.setAnimationStyle(R.style.MyPopupWindow_anim_style);
    }


    /**
     * 手动拍照
     */
    protected void takePhoto() {
        // The returned path is kept in both fields because the camera branch of onActivityResult
        // needs actualImage to find the capture.
        imgPath0 = ImagesUtils.takePhoto(null, this, CODE_TAKE_PHOTO);
        actualImage = new File(imgPath0);
    }

    /**
     * 手动选择图片
     */
    private void pickAPicture() {
        ImagesUtils.pickAPicture(null, this, CODE_PICK_IMG);
    }

    /**
     * 压暗背景
     */
    private void darkenBackground(Float bgcolor) {

        WindowManager.LayoutParams lp = requireActivity().getWindow()
                .getAttributes();
        lp.alpha = bgcolor;
        getActivity().getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getActivity().getWindow().setAttributes(lp);
    }


    /**
     * 车牌识别网络请求
     *
     * @param imgPath 图片地址
     */
    private void getOCRPlate(String imgPath) {
        // An empty path sends nothing and shows no progress dialog.
        if (TextUtils.isEmpty(imgPath)) {
            return;
        }
        RequestParams params = new RequestParams();

        // The token goes both as a form field and, when non-empty, as a "token" header below.
        params.put("token", mgr.getVal(UniqueKey.TOKEN));
        try {
            // If the file cannot be opened, the exception is only printed and the request is still
            // posted without the "plate_pic" part.
            params.put("plate_pic", new File(imgPath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        AsyncHttpClient client = new MyAsyncHttpClient();
        // Timeout of 45 * 1000 = 45000 ms for the image upload.
        client.setTimeout(45 * 1000);

        HttpConstant httpConstant = new HttpConstant();
        String apiUrl = httpConstant.getAppSvrAddr() + "v1/trucks/measure/measure_ocr";
        // The progress dialog is stored in dlg so both the success and the failure callback can
        // dismiss it.
        dlg = ProgressDialog.show(getActivity(), "", "请稍等...");
        String token = mgr.getVal(UniqueKey.TOKEN);
        if (!TextUtils.isEmpty(token)) {
            client.addHeader("token", token);
        }

        client.addHeader("appver", MyUtils.getVerName(getActivity()));
        client.post(getActivity(), apiUrl, params, new MyAsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String arg0) {
                try {

                    if (dlg.isShowing()) dlg.dismiss();

                    OCRResponse baseResponse = JSON.parseObject(arg0, OCRResponse.class);
                    // "1000" carries the recognised plate; "1101" and "1103" call setAlias and
                    // show a dialog whose button calls exit(); any other code shows the server's
                    // errmsg.
                    switch (baseResponse.code) {
                        case "1000":
                            String number = baseResponse.data.number;
                            // An empty plate number shows no dialog and records no statistic.
                            if (!TextUtils.isEmpty(number)) {
                                // Only the confirm choice opens DispatchInfoActivity with the
                                // plate under the "plate" extra; cancel leaves the user on this
                                // screen.
                                JumpUtils.onBack(getActivity(), false, "识别结果", number, "确定", "取消", (dialog, value) -> {
                                    if (value) {
                                        dialog.dismiss();
                                        Intent intent = new Intent(getActivity(), DispatchInfoActivity.class);
                                        intent.putExtra("plate", number);
                                        startActivity(intent);
                                    }
                                });
                                // The recognition statistic is saved as soon as a plate comes
                                // back, before and regardless of the user's choice in the dialog.
                                saveToLocal(BaseActivity.StatisticType.VEHICLE_RECOGNIZE);
                            }
                            break;
                        case "1101":
                        case "1103":
                            setAlias("dddddd");
                            DialogUtil.inform(getActivity(), baseResponse.errmsg, (di, which) -> exit());
                            break;
                        default:
                            ToastUtils.showShort(baseResponse.errmsg);
                            break;
                    }
                } catch (Exception e) {
                    // Parse errors, or a null data field on success, end here and show the retry
                    // message.
                    e.printStackTrace();
                    ToastUtils.showShort("图片识别失败，请重试");
                }
            }

            @Override
            public void onFailure(Throwable arg0, String arg1) {
                // A network failure only closes the progress dialog; no message is shown.
                if (dlg.isShowing()) dlg.dismiss();
            }


        });

    }


    /**
     * Loads the measurement statistics; the refresh spinner is closed in both outcomes, and only a
     * successful load with data re-arms the two-minute timer.
     */
    private void initDashBoard() {
        com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("token", mgr.getVal(UniqueKey.TOKEN));
        ApiCaller.call(getActivity(), "v1/trucks/measure/statistic", params, false, false, true, new ApiCaller.AHandler(getActivity(), false, null, null) {
            @Override
            protected void onOk(String response) {
                super.onOk(response);
                refreshLayout.finishRefresh();
                try {
                    VehicleMeasureStatisticsResponse baseResponse = JSON.parseObject(response, VehicleMeasureStatisticsResponse.class);
                    switch (baseResponse.code) {
                        case "1000":
                            if (baseResponse.data != null) {
                                // Stamps the screen with the time of this successful load, not a
                                // time sent by the server.
                                tv_time.setText("更新时间：" + DateUtils.dateToString(new Date()));
                                tv_statistic_measure.setText(baseResponse.data.statistic_measure);
                                tv_should_measure.setText("今日应测总数 " + baseResponse.data.should_measure);
                                tv_agreement_count.setText(baseResponse.data.appointment);
                                // Other codes, null data and failures do not re-arm the timer, so
                                // automatic reloads stop until a pull-to-refresh succeeds.
                                recycleRefresh();
                            }
                            break;
                        case "1101":
                        case "1103":
                            setAlias("dddddd");
                            DialogUtil.inform(getActivity(), baseResponse.errmsg, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    exit();
                                }
                            });
                            break;
                        default:
                            WorkStationFragment.this.toast(baseResponse.errmsg);
                            break;
                    }
                } catch (Exception e) {
                    // Parse exceptions are only printed, so the dashboard keeps its previous
                    // values.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                refreshLayout.finishRefresh();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        isPause = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isPause = true;
        // Removing the pending Runnable stops initDashBoard from running on a view that no longer
        // exists.
        handler.removeCallbacks(runnable);
        if (compressDisposable != null) {
            compressDisposable.dispose();
        }
    }

    /**
     * 循环刷新数据
     */
    private void recycleRefresh() {
        // No new reload is scheduled once the view is destroyed.
        if (isPause) {
            return;
        }
        // Removing before posting keeps at most one reload pending, so a manual refresh during the
        // wait restarts the two-minute delay instead of adding a second cycle.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, MINUTE_2);
    }

    /**
     * xUtils binds this to clicks on the two statistic views, opening the should-measure and
     * actual-measure lists.
     */
    @Event({R.id.tv_should_measure, R.id.tv_statistic_measure})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_should_measure:
                startActivity(new Intent(getActivity(), ShouldMeasureActivity.class));
                break;
            case R.id.tv_statistic_measure:
                startActivity(new Intent(getActivity(), ActualMeasureActivity.class));
                break;
        }
    }

    /**
     * Binds each menu map to the main_grid_item layout; the list's size sets the item count, so an
     * empty list shows no grid items.
     */
    class MyGridViewAdapter extends BaseAdapter {

        ArrayList<HashMap<String, Object>> meumList;

        public MyGridViewAdapter(ArrayList<HashMap<String, Object>> meumList) {
            this.meumList = meumList;
        }

        @Override
        public int getCount() {
            return meumList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the map; callers get the index.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Hodler hodler;
            View view;
            // Reuses a recycled view and its tagged holder so findViewById runs only when a cell
            // is first inflated.
            if (convertView == null) {
                hodler = new Hodler();
                view = getLayoutInflater().inflate(R.layout.main_grid_item, null);

                hodler.img = (ImageView) view.findViewById(R.id.ItemImage);
                hodler.text = (TextView) view.findViewById(R.id.ItemText);
                view.setTag(hodler);

            } else {
                hodler = (Hodler) convertView.getTag();
                view = convertView;
            }
            hodler.text.setText(meumList.get(position).get("ItemText").toString());
            // "ItemImage" holds a drawable resource id, so it is cast to Integer for
            // setImageResource.
            hodler.img.setImageResource((Integer) meumList.get(position).get("ItemImage"));
            return view;
        }

        /**
         * Holds the two child views of a grid cell, stored as the cell's tag.
         */
        class Hodler {

            ImageView img;
            TextView text;
        }

    }
}
