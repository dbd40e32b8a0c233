/*
 * Loads country entries from a JSON asset into a process-wide singleton and caches them.
 * getCountryList reads the asset line by line, parses it with Gson as a list of CountryData and
 * updates countrySize, which getCountrySize reports; the size stays 0 until a loader has run.
 */
package com.pelraro.sdk.core;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelraro.sdk.data.CountryData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

/**
 * 国家列表管理器
 */
public class CountryManager {

    /**
     * Three asset paths, one per language; the one-argument getCountryList uses only this one, so
     * the others need the two-argument call.
     */
    public static final String COUNTRY_JSON_FILE_NAME_SC = "json/country_code_list_sc.json";
    public static final String COUNTRY_JSON_FILE_NAME_TC = "json/country_code_list_tc.json";
    public static final String COUNTRY_JSON_FILE_NAME_EN = "json/country_code_list_en.json";

    private static CountryManager instance = null;
    private List<CountryData> countryDataList;
    private int countrySize;


    public int getCountrySize() {
        return countrySize;
    }

    public static CountryManager getInstance() {
        if (CountryManager.instance == null) {
            synchronized (CountryManager.class) {
                if (CountryManager.instance == null) {
                    CountryManager.instance = new CountryManager();
                }
            }
        }
        return CountryManager.instance;
    }

    /**
     * 获取国家编号列表
     * @return 列表
     */
    public List<CountryData> getCountryList(Context context) {
        return getCountryList(context, COUNTRY_JSON_FILE_NAME_SC);
    }

    /**
     *  获取国家编号列表
     * @param context 上下文
     * @param jsonFileName JSON文件名（含路径)
     * @return 列表
     */
    public List<CountryData> getCountryList(Context context, String jsonFileName) {

        // The first load that parses wins: later calls return the cached list even when given
        // another language file.
        if (countryDataList == null) {
            String jsonString;
            StringBuilder builder = new StringBuilder();

            // Read errors, such as a missing asset, are printed and swallowed rather than thrown.
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(jsonFileName)));
                while((jsonString = reader.readLine()) != null){
                    builder.append(jsonString);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Nothing read keeps the list null, so the next call retries.
            if (!builder.toString().isEmpty()) {
                Gson gson = new Gson();
                countryDataList = gson.fromJson(builder.toString(), new TypeToken<List<CountryData>>(){}.getType());
            }
        }
        // Recomputed each call: 0 for a null list, otherwise its element count.
        countrySize = countryDataList == null ? 0 : countryDataList.size();

        return countryDataList;
    }
}
