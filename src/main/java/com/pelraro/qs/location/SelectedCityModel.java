/*
 * Stores the user's selected city name in preferences and reads it back with one trailing "市"
 * removed. It then sorts that name into one of three SelectedCityType values. The single instance
 * holds no state of its own, and every call goes through PreferencesUtils with the given context.
 */
package com.pelraro.qs.location;

import android.content.Context;
import android.text.TextUtils;

import com.pelraro.qs.utils.PreferencesUtils;

public class SelectedCityModel {

    private static final String TAG = "SelectCityModel";

    public enum SelectedCityType {
        GZ, NotGZ, Unknown;

        @Override
        public String toString() {
            String state = super.toString();
            switch (this) {
                case GZ:
                    state = "GZ";
                    break;
                case NotGZ:
                    state = "NotGZ";
                    break;
                case Unknown:
                    state = "Unknown";
                    break;
            }
            return state;
        }
    }

    private static SelectedCityModel instance = null;

    private SelectedCityModel() {

    }

    /**
     * The instance is created on the first call; the null check is repeated inside the class lock
     * so that two threads racing here still end up sharing one instance.
     */
    public static SelectedCityModel getInstance() {
        if (instance == null) {
            synchronized (SelectedCityModel.class) {
                if (instance == null) {
                    instance = new SelectedCityModel();
                }
            }
        }
        return instance;
    }

    public void setSelectedCityName(Context context, String selectCityName) {
        PreferencesUtils.saveSelectedCityName(context, selectCityName);
    }

    /**
     * Empty or missing values become null. Cropping runs only on non-empty text, which
     * cropCityString needs because it reads the last character.
     */
    public String getSelectedCityName(Context context) {
        String selectCityName = PreferencesUtils.loadSelectedCityName(context);
        if (TextUtils.isEmpty(selectCityName)) {
            selectCityName = null;
        } else {
            selectCityName = cropCityString(selectCityName);
        }
        return selectCityName;
    }

    /**
     * Checks run in order: no name gives Unknown, a name containing "广州" gives GZ, exactly "未知"
     * gives Unknown, and anything else gives NotGZ. Each getSelectedCityName call reads
     * preferences again.
     */
    public SelectedCityType getSelectedCityType(Context context) {
        SelectedCityType state = SelectedCityType.Unknown;
        if (!TextUtils.isEmpty(getSelectedCityName(context))) {
            if (getSelectedCityName(context).contains("广州")) {
                state = SelectedCityType.GZ;
            } else if (getSelectedCityName(context).equals("未知")) {
                state = SelectedCityType.Unknown;
            } else {
                state = SelectedCityType.NotGZ;
            }
        }
        return state;
    }

    private String cropCityString(String cityStr) {
        if (cityStr == null) {
            return null;
        }
        // 市级名称最后有“市”字，裁剪掉
        String lastChar = cityStr.substring(cityStr.length() - 1, cityStr.length());
        if ("市".equals(lastChar)) {
            cityStr = cityStr.substring(0, cityStr.length() - 1);
        }
        return cityStr;
    }

}
