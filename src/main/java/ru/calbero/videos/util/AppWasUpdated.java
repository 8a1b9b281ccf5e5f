/*
 * Reports whether the installed version code differs from the one last stored under "last_code",
 * and stores the new code when it does.
 */
package ru.calbero.videos.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppWasUpdated {

    public static boolean appWasUpdated(Context context) throws PackageManager.NameNotFoundException {
        int lastSeenVersion;

        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
        int versionCode = packageInfo.versionCode;
        SharedPreferences p = AppController.getInstance().getSharedPreferences();
        lastSeenVersion = p.getInt("last_code", 1);

        // A fresh install with version code 1 matches the default and returns false; any other
        // change returns true once, since the new code is then saved.
        if (lastSeenVersion != versionCode) {
            p.edit().putInt("last_code", versionCode).apply();
            return true;
        }

        return false;
    }
}
