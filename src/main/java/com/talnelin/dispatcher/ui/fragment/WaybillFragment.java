/*
 * Hosts two child fragments in one container and switches between them with a two-button tab bar.
 * Tab 0 shows the FragWaybillGX instance created with argument 1, and tab 1 shows the FragWaybill
 * instance created with argument 2. The start tab comes from the activity's "tab" extra. A user
 * whose stored role type is "24" gets the tabs hidden and the second fragment forced. Switching
 * adds a fragment on first use and hides the other, so each one keeps its views.
 */
package com.talnelin.dispatcher.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.umeng.analytics.MobclickAgent;
import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.logic.UniqueKey;
import com.talnelin.dispatcher.ui.activity.FragWaybill;
import com.talnelin.dispatcher.ui.activity.FragWaybillGX;
import com.talnelin.dispatcher.ui.base.BaseFragment;

import org.xutils.view.annotation.ViewInject;

public class WaybillFragment extends BaseFragment {

    @ViewInject(R.id.btnRight)
    private ImageView btnRight;
    @ViewInject(R.id.tabs)
    private RadioGroup tabs;
    @ViewInject(R.id.tab0)
    private RadioButton tab0;
    @ViewInject(R.id.tab1)
    private RadioButton tab1;

    private FragWaybillGX fragmentGX;
    private FragWaybill fragmentCJ;
    public static final String TAG = "WaybillFragment";

    @Override
    protected void initView(View v) {
        btnRight.setVisibility(View.GONE);
        // Defaults to tab 0 when there is no activity or no "tab" extra.
        int index = 0;
        if (getActivity() != null) {
            index = getActivity().getIntent().getIntExtra("tab", 0);
        }
        FragmentManager fm = getChildFragmentManager();
        if (fragmentGX == null) {
            fragmentGX = new FragWaybillGX();
            fragmentGX.setArguments(1);
        }
        if (fragmentCJ == null) {
            fragmentCJ = new FragWaybill();
            fragmentCJ.setArguments(2);
        }
        // If the container already holds a fragment, as after the child manager restores state,
        // nothing is added, so the start fragment is not stacked twice.
        Fragment tagFragment = fm.findFragmentById(R.id.container);
        if (tagFragment == null) {
            fm.beginTransaction().add(R.id.container, (index == 0 ? fragmentGX : fragmentCJ)).commit();
        }

        // Each tab reports an analytics event, restyles the buttons, then swaps the visible
        // fragment.
        tabs.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.tab0:
                    MobclickAgent.onEvent(getContext(), "click_underway_waybill");//进行中运单
                    checkTab(0);
                    switchFragment(fragmentGX, 0);
                    break;
                case R.id.tab1:
                    MobclickAgent.onEvent(getContext(), "click_completed_waybill");//已完成运单
                    checkTab(1);
                    switchFragment(fragmentCJ, 1);
                    break;
            }
        });
        checkTab(index);
        //角色类型为 24 时只显示“已完成”
        if (mgr.getVal(UniqueKey.ROLE_TYPE).equals("24")) {
            tabs.setVisibility(View.GONE);
            switchFragment(fragmentCJ, 1);
            checkTab(1);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_waybill_manage;
    }

    private void switchFragment(Fragment to, int ctrl) {
        if (to == null) {
            return;
        }
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // A fragment is added only on its first show; later switches just toggle visibility, so
        // its views and state are kept.
        if (!to.isAdded()) {
            ft.add(R.id.container, to);
        }
        if (ctrl == 0) {
            ft.hide(fragmentCJ);
        } else {
            ft.hide(fragmentGX);
        }
        ft.show(to).commit();
    }

    private void checkTab(int tab) {
        // Only colours and backgrounds change here; any index other than 0 styles the second tab
        // as selected.
        switch (tab) {
            case 0:
                tab0.setBackgroundResource(R.drawable.bg_title_rb_left);
                tab1.setBackgroundResource(R.drawable.bg_title_rb_right_unclick);
                tab1.setTextColor(getResources().getColor(R.color.text_black49));
                tab0.setTextColor(getResources().getColor(R.color.text_blue));
                break;
            default:
                tab1.setBackgroundResource(R.drawable.bg_title_rb_left);
                tab0.setBackgroundResource(R.drawable.bg_title_rb_left_unclick);
                tab0.setTextColor(getResources().getColor(R.color.text_black49));
                tab1.setTextColor(getResources().getColor(R.color.text_blue));
                break;
        }
    }
}
