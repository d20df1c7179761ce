/*
 * Checks whether another app is installed by asking the package manager for its launch intent.
 */
package za.za.maincore;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class Main_WarningClass {

    /**
     * True only when the package has a launch intent that resolves to at least one default
     * activity; a null context or any exception gives false.
     */
    public static boolean check_Android_Package_Installed(Context mContext, String package_name) {

        if (mContext== null)
            return false;

        boolean found = false;
        PackageManager pm = mContext.getPackageManager();
        try {
            Intent myIntent = pm.getLaunchIntentForPackage(package_name);

            if ((myIntent != null)) {
                List<ResolveInfo> list = pm.queryIntentActivities(myIntent, PackageManager.MATCH_DEFAULT_ONLY);
                if (list.size() > 0) found = true;
            }
        } catch (Exception e) {

        }
        return found;
    }


    public static boolean check_my_app_installed(Context mContext) {


        return false;
    }
}
