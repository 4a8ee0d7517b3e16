/*
 * Shows the signed-in user's identity, with username, full name and location name read from values
 * stored in mgr, then loads an avatar fetched from the server. The avatar view keeps its current
 * image unless the request succeeds with code "1000" and a non-empty URL.
 */
package com.talnelin.dispatcher.ui.activity;

import android.text.TextUtils;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.bean.ApiCallBack;
import com.talnelin.dispatcher.bean.SimpleResponse;
import com.talnelin.dispatcher.customview.CircleImageView;
import com.talnelin.dispatcher.logic.UniqueKey;
import com.talnelin.dispatcher.ui.base.BaseActivity;
import com.talnelin.dispatcher.util.CallApiUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 身份信息：用户名、姓名、所属机构、头像
 */
@ContentView(R.layout.activity_id_info)
public class IDInfoActivity extends BaseActivity {

    @ViewInject(R.id.head)
    CircleImageView head;
    @ViewInject(R.id.tv_username)
    TextView tv_username;
    @ViewInject(R.id.tv_account_name)
    TextView tv_account_name;
    @ViewInject(R.id.tv_org)
    TextView tv_org;

    @Override
    protected void initPages() {
        setTopTitle("身份信息");
        tv_username.setText(mgr.getVal(UniqueKey.APP_USER_NAME));
        tv_account_name.setText(mgr.getVal(UniqueKey.FULL_NAME));
        // The stored location name fills the organization field.
        tv_org.setText(mgr.getVal(UniqueKey.LOCATION_NAME));
        getOSSAvatar();
    }

    /**
     * With code "1000" and a URL, Picasso loads the image and uses the default head image while
     * loading and on error. Other codes toast the server's errmsg, and a failed call toasts the
     * error text.
     */
    private void getOSSAvatar() {
        CallApiUtils.requestAvatar(mContext, new ApiCallBack() {
            @Override
            public void onSuccess(Object response) {
                SimpleResponse simpleResponse = (SimpleResponse) response;
                // code must be non-null here, because equals is called on it.
                if (simpleResponse.code.equals("1000")) {
                    if (!TextUtils.isEmpty(simpleResponse.data.avatar_oss_url)) {
                        Picasso.with(mContext).load(simpleResponse.data.avatar_oss_url)
                                .placeholder(R.mipmap.head)
                                .error(R.mipmap.head)
                                .into(head);
                    }
                } else {
                    toast(simpleResponse.errmsg);
                }
            }

            @Override
            public void onFailed(String error) {
                toast(error);
            }
        });
    }
}
