/*
 * Exposes two methods to JavaScript running in a WebView: one shows a centred toast with a
 * half-black background and white text, the other passes a Base64 image string to MyUtils so it is
 * saved to the phone album. Both use the Activity given to the constructor.
 */
package com.talnelin.dispatcher.receiver;

import android.app.Activity;
import android.view.Gravity;
import android.webkit.JavascriptInterface;

import com.blankj.utilcode.util.ToastUtils;
import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.util.MyUtils;

public class AndroidtoJs {
    private Activity activity;

    public AndroidtoJs(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void showToast(String msg) {
        ToastUtils.make()
                .setBgColor(activity.getResources().getColor(R.color.half_black))
                .setGravity(Gravity.CENTER, 0, 0)
                .setTextColor(activity.getResources().getColor(R.color.white))
                .show(msg);
    }

    /**
     * 保存Base64图片到手机相册
     */
    @JavascriptInterface
    public void jsSaveBase64ToNativeAlbum(String base64) {
        MyUtils.saveImageToPhotos(activity, base64);
    }
}
