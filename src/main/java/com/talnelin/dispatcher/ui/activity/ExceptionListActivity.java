/*
 * Shows the exception record list, which lives in a fragment, and lets the user narrow it by
 * keyword search or through a filter drawer. Search picks and filter choices are written into the
 * shared SearchCondition.instance, and then the fragment's refreshUI reloads the list. That shared
 * instance is cleared when this activity is destroyed. Tapping the search box opens
 * SearchExceptionActivity, and the submit button opens CreateException; both return through
 * onActivityResult. The fragment reference is looked up in initPages, so the drawer, search and
 * result handlers depend on that having run first.
 */
package com.talnelin.dispatcher.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.bean.ExceptionListItem;
import com.talnelin.dispatcher.bean.SearchCondition;
import com.talnelin.dispatcher.customview.SearchConditionLayout;
import com.talnelin.dispatcher.customview.XEditText;
import com.talnelin.dispatcher.logic.UniqueKey;
import com.talnelin.dispatcher.ui.base.BaseActivity;
import com.talnelin.dispatcher.ui.exception.CreateException;
import com.talnelin.dispatcher.ui.fragment.FragExceptionListWithTab;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 路由异常记录列表
 */
@ContentView(R.layout.activity_exception_list_layout)
public class ExceptionListActivity extends BaseActivity {

    @ViewInject(R.id.et_search)
    XEditText et_search;
    @ViewInject(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    @ViewInject(R.id.rightLayout)
    SearchConditionLayout rightLayout;
    /**
     * Found by fragment id in initPages rather than injected, so it is null until then.
     */
    FragExceptionListWithTab exceptionListWithTab;
    @ViewInject(R.id.tv_submit_exception)
    private TextView tv_submit_exception;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void openDrawerLayout() {
        drawerLayout.openDrawer(rightLayout);
    }

    /**
     * Closing through this method also updates the filter highlight and reloads the list, which a
     * swipe-close does not do. In both cases onDrawerClosed refreshes the panel.
     */
    public void closeDrawerLayout() {
        // The filter label is highlighted while a filter condition is set.
        exceptionListWithTab.setFilterTextViewColorHight(SearchCondition.instance.isHasFilterCondition());
        drawerLayout.closeDrawer(rightLayout);
        exceptionListWithTab.refreshUI();
    }

    /**
     * The search box works as a button: a tap opens a separate search screen with request code 1
     * instead of editing text here. The submit button opens exception creation with request code
     * 2.
     */
    @Event(value = {R.id.et_search, R.id.tv_submit_exception})
    private void onClcik(View view) {
        switch (view.getId()) {
            case R.id.et_search:
                startActivityForResult(new Intent(ExceptionListActivity.this, SearchExceptionActivity.class), 1);
                break;
            case R.id.tv_submit_exception:
                Intent intent = new Intent(ExceptionListActivity.this, CreateException.class);
                startActivityForResult(intent,2);
                break;
        }
    }

    @Override
    protected void initPages() {
        // Only the role values "1" and "22" show the submit button and all others hide it. When no
        // role is stored, the visibility set in the layout is kept.
        String role_type = mgr.getString(UniqueKey.ROLE_TYPE);
        if(role_type!=null){
            if (role_type.equals("1")||role_type.equals("22")) {
                tv_submit_exception.setVisibility(View.VISIBLE);
            }else {
                tv_submit_exception.setVisibility(View.GONE);
            }
        }

        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            // Runs on every close, whether it comes from closeDrawerLayout or a swipe.
            @Override
            public void onDrawerClosed(View drawerView) {
                rightLayout.refresh();
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });


        // Must be assigned before the handlers below run, because the clear action and
        // closeDrawerLayout call it.
        exceptionListWithTab = (FragExceptionListWithTab) getSupportFragmentManager().findFragmentById(R.id.frag_exception_list);
        et_search.showRightDrawable(true);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // setLeft gets true while the box holds text, for example after a search result fills
            // it, and false once it is empty.
            @Override
            public void afterTextChanged(Editable s) {
                et_search.setLeft(!TextUtils.isEmpty(s.toString()));
            }
        });
        // Tapping the right-hand icon clears both the shown text and the stored keyword, so the
        // list reloads without the keyword condition.
        et_search.setDrawableRightListener((v) -> {
                    et_search.clear();
                    SearchCondition.instance.clearSearchKeyWord();
                    exceptionListWithTab.refreshUI();
                }
        );

        // Sets the first highlight of the filter label, for when SearchCondition already holds a
        // filter on entry.
        exceptionListWithTab.setFilterTextViewColorHight(SearchCondition.instance.isHasFilterCondition());
    }

    public String getKeyWord() {
        return et_search.getText().toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 1, the chosen item's keyword is shown in the box and its item type picks
        // which single condition field is set: 0 sets the carrier code, 1 the location code (taken
        // from getCode), 2 the driver id and 3 the plate. Any other type sets only the text, and
        // the list still reloads.
        if (requestCode == 1) {
            if (data != null && data.getSerializableExtra("search_key") != null) {
                ExceptionListItem exceptionListItem = (ExceptionListItem) data.getSerializableExtra("search_key");
                if (exceptionListItem != null) {
                    et_search.setText(exceptionListItem.getKeyWord());
                    switch (exceptionListItem.getItemType()) {
                        case 0:
                            SearchCondition.instance.setCarrier_code(exceptionListItem.getCarrier_code());
                            break;
                        case 1:
                            SearchCondition.instance.setLocation_code(exceptionListItem.getCode());
                            break;
                        case 2:
                            SearchCondition.instance.setDriver_id(exceptionListItem.getDriver_id());
                            break;
                        case 3:
                            SearchCondition.instance.setPlate(exceptionListItem.getPlate());
                            break;
                    }
                    exceptionListWithTab.refreshUI();
                }
            }

        }
        // For request 2 the list reloads only when CreateException returns result code 101; a
        // cancel or any other code leaves the list as it is.
        if (requestCode == 2 && resultCode == 101) {
            exceptionListWithTab.refreshUI();
        }
    }

    /** Back from handling an exception (ExceptionProcessActivity): the shown state reloads. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        exceptionListWithTab.refreshUI();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Because the shared conditions are cleared here, the next opening of this screen starts
        // with no keyword and no filter.
        SearchCondition.instance.clear();
    }

}
