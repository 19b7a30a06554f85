/*
 * Holds the application's name and version and the device's OS level, maker and model in one
 * shared, lazily created instance. The device fields are filled from Build when the instance is
 * constructed. The application fields keep their placeholder values until initWithContext is
 * called with a Context.
 */
package com.pelrilin.zeens.helpers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class AppInformationHelper {

    /**
     * Placeholder until initWithContext replaces it with the string behind the application's label
     * resource.
     */
    public String applicationName = "[AppName]";
    public String applicationVersion = "[AppVersion]";
    /**
     * Stays 0 if initWithContext is never called or the package lookup fails.
     */
    public int applicationVersionCode = 0;

    public int deviceOSVersion = Build.VERSION.SDK_INT;
    public String deviceManufacturer = Build.MANUFACTURER;
    public String deviceModel = Build.MODEL;

    //+++++"""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""++++++
    //-----------------------------------------------------------------------------
    // Singleton
    //-----------------------------------------------------------------------------
    //+++++"""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""++++++
    private static AppInformationHelper sharedHelper = null;

    public static AppInformationHelper getInstance() {
        // Created on the first call; every later call returns the same object, so values cached by
        // initWithContext are visible to all callers.
        if(sharedHelper == null) {
            sharedHelper = new AppInformationHelper();
        }
        return sharedHelper;
    }

    //+++++"""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""++++++
    //-----------------------------------------------------------------------------
    // Methods
    //-----------------------------------------------------------------------------
    //+++++"""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""++++++
    public void initWithContext(Context context){
        // Cache app information
        try {
            // Looks up this app's own package; a NameNotFoundException here skips the three
            // assignments below, and the fields keep their earlier values.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            applicationName = context.getResources().getString(context.getApplicationInfo().labelRes);
            applicationVersion = pInfo.versionName;
            applicationVersionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

}
