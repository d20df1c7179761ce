package za.za.core;

import static org.junit.Assert.*;
import static za.za.core.StartAndMenusTest.*;

import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import host.Host;
import net.peltanex.usby4.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import standin.IpCamera;

/** What the screen shows with more than one kind of camera, or after a failed add. */
@RunWith(RobolectricTestRunner.class)
public class MixedCamerasScreenTest {
    IpCamera cam;

    @After
    public void stop() {
        close();
        if (cam != null) cam.stop();
    }

    @Test
    public void a_camera_menu_item_added_after_cameras_change_opens_its_own_page() throws Exception {
        cam = IpCamera.start(Host.CAMERA_HTTP_PORT, Host.CAMERA_STREAM_PORT, null, null);
        Host.grant_all();
        MainActivity a = start(null, true);
        until("IP camera", () -> AClass.amount_ip_cams() == 1, 20000);
        Host.plug_usb_camera();
        until("USB camera", () -> AClass.amount_ip_cams() == 2, 15000);
        RoboMenu m = new RoboMenu(a);
        a.onCreateOptionsMenu(m);
        a.onPrepareOptionsMenu(m);
        a.onOptionsItemSelected(m.findItem(R.id.action_add_phone_camera));
        until("phone camera", () -> AClass.amount_ip_cams() == 3, 8000);
        a.onPrepareOptionsMenu(m);
        // The cameras are now USB, phone, IP; the phone camera's new item opens page 1.
        MenuItem phone = m.getItem(m.size() - 1);
        assertEquals("Smartphone camera", phone.getTitle().toString());
        ((RoboMenuItem) phone).click();
        ViewPager pager = a.findViewById(R.id.pager);
        until("phone page", () -> pager.getCurrentItem() == 1, 3000);
        assertEquals("Smartphone camera", pager.getAdapter().getPageTitle(1));
    }

    @Test
    public void info_about_adding_a_camera_shows_no_null() throws Exception {
        Host.grant_all();
        MainActivity a = start(null, false);
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_non_onvif_camera));
        Host.run_for(300);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.id_edit0)).setText("127.0.0.1:1");
        press(R.id.id_b_positive);
        until("result", () -> dialog().contains("Could not connect to the camera"), 20000);
        // The result's icon opens an info dialog that has no message of its own: it shows none.
        press(R.id.image_setup);
        assertEquals("", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.my_comment)).getText().toString());
    }
}
