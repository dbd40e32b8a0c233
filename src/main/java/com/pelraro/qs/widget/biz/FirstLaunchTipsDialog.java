/*
 * Shows a tips image dialog whose display is recorded by a separate preference flag for each type.
 * A dialog is obtained through build, given a type with setType or setTypeByCity (which also picks
 * the image), optionally marked as seen with saveToPreference, and then shown. show and
 * saveToPreference both throw IllegalStateException if no type has been set. The static
 * isNeedToShow checks read the same flags and return true until the matching save has run.
 */
package com.pelraro.qs.widget.biz;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pelraro.qs.R;
import com.pelraro.qs.location.SelectedCityModel;
import com.pelraro.qs.utils.PreferencesUtils;
import com.pelraro.qs.widget.ShowTipsDialog;

public class FirstLaunchTipsDialog extends ShowTipsDialog {

    public enum TipsDialogType {
        HomePageActivitiesTips,
        HomePageTopicTips,
        DiscoveryTips
    }

    private TipsDialogType mType;

    /**
     * Private, so instances come only from build.
     */
    private FirstLaunchTipsDialog(Context context) {
        super(context);
    }

    public static FirstLaunchTipsDialog build(Context context) {
        FirstLaunchTipsDialog dialog = new FirstLaunchTipsDialog(context);
        return dialog;
    }

    public FirstLaunchTipsDialog setType(@NonNull TipsDialogType tipsDialogType) {
        mType = tipsDialogType;

        // Each type maps to one mipmap image, which is passed to the parent dialog through
        // setResourceID.
        switch (mType) {
            case HomePageTopicTips:
                setResourceID(R.mipmap.home_page_hottopic_tips);
                break;
            case HomePageActivitiesTips:
                setResourceID(R.mipmap.home_page_tips);
                break;
            case DiscoveryTips:
                setResourceID(R.mipmap.discovry_page_tips);
                break;
        }

        return this;
    }

    public FirstLaunchTipsDialog setTypeByCity() {
        // The GZ city gets the activities tips; every other city type gets the hot topic tips.
        if (SelectedCityModel.getInstance().getSelectedCityType(getContext()) == SelectedCityModel.SelectedCityType.GZ) {
            setType(TipsDialogType.HomePageActivitiesTips);
        } else {
            setType(TipsDialogType.HomePageTopicTips);
        }

        return this;
    }

    /**
     * Writes true to the flag for the current type, after which the matching isNeedToShow method
     * returns false.
     */
    public FirstLaunchTipsDialog saveToPreference() {

        if (mType == null){
            throw new IllegalStateException("please define TipsDialogType first");
        }

        switch (mType) {
            case HomePageTopicTips:
                PreferencesUtils.saveIsShowHomeTopicTips(getContext(), true);
                break;
            case HomePageActivitiesTips:
                PreferencesUtils.saveIsShowHomeTips(getContext(), true);
                break;
            case DiscoveryTips:
                PreferencesUtils.saveIsShowDiscoveryTips(getContext(), true);
                break;
        }

        return this;
    }

    @Override
    public void show() {

        if (mType == null) {
            throw new IllegalStateException("please define TipsDialogType first");
        }

        super.show();
    }

    public static boolean isNeedToShowHomePageTips(Context context) {
        return !PreferencesUtils.loadIsShowHomeTips(context);
    }

    public static boolean isNeedToShowHomePageTopicTips(Context context) {
        return !PreferencesUtils.loadIsShowHomeTopicTips(context);
    }

    public static boolean isNeedToShowDiscoveryTips(Context context) {
        return !PreferencesUtils.loadIsShowDiscoveryTips(context);
    }
}
