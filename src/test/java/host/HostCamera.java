package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.impl.CameraDeviceImpl;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.view.Surface;
import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCameraDeviceImpl;
import org.robolectric.shadows.ShadowNativeImageReader;
import org.robolectric.shadows.ShadowNativeImageReaderSurfaceImage;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The phone cameras' sensors (NATIVE graphics; @Config(shadows = {HostCamera.class,
 * HostCamera.Sensor.class, HostCamera.Picture.class})). Robolectric's camera2 opens a camera and
 * configures its session but never sends a picture to the session's surfaces, and its ImageReader
 * cannot take a YUV_420_888 picture. This keeps the surfaces of each open camera, so that frame(id)
 * posts one picture of its moving test picture into them: YUV_420_888 planes to an ImageReader of
 * that format (Sensor and Picture), drawn into any other surface (a preview).
 */
@Implements(value = CameraDeviceImpl.class, isInAndroidSdk = false)
public class HostCamera extends ShadowCameraDeviceImpl {
    /** Open cameras that have a capture session, with the session's surfaces. */
    static final Map<CameraDeviceImpl, List<Surface>> sessions = new ConcurrentHashMap<>();
    static int frames;
    @RealObject CameraDeviceImpl real;

    /** Forgets the cameras of an earlier test. */
    public static void clear() {
        sessions.clear();
        Sensor.readers.clear();
    }

    /** The ids of the cameras that stream now. */
    public static Set<String> streaming() {
        Set<String> ids = new HashSet<>();
        for (CameraDeviceImpl d : sessions.keySet()) ids.add(d.getId());
        return ids;
    }

    @Implementation
    @Override
    protected void createCaptureSession(List<Surface> outputs, CameraCaptureSession.StateCallback callback, Handler handler)
            throws CameraAccessException {
        sessions.put(real, new ArrayList<>(outputs));
        super.createCaptureSession(outputs, callback, handler);
    }

    @Implementation
    @Override
    protected void close() {
        sessions.remove(real);
        super.close();
    }

    /**
     * The test picture, frame n, as YUV_420_888 planes Y, U, V (each plane's rows packed): a grey
     * ramp, luma (x + y) mod 256, and a white 64x64 block moving 16 pixels a frame across the middle.
     */
    static byte[][] picture(int w, int h, int n) {
        byte[] y = new byte[w * h], u = new byte[w * h / 4], v = new byte[w * h / 4];
        int x0 = n * 16 % (w - 64), y0 = h / 2;
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                boolean block = i >= x0 && i < x0 + 64 && j >= y0 && j < y0 + 64;
                y[j * w + i] = (byte) (block ? 255 : i + j);
            }
        }
        Arrays.fill(u, (byte) 128);
        Arrays.fill(v, (byte) 128);
        return new byte[][] {y, u, v};
    }

    /** One picture from camera id, as its sensor delivers it to every surface of the session. */
    public static void frame(String id) {
        int n = ++frames;
        for (Map.Entry<CameraDeviceImpl, List<Surface>> e : sessions.entrySet()) {
            if (!e.getKey().getId().equals(id)) continue;
            for (Surface s : e.getValue()) {
                ImageReader r = Sensor.readers.get(s);
                if (r != null) {
                    Sensor.ready.put(r, picture(r.getWidth(), r.getHeight(), n));
                    ReflectionHelpers.callStaticMethod(ImageReader.class, "postEventFromNative",
                            ClassParameter.from(Object.class, new WeakReference<>(r)));
                    continue;
                }
                Canvas c = s.lockCanvas(null);
                int w = c.getWidth(), h = c.getHeight();
                byte[] y = picture(w, h, n)[0];
                int[] px = new int[w * h];
                for (int i = 0; i < px.length; i++) px[i] = 0xff000000 | (y[i] & 0xff) * 0x010101;
                c.drawBitmap(Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888), null, new Rect(0, 0, w, h), null);
                s.unlockCanvasAndPost(c);
            }
        }
    }

    /** ImageReaders of YUV_420_888 take their pictures from frame(); the others stay Robolectric's. */
    @Implements(value = ImageReader.class, isInAndroidSdk = false, callNativeMethodsByDefault = true)
    public static class Sensor extends ShadowNativeImageReader {
        /** The YUV_420_888 readers by their surface. */
        static final Map<Surface, ImageReader> readers = new ConcurrentHashMap<>();
        /** The picture waiting in each reader, and the picture of each image acquired. */
        static final Map<Object, byte[][]> ready = new ConcurrentHashMap<>(), images = new ConcurrentHashMap<>();
        @RealObject ImageReader reader;

        @Implementation
        @Override
        protected Surface getSurface() {
            Surface s = super.getSurface();
            if (reader.getImageFormat() == ImageFormat.YUV_420_888) readers.put(s, reader);
            return s;
        }

        @Implementation
        @Override
        protected int nativeImageSetup(Image image) {
            if (reader.getImageFormat() != ImageFormat.YUV_420_888) return super.nativeImageSetup(image);
            byte[][] p = ready.remove(reader);
            if (p == null) return 1; // no buffer
            images.put(image, p);
            return 0;
        }

        @Implementation
        @Override
        protected void nativeReleaseImage(Image image) {
            if (images.remove(image) == null) super.nativeReleaseImage(image);
        }
    }

    /** The images of a Sensor: the planes of the picture they were acquired with. */
    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false, callNativeMethodsByDefault = true)
    public static class Picture extends ShadowNativeImageReaderSurfaceImage {
        @RealObject Object image;

        private ImageReader reader() {
            return ReflectionHelpers.callInstanceMethod(image, "getReader");
        }

        @Implementation
        @Override
        protected Object nativeCreatePlanes(int numPlanes, int format, long usage) {
            byte[][] p = Sensor.images.get(image);
            if (p == null) return super.nativeCreatePlanes(numPlanes, format, usage);
            int w = reader().getWidth();
            try {
                Class<?> plane = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane", true, image.getClass().getClassLoader());
                Object planes = Array.newInstance(plane, 3);
                for (int i = 0; i < 3; i++) {
                    Array.set(planes, i, ReflectionHelpers.callConstructor(plane, ClassParameter.from(image.getClass(), image),
                            ClassParameter.from(int.class, i == 0 ? w : w / 2), ClassParameter.from(int.class, 1),
                            ClassParameter.from(ByteBuffer.class, ByteBuffer.wrap(p[i]))));
                }
                return planes;
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }

        @Implementation
        @Override
        protected int nativeGetWidth() {
            return Sensor.images.containsKey(image) ? reader().getWidth() : super.nativeGetWidth();
        }

        @Implementation
        @Override
        protected int nativeGetHeight() {
            return Sensor.images.containsKey(image) ? reader().getHeight() : super.nativeGetHeight();
        }

        @Implementation
        @Override
        protected int nativeGetFormat(int readerFormat) {
            return Sensor.images.containsKey(image) ? readerFormat : super.nativeGetFormat(readerFormat);
        }
    }
}
