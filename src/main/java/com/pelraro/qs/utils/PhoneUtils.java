/*
 * Phone checks based on length: a string passes only when it is non-null, exactly 11 or 8
 * characters for the two regions, and accepted by CommonUtils.isNum. Area codes and index
 * constants are kept alongside.
 */
package com.pelraro.qs.utils;

public class PhoneUtils {
    public static final int PHONE_NUM_CN = 11;

    public static final int PHONE_NUM_HK = 8;

    public static final String AREA_CODE_CN = "86";

    public static final String AREA_CODE_HK = "852";

    public static final int PHONES_DISPLAY_NAME_INDEX = 0;
    public static final int PHONES_NUMBER_INDEX = 1;
    public static final int PHONES_PHOTO_ID_INDEX = 2;
    public static final int PHONES_CONTACT_ID_INDEX = 3;

    /**
     * For example, a 10-character string fails on length before isNum runs.
     */
    public static boolean isCNMobileNum(String phoneNum) {
        if (phoneNum == null) {
            return false;
        } else if (phoneNum.length() != PHONE_NUM_CN) {
            return false;
        } else {
            return CommonUtils.isNum(phoneNum);
        }
    }

    public static boolean isHKMobileNum(String phoneNum) {
        if (phoneNum == null) {
            return false;
        } else if (phoneNum.length() != PHONE_NUM_HK) {
            return false;
        } else {
            return CommonUtils.isNum(phoneNum);
        }
    }
}
