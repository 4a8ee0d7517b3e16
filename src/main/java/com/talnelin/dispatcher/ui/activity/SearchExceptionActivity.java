/*
 * Runs a search screen where a text field and four tabs feed one shared list fragment. Selecting a
 * tab stores its position as the search type, and both a tab selection and the keyboard's editor
 * action pass that type and the field's current text to the fragment's first-page search. The
 * keyboard is hidden only when the text is non-empty. Cancel closes the screen.
 */
package com.talnelin.dispatcher.ui.activity;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.customview.XEditText;
import com.talnelin.dispatcher.ui.base.BaseActivity;
import com.talnelin.dispatcher.ui.fragment.FragExceptionSearchList;
import com.talnelin.dispatcher.util.MyUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_search_exception)
public class SearchExceptionActivity extends BaseActivity {
    @ViewInject(R.id.et_search)
    XEditText et_search;
    @ViewInject(R.id.tv_cancel)
    TextView tv_cancel;
    @ViewInject(R.id.tabLayout)
    TabLayout tabLayout;
    /**
     * These values equal the tab positions 0 to 3 in the order the tabs are added, because
     * onTabSelected stores tab.getPosition() directly as the search type.
     */
    public final static int CARRIER = 0;//搜索承运商
    public final static int LOCATION = 1;//搜索中心
    public final static int DRIVER = 2;//搜索司机
    public final static int PLATE = 3;//搜索车牌
    /**
     * Starts at CARRIER and is overwritten on every tab selection, so the editor action always
     * searches with the last selected tab.
     */
    public int searchType = 0;
    FragExceptionSearchList frag_exception_search;

    @Override
    protected void initPages() {
        setTitleBarColor(true);
        // Must be assigned before initTabLayout, because selecting the first tab there already
        // calls into this fragment.
        frag_exception_search = (FragExceptionSearchList)getSupportFragmentManager().findFragmentById(R.id.frag_exception_search);

        initTabLayout();
        initSearchEditText();
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initSearchEditText(){
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Any editor action triggers a search, since the action id and key event are not
                // checked.
                String searchContent = et_search.getText().toString();
                //搜索公共方法，传入搜索类型和搜索内容
                frag_exception_search.searchFirstPage(searchType, searchContent);
                // An empty query is still sent to the fragment; only hiding the keyboard depends
                // on there being text.
                if(!TextUtils.isEmpty(searchContent)){
                    MyUtils.hideSoftKeyBoard(SearchExceptionActivity.this);
                }
                // Returning true consumes the action, so the keyboard's default handling does not
                // also run.
                return true;
            }
        });
    }

    private void initTabLayout(){
        TabLayout.Tab tab1 = tabLayout.newTab();
        tab1.setText("搜承运商");
        TabLayout.Tab tab2 = tabLayout.newTab();
        tab2.setText("搜中心");
        TabLayout.Tab tab3 = tabLayout.newTab();
        tab3.setText("搜司机");
        TabLayout.Tab tab4 = tabLayout.newTab();
        tab4.setText("搜车牌");

        // Tabs are added unselected so that no selection happens before the listener below is
        // registered.
        tabLayout.addTab(tab1,false);
        tabLayout.addTab(tab2,false);
        tabLayout.addTab(tab3,false);
        tabLayout.addTab(tab4,false);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                searchType = tab.getPosition();
                String searchContent = et_search.getText().toString();
                frag_exception_search.searchFirstPage(searchType, searchContent);
                if(!TextUtils.isEmpty(searchContent)){
                    MyUtils.hideSoftKeyBoard(SearchExceptionActivity.this);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        tabLayout.setSelected(false);
        // Selecting the first tab after the listener is attached fires onTabSelected, which runs
        // an initial carrier search with whatever text the field holds.
        tab1.select();
    }
}
