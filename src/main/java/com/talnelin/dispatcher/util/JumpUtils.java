package com.talnelin.dispatcher.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.talnelin.dispatcher.ui.activity.WayBillDetailActivity;
import com.talnelin.dispatcher.ui.activity.WayBillDetailActivity1;

public class JumpUtils {

    /** Told which button was pressed; the dialog is passed so the caller can dismiss it. */
    public interface Callback {
        void onClick(AlertDialog dialog, boolean left);
    }

    /**
     * A question dialog. leftText is the confirming button (left = true, the positive one);
     * rightText, unless empty, the other (left = false).
     */
    public static void onBack(Activity activity, boolean cancelable, String title, String message,
                              String leftText, String rightText, Callback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setCancelable(cancelable)
                .setPositiveButton(leftText, (dialog, which) -> callback.onClick((AlertDialog) dialog, true));
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        if (!TextUtils.isEmpty(rightText)) {
            builder.setNegativeButton(rightText, (dialog, which) -> callback.onClick((AlertDialog) dialog, false));
        }
        builder.show();
    }

    /** Opens a waybill's detail: the trunk-line screen when isGanxian, else the plain one. */
    public static void goToWayBillDetailActivity(Context context, String transNumber, boolean isGanxian) {
        Intent intent = new Intent(context, isGanxian ? WayBillDetailActivity1.class : WayBillDetailActivity.class);
        intent.putExtra("trans_no", transNumber);
        context.startActivity(intent);
    }
}
