/*
 * Holds a member's loyalty card details: a point balance, card type, grade, card number, point
 * type and grade expiry. It is Serializable.
 */
package com.pelraro.qs.data;

import java.io.Serializable;

/**
 * The fields are public and also have getter/setter pairs. Both routes read and write the same
 * storage, so a change made through one is seen by the other.
 */
public class MemberPoints implements Serializable{
    public int point;
    public String card_type;
    public String grade_expired;
    public String point_type;
    public String card_grade;
    public String card_no;

    public int getPoint() {
        return point;
    }

    public void setPoint(int pointInt) {
        point = pointInt;
    }

    public String getGrade_expired() {
        return grade_expired;
    }

    public void setGrade_expired(String grade_expired_date) {
        grade_expired = grade_expired_date;
    }

    public String getCard_type() {
        return card_type;
    }

    public void setCard_type(String card_type_int) {
        card_type = card_type_int;
    }

    public String getPoint_type() {
        return point_type;
    }

    public void setPoint_type(String point_type_int) {
        point_type = point_type_int;
    }

    public String getCard_grade() {
        return card_grade;
    }

    public void setCard_grade(String card_grade_int) {
        card_grade = card_grade_int;
    }

    public String getCard_no() {
        return card_no;
    }

    public void setCard_no(String card_no_int) {
        card_no = card_no_int;
    }
}
