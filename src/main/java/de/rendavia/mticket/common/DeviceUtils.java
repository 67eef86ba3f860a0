/*
 * Reports device facts such as OS version, model, CPU count, memory class and network state. CPU
 * count, memory class and thread pool size are computed once and then cached in static fields,
 * where -1 means not yet computed. The pool size is derived from the other two.
 */
package de.rendavia.mticket.common;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

public class DeviceUtils {
    private static int sCPUCount = -1;
    private static int sMemoryClass = -1;
    private static int sThreadPoolSize = -1;

    private DeviceUtils() {
    }

    public static String getAndroidVersion(boolean includeSdk) {
        // The result has the form "Android <release>", with " (SDK: <level>)" appended when
        // includeSdk is true.
        String version = "Android " + Build.VERSION.RELEASE;
        if (includeSdk) {
            return version + " (SDK: " + Build.VERSION.SDK_INT + ")";
        }
        return version;
    }

    public static String getAppPath(Context context) {
        // Returns the parent of the app's files directory, which is the app's own data directory.
        return context.getApplicationContext().getFilesDir().getParentFile().getPath();
    }

    public static String getBuildNumber() {
        return Build.DISPLAY;
    }

    public static int getCPUCount() {
        if (sCPUCount < 0) {
            sCPUCount = Runtime.getRuntime().availableProcessors();
        }
        return sCPUCount;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static int getMaxThreadPoolSize(Context context) {
        if (sThreadPoolSize < 0) {
            // Memory class is in megabytes. A value of 32 or less gives a single thread; otherwise
            // the size is one more than the CPU count, so 4 cores with 256 gives 5. The value
            // computed from the first context is kept from then on.
            if (getMemoryClass(context) <= 32) {
                sThreadPoolSize = 1;
            } else {
                sThreadPoolSize = getCPUCount() + 1;
            }
        }
        return sThreadPoolSize;
    }

    @SuppressLint({"NewApi"})
    public static int getMemoryClass(Context context) {
        if (sMemoryClass < 0) {
            sMemoryClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        }
        return sMemoryClass;
    }

    public static String getModel(boolean withDevice) {
        String model = Build.MODEL;
        if (withDevice) {
            return model + " (" + Build.DEVICE + ")";
        }
        return model;
    }

    public static boolean isConnectedToInternet(Context context) {
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conn.getActiveNetworkInfo();
        // When the active network is missing or not connected, any other network that is available
        // and connected or connecting still counts as online.
        if (info == null || !info.isAvailable() || !info.isConnectedOrConnecting()) {
            for (NetworkInfo i : conn.getAllNetworkInfo()) {
                if (i.isAvailable() && i.isConnectedOrConnecting()) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }
}
