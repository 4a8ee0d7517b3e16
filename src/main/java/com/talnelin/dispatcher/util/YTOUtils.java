/*
 * Static helpers for an Android dispatcher app: digesting text as hex, parsing and summing numeric
 * strings, validating vehicle plates and code strings, converting between half-width and
 * full-width characters, building avatar and waybill page URLs, and setting up view sizes and
 * unread-count badges. The class keeps no state of its own. Only the avatar URL reads stored
 * values from ACache, and the waybill URL follows the HttpConstant.MODE setting.
 */
package com.talnelin.dispatcher.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.logic.HttpConstant;
import com.talnelin.dispatcher.logic.HttpType;
import com.talnelin.dispatcher.logic.UniqueKey;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YTOUtils {

//    调整 View 的宽高
    public static void setView(View view,int w,int h){
        // The cast holds only when the view's parent is a RelativeLayout; any other params type
        // throws ClassCastException. Setting the params again makes the view take on the new size.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.width = w;
        params.height = h;
        view.setLayoutParams(params);
    }

    //get MD5 code
    public static String getMD5(String message) {
        String md5 = "";
        try {
            //create MD5 object
            MessageDigest md = MessageDigest.getInstance("MD5");
            //add the data to be processed
            md.update(message.getBytes(StandardCharsets.UTF_8));
            //compute the digest
            byte[] digest = md.digest();
            StringBuffer sb = new StringBuffer();
            //convert the byte array to a 32-character hex string
            for (int i = 0; i < digest.length; i++) {
                // A byte below 16 gives one hex digit, so a '0' is added in front, e.g. 0x0A gives
                // "a" and then "0a". The 16 digest bytes therefore always yield 32 characters.
                if (Integer.toHexString(0xFF & digest[i]).length() == 1) {
                    sb.append("0").append(Integer.toHexString(0xFF & digest[i]));
                } else {
                    sb.append(Integer.toHexString(0xFF & digest[i]));
                }
            }
            md5 = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Returns an empty string rather than throwing if the platform lacks MD5.
            md5 = "";
        }
        //return result
        return md5;
    }

    public static boolean isValidTagAndAlias(String s) {
        // The whole string must be CJK ideographs in U+4E00–U+9FA5, ASCII digits, letters, '_' or
        // '-'. Because of {0,}, an empty string also returns true.
        Pattern p = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_-]{0,}$");
        Matcher m = p.matcher(s);
        return m.matches();
    }

    //例如：从路径/asas/daklsd.docx中获取 daklsd.docx 字段
    public static String getFileNameFromPath(String path){
        // If there is no '/', lastIndexOf gives -1 and the whole path comes back.
        return path.substring(path.lastIndexOf("/") + 1);
    }

    //例如：从路径daklsd.docx中获取 docx 字段
    public static String getFileSuffixFromPath(String path){
        // If there is no '.', the whole string comes back. For "a.tar.gz" only "gz" is returned.
        return path.substring(path.lastIndexOf(".") + 1);
    }


    public static String format(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String result = "";
        try {
            // The time must be epoch milliseconds as a decimal string, formatted in the default
            // time zone; e.g. "0" gives the epoch instant. Null or non-numeric input gives "".
            result = sdf.format(Long.valueOf(time));
        } catch (Exception e) {
            result = "";
        }
        return result;
    }

    public static String add(String str1, String str2, String str3) {

        // Returns "" only when every argument is empty. Otherwise each empty, null or unparsable
        // argument counts as 0.
        if(TextUtils.isEmpty(str1) && TextUtils.isEmpty(str2) && TextUtils.isEmpty(str3)){
            return "";
        }
        double cnt1 = 0;
        double cnt2 = 0;
        double cnt3 = 0;

        try {
            cnt1 = Double.valueOf(str1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            cnt2 = Double.valueOf(str2);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            cnt3 = Double.valueOf(str3);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The double sum is truncated toward zero: "1.5", "2.7", "" gives 4.2, which becomes "4".
        return (int)(cnt1 + cnt2 + cnt3) + "";
    }

    public static String add(String str1, String str2) {

        if(TextUtils.isEmpty(str1) && TextUtils.isEmpty(str2)){
            return "";
        }
        double cnt1 = 0;
        double cnt2 = 0;
        try {
            cnt1 = Double.valueOf(str1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            cnt2 = Double.valueOf(str2);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return (int)(cnt1 + cnt2) + "";
    }

    public static String getAvatorUrl(Context context){
        String startStr = "";
        String photoFileName = ACache.get(context).getAsString(UniqueKey.PHOTO_URL.toString());

        // With no stored photo name, the result is an android.resource URI for the bundled default
        // head drawable.
        if(TextUtils.isEmpty(photoFileName)){
            // default avatar resource
            String uri = "android.resource://" + context.getPackageName() + "/" + R.drawable.default_head;
            return uri;
        }
        // The URL is the app server address, the photo path, the stored file name, and then the
        // stored token as a query parameter.
        startStr = new HttpConstant().getAppSvrAddr() + "v2/media/photo?file=";
        startStr += photoFileName;
        startStr += "&token=" + ACache.get(context).getAsString(UniqueKey.TOKEN.toString());
        return startStr;

    }

    public static String getServerWebUrl(String waybillno){
        String endStr = "";
        // Only PRE and RLS modes produce a page URL. Any other mode returns "".
        if(HttpConstant.MODE == HttpType.PRE){
            endStr = "https://preview.dispatch.example:5008/web/static/content/waybill/analyze.html?waybillno=";
            endStr += waybillno;
        }else if(HttpConstant.MODE == HttpType.RLS) {
            endStr = "https://operator.dispatch.example/web/static/content/waybill/analyze.html?waybillno=";
            endStr += waybillno;
        }
        return endStr;
    }

    public static boolean testingCarNo(String carNo){
        // Both alternatives match exactly six characters: a capital letter, then five capitals or
        // digits, or four of those and one of the listed suffix characters.
        Pattern p;String regex = "^[A-Z]{1}[A-Z0-9]{5}$|^[A-Z]{1}[A-Z0-9]{4}[挂学警军港澳]{1}$";
        p = Pattern.compile(regex);
        Matcher m = p.matcher(carNo);
        return  m.matches();
    }

    public static boolean CarNo(String carNo){
        boolean bool = false;
        // This checks only that the length is 7, not the content. A null argument throws.
        if(carNo.length() == 7){
            bool = true;
        }
        return bool;
    }

    public static boolean isQFcode(String fcode){
        if (TextUtils.isEmpty(fcode)) {
            return false;
        }
        // String.matches needs the whole string to match, so "QF12" passes but "xQF12" fails.
        return fcode.matches("[Q]{1}[F]{1}[\\d]{1,}");
    }

    public static boolean isCQcode(String cqcode){
        if (TextUtils.isEmpty(cqcode)) {
            return false;
        }
        // Only "CQ" followed by exactly 8 or exactly 10 digits passes, e.g. "CQ12345678".
        if (cqcode.matches("[C]{1}[Q]{1}[\\d]{8}") || cqcode.matches("[C]{1}[Q]{1}[\\d]{10}"))
            return true;

        return false;
    }

    /**
     * 半角转换为全角
     *
     *
     * @param input
     * @return
     */
    public static String halfToFull(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 32) // 半角空格
            {
                // 12288 is the ideographic (full-width) space.
                c[i] = (char) 12288;
                continue;
            }

            // Printable ASCII 33–126 moves by the fixed offset into the full-width block, e.g. '!'
            // 33 becomes 65281.
            if (c[i] > 32 && c[i] < 127) // 其他符号都转换为全角
                c[i] = (char) (c[i] + 65248);
        }
        return new String(c);
    }

    /**
     * 全角转换为半角
     *
     * @param input
     * @return
     */
    public static String fullToHalf(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 12288)// 全角空格
            {
                c[i] = (char) 32;
                continue;
            }

            // This reverses halfToFull for 65281–65374, so 65281 goes back to 33 ('!'). Other
            // characters stay as they are.
            if (c[i] > 65280 && c[i] < 65375) // 其他符号都转换为半角
                c[i] = (char) (c[i] - 65248);
        }
        return new String(c);
    }


    /** item信息处理 **/
    public static void setMsgNumber(TextView msg_number,int count){
        if (count <= 0){       //隐藏大红点内容
            msg_number.setVisibility(View.GONE);
        }else if (count <= 99 ){        //设置显示内容
            msg_number.setVisibility(View.VISIBLE);
            msg_number.setText(count + "");
            msg_number.setBackgroundResource(R.drawable.bg_red_shape_circle);
        }else if (count > 99 ){                        //大于99条设置成小红点
            msg_number.setVisibility(View.VISIBLE);
            msg_number.setText("");
            msg_number.setBackgroundResource(R.mipmap.ic_msg_red_dot);
        }
    }

    public static String getWaybillStatus(String status){
        String result = "";
        // Integer.parseInt throws NumberFormatException on null or non-numeric input, so callers
        // must pass digits.
        int i_status = Integer.parseInt(status);
        if(i_status < 300){
            result = "始发未签到";
        }else{
            // Codes from 300 up are compared as text. A value such as "0300" parses to 300, skips
            // the first branch, matches no case and returns "", as does any unlisted code like
            // "502".
            if(status.equals("300")){
                result = "待装车";
            }else if(status.equals("500")){
                result = "运输中";
            }else if(status.equals("501")){
                result = "已完成";
            }else if(status.equals("503")){
                result = "异常待确认";
            }else if(status.equals("504")){
                result = "异常上报";
            }
        }
        return result;
    }

    public static String isDataEmpty(String param){
        // Turns null into "" so the result can be used directly as display text.
        if (param == null){
            return "";
        }else {
            return param;
        }
    }


}
