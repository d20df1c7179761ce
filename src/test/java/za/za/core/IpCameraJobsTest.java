package za.za.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import am.am.archive.CallDialog;
import am.am.archive.SettingsActivity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;
import host.Host;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import net.peltanex.usby4.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowPopupMenu;
import standin.IpCamera;

/** An RTSP camera added by address, the network finder with smart connect, and live sound, with the stand-in IP camera. */
@RunWith(RobolectricTestRunner.class)
public class IpCameraJobsTest {
	static final String CAM = "127.0.0.1:" + Host.CAMERA_STREAM_PORT;
	static final String OK = "Camera connected", BAD = "Could not connect to the camera";
	ActivityController<MainActivity> app;
	MainActivity a;
	IpCamera cam;

	@Before
	public void start() throws Exception {
		Host.give_device();
		Host.grant_all();
		// the user has switched ONVIF discovery off, so the camera comes only by its address
		prefs().edit().putBoolean("Use IP cameras", false).commit();
	}

	@After
	public void stop() {
		if (app != null) app.pause().stop().destroy();
		if (cam != null) cam.stop();
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(Host.app());
	}

	void open_app() throws Exception {
		app = Robolectric.buildActivity(MainActivity.class).setup();
		a = app.get();
		wait_for(() -> AClass.me != null && AClass.Onvif_probe_finished());
	}

	void wait_for(BooleanSupplier ok) throws Exception {
		for (int i = 0; i < 400 && !ok.getAsBoolean(); i++) {
			Host.run_for(100);
			Host.allow_permission_prompt(a);
		}
		assertTrue(ok.getAsBoolean());
	}

	static String title(Dialog d) {
		return ((TextView) d.findViewById(R.id.top_title)).getText().toString();
	}

	static String shown_title() {
		return CallDialog.me != null && CallDialog.me.dialog.isShowing() ? title(CallDialog.me.dialog) : "";
	}

	Dialog open_add_dialog() throws Exception {
		CallDialog.add_camera_dialog = null;
		a.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_non_onvif_camera));
		wait_for(() -> CallDialog.add_camera_dialog != null);
		return CallDialog.add_camera_dialog.dialog;
	}

	/** Types address and path into the add-camera dialog, taps Connect and returns the result dialog. */
	Dialog add_camera(String address, String path, Step while_connecting) throws Exception {
		Dialog d = open_add_dialog();
		((EditText) d.findViewById(R.id.id_edit0)).setText(address);
		((EditText) d.findViewById(R.id.id_edit1)).setText(path);
		d.findViewById(R.id.id_b_positive).performClick();
		if (while_connecting != null) while_connecting.run();
		wait_for(() -> shown_title().equals(OK) || shown_title().equals(BAD));
		return CallDialog.me.dialog;
	}

	interface Step {
		void run() throws Exception;
	}

	NewCamera cam0() {
		return AClass.me.all_cams_list.isEmpty() ? null : AClass.me.all_cams_list.get(0);
	}

	@Test
	public void adds_camera_by_rtsp_address_and_deletes_it_in_settings() throws Exception {
		cam = IpCamera.start(Host.CAMERA_HTTP_PORT, Host.CAMERA_STREAM_PORT, null, null);
		open_app();
		// the address field starts with the Wi-Fi subnet
		assertEquals("127.0.0.", ((EditText) open_add_dialog().findViewById(R.id.id_edit0)).getText().toString());
		CallDialog.add_camera_dialog.dialog.cancel();
		Host.run_for(300);
		Dialog r = add_camera(CAM, "main", null);
		assertEquals(OK, title(r));
		r.findViewById(R.id.id_b_negative).performClick();
		wait_for(() -> cam0() != null && cam0().running_ffmpeg);
		assertEquals(CAM, a.mViewPager.getAdapter().getPageTitle(0).toString());
		assertEquals("rtsp://" + CAM + "/main", cam0().rtsp_uri);

		a.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
		SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		Preference p = s.findPreference("Camera RTSP address");
		p.getOnPreferenceClickListener().onPreferenceClick(p);
		CallDialog.me.dialog.findViewById(R.id.id_green).performClick();
		wait_for(() -> shown_title().equals("Delete camera"));
		CallDialog.me.dialog.findViewById(R.id.id_b_positive).performClick();
		wait_for(() -> AClass.amount_ip_cams() == 0);
		assertTrue(s.isFinishing());
		assertEquals("", prefs().getString("my_stroka_all_serial", null));
	}

	@Test
	public void failed_trial_connection_reports_failure_and_saves_nothing() throws Exception {
		cam = IpCamera.start(Host.CAMERA_HTTP_PORT, Host.CAMERA_STREAM_PORT, null, null);
		open_app();
		// a path the camera does not serve, nor any of the usual stream paths tried after it
		Dialog r = add_camera(CAM, "wrong", null);
		assertEquals(BAD, title(r));
		r.findViewById(R.id.id_b_negative).performClick();
		Host.run_for(300);
		cam.stop();
		cam = null;
		// A camera that takes the connection and never answers: the setup blocks until its timeout,
		// and the watchdog, due 100 ms earlier, ends the trial as failed. The main clock is moved on
		// by the time the setup takes, as it passes on a phone.
		try (ServerSocket hung = new ServerSocket()) {
			hung.setReuseAddress(true);
			// the camera's port is free once its listening socket has closed
			for (int i = 0; !hung.isBound(); i++) {
				try {
					hung.bind(new InetSocketAddress("127.0.0.1", Host.CAMERA_STREAM_PORT));
				} catch (BindException e) {
					if (i == 50) throw e;
					Host.run_for(100);
				}
			}
			hung.setSoTimeout(100);
			r = add_camera(CAM, "main", () -> {
				for (int i = 0; i < 100; i++) {
					try {
						hung.accept();
						break;
					} catch (Exception e) {
						Host.run_for(100);
					}
				}
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(V.Ffmpeg_timeout_testing_msec));
			});
			assertEquals(BAD, title(r));
		}
		assertTrue(SettingsActivity.list_of_all_serials.isEmpty());
		assertEquals(0, AClass.amount_ip_cams());
	}

	@Test
	public void network_finder_lists_addresses_and_smart_connect_tries_each() throws Exception {
		open_app();
		Dialog d = open_add_dialog();
		wait_for(() -> AClass.all_ip_addr_list != null);
		d.findViewById(R.id.id_b_all_ip).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		Menu m = popup.getMenu();
		int n = AClass.all_ip_addr_list.size();
		// every other loopback host answers; the device's own address is left out
		assertEquals(252, n);
		assertEquals(n + 2, m.size());
		assertEquals("127.0.0.3", m.getItem(0).getTitle().toString());
		assertEquals("127.0.0.254", m.getItem(n - 1).getTitle().toString());
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(m.getItem(1));
		assertEquals("127.0.0.4", ((EditText) d.findViewById(R.id.id_edit0)).getText().toString());

		d.findViewById(R.id.id_b_smart).performClick();
		wait_for(() -> shown_title().equals("Smart connect"));
		CallDialog.me.dialog.findViewById(R.id.id_b_positive).performClick();
		// nothing here serves the usual RTSP port: the addresses are tried one by one and fail;
		// after three the user stops the run (a full pass over 252 addresses takes a minute)
		wait_for(() -> AClass.me.index_of_ip_addr_list >= 3);
		Dialog progress = CallDialog.wait_smart_connect_dialog.dialog;
		assertTrue(((TextView) progress.findViewById(R.id.my_comment)).getText().toString().startsWith("IP address:  127.0.0."));
		progress.findViewById(R.id.id_b_negative).performClick();
		wait_for(() -> shown_title().equals(BAD));
		assertTrue(AClass.me.index_of_ip_addr_list < n);
		assertEquals("Cameras connected:  0.", ((TextView) CallDialog.me.dialog.findViewById(R.id.my_comment)).getText().toString().trim());
	}

	@Test
	public void live_sound_plays_the_camera_sound_through_the_speaker_icon_at_the_gain_of_the_bar() throws Exception {
		cam = IpCamera.start(Host.CAMERA_HTTP_PORT, Host.CAMERA_STREAM_PORT, null, null);
		// a camera added earlier; the user had switched live sound off
		prefs().edit().putString("my_stroka_all_serial", "#rtsp://" + CAM + "/main").putBoolean("Live sound", false).commit();
		AtomicReference<AudioTrack> track = new AtomicReference<>();
		AtomicReference<AudioFormat> format = new AtomicReference<>();
		AtomicInteger loudest = new AtomicInteger();
		ShadowAudioTrack.addAudioDataListener((t, b, f) -> {
			track.set(t);
			format.set(f);
			for (int i = 0; i + 1 < b.length; i += 2) loudest.accumulateAndGet((short) (b[i] & 255 | b[i + 1] << 8), Math::max);
		});
		open_app();
		wait_for(() -> cam0() != null && cam0().running_ffmpeg && PlaceholderFragment.my_cam_texture.get(0).image_louder.isShown());
		PlaceholderFragment.My_camera_texture page = PlaceholderFragment.my_cam_texture.get(0);
		assertEquals(R.drawable.louder50_no, shadowOf(page.image_louder.getDrawable()).getCreatedFromResId());
		assertFalse(page.my_louder_seek.isShown());
		page.image_louder.performClick();
		assertTrue(page.my_louder_seek.isShown());
		// the camera's tone (peak 8000) as it came, the bar at 0 giving gain 1
		wait_for(() -> loudest.get() == 8000);
		assertEquals(8000, format.get().getSampleRate());
		assertEquals(AudioFormat.CHANNEL_OUT_MONO, format.get().getChannelMask());
		assertEquals(AudioFormat.ENCODING_PCM_16BIT, format.get().getEncoding());

		// the finger put down and lifted a tenth along the bar
		SeekBar bar = page.my_louder_seek;
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 10f;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 0, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 0, 0));
		assertEquals(10, bar.getProgress());
		int gain = SettingsActivity.get_cur_Gain_Amplitue_from_position(10, 100);
		wait_for(() -> loudest.get() == 8000 * gain / V.Gain_Amplitue_Factor);
		assertEquals(10, prefs().getInt("louder_seek_position", 0));

		page.image_louder.performClick();
		assertFalse(page.my_louder_seek.isShown());
		wait_for(() -> track.get().getPlayState() == AudioTrack.PLAYSTATE_STOPPED);
		assertFalse(prefs().getBoolean("Live sound", true));
	}
}
