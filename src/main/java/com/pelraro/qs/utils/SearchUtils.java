/*
 * Holds three string keys and two integer category codes, 0 and 1, with no logic.
 */
package com.pelraro.qs.utils;

public class SearchUtils {

    public final static String POI_ID = "poiID";
    public final static String CATEGORY = "category";
    public final static String KEYWORD = "keyword";

    public final static int CATEGORY_SEARCH_POI = 0;
    public final static int CATEGORY_SEARCH_POI_LIST =  1;

}
