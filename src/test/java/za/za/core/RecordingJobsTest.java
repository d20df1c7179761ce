package za.za.core;

import static host.HostUsb.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import am.am.archive.Externalstorage;
import am.am.archive.MyFilesApp;
import am.am.cloud.MyCloud;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import host.Host;
import host.HostUsb;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.peltanex.usby4.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import standin.IpCamera;

/** Motion, recording, photos and the low-space cleaner, on the stand-in USB camera's page (recording also on the IP camera's, with its sound). */
@RunWith(RobolectricTestRunner.class)
public class RecordingJobsTest {
	/** What the microphone hears: a byte no test picture holds, so it can be found in the file. */
	static final byte SOUND = 0x5A;
	ActivityController<MainActivity> app;
	MainActivity a;
	File dir;

	@Before
	public void device() {
		HostUsb.microphone(SOUND);
	}

	@After
	public void close() {
		if (app != null) app.pause().stop().destroy();
	}

	void open() throws Exception {
		app = HostUsb.start_with_usb_camera();
		a = app.get();
		until(() -> cam().cn_all_frames > 5, 5000);
		dir = new File(V.sd_folder_nonpublic, NewCamera.get_sub_folder_for_camera(a, cam().serial));
	}

	static NewCamera cam() {
		return AClass.me.all_cams_list.get(0);
	}

	File[] files(String ext) {
		return files(dir, ext);
	}

	/** The recordings in dir with that extension, by name; a photo's temporary file (named in ms, without "___") is left out. */
	static File[] files(File dir, String ext) {
		File[] f = dir.listFiles((d, n) -> n.endsWith(ext) && n.contains(V.propusk_beetw_time_and_duration));
		if (f == null) return new File[0];
		Arrays.sort(f);
		return f;
	}

	void click(int id) {
		a.findViewById(id).performClick();
	}

	/** The camera's record mode as the settings screen sets it: 0 on motion, 1 always, 2 by the button. */
	void record_mode(int mode) {
		MyCloud.get_cloud_from_list(cam().serial, true).videorecord_mode = mode;
	}

	static boolean has_sound(File f) throws Exception {
		byte[] b = Files.readAllBytes(f.toPath());
		for (int i = 0, run = 0; i < b.length; i++) if ((run = b[i] == SOUND ? run + 1 : 0) == 256) return true;
		return false;
	}

	/** True when f holds the bytes of part, in order (the test encoders pass the sound through unchanged). */
	static boolean holds(File f, byte[] part) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1).contains(new String(part, StandardCharsets.ISO_8859_1));
	}

	/** Records by the page's record button for about ms milliseconds. */
	void record(long ms) throws Exception {
		click(R.id.videorecord);
		until(() -> cam().now_writing, 3000);
		Host.run_for(ms);
		click(R.id.videorecord);
	}

	@Test
	public void record_button_leaves_an_mp4_with_sound_the_archive_lists_and_photo_button_a_jpg() throws Exception {
		open();
		Time begun = new Time();
		begun.setToNow();
		record(2500);
		File[] mp4 = files(".mp4");
		assertEquals(1, mp4.length);
		Matcher name = Pattern.compile("\\d{4}-\\d\\d-\\d\\d  (\\d\\d)h (\\d\\d)m (\\d\\d)s___\\d+sec\\.mp4").matcher(mp4[0].getName());
		assertTrue(mp4[0].getName(), name.matches());
		// Named by the time it began, not the time it stopped.
		int named = Integer.parseInt(name.group(1)) * 3600 + Integer.parseInt(name.group(2)) * 60 + Integer.parseInt(name.group(3));
		assertTrue(mp4[0].getName(), named - (begun.hour * 3600 + begun.minute * 60 + begun.second) <= 1);
		assertTrue(has_sound(mp4[0]));

		click(R.id.im_files);
		until(() -> shadowOf(a).peekNextStartedActivity() != null, 3000);
		MyFilesApp files = Robolectric.buildActivity(MyFilesApp.class, shadowOf(a).getNextStartedActivity()).setup().get();
		ListView list = files.findViewById(R.id.id_ListView);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 3000);

		click(R.id.im_photo);
		until(() -> files(".jpg").length == 1, 3000);
		assertTrue(files(".jpg")[0].getName().matches("\\d{4}-\\d\\d-\\d\\d  \\d\\dh \\d\\dm \\d\\ds___1sec\\.jpg"));
	}

	@Test
	public void an_ip_camera_with_sound_records_its_own_sound_not_the_microphone() throws Exception {
		IpCamera ip = IpCamera.start(Host.CAMERA_HTTP_PORT, Host.CAMERA_STREAM_PORT, null, null);
		try {
			Host.give_device();
			Host.grant_all();
			PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putBoolean(Host.app().getString(R.string.use_ip_cams), false)
					.putString("my_stroka_all_serial", "#rtsp://127.0.0.1:" + Host.CAMERA_STREAM_PORT + "/main").commit();
			app = Robolectric.buildActivity(MainActivity.class).setup();
			a = app.get();
			until(() -> AClass.me != null && AClass.amount_ip_cams() == 1, 15000);
			record_mode(2); // an IP camera starts recording on motion
			until(() -> cam().cn_all_frames > 5, 5000);
			dir = new File(V.sd_folder_nonpublic, NewCamera.get_sub_folder_for_camera(a, cam().serial));
			record(1500);
			File mp4 = files(".mp4")[0];
			assertFalse(has_sound(mp4));
			// the last sound packet the app took from the camera (the stand-in sends the same tone in each)
			assertTrue(holds(mp4, cam().audio_data));
		} finally {
			ip.stop();
		}
	}

	@Test
	public void always_mode_splits_files_by_length_and_the_schedule_takes_photos() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(Host.app()).edit()
				.putInt(Host.app().getString(R.string.schedule), 2).commit();
		open();
		// The schedule is switched on in Settings while the camera runs.
		V.enable_schedule = true;
		V.Max_long_video_file_sec = 1;
		record_mode(1);
		until(() -> files(".mp4").length >= 2 && files(".jpg").length >= 2, 10000);
	}

	@Test
	public void motion_shows_its_rectangles_and_starts_recording() throws Exception {
		open();
		record_mode(0);
		View motion = a.findViewById(R.id.id_detector);
		until(() -> motion.getVisibility() == View.VISIBLE && cam().now_writing, 8000);
		ViewGroup picture = a.findViewById(R.id.my_camera_view_layout);
		int views = picture.getChildCount();
		motion.performClick();
		assertTrue(V.show_motion);
		until(() -> picture.getChildCount() > views, 5000);
	}

	@Test
	public void low_space_deletes_the_oldest_recordings_and_shows_the_badge() throws Exception {
		open();
		dir.mkdirs();
		for (int d = 1; d <= 4; d++) new File(dir, "2001-01-0" + d + "  10h 00m 00s___60sec.mp4").createNewFile();
		View badge = a.findViewById(R.id.id_cn_records_deleted);
		record(1000);
		Host.run_for(500);
		assertEquals(5, files(".mp4").length);
		assertNotEquals(View.VISIBLE, badge.getVisibility());

		HostUsb.disk_free_blocks(100);
		record(1000);
		until(() -> badge.getVisibility() == View.VISIBLE, 3000);
		File[] left = files(".mp4");
		assertEquals(3, left.length);
		assertTrue(left[0].getName().startsWith("2001-01-04"));
		assertFalse(left[1].getName().startsWith("2001"));
	}

	@Test
	public void free_space_of_a_picked_folder_that_cannot_be_opened_is_unknown_so_nothing_is_deleted() {
		// the card with the picked folder is gone: its free space can't be read
		Externalstorage.sd_card_uri = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AMovies");
		try {
			assertEquals(-1, SpaceCleanerClass.get_free_mem(Host.app(), null, 1));
		} finally {
			Externalstorage.sd_card_uri = null;
		}
	}
}
