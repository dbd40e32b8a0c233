/*
 * Keeps app-wide copies of the city list, a city lookup keyed by amap_code, and the last topic
 * list in one lazily created singleton.
 */
package com.pelraro.qs.core;

import android.text.TextUtils;

import com.pelraro.qs.data.TopicDataList;
import com.pelraro.sdk.data.CityBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class APIObjectCache {
    private static APIObjectCache instance = null;

    public List<CityBean> mCityListCache = new ArrayList<CityBean>();
    public Map<String, CityBean> mCityMapCache = new HashMap<String, CityBean>();
    public TopicDataList mTopicDataList;

    private APIObjectCache() {
    }

    public static APIObjectCache getInstance() {
        if (instance == null) {
            synchronized (APIObjectCache.class) {
                if (instance == null) {
                    instance = new APIObjectCache();
                }
            }
        }
        return instance;
    }

    public void saveCities(List<CityBean> cities) {
        // Both caches are cleared and refilled together, so the list and the map describe the same
        // input.
        mCityListCache.clear();
        mCityListCache.addAll(cities);

        mCityMapCache.clear();

        // Cities with a null or empty amap_code stay in the list but not in the map; when two
        // cities share a code, the later one wins.
        for (CityBean city : cities) {
            if (!TextUtils.isEmpty(city.amap_code)) {
                mCityMapCache.put(city.amap_code, city);
            }
        }
    }

    public static CityBean findCityBeanByCode(String code) {
        // Null for an unknown code or before saveCities has run.
        return getInstance().mCityMapCache.get(code);
    }

    public void saveTopicDataList(TopicDataList topicDataList) {
        mTopicDataList = topicDataList;
    }


}
