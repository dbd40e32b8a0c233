/*
 * Holds menu and channel lists, both starting empty, and a flag for showing credit details.
 */
package com.pelraro.qs.data.gson;

import com.pelraro.qs.data.ChannelData;
import com.pelraro.qs.data.MenuData;

import java.util.ArrayList;
import java.util.List;

public class ConfigurationUIData {
    public List<MenuData> menu = new ArrayList<>();
    public List<ChannelData> channel = new ArrayList<>();
    public boolean display_credit_details;
}
