// Stand-in for the UVCCamera library's UVCCamera (a USB camera device with native code); not the real one.
// No device I/O and no native code: it offers YUY2 sizes only and makes a moving test picture
// (mid-grey background, a bright block sweeping left to right, the frame number in the top left corner).
package com.serenegiant.usb;

import android.hardware.usb.UsbDevice;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class UVCCamera {
	public static final int FRAME_FORMAT_YUYV = 0;
	public static final int FRAME_FORMAT_MJPEG = 1;
	// UVC descriptor types used in mSupportedSize: 4 uncompressed (YUY2), 6 MJPEG
	static final int TYPE_YUY2 = 4, TYPE_MJPEG = 6;
	static final String SUPPORTED_SIZES = "{\"formats\":[{\"index\":1,\"type\":4,\"default\":2,\"size\":[\"320x240\",\"640x480\",\"1280x720\",\"1920x1080\"]}]}";
	static final int FRAME_MS = 1000 / 15;
	// 3x5 digits, top row in bits 14..12
	static final int[] FONT = {0x7B6F, 0x2C97, 0x73E7, 0x73CF, 0x5BC9, 0x79CF, 0x79EF, 0x7249, 0x7BEF, 0x7BCF};

	public static int was_Loaded = 0;

	USBMonitor.UsbControlBlock mCtrlBlock;
	public String mSupportedSize;
	private final Object mSync = new Object();
	private int width = 640, height = 480;
	private int transfer_param;
	private int saturation, sharpness, hue;
	private boolean capturing;
	private long frame_counter, next_frame_ms;
	private byte[] frame;

	public static void load_usb_japan_Ifneed() {
		was_Loaded = 1;
	}

	public UVCCamera() {
	}

	public void open(USBMonitor.UsbControlBlock ctrlBlock) {
		mCtrlBlock = ctrlBlock;
		mSupportedSize = SUPPORTED_SIZES;
	}

	// Stops capture; the camera keeps its device, so it can be started again (the app reuses it after a stop).
	public void close() {
		stopCapture();
	}

	public void destroy() {
		close();
		mCtrlBlock = null;
	}

	public UsbDevice getDevice() {
		return mCtrlBlock != null ? mCtrlBlock.getDevice() : null;
	}

	public String getDeviceName() {
		return mCtrlBlock != null ? mCtrlBlock.getDeviceName() : null;
	}

	public void setPreviewSize(int w, int h, int frameFormat, float bandwidth) {
		boolean offered = false;
		for (String s : SUPPORTED_SIZES.split("\"")) if (s.equals(w + "x" + h)) offered = true;
		if (mCtrlBlock == null || frameFormat != FRAME_FORMAT_YUYV || !offered)
			throw new IllegalArgumentException("size not supported: " + w + "x" + h + " format " + frameFormat);
		setframe_size(w, h);
	}

	public void updateCameraParams() {
	}

	public void setSaturation(int v) { saturation = v; }
	public void setSharpness(int v) { sharpness = v; }
	public void setHue(int v) { hue = v; }

	public String my_setSharpnessMax() {
		sharpness = 100;
		return "Sharpness " + sharpness;
	}

	public void MyTransferParamSet(int param) {
		transfer_param = param;
	}

	public void setframe_size(int w, int h) {
		synchronized (mSync) {
			width = w;
			height = h;
			frame = null;
		}
	}

	public void My_Start_Capture() {
		synchronized (mSync) {
			capturing = mCtrlBlock != null;
			next_frame_ms = System.currentTimeMillis();
		}
	}

	public void stopCapture() {
		synchronized (mSync) {
			capturing = false;
			mSync.notifyAll();
		}
	}

	// Waits for the next frame time (15 fps), draws the frame, copies YUY2 (w*h*2 bytes) into buf.
	public int MyFrameCapture(byte[] buf) {
		synchronized (mSync) {
			long wait = next_frame_ms - System.currentTimeMillis();
			if (capturing && wait > 0) {
				try { mSync.wait(wait); } catch (InterruptedException e) { Thread.currentThread().interrupt(); return 0; }
			}
			if (!capturing) return 0;
			next_frame_ms = Math.max(next_frame_ms + FRAME_MS, System.currentTimeMillis());
			draw_frame();
			System.arraycopy(frame, 0, buf, 0, frame.length);
			return frame.length;
		}
	}

	private void draw_frame() {
		int w = width, h = height;
		if (frame == null) frame = new byte[w * h * 2];
		for (int i = 0; i < frame.length; i++) frame[i] = (byte) 128;
		// bright block, w/8 x h/4, one step of w/60 per frame
		int bw = (w / 8) & ~1, bh = h / 4, x0 = (int) ((frame_counter * (w / 60)) % (w - bw)) & ~1, y0 = (h - bh) / 2;
		for (int y = y0; y < y0 + bh; y++) {
			for (int x = x0; x < x0 + bw; x += 2) {
				int p = (y * w + x) * 2;
				frame[p] = (byte) 220; frame[p + 1] = (byte) 100; frame[p + 2] = (byte) 220; frame[p + 3] = (byte) 170;
			}
		}
		// frame number in dark digits
		String num = Long.toString(frame_counter);
		int s = Math.max(2, h / 60);
		for (int d = 0; d < num.length(); d++) {
			int bits = FONT[num.charAt(d) - '0'];
			for (int r = 0; r < 5; r++) for (int c = 0; c < 3; c++) {
				if ((bits & (1 << (14 - r * 3 - c))) == 0) continue;
				for (int yy = 0; yy < s; yy++) for (int xx = 0; xx < s; xx++) {
					int px = s + (d * 4 + c) * s + xx, py = s + r * s + yy;
					if (px < w && py < h) frame[(py * w + px) * 2] = 16;
				}
			}
		}
		frame_counter++;
	}

	// From the last captured frame: luma into bw (w*h); yuv420 as I420 (outLayout 11) or NV21 (22);
	// YUY2 into yuy2Out with lut256 applied to Y when applyLut != 0. Null outputs are skipped.
	public int MyFrameConvert(byte[] bw, byte[] yuv420, byte[] lut256, byte[] yuy2Out, int zero,
							  int applyLut, int outLayout, int wantYuy2, int lutChanged) {
		synchronized (mSync) {
			if (frame == null) return 0;
			int w = width, h = height, n = w * h;
			if (bw != null)
				for (int i = 0; i < n; i++) bw[i] = frame[i * 2];
			if (yuv420 != null) {
				for (int i = 0; i < n; i++) yuv420[i] = frame[i * 2];
				int q = n / 4;
				for (int y = 0; y < h / 2; y++) {
					for (int x = 0; x < w / 2; x++) {
						int p = (y * 2 * w + x * 2) * 2, c = y * (w / 2) + x;
						byte u = frame[p + 1], v = frame[p + 3];
						if (outLayout == 11) { yuv420[n + c] = u; yuv420[n + q + c] = v; }
						else { yuv420[n + c * 2] = v; yuv420[n + c * 2 + 1] = u; }
					}
				}
			}
			if (yuy2Out != null && wantYuy2 != 0) {
				System.arraycopy(frame, 0, yuy2Out, 0, frame.length);
				if (applyLut != 0)
					for (int i = 0; i < frame.length; i += 2) yuy2Out[i] = lut256[frame[i] & 0xff];
			}
			return n;
		}
	}

	public static class XYt {
		public int x, y, f, index_in_list;
		private final ArrayList<XYt> list = new ArrayList<>();

		public XYt(int w, int h, int format) {
			x = w;
			y = h;
			f = format;
		}

		// sizesJson: {"formats":[{"type":4|6,"size":["WxH",...]},...]}; keeps the sizes of the wanted format
		public void create_all_avail_sizes_list(String sizesJson, boolean mjpeg) {
			list.clear();
			try {
				JSONArray formats = new JSONObject(sizesJson).getJSONArray("formats");
				for (int i = 0; i < formats.length(); i++) {
					JSONObject fo = formats.getJSONObject(i);
					if (fo.getInt("type") != (mjpeg ? TYPE_MJPEG : TYPE_YUY2)) continue;
					JSONArray sizes = fo.getJSONArray("size");
					for (int k = 0; k < sizes.length(); k++) {
						String[] wh = sizes.getString(k).split("x");
						XYt e = new XYt(Integer.parseInt(wh[0]), Integer.parseInt(wh[1]), mjpeg ? FRAME_FORMAT_MJPEG : FRAME_FORMAT_YUYV);
						e.index_in_list = list.size();
						list.add(e);
					}
				}
			} catch (Exception e) {}
		}

		// The listed size nearest to want (least |dw|+|dh|); x = -1 when the list is empty.
		public XYt Get_optimal_frame_sizes(XYt want) {
			XYt best = new XYt(-1, -1, want.f);
			int best_d = Integer.MAX_VALUE;
			for (XYt e : list) {
				int d = Math.abs(e.x - want.x) + Math.abs(e.y - want.y);
				if (d < best_d) { best_d = d; best = e; }
			}
			return best;
		}

		// The listed size at index, or null past the end.
		public XYt Get_optimal_frame_sizes(int index, XYt want) {
			return (index >= 0 && index < list.size()) ? list.get(index) : null;
		}
	}
}
