package am.am.cloud;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import am.am.archive.ArchiveJobsTest;
import am.am.archive.CallDialog;
import am.am.archive.SettingsActivity;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import host.Host;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.function.BooleanSupplier;
import net.peltanex.usby4.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import za.za.core.MU;
import za.za.core.MainActivity;
import za.za.core.V;

/** Each new recording goes to a WebDAV cloud (BigSardine), old files make room when it is full. */
@RunWith(RobolectricTestRunner.class)
public class CloudUploadJobTest {
    static final long GB = 1L << 30, OLD = 8 * GB, QUOTA = 3 * OLD;
    static final String USER = "cam", PASSWORD = "secret", DIR = "/dav/Android-USBCamera/";
    /** The cloud's files by path, with their sizes; folders end with '/'. */
    final ConcurrentSkipListMap<String, Long> cloud = new ConcurrentSkipListMap<>();
    HttpServer dav;
    MainActivity a;

    /** A small WebDAV server with basic auth and a quota: a PUT beyond it gets 507 Insufficient Storage. */
    void serve(HttpExchange x) throws Exception {
        String path = x.getRequestURI().getPath(), m = x.getRequestMethod();
        long length = x.getRequestBody().transferTo(OutputStream.nullOutputStream());
        byte[] out = new byte[0];
        int code = 404;
        String auth = "Basic " + Base64.getEncoder().encodeToString((USER + ":" + PASSWORD).getBytes(StandardCharsets.UTF_8));
        long used = cloud.values().stream().mapToLong(Long::longValue).sum();
        if (!auth.equals(x.getRequestHeaders().getFirst("Authorization"))) code = 401;
        else if (m.equals("HEAD")) code = cloud.containsKey(path) ? 200 : 404;
        else if (m.equals("MKCOL")) { cloud.put(path, 0L); code = 201; }
        else if (m.equals("DELETE")) code = cloud.remove(path) != null ? 204 : 404;
        else if (m.equals("PUT") && used + length > QUOTA) code = 507;
        else if (m.equals("PUT")) { cloud.put(path, length); code = 201; }
        else if (m.equals("PROPFIND") && cloud.containsKey(path)) {
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><D:multistatus xmlns:D=\"DAV:\">");
            for (Map.Entry<String, Long> e : cloud.entrySet()) {
                String p = e.getKey();
                if (!p.equals(path) && !(p.startsWith(path) && p.indexOf('/', path.length()) < 0)) continue;
                xml.append("<D:response><D:href>").append(new URI(null, null, p, null).getRawPath()).append("</D:href><D:propstat><D:prop>")
                        .append(p.endsWith("/") ? "<D:resourcetype><D:collection/></D:resourcetype>" : "<D:resourcetype/><D:getcontentlength>" + e.getValue() + "</D:getcontentlength>")
                        .append("</D:prop><D:status>HTTP/1.1 200 OK</D:status></D:propstat></D:response>");
            }
            out = xml.append("</D:multistatus>").toString().getBytes(StandardCharsets.UTF_8);
            code = 207;
        }
        x.sendResponseHeaders(code, m.equals("HEAD") || out.length == 0 ? -1 : out.length);
        x.getResponseBody().write(out);
        x.close();
    }

    @Before
    public void start() throws Exception {
        dav = HttpServer.create(new InetSocketAddress("127.0.0.1", Host.CAMERA_HTTP_PORT), 0);
        dav.createContext("/", x -> {
            try {
                serve(x);
            } catch (Exception e) {
                throw new java.io.IOException(e);
            }
        });
        dav.start();
        // A server address with a path, as Box's "https://dav.box.com/dav".
        System.setProperty("usby4.dav_url", "http://127.0.0.1:" + dav.getAddress().getPort() + "/dav");
    }

    @After
    public void stop() {
        dav.stop(0);
        System.clearProperty("usby4.dav_url");
    }

    View page(int id) throws Exception {
        View[] v = new View[1];
        wait_for(() -> (v[0] = ArchiveJobsTest.shown(a.getWindow().getDecorView(), id)) != null);
        return v[0];
    }

    void wait_for(BooleanSupplier ok) throws Exception {
        for (int i = 0; i < 300 && !ok.getAsBoolean(); i++) {
            Host.run_for(50);
            Host.allow_permission_prompt(a);
        }
        assertTrue(ok.getAsBoolean());
    }

    /** Types the account into the settings screen's cloud account dialog and presses Done; returns the cloud's answer. */
    String set_account(SettingsActivity s, String password) throws Exception {
        Preference account = s.findPreference(s.getString(R.string.set_login_password));
        account.getOnPreferenceClickListener().onPreferenceClick(account);
        CallDialog d = CallDialog.me;
        ((EditText) d.dialog.findViewById(R.id.id_edit0)).setText(USER);
        ((EditText) d.dialog.findViewById(R.id.id_edit1)).setText(password);
        d.dialog.findViewById(R.id.id_b_negative).performClick();
        wait_for(() -> CallDialog.me != d && CallDialog.me.dialog.isShowing());
        return ((TextView) CallDialog.me.dialog.findViewById(R.id.my_comment)).getText().toString();
    }

    @Test
    public void recording_is_uploaded_and_old_files_make_room_when_the_cloud_is_full() throws Exception {
        cloud.put(DIR, 0L);
        for (int d = 1; d <= 3; d++) cloud.put(DIR + "2024-05-0" + d + "_10h_00m_00s.mp4", OLD);
        // IP cameras off (a setting): only the USB camera records.
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putBoolean(Host.app().getString(R.string.use_ip_cams), false).commit();
        Host.give_device();
        Host.grant_all();
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        wait_for(() -> a.findViewById(R.id.pager) != null);
        Host.plug_usb_camera();
        page(R.id.videorecord);

        page(R.id.im_setup).performClick();
        Intent in = shadowOf(a).getNextStartedActivity();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, in).setup();
        assertTrue(set_account(settings.get(), "wrong").contains(a.getString(R.string.nolegal_account)));
        CallDialog.me.dialog.cancel();
        assertTrue(set_account(settings.get(), PASSWORD).startsWith(a.getString(R.string.cloud_info) + ":  3 " + a.getString(R.string.files) + ",  24576.0 Mb."));
        CallDialog.me.dialog.cancel();
        settings.pause().stop().destroy();

        View record = page(R.id.videorecord);
        record.performClick();
        Host.run_for(1000);
        record.performClick();
        File video = made(V.MP4_EXT);
        // The cloud was full: the oldest file was deleted (BigSardine frees 8 times the record, at least 40 MB), then the upload retried.
        assertEquals(Map.of(DIR, 0L, DIR + "2024-05-02_10h_00m_00s.mp4", OLD, DIR + "2024-05-03_10h_00m_00s.mp4", OLD,
                cloud_name(video), video.length()), cloud.subMap(DIR, DIR + '~'));

        page(R.id.im_photo).performClick();
        File photo = made(V.JPEG_EXT);
        assertEquals(Long.valueOf(photo.length()), cloud.get(cloud_name(photo)));
    }

    /** The record with that extension in the camera's folder, once it is in the cloud. */
    File made(String ext) throws Exception {
        File[] f = new File[1];
        wait_for(() -> {
            File[] l = new File(MU.choose_folder_for_archive(V.disk_space_allocation_index), "USBCamera").listFiles((d, n) -> n.endsWith(ext) && n.contains("___"));
            return l != null && l.length == 1 && cloud.containsKey(cloud_name(f[0] = l[0]));
        });
        return f[0];
    }

    /** The cloud names a record by its date and time: "2024-05-01  10h 05m 03s___4sec.mp4" goes up as "2024-05-01_10h_05m_03s.mp4". */
    static String cloud_name(File f) {
        String n = f.getName();
        return DIR + n.substring(0, n.indexOf("___")).replace("  ", "_").replace(' ', '_') + n.substring(n.lastIndexOf('.'));
    }
}
