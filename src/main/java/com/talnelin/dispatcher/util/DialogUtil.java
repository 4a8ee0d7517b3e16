/*
 * Every inform overload calls one builder method and differs only in title, cancelability and
 * which buttons appear. The shown dialog goes into a static field shared by all instances. Each
 * instance owns at most one progress dialog. showProgressDialog closes the previous one first, so
 * repeated calls never stack dialogs.
 */
package com.talnelin.dispatcher.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

/**
 * Message dialogs (static {@code inform}) and a progress dialog per screen. A button closes its
 * dialog after its listener (if any) runs; buttons default to "确定" and "取消".
 */
public class DialogUtil {

    private static final String OK = "确定";
    private static final String CANCEL = "取消";

    /** The last dialog shown by inform, so a screen being destroyed can close it. */
    private static AlertDialog informDialog;

    /**
     * Per instance, unlike informDialog; null whenever this instance shows nothing.
     */
    private ProgressDialog progressDialog;

    public static void inform(Context context, String msg) {
        show(context, null, msg, true, null, null, OK, null);
    }

    public static void inform(Context context, String msg, OnClickListener ok) {
        show(context, null, msg, true, null, null, OK, ok);
    }

    public static void inform(Context context, String msg, boolean cancelable, OnClickListener ok) {
        show(context, null, msg, cancelable, null, null, OK, ok);
    }

    public static void inform(Context context, String title, String msg, OnClickListener ok) {
        show(context, title, msg, true, null, null, OK, ok);
    }

    /**
     * Cancel becomes the left, negative button, so it appears to the left of OK.
     */
    public static void inform(Context context, String msg, OnClickListener ok, OnClickListener cancel) {
        show(context, null, msg, true, CANCEL, cancel, OK, ok);
    }

    /**
     * A single button showing buttonText in place of the default text.
     */
    public static void inform(Context context, String title, String msg, String buttonText, OnClickListener ok) {
        show(context, title, msg, true, null, null, buttonText, ok);
    }

    public static void inform(Context context, String title, String msg, OnClickListener ok, OnClickListener cancel) {
        show(context, title, msg, true, CANCEL, cancel, OK, ok);
    }

    /** Two buttons: leftText on the left, rightText on the right. */
    public static void inform(Context context, String title, String msg, String leftText, String rightText,
                              OnClickListener left, OnClickListener right) {
        show(context, title, msg, true, leftText, left, rightText, right);
    }

    /** The left button is the negative one, shown left of the positive (right) one. */
    private static void show(Context context, String title, String msg, boolean cancelable,
                             String leftText, OnClickListener left, String rightText, OnClickListener right) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(msg)
                .setCancelable(cancelable)
                .setPositiveButton(rightText, right);
        // A null or empty title leaves the dialog without a title row.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        // Without leftText, only the positive button is shown.
        if (leftText != null) {
            builder.setNegativeButton(leftText, left);
        }
        // Overwrites the previous reference, so closeDialog reaches only the latest dialog; an
        // earlier one still on screen stays open.
        informDialog = builder.show();
    }

    public void showProgressDialog(Context context, String msg) {
        // Closing first dismisses the old dialog when a second show arrives, so it is not left on
        // screen unreachable.
        closeProgressDialog();
        progressDialog = ProgressDialog.show(context, null, msg);
    }

    public void closeProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public boolean isProgressDialogShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    /**
     * Reads the static dialog, so it reports an inform dialog from any screen, not only one shown
     * through this instance.
     */
    public boolean isDialogShowing() {
        return informDialog != null && informDialog.isShowing();
    }

    public void closeDialog() {
        if (informDialog != null) {
            informDialog.dismiss();
            // Nulling the field makes a second closeDialog a no-op.
            informDialog = null;
        }
    }
}
