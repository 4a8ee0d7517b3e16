/*
 * Fills and posts an exception report. On start the form loads the type list from the server, and
 * chooseType offers those names in a dialog. Pictures live in the shared Bimp list, and onResume
 * redraws the thumbnails from it. Screens listed in PublicWay.activityList tell initPages whether
 * this start is a return from the album, and onResume closes them. submit checks the fields,
 * compresses each picture and posts everything in one request; on success it clears the selection
 * and sets RESULT_CREATED before finishing.
 */
package com.talnelin.dispatcher.ui.exception;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.bean.ExceptionItemBean;
import com.talnelin.dispatcher.bean.ExceptionTypeResponse;
import com.talnelin.dispatcher.bean.SimpleResponse;
import com.talnelin.dispatcher.logic.ApiCaller;
import com.talnelin.dispatcher.logic.UniqueKey;
import com.talnelin.dispatcher.ui.base.BaseActivity;
import com.talnelin.dispatcher.util.Bimp;
import com.talnelin.dispatcher.util.CallApiUtils;
import com.talnelin.dispatcher.util.ImagesUtils;
import com.talnelin.dispatcher.util.PublicWay;

import java.io.File;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Reports a new exception: its type, plate, vehicle tag number, a description and up to three
 * pictures picked in the album (util.Bimp keeps the choice). Result code 101 tells the list to reload.
 */
@ContentView(R.layout.activity_create_exception)
public class CreateException extends BaseActivity {

    /**
     * Set only after the server answers code 1000; a back press leaves the caller with the default
     * canceled result.
     */
    public static final int RESULT_CREATED = 101;

    @ViewInject(R.id.tv_excep_type)
    private TextView tv_excep_type;
    @ViewInject(R.id.et_plate)
    private EditText et_plate;
    @ViewInject(R.id.et_cq_number)
    private EditText et_cq_number;
    @ViewInject(R.id.et_input)
    private EditText et_input;
    @ViewInject(R.id.tv_add_photo)
    private TextView tv_add_photo;
    @ViewInject(R.id.tv_summit)
    private TextView tv_summit;
    /**
     * Three fixed thumbnail slots; slot i shows Bimp entry i.
     */
    private final int[] photoIds = {R.id.iv_photo1, R.id.iv_photo2, R.id.iv_photo3};
    /**
     * Null until the types request succeeds; chooseType refuses to open before then.
     */
    private List<ExceptionItemBean> types;
    /**
     * Server code of the chosen type, set only from the dialog; submit refuses to send while it is
     * empty.
     */
    private String typeCode;

    @Override
    protected void initPages() {
        // The album's done and back buttons start this screen again: the form underneath it takes
        // the pictures. A start from elsewhere is a new form.
        if (!PublicWay.activityList.isEmpty() && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0) {
            startActivity(new Intent(this, CreateException.class)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            finish();
            return;
        }
        // An empty list means no album screen is open, so a leftover selection from an earlier
        // form is dropped.
        if (PublicWay.activityList.isEmpty()) {
            Bimp.tempSelectBitmaps.clear();
        }
        setTopTitle("异常上报");
        tv_excep_type.setOnClickListener(v -> chooseType());
        tv_add_photo.setOnClickListener(v -> startActivity(new Intent(mContext, AlbumActivity.class)
                .putExtra(UniqueKey.MODE.toString(), "CreateException")));
        for (int id : photoIds) {
            findViewById(id).setOnClickListener(v -> startActivity(new Intent(mContext, GalleryActivity.class)
                    .putExtra("position", "1").putExtra(UniqueKey.MODE.toString(), "CreateException")));
        }
        tv_summit.setOnClickListener(v -> submit());
        // Types load once per form; a failed call leaves types null, and the type dialog then
        // shows the empty message.
        ApiCaller.call(this, "v2/app/exception_types", new RequestParams("token", mgr.getVal(UniqueKey.TOKEN)),
                false, true, false, new ApiCaller.AHandler(this, false, null, null) {
                    @Override
                    protected void onOk(String body) {
                        ExceptionTypeResponse response = JSON.parseObject(body, ExceptionTypeResponse.class);
                        // Types are taken only when interceptResponse returns true; otherwise the
                        // field keeps its previous value.
                        if (CallApiUtils.interceptResponse(response.code, response.errmsg)) {
                            types = response.data;
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // the album screens are done once the form shows again, with the pictures chosen in Bimp
        for (Activity album : PublicWay.activityList) {
            // Finishing each listed screen and then clearing the list lets the next initPages
            // treat its start as a new form.
            album.finish();
        }
        PublicWay.activityList.clear();
        // Slots past the selection count are hidden, e.g. with two pictures slots 1 and 2 show and
        // slot 3 is gone.
        for (int i = 0; i < photoIds.length; i++) {
            ImageView view = findViewById(photoIds[i]);
            if (i < Bimp.tempSelectBitmaps.size()) {
                view.setVisibility(ImageView.VISIBLE);
                Glide.with(this).load(Bimp.tempSelectBitmaps.get(i).imagePath).centerCrop().into(view);
            } else {
                view.setVisibility(ImageView.GONE);
            }
        }
        // The counter follows the same list, e.g. "添加图片(2/3)" for two pictures.
        tv_add_photo.setText("添加图片(" + Bimp.tempSelectBitmaps.size() + "/3)");
    }

    private void chooseType() {
        if (types == null || types.isEmpty()) {
            toast("暂无异常类型");
            return;
        }
        // Dialog rows keep the list order, so the clicked index picks both the name and the code.
        String[] names = new String[types.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = types.get(i).name;
        }
        new AlertDialog.Builder(this).setTitle("异常类型").setItems(names, (dialog, which) -> {
            typeCode = types.get(which).code;
            tv_excep_type.setText(names[which]);
        }).show();
    }

    private void submit() {
        // Trimmed, so a description of only spaces counts as empty.
        String remark = et_input.getText().toString().trim();
        if (TextUtils.isEmpty(typeCode)) {
            toast("请选择异常类型");
            return;
        }
        if (TextUtils.isEmpty(remark)) {
            toast("请填写异常描述");
            return;
        }
        RequestParams params = new RequestParams();
        params.put("token", mgr.getVal(UniqueKey.TOKEN));
        params.put("exception_type", typeCode);
        // The plate is upper-cased and the tag number only trimmed; neither field is required.
        params.put("plate", et_plate.getText().toString().trim().toUpperCase());
        params.put("cq_number", et_cq_number.getText().toString().trim());
        params.put("remark", remark);
        try {
            // Pictures become photo1, photo2 and so on in list order; when compression returns
            // null, the original file is sent instead.
            for (int i = 0; i < Bimp.tempSelectBitmaps.size(); i++) {
                File photo = ImagesUtils.compressImageTo200k(Bimp.tempSelectBitmaps.get(i).imagePath);
                params.put("photo" + (i + 1), photo == null ? new File(Bimp.tempSelectBitmaps.get(i).imagePath) : photo);
            }
        } catch (Exception e) {
            toast("图片读取失败");
            return;
        }
        ApiCaller.call(this, "v2/app/exceptions", params, true, true, false, new ApiCaller.AHandler(this, true, null, null) {
            @Override
            protected void onOk(String body) {
                SimpleResponse response = JSON.parseObject(body, SimpleResponse.class);
                if (CallApiUtils.interceptResponse(response.code, response.errmsg)) {
                    // Only code 1000 counts as created; other codes that pass interceptResponse
                    // show the server's message and keep the form open.
                    if ("1000".equals(response.code)) {
                        toast("上报成功");
                        saveToLocal(StatisticType.ABNORMAL_REPORT);
                        // Clearing here keeps these pictures out of the next new form.
                        Bimp.tempSelectBitmaps.clear();
                        setResult(RESULT_CREATED);
                        finish();
                    } else {
                        toast(response.errmsg);
                    }
                }
            }
        });
    }

    @Override
    public String getName() {
        // The same string the form passes as the album MODE extra.
        return "CreateException";
    }
}
