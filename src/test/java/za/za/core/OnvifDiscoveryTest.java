package za.za.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.TextureView;
import be.teletask.onvif.models.OnvifDevice;
import host.Host;
import host.HostScreen;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import standin.IpCamera;

/** ONVIF discovery and live view through ClassNat with the stand-in IP camera on loopback. */
@RunWith(RobolectricTestRunner.class)
public class OnvifDiscoveryTest {
	static final String STREAM = "rtsp://127.0.0.1:" + Host.CAMERA_STREAM_PORT + "/";
	ActivityController<MainActivity> app;
	MainActivity a;
	IpCamera cam;

	@Before
	public void start() throws Exception {
		Host.give_device();
		Host.grant_all();
		AClass.old_real_devices = null;
		AClass.me = null;
	}

	@After
	public void stop() {
		if (app != null) app.pause().stop().destroy();
		if (cam != null) cam.stop();
	}

	/** Starts the app with the camera login and password the user entered in its settings. */
	void open_app(String password) throws Exception {
		PreferenceManager.getDefaultSharedPreferences(Host.app()).edit()
				.putString("Camera login", "admin").putString("Camera password", password).commit();
		app = Robolectric.buildActivity(MainActivity.class).setup();
		a = app.get();
	}

	void wait_for(BooleanSupplier ok) throws Exception {
		for (int i = 0; i < 400 && !ok.getAsBoolean(); i++) {
			Host.run_for(100);
			Host.allow_permission_prompt(a);
			HostScreen.give_surfaces(a.getWindow().getDecorView());
		}
		assertTrue(ok.getAsBoolean());
	}

	static NewCamera cam0() {
		return AClass.me == null || AClass.me.all_cams_list.isEmpty() ? null : AClass.me.all_cams_list.get(0);
	}

	static PlaceholderFragment.My_camera_texture page() {
		return PlaceholderFragment.my_cam_texture.get(0);
	}

	@Test
	public void finds_the_camera_makes_its_page_and_rescans_every_9_seconds() throws Exception {
		cam = IpCamera.start(Host.CAMERA_HTTP_PORT, Host.CAMERA_STREAM_PORT, "admin", "secret");
		open_app("secret");
		wait_for(() -> AClass.counter_all_probes == 1 && cam0() != null);
		assertEquals(1, AClass.real_devices.size());
		OnvifDevice d = AClass.real_devices.get(0);
		assertEquals("STANDIN-" + Host.CAMERA_HTTP_PORT, d.serial);
		assertEquals(Arrays.asList(STREAM + "main", STREAM + "sub"), d.uri_mediaProfiles);
		assertEquals(1, AClass.amount_ip_cams());
		assertEquals("127.0.0.1", a.mViewPager.getAdapter().getPageTitle(0).toString());
		NewCamera c = cam0();
		wait_for(() -> c.running_ffmpeg);
		assertEquals(STREAM + "main", c.rtsp_uri);
		// the next round comes 9 s after this one began: not yet 2 s on, then once the clock is there
		Host.run_for(2000);
		assertEquals(1, AClass.counter_all_probes);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(V.PERIOD_repeat_DevicesFound_sec));
		wait_for(() -> AClass.counter_all_probes == 2);
		// the second round finds the same camera and leaves its page running
		assertSame(c, cam0());
		assertTrue(c.running_ffmpeg);
	}

	@Test
	public void camera_without_its_login_gets_a_page_whose_button_takes_the_login() throws Exception {
		cam = IpCamera.start(Host.CAMERA_HTTP_PORT, Host.CAMERA_STREAM_PORT, "admin", "secret");
		app = Robolectric.buildActivity(MainActivity.class).setup();
		a = app.get();
		wait_for(() -> AClass.me != null && !AClass.me.cur_devices.isEmpty());
		// the round waits for stream addresses that do not come, then collects what it has
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(V.WAITE_ALL_ONVIF_CAMS_GET_STREAMS_ms));
		wait_for(() -> cam0() != null && page().button_positive.isShown());
		assertEquals(NewCamera.STATUS_NO_AVAILABLE_STREAM, cam0().ok_draw_frame);
		assertEquals(a.getString(net.peltanex.usby4.R.string.Enter_password), page().button_positive.getText().toString().trim());

		page().button_positive.performClick();
		Host.run_for(200);
		app.pause().stop();
		ActivityController<Prefer_Dialog_Username> login = Robolectric.buildActivity(Prefer_Dialog_Username.class, shadowOf(a).getNextStartedActivity()).setup();
		for (String[] kv : new String[][] {{"Camera login", "admin"}, {"Camera password", "secret"}}) {
			EditTextPreference p = (EditTextPreference) login.get().findPreference(kv[0]);
			p.getOnPreferenceChangeListener().onPreferenceChange(p, kv[1]);
		}
		login.pause().stop().destroy();
		app.restart().resume();
		// the next round, 9 s on, gives the camera its stream and its picture
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(V.PERIOD_repeat_DevicesFound_sec));
		wait_for(() -> cam0() != null && cam0().ok_draw_frame == 1 && HostScreen.frames(page().texture_view) > 0);
		assertEquals(STREAM + "main", cam0().rtsp_uri);
		assertFalse(page().button_positive.isShown());

		// back from the login screen, closing the app stops the cameras again
		app.pause().stop().destroy();
		app = null;
		assertTrue(a.aclass.yes_destroy);
	}

	void drag(TextureView v, float... xs) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, xs[i], 200, 0));
		}
	}

	@Test
	public void live_view_draws_zooms_pans_and_reconnects() throws Exception {
		cam = IpCamera.start(Host.CAMERA_HTTP_PORT, Host.CAMERA_STREAM_PORT, null, null);
		open_app("");
		wait_for(() -> cam0() != null && cam0().ok_draw_frame == 1);
		TextureView tv = page().texture_view;
		int drawn = HostScreen.frames(tv);
		Host.run_for(1000);
		assertTrue(HostScreen.frames(tv) >= drawn + 3);

		My_multitouch m = cam0().multitouch;
		assertTrue(page().zoom_out.isShown());
		assertFalse(page().zoom_in.isShown());
		page().zoom_out.performClick();
		wait_for(() -> m.win_zoom > 1);
		assertEquals(640 * 100 / 115, m.win_width);
		assertTrue(page().zoom_in.isShown());
		int left = m.win_left;
		drag(tv, 200, 150, 100, 100);
		wait_for(() -> m.win_left > left);

		cam.stop();
		wait_for(() -> page().button_warning.isShown());
		assertTrue(page().button_warning.getText().toString().contains("Connection lost"));
		drawn = HostScreen.frames(tv);
		Host.run_for(1000);
		assertEquals(drawn, HostScreen.frames(tv));

		NewCamera lost = cam0();
		cam = IpCamera.start(Host.CAMERA_HTTP_PORT, Host.CAMERA_STREAM_PORT, null, null);
		// the next rescan retries the stream, the one after rebuilds the page; 9 s pass at once for each
		for (int i = 0; i < 2; i++) {
			int n = AClass.counter_all_probes;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(V.PERIOD_repeat_DevicesFound_sec));
			wait_for(() -> AClass.counter_all_probes > n);
		}
		wait_for(() -> cam0() != lost && cam0().ok_draw_frame == 1 && HostScreen.frames(page().texture_view) > 0);
		assertFalse(page().button_warning.isShown());
	}
}
