/*
 * Loads the country list from a JSON asset once and keeps it cached. getInstance lazily creates
 * one shared instance using double-checked locking. getCountryList reads
 * "json/country_code_list_sc.json" line by line, parses the text with Gson into a list of
 * CountryData, stores the list and records its size. getCountrySize returns the size recorded by
 * the last getCountryList call, so it reads 0 until that method has run.
 */
package com.pelraro.qs.core;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelraro.qs.data.CountryData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

/**
 * 國家列表管建者
 */
public class CountryManager {

    /**
     * Shared instance, created on first getInstance call; the public constructor still allows
     * separate instances, each with its own cache.
     */
    private static CountryManager instance = null;

    private List<CountryData> countryDataList;
    private int countrySize;

    public CountryManager() {

    }

    public int getCountrySize() {
        return countrySize;
    }

    public static CountryManager getInstance() {
        if (instance == null) {
            synchronized (CountryManager.class) {
                if (instance == null) {
                    instance = new CountryManager();
                }
            }
        }
        return instance;
    }

    public List<CountryData> getCountryList(Context context) {
        if (countryDataList == null) {
            StringBuilder builder = new StringBuilder();
            try {
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(context.getAssets().open(
                                "json/country_code_list_sc.json")));
                String lineString;
                // readLine drops line breaks, so lines are joined without them; the JSON parse
                // does not need them.
                while ((lineString = in.readLine()) != null)
                    builder.append(lineString);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Parses only when some text was read, so a failed or empty read skips Gson.
            if (!builder.toString().isEmpty()) {
                Gson gson = new Gson();
                countryDataList = gson.fromJson(builder.toString(),
                        new TypeToken<List<CountryData>>() {
                        }.getType());
            }
        }
        // Recomputed on every call, including calls that return the cached list.
        countrySize = countryDataList.size();
        return countryDataList;
    }

}
