/*
 * Shows a plate-filtered measurement list. The plate is kept as a one-character prefix in
 * tv_province and the remainder in tv_vehicle_no, and the hosted FragActualMeasureListWithTab is
 * given the combined plate and told to refresh. Tapping either plate field opens
 * VehicleSearchActivity under request code 101, and onActivityResult splits the returned value
 * back into the two fields. onResume sends the plate rebuilt from the two fields again, and the
 * clear icon blanks the number part and resets the fragment's plate to an empty string.
 */
package com.talnelin.dispatcher.ui.measure;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.ui.activity.VehicleSearchActivity;
import com.talnelin.dispatcher.ui.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_actual_measure)
public class ActualMeasureActivity extends BaseActivity {


    @ViewInject(R.id.title)
    TextView title;

    @ViewInject(R.id.btn_title_right)
    TextView btn_title_right;

    @ViewInject(R.id.tv_province)
    TextView tv_province;

    /**
     * Bound to the iv_photo view but used as the input's clear button; the watcher below shows it
     * only while the number text is non-empty.
     */
    @ViewInject(R.id.iv_photo)
    ImageView iv_clear;

    @ViewInject(R.id.tv_vehicle_no)
    TextView tv_vehicle_no;

    private FragActualMeasureListWithTab frag;

    public String shortname;//车牌首字母
    public String plate_char;//车牌数字

    public String isHistory = "false";

    @Override
    protected void initPages() {
        title.setText("今日实测数");
        btn_title_right.setVisibility(View.VISIBLE);
        btn_title_right.setText("历史记录");
        btn_title_right.setTextColor(getResources().getColor(R.color.color22));
        tv_vehicle_no.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() >0){
                    iv_clear.setImageResource(R.mipmap.ic_delete_input);
                    iv_clear.setVisibility(View.VISIBLE);
                }else{
                    iv_clear.setVisibility(View.GONE);
                }
            }
        });
        tv_vehicle_no.requestFocus();
        // frag is assigned only here, and refreshUI and the clear click both dereference it.
        initContainer();
    }

    public String getKeyWord() {
        return tv_province.getText().toString() + tv_vehicle_no.getText().toString();
    }

    private void initContainer() {
        frag = new FragActualMeasureListWithTab();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fl_container, frag)
                .commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The plate fields here use 101, and so does the fragment's filter icon, which starts the
        // search through this activity. Values shorter than four characters are dropped.
        if (requestCode == 101) {
            if (data == null) return;
            // 搜索框输入的值
            String vehicle_full = data.getStringExtra("vehicle");
            if (TextUtils.isEmpty(vehicle_full)) return;
            if (vehicle_full.length()<4) return;
            refreshUI(vehicle_full);
        }
    }

    private void refreshUI(String vehicle_full) {
        // Example: "X123" gives shortname "X" and plate_char "123". A one-character value comes
        // only from onResume, for instance after the clear icon empties the number field. That
        // value keeps its character as shortname and blanks plate_char.
        if (vehicle_full.length() > 1) {// 用完整车牌刷新界面
            shortname = vehicle_full.substring(0, 1);
            plate_char = vehicle_full.substring(1);
        } else {// 用车牌首字母刷新界面
            shortname = vehicle_full.substring(0, 1);
            plate_char = "";
        }
        tv_province.setText(shortname);
        tv_vehicle_no.setText(plate_char);
        // If the fragment has not built its view yet, its tab list is still empty and refreshUI
        // changes nothing; the plate set here is kept for the next refresh.
        frag.setPlate(vehicle_full);
        frag.refreshUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Built the same way getKeyWord builds it, so each resume reloads the selected tab with
        // whatever the two fields show.
        refreshUI( tv_province.getText().toString()+tv_vehicle_no.getText().toString());
    }

    @Event({R.id.back, R.id.iv_photo, R.id.tv_vehicle_no, R.id.tv_province, R.id.btn_title_right})
    private void onClick(View v){
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.iv_photo:
                // Only the number field is emptied; tv_province keeps its prefix while the
                // fragment is refreshed with an empty plate.
                tv_vehicle_no.setText("");
                shortname = "";//车牌首字母
                plate_char = "";//车牌数字
                frag.setPlate("");
                frag.refreshUI();
                break;
            case R.id.tv_province:
            case R.id.tv_vehicle_no:
                Intent intent = new Intent(this, VehicleSearchActivity.class);
                intent.putExtra("history_flag", "0");
                startActivityForResult(intent, 101);
                break;
            case R.id.btn_title_right:
                startActivity(new Intent(this,HistoryMeasureActivity.class));
                break;
            default:
                break;
        }
    }

}
