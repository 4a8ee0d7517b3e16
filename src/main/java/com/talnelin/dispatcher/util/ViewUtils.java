/*
 * Android view helpers that fill in list placeholders, slide panels, open the dialer, paint status
 * badges and look up fixed label tables. The three badge methods each switch on a status string
 * and pass a colour constant and a label to setBadge, which tints one shared rounded drawable, so
 * a badge's look comes only from its colour. The two label tables are private HashMaps filled once
 * in the static block and only read afterwards, through two getters that turn a missing key into
 * an empty string. All members are static and no state is kept between calls.
 */
package com.talnelin.dispatcher.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talnelin.dispatcher.R;

import java.util.HashMap;
import java.util.Map;

public class ViewUtils {

    /** What an empty list is about; picks the placeholder's picture and text. */
    public enum EmptyLayoutType {
        /**
         * PLATE_SEARCH and SEARCH_KEYWORD have no case of their own in showEmtpyLayout, so both
         * get its default search-result picture and text.
         */
        EXCEPTION, MY_WAYBILL, NO_DISPATCH_INFO, NO_NETWORK_EMPTY_VIEW, PLATE_SEARCH, SEARCH_KEYWORD
    }

    // Badge colours, one per status of a list (the greys apart by lightness).
    private static final int WAITING = Color.parseColor("#FF9800");
    private static final int LOADING = Color.parseColor("#8E24AA");
    private static final int UNSIGNED = Color.parseColor("#E6B800");
    private static final int UNBOUND = Color.parseColor("#795548");
    private static final int MOVING = Color.parseColor("#1E6FFF");
    private static final int DONE = Color.parseColor("#2DB36B");
    private static final int MANUAL = Color.parseColor("#00ACC1");
    private static final int CLOSED = Color.parseColor("#999999");
    private static final int ABOLISHED = Color.parseColor("#444444");
    private static final int EXPIRED = Color.parseColor("#CCCCCC");
    private static final int FAULT = Color.parseColor("#F0443A");

    /** Report types of site exceptions (the table ExceptionDetail also shows). */
    private static final Map<String, String> EXCEPTION_TYPES = new HashMap<>();
    /** Waybill status groups of the trunk-line filter (FragWaybillGX's tab titles). */
    private static final Map<String, String> BILL_TYPES = new HashMap<>();

    static {
        // Keys are the type codes as strings, so a lookup must pass the same digits as text:
        // "3200" finds the second label, while "03200" misses and yields "".
        EXCEPTION_TYPES.put("3000", "经济纠纷");
        EXCEPTION_TYPES.put("3200", "运力不足");
        EXCEPTION_TYPES.put("3300", "寻衅滋事");
        EXCEPTION_TYPES.put("3400", "未按录单行驶");
        EXCEPTION_TYPES.put("3500", "运输、司机、车辆、原因导致快件遗失破损");
        EXCEPTION_TYPES.put("3600", "应发未发");
        EXCEPTION_TYPES.put("3700", "正班未发、发单边");

        // Keys run from "1" to "11" as strings, and iterating a HashMap gives no numeric order, so
        // any ordered use has to go key by key.
        BILL_TYPES.put("1", "运输中");
        BILL_TYPES.put("2", "已完成");
        BILL_TYPES.put("3", "待接单");
        BILL_TYPES.put("4", "待装车");
        BILL_TYPES.put("5", "始发未签到");
        BILL_TYPES.put("6", "异常待确认");
        BILL_TYPES.put("7", "无效运单");
        BILL_TYPES.put("8", "已废止");
        BILL_TYPES.put("9", "人工完成");
        BILL_TYPES.put("10", "未绑定车头");
        BILL_TYPES.put("11", "已过期");
    }

    /** Shows or hides the empty placeholder (include_empty_layout) and fits it to the type. */
    public static void showEmtpyLayout(View emptyView, boolean show, EmptyLayoutType type) {
        // Visibility is set before the children are looked up, so hiding works even when the
        // placeholder lacks the image or text view.
        emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
        ImageView img = emptyView.findViewById(R.id.empty_img);
        TextView text = emptyView.findViewById(R.id.empty_text);
        // When hiding, or when either child is missing, the picture and text are left as they
        // were, and a later show sets them again.
        if (!show || img == null || text == null) {
            return;
        }
        // type must not be null here, because a switch on a null enum throws NullPointerException;
        // this is only reached when show is true.
        switch (type) {
            case NO_NETWORK_EMPTY_VIEW:
                img.setImageResource(R.mipmap.icon_nosign_blue);
                text.setText("网络连接失败，点击刷新重试");
                break;
            case MY_WAYBILL:
                img.setImageResource(R.mipmap.icon_no_waybill);
                text.setText("暂无运单");
                break;
            case NO_DISPATCH_INFO:
                img.setImageResource(R.mipmap.icon_no_waybill);
                text.setText("暂无派车信息");
                break;
            case EXCEPTION:
                img.setImageResource(R.mipmap.ic_no_content);
                text.setText("暂无异常");
                break;
            default:
                img.setImageResource(R.mipmap.ic_no_content);
                text.setText("没有搜索结果");
                break;
        }
    }

    /** Slides a panel in from the top, or out to it when closing. */
    public static void showOpLayout(View view, boolean closing) {
        // Offsets are fractions of the view's own height. Closing moves from 0 to -1, up by its
        // full height; opening moves from -1 to 0. A 300 px panel therefore ends or starts 300 px
        // above its place.
        Animation animation = closing
                ? new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1)
                : new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
        // The animation runs 200 ms either way and only moves the drawing; it does not change the
        // view's visibility or layout.
        animation.setDuration(200);
        view.startAnimation(animation);
    }

    /** Opens the dialer with the number filled in. */
    public static void phoneTo(Context context, String phone) {
        // ACTION_DIAL only fills the number into the dialer and waits for the user, so no call
        // permission is needed; phone "021123" becomes the URI tel:021123.
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    /** Status badge of a waybill (statuses of WayBillDetailActivity). */
    public static void setOnWayStateLableImageViewV120(ImageView view, String status) {
        // String.valueOf turns a null status into "null", which falls to the default and clears
        // the image instead of throwing in the switch.
        switch (String.valueOf(status)) {
            case "200":
                setBadge(view, WAITING, "待接单");
                break;
            case "300":
                setBadge(view, LOADING, "待装车");
                break;
            case "301":
                setBadge(view, CLOSED, "已关闭");
                break;
            case "500":
                setBadge(view, MOVING, "运输中");
                break;
            case "501":
                setBadge(view, DONE, "已完成");
                break;
            case "502":
                setBadge(view, MANUAL, "人工完成");
                break;
            default:
                view.setImageDrawable(null);
        }
    }

    /** Status badge of a trunk-line waybill (statuses of WayBillDetailActivity1). */
    public static void setOnALineWayStateLableImageView(ImageView view, String status, boolean hasDriver) {
        switch (String.valueOf(status)) {
            case "200":
                // Status "200" alone depends on hasDriver: true gives the UNSIGNED colour with its
                // label, false gives WAITING, the same badge the V120 method shows for that code.
                setBadge(view, hasDriver ? UNSIGNED : WAITING, hasDriver ? "始发未签到" : "待接单");
                break;
            case "203":
                setBadge(view, UNBOUND, "未绑定车头");
                break;
            case "300":
                setBadge(view, LOADING, "待装车");
                break;
            // The same code "301" maps to ABOLISHED here but to CLOSED in
            // setOnWayStateLableImageViewV120, so which method is called decides the badge.
            case "301":
                setBadge(view, ABOLISHED, "已废止");
                break;
            case "302":
                setBadge(view, CLOSED, "无效运单");
                break;
            // Code "15" is matched as a whole string like the three-digit codes, so "015" would
            // fall to the default.
            case "15":
                setBadge(view, EXPIRED, "已过期");
                break;
            case "500":
                setBadge(view, MOVING, "运输中");
                break;
            case "501":
                setBadge(view, DONE, "已完成");
                break;
            case "502":
                setBadge(view, MANUAL, "人工完成");
                break;
            case "503":
                setBadge(view, FAULT, "异常待确认");
                break;
            default:
                view.setImageDrawable(null);
        }
    }

    /** Status badge of an order (statuses of OrderDetailActivity). */
    public static void setOnOrderStateImageView(ImageView view, String orderStatus) {
        // In this table "500" and "501" give DONE and CLOSED, whereas the waybill methods give
        // MOVING and DONE for those codes.
        switch (String.valueOf(orderStatus)) {
            case "200":
                setBadge(view, WAITING, "待接单");
                break;
            case "201":
                setBadge(view, MOVING, "已接单");
                break;
            case "500":
                setBadge(view, DONE, "订单完成");
                break;
            case "501":
                setBadge(view, CLOSED, "已作废");
                break;
            default:
                view.setImageDrawable(null);
        }
    }

    /** A plain badge: the rounded tag shape in the status colour, the status named for accessibility. */
    private static void setBadge(ImageView view, int color, String label) {
        // Every badge reuses bg_blue_radius. SRC_IN keeps the drawable's shape and alpha and
        // replaces its colour with the status colour, so one asset serves every status.
        view.setImageResource(R.drawable.bg_blue_radius);
        view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        // The image carries no text, so the label is reachable only through the content
        // description.
        view.setContentDescription(label);
    }

    /**
     * Enabling and the background change together: true gives bg_blue_radius, false gives
     * bg_blue_radius_half.
     */
    public static void setSubmitBtnState(TextView button, Context context, boolean enabled) {
        button.setEnabled(enabled);
        button.setBackground(ContextCompat.getDrawable(context, enabled ? R.drawable.bg_blue_radius : R.drawable.bg_blue_radius_half));
    }

    /** The label of an exception report type, "" when unknown. */
    public static String getExceptionTypeTxtById(String id) {
        // HashMap accepts a null key, so a null id also yields "" rather than an exception.
        String text = EXCEPTION_TYPES.get(id);
        return text == null ? "" : text;
    }

    /** The label of a waybill status group, "" when unknown. */
    public static String getBillTypeTxtById(String id) {
        // Same rule as getExceptionTypeTxtById: both null and unknown ids give "", never null.
        String text = BILL_TYPES.get(id);
        return text == null ? "" : text;
    }
}
