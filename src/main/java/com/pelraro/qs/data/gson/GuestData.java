/*
 * Holds a single user_id string.
 */
package com.pelraro.qs.data.gson;

public class GuestData {
    public String user_id;
}
