package ab.ab.widget;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.widget.RemoteViews;

import net.peltanex.usby4.R;

import za.za.core.MainActivity;

/**
 * Home-screen widget: shows whether the background service runs ("SERVICE_ON"/"SERVICE_OFF"
 * broadcasts) and opens the app when tapped. The last state is kept in SharedPreferences.
 */
public class SimpleAppWidget extends AppWidgetProvider {
	static final String SERVICE_ON = "SERVICE_ON";
	static final String SERVICE_OFF = "SERVICE_OFF";
	static final String PREF = "SimpleAppWidget";

	public static void send_Broadcast_to_widget(Context cnt, String action) {
		Intent i = new Intent(action);
		i.setComponent(new ComponentName(cnt, SimpleAppWidget.class));
		cnt.sendBroadcast(i);
	}

	@Override
	public void onReceive(Context cnt, Intent intent) {
		super.onReceive(cnt, intent);
		String action = intent.getAction();
		if (SERVICE_ON.equals(action) || SERVICE_OFF.equals(action)) {
			cnt.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit().putBoolean(SERVICE_ON, SERVICE_ON.equals(action)).apply();
			AppWidgetManager m = AppWidgetManager.getInstance(cnt);
			onUpdate(cnt, m, m.getAppWidgetIds(new ComponentName(cnt, SimpleAppWidget.class)));
		}
	}

	@Override
	public void onUpdate(Context cnt, AppWidgetManager m, int[] ids) {
		boolean on = cnt.getSharedPreferences(PREF, Context.MODE_PRIVATE).getBoolean(SERVICE_ON, false);
		RemoteViews rv = new RemoteViews(cnt.getPackageName(), R.layout.simple_app_widget);
		rv.setTextViewText(R.id.widget_state, cnt.getString(on ? R.string.run_background : R.string.stop_background));
		rv.setInt(R.id.widget_icon, "setImageAlpha", on ? 255 : 96);
		Intent open = new Intent(cnt, MainActivity.class);
		rv.setOnClickPendingIntent(R.id.widget_root, PendingIntent.getActivity(cnt, 0, open, PendingIntent.FLAG_IMMUTABLE));
		m.updateAppWidget(ids, rv);
	}

	/**
	 * Returns 1 when a widget exists, 2 when the launcher cannot pin one, 0 when pinning was asked.
	 */
	public static int create_widget_IfCan(Context cnt, Handler mHandler) {
		AppWidgetManager m = AppWidgetManager.getInstance(cnt);
		ComponentName cn = new ComponentName(cnt, SimpleAppWidget.class);
		if (m.getAppWidgetIds(cn).length > 0) return 1;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || !m.isRequestPinAppWidgetSupported()) return 2;
		m.requestPinAppWidget(cn, null, null);
		return 0;
	}

	public static boolean exists_permission_DrawOverlays(Context cnt) {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(cnt);
	}

	/**
	 * Opens the system screen for the overlay permission when it is not granted.
	 */
	public static boolean check_canDrawOverlays(Activity act) {
		boolean ok = exists_permission_DrawOverlays(act);
		if (!ok) act.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + act.getPackageName())));
		return ok;
	}
}
