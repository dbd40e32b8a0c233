package com.pelraro.debug.flux.data;

/**
 * Plain mutable item; the id is not checked for uniqueness.
 */
public class TodoData {
    public TodoData(int i, String s) {
        id = i;
        content = s;
    }

    public int id;
    public String content;
}
