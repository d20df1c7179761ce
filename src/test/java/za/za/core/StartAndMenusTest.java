package za.za.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;
import am.am.archive.App_Web_View;
import am.am.archive.MyFilesApp;
import am.am.archive.SettingsActivity;
import androidx.viewpager.widget.ViewPager;
import host.Host;
import host.HostScreen;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import net.peltanex.usby4.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** Start and menus, as a user meets them from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class StartAndMenusTest {
    static ActivityController<MainActivity> app;

    /** Starts MainActivity (IP cameras on or off in the settings) and answers the permission chain as a user who allows each prompt; returns once the pages show. */
    static MainActivity start(List<String> asked, boolean ip_cams) throws Exception {
        Host.give_device();
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putBoolean(Host.app().getString(R.string.use_ip_cams), ip_cams).commit();
        app = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = app.get();
        // without the camera permission the splash shows while the chain asks
        if (asked != null) assertNotNull("splash", a.findViewById(R.id.im_zastavka));
        for (int t = 0; t < 60 && a.findViewById(R.id.pager) == null; t++) {
            Host.run_for(200);
            if (Host.allow_permission_prompt(a) && asked != null) asked.add(shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        }
        assertNotNull("pages", a.findViewById(R.id.pager));
        return a;
    }

    static void until(String what, BooleanSupplier ok, long ms) throws Exception {
        for (long t = 0; t < ms && !ok.getAsBoolean(); t += 200) Host.run_for(200);
        assertTrue(what, ok.getAsBoolean());
    }

    static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView && v.isShown()) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    static List<String> shown(Activity a) {
        return texts(a.getWindow().getDecorView(), new ArrayList<>());
    }

    static List<String> dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? texts(d.getWindow().getDecorView(), new ArrayList<>()) : new ArrayList<>();
    }

    static void tap(View v) throws Exception {
        assertTrue(v.isShown());
        v.performClick();
        Host.run_for(300);
    }

    static void press(int id) throws Exception {
        tap(ShadowDialog.getLatestDialog().findViewById(id));
    }

    /** The latest started activity of that class (Robolectric hands the latest first); later ones of other classes are dropped. */
    static Intent opened(Activity a, Class<?> c) {
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) return i;
        return null;
    }

    /** The view with that id on the page in front. */
    static View on_page(MainActivity a, int id) {
        ViewPager pager = a.findViewById(R.id.pager);
        View found = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View v = pager.getChildAt(i).findViewById(id);
            if (v != null && (found == null || v.isShown())) found = v;
        }
        return found;
    }

    static boolean showing(MainActivity a, int id) {
        View v = on_page(a, id);
        return v != null && v.isShown();
    }

    /** Plugs the stand-in USB camera in and waits until its picture reaches the page. */
    static void usb_camera(MainActivity a) throws Exception {
        Host.plug_usb_camera();
        until("USB picture", () -> {
            HostScreen.give_surfaces(a.getWindow().getDecorView());
            return showing(a, R.id.camera_textureview) && HostScreen.frames((TextureView) on_page(a, R.id.camera_textureview)) > 0;
        }, 15000);
        Host.run_for(1000);
    }

    static void close() {
        if (app != null) app.pause().stop().destroy();
        app = null;
    }

    @After
    public void stop() {
        close();
    }

    @Test
    public void start_asks_permissions_then_shows_empty_page_and_camera_pages() throws Exception {
        List<String> asked = new ArrayList<>();
        MainActivity a = start(asked, false);
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO), asked);
        until("connect a camera", () -> showing(a, R.id.button_warning), 8000);
        assertEquals("Connect an IP or USB camera", ((TextView) on_page(a, R.id.button_warning)).getText().toString());
        tap(on_page(a, R.id.button_warning));
        assertTrue(shown(a).contains("How to connect a USB camera"));
        tap(on_page(a, R.id.id_b_cancel));
        assertEquals("file:///android_asset/about_app.html", opened(a, App_Web_View.class).getDataString());

        usb_camera(a);
        assertEquals("USB Camera", ((ViewPager) a.findViewById(R.id.pager)).getAdapter().getPageTitle(0));
        assertTrue(shown(a).contains("USB Camera"));
        View label = on_page(a, R.id.section_label);
        assertFalse(label.isShown());
        assertTrue(on_page(a, R.id.camera_textureview).isShown());
        // Labels a camera's earlier state left on its page go when it reports working.
        a.change_page(0, "Stream unavailable#Check the camera#Enter password", -4, "USB Camera");
        assertTrue(label.isShown());
        a.update_controls(0);
        Host.run_for(300);
        assertFalse(label.isShown());
        // Zooming back out is offered only while zoomed in.
        View zoom_in = on_page(a, R.id.zoom_in), zoom_out = on_page(a, R.id.zoom_out);
        assertFalse(zoom_in.isShown());
        tap(zoom_out);
        tap(zoom_in);
        assertFalse(zoom_in.isShown());
    }

    /** Chooses the popup menu's item with that title through the popup's own listener. */
    static void choose(String title) throws Exception {
        PopupMenu p = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < p.getMenu().size(); i++)
            if (p.getMenu().getItem(i).getTitle().toString().equals(title)) shadowOf(p).getOnMenuItemClickListener().onMenuItemClick(p.getMenu().getItem(i));
        Host.run_for(300);
    }

    static List<String> titles(Menu m) {
        List<String> r = new ArrayList<>();
        for (int i = 0; i < m.size(); i++) r.add(m.getItem(i).getTitle().toString());
        return r;
    }

    @Test
    public void on_screen_menu_and_options_menu_open_each_screen() throws Exception {
        Host.grant_all();
        MainActivity a = start(null, false);
        until("menu button", () -> showing(a, R.id.im_menu), 5000);
        tap(on_page(a, R.id.im_menu));
        assertEquals(Arrays.asList("Settings", "Add camera by address", "Add phone camera", "Support", "Exit"), titles(ShadowPopupMenu.getLatestPopupMenu().getMenu()));
        choose("Settings");
        assertNotNull(opened(a, SettingsActivity.class));
        choose("Add camera by address");
        // The address field starts with the phone's subnet.
        assertEquals("Add camera by address", dialog().get(0));
        assertEquals("127.0.0.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.id_edit0)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        choose("Support");
        assertEquals("Support", dialog().get(0));
        ShadowDialog.getLatestDialog().dismiss();
        choose("Exit");
        assertTrue(dialog().contains("Close the app"));
        ShadowDialog.getLatestDialog().dismiss();
        choose("Add phone camera");
        until("phone camera page", () -> "Smartphone camera".equals(((ViewPager) a.findViewById(R.id.pager)).getAdapter().getPageTitle(0)), 8000);
        tap(on_page(a, R.id.im_menu));
        assertEquals("My files", titles(ShadowPopupMenu.getLatestPopupMenu().getMenu()).get(0));
        choose("My files");
        assertEquals("Smartphone camera", opened(a, MyFilesApp.class).getDataString());

        RoboMenu m = new RoboMenu(a);
        a.onCreateOptionsMenu(m);
        a.onPrepareOptionsMenu(m);
        assertEquals(Arrays.asList("Settings", "Add camera by address", "Remove phone camera", "Support", "Exit"), titles(m));
        a.onOptionsItemSelected(m.findItem(R.id.action_settings));
        assertNotNull(opened(a, SettingsActivity.class));
        a.onOptionsItemSelected(m.findItem(R.id.action_add_phone_camera));
        until("phone camera removed", () -> AClass.amount_ip_cams() == 0, 8000);
    }
}
