/*
 * Holds a title and description that default to empty, plus a nested custom_content map.
 */
package com.pelraro.qs.data.gson;

import java.util.List;
import java.util.Map;

public class PushData {
    public String title = "";
    public String description = "";
    public Map<String,List<Map<String,String>>> custom_content;
}
