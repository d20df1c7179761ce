/*
 * Decides whether an Android package can be launched, and applies that check to this program's own
 * app. check_my_app_installed takes the package id from the pa_app_packageId string resource and
 * passes it to the general check, which asks the PackageManager for a launch intent.
 */
package za.za.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import net.peltanex.usby4.R;

public class My_WarningClass {


    /**
     * Checks whether a package with a launchable activity is installed
     */
    public static boolean check_Android_Package_Installed(Context context, String packageName) {

        // A null context gives false before the PackageManager is touched.
        if ( context == null )
            return false;

        PackageManager packageManager = context.getPackageManager();

        try {
            boolean app_installed;

            Intent intentt = packageManager.getLaunchIntentForPackage( packageName );

            // Both conditions must hold: the package has a launch intent, and at least one
            // activity resolves it with MATCH_DEFAULT_ONLY.
            if ( (intentt != null) && (packageManager.queryIntentActivities(intentt, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) )
            {
                app_installed = true;
            }
            else
            {
                app_installed = false;
            }

            return app_installed;
        } catch (Exception e) {
            // Any exception from the package lookup is reported as not installed.
            return false;
        }
    }





    /**
     * Check if my Android App installed
     */
    public static boolean check_my_app_installed(Context context) {

        String packageName = MU.s(context, R.string.pa_app_packageId);
        return check_Android_Package_Installed(context, packageName);
    }



}
