/*
 * Holds public constants only, with no methods: integer category codes, integer gender codes,
 * string keys and two integer limits.
 */
package com.pelraro.qs.utils;

public class UserUtils {

    public static final String USER_DATA = "userData";

    /**
     * Seven category codes numbered 0 to 6 with no gaps; a new one needs a value that is not
     * already taken.
     */
    public static final int CATEGORY_USER_SETTINGS = 0;
    public static final int CATEGORY_USER_FOLLOW = 1;
    public static final int CATEGORY_USER_FANS = 2;
    public static final int CATEGORY_USER_PROFILE = 3;
    public static final int CATEGORY_FRIEND_INVITE = 4;
    public static final int CATEGORY_FIND_FRIEND = 5;
    public static final int CATEGORY_APP_SETTINGS = 6;

    /**
     * Three codes, 0, 1 and 2; any other integer matches none of these constants.
     */
    public static final int MALE = 0;
    public static final int FEMALE = 1;
    public static final int NA = 2;

    public static final String PROFILE_URL = "profileUrl";
    public static final String USER_ID = "userID";
    public static final String USER_NAME = "userName";
    public static final String USER_DEFAULT_IMAGE = "user_default_image";
    public static final String GENDER = "gender";
    public static final String NICK_NAME = "nickName";
    public static final String CATEGORY_TAG = "categoryTag";
    public static final String CODE = "code";
    public static final String NEED_TO_LIKE = "needToLike";
    public static final String IS_EDM = "isEdm";
    public static final String IS_FORGET_PASSWORD = "isForgetPassword";
    public static final String PHONE_STRING = "phoneString";
    public static final String IS_LIKE = "isLike";
    public static final String IS_SHOW_TITLE = "isShowTitle";

    /**
     * Plain integer values, 3 here and 10 below; nothing in this class applies them.
     */
    public static final int MAX_GET_CODE_COUNT = 3;

    public static final int POST_COUNT = 10;

}
