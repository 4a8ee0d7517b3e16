/*
 * Privacy settings hub. The agreement, summary and sharing rows open WebViewActivity with a title
 * and a URL read from the stored values in mgr. The information and permission rows open native
 * screens: the personal-information list and permission management.
 */
package com.talnelin.dispatcher.ui.activity;

import android.content.Intent;
import android.view.View;

import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.logic.UniqueKey;
import com.talnelin.dispatcher.ui.WebViewActivity;
import com.talnelin.dispatcher.ui.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@ContentView(R.layout.activity_privacy)
public class PrivacyActivity extends BaseActivity {
    @Override
    protected void initPages() {
        setTopTitle("隐私");

    }

    /**
     * Only these five row ids are bound, and a tap on any other view does nothing.
     */
    @Event({R.id.rl_share, R.id.rl_privacy, R.id.rl_info, R.id.rl_permission_manage, R.id.rela_privacy_summary})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.rela_privacy_summary:
                Intent summary = new Intent(mContext, WebViewActivity.class);
                summary.putExtra("title", "隐私摘要");
                // Each web row passes its page address as the "url" extra, read from its own
                // UniqueKey.
                summary.putExtra("url", mgr.getVal(UniqueKey.PRIVACY_SUMMARY_URL));
                startActivity(summary);
                break;
            case R.id.rl_privacy:
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("title", "运盟隐私协议");
                // Only the agreement page adds a "from" extra naming this screen; the other web
                // rows send only a title and a URL.
                intent.putExtra("from", "PrivacyActivity");
                intent.putExtra("url", mgr.getVal(UniqueKey.PRIVACY_AGREEMENT_URL));
                startActivity(intent);
                break;
            case R.id.rl_info:
                //1.个人信息清单
                //2.用户使用过程清单
                startActivity(new Intent(mContext, PersonalInfoListActivity.class));
                break;
            case R.id.rl_permission_manage:
                //权限管理
                startActivity(new Intent(mContext, SysPermissionManageActivity.class));
                break;
            case R.id.rl_share:
                Intent intent1 = new Intent(mContext, WebViewActivity.class);
                intent1.putExtra("title", "第三方共享清单");
                intent1.putExtra("url", mgr.getVal(UniqueKey.SHARE_LIST_URL));
                startActivity(intent1);
                break;
        }
    }
}
