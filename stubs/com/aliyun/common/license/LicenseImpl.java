// Stands in for the short-video SDK's licence check: there is no licence here, so it never passes.
package com.aliyun.common.license;

import android.content.Context;
import android.util.Log;

public class LicenseImpl {

    private static LicenseImpl instance;

    private LicenseImpl() {
    }

    public static synchronized LicenseImpl getInstance(Context context) {
        if (instance == null) {
            instance = new LicenseImpl();
        }
        return instance;
    }

    public void checkLicense(Context context) {
        Log.w("LicenseImpl", "no short-video licence: recording is refused");
    }

    public boolean isLicenseCompletion() {
        return false;
    }
}
