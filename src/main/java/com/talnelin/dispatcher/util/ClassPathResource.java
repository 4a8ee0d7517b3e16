package com.talnelin.dispatcher.util;

/**
 * Input checks of the forms and scanners.
 */
public class ClassPathResource {

    /** A plain decimal number, e.g. "4.2" or "2". */
    public static boolean isAmount(String s) {
        return s != null && s.matches("\\d+(\\.\\d+)?");
    }

    /** A vehicle tag: "CQ" and 8 or 10 digits. */
    public static boolean isCQNO(String s) {
        return YTOUtils.isCQcode(s);
    }

    /** An 11-digit mobile number starting with 1. */
    public static boolean isMobileNO(String s) {
        return s != null && s.matches("1\\d{10}");
    }

    /** A real name: two or more Chinese characters (a middle dot allowed between them). */
    public static boolean isName(String s) {
        return s != null && s.matches("[\\u4E00-\\u9FA5][\\u4E00-\\u9FA5·]*[\\u4E00-\\u9FA5]");
    }

    /** 6 to 16 digits or letters. */
    public static boolean isPassword(String s) {
        return s != null && s.matches("[A-Za-z0-9]{6,16}");
    }

    /** Exactly length digits. */
    public static boolean isSomeLengthNum(int length, String s) {
        return s != null && s.matches("\\d{" + length + "}");
    }

    /** A full plate: province character, then a normal plate (YTOUtils.testingCarNo) or a new-energy one of 7. */
    public static boolean isVehicleNumber(String s) {
        if (s == null || s.length() < 2 || !s.substring(0, 1).matches("[\\u4E00-\\u9FA5]")) {
            return false;
        }
        String rest = s.substring(1);
        return YTOUtils.testingCarNo(rest) || rest.matches("[A-Z][A-Z0-9]{6}");
    }
}
