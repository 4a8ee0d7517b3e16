/*
 * Shows the history of measurement records, filtered by a vehicle plate that the user builds from
 * a province grid and a custom popup keypad. Tapping a province sets tv_province, toggles the
 * province panel and opens the keypad. Keypad taps edit car_no_sb, and the result is mirrored into
 * tv_vehicle_no. A TextWatcher then passes the combined plate to the list fragment. The fragment
 * is created at the end of initPages, so every listener that calls frag depends on that setup
 * having run.
 */
package com.talnelin.dispatcher.ui.measure;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.ui.activity.MeasureVehicleActivity;
import com.talnelin.dispatcher.ui.base.BaseActivity;

import java.util.Arrays;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_history_measure)
public class HistoryMeasureActivity extends BaseActivity {

    public String selectDate = "";
    public String isHistory = "true";
    @ViewInject(R.id.gridview)
    GridView gridview;
    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.iv_photo)
    ImageView iv_clear;
    @ViewInject(R.id.view_switch)
    RelativeLayout view_switch;
    @ViewInject(R.id.tv_province)
    TextView tv_province;
    @ViewInject(R.id.tv_vehicle_no)
    TextView tv_vehicle_no;

    /**
     * True while the province panel view_switch is visible; showView flips it, and a tap on
     * tv_vehicle_no resets it.
     */
    private boolean tag;
    /**
     * Set to 7 by setPasswordLength; the keypad listeners stop appending once car_no_sb reaches
     * it.
     */
    private int passwordLength = 0; // 车牌输入长度
    private PopupWindow car_no_pop;
    /**
     * Buffer behind tv_vehicle_no; every keypad tap rewrites the view from it, so other code that
     * changes the text (the returned activity result, the clear icon) also updates this buffer to
     * keep the two in step.
     */
    private final StringBuilder car_no_sb = new StringBuilder();
    private final String[] car_grid_1 = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "0",
            "A", "B", "C", "D", "E", "F", "G", "H", "J", "K"};
    private final String[] car_grid_2 = new String[]{"L", "M", "N", "P", "Q", "R", "S", "T", "U", "V",
            "W", "X", "Y", "Z", "挂", "超"};
    /**
     * Province abbreviations; a grid position maps straight to an index here, so tapping position
     * 0 puts "京" in tv_province.
     */
    private final String[] items = {"京", "沪", "浙", "苏", "粤", "鲁", "晋", "冀", "豫", "川", "渝", "辽", "吉", "黑", "皖",
            "鄂", "湘", "赣", "闽", "陕", "甘", "宁", "蒙", "津", "贵", "云", "桂", "琼", "青", "新", "藏"};
    /**
     * Province and number last pushed to the fragment; both are reset to empty when the number is
     * cleared.
     */
    public String shortname, plate_char;
    private FragActualMeasureListWithTab frag;

    @Override
    protected void initPages() {
        title.setText("历史记录");
        iv_clear.setImageResource(R.mipmap.ic_delete_input);
        tv_vehicle_no.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty number clears the fragment filter and hides the soft keyboard. Lengths
                // 1 to 3 change nothing, so the list keeps its previous filter. From 4 characters
                // on, the province is prefixed, e.g. "京" + "A123" gives setPlate("京A123").
                String content = tv_vehicle_no.getText().toString();
                if (content.length() == 0) {
                    iv_clear.setVisibility(View.GONE);
                    shortname = "";
                    plate_char = "";
                    frag.setPlate("");
                    frag.refreshUI();
                    hideSoft();
                } else if (content.length() >= 4) {
                    shortname = tv_province.getText().toString();
                    plate_char = content;
                    frag.setPlate(shortname + plate_char);
                    frag.refreshUI();
                }
                // The clear icon shows for any non-empty text, independent of the 4-character
                // threshold.
                if (content.length() > 0) {
                    iv_clear.setVisibility(View.VISIBLE);
                }
            }

        });

        MyGridAdapter adapter = new MyGridAdapter(this, R.layout.vehicle_gridview_text_item1, Arrays.asList(items));
        gridview.setAdapter(adapter);
        // Unlike the watcher, a province tap pushes the plate at once, whatever the number's
        // length.
        gridview.setOnItemClickListener((p, v, position, id) -> {
            tv_province.setText(items[position]);
            showView();
            showPlateInputKeyboard(true);
            shortname = tv_province.getText().toString();
            plate_char = tv_vehicle_no.getText().toString();
            frag.setPlate(shortname + plate_char);
            frag.refreshUI();
        });
        // The length must be set before the keypad listeners can run, because they read it at tap
        // time.
        setPasswordLength();
        initCarNoPop();

        // Runs last, so frag is only assigned here; the listeners registered above must not fire
        // before this point.
        initContainer();
    }

    public void initCarNoPop(){
        View view2 = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.pop_car_no, null);
        car_no_pop = new PopupWindow(view2,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A focusable popup with an outside-touch flag and a background lets a tap outside close
        // it.
        car_no_pop.setFocusable(true);
        car_no_pop.setOutsideTouchable(true);
        car_no_pop.setBackgroundDrawable(new BitmapDrawable());
        GridView gridview_car_no_1 = view2.findViewById(R.id.gridview_car_no1);
        gridview_car_no_1.setAdapter(new ArrayAdapter<>(this, R.layout.vehicle_gridview_text_item, Arrays.asList(car_grid_1)));
        gridview_car_no_1.setOnItemClickListener((p, v, position, id) -> {
            // At 7 characters further taps are ignored; the view is not rewritten.
            if (car_no_sb.length() >= passwordLength) return;
            car_no_sb.append(car_grid_1[position]);
            tv_vehicle_no.setText(car_no_sb);
        });
        GridView gridview_car_no_2 = view2.findViewById(R.id.gridview_car_no2);
        gridview_car_no_2.setAdapter(new ArrayAdapter<>(this, R.layout.vehicle_gridview_text_item, Arrays.asList(car_grid_2)));
        gridview_car_no_2.setOnItemClickListener((p, v, position, id) -> {
            if (car_no_sb.length() >= passwordLength) return;
            car_no_sb.append(car_grid_2[position]);
            tv_vehicle_no.setText(car_no_sb);
        });
        view2.findViewById(R.id.deleteBtn).setOnClickListener(v -> {
            // The view is reset even when nothing was deleted. Emptying the buffer drives the
            // watcher into its clear branch.
            if (car_no_sb.length() > 0) car_no_sb.deleteCharAt(car_no_sb.length() - 1);
            tv_vehicle_no.setText(car_no_sb);
        });

        car_no_pop.setAnimationStyle(R.style.MyPopupWindow_anim_style);
        // Closing the popup in any way also runs showPlateInputKeyboard(false).
        car_no_pop.setOnDismissListener(() -> showPlateInputKeyboard(false));
    }

    private void setPasswordLength() {
        passwordLength = 7;
    }

    private void showPlateInputKeyboard(boolean bln) {
        // Anchored at the bottom of the window that holds view_switch.
        if (bln)
            car_no_pop.showAtLocation(view_switch.getRootView(), Gravity.BOTTOM, 0, car_no_pop.getHeight());
        else
            car_no_pop.dismiss();
    }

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

    /**
     * Forwards the record count string to the fragment.
     */
    public void setCount(String count) {
        frag.setListCount(count);
    }

    /**
     * Returns the displayed province and number even when the number is shorter than 4 characters,
     * so it can differ from the plate last given to frag.
     */
    public String getKeyWord() {
        return tv_province.getText().toString() + tv_vehicle_no.getText().toString();
    }

    private void initContainer() {
        frag = new FragActualMeasureListWithTab();
        // commit only schedules the transaction, so the fragment is attached after this method
        // returns.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_container, frag)
                .commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 101 returns a "vehicle" extra. The first character becomes the province and the
        // rest the number, e.g. "京A12345" gives "京" and "A12345". Strings shorter than 4
        // characters are ignored.
        if (requestCode == 101) {
            if (data == null) {
                return;
            }

            String vehicle = data.getStringExtra("vehicle");
            if(!TextUtils.isEmpty(vehicle)&&vehicle.length()>=4){
                shortname = vehicle.substring(0,1);
                plate_char = vehicle.substring(1);
                tv_province.setText(vehicle.substring(0,1));
                // Loading the buffer lets later keypad taps continue from the returned plate
                // instead of overwriting it.
                car_no_sb.replace(0, car_no_sb.length(), vehicle.substring(1));
                tv_vehicle_no.setText(vehicle.substring(1));
                frag.setPlate(vehicle);
                frag.refreshUI();
            }
        }
    }

    public void hideSoft() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // 隐藏软件盘
        imm.hideSoftInputFromWindow(tv_province.getWindowToken(), 0);
    }

    /**
     * Array adapter for the province grid that reuses rows through
     * MeasureVehicleActivity.ViewHolder1; the given layout must contain a TextView with the id
     * android.R.id.text1.
     */
    static class MyGridAdapter extends ArrayAdapter<String> {
        List<String> clarray;
        int layoutResId;
        int mSelectedItemPosition = -1;
        Context context;
        LayoutInflater inflater;

        public MyGridAdapter(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
            this.clarray = objects;
            this.layoutResId = resource;
            this.context = context;
            inflater = LayoutInflater.from(context);

        }

        public void setSelectedItemPosition(int mSelectedItemPosition) {
            this.mSelectedItemPosition = mSelectedItemPosition;
        }

        public int getCount() {
            return clarray.size();
        }

        public String getItem(int position) {
            return clarray.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MeasureVehicleActivity.ViewHolder1 holder;
            if (convertView == null) {
                // Inflated without a parent; a recycled row keeps its holder in the view tag.
                convertView = inflater.inflate(layoutResId, null);
                holder = new MeasureVehicleActivity.ViewHolder1();
                holder.name = (TextView) convertView.findViewById(android.R.id.text1);
                convertView.setTag(holder);
            } else {
                holder = (MeasureVehicleActivity.ViewHolder1) convertView.getTag();
            }
            holder.name.setText(clarray.get(position));
            return convertView;
        }

    }

    /**
     * Back finishes the screen. Tapping the province toggles the panel and closes the keypad.
     * Tapping the number hides the panel and the soft keyboard, then opens the keypad.
     */
    @Event({R.id.back, 2131296374, R.id.tv_province, R.id.tv_vehicle_no, R.id.iv_photo})
    private void onClick(View v){
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.tv_province:
                showView();
                car_no_pop.dismiss();
                break;
            case R.id.iv_photo:
                // The buffer is cut by the displayed length, which matches the buffer while they
                // are kept in step. The empty text then also runs the watcher's clear branch.
                car_no_sb.delete(0,tv_vehicle_no.getText().toString().length());
                tv_vehicle_no.setText("");
                shortname = "";
                plate_char = "";
                frag.setPlate("");
                frag.refreshUI();
                break;
            case R.id.tv_vehicle_no:
                if (tag) {
                    tag = false;
                    view_switch.setVisibility(View.GONE);
                }
                hideSoft();
                showPlateInputKeyboard(true);
                break;
        }
    }
}
