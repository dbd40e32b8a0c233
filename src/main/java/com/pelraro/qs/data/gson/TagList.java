/*
 * Wraps a list of POITagData, null until set.
 */
package com.pelraro.qs.data.gson;

import com.pelraro.qs.data.POITagData;

import java.util.List;

public class TagList {
    public List<POITagData> data;
}
