package host;

import static org.junit.Assert.assertTrue;

import android.hardware.usb.UsbDevice;
import android.preference.PreferenceManager;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import net.peltanex.usby4.R;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowStatFs;
import za.za.core.AClass;
import za.za.core.MainActivity;

/** The host's part for the USB camera jobs: the phone with its permissions granted, and waiting as a user waits. */
public final class HostUsb {
    /** The plugged stand-in USB camera. */
    public static UsbDevice usb;

    private HostUsb() {}

    /** Starts MainActivity (the user has IP cameras off, so no network camera joins), plugs the stand-in USB camera in and waits for its page. */
    public static ActivityController<MainActivity> start_with_usb_camera() throws Exception {
        Host.give_device();
        Host.grant_all();
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit()
                .putBoolean(Host.app().getString(R.string.use_ip_cams), false).commit();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        usb = Host.plug_usb_camera();
        until(() -> AClass.amount_ip_cams() == 1 && AClass.me.all_cams_list.get(0).running_ffmpeg, 15000);
        return c;
    }

    /** The storage: avail free blocks of 4 KB on every path (Robolectric's own default is none at all). */
    public static void disk_free_blocks(int avail) {
        ShadowStatFs.registerStats("/", 1000000, avail, avail);
    }

    /** The microphone hears sound, a byte repeated, in real time. */
    public static void microphone(byte sound) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] b, int off, int n, boolean blocking) {
                Arrays.fill(b, off, off + n, sound);
                try { Thread.sleep(20); } catch (InterruptedException e) { return 0; }
                return n;
            }
        });
    }

    /** Lets the app run until cond holds, at most ms; fails when it never does. */
    public static void until(BooleanSupplier cond, long ms) throws Exception {
        for (long t = 0; t < ms && !cond.getAsBoolean(); t += 100) Host.run_for(100);
        assertTrue(cond.getAsBoolean());
    }
}
