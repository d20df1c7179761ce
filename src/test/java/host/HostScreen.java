package host;

import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The screen's compositor. On a device a TextureView gets its SurfaceTexture when the hardware
 * renderer first draws it; Robolectric has no hardware renderer, so the host hands one to each
 * shown TextureView and counts the pictures the app posts into it.
 */
public final class HostScreen {
    private static final Map<TextureView, int[]> posted = new WeakHashMap<>();

    private HostScreen() {}

    /** Gives a SurfaceTexture to every shown TextureView under v that has none yet. */
    public static void give_surfaces(View v) {
        if (v instanceof TextureView) {
            TextureView t = (TextureView) v;
            if (t.isShown() && t.getSurfaceTexture() == null && t.getSurfaceTextureListener() != null) {
                int[] n = new int[1];
                SurfaceTexture st = new SurfaceTexture(false);
                st.setOnFrameAvailableListener(s -> n[0]++);
                posted.put(t, n);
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
}
