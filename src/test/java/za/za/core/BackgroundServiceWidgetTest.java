package za.za.core;

import static am.am.archive.SettingsJobTest.click;
import static am.am.archive.SettingsJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ab.ab.widget.SimpleAppWidget;
import am.am.archive.SettingsActivity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.os.Looper;
import android.widget.TextView;
import host.Host;
import java.time.Duration;
import java.util.Collections;
import net.peltanex.usby4.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** Background service with autostart, home-screen widget. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceWidgetTest {
    static AppWidgetManager widgets() {
        return AppWidgetManager.getInstance(Host.app());
    }

    static String widget_text(int id) {
        return ((TextView) shadowOf(widgets()).getViewFor(id).findViewById(R.id.widget_state)).getText().toString();
    }

    static SettingsActivity settings() {
        return Robolectric.buildActivity(SettingsActivity.class, new Intent().setClass(Host.app(), SettingsActivity.class)).setup().get();
    }

    @Test
    public void exit_dialog_runs_in_background_until_the_app_is_opened() throws Exception {
        Host.give_device();
        Host.grant_all();
        int widget = shadowOf(widgets()).createWidget(SimpleAppWidget.class, R.layout.simple_app_widget);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        UsbDevice usb = Host.plug_usb_camera();
        for (int i = 0; i < 40 && AClass.amount_ip_cams() == 0; i++) Host.run_for(250);
        main.get().onBackPressed();
        Host.run_for(300);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals("Background recording", ((TextView) exit.findViewById(R.id.id_green)).getText().toString());
        exit.findViewById(R.id.id_green).performClick();
        Host.run_for(300);

        Intent start = shadowOf(Host.app()).getNextStartedService();
        assertEquals(Service_BackForeground.class.getName(), start.getComponent().getClassName());
        ServiceController<Service_BackForeground> service = Robolectric.buildService(Service_BackForeground.class, start).create().startCommand(0, 1);
        assertTrue(main.get().isFinishing());
        main.pause().stop().destroy();
        NotificationManager nm = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(11);
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("Background recording", n.extras.getString(Notification.EXTRA_TEXT));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6200));
        Host.run_for(300);
        assertEquals("Background recording is ready", ShadowToast.getTextOfLatestToast());
        assertEquals("Background recording", widget_text(widget));

        // The user opens the app while the system lists the service as running.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = start.getComponent();
        shadowOf((ActivityManager) Host.app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(start.getComponent(), shadowOf(Host.app()).getNextStoppedService().getComponent());
        service.destroy();
        Host.run_for(300);
        assertNull(shadowOf(nm).getNotification(11));
        assertEquals("Background recording stopped", widget_text(widget));
        again.pause().stop().destroy();
        Host.unplug_usb_camera(usb);
    }

    @Test
    public void boot_starts_the_service_only_with_autostart_on() throws Exception {
        Host.grant_all();
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        Host.app().sendBroadcast(boot);
        Host.run_for(200);
        assertNull(shadowOf(Host.app()).getNextStartedActivity());

        ShadowSettings.setCanDrawOverlays(true);
        SettingsActivity s = settings();
        click(s, "Start after boot");
        assertEquals("Free version limit", text(R.id.top_title));
        Host.app().sendBroadcast(boot);
        Host.run_for(200);
        Intent open = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, open).create();
        assertEquals(Service_BackForeground.class.getName(), shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void create_widget_prompt_and_tap() throws Exception {
        SettingsActivity s = settings();
        click(s, "Create widget");
        assertEquals("This launcher cannot add the widget. Add it from the widget list.", text(R.id.my_comment));

        // A launcher that pins: the widget is placed and the system asks it for its views.
        shadowOf(widgets()).setRequestPinAppWidgetSupported(true);
        click(s, "Create widget");
        ComponentName cn = new ComponentName(Host.app(), SimpleAppWidget.class);
        int[] ids = widgets().getAppWidgetIds(cn);
        assertEquals(1, ids.length);
        Host.app().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(cn).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
        Host.run_for(200);
        assertEquals("Background recording stopped", widget_text(ids[0]));
        click(s, "Create widget");
        assertEquals("The widget is already on the home screen.", text(R.id.my_comment));

        shadowOf(widgets()).getViewFor(ids[0]).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
    }
}
