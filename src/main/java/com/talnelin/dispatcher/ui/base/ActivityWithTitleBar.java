/*
 * Gives screens a standard title bar with a title, a back icon and a right-hand text button, on
 * top of BaseActivity. onCreate runs BaseActivity's setup first, then sets the layout from
 * getLayout(), finds the three bar views, injects views with xUtils and calls setup(). Subclasses
 * customise the bar by overriding getTitleText, showBtnLeft, getBtnRightText and onBtnRightClick.
 * The layout must include the title bar views, because setup() uses them without null checks.
 */
package com.talnelin.dispatcher.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talnelin.dispatcher.R;

import org.xutils.x;

/**
 * 此基类封装了简单的页面标题栏的功能，
 */
public abstract class ActivityWithTitleBar extends BaseActivity {

    private static final String TAG = ActivityWithTitleBar.class.getSimpleName();

    /**
     * These three fields stay null until findViews() runs, and setup() and the right-button
     * helpers dereference them directly.
     */
    ImageView btnLeft;
    TextView title;
    protected TextView btnRight;

    /**
     * 获得页面布局
     *
     * @return 布局资源id
     */
    protected abstract int getLayout();

    /**
     * 获得标题栏的显示文字
     *
     * @return 标题文字
     */
    protected abstract String getTitleText();

    /**
     * 查找标题栏布局，子元素
     */
    protected void findViews() {

        // If the layout has no view with one of these ids, the matching field is null and the
        // following setup() call throws.
        title = findViewById(R.id.title);
        btnLeft = findViewById(R.id.back);
        btnRight = findViewById(R.id.btn_title_right);
    }

    protected boolean showBtnLeft() {
        return true;
    }

    protected String getBtnRightText() {
        return "";
    }

    protected void onBtnRightClick(View view) {
    }

    /**
     * 设置标题栏
     */
    protected void setup() {
        String titleText = getTitleText();
        title.setText(titleText);

        // INVISIBLE keeps the back icon's space in the layout, unlike GONE.
        btnLeft.setVisibility(showBtnLeft() ? View.VISIBLE : View.INVISIBLE);

        String rightBtnText = getBtnRightText();
        btnRight.setText(rightBtnText);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the right button always reaches the overridable hook; the default hook
                // does nothing.
                onBtnRightClick(view);
            }
        });
        //添加btn返回键监听器
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This click calls finish() directly and skips onBack(). It replaces the onBack()
                // listener that BaseActivity.onCreate may have attached to the same view earlier.
                finish();
            }
        });
    }

    protected void hideBtnRight() {
        btnRight.setVisibility(View.INVISIBLE);
    }

    protected void showBtnRight() {
        btnRight.setVisibility(View.VISIBLE);
    }

    protected void setBtnRightText(String s) {
        btnRight.setText(s);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // This runs only after super.onCreate has finished, so BaseActivity's initPages() and its
        // back-view lookup happen before this layout exists.
        setContentView(getLayout());

        findViews();
        //如果继承了ActivityWithTitleBar，一定记得设置布局的根元素y包含@include layout/_title_bar的页面
        x.view().inject(this);
        // setup() must follow findViews(), because it reads the fields that findViews() fills.
        setup();
    }

    protected void toastLong(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * When passed the back view, it goes through onBackPressed, which BaseActivity routes to
     * onBack(). No code in this class registers this method as a listener.
     */
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back:     //点击了btn返回键

                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * 收软键盘
     */
    protected void doHideSoftInput() {
        // getCurrentFocus() returns null when no view has focus, and the resulting exception is
        // caught and logged here instead of crashing.
        try {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow
                    (getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            Log.e(TAG, "隐藏软键盘发生错误：", e);
        }
    }
}
