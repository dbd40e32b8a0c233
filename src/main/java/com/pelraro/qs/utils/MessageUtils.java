package com.pelraro.qs.utils;

public class MessageUtils {
    /**
     * Page size for message lists.
     */
    public static final int MESSAGE_COUNT = 10;

    // the constant for message type
    public static final String NOTIFICATIONS_TYPE_COMMENT = "1";
    public static final String NOTIFICATIONS_TYPE_LIKE = "2";
}
