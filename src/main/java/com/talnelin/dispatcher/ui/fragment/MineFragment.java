/*
 * Shows the personal centre page: the user's stored name values, the app version, and an avatar
 * fetched from the server. Views are bound by xUtils @ViewInject, and clicks go through @Event
 * methods that open the password, profile, privacy and about screens or start logout. The avatar
 * request runs on every onResume, so the picture refreshes when returning from other screens.
 * Logout asks for confirmation and calls exit only when the dialog reports confirmation.
 */
package com.talnelin.dispatcher.ui.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.bean.ApiCallBack;
import com.talnelin.dispatcher.bean.SimpleResponse;
import com.talnelin.dispatcher.customview.CircleImageView;
import com.talnelin.dispatcher.logic.UniqueKey;
import com.talnelin.dispatcher.ui.AboutUsActivity;
import com.talnelin.dispatcher.ui.activity.ModifyPassWordActivity;
import com.talnelin.dispatcher.ui.activity.PersonalInfoActivity;
import com.talnelin.dispatcher.ui.activity.PrivacyActivity;
import com.talnelin.dispatcher.ui.base.BaseFragment;
import com.talnelin.dispatcher.util.CallApiUtils;
import com.talnelin.dispatcher.util.JumpUtils;
import com.talnelin.dispatcher.util.MyUtils;

import java.util.Objects;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class MineFragment extends BaseFragment {
    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.tv_phone)
    private TextView tv_phone;

    @ViewInject(R.id.back)
    private ImageView back;

    @ViewInject(R.id.tv_version)
    private TextView tv_version;

    @Override
    protected int getLayout() {
        return R.layout.activity_myinfo_new;
    }

    @Override
    protected void initView(View view) {
        // The back arrow is hidden because this page is a top-level tab with nothing to go back
        // to.
        back.setVisibility(View.GONE);
        setTopTilte("个人中心");
        // Text comes from the base class's stored values, read once per view creation, so changes
        // made elsewhere only show after the view is rebuilt.
        tv_phone.setText(mgr.getVal(UniqueKey.FULL_NAME));
        tv_name.setText(mgr.getVal(UniqueKey.LOCATION_NAME));
        if (Build.VERSION.SDK_INT >= 23) {
            // Installs a VM policy built with no detections, replacing whatever VM policy was
            // active before, on API 23 and above.
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        }
        setVersionName();
    }

    @ViewInject(R.id.head)
    private CircleImageView head;

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume rather than once in initView, so an avatar changed in
        // PersonalInfoActivity shows when the user comes back.
        getOSSAvatar();
    }

    private void getOSSAvatar() {
        CallApiUtils.requestAvatar(getActivity(), new ApiCallBack() {
            @Override
            public void onSuccess(Object resp) {
                SimpleResponse r = (SimpleResponse) resp;
                // On code "1000" with a non-empty URL, Picasso loads the image and shows the
                // default head while loading or on error. An empty URL keeps the current image,
                // and any other code toasts the server message.
                if (r.code.equals("1000")) {
                    if (!TextUtils.isEmpty(r.data.avatar_oss_url)) {
                        Picasso.with(getActivity()).load(r.data.avatar_oss_url).placeholder(R.mipmap.head).error(R.mipmap.head).into(head);
                    }
                } else
                    toast(r.errmsg);
            }

            @Override
            public void onFailed(String msg) {
                toast(msg);
            }
        });
    }

    @Event(R.id.modify_password)
    private void modify_password(View view) {
        //打开修改密码页面
        if (getActivity() != null)
            startActivity(new Intent(getActivity(), ModifyPassWordActivity.class));
    }

    @Event(R.id.rela_edit_myinfo)
    private void rela_edit_myinfo(View view) {
        startActivity(new Intent(getActivity(), PersonalInfoActivity.class));
    }

    @Event(R.id.feedback)
    private void feedback(View view) {
        startActivity(new Intent(getActivity(), PrivacyActivity.class));
    }

    @Event(R.id.about)
    private void about(View view) {
        startActivity(new Intent(getActivity(), AboutUsActivity.class));
    }

    @Event(R.id.logout)
    private void logout(View view) {
        // Delegates to the overloaded no-argument logout, which holds the confirmation logic.
        logout();
    }

    private void setVersionName() {
        // Prefixes "v" to the version name, for example "1.2.0" becomes "v1.2.0".
        String versionName = "v" + MyUtils.getVerName(getContext());
        tv_version.setText(versionName);
    }

    private void logout(){
        JumpUtils.onBack(Objects.requireNonNull(getActivity()), false,
                "确定退出吗？", "", "确定", "取消", (dialog, flag) -> {
                    // Dismissal is wrapped so an exception while closing the dialog is only
                    // printed and does not stop the exit step below.
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (flag) {
                        exit();
                    }
                });
    }
}
