package host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowNativeSurface;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The screen's compositor. On a device a TextureView gets its SurfaceTexture when the hardware
 * renderer first draws it; Robolectric has no hardware renderer, so the host hands one to each
 * shown TextureView, keeps the picture posted into it and counts the pictures.
 */
public final class HostScreen {
    private static final Map<TextureView, int[]> posted = new WeakHashMap<>();
    private static final Map<SurfaceTexture, Bitmap> pictures = new WeakHashMap<>();
    private static final Map<TextureView, SurfaceTexture> given = new WeakHashMap<>();

    private HostScreen() {}

    /** Gives a SurfaceTexture, of the view's size, to every shown and laid out TextureView under v that has none yet. */
    public static void give_surfaces(View v) {
        if (v instanceof TextureView) {
            TextureView t = (TextureView) v;
            if (t.isShown() && t.getWidth() > 0 && t.getHeight() > 0 && t.getSurfaceTexture() == null && t.getSurfaceTextureListener() != null) {
                int[] n = new int[1];
                SurfaceTexture st = new SurfaceTexture(false);
                st.setOnFrameAvailableListener(s -> n[0]++);
                posted.put(t, n);
                synchronized (pictures) {
                    pictures.put(st, Bitmap.createBitmap(t.getWidth(), t.getHeight(), Bitmap.Config.ARGB_8888));
                }
                given.put(t, st);
                t.setSurfaceTexture(st);
                t.getSurfaceTextureListener().onSurfaceTextureAvailable(st, t.getWidth(), t.getHeight());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) give_surfaces(g.getChildAt(i));
        }
    }

    /** Pictures posted so far into the SurfaceTexture given to t. */
    public static int frames(TextureView t) {
        int[] n = posted.get(t);
        return n == null ? 0 : n[0];
    }

    /** The last picture posted into the SurfaceTexture given to t, or null. */
    public static Bitmap picture(TextureView t) {
        synchronized (pictures) {
            return pictures.get(given.get(t));
        }
    }

    /**
     * Surfaces made from the SurfaceTextures that the host gave (@Config(shadows = HostScreen.Surfaces.class),
     * NATIVE graphics). Robolectric makes such a Surface with no native object, never valid; here it
     * draws into its SurfaceTexture's picture, and each post tells the SurfaceTexture that a frame is
     * available, as the buffer queue does on a device. Other surfaces stay Robolectric's.
     */
    @Implements(value = Surface.class, isInAndroidSdk = false, callNativeMethodsByDefault = true)
    public static class Surfaces extends ShadowNativeSurface {
        /** The SurfaceTextures of the surfaces made so far; handle i + 1 (no native object is that small). */
        private static final List<SurfaceTexture> made = new ArrayList<>();
        @RealObject Surface real;

        @Implementation
        protected static long nativeCreateFromSurfaceTexture(SurfaceTexture st) {
            synchronized (made) {
                made.add(st);
                return made.size();
            }
        }

        private SurfaceTexture texture() {
            long h = ReflectionHelpers.getField(real, "mNativeObject");
            synchronized (made) {
                return h > 0 && h <= made.size() ? made.get((int) h - 1) : null;
            }
        }

        private Bitmap bitmap() {
            synchronized (pictures) {
                return pictures.get(texture());
            }
        }

        @Implementation
        protected boolean isValid() {
            return texture() != null ? bitmap() != null : reflector(Real.class, real).isValid();
        }

        @Implementation
        protected Canvas lockCanvas(Rect dirty) {
            return texture() != null ? new Canvas(bitmap()) : reflector(Real.class, real).lockCanvas(dirty);
        }

        @Implementation
        @Override
        protected void unlockCanvasAndPost(Canvas canvas) {
            SurfaceTexture st = texture();
            if (st != null) {
                ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                        ClassParameter.from(WeakReference.class, new WeakReference<>(st)));
                return;
            }
            reflector(Real.class, real).unlockCanvasAndPost(canvas);
            super.unlockCanvasAndPost(canvas);
        }

        @Implementation
        @Override
        protected void release() {
            if (texture() != null) {
                ReflectionHelpers.setField(real, "mNativeObject", 0L);
                return;
            }
            reflector(Real.class, real).release();
            super.release();
        }
    }

    @ForType(Surface.class)
    interface Real {
        @Direct
        boolean isValid();

        @Direct
        Canvas lockCanvas(Rect dirty);

        @Direct
        void unlockCanvasAndPost(Canvas canvas);

        @Direct
        void release();
    }
}
