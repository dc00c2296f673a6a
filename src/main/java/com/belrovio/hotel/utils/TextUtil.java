package com.belrovio.hotel.utils;

/**
 * Character checks for the activity names typed by the guest.
 */
public class TextUtil {

    // CJK unified ideographs, basic block
    public static boolean isChinese(char c) {
        return c >= '\u4e00' && c <= '\u9fa5';
    }

    public static boolean isTwoChineseChars(String s) {
        return s != null && s.length() == 2 && isChinese(s.charAt(0)) && isChinese(s.charAt(1));
    }
}
