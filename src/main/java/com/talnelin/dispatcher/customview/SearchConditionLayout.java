/*
 * Inflates a search filter panel and keeps it in step with the shared SearchCondition.instance
 * object. Each constructor inflates the layout, wires the views and click handlers, builds one
 * multi-select group of exception types and four single-select duty groups, then restores the
 * saved duty and exception-type choices. refresh reloads the duty, exception-type and time views
 * from the shared object. submit writes the current choices back: exception ids joined by commas,
 * one id or "" for each duty, and the two time texts. The duty options are shown in the order
 * none, half, full but carry ids 3, 2, 1, so building and restoring both swap 1 and 3.
 */
package com.talnelin.dispatcher.customview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.adapter.CommenRightFlexboxAdapter;
import com.talnelin.dispatcher.bean.SearchCondition;
import com.talnelin.dispatcher.bean.WishConditionModel;
import com.talnelin.dispatcher.ui.activity.ExceptionListActivity;
import com.talnelin.dispatcher.util.ViewUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SearchConditionLayout extends LinearLayout
{

    private ScrollView scrollView;

    private MyFlexBoxLayout flex_exception_type;

    private MyFlexBoxLayout flex_problem_result1;
    private MyFlexBoxLayout flex_problem_result2;
    private MyFlexBoxLayout flex_problem_result3;
    private MyFlexBoxLayout flex_problem_result4;

    private EditText startTimeView;

    private EditText endTimeView;

    private View resetBtn;
    private View submitBtn;

    private final int rootWidth = 0;
    private final int itemWidth = 0;
    /**
     * Every adapter built here gets this item height and uses itemMargin for both its left/right
     * and top/bottom margins.
     */
    private final int itemHeight = 32;
    private final int itemMargin = 20;

    private int contentWidth = 0;
    private View customProbView;

    public SearchConditionLayout(Context context)
    {
        super(context);
        initView(context);

    }

    public SearchConditionLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);

    }

    public SearchConditionLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView(context);

    }

    /**
     * The layout is inflated with this view as its root before initPages runs, because initViews
     * finds every child through findViewById on this view.
     */
    private void initView(Context context)
    {
        LayoutInflater.from(context).inflate(R.layout.layout_wishfill_filter, this);

        initPages();
    }




    /**
     * initViews must run before initData, since initData reads the flex-box fields that initViews
     * assigns.
     */
    protected void initPages()
    {
        initViews();
        initData();
    }

    /**
     * Drops any picks that were not submitted and shows what SearchCondition.instance holds now,
     * for the duty groups, the exception types and both time fields.
     */
    public void refresh(){
        selectItems();
        selectExceptionItems();
        selectTimes();

    }

    public void initViews()
    {

        resetBtn = findViewById(R.id.resetBtn);
        submitBtn = findViewById(R.id.submitBtn);

        startTimeView = findViewById(R.id.startTime);
        endTimeView = findViewById(R.id.endTime);

        flex_exception_type = findViewById(R.id.flex_exception_type);
        flex_problem_result1 = findViewById(R.id.flex_problem_result1);
        flex_problem_result2 = findViewById(R.id.flex_problem_result2);
        flex_problem_result3 = findViewById(R.id.flex_problem_result3);
        flex_problem_result4 = findViewById(R.id.flex_problem_result4);

        scrollView = findViewById(R.id.scrollView);
        customProbView = findViewById(R.id.ll_customProbability);

        contentWidth = rootWidth - scrollView.getPaddingLeft() - scrollView.getPaddingRight();

        // Any number of exception types can be chosen, but each duty group takes a single choice,
        // which getDuty relies on.
        flex_exception_type.setSelectModel(MyFlexBoxLayout.Mutiple_MODEL);

        flex_problem_result1.setSelectModel(MyFlexBoxLayout.SINGLE_MODEL);
        flex_problem_result2.setSelectModel(MyFlexBoxLayout.SINGLE_MODEL);
        flex_problem_result3.setSelectModel(MyFlexBoxLayout.SINGLE_MODEL);
        flex_problem_result4.setSelectModel(MyFlexBoxLayout.SINGLE_MODEL);

        flex_exception_type.setOnClicklistener(new MyFlexBoxLayout.OnClickListener()
        {
            @Override
            public void OnItemClick(List<Object> list, int i, int id)
            {

            }
        });

        flex_problem_result1.setOnClicklistener(new MyFlexBoxLayout.OnClickListener()
        {
            @Override
            public void OnItemClick(List<Object> list, int i, int id)
            {

            }
        });



        startTimeView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // An empty field calls fillDefaultTimeEditText, which fills both time fields, so
                // the picker opens on a parsed date rather than falling back to the current time.
                if (TextUtils.isEmpty(startTimeView.getText().toString()))
                {
                    fillDefaultTimeEditText();
                }
                showTimePicker(true);
            }
        });
        endTimeView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (TextUtils.isEmpty(endTimeView.getText().toString()))
                {
                    fillDefaultTimeEditText();
                }
                showTimePicker(false);
            }
        });


        submitBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                submit();

            }
        });

        resetBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                reSet();

            }
        });
    }

    /**
     * Copies the stored strings as they are; an empty stored value clears the field.
     */
    private void selectTimes()
    {
        String start_at = SearchCondition.instance.getStart_at();
        startTimeView.setText(start_at);

        String end_at = SearchCondition.instance.getEnd_at();
        endTimeView.setText(end_at);
    }

    /**
     * 异常类型--
     */
    private String getExceptionTypeData()
    {
        // Joins the selected ids with commas and then deletes the trailing comma; for example,
        // selecting 3000 and 3300 gives "3000,3300". No selection gives "".
        List<Object> selItems = flex_exception_type.getSelItems();
        if (selItems == null || selItems.size() == 0)
        {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < selItems.size(); i++)
        {
            sb.append(((WishConditionModel) selItems.get(i)).getId() + ",");
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * Only the duty and exception-type selections are restored here; the time fields stay empty
     * until refresh or a tap on a time field fills them.
     */
    public void initData()
    {

        initExceptionTypeFlexLayout();
        initProblemResultFlexLayout(flex_problem_result1, "承运商无责,承运商半责,承运商全责");
        initProblemResultFlexLayout(flex_problem_result2, "中心无责,中心半责,中心全责");
        initProblemResultFlexLayout(flex_problem_result3, "司机无责,司机半责,司机全责");
        initProblemResultFlexLayout(flex_problem_result4, "其他无责,其他半责,其他全责");

        selectItems();

    }
    private void selectItems(){
        selectItem(flex_problem_result1, SearchCondition.instance.getCarrier_duty());
        selectItem(flex_problem_result2, SearchCondition.instance.getLocation_duty());
        selectItem(flex_problem_result3, SearchCondition.instance.getDriver_duty());
        selectItem(flex_problem_result4, SearchCondition.instance.getOther_duty());
    }

    /**
     * Clears the group first, so an empty or non-numeric stored id leaves nothing selected. A
     * stored id becomes an adapter index by swapping 1 and 3 and then subtracting 1: "1" becomes 3
     * and then index 2, the third item, which initProblemResultFlexLayout built with id 1; "2"
     * stays at index 1.
     */
    private void selectItem(MyFlexBoxLayout flexBoxLayout, String id)
    {
        flexBoxLayout.removeSelectedItemViews();
        if (TextUtils.isEmpty(id) || !TextUtils.isDigitsOnly(id))
        {
            return;
        }
        int intId = Integer.parseInt(id);
        // ids 1 and 3 are listed in reverse order in the layout
        if(intId == 1){
            intId = 3;
        } else if(intId == 3){
            intId = 1;
        }
        flexBoxLayout.getAdapter().setSelItemIndex(intId-1);
    }


    /**
     * 异常类型
     */
    private void initExceptionTypeFlexLayout()
    {
        // Each id becomes a WishConditionModel that holds the numeric id and the label ViewUtils
        // returns for it; submit sends these ids back as a comma-joined string.
        String s = "3000,3200,3300,3400,3500,3600,3700";
        String[] ids = s.split(",");

        List<WishConditionModel> dataList = new ArrayList<>();

        for (int i = 0; i < ids.length; i++)
        {
            dataList.add(new WishConditionModel(Long.valueOf(ids[i]), ViewUtils.getExceptionTypeTxtById(ids[i])));
        }

        flex_exception_type.setSelectModel(MyFlexBoxLayout.Mutiple_MODEL);
        CommenRightFlexboxAdapter adapter = new CommenRightFlexboxAdapter(getContext(), dataList);
        adapter.setTextColor(getResources().getColor(R.color.color44));
        adapter.setBgDrawableResId(R.drawable.bg_flex_normal);
        adapter.setSelDrawableResId(R.drawable.bg_flex_sel);

        adapter.setMarginRL(itemMargin);
        adapter.setMarginTB(itemMargin);
        adapter.setItemHeight(itemHeight);

        adapter.setBgDrawableResId(R.drawable.bg_flex_normal);
        adapter.setSelDrawableResId(R.drawable.bg_flex_sel);

        flex_exception_type.setUnSelTextColor(getResources().getColor(R.color.color44));
        flex_exception_type.setSelTextColor(getResources().getColor(R.color.white));

        flex_exception_type.setAdapter(adapter);
        // Saved selections can only be applied after setAdapter, because selectExceptionItems
        // works through getAdapter().
        selectExceptionItems();
    }

    /**
     * Turns a comma-separated id string into the matching label texts, in the same order, for the
     * adapter's setSelItems.
     */
    private List<String> getExceptionsTxtsByIds(String ids){
        String[] split1 = ids.split(",");
        List<String> selTxts = new ArrayList<>();
        for(int i=0;i<split1.length;i++){
            selTxts.add(ViewUtils.getExceptionTypeTxtById(split1[i]));
        }
        return selTxts;
    }

    /**
     * Clears the current selection first, so an empty stored exception_type leaves no type
     * selected.
     */
    private void selectExceptionItems(){
        flex_exception_type.removeSelectedItemViews();
        String exception_type = SearchCondition.instance.getException_type();
        if(TextUtils.isEmpty(exception_type)){
            return;
        }
        List<String> selTxts = getExceptionsTxtsByIds(exception_type);

        flex_exception_type.getAdapter().setSelItems((selTxts));

    }

    /**
     * 承运商无责表单
     *
     * @param myFlexBoxLayout
     */
    private void initProblemResultFlexLayout(MyFlexBoxLayout myFlexBoxLayout, String dataStr)
    {
        String[] data = dataStr.split(",");

        List<WishConditionModel> dataList = new ArrayList<>();
        // Ids follow the code comment below while labels keep their display order; for the labels
        // none, half and full, i=1 gives id 3, i=2 gives id 2 and i=3 gives id 1. A fourth label
        // would keep id 4.
        for (int i = 1; i <= data.length; i++)
        {
            long id = i;
            //  1 全责； 2 半责；  3 无责
            if (i == 1){
                id = 3;
            } else if(i == 3){
                id = 1;
            }
            dataList.add(new WishConditionModel(id, data[i - 1]));
        }

        CommenRightFlexboxAdapter adapter = new CommenRightFlexboxAdapter(getContext(), dataList);
        adapter.setTextColor(getResources().getColor(R.color.color44));

        adapter.setMarginRL(itemMargin);
        adapter.setMarginTB(itemMargin);
        adapter.setItemHeight(itemHeight);

        adapter.setBgDrawableResId(R.drawable.bg_flex_normal);
        adapter.setSelDrawableResId(R.drawable.bg_flex_sel);
        adapter.setTextSize(12);


        myFlexBoxLayout.setSelTextColor(getResources().getColor(R.color.white));
        myFlexBoxLayout.setUnSelTextColor(getResources().getColor(R.color.color44));
        myFlexBoxLayout.setAdapter(adapter);


    }

    /**
     * Opens the picker on the date in the chosen field. If the text cannot be parsed (for example
     * when it is empty), the stack trace is printed and the picker starts at the current time.
     */
    private void showTimePicker(final boolean isStart)
    {

        Calendar time = Calendar.getInstance();
        if (isStart)
        {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date date = null;
            try
            {
                date = simpleDateFormat.parse(startTimeView.getText().toString());
            } catch (ParseException e)
            {
                e.printStackTrace();
            }
            if (date != null)
            {
                time.setTime(date);
            }
        } else
        {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date date = null;
            try
            {
                date = simpleDateFormat.parse(endTimeView.getText().toString());
            } catch (ParseException e)
            {
                e.printStackTrace();
            }
            if (date != null)
            {
                time.setTime(date);
            }
        }

        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();
        // Calendar months count from zero, so this range runs from January 1, 2013 to December 31,
        // 2099.
        calendar1.set(2013, 0, 1);
        calendar2.set(2099, 11, 31);

        TimePickerBuilder builder = new TimePickerBuilder(getContext(), new OnTimeSelectListener()
        {
            @Override
            public void onTimeSelect(Date date, View v)
            {
                // Formats with the same "yyyy-MM-dd HH:mm" pattern that showTimePicker parses, so
                // a chosen time can be read back the next time the picker opens.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                String format = sdf.format(date);
                if (isStart)
                {
                    startTimeView.setText(format);
                } else
                {
                    endTimeView.setText(format);
                }
            }
        }).setType(new boolean[]{true, true, true, true, true, true})// 默认全部显示
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确定")//确认按钮文字
                .setContentTextSize(18)//滚轮文字大小
                .setTitleSize(15)//标题文字大小
                .setTitleText(isStart ? "开始时间" : "结束时间")


                .setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
                .isCyclic(false)//是否循环滚动
                .setTitleColor(getResources().getColor(R.color.color44))//标题文字颜色
                .setSubmitColor(getResources().getColor(R.color.color008ef1))//确定按钮文字颜色
                .setCancelColor(getResources().getColor(R.color.color44))//取消按钮文字颜色
                .setTitleBgColor(Color.parseColor("#f6f6f6"))//标题背景颜色
                .setType(new boolean[]{true, true, true, true, true, false})//年月日时分，不显示秒
                .setBgColor(Color.parseColor("#f6f6f6"))//滚轮背景颜
                .setDate(time)
                .setRangDate(calendar1, calendar2)//起始终止年月日设定
                .setLabel("年", "月", "日", "时", "分", "秒")
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。

                .isDialog(false);//是否显示为对话框样式

        TimePickerView build = builder.build();
        build.show();
    }


    /**
     * Clears only the views. SearchCondition.instance keeps its old values until submit writes the
     * cleared state.
     */
    private void reSet()
    {
        flex_exception_type.removeSelectedItemViews();
        flex_problem_result1.removeSelectedItemViews();
        flex_problem_result2.removeSelectedItemViews();
        flex_problem_result3.removeSelectedItemViews();
        flex_problem_result4.removeSelectedItemViews();
        startTimeView.setText("");
        endTimeView.setText("");
    }




    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
    }

    /**
     * Handles the same two buttons as the listeners set in initViews, returning true when the id
     * matched and the action ran, and false for any other view.
     */
    public boolean onClick(View view)
    {
        int id = view.getId();
        switch (id)
        {
            case R.id.resetBtn:
                reSet();
                return true;

            case R.id.submitBtn:
                submit();
                return true;
        }
        return false;
    }

    /**
     *
     * 设置起止时间的默认值
     *
     */
    private void fillDefaultTimeEditText(){
        // The start defaults to the saved start or else to seven days before now; the end defaults
        // to the saved end or else to now. Both fields are written whichever one was tapped.
        SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm");//设置日期格式

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.DAY_OF_MONTH, -7);
        String startTime = sdf.format(calendar.getTime());

        if(!TextUtils.isEmpty(SearchCondition.instance.getStart_at())){
            startTimeView.setText(SearchCondition.instance.getStart_at());
        }else {
            startTimeView.setText(startTime);
        }


        SimpleDateFormat sdf2= new SimpleDateFormat("yyyy-MM-dd HH:mm");//设置日期格式
        String endTime = sdf2.format(new Date());

        if(!TextUtils.isEmpty(SearchCondition.instance.getEnd_at())){
            endTimeView.setText(SearchCondition.instance.getEnd_at());
        }else {
            endTimeView.setText(endTime);
        }
    }

    /**
     * Returns "" unless exactly one item is selected; choosing the first (none) option gives "3",
     * following the id swap in initProblemResultFlexLayout.
     */
    private String getDuty(MyFlexBoxLayout flex_problem_result){
        List<Object> selItems = flex_problem_result.getSelItems();
        if(selItems == null || selItems.size() != 1){
            return "";
        }
        return String.valueOf(((WishConditionModel)selItems.get(0)).getId());
    }

    /**
     * Every field is overwritten on each submit, so groups left empty store "". The drawer closes
     * only when getContext() is an ExceptionListActivity instance; otherwise the values are stored
     * and the panel stays open.
     */
    private void submit()
    {

        String exception_type = getExceptionTypeData();
        SearchCondition.instance.setException_type(exception_type);

        SearchCondition.instance.setCarrier_duty(getDuty(flex_problem_result1));
        SearchCondition.instance.setLocation_duty(getDuty(flex_problem_result2));
        SearchCondition.instance.setDriver_duty(getDuty(flex_problem_result3));
        SearchCondition.instance.setOther_duty(getDuty(flex_problem_result4));
        SearchCondition.instance.setStart_at(startTimeView.getText().toString());
        SearchCondition.instance.setEnd_at(endTimeView.getText().toString());

        Context context = getContext();
        if (context instanceof ExceptionListActivity)
        {
            ExceptionListActivity exceptionListActivity = (ExceptionListActivity) context;
            exceptionListActivity.closeDrawerLayout();
        }

    }


}
