/*
 * Collects a plate from a province picker and a custom on-screen keyboard, then opens
 * DispatchInfoActivity with it. Keys from two grids append to car_no_sb, which is copied into
 * plateNumberInputView after each change. The radio button switches the length after the province
 * between 6 and 7 characters. afterTextChanged enables submit only when the text length matches
 * the current mode. Choosing a province opens the plate keyboard. Tapping the province hides both
 * keyboards and shows the province grid.
 */
package com.talnelin.dispatcher.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.customview.PlateNumberInputView;
import com.talnelin.dispatcher.ui.base.BaseActivity;

import java.util.Arrays;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 派车查询：输入车牌号查询派车信息
 */
@ContentView(R.layout.activity_dispatch_search)
public class DispatchSearchActivity extends BaseActivity {

    @ViewInject(R.id.tv_province)
    TextView tv_province;
    @ViewInject(R.id.rb_new_power)
    RadioButton rb_new_power;
    @ViewInject(R.id.plateNumberInputView)
    PlateNumberInputView plateNumberInputView;
    @ViewInject(R.id.btn_summit)
    TextView btn_summit;

    private PopupWindow provincePop;
    private PopupWindow car_no_pop;
    /**
     * Key labels for the two grids of the plate keyboard; the click listeners append them by grid
     * position.
     */
    private final String[] car_grid_1 = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "A", "B", "C", "D", "E", "F", "G", "H", "J", "K"};
    /**
     * Maximum number of characters the keyboard accepts: 6 by default, 7 while rb_new_power is
     * checked.
     */
    private int passwordLength = 0;
    private final String[] car_grid_2 = new String[]{"L", "M", "N", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "挂", "超"};
    private final String[] items = new String[]{"京", "沪", "浙", "苏", "粤", "鲁", "晋", "冀", "豫", "川", "渝", "辽", "吉", "黑", "皖", "鄂", "湘", "赣", "闽", "陕", "甘", "宁", "蒙", "津", "贵", "云", "桂", "琼", "青", "新", "藏"};
    private boolean tag;
    /**
     * Holds the typed characters; the input view's text is always reset from it rather than edited
     * directly.
     */
    private StringBuilder car_no_sb = new StringBuilder();

    @Override
    protected void initPages() {
        setTopTitle("派车查询");

        initProvinces();
        initPlateNumberInputView();
        initCarNoPop();
        initRadioButton();
    }

    private void initRadioButton() {
        // Returning true consumes every touch, so the radio button never toggles itself; its
        // checked state is flipped by hand on ACTION_UP.
        rb_new_power.setOnTouchListener((v, event) -> {
            if(event.getAction() == MotionEvent.ACTION_UP){
                // Switching back to 6 characters clears everything typed, since a 7-character
                // entry would exceed the new limit.
                if(rb_new_power.isChecked()){
                    rb_new_power.setChecked(false);
                    setPasswordLength(6);
                    car_no_sb.delete(0, car_no_sb.length());
                    plateNumberInputView.setText("");
                }
                else {
                    rb_new_power.setChecked(true);
                    setPasswordLength(7);

                    // Switching to 7 keeps the typed characters. Because the text does not change,
                    // afterTextChanged won't run, so the button is disabled here: for example, 6
                    // typed characters become incomplete in 7-character mode.
                    if(car_no_sb.length() != 7){
                        changeButton(false);
                    }
                }
            }
            return true;
        });
    }

    private void initProvinces() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_provinces, null);
        provincePop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        provincePop.setFocusable(true);
        provincePop.setOutsideTouchable(true);
        provincePop.setBackgroundDrawable(new BitmapDrawable());
        provincePop.setOnDismissListener(() -> {
            if (!provincePop.isShowing()) {
                darkenBackground(1f);
            }
        });

        GridView gridView = (GridView) view.findViewById(R.id.grid_view);
        FragWaybillGX.MyGridAdapter adapter = new FragWaybillGX.MyGridAdapter(mContext, R.layout.vehicle_gridview_text_item1, Arrays.asList(items));
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener((parent, view1, position, id) -> {
            // Picking a province opens the plate keyboard right away, then closes the province
            // grid.
            tv_province.setText(items[position]);
            showPlateInputKeyboard(true);
            provincePop.dismiss();
        });
    }

    private void initPlateNumberInputView() {
        // Starts in the 6-character mode, matching the unchecked radio button.
        setPasswordLength(6);
        plateNumberInputView.setInputType(0);
        plateNumberInputView.setInterval(18);

        // Returns false so the view still handles the touch itself after the plate keyboard is
        // shown.
        plateNumberInputView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (tag == true) {
                    tag = false;
                }
                showPlateInputKeyboard(true);
                plateNumberInputView.requestFocus();
            }
            return false;
        });

        plateNumberInputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // && binds before ||, so this reads as (6 characters and unchecked) or (7
                // characters and checked).
                if (s.length() == 6 && !rb_new_power.isChecked() || s.length() == 7 && rb_new_power.isChecked()) {
                    changeButton(true);
                }
                else {
                    changeButton(false);
                }
            }
        });
    }

    private void changeButton(boolean canClick){
        if(canClick){
            btn_summit.setEnabled(true);
            btn_summit.setTextColor(getResources().getColor(R.color.white));
            btn_summit.setBackground(getResources().getDrawable(R.drawable.bg_blue_radius));
        }
        else {
            btn_summit.setEnabled(false);
            btn_summit.setTextColor(getResources().getColor(R.color.half_white));
            btn_summit.setBackground(getResources().getDrawable(R.drawable.bg_blue_radius_half));
        }
    }

    private void showPlateInputKeyboard(boolean toShow) {
        if(toShow){
            car_no_pop.showAtLocation(plateNumberInputView.getRootView(), Gravity.BOTTOM, 0, car_no_pop.getHeight());
        }
        else {
            car_no_pop.dismiss();
        }
    }

    /**
     * Keeps the field used by the key handlers and the view's own length limit in step.
     */
    private void setPasswordLength(int length){
        this.passwordLength = length;
        plateNumberInputView.setPasswordLength(passwordLength);
    }

    public void initCarNoPop() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.pop_car_no, null);
        car_no_pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        car_no_pop.setFocusable(true);
        car_no_pop.setOutsideTouchable(true);
        car_no_pop.setBackgroundDrawable(new BitmapDrawable());

        GridView gridView = (GridView) view.findViewById(R.id.gridview_car_no1);
        gridView.setAdapter(new ArrayAdapter(this, R.layout.vehicle_gridview_text_item, Arrays.asList(car_grid_1)));
        gridView.setOnItemClickListener((parent, view1, position, id) -> {
            // Keys are ignored once the current limit is reached; for example, a seventh key does
            // nothing in 6-character mode.
            if (car_no_sb.length() >= passwordLength) {
                return;
            }
            // Example: on an empty plate "1" is rejected and "A" accepted; after that any key is
            // allowed.
            if(!checkPlateInput(car_grid_1, position)){
                return;
            }
            car_no_sb.append(car_grid_1[position]);
            plateNumberInputView.setText(car_no_sb);
        });

        GridView gridView2 = (GridView) view.findViewById(R.id.gridview_car_no2);
        gridView2.setAdapter(new ArrayAdapter(this, R.layout.vehicle_gridview_text_item, Arrays.asList(car_grid_2)));
        gridView2.setOnItemClickListener((parent, view1, position, id) -> {
            if (car_no_sb.length() >= passwordLength) {
                return;
            }
            if(!checkPlateInput(car_grid_2, position)){
                return;
            }
            car_no_sb.append(car_grid_2[position]);
            plateNumberInputView.setText(car_no_sb);
        });

        ImageView iv_delete = view.findViewById(R.id.deleteBtn);
        // Removes the last character when there is one and refreshes the view either way.
        iv_delete.setOnClickListener(v -> {
            if(car_no_sb.length() > 0){
                car_no_sb.deleteCharAt(car_no_sb.length() - 1);
            }
            plateNumberInputView.setText(car_no_sb);
        });

        car_no_pop.setAnimationStyle(R.style.MyPopupWindow_anim_style);
        // Dismissing by touching outside routes through showPlateInputKeyboard(false).
        car_no_pop.setOnDismissListener(() -> showPlateInputKeyboard(false));
    }

    private boolean checkPlateInput(String[] car_grid, int position){  //判断号牌的输入是否正确
        if(car_no_sb.length() == 0){  //第一个输入是字母
            char c = car_grid[position].charAt(0);
            // "挂" and "超" from the second grid fall outside A–Z, so they can't start a plate
            // either.
            if(c >= 'A' && c <= 'Z'){
                return true;
            }
            else {
                return false;
            }
        }
        else {
            return true;
        }
    }

    //隐藏键盘
    public void hideSoft() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the system soft keyboard using the window token of the province label.
        inputMethodManager.hideSoftInputFromWindow(tv_province.getWindowToken(), 0);
    }

    private void showNormalPop(View view, PopupWindow pop){
        // Only opens a popup that exists and is not already showing, then dims the background; the
        // province popup's dismiss listener restores it.
        if (pop != null && !pop.isShowing()) {
            pop.showAtLocation(view.getRootView(), Gravity.BOTTOM, 0, pop.getHeight());
            darkenBackground(0.6f);
        }
    }
    //region 事件处理
    @Event({R.id.back, R.id.tv_province, 2131296819, R.id.btn_summit})
    private void onClick(View v){
        switch(v.getId()){
            case R.id.back:
                onBackPressed();
                break;
            case R.id.tv_province:  //更改省份
                hideSoft();  //隐藏键盘
                plateNumberInputView.clearFocus();
                car_no_pop.dismiss();
                showNormalPop(v, provincePop);
                break;
            case R.id.btn_summit:
                Intent intent = new Intent(mContext, DispatchInfoActivity.class);
                // Joins the province with the upper-cased plate text, e.g. "京" and "A12345" give
                // "京A12345", and passes it as the "plate" extra.
                intent.putExtra("plate", tv_province.getText().toString() + plateNumberInputView.getTextValue().toUpperCase());
                startActivity(intent);
                break;
        }
    }
    //endregion
}
