/*
 * Reports whether Google or Huawei mobile services can be used on the device, each through its own
 * availability library.
 */
package com.calterel.android.calterel.services;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.huawei.hms.api.HuaweiApiAvailability;

public class ServicesAvailability {

    public static boolean isGoogleServicesAvailable(Context context){
        // A null context answers false before the library is called.
        if( context == null ) return false;
        // Any result other than SUCCESS, such as a missing or outdated install, counts as
        // unavailable.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    public static boolean isHuaweiServicesAvailable(Context context){
        if( context == null ) return false;
        // Huawei's ConnectionResult is written out in full because the Google class with the same
        // simple name is imported.
        return HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(context) == com.huawei.hms.api.ConnectionResult.SUCCESS;
    }
}
