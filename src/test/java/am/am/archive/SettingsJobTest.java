package am.am.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.widget.ListAdapter;
import android.widget.TextView;
import host.Host;
import host.HostUsb;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import net.peltanex.usby4.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import za.za.core.AClass;
import za.za.core.MainActivity;
import za.za.core.Prefer_Dialog_Username;
import za.za.core.V;

/** Settings: what each setting changes where the app uses it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {
    /** The system's external-storage documents provider (the folder picker's side), over a folder of this machine. */
    public static class Docs extends ContentProvider {
        static File base;
        static String deleted;
        /** The type each document was created with. */
        static final java.util.Map<String, String> types = new java.util.HashMap<>();
        static File file(String id) { return new File(base, id.substring(id.indexOf(':') + 1)); }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] cols, String s, String[] a, String o) {
            String id = DocumentsContract.getDocumentId(u);
            String[] ids = {id};
            if (u.getPath().endsWith("/children")) {
                ids = file(id).list();
                for (int i = 0; i < ids.length; i++) ids[i] = id + "/" + ids[i];
            }
            MatrixCursor c = new MatrixCursor(cols);
            for (String d : ids) {
                File f = file(d);
                Object[] row = new Object[cols.length];
                for (int i = 0; i < cols.length; i++) {
                    if (cols[i].equals(Document.COLUMN_DOCUMENT_ID)) row[i] = d;
                    if (cols[i].equals(Document.COLUMN_DISPLAY_NAME)) row[i] = f.getName();
                    if (cols[i].equals(Document.COLUMN_MIME_TYPE)) row[i] = f.isDirectory() ? Document.MIME_TYPE_DIR : types.getOrDefault(d, "image/jpeg");
                }
                c.addRow(row);
            }
            return c;
        }
        @Override public Bundle call(String method, String arg, Bundle in) {
            Uri parent = in.getParcelable(DocumentsContract.EXTRA_URI);
            if (method.equals("android:deleteDocument")) {
                deleted = DocumentsContract.getDocumentId(parent);
                file(deleted).delete();
                return null;
            }
            String id = DocumentsContract.getDocumentId(parent) + "/" + in.getString(Document.COLUMN_DISPLAY_NAME);
            types.put(id, in.getString(Document.COLUMN_MIME_TYPE));
            try {
                if (Document.MIME_TYPE_DIR.equals(in.getString(Document.COLUMN_MIME_TYPE))) file(id).mkdir(); else file(id).createNewFile();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            Bundle out = new Bundle();
            out.putParcelable(DocumentsContract.EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(parent, id));
            return out;
        }
        @Override public ParcelFileDescriptor openFile(Uri u, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file(DocumentsContract.getDocumentId(u)), ParcelFileDescriptor.parseMode(mode));
        }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void reset() {
        AClass.me = null;
        MainActivity.me = null;
        Externalstorage.sd_card_uri = null;
        V.disk_space_allocation_index = 0;
    }

    public static void click(PreferenceActivity a, String key) throws Exception {
        Host.run_for(100);
        ListAdapter ad = a.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < ad.getCount(); i++)
            if (ad.getItem(i) == a.findPreference(key)) a.getListView().performItemClick(null, i, i);
        Host.run_for(200);
    }

    /** Taps the list setting and then its entry number item, as a user does. */
    static void choose(PreferenceActivity a, String key, int item) throws Exception {
        click(a, key);
        DialogPreference p = (DialogPreference) a.findPreference(key);
        shadowOf((AlertDialog) p.getDialog()).clickOnItem(item);
        closed(p);
    }

    static void closed(DialogPreference p) throws Exception {
        for (int i = 0; i < 20 && p.getDialog() != null; i++) Host.run_for(100);
        Host.run_for(200);
    }

    public static String text(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    static void press(int id) throws Exception {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        Host.run_for(300);
    }

    /** Where to save records: Public folder, Next, then the system folder picker. */
    static Intent pick_public(SettingsActivity s) throws Exception {
        choose(s, "Where to save records", 1);
        press(R.id.id_b_negative);
        Intent pick = shadowOf(s).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.getAction());
        return pick;
    }

    @Test
    public void folder_pick_decides_where_records_go() throws Exception {
        Docs.base = Files.createTempDirectory("docs").toFile();
        new File(Docs.base, "Movies").mkdir();
        Robolectric.setupContentProvider(Docs.class, "com.android.externalstorage.documents");
        // The system knows it as a documents provider.
        ComponentName docs = new ComponentName(Host.app(), Docs.class);
        shadowOf(Host.app().getPackageManager()).addProviderIfNotPresent(docs).authority = "com.android.externalstorage.documents";
        shadowOf(Host.app().getPackageManager()).addIntentFilterForProvider(docs, new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        Host.give_device();
        Host.grant_all();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = main.get();
        android.hardware.usb.UsbDevice usb = Host.plug_usb_camera();
        for (int i = 0; i < 40 && AClass.amount_ip_cams() == 0; i++) Host.run_for(250);
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        ActivityController<SettingsActivity> sc = Robolectric.buildActivity(SettingsActivity.class, shadowOf(a).getNextStartedActivity()).setup();
        SettingsActivity s = sc.get();

        // The picker comes back without a folder: records stay in the app folder.
        shadowOf(s).receiveResult(pick_public(s), Activity.RESULT_OK, new Intent());
        Host.run_for(300);
        assertEquals("Phone memory (app folder)", s.findPreference("Where to save records").getSummary());
        assertTrue(text(R.id.my_comment), text(R.id.my_comment).startsWith(V.sd_folder_nonpublic));

        // The user picks Movies in phone memory: the new folder is confirmed.
        Uri tree = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:Movies");
        shadowOf(s).receiveResult(pick_public(s), Activity.RESULT_OK, new Intent().setData(tree).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION));
        Host.run_for(300);
        assertTrue(text(R.id.my_comment), text(R.id.my_comment).startsWith("Phone memory -> Movies"));
        press(R.id.id_b_negative);

        choose(s, "Length of a video file", 3);
        sc.pause().stop().destroy();
        assertEquals(600, V.Max_long_video_file_sec);

        // A photo of the USB camera now goes into the picked folder.
        a.findViewById(R.id.im_photo).performClick();
        File dir = new File(Docs.base, "Movies/USBCamera");
        for (int i = 0; i < 40 && dir.list() == null; i++) Host.run_for(250);
        Host.run_for(500);
        String[] photos = dir.list();
        assertTrue("no photo in the picked folder", photos != null && photos.length == 1);
        assertTrue(photos[0], photos[0].endsWith("sec.jpg"));
        // Deleting that photo, as the archive does, deletes it alone.
        assertTrue(MyFilesApp.delete_file(a, DocumentsContract.buildDocumentUriUsingTree(tree, "primary:Movies/USBCamera/" + photos[0]).toString()));
        assertEquals("primary:Movies/USBCamera/" + photos[0], Docs.deleted);
        assertEquals(0, dir.list().length);

        // A film stopped by the button and a photo taken at once: each is copied as its own type.
        a.findViewById(R.id.videorecord).performClick();
        Host.run_for(2500);
        a.findViewById(R.id.videorecord).performClick();
        a.findViewById(R.id.im_photo).performClick();
        HostUsb.until(() -> dir.list().length == 2, 8000);
        for (String name : dir.list())
            assertEquals(name, name.endsWith(".mp4") ? "video/mp4" : "image/jpeg", Docs.types.get("primary:Movies/USBCamera/" + name));
        main.pause().stop().destroy();
        Host.unplug_usb_camera(usb);
    }

    @Test
    public void switches_and_dialogs_reach_the_app() throws Exception {
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class, new Intent()).setup().get();
        click(s, "Frame moving objects");
        assertTrue(V.show_motion);
        click(s, "Use IP cameras");
        assertFalse(V.use_ip_cams);
        assertEquals("IP cameras off", text(R.id.top_title));

        click(s, "Photos on a schedule");
        assertTrue(V.enable_schedule);
        click(s, "Photo interval");
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.id_edit0)).setText("0");
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.id_edit1)).setText("1");
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.id_edit2)).setText("30");
        press(R.id.id_b_positive);
        assertEquals(90, V.interval_by_scedule_sec);
        assertTrue(text(R.id.my_comment), text(R.id.my_comment).contains("every 90 seconds"));
        // An interval of 0 is bad input, as unreadable text is: the help page, the old schedule kept.
        click(s, "Photo interval");
        for (int id : new int[] {R.id.id_edit0, R.id.id_edit1, R.id.id_edit2}) ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).setText("0");
        press(R.id.id_b_positive);
        assertEquals(90, V.interval_by_scedule_sec);
        assertTrue(shadowOf(s).getNextStartedActivity().getDataString().endsWith(".html"));

        click(s, "Cloud account");
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.id_edit0)).setText("me@box");
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.id_edit1)).setText("pw1");
        press(R.id.id_b_negative);
        assertEquals("me@box", SettingsActivity.myCloud.username);
        assertEquals("pw1", SettingsActivity.myCloud.password);

        // The free version keeps autostart behind its offer.
        click(s, "Start after boot");
        assertEquals("Free version limit", text(R.id.top_title));
        assertEquals("Available in premium", text(R.id.id_b_positive));

        click(s, "About the app");
        assertEquals("file:///android_asset/about_app.html", shadowOf(s).getNextStartedActivity().getDataString());
        click(s, "Privacy policy");
        Intent web = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://policy-page.example/", web.getDataString());
    }

    @Test
    public void camera_login_screen_saves_login_and_password() throws Exception {
        Intent it = new Intent().setClass(Host.app(), Prefer_Dialog_Username.class);
        ActivityController<Prefer_Dialog_Username> c = Robolectric.buildActivity(Prefer_Dialog_Username.class, it).setup();
        for (String[] kv : new String[][] {{"Camera login", "admin"}, {"Camera password", "s3cret"}}) {
            click(c.get(), kv[0]);
            EditTextPreference p = (EditTextPreference) c.get().findPreference(kv[0]);
            p.getEditText().setText(kv[1]);
            ((AlertDialog) p.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            closed(p);
        }
        assertEquals("admin", V.Username);
        V.Username = "";
        c.pause().stop().destroy();
        assertEquals("admin", V.Username);
        assertEquals("s3cret", V.Password);
    }
}
