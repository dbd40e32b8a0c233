/*
 * Holds one entry in a member's points history: the value before and after, the amount changed,
 * when it changed, a source and remark, and ids for the point type, order, card type and card. It
 * is Serializable. The fields are public and also have getter/setter pairs over the same storage.
 */
package com.pelraro.qs.data;

import java.io.Serializable;

public class PointsHistory implements Serializable{
    /**
     * The three point values are ints, while every id below is kept as a String.
     */
    public int current_value;
    public int change_value;
    public String change_time;
    public String source;
    public String remark;
    public int old_value;
    /**
     * These id fields are plain strings. The code does not parse or check them.
     */
    public String point_type_id;
    public String order_id;
    public String card_type_id;
    public String card_id;

    public int getCurrent_value() {
        return current_value;
    }

    public void setCurrent_value(int current_value) {
        this.current_value = current_value;
    }

    public int getChange_value() {
        return change_value;
    }

    public void setChange_value(int change_value) {
        this.change_value = change_value;
    }

    public String getChange_time() {
        return change_time;
    }

    public void setChange_time(String change_time_date) {
        change_time = change_time_date;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source_string) {
        source = source_string;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark_string) {
        remark = remark_string;
    }

    public int getOld_value() {
        return old_value;
    }

    public void setOld_value(int old_value_int) {
        old_value = old_value_int;
    }

    public String getPoint_type_id() {
        return point_type_id;
    }

    public void setPoint_type_id(String point_type_id_string) {
        point_type_id = point_type_id_string;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id_string) {
        order_id = order_id_string;
    }

    public String getCard_type_id() {
        return card_type_id;
    }

    public void setCard_type_id(String card_type_id_string) {
        card_type_id = card_type_id_string;
    }

    public String getCard_id() {
        return card_id;
    }

    public void setCard_id(String card_id_string) {
        card_id = card_id_string;
    }
}
