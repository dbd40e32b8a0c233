/*
 * Holds POIData results in docs along with numFound, start and maxScore. docs has no initializer
 * and may be null, which toString allows for.
 */
package com.pelraro.qs.data.gson;

import com.pelraro.qs.data.POIData;

import java.util.List;

public class POIList {
    public List<POIData> docs;
    public int numFound;
    public int start;
    public double maxScore;

    @Override
    public String toString() {
        String description = "";
        if(docs != null) {
            description += "docs = " + docs.toString();
        }

        description += ", numFound = " + numFound;
        description += ", start = " + start;
        description += ", maxScore = " + maxScore;
        return description;
    }
}
