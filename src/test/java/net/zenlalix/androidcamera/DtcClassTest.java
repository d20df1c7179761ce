package net.zenlalix.androidcamera;

import static org.junit.Assert.assertEquals;

import host.Host;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The motion detector: a block moving over a grey picture is reported, a still picture is not. */
@RunWith(RobolectricTestRunner.class)
public class DtcClassTest {
	static final int W = 320, H = 240;

	static byte[] frame(int block_x) {
		byte[] f = new byte[W * H];
		java.util.Arrays.fill(f, (byte) 100);
		if (block_x >= 0)
			for (int y = 80; y < 160; y++) for (int x = block_x; x < block_x + 40; x++) f[y * W + x] = (byte) 230;
		return f;
	}

	int run(int step, int smartness) throws Exception {
		DtcClass dtc = new DtcClass(Host.app(), W, H, 6, smartness, null);
		int found = 0;
		for (int i = 0; i < 6; i++) {
			dtc.push_new_bw_frame(frame(40 + i * step));
			found = Math.max(found, dtc.motion_detected);
			Thread.sleep(120);
		}
		dtc.Free_detector();
		return found;
	}

	@Test
	public void moving_block_is_reported_still_picture_is_not() throws Exception {
		assertEquals(1, run(6, 0));
		assertEquals(0, run(0, 0));
	}

	@Test
	public void a_smarter_detector_waits_longer_before_it_reports() throws Exception {
		// smartness 3 wants 2.4 s of motion; these frames last well under a second
		assertEquals(0, run(6, 3));
	}
}
