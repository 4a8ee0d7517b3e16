/*
 * Shows the signed-in user's profile and lets them replace the avatar. The name, account and
 * organization come from the stored values in mgr, and onResume fetches the current avatar URL and
 * loads it with Picasso. Tapping the user-info row opens a bottom popup to take a photo or pick
 * one from the gallery. onActivityResult compresses the chosen image and previews it. getOssUrl
 * then asks for an upload URL and file name, uploadFile sends the image to that URL, and summit
 * posts the file name to "v1/users/id". Each step starts only from the previous step's success
 * callback, and avator_file_name carries the name from the first request to the last.
 */
package com.talnelin.dispatcher.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ToastUtils;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.bean.ApiCallBack;
import com.talnelin.dispatcher.bean.SimpleResponse;
import com.talnelin.dispatcher.customview.CircleImageView;
import com.talnelin.dispatcher.logic.ApiCaller;
import com.talnelin.dispatcher.logic.UniqueKey;
import com.talnelin.dispatcher.ui.WebViewActivity;
import com.talnelin.dispatcher.ui.base.BaseActivity;
import com.talnelin.dispatcher.util.BaseAppHelper;
import com.talnelin.dispatcher.util.CallApiUtils;
import com.talnelin.dispatcher.util.DialogUtil;
import com.talnelin.dispatcher.util.ImagesUtils;
import com.talnelin.dispatcher.util.JumpUtils;
import com.talnelin.dispatcher.util.MyUtils;

import java.io.File;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_personal_info)
public class PersonalInfoActivity extends BaseActivity {
    @ViewInject(R.id.head)
    CircleImageView head;
    @ViewInject(R.id.tv_username)
    TextView tv_username;
    @ViewInject(R.id.tv_account_name)
    TextView tv_account_name;

    @ViewInject(R.id.tv_org)
    TextView tv_org;

    /**
     * Built once in initPages and reused each time the user-info row is tapped.
     */
    private PopupWindow normalPop;

    /**
     * Path of the latest avatar image. takePhoto sets it to the camera's target file, and after
     * compression it points at the compressed copy.
     */
    private String imgPath0 = null;

    @Override
    protected void initPages() {
        setTopTitle("个人信息");

        tv_username.setText(mgr.getVal(UniqueKey.APP_USER_NAME));
        tv_account_name.setText(mgr.getVal(UniqueKey.FULL_NAME));
        tv_org.setText(mgr.getVal(UniqueKey.LOCATION_NAME));
        initNormalPop();
    }

    private void initNormalPop() {
        View normalPopView = LayoutInflater.from(this).inflate(R.layout.pop_normal, null);
        normalPop = new PopupWindow(normalPopView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        normalPop.setFocusable(true);
        normalPop.setOutsideTouchable(true);
        // Brings the screen back to full brightness after the popup closes, undoing the
        // darkenBackground(0.6f) applied when it opened.
        normalPop.setOnDismissListener(() -> {
            if (!normalPop.isShowing()) {
                darkenBackground(1f);
            }
        });
        TextView tv_pop_cancle = (TextView) normalPopView.findViewById(R.id.tv_pop_cancle);
        TextView tv_pop_one = (TextView) normalPopView.findViewById(R.id.tv_pop_one);
        TextView tv_pop_two = (TextView) normalPopView.findViewById(R.id.tv_pop_two);

        tv_pop_cancle.setOnClickListener(v -> normalPop.dismiss());
        tv_pop_one.setOnClickListener(v -> {
            //申请相机权限
            MyUtils.checkBasePermission();
            // 首先校验剩余内存，内存不足时不能拍照
            final boolean b = com.talnelin.dispatcher.util.FileUtils.externalMemoryAvailable();
            // Free internal memory is converted from bytes to megabytes. For example, 15,728,640
            // bytes / 1,048,576 = 15 MB.
            final long availableInternalMemorySize = com.talnelin.dispatcher.util.FileUtils.getAvailableInternalMemorySize();
            final long l = availableInternalMemorySize / (1024 * 1024);
            // A photo is blocked only when external memory is unavailable and internal memory is
            // under 20 MB. With 15 MB internal and no external storage the user gets the toast;
            // with 15 MB internal but external storage available, the photo goes ahead.
            if (!b && l < 20) {
                Log.d("TAG", "拍照时手机内存不足20M");
                toast("手机内存不足不能拍照");
                // Returning here skips the dismiss below, so the popup stays open after the
                // low-memory toast.
                return;
            } else {
                // If the camera permission is not granted at the moment of the tap, no photo is
                // taken and the tap only closes the popup.
                if (ContextCompat.checkSelfPermission(PersonalInfoActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    takePhoto();
                }
            }
            normalPop.dismiss();
        });
        tv_pop_two.setOnClickListener(v -> {
            pickAPicture();
            normalPop.dismiss();
        });
        normalPop.setAnimationStyle(R.style.MyPopupWindow_anim_style);
    }

    private void pickAPicture() {
        // 提取系统相册
        ImagesUtils.pickAPicture(PersonalInfoActivity.this, null, CODE_PICK_IMG);
    }

    private void takePhoto() {
        // 相机拍照
        imgPath0 = ImagesUtils.takePhoto(this, null, CODE_TAKE_PHOTO);
        // Keeps the camera's target file so the CODE_TAKE_PHOTO result can find it, since that
        // branch does not read the returned Intent.
        actualImage = new File(imgPath0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The avatar is fetched again on every resume, including each return from the camera or
        // gallery and after a successful upload.
        getOSSAvatar();
    }

    private File actualImage;
    // 一些请求码和响应码
    protected static final int CODE_PICK_IMG = 1;
    protected static final int CODE_TAKE_PHOTO = 2;

    @SuppressWarnings("WrongConstant")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // The gallery branch needs RESULT_OK and a non-null Intent with a Uri; a cancelled pick
        // falls through with no message.
        if (CODE_PICK_IMG == requestCode && Activity.RESULT_OK == resultCode) {
            if (data != null) {
                Uri uri = data.getData();
                if (uri == null) {
                    return;
                }
                try {
                    // The picked Uri is copied into a local file so its length and path can be
                    // used. A zero-length copy is rejected before compression.
                    File imageFile = ImagesUtils.copyUriToFile(PersonalInfoActivity.this, uri);
                    long size = imageFile.length();
                    if (size == 0) {
                        toast("选择图片无效");
                        return;
                    }
                    // compressImageTo200k returns null on failure, which leads to the toast in the
                    // else branch.
                    File file = ImagesUtils.compressImageTo200k(imageFile.getAbsolutePath());

                    if (file != null) {
                        imgPath0 = file.getAbsolutePath();
                        // The compressed image is shown as a preview before the upload starts, so
                        // it stays on screen even if a later request fails, until onResume reloads
                        // the server avatar.
                        Bitmap bitmap = BitmapFactory.decodeFile(imgPath0);
                        head.setImageBitmap(bitmap);
                        if (TextUtils.isEmpty(imgPath0)) {
                            return;
                        } else {
                            getOssUrl(imgPath0);
                        }
                    } else {
                        toast("图片压缩失败");
                    }

                } catch (Exception e) {
                    // Any failure while copying or compressing is only logged; the user sees no
                    // message.
                    Log.e("chris", String.valueOf(e.getMessage()));
                }
            }
        } else if (CODE_TAKE_PHOTO == requestCode) {
            // 拍照返回
            if (Activity.RESULT_OK == resultCode) {
                // actualImage is still null if takePhoto never ran in this activity instance.
                if (actualImage == null) {
                    ToastUtils.showShort("图片识别失败，请重试");
                    return;
                }

                File file = ImagesUtils.compressImageTo200k(actualImage.getAbsolutePath());

                // Besides the null check, the photo branch also requires the compressed file to
                // exist.
                if (file != null && file.exists()) {
                    String v = file.getAbsolutePath();
                    imgPath0 = v;
                    Bitmap bitmap = BitmapFactory.decodeFile(imgPath0);
                    head.setImageBitmap(bitmap);
                    if (TextUtils.isEmpty(imgPath0)) {
                        return;
                    } else {
                        getOssUrl(imgPath0);
                    }
                } else {
                    toast("图片压缩失败");
                }
            }
        }
    }

    private void getOssUrl(final String imgPath0) {
        // Requests an upload slot for a "user_avatar" jpg. The SimpleResponse carries both the
        // name to submit later and the URL to upload to.
        CallApiUtils.requestFileUrl("user_avatar", "jpg", new ApiCallBack() {
            @Override
            public void onSuccess(Object obj) {
                SimpleResponse mon = (SimpleResponse) obj;
                // Saved in a field because summit runs two callbacks later and reads it from
                // there.
                avator_file_name = mon.data.file_name;

                // The imgPath0 used here is this method's parameter, not the field of the same
                // name.
                uploadFile(imgPath0, mon.data.upload_url);
            }

            @Override
            public void onFailed(String error) {
                toast(error);
            }
        });
    }

    private void uploadFile(String imgPath0, String uploadUrl) {
        try {
            CallApiUtils.uploadFile(imgPath0, uploadUrl, new ApiCallBack() {
                @Override
                public void onSuccess(Object obj) {
                    //上传成功调用提交数据接口
                    summit();
                }

                @Override
                public void onFailed(String error) {
                    toast(error);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private String avator_file_name = "";

    private void getOSSAvatar() {
        CallApiUtils.requestAvatar(mContext, new ApiCallBack() {
            @Override
            public void onSuccess(Object result) {
                SimpleResponse detailResponse = (SimpleResponse) result;

                // "1000" means success. An empty avatar_oss_url leaves the current image in place,
                // and R.mipmap.head is used as both the placeholder and the error image.
                if (detailResponse.code.equals("1000")) {
                    if (!TextUtils.isEmpty(detailResponse.data.avatar_oss_url)){
                        Picasso.with(mContext).load(detailResponse.data.avatar_oss_url).placeholder(R.mipmap.head).error(R.mipmap.head).into(head);
                    }
                } else {
                    toast(detailResponse.errmsg);
                }
            }

            @Override
            public void onFailed(String error) {
                toast(error);
            }
        });
    }

    private void summit(){
        // Without a file name from getOssUrl there is nothing to submit, so the request is
        // skipped.
        if(TextUtils.isEmpty(avator_file_name)){
            toast("获取oss头像为空");
            return;
        }
        final RequestParams params = new RequestParams();
        try {
            params.put("token", mgr.getVal(UniqueKey.TOKEN));
            params.put("user_avatar_file_name",avator_file_name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ApiCaller.call(mContext, "v1/users/id", params, true, true, true, new ApiCaller.AHandler(mContext, true, null, null) {
            @Override
            protected void onOk(String string) {
                super.onOk(string);
                JSONObject session = null;
                try {
                    session = JSON.parseObject(string);
                    String msg = session.getString("errmsg");
                    String code = session.getString("code");
                    // On success the avatar is reloaded from the server, and a HEAD entry is saved
                    // locally through saveToLocal.
                    if (code.equals("1000")) {
                        getOSSAvatar();
                        toast("头像上传成功");
                        saveToLocal(StatisticType.HEAD);
                    } else if(code.equals("1101")||code.equals("1103")) {
                        setAlias("dddddd");
                        DialogUtil.inform(mContext, msg, (dialog, which) -> {
                            dialog.dismiss();
                            exit();
                        });
                    } else {
                        toast(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
            }
        });

    }

    @Event(value = {R.id.rl_user_info, R.id.rl_unregister, R.id.rl_delete_info, R.id.back, R.id.tv_download})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_download:
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("title", "个人信息预览");
                // The preview page's URL is read from the stored values under
                // USER_ACCOUNT_INFO_URL.
                intent.putExtra("url", mgr.getVal(UniqueKey.USER_ACCOUNT_INFO_URL));
                startActivity(intent);
                break;
            case R.id.rl_user_info:
                if (normalPop != null) {
                    if (!normalPop.isShowing()) {
                        // The popup appears at the bottom of the window, and the background is
                        // dimmed to 0.6 until the dismiss listener restores it.
                        normalPop.showAtLocation(view.getRootView(), Gravity.BOTTOM, 0, normalPop.getHeight());
                        darkenBackground(0.6f);
                    }
                }
                break;
            case R.id.rl_delete_info:
                // The delete row only opens an information dialog; no request is sent from here.
                JumpUtils.onBack(BaseAppHelper.getActivity(), false, "删除个人信息",
                        "因属于运盟系统，可通过OA进行删除，详情请联系客服，电话：000-00000000。", "知道了", "", (dialog, which) -> {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                break;
            case R.id.rl_unregister:
                // The unregister row behaves the same way: an information dialog only, with no
                // request.
                JumpUtils.onBack(BaseAppHelper.getActivity(), false, "注销",
                        "因属于运盟系统，可通过OA进行注销，详情请联系客服，电话：000-00000000。", "知道了", "", (dialog, which) -> {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                break;
            case R.id.back:
                finish();
                break;
            default:
                break;
        }

    }
}
