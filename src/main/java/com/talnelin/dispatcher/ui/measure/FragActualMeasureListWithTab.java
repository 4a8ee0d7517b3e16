/*
 * Builds a scrollable strip of seven status tabs over a ViewPager, and each page is a
 * FragMeasureTab whose trans_status is its tab index and whose trans_type is 3. The host stores
 * the plate with setPlate and then calls refreshUI, which reloads only the page at
 * currentPosition. Swiping to a page updates currentPosition and reloads that page too. When the
 * host is HistoryMeasureActivity, a month row appears, and its picker writes a yyyy-MM string into
 * the host's selectDate before reloading.
 */
package com.talnelin.dispatcher.ui.measure;

import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;
import com.google.android.material.tabs.TabLayout;
import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.ui.activity.VehicleSearchActivity;
import com.talnelin.dispatcher.ui.base.BaseFragment;
import com.talnelin.dispatcher.util.MyUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class FragActualMeasureListWithTab extends BaseFragment {

    @ViewInject(R.id.tablayout)
    TabLayout tabLayout;
    @ViewInject(R.id.viewPager)
    ViewPager viewpager;
    @ViewInject(R.id.tv_total)
    TextView tv_total;

    @ViewInject(R.id.tv_date)
    TextView tv_date;

    @ViewInject(R.id.ll_date)
    LinearLayout ll_date;

    /**
     * Owned by this fragment instance and shared by the adapter, the page listener and refreshUI;
     * index i is both the tab position and the page's trans_status.
     */
    private final List<FragMeasureTab> fragments = new ArrayList<>();
    private String[] tabTitles0 = new String[]{};
    /**
     * Index of the selected page, kept in step by onPageSelected and read by refreshUI and
     * resetTabLayout.
     */
    private int currentPosition = 0;

    private String plate = "";

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public String getPlate() {
        return this.plate;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_actual_measure_list;
    }

    @Override
    protected void initView(View rootView) {
        initPages();
    }

    /**
     * The given total is placed unchanged between the 共 prefix and the 辆车 suffix, with no parsing
     * or formatting.
     */
    public void setListCount(String total) {
        tv_total.setText("共" + total + "辆车");
    }

    protected void initPages() {
        if (getActivity() == null) return;
        tabLayout.setTabTextColors(
                ContextCompat.getColor(getActivity(), R.color.color22),
                ContextCompat.getColor(getActivity(), R.color.indicator_color)
        );
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.indicator_color));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        setTabLayoutMode();
        // Seven titles, so trans_status runs from 0 to 6. setupWithViewPager builds one tab per
        // adapter page, so setFragments must fill the list before setUpViewPager runs.
        tabTitles0 = "全部,创建成功,审核通过,审核驳回,审核中,提交失败,已废弃".split(",");
        setFragments();
        setUpViewPager();
        // setupWithViewPager replaces the tabs with ones titled from the adapter, which supplies
        // no page titles. The texts are therefore set again here and the saved position is
        // reselected.
        resetTabLayout();
        if (getActivity() instanceof HistoryMeasureActivity) {
            ll_date.setVisibility(View.VISIBLE);
            ((HistoryMeasureActivity) getActivity()).selectDate = getTime(new Date());
            tv_date.setText(((HistoryMeasureActivity) getActivity()).selectDate);
        }

    }

    @Event({R.id.iv_filter, R.id.tv_date, R.id.ll_date})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_filter:
                if (getActivity() == null) {
                    return;
                }
                // The host's onActivityResult(101) takes the picked plate.
                getActivity().startActivityForResult(new Intent(getActivity(), VehicleSearchActivity.class)
                        .putExtra("history_flag", getActivity() instanceof HistoryMeasureActivity ? "1" : "0"), 101);
                break;
            case R.id.tv_date:
            case R.id.ll_date:
                showTime();
                break;
        }
    }

    private void showTime() {
        if (getActivity() == null) return;
        MyUtils.hideKeyBoradAndClearFocus(getActivity(), ll_date);

        Calendar startDate = Calendar.getInstance();
        // Calendar months are zero-based, so 0 is January and fixes the earliest selectable month.
        startDate.set(2015, 0, 1);
        Calendar endDate = Calendar.getInstance();
        Date dBegin = new Date(System.currentTimeMillis());
        // Each pattern ends in a space, which Double.parseDouble trims. For example, MM giving "03
        // " parses to 3, and month - 1 below turns it into the zero-based 2 that Calendar expects.
        // This makes today the latest selectable day.
        int year = (int) Double.parseDouble(new SimpleDateFormat("yyyy ", java.util.Locale.getDefault()).format(dBegin));
        int month = (int) Double.parseDouble(new SimpleDateFormat("MM ", java.util.Locale.getDefault()).format(dBegin));
        int day = (int) Double.parseDouble(new SimpleDateFormat("dd ", java.util.Locale.getDefault()).format(dBegin));
        endDate.set(year, month - 1, day);
        TimePickerView pvTime = new TimePickerBuilder(getActivity(), (date, v) -> {
            // Runs when a month is confirmed. The cast relies on the host being
            // HistoryMeasureActivity, the only host for which initPages shows the date row.
            if(getActivity()==null){
                return;
            }
            ((HistoryMeasureActivity) getActivity()).selectDate = getTime(date);
            tv_date.setText(((HistoryMeasureActivity) getActivity()).selectDate);
            refreshUI();
        })
                .setTimeSelectChangeListener(date -> {
                })
                //年月日时分秒 的显示与否，不设置则默认全部显示
                .setType(new boolean[]{true, true, false, false, false, false})
                .setRangDate(startDate, endDate)
                .isCyclic(false)
                .isDialog(true)
                .setDate(endDate)
                .build();
        // With isDialog(true) the picker is shown in a dialog. When one is returned, its content
        // is stretched to full width with no side margins and pinned to the bottom.
        Dialog mDialog = pvTime.getDialog();
        if (mDialog != null) {

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);
            params.leftMargin = 0;
            params.rightMargin = 0;
            pvTime.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
            }
        }
        pvTime.show();
    }

    private String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM", java.util.Locale.getDefault());
        return format.format(date);
    }

    /**
     * Refreshes at most one page, the one at currentPosition. Before initPages has filled the
     * list, nothing happens.
     */
    public void refreshUI() {
        for (int i = 0; i < fragments.size(); i++) {
            if (currentPosition == i) {
                fragments.get(i).refresh();
            }
        }
    }

    private void setTabLayoutMode() {
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
    }

    private void setFragments() {
        for (int i = 0; i < tabTitles0.length; i++) {
            addIndicatorItem(i, i, tabTitles0[i]);
        }
    }

    private void setUpViewPager() {
        // getItemPosition returns POSITION_NONE, so any notifyDataSetChanged treats every page as
        // changed. destroyItem is empty, so pages are left in place instead of being removed when
        // they leave the offscreen range.
        FragmentStatePagerAdapter adapter = new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                return POSITION_NONE;
            }
        };
        viewpager.setAdapter(adapter);
        // ViewPager raises limits below 1 to 1, so the neighbouring page on each side is still
        // built.
        viewpager.setOffscreenPageLimit(0);
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every selection reloads its page, including a return to one already loaded.
                currentPosition = position;
                fragments.get(position).refresh();//请求对应tab的数据
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabLayout.setupWithViewPager(viewpager);
        tabLayout.setTabIndicatorFullWidth(false);
    }

    private void resetTabLayout() {
        for (int i = 0; i < tabTitles0.length; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setText(tabTitles0[i]);
                if (currentPosition == i) {
                    tab.select();
                }
            }
        }
    }

    private void addIndicatorItem(int position, int trans_status, String title) {
        // When initPages runs again on the same instance, the existing page is reused and marked
        // for caching instead of being added twice. Otherwise a new page is created.
        if (position < fragments.size()) {
            TabLayout.Tab tab = tabLayout.newTab().setText(title);
            tabLayout.addTab(tab);
            fragments.get(position).setTrans_status(trans_status);
            fragments.get(position).setTrans_type(3);
            fragments.get(position).setCache(true);
        } else {
            TabLayout.Tab tab = tabLayout.newTab().setText(title);
            tabLayout.addTab(tab);
            FragMeasureTab f = new FragMeasureTab();
            f.setTrans_type(3);
            f.setTrans_status(trans_status);
            fragments.add(f);
        }
    }

}
