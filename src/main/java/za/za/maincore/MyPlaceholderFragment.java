/*
 * Hosts one camera page of a swipeable layout. Each fragment inflates the overlay layout, looks up
 * its buttons and panels, hides most of them, and copies the view references into the shared
 * static slot list at index pageNumber. That list must be built by zero_camera_textureview_arr2
 * before any view is created, and the page number must come from newInstance's arguments. A
 * TextureView listener per page fills the slot with the live SurfaceTexture and its size when the
 * surface appears, and resets the slot when the surface is destroyed. surface_exists then reports
 * whether a slot currently holds a surface.
 */
package za.za.maincore;

import CardViewWork.RecyclerViewCenter;

import am.amz.archivez.ReadIni;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ZoomControls;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import net.peltanex.usby4.R;

public	class MyPlaceholderFragment extends Fragment  {

    /**
     * Bundle key written by newInstance and read back in onCreate to choose the page.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Key under which onSaveInstanceState stores pageNumber.
     */
    static final String  SAVE_PAGE_NUMBER = "save_page_number";


    /**
     * Number of slots that zero_camera_textureview_arr2 creates; page numbers used as indexes must
     * stay below it.
     */
    public static int MAX_camera_textureview_AT_SCREEN = 32;
    /**
     * Shared by all fragments: slot i belongs to page i and is filled in onCreateView and by the
     * surface listener. It stays null until zero_camera_textureview_arr2 runs.
     */
    public static List<My_camera_texture> my_cam_texture;

    /**
     * Index into my_cam_texture; it stays 0 until onCreate reads the argument.
     */
    public int pageNumber = 0;
    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * posted runnables run on that thread.
     */
    final Handler mHandler = new Handler();
    /**
     * Taken from MainActivity.me in onCreate and left null if that reference was not set;
     * onCreateView uses it for the colour lookup.
     */
    Context mcontext = null;
    AlClass aClassObj;

    /**
     * These static view references are overwritten by every onCreateView, so they point at the
     * most recently created page.
     */
    public static TextView pic_zastavka_title;
    public static RecyclerViewCenter recyclerViewCenter;
    public static RelativeLayout Layout_pic_zastavka;

    static int err;

    /**
     * Per-page record of one camera surface and the controls of one overlay layout. A slot is
     * created empty, receives its views in onCreateView and its surface data from the listener.
     */
    public static class My_camera_texture {
        public TextureView texture_view;
        public SurfaceTexture surfaceTexture;

        public int surf_width;
        public int surf_height;

        // View Setups
        ImageView im_setup;
        ImageView  im_photo;  // Button for snapshot
        ImageView  im_menu;
        Button videorecord;
        Button id_detector;
        ImageView id_show_motion;
        Button id_hd_resolution;
        Button id_record;
        ZoomControls zoomControls;

        ImageView im_hd_video;
        ImageView im_face;
        ImageView im_files;

        ImageView im_rotate; // rotate
        Button rotate_help; // rotate help

        Button button_positive;
        Button button_warning;
        ImageView image_louder;

        Button id_cn_records;
        Button id_cn_records_deleted;

        SeekBar my_louder_seek;

        // my_camera_view_layout > Layout_dialog
        RelativeLayout my_camera_view_layout;
        RelativeLayout Layout_dialog;
        Button id_b_cancel;
        Button id_b_YES;
        Button button_adv;

        // in Layout_dialog only ! //
        TextView dialog_title;
        TextView my_comment;
        // ------------------------//

        public My_camera_texture() {
            // Starts with no surface, zero size and the main button references null.
            clear();
        }

        public My_camera_texture(TextureView view, SurfaceTexture surface_texture, int w, int h) {
            init(view, surface_texture, w, h);
        }

        /**
         * Sets only the surface fields; the view references are left as they are.
         */
        public void init(TextureView view, SurfaceTexture surface_texture, int w, int h) {
            texture_view = view;
            surfaceTexture = surface_texture;
            surf_width =w;
            surf_height = h;
        }

        /**
         * Resets the surface and size through init and nulls four view references; the other view
         * fields keep whatever onCreateView stored.
         */
        public void clear()  {
            init( null, null,0, 0);
            image_louder=null;
            button_positive = null;
            button_warning=null;

            videorecord = null;

        }

        /**
         * Within this file surfaceTexture is set only by the listener's available callback and
         * cleared by clear, so this is true only while a surface is live.
         */
        public boolean surface_exists() {
            boolean ex = surfaceTexture != null;
            if (!ex) err=0;
            return ex;
        }

    }

    /**
     * The section number travels in the argument bundle, so it survives fragment re-creation;
     * onCreate depends on it being there.
     */
    public static MyPlaceholderFragment newInstance (int sectionNumber)
    {
        MyPlaceholderFragment fragment = new MyPlaceholderFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Replaces the list with MAX_camera_textureview_AT_SCREEN empty slots, dropping every
     * reference held by earlier slots.
     */
    public static void zero_camera_textureview_arr2() {
        my_cam_texture = new ArrayList<My_camera_texture>();
        for (int i=0; i< MAX_camera_textureview_AT_SCREEN; i++) {
            My_camera_texture a = new My_camera_texture();
            my_cam_texture.add(a);
        }
    }

    public MyPlaceholderFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Reads the activity-wide singletons before super.onCreate; when MainActivity.me is null,
        // both aClassObj and mcontext stay null.
        if ((MainActivity.me != null)) {
            aClassObj = MainActivity.me.aclass;
            mcontext = MainActivity.me;
        }

        super.onCreate(savedInstanceState);
        // getArguments is null unless the fragment was given arguments, as newInstance does, so
        // this line depends on that factory.
        pageNumber = getArguments().getInt(ARG_SECTION_NUMBER);

        if (savedInstanceState != null) {
            savedInstanceState.getInt(SAVE_PAGE_NUMBER);
        }
    }

    /**
     * Splits a label of the form big#small#button on '#'; for example "ring#0#Стоп" gives "ring",
     * "0" and "Стоп". Only the third part is used, as the text of warn_b. The texture view is made
     * visible when stop_status is true and invisible otherwise.
     */
    public static void Fill_section_labels(String sectionlabel, TextView des, TextView ss_label, int section_number, Button warn_b, TextureView tv,boolean stop_status) {
        String big_des =null;
        String small_des =null;
        String b_des =null;

        // The split runs whenever a label was found. Parts beyond those present stay null, so a
        // label without two '#' separators sets no button text.
        if ((stop_status == false) || (MU2.S_empty(sectionlabel))==false) {
            String[] el_ = sectionlabel.split("#"); // ring#0#Стоп
            if (el_.length>0) big_des = el_[0];
            if (el_.length>1) small_des = el_[1];
            if (el_.length>2) b_des = el_[2];
        }

        if (warn_b != null && b_des != null) warn_b.setText(b_des);

        int visi = View.VISIBLE;

            // Traced from onCreateView: a page with no title gets stop_status true and its view
            // stays VISIBLE; a page with a title gets INVISIBLE.
            if (stop_status == false) visi = View.INVISIBLE;
            if (tv != null) tv.setVisibility(visi);

    }



    /**
     * Defers the toast to mHandler's thread; AlClass.me is checked when the runnable runs, not
     * when it is posted.
     */
    private void SHOW(final String s)
    {
        final Runnable r = new Runnable()
        {
            public void run()
            {
                if (AlClass.me != null) AlClass.me.Show_toast(s);
            }
        };
        mHandler.post(r);
    }

    @Override
    public View onCreateView(  LayoutInflater inflater , ViewGroup container, Bundle savedInstanceState
    ) {
        // Captured once, so the click listeners below use the activity that was current when the
        // view was created.
        MainActivity MA2 = MainActivity.me;
        View rootView = null;
        // Any exception in this block is logged and swallowed. If it occurs before inflation, for
        // example with pageNumber outside my_cam_texture or the list not yet built, the method
        // returns a null view.
        try {
            int i = pageNumber;
            My_camera_texture my_camera_texture = my_cam_texture.get(i);

            boolean stop_status;
            String sectionlabel = null;
            // A null title marks the page as stopped, which Fill_section_labels turns into a
            // visible texture view.
            if (aClassObj != null) sectionlabel = aClassObj.aclassUtils.get_title_of_label_fragment( pageNumber, -1);
            if ( sectionlabel == null) stop_status = true; else  stop_status = false;

            rootView = inflater.inflate(R.layout.fragment_overlays, container, false);

            // Replaces the static helper each time a page's view is built, starting it hidden.
            recyclerViewCenter = new RecyclerViewCenter(rootView);
            recyclerViewCenter.setvisual(false,0);

            Layout_pic_zastavka = rootView.findViewById(R.id.Layout_pic_zastavka);
            pic_zastavka_title = (TextView) rootView.findViewById(R.id.pic_zastavka_title);

            RelativeLayout RelativeLayout_full = (RelativeLayout) rootView.findViewById(R.id.RelativeLayout_full);

            RelativeLayout Layout_dialog = (RelativeLayout) rootView.findViewById(R.id.Layout_dialog);
            TextView dialog_title = (TextView) rootView.findViewById(R.id.dialog_title);
            TextView my_comment = (TextView) rootView.findViewById(R.id.my_comment);
            Button id_b_cancel = (Button) rootView.findViewById(R.id.id_b_cancel);
            Button id_b_YES = (Button) rootView.findViewById(R.id.id_b_YES);
            Button button_adv = (Button) rootView.findViewById(R.id.button_adv);
            MU2.set_visi(button_adv, false);

            TextureView camera_textureview = (TextureView) rootView.findViewById(R.id.camera_textureview);

            ImageView image_louder = (ImageView) rootView.findViewById(R.id.image_louder);
            ImageView im_rotate = (ImageView) rootView.findViewById(R.id.im_rotate);
            Button rotate_help = (Button) rootView.findViewById(R.id.rotate_help);

            ImageView im_photo = (ImageView) rootView.findViewById(R.id.im_photo);
            ImageView im_menu = (ImageView) rootView.findViewById(R.id.im_menu);
            ImageView im_face = (ImageView) rootView.findViewById(R.id.im_face);

            ZoomControls zoomControls = (ZoomControls) rootView.findViewById(R.id.zoomControls);
            MU2.set_visi(zoomControls,false);

            Button videorecord = (Button) rootView.findViewById(R.id.videorecord);
            if (videorecord != null) videorecord.setTextColor(Color.WHITE);
            Button id_detector = (Button) rootView.findViewById(R.id.id_detector);
            if (id_detector != null) id_detector.setTextColor(Color.BLACK);

            ImageView im_hd_video = (ImageView) rootView.findViewById(R.id.im_hd_video);

            Button id_hd_resolution = (Button) rootView.findViewById(R.id.id_hd_resolution);
            if (id_hd_resolution != null ) id_hd_resolution.setTextColor(Color.BLACK);

            Button id_record = (Button) rootView.findViewById(R.id.id_record);
            if (id_record != null ) id_record.setTextColor(Color.WHITE);

            ImageView im_files = (ImageView) rootView.findViewById(R.id.im_files);
            Button id_cn_records = (Button) rootView.findViewById(R.id.id_cn_records);
            if (id_cn_records != null ) id_cn_records.bringToFront();

            Button id_cn_records_deleted = (Button) rootView.findViewById(R.id.id_cn_records_deleted);
            if (id_cn_records_deleted != null ) id_cn_records_deleted.setTextColor(Color.WHITE);


            SeekBar my_louder_seek = (SeekBar)rootView.findViewById(R.id.my_louder_seek);
            if (my_louder_seek != null ) my_louder_seek.setProgress(V2.my_louder_seek_position);

            RelativeLayout  LinearLayout_camera_view = (RelativeLayout) rootView.findViewById(R.id.my_camera_view_layout);

            Button button_positive = (Button) rootView.findViewById(R.id.id_positive);
            if (button_positive != null ) button_positive.setVisibility(View.INVISIBLE);
            Button button_warning = (Button) rootView.findViewById(R.id.button_warning);

            // The listener captures this page's slot, so the dialog is opened for the camera shown
            // on this page.
            if (button_warning != null) button_warning.setOnClickListener(
                    new View.OnClickListener()
                    {
                        public void onClick(View v)
                        {
                            if (MA2 != null)  MA2.set_controls_Layout_dialog(my_camera_texture, true);
                        }
                    }
            );

            // Controls start hidden here and are shown later by other code through the references
            // stored in the slot.
            MU2.set_visi(button_warning, false);
            MU2.set_visi(Layout_dialog, false);

            MU2.set_visi(im_face, false);
            MU2.set_visi(image_louder, false);
            MU2.set_visi(im_rotate, false);
            MU2.set_visi(rotate_help, false);

            MU2.set_visi(videorecord, false);
            MU2.set_visi(id_detector, false);
            MU2.set_visi(null, false);
            MU2.set_visi(im_hd_video, false);
            MU2.set_visi(id_hd_resolution, false);
            MU2.set_visi(id_record, false);
            MU2.set_visi(id_cn_records, false);
            MU2.set_visi(id_cn_records_deleted, false);

            MU2.set_visi(my_louder_seek, false);

            MU2.set_visi(im_photo, false);
            MU2.set_visi(null, false);

            if (im_menu != null) { im_menu.setOnClickListener(

                    new View.OnClickListener()
                    {
                        public void onClick(View v)
                        {
                            Context context = mcontext;
                            if (MA2 != null)  {
                                MA2.on_setup_menu(v, context, mHandler);
                            }
                        }
                    }

            );
            }

            // The files icon is shown only when at least one serial is listed.
            MU2.set_visi(im_files, (ReadIni.list_of_all_serials.size()>0 ) );
            if (im_files != null) { im_files.setOnClickListener(
                    new View.OnClickListener()
                    {
                        public void onClick(View v)
                        {
                            if (MainActivity.me!=null)  MainActivity.me.invoke_all_files(v);
                        }
                    }

            );
            }

            // Copies every view reference into the page's slot, so code holding only the slot can
            // reach this page's controls; im_setup and id_show_motion are set to null.
            my_camera_texture.texture_view = camera_textureview;
            my_camera_texture.button_positive = button_positive;
            my_camera_texture.button_warning = button_warning;

            my_camera_texture.image_louder = image_louder;
            my_camera_texture.im_rotate = im_rotate;
            my_camera_texture.rotate_help = rotate_help;

            my_camera_texture.zoomControls = zoomControls;
            my_camera_texture.im_setup  = null;

            my_camera_texture.im_photo  = im_photo;
            my_camera_texture.im_menu  = im_menu;

            my_camera_texture.videorecord = videorecord;
            my_camera_texture.id_detector = id_detector;
            my_camera_texture.id_show_motion = null;

            my_camera_texture.im_hd_video = im_hd_video;

            my_camera_texture.im_face = im_face;
            my_camera_texture.id_record = id_record;
            my_camera_texture.id_hd_resolution = id_hd_resolution;
            my_camera_texture.im_files = im_files;

            my_camera_texture.id_cn_records = id_cn_records;
            my_camera_texture.id_cn_records_deleted = id_cn_records_deleted;

            my_camera_texture.my_camera_view_layout = LinearLayout_camera_view;
            my_camera_texture.Layout_dialog = Layout_dialog;

            my_camera_texture.my_louder_seek = my_louder_seek;

            my_camera_texture.dialog_title = dialog_title;
            my_camera_texture.my_comment = my_comment;

            my_camera_texture.id_b_cancel = id_b_cancel;
            my_camera_texture.id_b_YES = id_b_YES;
            my_camera_texture.button_adv =  button_adv;


            // The background is light red when AlClass.counter_all_probes is positive and light
            // green otherwise.
            int col = R.color.l_green;

            if (AlClass.counter_all_probes >0 ) col = R.color.light_red;

            // Uses the mcontext set in onCreate; if it is null, the resulting exception is caught
            // below.
            if (RelativeLayout_full != null) RelativeLayout_full.setBackgroundColor(mcontext.getResources().getColor(col));

            // The listener receives this page's index i, so surface events update the same slot
            // the views were stored in.
            camera_textureview.setSurfaceTextureListener(new My_SurfaceTextureListener( camera_textureview, i));

            // Called last, after the slot is filled; button_positive receives the third '#' part
            // of the label as its text.
            Fill_section_labels(sectionlabel, null, null, -1, button_positive, camera_textureview, stop_status);

        } catch (Exception e)
        {
            Log.e("MyPlaceholderFragment", "onCreateView failed for page " + pageNumber, e);
        }

        // Runs even when view setup failed, since it sits outside the try block.
        if (MA2 != null) MA2.set_visible_button_warning(View.VISIBLE);
        return rootView;
    }

    /**
     * Binds one TextureView to one slot index, so surface lifecycle events reach the right page's
     * record.
     */
    public class My_SurfaceTextureListener implements TextureView.SurfaceTextureListener {
        TextureView tview;
        int textureview_arr_index =0;

        public My_SurfaceTextureListener(TextureView t_view, int index) {
            textureview_arr_index = index;
            tview = t_view;
        }

        @Override
        public void onSurfaceTextureAvailable(   SurfaceTexture surface,  int width, int height ) {

            // An index outside the list is ignored instead of throwing.
            int st = my_cam_texture.size();
            if (textureview_arr_index >= st) {
                err= 0;
                return ;
            }
            // The size stored here is the initial one, because onSurfaceTextureSizeChanged does
            // not update it.
            my_cam_texture.get(textureview_arr_index).init(tview, surface, width, height);
        }

        @Override
        public void onSurfaceTextureSizeChanged(
                SurfaceTexture surface,
                int width,
                int height
        ) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(
                SurfaceTexture surface
        ) {
            try {
                int st = my_cam_texture.size();
                if (textureview_arr_index >= st) {
                    err = 0;
                    return false;
                }
                // Clearing the slot makes surface_exists report false; any exception while
                // clearing is ignored.
                my_cam_texture.get(textureview_arr_index).clear();
            }
            catch (Exception  e) {}
            return false;

        }

        @Override
        public void onSurfaceTextureUpdated(
                SurfaceTexture surface
        ) {
        }

    } // My_SurfaceTextureListener


    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // Saves the page number under the key that onCreate checks.
        state.putInt(SAVE_PAGE_NUMBER, pageNumber);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Forwards a text message for a sensor index to aClassObj.postmes, with the remaining numbers
     * zero, an empty string and null. It does nothing without aClassObj and swallows any
     * exception.
     */
    private void postmess(int sensor_index, String message) {
        try {
            if (aClassObj!=null) aClassObj.postmes (   sensor_index, 0, 0, 0, 0, message, "",  0, null);
        }
        catch (Exception e) {
            err=0;
        }
    }

}
