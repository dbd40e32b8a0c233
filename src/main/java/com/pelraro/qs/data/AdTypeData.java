package com.pelraro.qs.data;

/**
 * A kind of ad (configuration/ads_types), named on the first row of its ads.
 */
public class AdTypeData {
    /**
     * There are no setters, so these values can only be read from outside.
     */
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
