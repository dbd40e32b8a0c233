package com.pelraro.qs.core;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pelraro.qs.BuildConfig;
import com.pelraro.qs.data.AdData;
import com.pelraro.qs.data.AdTypeData;
import com.pelraro.qs.data.CategoryData;
import com.pelraro.qs.data.ChannelData;
import com.pelraro.qs.data.CityData;
import com.pelraro.qs.data.InterestTagData;
import com.pelraro.qs.data.MenuData;
import com.pelraro.qs.flux.Events.bus.ClearImageLoaderCacheCompleteCommand;
import com.pelraro.qs.flux.Events.bus.QSBusEvent;
import com.pelraro.sdk.core.Server;

import org.greenrobot.eventbus.EventBus;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Process-wide app state: the server environment, the configuration lists loaded from the server,
 * date formats, device id, image loader and version. init(Context) must run once at start.
 */
public class AppGlobal {

    /**
     * Read once by SettingsManager; set it before the first API call.
     */
    public static Server server = Server.UAT;

    private static AppGlobal instance = null;

    /**
     * Created on first use. The re-check inside the lock keeps two threads from both creating an
     * instance.
     */
    public static AppGlobal getInstance() {
        if (instance == null) {
            synchronized (AppGlobal.class) {
                if (instance == null) {
                    instance = new AppGlobal();
                }
            }
        }
        return instance;
    }

    private AppGlobal() {
    }

    // Configuration from the server (APIManager.getGeneralConfiguration / getUIConfiguration).
    public List<CategoryData> categoryList = new ArrayList<>();
    public List<CityData> cityList = new ArrayList<>();
    public String appVersion;
    public String minAppVersion;
    public String forceUpdateMessage;
    public String downloadAppUrl;
    /** Seconds before a new SMS code may be asked for. */
    public int resendInterval = 60;
    public int voicecallInterval = 60;
    public List<InterestTagData> interestTags = new ArrayList<>();
    public List<ChannelData> channelList = new ArrayList<>();
    public List<MenuData> menuList = new ArrayList<>();
    public List<AdData> adList = new ArrayList<>();
    /** Seconds between two banner slides. */
    public int adInterval = 5;
    public List<AdTypeData> adTypes;
    private boolean displayCreditDetails;

    private Context context;
    private ImageLoader imageLoader;

    public void init(Context context) {
        // Holds the application context, so this process-wide object never keeps an activity
        // alive.
        this.context = context.getApplicationContext();
        // The sdk's AppGlobal is set up here too, and getDeviceId reads from it.
        com.pelraro.sdk.core.AppGlobal.getInstance().init(context);
        imageLoader = ImageLoader.getInstance();
        // The image loader is one per process. Only the first init configures it, so later calls
        // keep that configuration.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(this.context));
        }
    }

    public Context getContext() {
        return context;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setDisplayCreditDetails(boolean displayCreditDetails) {
        this.displayCreditDetails = displayCreditDetails;
    }

    public void setAdTypes(List<AdTypeData> adTypes) {
        this.adTypes = adTypes;
    }

    /**
     * The device id kept by the sdk's AppGlobal (which init also sets up).
     */
    public String getDeviceId() {
        return com.pelraro.sdk.core.AppGlobal.getInstance().getDeviceId();
    }

    /**
     * created_at of posts, comments and messages, e.g. "2016-05-31T08:15:30.000Z" (UTC).
     */
    public DateFormat getPostDateFormat() {
        // A new format each call, because SimpleDateFormat is not thread-safe. 'Z' is a literal,
        // so UTC has to be set explicitly.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /**
     * Dates shown for posts older than the relative spans.
     */
    public DateFormat getCnPostDateFormat() {
        // For example "2016年5月31日", in the device's time zone.
        return new SimpleDateFormat("yyyy年M月d日", Locale.CHINA);
    }

    /**
     * start_date / end_date of ads, e.g. "2016-05-31"; parsing stops after the date.
     */
    public DateFormat getAdDateFormat() {
        // Parsed in the device's time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    }

    private PackageInfo getPackageInfo() throws Exception {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    public String getVersionName() {
        try {
            // Falls back to the build's values if the package manager fails.
            return getPackageInfo().versionName;
        } catch (Exception e) {
            return BuildConfig.VERSION_NAME;
        }
    }

    public int getVersionCode() {
        try {
            return getPackageInfo().versionCode;
        } catch (Exception e) {
            return BuildConfig.VERSION_CODE;
        }
    }

    /**
     * Empties the image caches in memory and on disk, then tells the screens so they reload.
     */
    public void clearCache() {
        // The caches are cleared only after init, but the event is posted in every case.
        if (imageLoader != null && imageLoader.isInited()) {
            imageLoader.clearMemoryCache();
            imageLoader.clearDiskCache();
        }
        EventBus.getDefault().post(new QSBusEvent(ClearImageLoaderCacheCompleteCommand.class.getSimpleName(),
                new ClearImageLoaderCacheCompleteCommand()));
    }

    /**
     * The debug layout skips server checks in the sign-up screens; only debug builds have it.
     */
    public static boolean isDebugLayout() {
        return BuildConfig.BUILD_MODE == BuildConfig.MODE_DEBUG;
    }

    /**
     * Compares dotted version numbers part by part: above 0 when a is newer, e.g. "1.10" against
     * "1.9.5". A part that is not a number throws NumberFormatException.
     */
    public static int versionCompare(String a, String b) {
        String[] partsA = a.split("\\.");
        String[] partsB = b.split("\\.");
        // Missing parts count as 0, so "1.2" equals "1.2.0". For "1.10" against "1.9.5", 10 > 9
        // gives 1.
        for (int i = 0; i < Math.max(partsA.length, partsB.length); i++) {
            int partA = i < partsA.length ? Integer.parseInt(partsA[i]) : 0;
            int partB = i < partsB.length ? Integer.parseInt(partsB[i]) : 0;
            if (partA != partB) {
                // Returns only -1, 0 or 1.
                return partA < partB ? -1 : 1;
            }
        }
        return 0;
    }
}
