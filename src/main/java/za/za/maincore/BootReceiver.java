/*
 * Broadcast receiver whose onReceive ignores every intent it gets.
 */
package za.za.maincore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context mContext, Intent intent) {
    }


}
