package host;

import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.impl.CameraDeviceImpl;
import android.os.Handler;
import android.view.Surface;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCameraDeviceImpl;

/**
 * The phone cameras' sensors. Robolectric's camera2 opens a camera and configures its session but
 * never sends a picture to the session's surfaces; this shadow (@Config(shadows = HostCamera.class))
 * keeps the surfaces of each open camera so that frame(id) posts one picture into them.
 */
@Implements(value = CameraDeviceImpl.class, isInAndroidSdk = false)
public class HostCamera extends ShadowCameraDeviceImpl {
    /** Open cameras that have a capture session, with the session's surfaces. */
    static final Map<CameraDeviceImpl, List<Surface>> sessions = new ConcurrentHashMap<>();
    @RealObject CameraDeviceImpl real;

    /** Forgets the cameras of an earlier test. */
    public static void clear() {
        sessions.clear();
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

    /** One picture from camera id, as its sensor delivers it to every surface of the session. */
    public static void frame(String id) {
        for (Map.Entry<CameraDeviceImpl, List<Surface>> e : sessions.entrySet()) {
            if (!e.getKey().getId().equals(id)) continue;
            for (Surface s : e.getValue()) {
                Canvas c = s.lockCanvas(null);
                c.drawColor(Color.GRAY);
                s.unlockCanvasAndPost(c);
            }
        }
    }
}
