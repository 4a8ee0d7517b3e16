/*
 * A menu of personal-information categories. Each of its three rows opens its own screen (ID info,
 * the usage statistics in PicVideoActivity, or adapter safety info), and no extras are passed.
 */
package com.talnelin.dispatcher.ui.activity;

import android.content.Intent;
import android.view.View;

import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.ui.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@ContentView(R.layout.activity_personal_info_list)
public class PersonalInfoListActivity extends BaseActivity {
    @Override
    protected void initPages() {
        setTopTitle("个人信息清单");

    }

    /**
     * Only these three row ids are bound; the switch has no default case.
     */
    @Event({R.id.rl_id_info, R.id.rl_adapter_safe_info, R.id.rl_pic_video})
    private void click(View view) {
        switch (view.getId()) {
            case R.id.rl_id_info:
                startActivity(new Intent(PersonalInfoListActivity.this, IDInfoActivity.class));
                break;
            case R.id.rl_pic_video:
                startActivity(new Intent(PersonalInfoListActivity.this, PicVideoActivity.class));
                break;
            case R.id.rl_adapter_safe_info:
                startActivity(new Intent(PersonalInfoListActivity.this, AdapterSafeInfoActivity.class));
                break;
        }
    }
}
