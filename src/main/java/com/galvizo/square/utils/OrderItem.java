/*
 * Holds one order's id, amount, currency type and pay type as plain fields on a JSONObject
 * subclass. The fields are set through the constructor and setters. None of these call put, so the
 * inherited JSON entries stay separate from these fields.
 */
package com.galvizo.square.utils;

import org.json.JSONObject;

public class OrderItem extends JSONObject {
    private String orderid;
    private int orderAcount;
    private String keyCurrencyType;
    private String payType;

    public OrderItem(String orderid, int orderAcount,
                     String keyCurrencyType, String payType) {
        // Each argument is routed through its setter, so any logic later added to a setter also
        // runs at construction.
        setOrderid(orderid);
        setOrderAcount(orderAcount);
        setKeyCurrencyType(keyCurrencyType);
        setPayType(payType);
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public int getOrderAcount() {
        return orderAcount;
    }

    public void setOrderAcount(int orderAcount) {
        this.orderAcount = orderAcount;
    }

    public String getKeyCurrencyType() {
        return keyCurrencyType;
    }

    public void setKeyCurrencyType(String keyCurrencyType) {
        this.keyCurrencyType = keyCurrencyType;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }
}
