package com.talnelin.dispatcher.logic;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.ToastUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.talnelin.dispatcher.util.MyUtils;

/**
 * Calls the app's server: the path is joined to the server address, and the stored token and the
 * app version go as the "token" and "appver" headers.
 */
public class ApiCaller {

    private static final String TAG = "ApiCaller";

    /**
     * @param requestMode true sends a form POST, false a GET with the parameters in the query
     * @param showErr     a failed call shows a toast
     * @param throwMsg    a failed call logs its error
     */
    public static void call(Context ctx, String apiPath, RequestParams params, boolean requestMode,
                            boolean showErr, boolean throwMsg, AHandler handler) {
        AsyncHttpClient client = new MyAsyncHttpClient();
        String token = new AccountMgr(ctx.getApplicationContext()).getVal(UniqueKey.TOKEN);
        if (!TextUtils.isEmpty(token)) {
            client.addHeader("token", token);
        }
        client.addHeader("appver", MyUtils.getVerName(ctx));
        String url = new HttpConstant().getAppSvrAddr() + (apiPath.startsWith("/") ? apiPath.substring(1) : apiPath);
        handler.showErr = showErr;
        handler.throwMsg = throwMsg;
        handler.showProgress();
        if (requestMode) {
            client.post(url, params, handler);
        } else {
            client.get(url, params, handler);
        }
    }

    /**
     * Receives a call's reply: onOk gets the body of every reply the server answers, whatever its
     * business code; a progress dialog is shown while the call runs if asked for.
     */
    public static class AHandler extends MyAsyncHttpResponseHandler {

        private final Context context;
        private final boolean showDialog;
        private final String progressText;
        private final DialogInterface.OnCancelListener cancelListener;
        private ProgressDialog dialog;
        boolean showErr;
        boolean throwMsg;

        /**
         * @param showDialog     show a progress dialog while the call runs
         * @param progressText   the dialog's text, null for the default
         * @param cancelListener makes the dialog cancelable when not null
         */
        public AHandler(Context context, boolean showDialog, String progressText,
                        DialogInterface.OnCancelListener cancelListener) {
            this.context = context;
            this.showDialog = showDialog;
            this.progressText = progressText;
            this.cancelListener = cancelListener;
        }

        void showProgress() {
            if (!showDialog) {
                return;
            }
            try {
                dialog = ProgressDialog.show(context, "", progressText == null ? "请稍等..." : progressText,
                        true, cancelListener != null, cancelListener);
            } catch (Exception e) {
                // a context that is not a showing activity gets no dialog
                dialog = null;
            }
        }

        private void closeProgress() {
            if (dialog != null && dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (Exception ignored) {
                }
            }
            dialog = null;
        }

        protected void onOk(String body) {
        }

        @Override
        public void onSuccess(String body) {
            closeProgress();
            onOk(body);
        }

        @Override
        public void onFailure(Throwable error, String content) {
            closeProgress();
            if (throwMsg) {
                Log.e(TAG, "call failed: " + content, error);
            }
            if (showErr) {
                ToastUtils.showShort("网络连接失败，请检查网络");
            }
        }
    }
}
