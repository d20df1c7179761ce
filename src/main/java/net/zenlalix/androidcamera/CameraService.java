package net.zenlalix.androidcamera;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * One phone camera (camera2): YUV_420_888 frames go to AndroidCamera.onProcess_frame, the preview
 * to the TextureView if one is set. Callbacks run on an own HandlerThread.
 */
public class CameraService {
	private final CameraManager mCameraManager;
	private final String mCameraID;
	private final int mWidth, mHeight;
	private CameraDevice mCameraDevice = null;
	private CameraCaptureSession mSession = null;
	private ImageReader mImageReader = null;
	private TextureView mTextureView = null;
	private HandlerThread mBackgroundThread = null;
	private Handler mBackgroundHandler = null;
	private Surface mPreviewSurface = null;
	private Size mSize;

	public CameraService(CameraManager cameraManager, String cameraID, int width, int height) {
		mCameraManager = cameraManager;
		mCameraID = cameraID;
		mWidth = width;
		mHeight = height;
	}

	public void set_Textureview(TextureView textureView) {
		mTextureView = textureView;
	}

	public boolean isOpen() {
		return mCameraDevice != null;
	}

	/** Asynchronous; needs the CAMERA permission. */
	public void openCamera() {
		try {
			mBackgroundThread = new HandlerThread("cam_Background" + mCameraID);
			mBackgroundThread.start();
			mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
			mSize = choose_size();
			mImageReader = ImageReader.newInstance(mSize.getWidth(), mSize.getHeight(), ImageFormat.YUV_420_888, 2);
			mImageReader.setOnImageAvailableListener(mOnImageAvailableListener, mBackgroundHandler);
			mCameraManager.openCamera(mCameraID, mCameraCallback, mBackgroundHandler);
		} catch (Exception e) {
			closeCamera();
		}
	}

	public void closeCamera() {
		close_device();
		try {
			if (mBackgroundThread != null) {
				mBackgroundThread.quitSafely();
				mBackgroundThread.join();
			}
		} catch (Exception e) {
		}
		mBackgroundThread = null;
		mBackgroundHandler = null;
		if (mImageReader != null) mImageReader.close();
		mImageReader = null;
		if (mPreviewSurface != null) mPreviewSurface.release();
		mPreviewSurface = null;
	}

	private void close_device() {
		try {
			if (mSession != null) mSession.close();
			if (mCameraDevice != null) mCameraDevice.close();
		} catch (Exception e) {
		}
		mSession = null;
		mCameraDevice = null;
	}

	/** The supported YUV_420_888 size nearest to the asked one (sum of width and height differences). */
	private Size choose_size() {
		Size best = new Size(mWidth, mHeight);
		try {
			StreamConfigurationMap map = mCameraManager.getCameraCharacteristics(mCameraID).get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
			int best_d = Integer.MAX_VALUE;
			for (Size s : map.getOutputSizes(ImageFormat.YUV_420_888)) {
				int d = Math.abs(s.getWidth() - mWidth) + Math.abs(s.getHeight() - mHeight);
				if (d < best_d) {
					best_d = d;
					best = s;
				}
			}
		} catch (Exception e) {
		}
		return best;
	}

	private final CameraDevice.StateCallback mCameraCallback = new CameraDevice.StateCallback() {
		@Override
		public void onOpened(CameraDevice camera) {
			mCameraDevice = camera;
			AndroidCamera.onStart_camera(mSize);
			createCameraSession();
		}

		@Override
		public void onDisconnected(CameraDevice camera) {
			camera.close();
			mCameraDevice = null;
		}

		@Override
		public void onError(CameraDevice camera, int error) {
			camera.close();
			mCameraDevice = null;
		}
	};

	private void createCameraSession() {
		try {
			final CaptureRequest.Builder builder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
			List<Surface> surfaces = new ArrayList<>();
			surfaces.add(mImageReader.getSurface());
			if (mTextureView != null && mTextureView.isAvailable()) {
				SurfaceTexture texture = mTextureView.getSurfaceTexture();
				texture.setDefaultBufferSize(mSize.getWidth(), mSize.getHeight());
				if (mPreviewSurface != null) mPreviewSurface.release();
				mPreviewSurface = new Surface(texture);
				surfaces.add(mPreviewSurface);
			}
			for (Surface s : surfaces) builder.addTarget(s);
			mCameraDevice.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
				@Override
				public void onConfigured(CameraCaptureSession session) {
					mSession = session;
					try {
						session.setRepeatingRequest(builder.build(), null, mBackgroundHandler);
					} catch (Exception e) {
						close_device();
					}
				}

				@Override
				public void onConfigureFailed(CameraCaptureSession session) {
					close_device();
				}
			}, mBackgroundHandler);
		} catch (Exception e) {
			close_device();
		}
	}

	private final ImageReader.OnImageAvailableListener mOnImageAvailableListener = new ImageReader.OnImageAvailableListener() {
		@Override
		public void onImageAvailable(ImageReader reader) {
			Image image = reader.acquireLatestImage();
			if (image == null) return;
			try {
				AndroidCamera.onProcess_frame(image);
			} finally {
				image.close();
			}
		}
	};

	/** Y plane into w*h bytes, respecting the row stride. */
	public static void get_bw(byte[] bw, Image image) {
		int w = image.getWidth(), h = image.getHeight();
		Image.Plane plane = image.getPlanes()[0];
		ByteBuffer buf = plane.getBuffer();
		int rs = plane.getRowStride();
		for (int y = 0; y < h; y++) {
			buf.position(y * rs);
			buf.get(bw, y * w, w);
		}
	}

	/** w*h*3/2 bytes: code 11 = I420 (Y, U, V planes), any other code (22) = NV21 (Y, then V,U pairs). */
	public static void get_Data_From_Image(byte[] out, int code, Image image) {
		int w = image.getWidth(), h = image.getHeight(), wh = w * h, w2 = w / 2, h2 = h / 2;
		get_bw(out, image);
		Image.Plane[] planes = image.getPlanes();
		ByteBuffer u = planes[1].getBuffer(), v = planes[2].getBuffer();
		int rs = planes[1].getRowStride(), ps = planes[1].getPixelStride();
		int len = (w2 - 1) * ps + 1;
		byte[] ru = new byte[len], rv = new byte[len];
		for (int y = 0; y < h2; y++) {
			u.position(y * rs);
			u.get(ru, 0, len);
			v.position(y * rs);
			v.get(rv, 0, len);
			if (code == 11) {
				int o = wh + y * w2, o2 = o + w2 * h2;
				for (int x = 0; x < w2; x++) {
					out[o + x] = ru[x * ps];
					out[o2 + x] = rv[x * ps];
				}
			} else {
				int o = wh + y * w;
				for (int x = 0; x < w2; x++) {
					out[o + 2 * x] = rv[x * ps];
					out[o + 2 * x + 1] = ru[x * ps];
				}
			}
		}
	}
}
