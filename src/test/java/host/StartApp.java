package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.usb.UsbDevice;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import standin.IpCamera;
import za.za.core.MainActivity;

/**
 * Starts the app the way its host runs it (README: "Start the app"): the stand-in IP camera runs,
 * MainActivity is created and resumed, the user allows each permission prompt, the stand-in USB
 * camera is plugged in, and the main looper runs for -Dstart.seconds (30). Then what the screen
 * shows goes to target/start/screen.png, with the last camera picture the app drew on each shown
 * TextureView, and the visible texts to target/start/screen.txt, with the number of camera pictures
 * drawn on each shown TextureView.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostScreen.Surfaces.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        long seconds = Long.getLong("start.seconds", 30);
        IpCamera camera = IpCamera.start(Host.CAMERA_HTTP_PORT, Host.CAMERA_STREAM_PORT, null, null);
        try {
            Host.give_device();
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity activity = controller.get();
            UsbDevice usb = null;
            for (long t = 0; t < seconds * 1000; t += 250) {
                Host.run_for(250);
                Host.allow_permission_prompt(activity);
                HostScreen.give_surfaces(activity.getWindow().getDecorView());
                if (usb == null && t >= seconds * 250) usb = Host.plug_usb_camera();
            }
            File dir = new File("target/start");
            dir.mkdirs();
            View root = activity.getWindow().getDecorView();
            Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            root.draw(canvas);
            draw_pictures(root, canvas);
            try (FileOutputStream out = new FileOutputStream(new File(dir, "screen.png"))) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            try (PrintWriter w = new PrintWriter(new File(dir, "screen.txt"), "UTF-8")) {
                write_texts(root, w);
            }
            System.out.println("StartApp: screen in " + dir.getAbsolutePath() + "/screen.png and screen.txt");
        } finally {
            camera.stop();
        }
    }

    /** A software drawing leaves a TextureView empty: draws each shown one's picture, then the views above it in its parent. */
    static void draw_pictures(View v, Canvas c) {
        if (!v.isShown()) return;
        if (v instanceof TextureView && HostScreen.picture((TextureView) v) != null) {
            ViewGroup parent = (ViewGroup) v.getParent();
            for (int i = parent.indexOfChild(v); i < parent.getChildCount(); i++) {
                View u = parent.getChildAt(i);
                if (u.getVisibility() != View.VISIBLE) continue;
                int[] at = new int[2];
                u.getLocationInWindow(at);
                c.save();
                c.translate(at[0], at[1]);
                if (u == v) c.drawBitmap(HostScreen.picture((TextureView) v), 0, 0, null);
                else u.draw(c);
                c.restore();
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) draw_pictures(g.getChildAt(i), c);
        }
    }

    static void write_texts(View v, PrintWriter w) {
        if (!v.isShown()) return;
        if (v instanceof TextureView) w.println("[camera picture: " + HostScreen.frames((TextureView) v) + " frames drawn]");
        if (v instanceof TextView) {
            CharSequence s = ((TextView) v).getText();
            if (s != null && s.toString().trim().length() > 0) w.println(s.toString().trim());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) write_texts(g.getChildAt(i), w);
        }
    }
}
