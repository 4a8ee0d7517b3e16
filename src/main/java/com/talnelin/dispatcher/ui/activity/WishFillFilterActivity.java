/*
 * Shows a right-aligned side panel for filtering wish records: a multi-select row of exception
 * types and four single-select rows of duty levels. Selections are written straight into the
 * shared SearchCondition.instance, and the panel's state is restored from that same object when it
 * opens. initPages converts the dp sizes first, then initViews wires the widgets, then initData
 * fills the adapters, because the adapters read itemMargin and itemHeight. Once attached to a
 * window the activity resizes itself to a dimmed, full-height panel rootWidth pixels wide, and it
 * returns RESULT_OK with its launching intent on submit.
 */
package com.talnelin.dispatcher.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ScrollView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.blankj.utilcode.util.ScreenUtils;
import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.adapter.CommenMyflexboxAdapter;
import com.talnelin.dispatcher.bean.SearchCondition;
import com.talnelin.dispatcher.bean.WishConditionModel;
import com.talnelin.dispatcher.customview.MyFlexBoxLayout;
import com.talnelin.dispatcher.ui.base.BaseActivity;
import com.talnelin.dispatcher.util.MyUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.layout_wishfill_filter)
public class WishFillFilterActivity extends BaseActivity {

    private static final int REQ_WISH_QUERY_CONDITION = 4002;

    private EditText startTimeView, endTimeView;
    private MyFlexBoxLayout flex_exception_type, flex_problem_result1, flex_problem_result2,flex_problem_result3,flex_problem_result4;

    private ScrollView scrollView;
    private View  customProbView;
    /**
     * Starts as the shared singleton; initData replaces it with the "condition" extra when an
     * intent exists, while the listeners and restore code read and write SearchCondition.instance
     * directly.
     */
    private SearchCondition searchCondition = SearchCondition.instance;

    /**
     * Pixel sizes; they stay zero until initPages runs, so any adapter built before then would get
     * zero margins and height.
     */
    private int rootWidth = 0, itemWidth = 0, itemHeight = 0, itemMargin = 0, contentWidth=0;

    @Override
    protected void initPages() {
        // Panel width of 280 dp in pixels; it sets both the window width in resizeActivity and
        // contentWidth.
        rootWidth = MyUtils.dip2px(this, 280);
        itemWidth = MyUtils.dip2px(this, 80);
        itemHeight = MyUtils.dip2px(this, 30);
        itemMargin = MyUtils.dip2px(this, 3);
        initViews();
        initData();
    }

    public void initViews() {
        startTimeView = (EditText) findViewById(R.id.startTime);
        endTimeView = (EditText) findViewById(R.id.endTime);
        flex_exception_type = (MyFlexBoxLayout) findViewById(R.id.flex_exception_type);
        flex_problem_result1 = (MyFlexBoxLayout) findViewById(R.id.flex_problem_result1);
        flex_problem_result2 = (MyFlexBoxLayout) findViewById(R.id.flex_problem_result2);
        flex_problem_result3 = (MyFlexBoxLayout) findViewById(R.id.flex_problem_result3);
        flex_problem_result4 = (MyFlexBoxLayout) findViewById(R.id.flex_problem_result4);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        customProbView = findViewById(R.id.ll_customProbability);

        // Usable width inside the scroll view's horizontal padding; for example, if rootWidth came
        // to 840 px and each padding is 24 px, contentWidth is 792.
        contentWidth=rootWidth-scrollView.getPaddingLeft()-scrollView.getPaddingRight();
        flex_exception_type.setSelectModel(MyFlexBoxLayout.Mutiple_MODEL);
        flex_problem_result1.setSelectModel(MyFlexBoxLayout.SINGLE_MODEL);
        flex_problem_result2.setSelectModel(MyFlexBoxLayout.SINGLE_MODEL);
        flex_problem_result3.setSelectModel(MyFlexBoxLayout.SINGLE_MODEL);
        flex_problem_result4.setSelectModel(MyFlexBoxLayout.SINGLE_MODEL);
        // Rebuilds the exception-type filter from the whole current selection on every click, not
        // just the clicked item.
        flex_exception_type.setOnClicklistener(new MyFlexBoxLayout.OnClickListener() {
            @Override
            public void OnItemClick(List<Object> selIndexList, int selIndex, int model) {
                // An empty or null selection stores an empty string, which
                // initExceptionTypeFlexLayout treats as nothing to restore.
                if(selIndexList == null || selIndexList.size() == 0){
                    SearchCondition.instance.setException_type("");
                }else{
                    // Joins each selected item's text with commas, then drops the trailing comma;
                    // selecting A and B gives "A,B," and then "A,B". The list is non-empty here,
                    // so deleteCharAt always has a character to remove.
                    StringBuilder stringBuilder = new StringBuilder();
                    for ( int i = 0 ; i < selIndexList.size() ; i++) {
                        WishConditionModel wishConditionModel= (WishConditionModel) selIndexList.get(i);
                        stringBuilder.append(wishConditionModel.getTxt()+",");
                    }
                    stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                    SearchCondition.instance.setException_type(stringBuilder.toString());
                }
            }
        });
        // Stores the carrier-duty row's selection as text joined in the same way as the exception
        // types.
        flex_problem_result1.setOnClicklistener(new MyFlexBoxLayout.OnClickListener() {
            @Override
            public void OnItemClick(List<Object> selIndexList, int selIndex, int model) {
                if(selIndexList == null || selIndexList.size() == 0){
                    SearchCondition.instance.setCarrier_duty("");
                }else{
                    StringBuilder stringBuilder = new StringBuilder();
                    for ( int i = 0 ; i < selIndexList.size() ; i++) {
                        WishConditionModel wishConditionModel= (WishConditionModel) selIndexList.get(i);
                        stringBuilder.append(wishConditionModel.getTxt()+",");
                    }
                    stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                    SearchCondition.instance.setCarrier_duty(stringBuilder.toString());
                }
            }
        });
        startTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePicker();
            }
        });
        endTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

    }

    public void initData() {
        Intent intent = getIntent();
        if(intent != null){
            // The condition extra may be absent, which leaves the field null; the restore steps
            // below read SearchCondition.instance, not this field.
            searchCondition = (SearchCondition) intent.getSerializableExtra("condition");
            // Setting the result this early means a back press or an outside touch still returns
            // RESULT_OK with the launching intent.
            setResult();
        };
        initExceptionTypeFlexLayout();
        {
            String filldata = "承运商无责,承运商半责,承运商全责";
            // Each duty row gets three labels with ids 1 to 3, then selectItem preselects the row
            // from its stored value.
            initProblemResultFlexLayout(flex_problem_result1, filldata);
            selectItem(flex_problem_result1, SearchCondition.instance.getCarrier_duty());
        }
        {
            String filldata = "中心无责,中心半责,中心全责";
            initProblemResultFlexLayout(flex_problem_result2, filldata);
            selectItem(flex_problem_result2, SearchCondition.instance.getLocation_duty());
        }
        {
            String filldata = "司机无责,司机半责,司机全责";
            initProblemResultFlexLayout(flex_problem_result3, filldata);
            selectItem(flex_problem_result3, SearchCondition.instance.getDriver_duty());
        }
        {
            String filldata = "其他无责,其他半责,其他全责";
            initProblemResultFlexLayout(flex_problem_result4, filldata);
            selectItem(flex_problem_result4, SearchCondition.instance.getOther_duty());
        }
    }

    private void selectItem(MyFlexBoxLayout flexBoxLayout, String values){
        // Only a non-empty, all-digit value selects anything; "2" selects index 2, while empty or
        // text values such as "A,B" leave the row unselected. A digit string beyond the int range
        // would make Integer.valueOf throw NumberFormatException.
        if(!TextUtils.isEmpty(values) && TextUtils.isDigitsOnly(values)){
            int selIndex = Integer.valueOf(values);
            flexBoxLayout.getAdapter().setSelItemIndex(selIndex);
        }
    }

    private void initExceptionTypeFlexLayout() {
        // Seven labels split on ASCII commas only; the ideographic commas inside two labels do not
        // split them, so each of those stays a single item.
        String filldata = "运力不足,经济纠纷,寻衅滋事,未按录单行驶,车辆应发未发,运输、司机、车辆原因导致快件遗失破损,正班未发、发单边";
        String []arr = filldata.split(",");
        List<Object> datas = new ArrayList<>();
        for ( int i = 0 ; i < arr.length; i++) {
            // Exception-type items have an empty id, so their text is their only identity, both
            // for the listener's join and for restoring.
            datas.add(new WishConditionModel("", arr[i]));
        }
        flex_exception_type.setSelectModel(MyFlexBoxLayout.Mutiple_MODEL);
        CommenMyflexboxAdapter adapter = new CommenMyflexboxAdapter(this, datas);
        adapter.setTextColor(getResources().getColor(R.color.gray79));
        adapter.setMarginRL(itemMargin);
        adapter.setMarginTB(itemMargin);
        adapter.setItemHeight(itemHeight);
        adapter.setItemShape(10);
        adapter.setBgDrawableResId(R.drawable.bg_flex_normal);
        adapter.setSelDrawableResId(R.drawable.bg_flex_sel);
        adapter.setTextSize(12);
        flex_exception_type.setUnSelTextColor(getResources().getColor(R.color.color66));
        flex_exception_type.setSelTextColor(getResources().getColor(R.color.color22));
        flex_exception_type.setAdapter(adapter);

        // Restores the selection by matching text: the stored comma-joined string is split back
        // into the same label texts the listener wrote.
        String arrayStr = SearchCondition.instance.getException_type();
        if(!TextUtils.isEmpty(arrayStr)){
          String[] arrary = arrayStr.split(",");
          if(arrary.length != 0){
              List<String> selItemIndexList = Arrays.asList(arrary);
              adapter.setSelItems(selItemIndexList);
          }
        }
    }

    private void initProblemResultFlexLayout(MyFlexBoxLayout myFlexBoxLayout, String filldata) {
        String []arr = filldata.split(",");
        List<Object> datas = new ArrayList<>();
          // Ids are 1-based; with three labels, arr[0] to arr[2] get ids 1, 2 and 3.
          for ( int i = 1 ; i <= arr.length; i++) {
            datas.add(new WishConditionModel(Long.valueOf(i), arr[i-1]));
        }
        CommenMyflexboxAdapter adapter = new CommenMyflexboxAdapter(this, datas);
        adapter.setTextColor(getResources().getColor(R.color.gray79));
        adapter.setMarginRL(itemMargin);
        adapter.setMarginTB(itemMargin);
        adapter.setItemHeight(itemHeight);
        adapter.setItemShape(10);
        adapter.setBgDrawableResId(R.drawable.bg_flex_normal);
        adapter.setSelDrawableResId(R.drawable.bg_flex_sel);
        adapter.setTextSize(12);
        myFlexBoxLayout.setSelTextColor(getResources().getColor(R.color.color22));
        myFlexBoxLayout.setUnSelTextColor(getResources().getColor(R.color.color66));
        myFlexBoxLayout.setAdapter(adapter);
    }

    /**
     * 时间选择器
     */
    private void showTimePicker() {
        // The picker opens on the current system time, limited to the fixed range set below.
        Calendar selectedTime = Calendar.getInstance();//系统当前时间
        Calendar startTime = Calendar.getInstance();
        Calendar endTime = Calendar.getInstance();
        startTime.set(2013, 0, 1);
        endTime.set(2020, 11, 31);

        TimePickerBuilder build= new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
            }
        })
                .setType(new boolean[]{true, true, true, true, true, true})
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确定")//确认按钮文字
                .setContentTextSize(18)//滚轮文字大小
                .setTitleSize(20)//标题文字大小
                .setTitleText("")//标题文字
                .setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
                .isCyclic(true)//是否循环滚动
                .setTitleColor(Color.BLACK)//标题文字颜色
                .setSubmitColor(getResources().getColor(R.color.color008ef1))//确定按钮文字颜色
                .setCancelColor(getResources().getColor(R.color.color44))//取消按钮文字颜色
                .setTitleBgColor(Color.parseColor("#f6f6f6"))//标题背景颜色
                .setType(new boolean[]{true, true, true, true, true, false})
                .setBgColor(Color.parseColor("#f6f6f6"))//滚轮背景颜色
                .setDate(selectedTime)// 如果不设置的话，默认是系统时间
                .setRangDate(startTime, endTime)//起始终止年月日设定
                .setLabel("年", "月", "日", "时", "分", "秒")
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .isDialog(false)//是否显示为对话框样式
                ;

        // The builder only configures the picker; build creates the view and show displays it.
        build.build().show();
    }

    /**
     * Clears the visible selections in the exception-type and carrier-duty rows, then sets
     * RESULT_OK with the launching intent again.
     */
    private void reSet() {
        flex_exception_type.removeSelectedItemViews();
        flex_problem_result1.removeSelectedItemViews();
        setResult();
    }

    @Override
    public void onAttachedToWindow() {
        // The window is attached at this point, so the size and gravity changes in resizeActivity
        // apply to it.
        super.onAttachedToWindow();
        resizeActivity();
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Returns the launching intent itself as the result data; nothing new is put into it.
     */
    private void setResult(){
        Intent intent = getIntent();
        setResult(RESULT_OK, intent);
    }

    private void resizeActivity() {
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Dims the calling screen behind the panel, using the 0.7 dimAmount set below.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Copies the current window attributes first so that only the fields set below change.
        params.copyFrom(getWindow().getAttributes());
        // Pins the panel to the top-right corner with screen height, so it behaves like a drawer
        // rootWidth pixels wide.
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        params.width = rootWidth;
        params.height = ScreenUtils.getScreenHeight();
        params.dimAmount = 0.7f;
        params.alpha = 1.0f;
        getWindow().setAttributes(params);
        // A transparent window background lets only the layout's own content show inside the
        // panel.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Touching outside the panel finishes the activity; the result set earlier in initData is
        // what the caller receives.
        this.setFinishOnTouchOutside(true);
    }

    /**
     * Returns true only for the reset button; submit, start time and unknown ids fall through and
     * return false.
     */
    public boolean onClick(View v) {
        switch (v.getId()) {
            case R.id.resetBtn:
                reSet();
                return true;
            case R.id.submitBtn:
                submit();
                break;
            case R.id.startTime:
                showTimePicker();
                break;
        }
        return false;
    }

    /**
     * Sets the result before finish, so the caller receives RESULT_OK with the launching intent.
     */
    private void submit() {
        setResult();
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
