/*
 * Reports the default locale's language and country, and the device's last known latitude and
 * longitude. The two location methods run the same lookup separately: they use the GPS provider
 * when it is enabled and otherwise the network provider, and they read only a cached fix through
 * getLastKnownLocation without requesting a new one. Each returns -1 when no fix is cached or when
 * IllegalArgumentException or SecurityException is thrown, and since -1 is also a real coordinate,
 * callers cannot tell that case apart from an actual fix. Calling both methods does two lookups,
 * which may read different fixes.
 */
package com.galvizo.square.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.Locale;

/**
 * <p>
 * Description: 获取本地设备的局部信息和本地信息
 * </p>
 */
public class LocaleInfoUtil {

	/**
	 * 获得本地设备的当前的语言环境,比如en,ZH,FR等
	 * 
	 * @return
	 */
	public static String getLocaleLanguage() {
		String name = "";
		// getLanguage returns the lowercase language code of the default locale, for example "en".
		name = Locale.getDefault().getLanguage();
		return name;
	}

    /**
     * 获得本地设备的国家代码.比如CH
     * 
     * @return
     */
    public static String getLocaleCountry() {
        String name = "";
        // Returns "" when the default locale has no country part.
        name = Locale.getDefault().getCountry();
        return name;
    }

    
    public static double getLocationLatitude(Context context){
        // A null Context throws NullPointerException here, outside the try, so it is not turned
        // into -1.
        LocationManager locationManager = (LocationManager) context .getSystemService(Context.LOCATION_SERVICE);
        // getting GPS status
        boolean isGPSEnabled = false,isNetworkEnabled = false;
        double latitude=0;
        try {
         // -1 when no location is available
         latitude = -1;
         isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

         isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
         Location location=null;
         // When GPS is enabled but has no cached fix, the network provider is not tried and -1 is
         // returned.
         if(isGPSEnabled){
          location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
         } else if(isNetworkEnabled){
          location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
         }  
         if (location != null){
          latitude = location.getLatitude();
         }
        }catch(IllegalArgumentException e){
        }catch(SecurityException eSecurityException){
  
        }  
        return latitude;
    }
    
    public static double getLocationLongitude(Context context){
        // Repeats the lookup in getLocationLatitude step by step, including the
        // NullPointerException on a null Context.
        LocationManager locationManager = (LocationManager) context .getSystemService(Context.LOCATION_SERVICE);
        // getting GPS status
        boolean isGPSEnabled = false,isNetworkEnabled = false;
        double longitude=0;
        
        try {
            // -1 when no location is available
            longitude = -1;
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            Location location=null;
            // Same preference as for latitude: an enabled GPS provider with no cached fix yields
            // -1 even if the network provider has one.
            if(isGPSEnabled){
             location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            } else if(isNetworkEnabled){
             location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }  
            if (location != null){
             longitude = location.getLongitude();
            }
           }catch(IllegalArgumentException e){
           }catch(SecurityException eSecurityException){
     
           }  
           return longitude;
    }
}
