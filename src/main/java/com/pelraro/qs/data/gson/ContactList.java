/*
 * Wraps a list of ContactData with total and count. contacts has no initializer and stays null
 * until set, and toString skips it then.
 */
package com.pelraro.qs.data.gson;

import com.pelraro.qs.data.ContactData;

import java.util.List;

public class ContactList {
    public List<ContactData> contacts;
    public int total;
    public int count;


    @Override
    public String toString() {
        String description = "";
        if(contacts != null) {
            description += "contacts = " + contacts.toString();
        }

        description += ", total = " + total;
        description += ", count = " + count;
        return description;
    }
}
