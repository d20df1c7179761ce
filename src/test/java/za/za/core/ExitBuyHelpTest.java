package za.za.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static za.za.core.StartAndMenusTest.*;

import am.am.archive.App_Web_View;
import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import host.Host;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import net.peltanex.usby4.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** Exit, rate, buy and support; help pages and web links. */
@RunWith(RobolectricTestRunner.class)
public class ExitBuyHelpTest {
    @After
    public void stop() {
        close();
    }

    /** Opens the screen an intent the app started names, as the system does, and returns the page its web view loaded. */
    static String web_page(Intent i) throws Exception {
        Activity w = Robolectric.buildActivity(App_Web_View.class, i).setup().get();
        return shadowOf((WebView) w.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    /** Addresses the app opened in a browser, the latest first. */
    static List<String> links(Activity a) {
        List<String> r = new ArrayList<>();
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; )
            if (Intent.ACTION_VIEW.equals(i.getAction())) r.add(i.getDataString());
        return r;
    }

    @Test
    public void exit_dialog_offers_help_and_closes_the_app() throws Exception {
        Host.grant_all();
        MainActivity a = start(null, false);
        a.onBackPressed();
        Host.run_for(300);
        assertEquals("Exit", dialog().get(0));
        press(R.id.id_green);
        assertEquals("file:///android_asset/about_app.html", web_page(opened(a, App_Web_View.class)));
        a.onBackPressed();
        Host.run_for(300);
        assertEquals("Close the app", dialog().get(dialog().size() - 1));
        press(R.id.id_b_positive);
        assertTrue(a.isFinishing());
    }

    @Test
    public void buying_from_support_asks_a_rating_first_and_then_opens_the_store_once() throws Exception {
        Host.grant_all();
        MainActivity a = start(null, false);
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_support));
        Host.run_for(300);
        assertEquals("Buy premium", dialog().get(dialog().size() - 1));
        press(R.id.id_b_positive);
        // Play's review flow fails here, so the app asks for a rating itself.
        until("rate dialog", () -> dialog().contains("Rate the app"), 5000);
        press(R.id.id_b_positive);
        Host.run_for(300);
        // Latest first: the continuation (the Pro app's page) once, after the rating page.
        assertEquals(Arrays.asList("https://play.google.com/store/apps/details?id=net.peltanex.usby5",
                "https://play.google.com/store/apps/details?id=net.peltanex.usby4"), links(a));
        assertTrue(V.flag_show_review_goog_market);
    }

    @Test
    public void trial_end_on_a_camera_opens_the_buy_screen() throws Exception {
        Host.grant_all();
        // The user has used the USB camera for 33 minutes before.
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putInt(Host.app().getString(R.string.camera_0_duration), 1980).commit();
        MainActivity a = start(null, false);
        usb_camera(a);
        until("trial over", () -> String.join(" ", shown(a)).contains("The free trial is over."), 10000);
        Intent buy = opened(a, ApBuy.class);
        assertNull(buy.getData());
        ApBuy b = Robolectric.buildActivity(ApBuy.class, buy).setup().get();
        assertEquals("Buy premium", dialog().get(0));
        assertTrue(dialog().get(1).contains("\"USB camera Pro\""));
        press(R.id.id_b_negative);
        assertTrue(b.isFinishing());
    }

    @Test
    public void failed_usb_connection_opens_usb_help_with_its_page() throws Exception {
        Host.grant_all();
        MainActivity a = start(null, false);
        usb_camera(a);
        // What AClass posts when a USB camera's trial connection fails: page -1.
        a.aclass.postmes(8, -2, -1, 0, 0, null, "", 0, null);
        Host.run_for(600);
        Intent help = opened(a, ApBuy.class);
        assertEquals("USB camera help", help.getDataString());
        ApBuy b = Robolectric.buildActivity(ApBuy.class, help).setup().get();
        assertEquals(Arrays.asList("USB camera help", "Help"), Arrays.asList(dialog().get(0), dialog().get(dialog().size() - 1)));
        press(R.id.id_b_positive);
        // Its Help opens the about page, which the app's assets hold.
        assertEquals("file:///android_asset/about_app.html", web_page(opened(b, App_Web_View.class)));
        try (InputStream page = Host.app().getAssets().open("about_app.html")) {
            assertTrue(page.read() > 0);
        }
    }

    @Test
    public void help_pages_and_web_links_show_in_the_web_view() throws Exception {
        Host.grant_all();
        MainActivity a = start(null, false);
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_non_onvif_camera));
        Host.run_for(300);
        // the add-camera dialog's icon opens its help page, which the app's assets hold
        press(R.id.image_setup);
        assertEquals("file:///android_asset/add_camera.html", web_page(opened(a, App_Web_View.class)));
        try (InputStream page = Host.app().getAssets().open("add_camera.html")) {
            assertTrue(page.read() > 0);
        }
        ShadowDialog.getLatestDialog().dismiss();
        // the support dialog's Website button opens the support site in the same screen
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_support));
        Host.run_for(300);
        press(R.id.id_green);
        assertEquals("https://support-page.example/", web_page(opened(a, App_Web_View.class)));
    }
}
