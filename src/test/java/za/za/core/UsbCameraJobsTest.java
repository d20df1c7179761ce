package za.za.core;

import static host.HostUsb.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import am.am.archive.SettingsActivity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import com.serenegiant.usb.UVCCamera;
import host.Host;
import host.HostUsb;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import net.peltanex.usby4.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** The stand-in USB camera's page, its resolution popup, picture settings and unplugging. */
@RunWith(RobolectricTestRunner.class)
public class UsbCameraJobsTest {
	ActivityController<MainActivity> app;

	@After
	public void close() {
		if (app != null) app.pause().stop().destroy();
	}

	static NewCamera cam() {
		return AClass.me.all_cams_list.get(0);
	}

	/** Picks the item titled res from the popup the last click opened, through the popup's own listener. */
	static void pick(int res) {
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		String title = Host.app().getString(res);
		for (int i = 0; i < popup.getMenu().size(); i++) {
			MenuItem item = popup.getMenu().getItem(i);
			if (title.contentEquals(item.getTitle())) shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
		}
	}

	/** A finger lifted from a slider set to progress. */
	static void slide(View root, int id, int progress) {
		android.widget.SeekBar s = root.findViewById(id);
		s.setProgress(progress);
		s.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	int luma() {
		NewCamera c = cam();
		return c.yuy2_mBuffer[(c.cur_height_frame - 1) * c.cur_width_frame * 2] & 0xff;
	}

	@Test
	public void usb_camera_page_resolution_picture_settings_and_unplug() throws Exception {
		app = HostUsb.start_with_usb_camera();
		MainActivity a = app.get();
		assertEquals("USB Camera", a.mViewPager.getAdapter().getPageTitle(0));
		until(() -> cam().cn_all_frames > 10, 5000);
		assertEquals(640, cam().cur_width_frame);

		// a photo is a JPEG of the picture: its size, its mid-grey background
		a.findViewById(R.id.im_photo).performClick();
		File dir = new File(V.sd_folder_nonpublic, NewCamera.get_sub_folder_for_camera(a, cam().serial));
		until(() -> dir.list() != null && dir.list().length == 1, 3000);
		BufferedImage photo = ImageIO.read(dir.listFiles()[0]);
		assertEquals("640x480", photo.getWidth() + "x" + photo.getHeight());
		assertEquals(128, photo.getRGB(630, 470) & 0xff, 3);

		// low resolution: the camera is reconnected at 320x240
		a.findViewById(R.id.id_hd_resolution).performClick();
		pick(R.string.low_resolution);
		until(() -> AClass.amount_ip_cams() == 1 && cam().cur_width_frame == 320 && cam().cn_all_frames > 5, 15000);
		assertEquals(240, cam().cur_height_frame);

		// HD sits behind the premium gate: its dialog offers the buy screen, the size stays
		a.findViewById(R.id.id_hd_resolution).performClick();
		pick(R.string.hd_resolution);
		Host.run_for(300);
		ShadowDialog.getLatestDialog().findViewById(R.id.id_b_positive).performClick();
		until(() -> { android.content.Intent i = shadowOf(Host.app()).peekNextStartedActivity();
			return i != null && i.getComponent().getClassName().equals(ApBuy.class.getName()); }, 3000);
		Host.run_for(2500);
		assertEquals(320, cam().cur_width_frame);

		// saturation, sharpness, hue: the sliders are kept; RESET brings them back to the middle
		a.findViewById(R.id.id_hd_resolution).performClick();
		pick(R.string.satur_brit_hue);
		View dlg = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		slide(dlg, R.id.seek_saturation, 80);
		slide(dlg, R.id.seek_hue, 20);
		assertEquals(80, SettingsActivity.Read_int(null, a.getString(R.string.Saturation), 0));
		assertEquals(20, SettingsActivity.Read_int(null, a.getString(R.string.Hue), 0));
		dlg.findViewById(R.id.id_b_positive).performClick();
		assertEquals(50, SettingsActivity.Read_int(null, a.getString(R.string.Saturation), 0));

		// brightness curve: the picture gets brighter, its slider shows and moves the curve
		View seek = a.findViewById(R.id.my_louder_seek);
		assertNotEquals(View.VISIBLE, seek.getVisibility());
		a.findViewById(R.id.image_louder).performClick();
		assertEquals(View.VISIBLE, seek.getVisibility());
		until(() -> luma() > 150, 3000);
		int bright = luma();
		slide(a.getWindow().getDecorView(), R.id.my_louder_seek, 95);
		until(() -> luma() != bright && luma() > 128, 3000);

		// unplugged: the page goes, the empty page asks for a camera
		Host.unplug_usb_camera(HostUsb.usb);
		until(() -> AClass.amount_ip_cams() == 0, 5000);
		Host.run_for(500);
		assertEquals(1, a.mViewPager.getAdapter().getCount());
		assertEquals(a.getString(R.string.connect_ip_usb_camera), a.mViewPager.getAdapter().getPageTitle(0));
	}

	/** A camera that refuses the size nearest to the wanted one is opened at the next listed size, width first. */
	@Test
	public void a_refused_size_falls_to_the_next_listed_size() throws Exception {
		V.HD_capture = 1;
		UVCCamera refusing = new UVCCamera() {
			@Override
			public void setPreviewSize(int w, int h, int format, float bandwidth) {
				if (w == 1280 || !mSupportedSize.contains("\"" + w + "x" + h + "\"")) throw new IllegalArgumentException("refused");
				setframe_size(w, h);
			}
		};
		refusing.open(null);
		NewCamera c = new NewCamera(null, Host.app());
		c.set_usb_cam(refusing);
		c.start_netcam("/dev/bus/usb/001/002", "USB Camera", 0, null, 1);
		c.my_run();
		assertEquals(1920, c.cur_width_frame);
		assertEquals(1080, c.cur_height_frame);
	}
}
