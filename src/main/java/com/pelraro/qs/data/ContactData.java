/*
 * Holds a phone contact with an id, a name, phone numbers, an area code, a head image and flags.
 * It can produce a small JSON object for one number, or all numbers joined into one string.
 */
package com.pelraro.qs.data;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class ContactData {

    public int id;
    public String name;
    public String phone;
    public String sortLetters;
    public String areaCode;
    public int recordID;
    public Boolean isAdd;
    public Bitmap headImage;
    public List<String> phones;

    /**
     * Ids start at -1 and strings at empty, so getJson never prints the text null for these
     * fields. sortLetters is left null.
     */
    public ContactData(){
        id = -1;
        name = "";
        phone = "";
        areaCode = "";
        recordID = -1;
        isAdd = false;
        headImage = null;
        phones = new ArrayList<String>();
    }

    /**
     * The id goes out under the key contactId as a quoted string, so a fresh contact sends
     * "contactId":"-1".
     */
    public String getJson(){
        String result = "{";
        result += "\"phone\":\"" + phone + "\"";
        result += ", \"areaCode\":\"" + areaCode + "\"";
        result += ", \"contactId\":\"" + id + "\"";
        result += "}";
        return result;
    }
    /**
     * Every number is followed by a semicolon, so ["123","456"] gives "123;456;" and an empty list
     * gives "".
     */
    public String getPhoneString(){
        StringBuffer tempString = new StringBuffer();
        for(String temp : phones) {
            tempString.append(temp);
            tempString.append(";");
        }

        return tempString.toString();
    }
}
