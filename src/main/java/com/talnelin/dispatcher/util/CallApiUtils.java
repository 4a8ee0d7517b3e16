/*
 * Static helpers that wrap each server API the app uses. Most methods follow one path: read the
 * session token from AccountMgr, fill RequestParams, send them through ApiCaller.call with an
 * ApiCaller.AHandler subclass, parse the reply with fastjson into a response bean, and pass its
 * code through interceptResponse before reporting to the caller's ApiCallBack. interceptResponse
 * returns true for "1000" and for any code it does not list; for the session-level codes it lists,
 * it returns false and shows a dialog or starts the update check instead. uploadFile and
 * requestCloseWayBill skip ApiCaller and drive a MyAsyncHttpClient directly. Several methods
 * overwrite the shared static mgr field, and several depend on BaseAppHelper.getActivity()
 * returning a live activity.
 */
package com.talnelin.dispatcher.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.talnelin.dispatcher.bean.AgreementsResponse;
import com.talnelin.dispatcher.bean.ApiCallBack;
import com.talnelin.dispatcher.bean.CheckUpdateBean;
import com.talnelin.dispatcher.bean.DispatchInfoResponse;
import com.talnelin.dispatcher.bean.ExceptionListResponse;
import com.talnelin.dispatcher.bean.ExceptionResponse;
import com.talnelin.dispatcher.bean.MainResponse;
import com.talnelin.dispatcher.bean.MeasureResponse;
import com.talnelin.dispatcher.bean.NewExceptionListResponse;
import com.talnelin.dispatcher.bean.NoPermissionResponse;
import com.talnelin.dispatcher.bean.OrderDetailResponse;
import com.talnelin.dispatcher.bean.OrderListResponse;
import com.talnelin.dispatcher.bean.SearchCondition;
import com.talnelin.dispatcher.bean.SimpleListResponse;
import com.talnelin.dispatcher.bean.SimpleResponse;
import com.talnelin.dispatcher.bean.TimeResponse;
import com.talnelin.dispatcher.bean.VehicleDetailResponse;
import com.talnelin.dispatcher.bean.VehicleMeasureResponse;
import com.talnelin.dispatcher.bean.WayBillDetailResponse;
import com.talnelin.dispatcher.bean.WayBillListResponse;
import com.talnelin.dispatcher.bean.WayLineResponse;
import com.talnelin.dispatcher.events.MsgEvent;
import com.talnelin.dispatcher.logic.AccountMgr;
import com.talnelin.dispatcher.logic.ApiCaller;
import com.talnelin.dispatcher.logic.HttpConstant;
import com.talnelin.dispatcher.logic.MyAsyncHttpClient;
import com.talnelin.dispatcher.logic.MyAsyncHttpResponseHandler;
import com.talnelin.dispatcher.logic.UniqueKey;
import com.talnelin.dispatcher.receiver.MQTTService;
import com.talnelin.dispatcher.ui.LoginActivity;
import com.talnelin.dispatcher.ui.base.BaseActivity;
import com.talnelin.dispatcher.ui.base.BaseApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds no per-call state apart from the static mgr field. Results reach callers only through
 * ApiCallBack, toasts, dialogs or an EventBus post, because every request is asynchronous.
 */
public class CallApiUtils {

    /**
     * Shared, reassigned account store. requestCheckUpdateInfo, requestAvatar, requestFileUrl and
     * exit each build a new AccountMgr and store it here before reading from it. Other methods
     * declare a local mgr that shadows this field and leaves it untouched.
     */
    private static AccountMgr mgr;
    /**
     * Action string that requestParams posts as a MsgEvent after it caches the high-season bounds.
     * Subscribers that match this action know the cached values have just been replaced.
     */
    private static final String REFRESH_DATE_ACTION = "com.talnelin.dispatcher.REFRESH_DATE_ACTION";

    /**
     * Asks the server whether a newer app version exists and passes the parsed CheckUpdateBean to
     * callBack. If interceptResponse claims the reply code, no callback fires at all, so callers
     * must not wait on this callback for codes such as "1108".
     */
    public static void requestCheckUpdateInfo(Context context, final ApiCallBack callBack) {

        final RequestParams params = new RequestParams();
        try {
            // The account store is built from the application context and saved in the shared
            // static mgr field, which replaces whatever an earlier call left there.
            mgr = new AccountMgr(context.getApplicationContext());
            final String token = mgr.getVal(UniqueKey.TOKEN);
            final String verName = MyUtils.getVerName(context);

            params.put("token", token);
            params.put("device_type", 1);
            // Seconds since the epoch. The same local value feeds both the timestamp parameter and
            // the signed string, so the two cannot drift apart between the two reads.
            final long timestamp = System.currentTimeMillis() / 1000;
            params.put("timestamp", timestamp);
            params.put("version_no", verName);

            // The sign is the MD5 of the signed parameters in alphabetical key order, joined with
            // "&" and without "=". The token is sent but never signed. For example, version
            // "1.2.0" at second 1234567890 signs
            // "device_type1&timestamp1234567890&version_no1.2.0". The timestamp inside the sign
            // must be the same seconds value as the timestamp parameter above.
            final String sign = MyUtils.getMD5("device_type" + 1 + "&" + "timestamp" + timestamp + "&" + "version_no" + verName);
            params.put("sign", sign);

        } catch (final Exception e1) {
            // Any failure while building the parameters is only printed, and the request below is
            // still sent with whichever parameters were added before the failure.
            e1.printStackTrace();
        }

        ApiCaller.call(context, "v1/params/check/update", params, false, true, false,
                new ApiCaller.AHandler(context, true, null, null) {

                    @Override
                    protected void onOk(final String result) {
                        try {
                            final CheckUpdateBean response = JSON.parseObject(result, CheckUpdateBean.class);
                            // A false result means interceptResponse has already shown a dialog or
                            // started the update flow for this code, so the callback is skipped on
                            // purpose.
                            if (!CallApiUtils.interceptResponse(response.code, response.errmsg)) {
                                return;
                            }
                            callBack.onSuccess(response);
                        } catch (final Exception e1) {
                            // A reply that cannot be parsed as CheckUpdateBean, or a null code,
                            // which makes the switch in interceptResponse throw, ends here and
                            // reaches the caller as a failure carrying the exception message.
                            callBack.onFailed(e1.getMessage());
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(final Throwable error, final String content) {
                        // super runs first so AHandler's own failure handling happens, then the
                        // caller receives the raw failure content.
                        super.onFailure(error, content);
                        callBack.onFailed(content);
                    }
                }

        );
    }

    /**
     * Fetches the agreement documents. It sends no token and signs with the same three-field
     * scheme as requestCheckUpdateInfo, so it can run before login. The reply is not passed
     * through interceptResponse, and a reply that cannot be parsed is only printed: the caller
     * then gets neither onSuccess nor onFailed.
     */
    public static void requestUrls(Context context, final ApiCallBack callBack) {

        final RequestParams params = new RequestParams();
        try {
            final String verName = MyUtils.getVerName(context);

            params.put("device_type", 1);
            final long timestamp = System.currentTimeMillis() / 1000;
            params.put("timestamp", timestamp);
            params.put("version_no", verName);


            // Same key order and format as the update check. Changing one signing string without
            // the other would make only one of the two endpoints reject requests.
            final String sign = MyUtils.getMD5("device_type" + 1 + "&" + "timestamp" + timestamp + "&" + "version_no" + verName);
            params.put("sign", sign);

        } catch (final Exception e1) {
            e1.printStackTrace();
        }

        ApiCaller.call(context, "v1/params/agreements", params, false, false, false,
                new ApiCaller.AHandler(context, true, null, null) {

                    @Override
                    protected void onOk(final String result) {
                        try {
                            final AgreementsResponse response = JSON.parseObject(result, AgreementsResponse.class);
                            // The whole response goes to the caller without any check of its code,
                            // so the caller must inspect response.code itself.
                            callBack.onSuccess(response);
                        } catch (final Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(final Throwable error, final String content) {
                        super.onFailure(error, content);
                        callBack.onFailed(content);
                    }
                }

        );
    }

    /**
     * Requests the avatar data for the logged-in user. The token is read through
     * BaseAppHelper.getActivity(), so a current activity must exist. The context argument only
     * serves the call and its handler, and the reply is passed on without interceptResponse or a
     * code check.
     */
    public static void requestAvatar(Context context, final ApiCallBack callBack) {
        final RequestParams params = new RequestParams();
        mgr = new AccountMgr(BaseAppHelper.getActivity().getApplicationContext());
        String token = mgr.getVal(UniqueKey.TOKEN);

        params.put("token", token);
        ApiCaller.call(context, "v1/users/avatar", params, false, false, false, new ApiCaller.AHandler(context, true, null, null) {

            @Override
            protected void onOk(String result) {
                try {
                    final SimpleResponse response = JSON.parseObject(result, SimpleResponse.class);
                    callBack.onSuccess(response);
                } catch (final Exception e1) {
                    callBack.onFailed(e1.getMessage());
                    e1.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                callBack.onFailed(content);
            }

        });
    }

    /**
     * Asks the server for a file URL for the given business and file type; takes no context and
     * uses BaseAppHelper.getActivity() for the account store, the call and the handler. onSuccess
     * fires only for code "1000". Any other code that interceptResponse lets through reaches
     * onFailed with the server's errmsg.
     */
    public static void requestFileUrl(String bizType, String fileType, final ApiCallBack callBack) {
        RequestParams params = new RequestParams();
        params.put("biz_type", bizType);
        params.put("file_type", fileType);

        mgr = new AccountMgr(BaseAppHelper.getActivity().getApplicationContext());
        String fk_location_code = mgr.getVal(UniqueKey.TOKEN);
        // The local is named after a location code, but it holds the session token read under
        // UniqueKey.TOKEN.
        params.put("token", fk_location_code);

        ApiCaller.call(BaseAppHelper.getActivity(), "v1/media/file/fetch_url", params, true, false, true, new ApiCaller.AHandler(BaseAppHelper.getActivity(), true, null, null) {

            @Override
            protected void onOk(String result) {
                try {
                    final SimpleResponse response = JSON.parseObject(result, SimpleResponse.class);
                    // When interceptResponse returns false, neither callback fires, because its
                    // dialog already handles the session state.
                    if (interceptResponse(response.code, response.errmsg)) {
                        if (response.code.equals("1000")) {
                            callBack.onSuccess(response);
                        } else {
                            callBack.onFailed(response.errmsg);
                        }
                    }
                } catch (final Exception e1) {
                    callBack.onFailed(e1.getMessage());
                    e1.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                callBack.onFailed(content);
            }

        });
    }

    /**
     * Reads the server clock. It sends no parameters and no token, and it follows the same rule as
     * requestFileUrl: onSuccess only for "1000", onFailed with errmsg for other codes that pass
     * interception.
     */
    public static void requestServerTime(final ApiCallBack callBack) {
        RequestParams params = new RequestParams();
        ApiCaller.call(BaseAppHelper.getActivity(), "v1/params/time", params, false, false, true, new ApiCaller.AHandler(BaseAppHelper.getActivity(), true, null, null) {

            @Override
            protected void onOk(String result) {
                try {
                    final TimeResponse response = JSON.parseObject(result, TimeResponse.class);
                    if (interceptResponse(response.code, response.errmsg)) {
                        if (response.code.equals("1000")) {
                            callBack.onSuccess(response);
                        } else {
                            callBack.onFailed(response.errmsg);
                        }
                    }
                } catch (final Exception e1) {
                    callBack.onFailed(e1.getMessage());
                    e1.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                callBack.onFailed(content);
            }

        });
    }

    /**
     * Sends the file at path as the multipart field "file" in an HTTP PUT to the given absolute
     * url, using a fresh MyAsyncHttpClient without ApiCaller or its handler. The caller never sees
     * the server reply, only the literal strings "ok" or "error".
     */
    public static void uploadFile(String path, String url, final ApiCallBack callBack) {
        RequestParams params = new RequestParams();
        AsyncHttpClient client = new MyAsyncHttpClient();
        try {
            // RequestParams.put with a File throws when the file does not exist. The exception is
            // printed and the PUT is still sent, just without the file part.
            params.put("file", new File(path));
        } catch (Exception e) {
            e.printStackTrace();
        }
        client.put(url, params, new MyAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String result) {
                try {
                    SimpleResponse response = JSON.parseObject(result, SimpleResponse.class);
                    // The code is compared here without interceptResponse, so session codes simply
                    // come back as "error". A reply with no code throws inside the try block and
                    // also yields "error".
                    if (response.code.equals("1000")) {
                        callBack.onSuccess("ok");
                    } else {
                        callBack.onFailed("error");
                    }
                } catch (Exception e) {
                    callBack.onFailed("error");
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // Network failures discard both error and content; every failure looks the same to
                // the caller.
                callBack.onFailed("error");
            }
        });
    }

    //修改密码
    public static void requestModifyPassword(final BaseActivity context, String username, String oldPwd, String newPwd) {
        // Outcomes are shown to the user directly with toasts and a dialog rather than through an
        // ApiCallBack. On code "1000", exit sends the user to the login screen, and the old
        // session values are cleared there.
        RequestParams params = new RequestParams();
        try {
            AccountMgr mgr = new AccountMgr(context.getApplicationContext());
            String token = mgr.getVal(UniqueKey.TOKEN);
            params.put("token", token);
            params.put("new_pwd", newPwd);
            params.put("username", username);
            params.put("old_pwd", oldPwd);

        } catch (Exception e) {
            e.printStackTrace();
        }

        ApiCaller.call(context, "v1/users/pwd/id", params, true, true, false,
                new ApiCaller.AHandler(context, true, null, null) {

                    @Override
                    protected void onOk(String result) {
                        try {
                            SimpleResponse response = JSON.parseObject(result, SimpleResponse.class);
                            // interceptResponse returns false for "1101" and "1103", so for those
                            // codes its own login dialog runs and the branches below are skipped.
                            if (interceptResponse(response.code, response.errmsg)) {
                                if (response.code.equals("1000")) {
                                    ToastUtils.showLong("密码修改成功");
                                    // exit finishes the given activity, so nothing in that
                                    // activity may run after this line expecting the session to be
                                    // intact.
                                    exit(context);
                                } else if (response.code.equals("1101") || response.code.equals("1103")) {
                                    DialogUtil.inform(context, "返回登录", "修改失败，请重新登录", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            exit(context);
                                        }

                                    });
                                } else {
                                    ToastUtils.showLong(response.errmsg);
                                }
                            }
                        } catch (Exception e) {
                            // A reply that cannot be parsed, or one with a null code, shows a
                            // generic failure toast; the parse error is only printed.
                            ToastUtils.showLong("密码修改失败");
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        // The raw failure content is shown as the toast text, whatever form it
                        // takes.
                        ToastUtils.showLong(content);
                    }

                });
    }

    /**
     * Logs the user out on this device. It opens LoginActivity with the stored user name, clears
     * the account store, stops MQTTService if it is running, and finishes the given activity.
     */
    private static void exit(final BaseActivity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        mgr = new AccountMgr(activity.getApplicationContext());
        // The user name is read before the account store is cleared on the next line, so the login
        // screen still receives it as the "user_name" extra.
        intent.putExtra("user_name", mgr.getVal(UniqueKey.APP_USER_NAME));
        mgr.clear();
        try {
            // The service check and stop are wrapped so that a failure there cannot prevent the
            // login screen from opening.
            if (MyUtils.isServiceRunning(activity, MQTTService.class)) {
                Objects.requireNonNull(activity).stopService(new Intent(activity, MQTTService.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // FLAG_ACTIVITY_CLEAR_TOP drops any activities above an existing LoginActivity instance,
        // and finish() then closes the calling activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Loads one page of orders for a group type, with optional filters. Empty or null filters are
     * left out entirely rather than sent blank. Codes other than "1000" that pass interception are
     * shown as a short toast and also sent to onFailed.
     */
    public static void requestOrderList(Context context, final String groupType, int pageIndex, final String starTime, final String endTime, final String oreder_number, final String plate, final String destinationCode, final ApiCallBack callBack) {
        RequestParams params = new RequestParams();
        try {
            AccountMgr mgr = new AccountMgr(context.getApplicationContext());
            String token = mgr.getVal(UniqueKey.TOKEN);
            params.put("token", token);
            params.put("group_type", groupType);

            if (!TextUtils.isEmpty(starTime)) {
                // Dates are widened to whole days at minute precision: a start day D becomes "D
                // 00:00", and an end day E becomes "E 23:59".
                params.put("start_date", starTime + " 00:00");
            }
            if (!TextUtils.isEmpty(endTime)) {
                params.put("end_date", endTime + " 23:59");
            }
            if (!TextUtils.isEmpty(oreder_number)) {
                params.put("order_number", oreder_number);
            }
            if (!TextUtils.isEmpty(plate)) {
                params.put("plate", plate);
            }
            if (!TextUtils.isEmpty(destinationCode)) {
                params.put("destination_code", destinationCode);
            }

            // Pages hold 10 rows. pageIndex is forwarded unchanged, so whatever numbering the
            // caller uses (starting at 0 or 1) goes to the server as is.
            params.put("page_index", (pageIndex));
            params.put("page_size", 10);

        } catch (Exception e) {
            e.printStackTrace();
        }

        ApiCaller.call(context, "v1/orders/list", params, false, false, false,
                new ApiCaller.AHandler(context, true, null, null) {

                    @Override
                    protected void onOk(String result) {
                        try {
                            final OrderListResponse response = JSON.parseObject(result, OrderListResponse.class);
                            if (interceptResponse(response.code, response.errmsg)) {
                                if (response.code.equals("1000")) {
                                    callBack.onSuccess(response);
                                } else {
                                    ToastUtils.showShort(response.errmsg);
                                    callBack.onFailed(response.errmsg);
                                }
                            }
                        } catch (final Exception e1) {
                            // The reply did not fit OrderListResponse, so failUnreadable reads it
                            // again as SimpleResponse to recover the server's errmsg for the toast
                            // and the failure callback.
                            failUnreadable(result, e1, callBack);
                        }
                    }

                    @Override
                    public void onFailure(final Throwable error, final String content) {
                        super.onFailure(error, content);
                        callBack.onFailed(content);
                    }
                });
    }

    /**
     * Loads one page of exception records from the v2 endpoint, with optional date, text and type
     * filters. Empty filters are omitted. The other requestExceptionList overload calls a
     * different, v1 endpoint with different parameters and a different response type.
     */
    public static void requestExceptionList(Context context, int pageIndex, final String startAtExceptionList, final String endAtExceptionList, final String returnOrderNumEtExceptionList, final String exceptionTypeExceptionList, final ApiCallBack callBack) {
        RequestParams params = new RequestParams();
        try {
            AccountMgr mgr = new AccountMgr(context.getApplicationContext());
            String token = mgr.getVal(UniqueKey.TOKEN);

            params.put("token", token);
            if (!TextUtils.isEmpty(startAtExceptionList)) {
                // This endpoint takes second precision: a start day D becomes "D 00:00:00", and an
                // end day E becomes "E 23:59:59".
                params.put("start_at", startAtExceptionList + " 00:00:00");
            }
            if (!TextUtils.isEmpty(endAtExceptionList)) {
                params.put("end_at", endAtExceptionList + " 23:59:59");
            }
            if (!TextUtils.isEmpty(returnOrderNumEtExceptionList)) {
                // The free-text order number is sent under the key "chars".
                params.put("chars", returnOrderNumEtExceptionList);
            }
            if (!TextUtils.isEmpty(exceptionTypeExceptionList)) {
                params.put("exception_type", exceptionTypeExceptionList);
            }

            params.put("page_index", pageIndex);
            params.put("page_size", 10);


        } catch (Exception e) {
            e.printStackTrace();
        }

        ApiCaller.call(context, "v2/app/exceptions", params, false, true, false,
                new ApiCaller.AHandler(context, true, null, null) {

                    @Override
                    protected void onOk(String result) {
                        try {
                            final NewExceptionListResponse response = JSON.parseObject(result, NewExceptionListResponse.class);
                            if (interceptResponse(response.code, response.errmsg)) {
                                if (response.code.equals("1000")) {
                                    callBack.onSuccess(response);
                                } else {
                                    ToastUtils.showShort(response.errmsg);
                                    callBack.onFailed(response.errmsg);
                                }
                            }
                        } catch (final Exception e1) {
                            failUnreadable(result, e1, callBack);
                        }
                    }

                    @Override
                    public void onFailure(final Throwable error, final String content) {
                        super.onFailure(error, content);
                        callBack.onFailed(content);
                    }
                });
    }

    /**
     * Loads one page of waybills, with optional filters for status, creation type, dates, numbers
     * and plate. Codes "2046" and "2047" trigger a refresh of the app parameters before the
     * failure is reported. The handler's anonymous class reads context, so the argument must stay
     * usable until the reply arrives.
     */
    public static void requestWayBillList(Context context, String groupStatus, int pageIndex, boolean createTypeA, final String startTime, final String endTime, final String transNumber, final String plate, final String cqNumber, final ApiCallBack callBack) {
        RequestParams params = new RequestParams();
        try {
            final AccountMgr mgr = new AccountMgr(context.getApplicationContext());
            final String token = mgr.getVal(UniqueKey.TOKEN);

            params.put("token", token);
            // A groupStatus of "0" sends no group_status at all. A null groupStatus throws here,
            // which the catch below swallows, so the request then goes out with only the token.
            if (!groupStatus.equals("0")) {
                params.put("group_status", groupStatus);
            }

            // When createTypeA is true, the request adds create_type with the value "A"; when it
            // is false, the key is left out rather than sent with another value.
            if (createTypeA) {
                params.put("create_type", "A");
            }
            if (!TextUtils.isEmpty(startTime)) {
                // Same whole-day widening as the exception list: the start gets " 00:00:00"
                // appended and the end gets " 23:59:59".
                params.put("start_time", startTime + " 00:00:00");
            }
            if (!TextUtils.isEmpty(endTime)) {
                params.put("end_time", endTime + " 23:59:59");
            }
            if (!TextUtils.isEmpty(transNumber)) {
                params.put("trans_number", transNumber);
            }
            if (!TextUtils.isEmpty(plate)) {
                params.put("plate", plate);
            }
            if (!TextUtils.isEmpty(cqNumber)) {
                params.put("cq_number", cqNumber);
            }

            params.put("page_index", pageIndex);
            params.put("page_size", 10);

        } catch (final Exception e1) {
            e1.printStackTrace();
        }

        ApiCaller.call(context, "v1/transports/app", params, false, true, false,
                new ApiCaller.AHandler(context, true, null, null) {

                    @Override
                    protected void onOk(String result) {
                        try {
                            final WayBillListResponse response = JSON.parseObject(result, WayBillListResponse.class);
                            if (interceptResponse(response.code, response.errmsg)) {
                                if (response.code.equals("1000")) {
                                    callBack.onSuccess(response);
                                } else if (response.code.equals("2046") || response.code.equals("2047")) {
                                    // requestParams runs asynchronously and refreshes the cached
                                    // high-season bounds; it posts REFRESH_DATE_ACTION only if it
                                    // succeeds, so screens relying on those bounds update later,
                                    // not before onFailed below.
                                    requestParams(context);
                                    callBack.onFailed(response.errmsg);
                                } else {
                                    ToastUtils.showShort(response.errmsg);
                                    callBack.onFailed(response.errmsg);
                                }
                            }
                        } catch (final Exception e1) {
                            failUnreadable(result, e1, callBack);
                        }
                    }

                    @Override
                    public void onFailure(final Throwable error, final String content) {
                        super.onFailure(error, content);
                        callBack.onFailed(content);
                    }

                }

        );
    }

    /**
     * Registers device details with the server and, on code "1000", caches the returned
     * high-season start and end in ACache. It sends no token and reports nothing to a caller: a
     * failure, a parse error or any other code leaves the cache as it was and posts no event.
     */
    public static void requestParams(final Context context) {
        RequestParams params = new RequestParams();
        try {
            // Device id, app version, OS release and model are sent on every call, together with
            // device_type "1" as a string; the signed calls above send device_type as the number
            // 1.
            params.put("device_id", MyUtils.getDeviceId(context));
            params.put("app_ver", BaseApplication.getVerName());
            params.put("sys_ver", Build.VERSION.RELEASE);
            params.put("device_model", Build.MODEL);
            params.put("device_type", "1");
        } catch (final Exception e1) {
            e1.printStackTrace();
        }
        ApiCaller.call(context, "v1/params", params, false, false, true,
                new ApiCaller.AHandler(context, true, null, null) {

                    @Override
                    protected void onOk(String result) {
                        try {
                            final MainResponse response = JSON.parseObject(result, MainResponse.class);
                            if (response.code.equals("1000")) {
                                // The keys are the string forms of the UniqueKey constants, so
                                // readers must use the same toString() values to find these
                                // entries.
                                ACache.get(context).put(UniqueKey.HIGH_SEASON_START.toString(), response.data.high_season_start);
                                ACache.get(context).put(UniqueKey.HIGH_SEASON_END.toString(), response.data.high_season_end);
                                // The event is posted only after both values are written, so a
                                // subscriber that reads the cache on this event sees the new pair.
                                EventBus.getDefault().post(new MsgEvent(REFRESH_DATE_ACTION));
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(final Throwable error, final String content) {
                        super.onFailure(error, content);
                    }

                });
    }

    /**
     * Looks up route lines whose text matches chars within the user's stored location. It always
     * asks for the first page of 30, and it sends page_index and page_size as strings.
     */
    public static void requestWayLineList(Context context, String chars, final ApiCallBack callBack) {
        RequestParams params = new RequestParams();
        try {
            AccountMgr mgr = new AccountMgr(context.getApplicationContext());
            String token = mgr.getVal(UniqueKey.TOKEN);
            // The location code comes from the account store, so the results are limited to
            // whatever location was saved for the logged-in user.
            String locationCode = mgr.getVal(UniqueKey.FK_LOCATION_CODE);
            params.put("token", token);
            params.put("location_code", locationCode);
            params.put("chars", chars);

            params.put("page_index", "1");
            params.put("page_size", "30");

        } catch (Exception e1) {
            e1.printStackTrace();
        }

        ApiCaller.call(context, "v1/lines", params, false, true, true,
                new ApiCaller.AHandler(context, true, null, null) {

                    @Override
                    protected void onOk(String result) {
                        try {
                            final WayLineResponse response = JSON.parseObject(result, WayLineResponse.class);
                            if (interceptResponse(response.code, response.errmsg)) {
                                if (response.code.equals("1000")) {
                                    callBack.onSuccess(response);
                                } else {
                                    ToastUtils.showShort(response.errmsg);
                                    callBack.onFailed(response.errmsg);
                                }
                            }
                        } catch (final Exception e1) {
                            callBack.onFailed(e1.getMessage());
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        callBack.onFailed(content);
                    }
                }
        );
    }

    /**
     * Lists vehicles that match the short name and plate characters, from the measure_should
     * endpoint. Other codes that pass interception are toasted and reported to onFailed, and parse
     * errors go to onFailed with the exception message.
     */
    public static void requestShouldMeasureVehicleList(Context context, String shortname, String plate_char, final ApiCallBack callBack) {
        RequestParams params = new RequestParams();
        try {
            AccountMgr mgr = new AccountMgr(context.getApplicationContext());
            String token = mgr.getVal(UniqueKey.TOKEN);
            params.put("token", token);
            params.put("shortname", shortname);
            params.put("plate_char", plate_char);

        } catch (Exception e1) {
            e1.printStackTrace();
        }

        ApiCaller.call(context, "v1/trucks/measure/measure_should", params, false, true, false,
                new ApiCaller.AHandler(context, true, null, null) {

                    @Override
                    protected void onOk(String result) {
                        try {
                            VehicleMeasureResponse response = JSON.parseObject(result, VehicleMeasureResponse.class);
                            if (interceptResponse(response.code, response.errmsg)) {
                                if (response.code.equals("1000")) {
                                    callBack.onSuccess(response);
                                } else {
                                    ToastUtils.showShort(response.errmsg);
                                    callBack.onFailed(response.errmsg);
                                }
                            }
                        } catch (Exception e1) {
                            callBack.onFailed(e1.getMessage());
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        callBack.onFailed(content);
                    }
                }
        );
    }

    /**
     * Lists measure records for a plate from the plate endpoint. The plate argument is sent under
     * the key "shortname", and historyFlag is forwarded unchanged as history_flag. Both measure
     * list methods parse the reply into VehicleMeasureResponse.
     */
    public static void requestMeasureVehicleList(Context context, String plate, String plateChar, String historyFlag, final ApiCallBack callBack) {
        RequestParams params = new RequestParams();
        try {
            AccountMgr mgr = new AccountMgr(context.getApplicationContext());
            String token = mgr.getVal(UniqueKey.TOKEN);
            params.put("token", token);
            params.put("shortname", plate);
            params.put("plate_char", plateChar);
            params.put("history_flag", historyFlag);

        } catch (Exception e1) {
            e1.printStackTrace();
        }

        ApiCaller.call(context, "v1/trucks/measure/plate", params, false, true, false,
                new ApiCaller.AHandler(context, true, null, null) {

                    @Override
                    protected void onOk(String result) {
                        try {
                            VehicleMeasureResponse response = JSON.parseObject(result, VehicleMeasureResponse.class);
                            if (interceptResponse(response.code, response.errmsg)) {
                                if (response.code.equals("1000")) {
                                    callBack.onSuccess(response);
                                } else {
                                    ToastUtils.showShort(response.errmsg);
                                    callBack.onFailed(response.errmsg);
                                }
                            }
                        } catch (Exception e1) {
                            callBack.onFailed(e1.getMessage());
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        callBack.onFailed(content);
                    }
                }
        );
    }

    /**
     * Fetches details for one vehicle. Parameters map as follows: plateType goes to plate_type,
     * powerIfTem to temp_truck and powerType to line_type. All are sent even when null or empty.
     */
    public static void requestVehicleInfo(final Context context, String plate, String plateType, String powerIfTem, String powerType, final ApiCallBack callBack) {
        RequestParams params = new RequestParams();
        try {
            AccountMgr mgr = new AccountMgr(context.getApplicationContext());
            String token = mgr.getVal(UniqueKey.TOKEN);
            params.put("token", token);
            params.put("plate", plate);
            params.put("plate_type", plateType);
            params.put("temp_truck", powerIfTem);
            params.put("line_type", powerType);

        } catch (Exception e1) {
            e1.printStackTrace();
        }

        ApiCaller.call(context, "v1/trucks/plate", params, false, true, false,
                new ApiCaller.AHandler(context, true, null, null) {

                    @Override
                    protected void onOk(String result) {
                        try {
                            VehicleDetailResponse response = JSON.parseObject(result, VehicleDetailResponse.class);
                            if (interceptResponse(response.code, response.errmsg)) {
                                if (response.code.equals("1000")) {
                                    callBack.onSuccess(response);
                                } else {
                                    ToastUtils.showShort(response.errmsg);
                                    callBack.onFailed(response.errmsg);
                                }
                            }

                        } catch (Exception e1) {
                            callBack.onFailed(e1.getMessage());
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        callBack.onFailed(content);
                    }
                }

        );
    }

    /**
     * A reply that its own type could not read is read again as SimpleResponse for its errmsg;
     * if that fails too, the caller gets the first parse error's message.
     */
    private static void failUnreadable(String result, Exception e1, ApiCallBack callBack) {
        SimpleResponse response;
        try {
            response = JSON.parseObject(result, SimpleResponse.class);
            ToastUtils.showShort(response.errmsg);
        } catch (final Exception e2) {
            callBack.onFailed(e1.getMessage());
            e1.printStackTrace();
            return;
        }
        // The failure callback fires before interceptResponse runs. A recovered session code such
        // as "1101" therefore produces both onFailed and the login dialog.
        callBack.onFailed(response.errmsg);
        if (interceptResponse(response.code, response.errmsg)) {
            e1.printStackTrace();
        }
    }

    /**
     * Shared gate for reply codes. It returns true for "1000" and for any code not listed, and it
     * returns false for "1101", "1103", "1105", "1108" and "1905" after starting a dialog or an
     * update check. A null code throws NullPointerException from the String switch, and callers'
     * try blocks catch it as a parse failure.
     */
    public static boolean interceptResponse(String code, final String errmsg) {
        // The current activity is captured now and cast to BaseActivity; a current activity of any
        // other type makes this throw ClassCastException before any code is checked. The lambdas
        // below call exit on this captured instance, even if another activity is on top when the
        // user presses the button.
        final BaseActivity activity = (BaseActivity) BaseAppHelper.getActivity();
        boolean ret = true;
        switch (code) {
            case "1000":
                // ignore
                break;
            case "1101":// 账号过期
                ret = false;
                // The dialog uses the server's errmsg as its message; activity.exit() runs only
                // when the listener reports goOn as true.
                JumpUtils.onBack(BaseAppHelper.getActivity(), false, "账号过期", errmsg, "返回登录", "", (dialog, goOn) -> {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (goOn) {
                        activity.exit();
                    }

                });
                break;
            case "1103":// 下线
                ret = false;
                JumpUtils.onBack(BaseAppHelper.getActivity(), false, "下线通知", errmsg, "返回登录", "", (dialog, goOn) -> {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (goOn) {
                        activity.exit();
                    }

                });
                break;
            case "1108":// 版本更新
                ret = false;
                // No dialog is built here: MyUtils.checkUpdate takes over and the caller's result
                // handling is suppressed.
                MyUtils.checkUpdate(BaseAppHelper.getActivity());
                break;
            case "1105":// 账号注销
                ret = false;
                // The message is fixed text; the server's errmsg is not shown for this code.
                JumpUtils.onBack(BaseAppHelper.getActivity(), false, "账号注销", "您的司机账号已被注销！若有疑问，请联系客服", "确定", "", (dialog, goOn) -> {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (goOn) {
                        activity.exit();
                    }

                });
                break;
            case "1905":
                ret = false;
                // Fixed dialog text as well. Unlike the other cases, this one has no break and
                // continues into default, which does nothing, so ret stays false.
                JumpUtils.onBack(BaseAppHelper.getActivity(), false, "账号已被变更", "当前所属组织关系已变更，请重新登录。", "确定", "", (dialog, goOn) -> {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (goOn) {
                        activity.exit();
                    }

                });
            // Codes not listed keep ret true, leaving the caller's own checks, such as the "1000"
            // comparison, to handle them.
            default:
        }

        return ret;
    }

    /**
     * Marks a transport as manually completed, with real depart and arrival times and a note. The
     * token comes from getToken, so no activity is needed to read it. Any code that passes
     * interception, not only "1000", reaches onSuccess, so the caller must check response.code.
     */
    public static void requestManualComplete(Context context, String orderNumber, String note, String departTime, String arriveTime, final ApiCallBack callBack) {
        RequestParams params = new RequestParams();

        try {
            params.put("token", getToken());
            params.put("trans_number", orderNumber);
            params.put("note", note);
            params.put("real_depart_time", departTime);
            params.put("real_arrival_time", arriveTime);
        } catch (Exception e1) {
            e1.printStackTrace();
        }


        ApiCaller.call(context, "v1/exception/human_done", params, true, false, false,
                new ApiCaller.AHandler(context, true, null, null) {

                    @Override
                    protected void onOk(String result) {
                        try {
                            final SimpleResponse response = JSON.parseObject(result, SimpleResponse.class);
                            if (interceptResponse(response.code, response.errmsg)) {
                                callBack.onSuccess(response);
                            }
                        } catch (final Exception e1) {
                            callBack.onFailed(e1.getMessage());
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        callBack.onFailed(content);
                    }

                }

        );
    }

    /**
     * Loads order details. super.onOk runs before parsing, so AHandler's own handling of the raw
     * text happens first. A parse failure is only printed, and the caller then gets neither
     * callback.
     */
    public static void getOrderDetail(Context context, String orderId, final ApiCallBack callBack) {
        RequestParams params = new RequestParams();
        params.put("token", getToken());
        params.put("order_number", orderId);

        ApiCaller.call(context, "v1/orders/detail", params, false, true, true,
                new ApiCaller.AHandler(context, true, null, null) {

                    @Override
                    protected void onOk(String result) {
                        super.onOk(result);
                        try {
                            final OrderDetailResponse response = JSON.parseObject(result, OrderDetailResponse.class);
                            if (interceptResponse(response.code, response.errmsg)) {
                                callBack.onSuccess(response);
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        callBack.onFailed(content);
                    }

                }

        );
    }

    /**
     * Requests unmasked phone numbers for the given vehicle ids. vehicleIds is forwarded as one
     * string, so any joining of several ids must be done by the caller.
     */
    public static void getOrderTelephone(Context context, String vehicleIds, final ApiCallBack callBack) {
        RequestParams params = new RequestParams();
        params.put("token", getToken());
        params.put("vehicle_ids", vehicleIds);

        ApiCaller.call(context, "v1/orders/vehicle/unmasked", params, false, true, true,
                new ApiCaller.AHandler(context, true, null, null) {

                    @Override
                    protected void onOk(String result) {
                        super.onOk(result);
                        try {
                            SimpleListResponse response = JSON.parseObject(result, SimpleListResponse.class);
                            if (interceptResponse(response.code, response.errmsg)) {
                                callBack.onSuccess(response);
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        callBack.onFailed(content);
                    }

                }

        );
    }

    /**
     * Requests the unmasked phone number for one transport record identified by tpadId, parsed as
     * a single SimpleResponse.
     */
    public static void getRealTelephone(Context context, String tpadId, final ApiCallBack callBack) {
        RequestParams params = new RequestParams();
        params.put("token", getToken());
        params.put("tpad_id", tpadId);

        ApiCaller.call(context, "v1/transports/unmasked_telephone", params, false, true, true,
                new ApiCaller.AHandler(context, true, null, null) {

                    @Override
                    protected void onOk(String result) {
                        super.onOk(result);
                        try {
                            SimpleResponse response = JSON.parseObject(result, SimpleResponse.class);
                            if (interceptResponse(response.code, response.errmsg)) {
                                callBack.onSuccess(response);
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        callBack.onFailed(content);
                    }

                }

        );
    }

    /**
     * Requests unmasked driver numbers. tpadNumber is sent under the key trans_number next to
     * driver_id, and the reply is parsed as a list response.
     */
    public static void getRealDrivephone(Context context, String driver_id, String tpadNumber, final ApiCallBack callBack) {
        RequestParams params = new RequestParams();
        params.put("token", getToken());
        params.put("trans_number", tpadNumber);
        params.put("driver_id", driver_id);

        ApiCaller.call(context, "v1/transports/unmasked_driver", params, false, true, true,
                new ApiCaller.AHandler(context, true, null, null) {

                    @Override
                    protected void onOk(String result) {
                        super.onOk(result);
                        try {
                            SimpleListResponse response = JSON.parseObject(result, SimpleListResponse.class);
                            if (interceptResponse(response.code, response.errmsg)) {
                                callBack.onSuccess(response);
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        callBack.onFailed(content);
                    }

                }

        );
    }

    // 运单详情
    public static void requestWayBillDetail(Context context, String transNumber, final ApiCallBack callBack) {
        // Loads waybill details. Like the other detail calls, a passing code reaches onSuccess
        // whatever its value. Unlike them, a parse failure still reports to the caller.
        final RequestParams params = new RequestParams();
        try {
            params.put("token", getToken());
            params.put("trans_number", transNumber);

        } catch (final Exception e1) {
            e1.printStackTrace();
        }
        ApiCaller.call(context, "v1/transports/id", params, false, false, false,
                new ApiCaller.AHandler(context, true, null, null) {

                    @Override
                    protected void onOk(String result) {
                        try {
                            final WayBillDetailResponse response = JSON.parseObject(result, WayBillDetailResponse.class);
                            if (interceptResponse(response.code, response.errmsg)) {
                                callBack.onSuccess(response);
                            }

                        } catch (final Exception e1) {
                            // When the reply does not fit WayBillDetailResponse, the server's
                            // errmsg is recovered through NoPermissionResponse. The exception
                            // message is used only if that second parse also fails.
                            String errmsg;
                            try {
                                errmsg = JSON.parseObject(result, NoPermissionResponse.class).errmsg;
                            } catch (final Exception e2) {
                                errmsg = e1.getMessage();
                            }
                            callBack.onFailed(errmsg);
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        callBack.onFailed(content);
                    }

                }

        );
    }

    /**
     * Closes a waybill with a reason, using a PUT built by hand instead of ApiCaller. It blocks
     * the screen with a progress dialog, sends the token both as a header and as a parameter, and
     * adds the app version header. The dialog is dismissed on every path.
     */
    public static void requestCloseWayBill(Context context, String transNumber, String closeReason, final ApiCallBack callBack) {

        AsyncHttpClient client = new MyAsyncHttpClient();
        // The URL is the configured app server address with the path appended directly, so the
        // address must end with a separator for the URL to be well formed.
        String url = new HttpConstant().getAppSvrAddr() + "v1/transports/closeBC";

        final RequestParams params = new RequestParams();
        params.put("token", getToken());
        params.put("trans_number", transNumber);
        params.put("note", closeReason);

        // ProgressDialog.show needs a context that can host a window, so context should be an
        // activity.
        final ProgressDialog dlg = ProgressDialog.show(context, "", "请稍等...");

        // The timeout is given in milliseconds: 40000 ms is 40 seconds.
        client.setTimeout(40000);
        String token = getToken();
        // The token header is added only when the token is non-empty; the token parameter above is
        // added in all cases.
        if (!TextUtils.isEmpty(token)) {
            client.addHeader("token", token);
        }
        client.addHeader("appver", MyUtils.getVerName(context));

        client.put(url, params,
                new MyAsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(String result) {
                        try {
                            // The dialog is dismissed before parsing so it closes whether parsing
                            // succeeds or throws. The reply is passed on without interceptResponse
                            // or a code check.
                            dlg.dismiss();
                            SimpleResponse response = JSON.parseObject(result, SimpleResponse.class);
                            callBack.onSuccess(response);
                        } catch (Exception e1) {
                            dlg.dismiss();
                            callBack.onFailed(e1.getMessage());
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        callBack.onFailed(content);
                        dlg.dismiss();
                        // Timeouts are detected by comparing the exception's class name with a
                        // string, so only that exact class triggers the timeout toast; every other
                        // error gets the generic network message.
                        if (error.getClass().getName().equals("org.apache.http.conn.ConnectTimeoutException")) {
                            ToastUtils.showLong("连接超时，请检查网络或稍后重试");
                        } else {
                            ToastUtils.showLong("网络连接失败，请检查网络");
                        }

                    }

                }

        );
    }


    /**
     * Reads the token through Utils.getApp(), so it works without a current activity. It builds a
     * new AccountMgr on each call and leaves the static mgr field alone.
     */
    public static String getToken() {
        AccountMgr mgr = new AccountMgr(Utils.getApp());
        return mgr.getVal(UniqueKey.TOKEN);
    }

    /**
     * Loads one page of measure summaries, with optional year-month, status, short name and plate
     * filters. Empty filters are omitted. A code that passes interception reaches onSuccess
     * whatever its value.
     */
    public static void requestMeasureList(Context context, String year, String status, String shortname, String plateChar, int pageIndex, final ApiCallBack callBack) {
        RequestParams params = new RequestParams();
        params.put("token", getToken());
        if (!TextUtils.isEmpty(year)) {
            params.put("year_month", year);
        }
        if (!TextUtils.isEmpty(status)) {
            params.put("measure_status", status);
        }
        if (!TextUtils.isEmpty(shortname)) {
            params.put("shortname", shortname);
        }
        if (!TextUtils.isEmpty(plateChar)) {
            params.put("plate_char", plateChar);
        }
        // page_index is sent as a string, so pageIndex 3 becomes "3", while page_size stays the
        // integer 10.
        params.put("page_index", pageIndex + "");
        params.put("page_size", 10);

        ApiCaller.call(context, "v1/trucks/measure/summary", params, false, false, false,
                new ApiCaller.AHandler(context, true, null, null) {

                    @Override
                    protected void onOk(String result) {

                        try {
                            MeasureResponse response = JSON.parseObject(result, MeasureResponse.class);
                            if (interceptResponse(response.code, response.errmsg)) {
                                callBack.onSuccess(response);
                            }

                        } catch (Exception e1) {
                            callBack.onFailed(e1.getMessage());
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        callBack.onFailed(content);
                    }

                }

        );
    }

    /**
     * Builds the base parameters from condition.toParams() and adds the pageIndex argument under
     * the key "app_status", calling the v1 exceptions endpoint. It adds no token here, so any
     * token must come from toParams.
     */
    public static void requestExceptionList(Context context, SearchCondition condition, int pageIndex, final ApiCallBack callBack) {
        RequestParams params = condition.toParams();
        params.put("app_status", pageIndex);

        ApiCaller.call(context, "v1/app/exceptions", params, false, false, false,
                new ApiCaller.AHandler(context, true, null, null) {

                    @Override
                    protected void onOk(String result) {
                        try {
                            ExceptionResponse response = JSON.parseObject(result, ExceptionResponse.class);
                            if (interceptResponse(response.code, response.errmsg)) {
                                callBack.onSuccess(response);
                            }

                        } catch (Exception e1) {
                            callBack.onFailed(e1.getMessage());
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        callBack.onFailed(content);
                    }

                }

        );
    }

    /**
     * Loads the latest vehicles dispatched for a plate, optionally narrowed to one order number,
     * in pages of 10.
     */
    public static void requestDispatchInfoList(Context context, String plate, String listOrderNum, int pageIndex, final ApiCallBack callBack) {
        RequestParams params = new RequestParams();
        try {
            params.put("token", getToken());
            params.put("plate", plate);
            params.put("page_index", pageIndex);
            params.put("page_size", 10);
            if (!TextUtils.isEmpty(listOrderNum)) {
                params.put("order_number", listOrderNum);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        ApiCaller.call(context, "v1/orders/latest_vehicles", params, false, false, false,
                new ApiCaller.AHandler(context, true, null, null) {

                    @Override
                    protected void onOk(String result) {
                        try {
                            DispatchInfoResponse response = JSON.parseObject(result, DispatchInfoResponse.class);
                            if (interceptResponse(response.code, response.errmsg)) {
                                callBack.onSuccess(response);
                            }

                        } catch (Exception e1) {
                            callBack.onFailed(e1.getMessage());
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        callBack.onFailed(content);
                    }

                }

        );
    }

    /**
     * Searches carriers by text; lovAnchor is accepted but not sent. If the reply does not fit
     * ExceptionListResponse, it is read again as SimpleResponse, and a non-"1000" code is turned
     * into an empty-list success. The list screen therefore still receives a response carrying the
     * server's code and errmsg.
     */
    public static void requestSearchCarriersList(Context context, String chars, int lovAnchor, final ApiCallBack callBack) {
        RequestParams params = new RequestParams();
        try {
            params.put("token", getToken());
            params.put("chars", chars);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        ApiCaller.call(context, "v1/trucks/carriers", params, false, false, false,
                new ApiCaller.AHandler(context, true, null, null) {

                    @Override
                    protected void onOk(String result) {
                        try {
                            ExceptionListResponse response = JSON.parseObject(result, ExceptionListResponse.class);
                            if (interceptResponse(response.code, response.errmsg)) {
                                callBack.onSuccess(response);
                            }

                        } catch (Exception e1) {
                            try {
                                SimpleResponse response = JSON.parseObject(result, SimpleResponse.class);
                                // A null code or "1000" falls through to onFailed with the first
                                // parse error, because an unreadable reply with a success code
                                // cannot be turned into a usable list.
                                if (response.code != null && !response.code.equals("1000")) {
                                    ExceptionListResponse exceptionListResponse = new ExceptionListResponse();
                                    exceptionListResponse.code = response.code;
                                    exceptionListResponse.data = new ArrayList<>();
                                    exceptionListResponse.errmsg = response.errmsg;
                                    callBack.onSuccess(exceptionListResponse);
                                    return;
                                }
                            } catch (Exception e2) {
                                // When even SimpleResponse cannot be parsed, the user sees only a
                                // toast; the caller gets neither onSuccess nor onFailed.
                                ToastUtils.showShort(e2.getMessage());
                                return;
                            }
                            callBack.onFailed(e1.getMessage());
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        callBack.onFailed(content);
                    }

                }

        );
    }

    /**
     * Searches drivers by name; the search text goes under driver_name. lovAnchor is not sent, and
     * the reply reuses the ExceptionListResponse shape.
     */
    public static void requestSearchDriversList(Context context, String chars, int lovAnchor, final ApiCallBack callBack) {
        RequestParams params = new RequestParams();
        try {
            params.put("token", getToken());
            params.put("driver_name", chars);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        ApiCaller.call(context, "v1/app/drivers", params, false, false, false,
                new ApiCaller.AHandler(context, true, null, null) {

                    @Override
                    protected void onOk(String result) {
                        try {
                            ExceptionListResponse response = JSON.parseObject(result, ExceptionListResponse.class);
                            if (interceptResponse(response.code, response.errmsg)) {
                                callBack.onSuccess(response);
                            }

                        } catch (Exception e1) {
                            callBack.onFailed(e1.getMessage());
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        callBack.onFailed(content);
                    }

                }

        );
    }

    /**
     * Searches locations by text under the key "char" (singular), parsed as ExceptionListResponse.
     * requestStationList calls the same endpoint but parses the reply differently.
     */
    public static void requestSearchLocationsList(Context context, String chars, int lovAnchor, final ApiCallBack callBack) {
        RequestParams params = new RequestParams();
        try {
            params.put("token", getToken());
            params.put("char", chars);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        ApiCaller.call(context, "v1/locations/char", params, false, false, false,
                new ApiCaller.AHandler(context, true, null, null) {

                    @Override
                    protected void onOk(String result) {
                        try {
                            ExceptionListResponse response = JSON.parseObject(result, ExceptionListResponse.class);
                            if (interceptResponse(response.code, response.errmsg)) {
                                callBack.onSuccess(response);
                            }

                        } catch (Exception e1) {
                            callBack.onFailed(e1.getMessage());
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        callBack.onFailed(content);
                    }

                }

        );
    }

    /**
     * Searches plates by text. The token is read from the given context's account store rather
     * than through getToken. Unlike the other searches, it toasts and fails on any code other than
     * "1000".
     */
    public static void requestSearchPlateList(Context context, String chars, int lovAnchor, final ApiCallBack callBack) {
        RequestParams params = new RequestParams();
        try {
            AccountMgr mgr = new AccountMgr(context.getApplicationContext());
            String token = mgr.getVal(UniqueKey.TOKEN);

            params.put("token", token);
            params.put("plate", chars);

        } catch (Exception e1) {
            e1.printStackTrace();
        }

        ApiCaller.call(context, "/v1/app/plates", params, false, false, false,
                new ApiCaller.AHandler(context, true, null, null) {

                    @Override
                    protected void onOk(String result) {
                        try {
                            ExceptionListResponse response = JSON.parseObject(result, ExceptionListResponse.class);
                            if (interceptResponse(response.code, response.errmsg)) {
                                if (response.code.equals("1000")) {
                                    callBack.onSuccess(response);
                                } else {
                                    ToastUtils.showShort(response.errmsg);
                                    callBack.onFailed(response.errmsg);
                                }
                            }

                        } catch (Exception e1) {
                            callBack.onFailed(e1.getMessage());
                            e1.printStackTrace();
                        }
                    }


                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        callBack.onFailed(content);
                    }

                }

        );
    }

    /**
     * Calls the same location search endpoint and parameters as requestSearchLocationsList, but
     * parses the reply as SimpleListResponse. The anchor argument is not sent.
     */
    public static void requestStationList(Context context, String chars, int anchor, final ApiCallBack callBack) {
        RequestParams params = new RequestParams();
        try {
            params.put("token", getToken());
            params.put("char", chars);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        ApiCaller.call(context, "v1/locations/char", params, false, false, false,
                new ApiCaller.AHandler(context, true, null, null) {

                    @Override
                    protected void onOk(String result) {
                        try {
                            SimpleListResponse response = JSON.parseObject(result, SimpleListResponse.class);
                            if (interceptResponse(response.code, response.errmsg)) {
                                callBack.onSuccess(response);
                            }

                        } catch (Exception e1) {
                            callBack.onFailed(e1.getMessage());
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        callBack.onFailed(content);
                    }

                }

        );
    }


}
