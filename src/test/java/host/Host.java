package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraManager;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.MediaFormat;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import java.net.InetAddress;
import java.time.Duration;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The host's part under Robolectric: what a phone, its hardware and its user give the app.
 * The app's own code knows nothing of it.
 */
public final class Host {
    /** Ports of the stand-in IP camera (standin.IpCamera) on 127.0.0.1. */
    public static final int CAMERA_HTTP_PORT = 18080, CAMERA_STREAM_PORT = 18554;
    /** The device's Wi-Fi address: on loopback, so the network scan stays on this machine. */
    public static final String DEVICE_IP = "127.0.0.2";
    static final String VIDEO_CODEC = "standin.avc.encoder";

    private Host() {}

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The phone: 2 GB of free storage, a Wi-Fi address, a USB host port, a microphone, a back and a front camera, an AVC and an AAC encoder. */
    public static void give_device() throws Exception {
        // The display draws a frame when the clock reaches it, as a screen does, and does not
        // push the clock on by itself; endless animations then run with time instead of at once.
        ShadowChoreographer.setPaused(true);
        ShadowStatFs.registerStats("/", 1000000, 500000, 500000);
        Application app = app();
        PackageManager pm = app.getPackageManager();
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_USB_HOST, true);
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wi = ShadowWifiInfo.newInstance();
        shadowOf(wi).setInetAddress(InetAddress.getByName(DEVICE_IP));
        shadowOf(wm).setConnectionInfo(wi);
        CameraManager cm = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cm).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        shadowOf(cm).addCamera("1", ShadowCameraCharacteristics.newCameraCharacteristics());
        int frame = 1920 * 1080 * 3 / 2;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(VIDEO_CODEC).setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080))
                        .setIsEncoder(true).setColorFormats(new int[] {21}).build())
                .build());
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("standin.aac.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 22050, 1))
                        .setIsEncoder(true).build())
                .build());
        ShadowMediaCodec.addEncoder(VIDEO_CODEC, new ShadowMediaCodec.CodecConfig(frame, frame, (in, out) -> out.put(in)));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));
    }

    /**
     * Answers the app's last permission prompt as a user who allows it; the answer comes back the
     * way the system hands it (dispatchActivityResult), which also ends the pending request.
     * Returns true when there was one to answer.
     */
    public static boolean allow_permission_prompt(Activity activity) {
        ShadowActivity.PermissionsRequest prompt = shadowOf(activity).getLastRequestedPermission();
        if (prompt == null) return false;
        String asked = prompt.requestedPermissions[0];
        if (app().checkSelfPermission(asked) == PackageManager.PERMISSION_GRANTED) return false;
        shadowOf(app()).grantPermissions(asked);
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[] {asked})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {PackageManager.PERMISSION_GRANTED});
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", prompt.requestCode, Activity.RESULT_OK, answer);
        return true;
    }

    /** Grants what a user grants at the prompts and in the system settings, before the app asks. */
    public static void grant_all() {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.POST_NOTIFICATIONS);
    }

    /** Plugs the stand-in USB camera in, with the user's permission, and tells the system. */
    public static UsbDevice plug_usb_camera() {
        UsbDevice dev = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x5678, 239, 2, 1,
                "Stand-in", "USB Camera", "1.0", new UsbConfiguration[0], "SN1", false, false, false, false, true)
                .build(new IUsbSerialReader.Stub() {
                    @Override public String getSerial(String p) { return "SN1"; }
                });
        UsbManager um = (UsbManager) app().getSystemService(Context.USB_SERVICE);
        shadowOf(um).addOrUpdateUsbDevice(dev, true);
        app().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, dev));
        return dev;
    }

    public static void unplug_usb_camera(UsbDevice dev) {
        UsbManager um = (UsbManager) app().getSystemService(Context.USB_SERVICE);
        shadowOf(um).removeUsbDevice(dev);
        app().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, dev));
    }

    /** Lets the main looper run for about ms of real time, the clock of the main looper moving with it. */
    public static void run_for(long ms) throws InterruptedException {
        long end = System.nanoTime() + ms * 1_000_000L;
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
