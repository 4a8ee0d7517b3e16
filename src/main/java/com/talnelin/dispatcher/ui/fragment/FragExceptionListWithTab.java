/*
 * Hosts the exception list as four FragExceptionList pages in a ViewPager tied to a TabLayout,
 * plus a filter control that opens the host activity's drawer. initView calls initPages, which
 * styles the tabs, builds one page per comma-separated title, attaches the pager and then restores
 * tab texts and selection; that order matters because setupWithViewPager rebuilds the tabs.
 * Selecting a page records currentPosition and reloads that page's first page of data, and
 * refreshUI reloads the same page on request.
 */
package com.talnelin.dispatcher.ui.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.ui.activity.ExceptionListActivity;
import com.talnelin.dispatcher.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class FragExceptionListWithTab extends BaseFragment {

    String TAG = "FragExceptionListWithTab";

    @ViewInject(R.id.tablayout)
    TabLayout tabLayout;
    @ViewInject(R.id.viewPager)
    ViewPager viewpager;
    @ViewInject(R.id.iv_filter)
    TextView iv_filter;

    /**
     * 放Fragment
     */
    private final List<FragExceptionList> fragments = new ArrayList<>();
    private FragmentStatePagerAdapter pagerAdapter;
    private String[] tabTitles0 = new String[]{};
    /**
     * Index of the selected page, kept by onPageSelected and read by refreshUI and resetTabLayout.
     */
    private int currentPosition = 0;

    @Override
    protected int getLayout() {
        return R.layout.fragment_exception_list;
    }


    protected void initPages() {

        tabLayout.setTabTextColors(ContextCompat.getColor(getActivity(), R.color.color22), ContextCompat.getColor(getActivity(), R.color.indicator_color));
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.indicator_color));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        setTabLayoutMode();
        String tabs = "待处理,已处理,已驳回,已转办";
        tabTitles0 = tabs.split(",");

        setFragments();
        setUpViewPager();
        resetTabLayout();

    }
    /**
     * True shows the filter text in the indicator colour, false in color22, the same two colours
     * the tabs use.
     */
    public void setFilterTextViewColorHight(boolean isHight){
        if(isHight){
            iv_filter.setTextColor(getResources().getColor(R.color.indicator_color));
        }else{
            iv_filter.setTextColor(getResources().getColor(R.color.color22));
        }
    }

    /**
     * Reloads page 1 of the selected page only; the other pages keep their data until they are
     * selected.
     */
    public void refreshUI(){
        for (int i = 0; i < fragments.size(); i++) {
            if(currentPosition==i){
                FragExceptionList fragment = fragments.get(i);
                fragment.refresh();
            }

        }
    }

    private void setTabLayoutMode() {
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
    }

    private void setFragments() {
        for (int j = 0; j < tabTitles0.length; j++) {
            // Every page gets trans_type 3 and trans_status equal to its index, so the four tabs
            // map through getApp_status to API statuses 1, 4, 2 and 3.
            addIndicatorItem(j, 3, j, tabTitles0[j]);
        }
    }


    /**
     * setup ViewPager
     */

    private void setUpViewPager() {

        pagerAdapter = new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }

            // destroyItem does nothing, so pages leaving the offscreen range keep their fragments
            // and loaded data.
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
            }

            @Override
            public Fragment getItem(int i) {
                return fragments.get(i);
            }


        };
        viewpager.setAdapter(pagerAdapter);
        // ViewPager treats a limit below 1 as 1, so the page beside the selected one is still
        // created.
        viewpager.setOffscreenPageLimit(0);
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

                currentPosition = i;
                FragExceptionList fragment = fragments.get(i);
                fragment.refresh();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // setupWithViewPager rebuilds the tabs from the adapter, which gives no page titles, so
        // resetTabLayout afterwards sets each tab's text again.
        tabLayout.setupWithViewPager(viewpager);
        tabLayout.setTabIndicatorFullWidth(false);
    }

    /**
     * 刷新所有 isCache 为 true 的 Fragment
     */
    private void refreshAllFragments() {
        // Only fragments reused by addIndicatorItem have isCache set, so only those are reloaded
        // here.
        for (int i = 0; i < fragments.size(); i++) {
            FragExceptionList fragment = fragments.get(i);
            if (fragment.isCache()) {
                fragment.setIsRefresh(false);
                fragments.get(i).refresh();
            }

        }
    }


    private void resetTabLayout() {
        int curItem = currentPosition;

        for (int i = 0; i < tabTitles0.length; i++) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(i);
            // getTabAt returns null past the last tab, so tabTitles0 must not outnumber the
            // pager's pages; both are four here.
            tabAt.setText(tabTitles0[i]);
            if (curItem == i) tabAt.select();
        }
    }

    private void addIndicatorItem(int pos, final int type, int id, String title) {
        // When fragments already holds a page at pos, that fragment is updated and marked with
        // isCache instead of a new one being made; either way a tab is added.
        if (pos < fragments.size()) {
            TabLayout.Tab tab = tabLayout.newTab().setText(title);
            tabLayout.addTab(tab);
            fragments.get(pos).setTrans_status(id);
            fragments.get(pos).setTrans_type(type);
            fragments.get(pos).setCache(true);

        } else {
            TabLayout.Tab tab = tabLayout.newTab().setText(title);
            tabLayout.addTab(tab);
            FragExceptionList fragment = new FragExceptionList();
            fragment.setTrans_type(type);
            fragment.setTrans_status(id);
            fragments.add(fragment);
        }
    }


    @Override
    protected void initView(View view) {
        initPages();

    }

    @Event({R.id.iv_filter, R.id.title})
    private void onClick(View view) {
        int id=view.getId();
        switch (id){
            case R.id.title:
                showPopupWindow();
                break;
            case R.id.iv_filter:
                if(getActivity()!=null){
                    ((ExceptionListActivity)getActivity()).openDrawerLayout();
                }
        }
    }

    private void showPopupWindow() {
    }
}
