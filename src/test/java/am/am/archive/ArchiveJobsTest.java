package am.am.archive;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.core.content.FileProvider;
import host.Host;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import net.peltanex.usby4.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;
import za.za.core.MU;
import za.za.core.MainActivity;
import za.za.core.NewCamera;
import za.za.core.V;

/** Archive (MyFilesApp), player (AppPlay), image viewer (App_Image_Viewer). */
@RunWith(RobolectricTestRunner.class)
public class ArchiveJobsTest {
    static final String CAM = "Smartphone camera";
    String root, dir;
    List<String> videos = new ArrayList<>(), photos = new ArrayList<>();
    MyFilesApp files;

    /** A record named as EncoderClass names it: date, two spaces, time, "___", length, "sec", extension. */
    String record(String folder, int day, int seconds, String ext) throws Exception {
        String title = "2024-05-0" + day + "  10h 0" + day + "m 00s";
        File f = new File(folder, title + V.propusk_beetw_time_and_duration + seconds + MU.get_substr_seconds_in_file(Host.app()) + ext);
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) {
            o.write(new byte[1000]);
        }
        return title;
    }

    @Before
    public void records() throws Exception {
        V.photo_or_video = 0;
        // FileProvider keeps the roots of the first test's data folder; each test has its own.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        MU.on_sd_card_permission(Host.app());
        root = MU.choose_folder_for_archive(V.disk_space_allocation_index);
        dir = root + NewCamera.get_sub_folder_for_camera(Host.app(), CAM);
        for (int d = 3; d >= 1; d--) videos.add(record(dir, d, d * 10, V.MP4_EXT));
        for (int d = 2; d >= 1; d--) photos.add(record(dir, d, 1, V.JPEG_EXT));
        record(root + "USBCamera", 4, 5, V.MP4_EXT);
        // The host's storage: 256000 free blocks of 4096 bytes; its media player: every record plays 20 s.
        ShadowStatFs.registerStats(root, 512000, 256000, 256000);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(20000, 10));
    }

    void wait_for(BooleanSupplier ok) throws Exception {
        for (int i = 0; i < 400 && !ok.getAsBoolean(); i++) Host.run_for(50);
        assertTrue(ok.getAsBoolean());
    }

    ListView list() {
        return files.findViewById(R.id.id_ListView);
    }

    List<String> titles() {
        List<String> t = new ArrayList<>();
        ListView lv = list();
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++)
            t.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.label_title)).getText().toString());
        return t;
    }

    void open_files(Intent in) throws Exception {
        files = Robolectric.buildActivity(MyFilesApp.class, in).setup().get();
        wait_for(() -> titles().size() > 0);
    }

    /** The archive as a camera page opens it (MainActivity.exe_my_archive). */
    void open_files() throws Exception {
        open_files(new Intent(Host.app(), MyFilesApp.class).setData(Uri.parse(CAM)));
    }

    public static View shown(View v, int id) {
        if (v.getId() == id && v.isShown()) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = shown(((ViewGroup) v).getChildAt(i), id);
            if (f != null) return f;
        }
        return null;
    }

    Intent open_item(int i) {
        shadowOf(list()).performItemClick(i);
        return shadowOf(files).getNextStartedActivity();
    }

    void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Presses the positive button of the dialog on screen and returns its text. */
    String confirm() {
        Button b = CallDialog.me.dialog.findViewById(R.id.id_b_positive);
        String text = b.getText().toString();
        b.performClick();
        return text;
    }

    Intent shared(Activity a) {
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void archive_of_a_camera_lists_its_videos_and_photos_and_opens_them() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putBoolean(CAM, true)
                .putBoolean(Host.app().getString(R.string.use_ip_cams), false).commit();
        Host.give_device();
        Host.grant_all();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        View[] im_files = new View[1];
        wait_for(() -> (im_files[0] = shown(a.getWindow().getDecorView(), R.id.im_files)) != null);
        im_files[0].performClick();
        Intent in = shadowOf(a).getNextStartedActivity();
        assertEquals(CAM, in.getDataString());
        open_files(in);

        assertEquals(videos, titles());
        assertEquals(" 1000 MB " + files.getString(R.string.free_space) + " ", ((TextView) files.findViewById(R.id.id_my_files_menu_title)).getText().toString());

        click(files, R.id.rb_photo);
        wait_for(() -> titles().equals(photos));
        Intent viewer = open_item(1);
        assertEquals(App_Image_Viewer.class.getName(), viewer.getComponent().getClassName());
        assertEquals("file:///" + new File(dir, photos.get(1) + "___1sec.jpg").getPath(), viewer.getDataString());

        click(files, R.id.rb_video);
        wait_for(() -> titles().equals(videos));
        assertEquals(AppPlay.class.getName(), open_item(2).getComponent().getClassName());
        assertEquals(videos.get(2), MyFilesApp.get_title_of_file_in_list(MyFilesApp.selected_list_index));
    }

    @Test
    public void archive_menu_shows_folder_and_deletes_all_videos_of_the_camera() throws Exception {
        open_files();
        click(files, R.id.im_menu);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem folder = menu.getMenu().getItem(1);
        assertEquals(files.getString(R.string.show_film_folder), folder.getTitle().toString());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(folder);
        // No public folder is chosen yet: the dialog leads to the disk allocation settings.
        assertEquals(files.getString(R.string.select_public_memory), confirm());
        Host.run_for(100);
        Intent settings = shadowOf(files).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(files.getString(R.string.pref_title_Disk_space_allocation), settings.getDataString());

        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        assertEquals(files.getString(R.string.delete_files), confirm());
        wait_for(() -> files.findViewById(R.id.id_layout_no_files).getVisibility() == View.VISIBLE);
        File[] left = new File(dir).listFiles();
        assertEquals(photos.size(), left.length);
        for (File f : left) assertTrue(f.getName().endsWith(V.JPEG_EXT));
        assertEquals(1, new File(root, "USBCamera").list().length);
    }

    @Test
    public void player_plays_pauses_steps_seeks_shares_and_deletes() throws Exception {
        open_files();
        AppPlay p = Robolectric.buildActivity(AppPlay.class, open_item(0)).setup().get();
        // The display hands the player view its surface.
        TextureView view = p.findViewById(R.id.player_view);
        SurfaceTexture st = new SurfaceTexture(0);
        view.setSurfaceTexture(st);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(st, 640, 480);
        TextView path = p.findViewById(R.id.the_file_path);
        SeekBar seek = p.findViewById(R.id.my_seek);
        wait_for(() -> seek.getProgress() > 0);
        assertEquals(videos.get(0), path.getText().toString());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(p.mediaPlayer).getState());

        click(p, R.id.im_play);
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(p.mediaPlayer).getState());
        click(p, R.id.im_play);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(p.mediaPlayer).getState());

        seek.setProgress(50);
        long t = SystemClock.uptimeMillis();
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        wait_for(() -> p.mediaPlayer.getCurrentPosition() >= 10000);

        click(p, R.id.im_next_file);
        wait_for(() -> path.getText().toString().equals(videos.get(1)));
        click(p, R.id.im_prev_file);
        wait_for(() -> path.getText().toString().equals(videos.get(0)));

        click(p, R.id.im_share);
        Intent send = shared(p);
        assertEquals("video/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://net.peltanex.usby4.fileProvider/files/Movies/Smartphone%20camera/"
                + Uri.encode(videos.get(0) + "___30sec.mp4"), uri.toString());

        click(p, R.id.im_folder);
        assertEquals(p.getString(R.string.select_public_memory), ((Button) CallDialog.me.dialog.findViewById(R.id.id_b_positive)).getText().toString());
        CallDialog.me.dialog.cancel();

        // Deleting a record plays the one that followed it; deleting the last plays the one before it.
        click(p, R.id.im_next_file);
        wait_for(() -> path.getText().toString().equals(videos.get(1)));
        click(p, R.id.im_basket);
        assertEquals(p.getString(R.string.delete_video), confirm());
        wait_for(() -> path.getText().toString().equals(videos.get(2)));
        assertFalse(new File(dir, videos.get(1) + "___20sec.mp4").exists());
        assertEquals(2, MyFilesApp.get_cn_file_list());
        click(p, R.id.im_basket);
        confirm();
        wait_for(() -> path.getText().toString().equals(videos.get(0)));
        assertEquals(1, MyFilesApp.get_cn_file_list());
    }

    @Test
    public void image_viewer_steps_shares_and_deletes() throws Exception {
        open_files();
        click(files, R.id.rb_photo);
        wait_for(() -> titles().equals(photos));
        App_Image_Viewer v = Robolectric.buildActivity(App_Image_Viewer.class, open_item(0)).setup().get();
        WebView web = v.findViewById(R.id.webView);
        String first = "file:///" + new File(dir, photos.get(0) + "___1sec.jpg").getPath();
        String second = "file:///" + new File(dir, photos.get(1) + "___1sec.jpg").getPath();
        assertEquals(first, shadowOf(web).getLastLoadedUrl());
        assertFalse(v.findViewById(R.id.im_up).isShown());

        click(v, R.id.im_down);
        assertEquals(second, shadowOf(web).getLastLoadedUrl());
        assertFalse(v.findViewById(R.id.im_down).isShown());
        click(v, R.id.im_up);
        assertEquals(first, shadowOf(web).getLastLoadedUrl());

        click(v, R.id.im_share);
        assertEquals("image/*", shared(v).getType());

        click(v, R.id.im_basket);
        assertEquals(v.getString(R.string.delete_photo), confirm());
        // Deleting a photo shows the one that followed it.
        wait_for(() -> MyFilesApp.get_cn_file_list() == 1 && second.equals(shadowOf(web).getLastLoadedUrl()));
        assertFalse(new File(dir, photos.get(0) + "___1sec.jpg").exists());
        assertFalse(v.isFinishing());

        // A photo that fails to load closes the viewer.
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_FILE_NOT_FOUND, "gone", second);
        assertTrue(v.isFinishing());
    }
}
