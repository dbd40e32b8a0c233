/*
 * Loads a list of CityBean objects from a JSON asset once and keeps it in a process-wide
 * singleton. getLocalCityList reads the asset line by line, parses it with Gson into the cached
 * list and updates citySize, which getCitySize reports. Call a loader first, since the size stays
 * 0 until one runs.
 */
package com.pelraro.sdk.core;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelraro.sdk.data.CityBean;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

/**
 * 城市列表管理器
 */
public class CityManager {

    /**
     * Asset path relative to the app's assets folder, used by the one-argument getLocalCityList.
     */
    public static final String CITY_JSON_FILE_NAME_SC = "json/city_code_list_sc.json";

    private static CityManager instance = null;
    private List<CityBean> cityDataList;
    private int citySize;


    public int getCitySize() {
        return citySize;
    }

    /**
     * Created on first call; the second null check inside the class lock stops two racing threads
     * from each creating one.
     */
    public static CityManager getInstance() {

        if (CityManager.instance == null) {
            synchronized (CityManager.class) {
                if (CityManager.instance == null) {
                    CityManager.instance = new CityManager();
                }
            }
        }
        return CityManager.instance;
    }

    /**
     * 获取城市列表
     * @return 列表
     */
    public List<CityBean> getLocalCityList(Context context) {
        return getLocalCityList(context, CITY_JSON_FILE_NAME_SC);
    }

    /**
     *  获取城市列表
     * @param context 上下文
     * @param jsonFileName JSON文件名（含路径)
     * @return 列表
     */
    public List<CityBean> getLocalCityList(Context context, String jsonFileName) {

        // Only the first load that parses reads a file; afterwards jsonFileName is ignored and the
        // cached list is returned.
        if (cityDataList == null) {
            String jsonString;
            StringBuilder builder = new StringBuilder();

            // Any read failure, such as a missing asset, is printed and swallowed, leaving
            // whatever text was read so far.
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(jsonFileName)));
                while((jsonString = reader.readLine()) != null){
                    builder.append(jsonString);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // An empty or unreadable file leaves the list null, so a later call tries again.
            if (!builder.toString().isEmpty()) {
                Gson gson = new Gson();
                cityDataList = gson.fromJson(builder.toString(), new TypeToken<List<CityBean>>(){}.getType());
            }
        }
        // Recomputed on every call: 0 while the list is null, else its length, e.g. 34 for a
        // 34-element array.
        citySize = cityDataList == null ? 0 : cityDataList.size();

        return cityDataList;
    }
}
