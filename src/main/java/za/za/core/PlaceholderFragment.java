/*
 * Builds every page of a paged camera screen from one shared layout and stores that page's views
 * in a static list indexed by page number, so other code can reach them.
 * zero_camera_textureview_arr2 must fill my_cam_texture before any page's view is created. If it
 * has not, onCreateView fails inside its catch and returns null. onCreateView asks aClassObj for a
 * page title. With no title the page shows its TextureView; with a title it shows centred labels
 * through fill_section_label. A listener for each page then writes its SurfaceTexture into the
 * same slot when the surface appears, and clears the slot when the surface goes away.
 */
package za.za.core;

import am.am.archive.SettingsActivity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import net.peltanex.usby4.R;

public class PlaceholderFragment extends Fragment
{

    /**
     * Copied from MainActivity.me in onCreate. It stays null when MainActivity.me is null; then no
     * title is looked up and the page shows its texture.
     */
    AClass aClassObj;
    /**
     * Index into my_cam_texture and the page passed to the title lookup. onCreate always sets it
     * from the fragment arguments.
     */
    public int pageNumber = 0;
    /**
     * Created when the fragment is constructed, and handed to the settings and menu click
     * handlers.
     */
    final Handler mHandler = new Handler();
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * 4 * 8 = 32 slots. A page whose number is 32 or more has no slot.
     */
    public static int MAX_camera_textureview_AT_SCREEN = 4 * 8;
    static int err;
    /**
     * Shared by all fragment instances, with slot i belonging to page i. Rebuilding a page's view
     * overwrites the references in its slot.
     */
    public static List<My_camera_texture> my_cam_texture;
    /**
     * Assigns a new list of empty holders instead of clearing the old one in place, so anything
     * still holding the old list keeps seeing the old entries.
     */
    public static void zero_camera_textureview_arr2() {
        my_cam_texture = new ArrayList<>();
        for (int q = 0; q < PlaceholderFragment.MAX_camera_textureview_AT_SCREEN; q++) {
            My_camera_texture mcamtex = new My_camera_texture();
            my_cam_texture.add(mcamtex);
        }
    }
    /**
     * Holder for one page: the TextureView with its SurfaceTexture and size, plus the controls and
     * dialog widgets that onCreateView wires in.
     */
    public static class My_camera_texture {
        public  TextureView texture_view;
        public  SurfaceTexture   surfaceTexture;
        public  int surf_width, surf_height;
        public My_camera_texture(TextureView t, SurfaceTexture s, int w, int h) {init( t,  s,  w,  h);}
        public My_camera_texture() {clear();}
        /**
         * Sets only the surface fields; the widget references are left as they were.
         */
        public void init(TextureView t, SurfaceTexture s, int w, int h) {
            texture_view = t; surfaceTexture = s; surf_width = w; surf_height = h;
        }
        /**
         * Besides the surface fields, this nulls only the labels, louder icon, positive and
         * warning buttons, zoom icons and videorecord. The dialog views, seek bar and other widget
         * references stay set.
         */
        public void clear() {
            init(null, null, 0, 0);
            section_label = null; section_label2 = null;
            image_louder = null; button_positive = null; button_warning = null;
            zoom_in = null; zoom_out = null;
            videorecord = null;
        }
        /**
         * True only after onSurfaceTextureAvailable has stored a surface for this slot, and until
         * clear runs.
         */
        public boolean surface_exists() {
            boolean exist = surfaceTexture != null;
            if(!exist) {err = 0;} return exist;
        }
        TextView section_label;
        TextView section_label2;
        ImageView image_louder;
        Button button_positive;
        Button  button_warning;
        ImageView im_face;
        ImageView zoom_in;
        ImageView zoom_out;
        ImageView im_setup;
        ImageView im_photo;
        Button videorecord;
        Button id_detector;
        ImageView id_show_motion;
        ImageView im_hd_video;
        Button id_record;
        Button id_hd_resolution;


        // Dialog
        RelativeLayout Layout_dialog;
        TextView dialog_title;
        TextView my_comment;
        Button id_b_cancel;
        Button id_b_YES;
        Button button_adv;


        Button id_cn_records, id_cn_records_deleted;
        ImageView im_files;
        RelativeLayout my_camera_view_layout;

        SeekBar my_louder_seek;
    }


    /**
     * The section number goes into the arguments Bundle, so it survives fragment recreation;
     * onCreate reads it back.
     */
    public static PlaceholderFragment newInstance(int sectionNumber) {
        PlaceholderFragment fragment = new PlaceholderFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    Context mcontext = null;
    /**
     * Captures the context and aClassObj before super.onCreate. getArguments must be non-null, as
     * newInstance ensures, or the getInt call throws.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        if (MainActivity.me != null) {
            mcontext = MainActivity.me;
            aClassObj = MainActivity.me.aclass;
        }
        super.onCreate(savedInstanceState);
        pageNumber = getArguments().getInt(ARG_SECTION_NUMBER);
        if (savedInstanceState != null) {
            savedInstanceState.getInt(SAVE_PAGE_NUMBER);
        }
    }
    static final String SAVE_PAGE_NUMBER = "save_page_number";

    /**
     * Inflates the shared layout, looks up every control, records them in this page's slot,
     * colours the background, attaches the surface listener, and finally fills the labels. Any
     * exception returns whatever view was inflated so far, possibly null.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = null;
        try {
            My_camera_texture mcamtex = my_cam_texture.get(pageNumber);
            String st_sec = null;
            if (aClassObj != null) {
                st_sec = aClassObj.aclassUtils.get_title_of_label_fragment(pageNumber, -1);
            }
            // Without a title the camera texture is shown:
            boolean use_texture = st_sec == null;

            // All pages are 1 file - we decide what to offer at run-time:

            rootView = inflater.inflate(R.layout.fragment_ovr, container, false);
            // Only this layout's background changes colour, further down.
            RelativeLayout fullLayout = (RelativeLayout) rootView.findViewById(R.id.RelativeLayout_full);

            // Dialog
            RelativeLayout Layout_dialog = (RelativeLayout) rootView.findViewById(R.id.Layout_dialog);
            TextView dialog_title = (TextView) rootView.findViewById(R.id.dialog_title);
            TextView my_comment = (TextView) rootView.findViewById(R.id.my_comment);
            Button id_b_cancel = (Button) rootView.findViewById(R.id.id_b_cancel);
            Button id_b_YES = (Button) rootView.findViewById(R.id.id_b_YES);
            // The adv button goes to MU.set_visi with false on every page, right after lookup.
            Button button_adv = (Button) rootView.findViewById(R.id.button_adv); MU.set_visi(button_adv, false);
            TextureView cameraTextureView = (TextureView) rootView.findViewById(R.id.camera_textureview);
            ImageView image_louder = (ImageView) rootView.findViewById(R.id.image_louder);
            ImageView zoom_out = (ImageView) rootView.findViewById(R.id.zoom_out);
            ImageView zoom_in = (ImageView) rootView.findViewById(R.id.zoom_in);
            ImageView im_photo = (ImageView) rootView.findViewById(R.id.im_photo);
            ImageView im_setup = (ImageView) rootView.findViewById(R.id.im_setup);
            ImageView im_menu = (ImageView) rootView.findViewById(R.id.im_menu);
            ImageView im_face = (ImageView) rootView.findViewById(R.id.im_face);
            Button videorecord = (Button) rootView.findViewById(R.id.videorecord);
            // Each null check lets the same code run when a view id is absent from the inflated
            // layout.
            if(videorecord != null) videorecord.setTextColor(Color.WHITE);
            Button id_detector = (Button) rootView.findViewById(R.id.id_detector);
            if(id_detector != null) id_detector.setTextColor(Color.BLACK);
            ImageView id_show_motion = (ImageView) rootView.findViewById(R.id.id_show_motion);
            ImageView im_hd_video = (ImageView) rootView.findViewById(R.id.im_hd_video);
            Button id_hd_resolution = (Button) rootView.findViewById(R.id.id_hd_resolution);
            if(id_hd_resolution != null) id_hd_resolution.setTextColor(Color.BLACK);
            Button id_record = (Button) rootView.findViewById(R.id.id_record);
            if(id_record != null) id_record.setTextColor(Color.WHITE);
            ImageView im_files = (ImageView) rootView.findViewById(R.id.im_files);
            Button id_cn_records = (Button) rootView.findViewById(R.id.id_cn_records);
            Button id_cn_records_deleted = (Button) rootView.findViewById(R.id.id_cn_records_deleted);
            if(id_cn_records_deleted != null) id_cn_records_deleted.setTextColor(Color.WHITE);
            SeekBar my_louder_seek = (SeekBar) rootView.findViewById(R.id.my_louder_seek);
            // The seek bar starts at the stored V.my_louder_seek_position.
            if(my_louder_seek != null) my_louder_seek.setProgress(V.my_louder_seek_position);
            RelativeLayout my_camera_view_layout = (RelativeLayout) rootView.findViewById(R.id.my_camera_view_layout);
            TextView section_label = (TextView) rootView.findViewById(R.id.section_label);
            TextView section_label2 = (TextView) rootView.findViewById(R.id.section_label2);
            // INVISIBLE still reserves the button's space in the layout.
            Button button_positive = (Button) rootView.findViewById(R.id.id_positive);  // Hidden
            if(button_positive != null) { button_positive.setVisibility(View.INVISIBLE); }
            Button button_warning = (Button) rootView.findViewById(R.id.button_warning);

            // Every control here goes to MU.set_visi with false. In this method only im_files is
            // later passed a condition that can be true.
            MU.set_visi(button_warning, false); // Gone ALL buttons:
            MU.set_visi(Layout_dialog, false);

            MU.set_visi(im_face, false);
            MU.set_visi(image_louder, false);
            MU.set_visi(zoom_out, false);
            MU.set_visi(zoom_in, false);
            MU.set_visi(videorecord, false);
            MU.set_visi(id_detector, false);
            MU.set_visi(id_show_motion, false);
            MU.set_visi(im_hd_video, false);
            MU.set_visi(my_louder_seek, false);
            MU.set_visi(id_record, false);
            MU.set_visi(id_hd_resolution, false);
            MU.set_visi(id_cn_records, false);
            MU.set_visi(id_cn_records_deleted, false);

            MU.set_visi(im_photo, false);
            MU.set_visi(im_setup, false);

            // The click handlers use mcontext, which stays null if MainActivity.me was null when
            // onCreate ran.
            if (im_setup != null) {
                im_setup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SettingsActivity.on_setup_no_camera(mcontext, mHandler);
                    }
                });
            }
            if (im_menu != null) {
                im_menu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MainActivity.on_setup_menu(v, mcontext, mHandler);
                    }
                });
            }
            // The second argument is true only when SettingsActivity.list_of_all_serials has at
            // least one entry.
            MU.set_visi(im_files, SettingsActivity.list_of_all_serials.size() > 0);
            if (im_files != null) {
                im_files.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // MainActivity.me is read at click time, not captured, so the call goes to
                        // whatever instance is current then.
                        if (MainActivity.me != null) {
                            MainActivity.me.invoke_all_files(v);
                        }
                    }
                });
            }

            // Fill new camera_textureview_arr by reference updates (images, etc):
            mcamtex.texture_view = cameraTextureView; mcamtex.section_label = section_label;
            // These assignments replace any references in this page's slot left from an earlier
            // view.
            mcamtex.section_label2 = section_label2;
            mcamtex.button_positive = button_positive; mcamtex.button_warning = button_warning;
            mcamtex.image_louder = image_louder; mcamtex.zoom_out = zoom_out; mcamtex.zoom_in = zoom_in;
            mcamtex.im_setup = im_setup;
            mcamtex.im_photo = im_photo;
            mcamtex.videorecord = videorecord;
            mcamtex.id_detector = id_detector;
            mcamtex.id_show_motion = id_show_motion;
            mcamtex.im_hd_video = im_hd_video;

            mcamtex.im_face = im_face;
            mcamtex.id_record = id_record;
            mcamtex.id_hd_resolution = id_hd_resolution;

            mcamtex.im_files = im_files;
            mcamtex.id_cn_records = id_cn_records;
            mcamtex.id_cn_records_deleted = id_cn_records_deleted;
            mcamtex.my_camera_view_layout = my_camera_view_layout;



            mcamtex.Layout_dialog = Layout_dialog;
            mcamtex.my_louder_seek = my_louder_seek;
            mcamtex.dialog_title = dialog_title;
            mcamtex.my_comment = my_comment;
            mcamtex.id_b_cancel = id_b_cancel;
            mcamtex.id_b_YES = id_b_YES;
            // Adv
            mcamtex.button_adv = button_adv;

            // Green by default, red when AClass.counter_all_probes is above zero. The colour is
            // decided once, when the view is created. A null mcontext throws here, and the catch
            // returns the view without the listener or labels.
            int resourceColor = R.color.l_green;
            if (AClass.counter_all_probes > 0) { resourceColor = R.color.l_red; }
            if (fullLayout != null) {
                int color = mcontext.getResources().getColor(resourceColor);
                fullLayout.setBackgroundColor(color);
            }

            // The listener is bound to pageNumber, so its surface callbacks update this page's
            // slot only.
            TextureView tview = mcamtex.texture_view;
            TextureView.SurfaceTextureListener listener = new My_SurfaceTextureListener(tview, pageNumber);
            tview.setSurfaceTextureListener(listener);


            // Fill text on the screen centered:
            fill_section_label(st_sec,
                    section_label,
                    section_label2, -1, // Color.WHITE,
                    button_positive, tview, use_texture);


            return rootView;
        } catch (Exception e) {return rootView;}
    }

    /**
     * Splits title on '#': part 0 goes to the main label, part 1 to the second label, part 2 to
     * the positive button. Example: "Cam#Offline#Retry" shows "Cam" and "Offline", sets the button
     * text to "Retry", and with use_texture false hides tview. Color.WHITE is -1, so the caller's
     * -1 turns the main label black when a second part exists.
     */
    public static void fill_section_label(String title, TextView _label, TextView _label2, int color_label,
                                          Button button_positive, TextureView tview, boolean use_texture) {
        int visib = View.INVISIBLE;
        String sectionT = null, st_text2 = null, st_text3 = null;
         // The split runs only when there is a title or the texture is not used. onCreateView
         // passes use_texture false only together with a non-null title.
         if(!use_texture || !MU.S_empty(title)) {
            String[] st = title.split("#");
            sectionT = st.length > 0 ? st[0] : null;
            st_text2 = st.length > 1 ? st[1] : null;
            st_text3 = st.length > 2 ? st[2] : null;
        }
        if (_label != null) {
            // Labels stay invisible only when the texture is used and the title is empty.
            visib = (use_texture && MU.S_empty(title)) ? View.INVISIBLE : View.VISIBLE;
            _label.setVisibility(visib);
            if(_label2 != null) { _label2.setVisibility(visib); }
            if (visib == View.VISIBLE) {
                _label.setText(sectionT); // Main label in center
                // The main label's colour is set only when a second part exists; otherwise the
                // colour from the layout remains.
                if(_label2 != null && !MU.S_empty(st_text2)) {
                    if (color_label == Color.WHITE) { color_label = Color.BLACK; }
                    _label.setTextColor(color_label);
                    _label2.setText(st_text2);
                    _label2.setTextColor(Color.DKGRAY);
                }
            }
        }
        // Changes the button text only for titles with three or more parts.
        if (button_positive != null && st_text3 != null) {
            button_positive.setText(st_text3);
        }
        // The texture's visibility depends only on use_texture, not on the title.
        visib =  use_texture ? View.VISIBLE : View.INVISIBLE;
        if(tview != null) { tview.setVisibility(visib);}
    }

    public class My_SurfaceTextureListener implements TextureView.SurfaceTextureListener {
        int textureview_arr_index = 0; TextureView tview;
        public My_SurfaceTextureListener(TextureView t, int i) {textureview_arr_index = i; tview = t; }


        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // Indexes beyond the list are ignored and the surface is not recorded.
            if(textureview_arr_index >= my_cam_texture.size()) {err = 0; return;}
            // Stores the surface and its size; the slot's widget references are kept.
            my_cam_texture.get(textureview_arr_index).init(tview, surface, width, height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            try {
                if(textureview_arr_index >= my_cam_texture.size()) {err = 0; return true;}
                // clear also nulls several widget references. A later onCreateView for this page
                // sets them again.
                my_cam_texture.get(textureview_arr_index).clear();


            } catch (Exception e) {}
            // By the TextureView contract, returning true means the view releases this
            // SurfaceTexture.
            return true;
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores pageNumber under SAVE_PAGE_NUMBER.
        outState.putInt(SAVE_PAGE_NUMBER, pageNumber);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Forwards a message code and string to aClassObj.postmes, padding the other arguments with
     * zeros, an empty string and null. Any exception is swallowed.
     */
    private void postmess(int mess, String st_param) {
        try {
            if (aClassObj != null) {
                aClassObj.postmes(mess, 0, 0, 0, 0, st_param, "", 0, null);
            }
        } catch (Exception e) {err = 0;}
    }
}
