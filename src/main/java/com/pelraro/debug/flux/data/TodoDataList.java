package com.pelraro.debug.flux.data;

import java.util.ArrayList;

/**
 * count is kept apart from list.size(), so callers must keep the two in step themselves.
 */
public class TodoDataList {
    public TodoDataList() {

    }

    public int count = 0;

    public String label = "";

    public ArrayList<TodoData> list = new ArrayList<>();

}
