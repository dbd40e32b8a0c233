package com.pelraro.qs.data;

/**
 * Count of unread notifications.
 */
public class UnReadMessageData {
    /**
     * Reads 0 until it is filled, and there is no setter.
     */
    private int total;

    public int getTotal() {
        return total;
    }
}
