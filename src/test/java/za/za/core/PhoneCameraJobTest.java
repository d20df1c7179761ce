package za.za.core;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import am.am.archive.CallDialog;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;
import host.Host;
import host.HostCamera;
import host.HostUsb;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Set;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;
import net.peltanex.usby4.R;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPopupMenu;

/** The phone camera through CameraService (camera2) and AndroidCamera; HostCamera is its sensor. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostCamera.class, HostCamera.Sensor.class, HostCamera.Picture.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PhoneCameraJobTest {
    MainActivity a;

    @Before
    public void start() throws Exception {
        // Each test starts its own app; the first ends with its phone camera removed, and its AClass is forgotten here.
        AClass.me = null;
        HostCamera.clear();
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putBoolean(Host.app().getString(R.string.use_ip_cams), false).commit();
        Host.give_device();
        Host.grant_all();
    }

    void open_app() throws Exception {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        wait_for(() -> a.findViewById(R.id.pager) != null);
    }

    void wait_for(BooleanSupplier ok) throws Exception {
        for (int i = 0; i < 300 && !ok.getAsBoolean(); i++) {
            Host.run_for(100);
            Host.allow_permission_prompt(a);
        }
        assertTrue(ok.getAsBoolean());
    }

    NewCamera phone_cam() {
        for (NewCamera c : AClass.me.all_cams_list) if (c.it_android_camera) return c;
        return null;
    }

    String frames_reach_app(String id) throws Exception {
        NewCamera c = phone_cam();
        int before = c.cn_all_frames;
        for (int i = 0; i < 5; i++) {
            HostCamera.frame(id);
            Host.run_for(100);
        }
        assertTrue(c.cn_all_frames > before);
        return c.cur_width_frame + "x" + c.cur_height_frame;
    }

    @Test
    public void add_switch_hd_gate_remove() throws Exception {
        open_app();
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_phone_camera));
        wait_for(() -> HostCamera.streaming().contains("0"));
        PlaceholderFragment.My_camera_texture page = PlaceholderFragment.my_cam_texture.get(phone_cam().camindex);
        wait_for(() -> page.im_face.getVisibility() == View.VISIBLE);
        assertEquals("1280x720", frames_reach_app("0"));

        page.im_face.performClick();
        wait_for(() -> HostCamera.streaming().equals(Set.of("1")));
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(a).getInt(a.getString(R.string.android_camera_list), 0));
        frames_reach_app("1");

        // HD in the free version: the phone camera sits on page 0, and the dialog offers the purchase.
        assertEquals(0, phone_cam().camindex);
        page.im_hd_video.performClick();
        Button offer = (Button) CallDialog.me.dialog.findViewById(R.id.id_b_positive);
        assertEquals(a.getString(R.string.available_in_premium), offer.getText().toString());
        offer.performClick();
        wait_for(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(ApBuy.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, V.HD_capture_phone);

        // Removed through the on-screen menu, whose item now offers to delete it.
        a.findViewById(R.id.im_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = menu.getMenu().findItem(14);
        assertEquals(a.getString(R.string.delete_phone_camera), item.getTitle().toString());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
        wait_for(() -> phone_cam() == null && HostCamera.streaming().isEmpty());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(a).getBoolean("Smartphone camera", true));
    }

    @Test
    public void hd_back_to_normal_restarts_camera_in_720() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putBoolean("Smartphone camera", true)
                .putInt(Host.app().getString(R.string.HD_capture_phone), 1).commit();
        open_app();
        wait_for(() -> HostCamera.streaming().contains("0"));
        assertEquals("1900x1000", frames_reach_app("0"));
        PlaceholderFragment.my_cam_texture.get(phone_cam().camindex).im_hd_video.performClick();
        Button change = (Button) CallDialog.me.dialog.findViewById(R.id.id_b_positive);
        assertEquals(a.getString(R.string.change_quality_video), change.getText().toString());
        change.performClick();
        wait_for(() -> phone_cam() != null && phone_cam().cur_width_frame == 1280);
        assertEquals(0, V.HD_capture_phone);
        assertEquals("1280x720", frames_reach_app("0"));
    }

    /** The sensor's pictures reach the files: its motion starts a recording that holds them and the microphone's sound; a photo is the picture. */
    @Test
    public void motion_records_the_pictures_and_a_photo_holds_one() throws Exception {
        HostUsb.microphone(RecordingJobsTest.SOUND);
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putBoolean("Smartphone camera", true).commit();
        open_app();
        wait_for(() -> HostCamera.streaming().contains("0"));
        File dir = new File(V.sd_folder_nonpublic, NewCamera.get_sub_folder_for_camera(a, phone_cam().serial));
        V.Max_long_video_file_sec = 1;
        for (int i = 0; i < 100 && (RecordingJobsTest.files(dir, ".mp4").length < 2 || RecordingJobsTest.files(dir, ".jpg").length == 0); i++) {
            if (i == 10) a.findViewById(R.id.im_photo).performClick();
            HostCamera.frame("0");
            Host.run_for(100);
        }
        File mp4 = RecordingJobsTest.files(dir, ".mp4")[0];
        assertTrue(RecordingJobsTest.has_sound(mp4));
        // The ramp stands in the video, turned a quarter as the app records in portrait: a row is a column read upwards.
        byte[] row = new byte[64];
        for (int i = 0; i < 64; i++) row[i] = (byte) (63 - i);
        assertTrue(new String(Files.readAllBytes(mp4.toPath()), ISO_8859_1).contains(new String(row, ISO_8859_1)));

        BufferedImage photo = ImageIO.read(RecordingJobsTest.files(dir, ".jpg")[0]);
        assertEquals("1280x720", photo.getWidth() + "x" + photo.getHeight());
        for (int x = 8; x < 248; x += 16) assertEquals(x, photo.getRGB(x, 0) & 0xff, 3);
    }
}
