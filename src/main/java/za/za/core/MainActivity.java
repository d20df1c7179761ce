/*
 * Shows the camera viewer screen. On creation it either closes at once on a USB-attach intent, or
 * hands off to the background service and returns, or asks for storage, camera and microphone
 * permission in a chain whose last step inflates the pager layout and creates AClass. Each camera
 * gets one ViewPager page, and the page count follows AClass.amount_ip_cams. Per-page views live
 * in PlaceholderFragment.my_cam_texture, indexed by page number, and most methods check the index
 * against that list before they touch views. Camera objects come from aclass by the same index.
 * The static field me points to the live instance so the static helpers can reach it, and
 * permission results go through static runnables that do_get_permisssion sets before the system
 * dialog opens.
 */
package za.za.core;

import ab.ab.widget.SimpleAppWidget;

import am.am.archive.AnimateClass;
import am.am.archive.AppPlay;
import am.am.archive.CallDialog;
import am.am.archive.Externalstorage;
import am.am.archive.MyFilesApp;
import am.am.archive.SaturationClass;
import am.am.archive.SettingsActivity;
import am.am.cloud.MyCloud;
import am.am.network.NetworkFinder;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.view.WindowCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import net.zenlalix.androidcamera.AndroidCamera;
import net.zenlalix.androidcamera.ShowerMotionClass;
import net.zenlalix.encoder.Logs;
import net.peltanex.usby4.R;

import za.za.core.PlaceholderFragment.My_camera_texture;
import za.za.usb.BigUSB;

import zov.zov.adv.ADIronS;


/**
 * The lifecycle order matters. onCreate starts the permission chain, START_APP builds the layout
 * and aclass, onPause and onResume switch the wake lock and banner, and onDestroy saves devices
 * through when_pause before clearing me. Any method that reaches aclass or my_cam_texture before
 * the chain finishes finds them null or empty.
 */
public class MainActivity extends FragmentActivity {

    /**
     * Shared by the static banner and interstitial helpers. It is created only on a first start
     * with ADIronS.USE_ADV set, and the background-service path resets it to null.
     * call_loadInterstitial and create_banner_adv do nothing while it is null.
     */
    static ADIronS ironS = null;

    /**
     * Null until start_app runs at the end of the permission chain, and set back to null by
     * full_finish. Most control methods check it before use, and the per-page helpers read cameras
     * from it by page index.
     */
    public AClass  aclass;

    SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;
    PagerTabStrip pagerTabStrip;
    /**
     * Tab strip height in dp when more than one camera is present. load_current_layout_IfCan uses
     * 1 dp instead when a single camera allows the strip-less full screen.
     */
    int MAX_height_of_pagerTabStrip = 64;

    ImageView im_setup;
    /**
     * Static handle to the current instance. onCreate sets it (unless it finishes on a USB-attach
     * intent), and onDestroy clears it only if it still points to this object. Static helpers such
     * as is_pa_ap and is_paused treat null as "no activity".
     */
    static public MainActivity me=null;
    static int err;

    /**
     * True only when savedInstanceState is null. It gates creation of the ad object and
     * AClass.init_vars, so a recreated activity (for example after rotation) keeps the static
     * state built by the first start.
     */
    boolean  yes_form_started_first = false;
    boolean  Layout_dialog_is_opened = false;
    /**
     * Records the layout id chosen by start_app or load_current_layout_IfCan. Nothing in this
     * class calls setContentView with it.
     */
    int      rs_cur_layout = 0;

    final Handler mHandler = new Handler();
    static String s_err;
    /**
     * Set by show_dialog_enter_password just before launching the password screen. While it is
     * true, when_pause skips saving and zeroing cameras, and the next start_app returns early and
     * clears it. onResume also clears it.
     */
    boolean  yes_show_dialog = false;
    Animation an = null;
    PowerManager.WakeLock mWakeLock = null;
    /**
     * Motion overlay for the current page, created lazily in do_show_motion_detection. On a page
     * change it is cleared and set back to null, so the next detection builds it on the new page's
     * layout.
     */
    ShowerMotionClass showerMotionClass = null;

    /**
     * Result of Check_Service_Running. 1 means the background service was running, which makes
     * onCreate stop it and delay the permission chain by 3000 ms.
     */
    int  service_is_running = 0;
    boolean old_service_is_running = false;
    ImageView zastavka;
    /**
     * Read from MU.pa_ap in onCreate (splash path only) and in onCreateOptionsMenu. is_pa_ap
     * compares it with 1 and uses that to show or hide ad and purchase prompts.
     */
    int pa_ap;
    /**
     * Reset to 0 in onCreate. do_get_permisssion uses cur_pass + 1 as the request code, so with
     * the code shown every request uses code 1, and onRequestPermissionsResult does not look at
     * the code.
     */
    static int cur_pass = 0;
    /**
     * Set in onPause and cleared in onResume. The static is_paused reads it through me.
     */
    boolean  paused = false;

    long start_waite_finish_service = 0;
    long finish_waite_finish_service = 0;
    public boolean yes_destroy = false;

    Animation an_label = null;


    /**
     * Only the framework state is stored; no camera state is written into outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle saveZapuskBundle = new Bundle();
    }


    /**
     * Order is significant. The USB-attach check runs before me is set, the background-service
     * branch returns before any layout is inflated, and the permission chain is started last so it
     * runs after the running service has been asked to stop.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Закрываем активити, если она вызвана при подключении USB камеры

        Intent intent = getIntent();
        // An activity started by the USB-attached broadcast is closed at once. me keeps pointing
        // to the earlier instance, if there is one.
        if(intent != null){
            String action = intent.getAction();
            if(BigUSB.check_ACTION_USB_ATACHED(action)){
                finish();
                return;
            }
        }
        me = this;

        // A null bundle means a fresh start and not a recreation after a configuration change.
        yes_form_started_first = (savedInstanceState == null)?true:false;

        V.targetSdk =  MU.get_targetSdkVersion(this);

        // Background mode: the start code is reset so the next onCreate behaves normally, the ad
        // object is dropped, and the service is scheduled through AlarmManager with code 1. No
        // content view is set and no permissions are requested on this path.
        if(V.start_service_code == V.start_service_code_BACK_GROUND){

            V.start_service_code = 0;
            ironS = null;
            Service_BackForeground.start_service_by_AlarmManager(this,1, null,Service_BackForeground.class, true);
            return;
        }

        if(yes_form_started_first && ADIronS.USE_ADV){
            ironS = new ADIronS(this);
        }

        // If the service is still running from an earlier session, it is told to stop (STOP code
        // plus a 100 ms sleep, then stop_my_service). The 3000 ms wait computed below gives it
        // time to finish before START_APP runs.
        service_is_running = Service_BackForeground.Check_Service_Running(Service_BackForeground.class, this.getApplicationContext());
        if(service_is_running == 1) {
            V.start_service_code = V.STOP_service_code;
            MU.sleep(100);
            // при автозапуске пытаемся остановить сервис
            Service_BackForeground.stop_my_service(Service_BackForeground.class, this);
        }
        // Static AClass variables are reset only on a fresh start; a recreated activity keeps the
        // current camera lists.
        if(yes_form_started_first){
            AClass.init_vars();
        }
        SettingsActivity.check_empty_pref(this);


        // Requests a full-screen window. Any exception is ignored because the screen still works
        // without the flag.
        try {
            Window w = this.getWindow();
            if(w != null){
                w.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } catch (Exception e) {
        }

        try {
            // Landscape is decided once from the default display size; for example 1920 x 1080
            // gives true. load_current_layout_IfCan returns at once when this is false.
            V.landscape = this.getWindowManager().getDefaultDisplay().getWidth() > this.getWindowManager().getDefaultDisplay().getHeight();
        } catch (Exception e) {
            err = 0;
        }

        final ActionBar ab1 = this.getActionBar();
        // The action bar is hidden because navigation uses the pager and the pop-up menus instead.
        if (ab1 != null) ab1.hide();
        // 3000 ms when a running service was just asked to stop, otherwise 0. It is passed as the
        // delay for the first permission step.
        int waite_after_service_stop_ms = (service_is_running == 1)?3000:0;


        // Without camera permission the splash view is shown while the system permission dialogs
        // are up. start_app later replaces it with activity_main.
        if(MU.permission_exists(this, Manifest.permission.CAMERA) == false){
            // Пока нет разрешения на камеру, отображаем заставку с логотипом
            setContentView(R.layout.zastavka);
            zastavka = (ImageView) findViewById(R.id.im_zastavka);
            if(zastavka != null){
                this.pa_ap = MU.pa_ap();
                // is_pa_ap reads me.pa_ap, which was assigned on the line above, so the alternate
                // splash image follows the current value.
                if(is_pa_ap()){
                    zastavka.setImageDrawable(getResources().getDrawable(R.drawable.usbcam_ipcam512_pro));
                }
                new AnimateClass(me, R.anim.animate_slow_big, null, -1L).make_anim_ifNeed(zastavka);
            }
        }

        // Cleared here so a later onCreate does not take the background-service branch again.
        V.start_service_code = 0; // Сбрасываем в ноль, чтобы больше не стартовать сервис
        SettingsActivity.finish_IfCan();

        // Permission chain: storage, then camera, then microphone (only if the device has one),
        // then START_APP. Each step passes the same runnable for granted and denied, so a refusal
        // does not stop the chain from reaching START_APP.
        cur_pass = 0;
        // Разрешения запрашиваются по цепочке: запись -> камера -> микрофон -> START_APP
        check_android_permission(this ,this.mHandler, Manifest.permission.WRITE_EXTERNAL_STORAGE,runn_after_WRITE_EXTERNAL_STORAGE,runn_after_WRITE_EXTERNAL_STORAGE, waite_after_service_stop_ms);
        // Tells the home-screen widget that the service is off, matching the stop request above.
        SimpleAppWidget.send_Broadcast_to_widget(this, "SERVICE_OFF");
    }


    /**
     * Final step of the permission chain. Settings and the SD-card permission are handled before
     * the log file is created, because the log folder comes from V.sd_folder_nonpublic. The screen
     * is then kept bright and the pager UI is built.
     */
    private void START_APP(){
        SettingsActivity.read_ini_file(this);
        SettingsActivity.on_sd_card_permission(this);
        Logs.create_IfCan(V.sd_folder_nonpublic, MU.s(this, R.string.log_file_name), MU.s(this, R.string.log_file_ext));
        lock_screen_bright(true);

        start_app();
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }


    /**
     * Builds the pager screen. The layout must be inflated before setup_SectionsPagerAdapter looks
     * up R.id.pager and before AClass is created, because both depend on the views it contains.
     */
    private void start_app() {
        // Returning from the password screen consumes the flag instead of rebuilding the whole UI.
        if(yes_show_dialog){
            yes_show_dialog = false;
            return;
        }

        this.rs_cur_layout = R.layout.activity_main;
        setContentView(R.layout.activity_main);
        this.pagerTabStrip = (PagerTabStrip) findViewById(R.id.pagerTabStrip);
        if(this.pagerTabStrip != null){
            this.pagerTabStrip.setTextColor(Color.BLUE);
            get_controls_size();
        }

        // false means the adapter is installed without an extra notify; new AClass state is filled
        // in afterwards.
        setup_SectionsPagerAdapter(false);
        aclass = new AClass(this, false);
        // The banner is scheduled through the handler, so it is created after this method returns.
        create_banner_adv(this, mHandler);
    }



    /**
     * In landscape, counts every source: ONVIF devices, non-ONVIF cameras, USB cameras and one
     * more if the phone camera is enabled. A total of exactly 1 selects the strip-less layout id,
     * hides the system bars and shrinks the tab strip to 1 dp. For example, one USB camera and
     * nothing else gives 0+0+1+0 = 1, so full screen; two cameras give a 64 dp strip with system
     * bars shown.
     */
    public void load_current_layout_IfCan() {
        if(V.landscape == false) return;

        boolean can_use_fullscreen = false;
        try {
            int cn_ip_cams = AClass.real_devices.size() + AClass.how_many_non_onvif_cam();
            cn_ip_cams = cn_ip_cams + AClass.me.usb_cams_list.size() + ((V.use_android_camera)?1:0); // + телефонная камера
            // Any exception while counting leaves can_use_fullscreen false, so the strip keeps its
            // full 64 dp height.
            can_use_fullscreen = (cn_ip_cams == 1) ? true : false;
            this.rs_cur_layout = (can_use_fullscreen) ? R.layout.activity_main_nostrip : R.layout.activity_main;
            show_hideSystemUI(can_use_fullscreen);

        } catch (Exception e) {
        }
        int mheight_size_dp = (can_use_fullscreen == false) ? this.MAX_height_of_pagerTabStrip : 1;
        zero_height_ViewGroup(this, pagerTabStrip, mheight_size_dp);
    }


    /**
     * The change is posted with a 300 ms delay, so it is applied after the current layout work
     * instead of being undone by it.
     */
    private void show_hideSystemUI(boolean can_use_fullscreen) {
        final boolean can_use_fullscreenF = can_use_fullscreen;
        final Runnable o = new Runnable() {
            @Override
            public void run() {
                exec_show_hideSystemUI(can_use_fullscreenF);
            }
        }; // end o
        mHandler.postDelayed(o, 300);
    }

    private void exec_show_hideSystemUI(boolean can_use_fullscreen) {
        try {
            if (can_use_fullscreen) {
                hideSystemUI(this.getWindow());
            } else {
                showSystemUI(this.getWindow());
            }
        } catch (Exception e) {
        }
    }




    /**
     * Converts dp to pixels rounding to nearest: 64 dp at density 2.0 gives 128.5, which becomes
     * 128 px. Only the LayoutParams height is changed; nothing else is reset. Null context or
     * view, and any exception, leave the height as it was.
     */
    private void zero_height_ViewGroup(Context context, ViewGroup r, int mheight_size_dp) {
        if (context == null) return;
        if (r == null) return;
        try {
            int height_size = (int) (mheight_size_dp * context.getResources().getDisplayMetrics().density + 0.5f);
            r.getLayoutParams().height = height_size;
        } catch (Exception e) {
        }
    }



    /**
     * yes_destroy is set first so code that checks it sees the teardown, and devices are saved
     * through when_pause. The banner and me are cleared only when this is still the current
     * instance, so destroying an older instance after a newer one was created does not affect the
     * newer one.
     */
    @Override
    public void onDestroy() {
        this.yes_destroy = true;
        when_pause();
        if(me == this) {
            Destroy_my_banner_IfCan();
            me = null;
        }
        super.onDestroy();
    }

    /**
     * Releases the bright-screen wake lock so the display can sleep while the activity is in the
     * background. onResume acquires it again.
     */
    @Override
    public void onPause() {
        this.paused = true;
        lock_screen_bright(false);
        ADIronS.onPause(ironS, this);
        super.onPause();
    }


    /**
     * Skipped while the password screen is open, so cameras keep running. Otherwise device
     * settings are saved before cameras are zeroed with false; full_finish uses true for the final
     * teardown.
     */
    private void when_pause(){
        if(this.yes_show_dialog) return;
        if(this.aclass != null){
            this.aclass.save_real_devices();
            this.aclass.zero_all_INALLY(false);
        }
    }

    /**
     * Reverses onPause: clears the flags, takes the wake lock again, recreates the banner (the old
     * one is destroyed inside create_banner_adv) and checks whether to ask for a review.
     */
    @Override
    public void onResume() {
        this.paused = false;
        this.yes_show_dialog = false;

        lock_screen_bright(true); // Включаем обратно
        create_banner_adv(this, mHandler);


        ADIronS.onResume(ironS, this);
        check_need_resume();

        super.onResume();
    }


    /**
     * Never returns 0, so the pager always has a page on which the "no camera" dialog can be
     * shown. For example 0 cameras give 1 page and 3 cameras give 3 pages.
     */
    public static int get_Pages_Count(){
        int n = AClass.amount_ip_cams();
        return (n == 0)?1:n;
    }





    private void create_widget_IfCan(){
        SettingsActivity.create_widget_IfCan(this, null, false);
    }



    /**
     * When called from the activity itself (argument 0), the widget prompt is shown at most twice:
     * the counter goes from 0 to 1 to 2, is saved to preferences, and stops the prompt once it
     * reaches 2. Cameras are then zeroed with true and aclass is dropped before finish.
     */
    public void full_finish(int zapros_from_service){
        if(zapros_from_service == 0 &&  V.cn_zapros_create_widget < 2) {
            SettingsActivity.create_widget_IfCan(this, null, false);
            V.cn_zapros_create_widget++;
            SettingsActivity.Save_int_pref(null, MU.s(this, R.string.create_widget), V.cn_zapros_create_widget);
        }

        if(this.aclass != null) {
            this.aclass.zero_all_INALLY(true);
        }
        this.aclass = null;
        finish();
    }


    public void removePages(){
        PlaceholderFragment.zero_camera_textureview_arr2();
    }

    /**
     * The texture list is emptied before a new adapter is installed, so fragments built for the
     * old adapter do not leave stale views at page indices the new pages will use. The layout must
     * contain R.id.pager when this runs.
     */
    public void setup_SectionsPagerAdapter(boolean  yes_notify_page) {
        PlaceholderFragment.zero_camera_textureview_arr2();

        FragmentManager fragmentManager = this.getSupportFragmentManager();


        mSectionsPagerAdapter = new SectionsPagerAdapter(fragmentManager);


        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        set_controls();

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int position) {
                err = 0;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                err = 0;
            }

            @Override
            public void onPageSelected(int position) {
                // On every page change the current position is stored for other classes, the
                // motion overlay of the old page is removed and dropped, the adapter is notified,
                // and the controls of the new page are refreshed. Exceptions are caught so a
                // failed refresh does not break paging.
                try{
                    err = 0;
                    AClass.cur_position = position;
                    clear_showerMotionClass_IfNeed(true); // Если уходим со старой страницы, надо все удалить

                    mSectionsPagerAdapter.notifyDataSetChanged();

                    update_controls(position);
                }catch (Exception e) {
                    err = 0;
                }
            } // end onPageSelected
        });
        // With true, the adapter notify is posted for after the current message, once the pager
        // has attached the adapter.
        if(yes_notify_page){
            notify_page();
        }
    }// end  setup_SectionsPagerAdapter


    /**
     * Posting with 0 delay moves the notify after the current message, so it does not run in the
     * middle of a pager callback.
     */
    public void notify_page(){
        final Runnable o = new Runnable(){
            public void run(){
                if(mSectionsPagerAdapter != null){
                    mSectionsPagerAdapter.notifyDataSetChanged();
                }
            }
        }; // end o
        mHandler.postDelayed(o, 0);
    }

    /**
     * Posted so callers on any path can request a page change. The actual change and range check
     * happen in do_show_page.
     */
    public void show_page(final int page){
        final Runnable o = new Runnable(){
            public void run(){
                do_show_page(page);
            }
        }; // end o
        mHandler.postDelayed(o, 0);
    }



    /**
     * An out-of-range page wraps to 0. With 2 pages, page 2 becomes 0 and page 1 stays 1.
     * AClass.cur_position is set before setCurrentItem so the controls refresh reads the new
     * position.
     */
    public void do_show_page(int page){
        if(mViewPager != null){
            int np = get_Pages_Count();
            page = (page >= np)?0:page;
            AClass.cur_position = page;
            mViewPager.setCurrentItem(page);
            update_controls(AClass.cur_position);
        }
    }


    /**
     * Tab text is blue when IP cameras exist and black when there are none.
     */
    private void set_controls(){
        int np = AClass.amount_ip_cams();
        if(pagerTabStrip != null) {
            pagerTabStrip.setTextColor((np !=0)?Color.BLUE:Color.BLACK);
        }
    }

    /**
     * The same menu entry toggles the phone camera, so its title depends on whether it is now in
     * use.
     */
    private static String get_title_menu_of_android_camera(Context context){
        return (V.use_android_camera)? MU.s(context,R.string.delete_phone_camera): MU.s(context,R.string.action_add_phone_camera);
    }


    /**
     * Refreshes the phone-camera title on every menu opening. With more than one camera, one item
     * per camera is added, titled by its address or serial. A title already present in the menu,
     * compared ignoring case, is not added again, so reopening the menu does not duplicate items.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        for(int i = 0; i < menu.size(); i++)
        {
            MenuItem item = menu.getItem(i);
            if(item.getItemId() == R.id.action_add_phone_camera){
                item.setTitle(get_title_menu_of_android_camera(this));
            }
        }
        int cn_ip_cams = AClass.amount_ip_cams();
        if(cn_ip_cams > 1 && aclass != null) {
            int cn=0;

            for (NewCamera newCamera : aclass.all_cams_list) {
                // The title is what the duplicate check compares, so two cameras that give the
                // same text share one menu item.
                String title = MU.extract_ip_addr_only(this, newCamera.cur_rtsp_uri, newCamera.serial, false);


                boolean yes_contains = false;
                for (int i = 0; i < menu.size(); i++) {
                    MenuItem item = menu.getItem(i);
                    if (item.getTitle().toString().equalsIgnoreCase(title)) {
                        yes_contains = true;
                        break;
                    }
                }


                if(yes_contains == false) {
                    menu.add(title).setOnMenuItemClickListener(new OnMenuItemClickListenerClass(cn, title));
                }
                // cn is the camera's index in all_cams_list, that is its page.
                cn = cn + 1;
            }
        }
        return true;
    }


    /**
     * Each known id is handled here and returns true; any other id goes to the framework.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        if(id == R.id.action_settings) {
            call_SettingsActivity();
            return true;
        }
        if(id == R.id.action_finish_app){
            check_fin();
            return true;
        }
        if (id == R.id.action_support) {
            show_support(this.pa_ap);
            return true;
        }

        if(id == R.id.action_add_non_onvif_camera) {
            call_add_non_onvif_cam(this, mHandler);
            return true;
        }


        if(id == R.id.action_add_phone_camera) {
            call_add_phone_cam();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * -1 means the current page. With yes_zero_surface the camera's surface reference is dropped,
     * so the camera gets the surface of the newly created fragment instead of a stale one.
     */
    public void do_update_screen(int ip, boolean yes_zero_surface) {
        if(ip == -1) ip = AClass.cur_position;
        NewCamera newcam = this.aclass.get_NewCamera(ip);

        if (newcam == null) return;
        if(yes_zero_surface) {
            newcam.surface = null;
        }

        update_controls(ip);
    }


    /**
     * Back shows the exit dialog instead of closing the activity.
     */
    @Override
    public void onBackPressed() {
        check_fin();
    }

    /**
     * Builds the exit dialog. With no cameras the third button opens the help page. With cameras
     * its text becomes "run in background", its action checks camera permission before starting
     * the service, and a settings icon opens the settings at the system header.
     */
    public void check_fin(){
        String  s_exit = MU.s(this, R.string.exit2);
        String  s_finish = MU.s(this, R.string.finish_app);

        String s_buy = MU.s(this, R.string.Help);
        String s_comment = null;
        int iconID = -1;
        Runnable runn_go_seller = null;
        Runnable runn_buy = new Runnable(){
            public void run(){
                Context context = MainActivity.this;
                SettingsActivity.call_help_html(context, SettingsActivity.seller(MU.s(context, R.string.about_app_htm)));
            }
        };


        // The choice is made once, when the dialog is built; cameras added later do not change an
        // open dialog.
        boolean exists_cams = (AClass.amount_ip_cams() > 0);

        if(exists_cams){
            s_exit = MU.s(this, R.string.exit);
            s_buy = MU.s(this, R.string.run_background);
            s_comment = MU.s(this, R.string.run_background_comment);

            runn_buy = new Runnable(){
                public void run(){
                    // Granted or denied, run_background_global runs, so the service start does not
                    // wait on the result.
                    check_android_permission(MainActivity.this ,mHandler, Manifest.permission.CAMERA, run_background_global, run_background_global, 0);
                }
            };

            iconID = R.drawable.setup60;
            runn_go_seller = new Runnable(){
                public void run(){
                    Uri uri = Uri.parse(MU.s(MainActivity.this, R.string.pref_header_system));
                    MU.Call_activity(MainActivity.this, SettingsActivity.class, uri);
                }
            };
        }


        // finish_runn, runn_buy and runn_go_seller are handed to CallDialog with the texts chosen
        // above; the dialog decides which one to call.
        new CallDialog(this, s_exit, this.mHandler,
                finish_runn, null,
                s_comment, s_finish, null, s_buy,
                runn_buy, null,
                iconID, runn_go_seller, -1, null);
    }

    final Runnable finish_runn = new Runnable(){
        @Override
        public void run(){
            do_full_finish();
        }
    };

    /**
     * The market helper runs o after its own work, and o calls full_finish(0), so the widget
     * prompt counter is also checked on this path.
     */
    private void do_full_finish(){
        Runnable o = new Runnable(){
            @Override
            public void run(){
                full_finish(0);
            }
        }; // end o
        SettingsActivity.show_invoke_googl_market(this, this.mHandler, o, false);
    }

    final Runnable run_background_global = new Runnable(){
        @Override
        public void run(){
            run_background();
        }
    };
    /**
     * Shows a toast and schedules the background service through AlarmManager, passing code_or_id
     * as its code. The runnable passed along is empty.
     */
    private void run_background() {
        final Runnable run_invoke_adb = new Runnable(){
            public void run(){}
        }; // end run_invoke_adb

        String s = MU.s(this, R.string.finish_app2);
        Show_toast(s);
        final int code_or_id = 6102;
        Service_BackForeground.start_service_by_AlarmManager(this, code_or_id, run_invoke_adb, Service_BackForeground.class, true);
    }

    /**
     * Forwards a message to aclass only while it exists and is not being destroyed. Exceptions are
     * swallowed so callers during teardown are not affected.
     */
    private void postmes(int what,
                         int arg1,
                         int arg2,
                         int arg3, int arg4,
                         String s, String aExtra,
                         int delay
    ){
        try {
            if((aclass != null) && (aclass.yes_destroy == false)) {
                aclass.postmes(what, arg1, arg2, arg3, arg4, s, aExtra, delay, null);
            }
        } catch (Exception e) {
        }
    }




    /**
     * Only the upper bound is checked. With 2 textures registered, page 1 passes and page 2
     * returns false. Every method that indexes my_cam_texture calls this first.
     */
    private boolean check_correct_page(int page){
        return (page < PlaceholderFragment.my_cam_texture.size());
    }

    private void Show_toast(String s) {
        MU.Show_toast(this.getApplicationContext(), s, 0, "L");
    }


    /**
     * Sets the state of a camera page from a status code. 99 marks the test state, 103, -3 and -2
     * mark "not connected", -4 sets the main button to open the password screen, and 102 shows the
     * USB connection help. A USB camera with -2 skips all of this and opens the purchase screen.
     * Exceptions are swallowed, so a page whose views are not yet created is simply left as it
     * was.
     */
    public void change_page(final int cam_num,String label_title, final int correct_status, String SerialNumber) {
        try {
            boolean it_test_status = (correct_status == 99);

            if (check_correct_page(cam_num) == false) return;

            // The camera menu and texture stay visible for a null title, the not-connected codes,
            // 0 and 99. Any other code, for example -4 with a title, hides the texture.
            boolean show_is_not_connected_status = (correct_status == 103) || (correct_status == -3) || (correct_status == -2);
            boolean show_camera_menu = (label_title == null) || show_is_not_connected_status
                    || (correct_status == 0) || (correct_status == 99);

            // Handled before any view access. The purchase screen opens 300 ms later through
            // show_calldialog_usbcam.
            if (MU.Check_usb_cam(SerialNumber) && correct_status == -2) {
                show_calldialog_usbcam();
                return;
            }

            int number_of_ip_cams = AClass.amount_ip_cams();
            // The "nothing found" dialog is meant only for builds where V.it_app_for_IPcam is 0
            // and there are no IP cameras.
            final boolean show_dialog_non_onVIF_status = (V.it_app_for_IPcam == 0) && number_of_ip_cams == 0;

            My_camera_texture camera_texture = PlaceholderFragment.my_cam_texture.get(cam_num);

            Button button_positive = camera_texture.button_positive;
            Button button_warning = camera_texture.button_warning;
            RelativeLayout Layout_dialog = camera_texture.Layout_dialog;

            MU.set_visi(camera_texture.texture_view, show_camera_menu);

            if(Layout_dialog != null){
                // This visibility is later overwritten by the status-102 check below, which
                // decides the final state of Layout_dialog.
                MU.set_visi(Layout_dialog, show_dialog_non_onVIF_status); // Если нет устройств
            }

            if(button_positive != null){
                // The main button is visible only for -4 and the test state; otherwise it keeps
                // its layout space (INVISIBLE, not GONE).
                int vis = ((correct_status == -4)  || it_test_status == true) ? View.VISIBLE : View.INVISIBLE;

                label_title = (label_title != null) ? label_title.trim() : label_title;

                // In the test state an empty title is replaced by the check-license and purchase
                // texts.
                if (MU.S_empty(label_title) && it_test_status){
                    label_title = MU.s(this, R.string.status_checl_legal) + "\n" + MU.s(this, R.string.buy_app2) + "\n";
                }

                button_positive.setText(label_title);
                button_positive.setVisibility(vis);
                // correct_status is captured, so the click action follows the status from this
                // call until change_page runs again.
                button_positive.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if(correct_status == -4){
                            show_dialog_enter_password();
                        } else if(correct_status == 99 || correct_status == 103){
                            show_to_buy(MainActivity.this, ADIronS.FROM_LEGAL);
                        }
                    }
                });
            }




            if (button_warning != null) {
                // Shown for the not-connected codes or when the "nothing found" dialog applies.
                // Its text is the connect hint in the second case and the camera title in the
                // first.
                MU.set_visi(button_warning, show_is_not_connected_status || show_dialog_non_onVIF_status);
                String warning_text = show_dialog_non_onVIF_status ? AClassUtils.get_title_connect_ip_usb_camera(this) : label_title;
                // '#' in the text is turned into a line break, so a single-line title can show
                // several lines.
                if (warning_text != null) warning_text = warning_text.replaceAll("#", "\n");

                button_warning.setText(warning_text);
                button_warning.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        // Depends on the values captured when change_page ran, not on the current
                        // state.
                        if(show_dialog_non_onVIF_status) {
                            show_connect_menu(MainActivity.this,v, cam_num, correct_status);
                        } else if (correct_status == 103){
                            show_to_buy(MainActivity.this, ADIronS.FROM_LEGAL);
                        }

                    }
                });
            }


            if (Layout_dialog != null) {
                // Only status 102 shows the dialog, and then fills it with the ONVIF-not-found
                // texts (usb_cam_only false).
                boolean show_connect_usb_camera_dialog = (correct_status == 102);
                MU.set_visi(Layout_dialog, show_connect_usb_camera_dialog);
                if(show_connect_usb_camera_dialog)
                {
                    set_controls_Layout_dialog(camera_texture, correct_status, false);
                }

            }

            // For a not-connected camera the labels are left unchanged, so the warning button
            // alone shows the state.
            if(show_is_not_connected_status == false) {
                PlaceholderFragment.fill_section_label(label_title, camera_texture.section_label, camera_texture.section_label2,
                        -1, camera_texture.button_positive, camera_texture.texture_view, show_camera_menu);
            }

        } catch (Exception e) {
        }
    }




    /**
     * Shows the page's dialog in the USB-only variant. A page index with no texture throws, and
     * the exception is swallowed.
     */
    private void show_usbcam_connect_menu(Context context, View v, final int cam_num, final int correct_status) {
        try{
            My_camera_texture camera_texture = PlaceholderFragment.my_cam_texture.get(cam_num);
            MU.set_visi(camera_texture.Layout_dialog, true);

            set_controls_Layout_dialog(camera_texture, correct_status, true);

        } catch (Exception e) {
        }
    }


    /**
     * The 300 ms delay lets change_page finish before another activity opens.
     */
    private void show_calldialog_usbcam(){
        final Runnable o = new Runnable(){
            public void run(){
                do_show_calldialog_usbcam();
            }
        }; // end o
        mHandler.postDelayed(o, 300);
    }


    private void show_connect_menu(Context context, View v, final int cam_num, final int correct_status) {
        show_usbcam_connect_menu(context, v, cam_num, correct_status);
    }


    /**
     * Uses the context from AClassUtils instead of this, and passes the USB_camera string as the
     * URI for ApBuy.
     */
    private void do_show_calldialog_usbcam(){
        Class<ApBuy> buyClass = ApBuy.class;
        Context context = AClassUtils.get_activity_context();
        MU.Call_activity(context, buyClass, Uri.parse(MU.s(context, R.string.USB_camera)));
    }



    /**
     * Fills a page's dialog. The default texts say ONVIF was not found and offer a non-ONVIF add
     * button with a pulse animation. With usb_cam_only the title and comment explain USB
     * connection, the add button is hidden and the warning button is hidden too. The help button
     * opens the about page in both variants.
     */
    private void set_controls_Layout_dialog(final My_camera_texture cam_texture, int correct_status, final boolean usb_cam_only) {
        RelativeLayout Layout_dialog = cam_texture.Layout_dialog;

        Button id_b_cancel = cam_texture.id_b_cancel;



        Button id_b_YES = cam_texture.id_b_YES;
        TextView dialog_title = cam_texture.dialog_title;
        TextView my_comment = cam_texture.my_comment;



        final Context context = this;
        String dialog_title_text = MU.s(context, R.string.onvif_not_found);
        String comment_str = MU.s(context, R.string.onvif_not_found2);
        String id_b_cancel_str = MU.s(context, R.string.Help);
        String id_b_YES_str = MU.s(context, R.string.add_non_onvif_cam);


        if(usb_cam_only){
            dialog_title_text = MU.s(context, R.string.how_connect_usb_camera);
            comment_str = MU.s(context, R.string.how_connect_usb_camera_info);
            id_b_YES_str = null;
            MU.set_visi(cam_texture.button_warning, false);

        }

        if(dialog_title != null) dialog_title.setText(dialog_title_text);
        if(my_comment != null) {
            my_comment.setText(comment_str);
            my_comment.setTextColor(Color.BLACK);
        }

        if(id_b_cancel != null) {
            id_b_cancel.setText(id_b_cancel_str);
            id_b_cancel.setTextColor(Color.BLACK);

            id_b_cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    SettingsActivity.call_help_html(context, SettingsActivity.seller(MU.s(context, R.string.about_app_htm)));
                }
            });
        }
        // A null YES text means the USB variant, which hides the add button instead of giving it
        // an action.
        if(id_b_YES_str == null) {
            MU.set_visi(id_b_YES, false);
        } else  if(id_b_YES != null) {
            id_b_YES.setText(id_b_YES_str);
            id_b_YES.setTextColor(Color.BLACK);
            // The add button gets focus so it can be chosen with a remote or keyboard.
            MU.focus(id_b_YES);

            AnimateClass ac = new AnimateClass(me, R.anim.animate_pulse, null, 27800);
            if(!usb_cam_only) {
                ac.make_anim_ifNeed(id_b_YES);
            }

            id_b_YES.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    call_add_non_onvif_cam(MainActivity.this, mHandler);
                }
            });
        }

    }




    /**
     * Delegates to the camera object, which updates its own controls. It is skipped for pages
     * without a texture or before aclass exists.
     */
    public void update_controls(int cam_num){
        if (check_correct_page(cam_num) == false) return;
        if(aclass == null) return;

        try{
            NewCamera newcam = aclass.get_NewCamera(cam_num);
            if (newcam != null) {
                newcam.update_controls();
            }
        } catch (Exception e) {
        }
    }





    /**
     * The advertisement button is shown, animated and wired only while is_pa_ap is false. The
     * listener is set even when the button is hidden, so it is ready if it is shown later.
     */
    public void change_button_adv(final int cam_num) {
        try {
            if (check_correct_page(cam_num) == false) return;

            My_camera_texture camera_texture = PlaceholderFragment.my_cam_texture.get(cam_num);
            if(camera_texture == null) return;

            Button button_adv = camera_texture.button_adv;
            boolean show_adv_buttom = (is_pa_ap() == false);
            MU.set_visi(button_adv, show_adv_buttom);

            if (show_adv_buttom){
                new AnimateClass(me, R.anim.animate_adv, null, -1).make_anim_ifNeed(button_adv);
            }

            if (button_adv != null) {
                button_adv.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        MainActivity.show_to_buy(MainActivity.this, ADIronS.FROM_SUPPORT);
                    }
                });
            }


        } catch (Exception e) {
        }
    }



    /**
     * Wires every control on a camera page. ok_draw_frame 99 sets V.now_unlegal_camera, which
     * hides the record and photo buttons further down; nothing here sets it back to false.
     * Exceptions stop the wiring part way, but the zoom buttons are refreshed after the try block
     * in every case.
     */
    public void change_munu_page(final int cam_num, final int number_of_the_selected_audio_stream, int ok_draw_frame) {
        try {

            if (check_correct_page(cam_num) == false) return;

            if(ok_draw_frame == 99){
                V.now_unlegal_camera = true;
            }

            My_camera_texture camera_texture = PlaceholderFragment.my_cam_texture.get(cam_num);

            final ImageView image_louder = camera_texture.image_louder;
            if (image_louder != null) {
                boolean it_audiostream = ((number_of_the_selected_audio_stream != -1));
                // USB cameras always show this button. Other cameras show it only when an audio
                // stream is selected (index not -1).
                boolean show_louder_button = it_usbcam(cam_num) ? true : it_audiostream;
                MU.set_visi(image_louder, show_louder_button);
                set_image_louder(image_louder, cam_num, false);

                image_louder.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The same button toggles live audio for network cameras and the image
                        // enhancement for USB cameras. set_image_louder saves whichever flag
                        // changed.
                        if (!it_usbcam(cam_num)) {
                            V.enable_live_audio = !V.enable_live_audio;
                        } else {
                            V.enable_logar_image = !V.enable_logar_image;
                        }
                        set_image_louder(image_louder, cam_num, true);



                        set_controls_my_louder_seek(number_of_the_selected_audio_stream, cam_num);
                    }
                });
            }



            if(aclass == null) return;
            final NewCamera newcam = aclass.get_NewCamera(cam_num);
            if(newcam == null) return;

            final MyCloud myCloud = MyCloud.get_cloud_from_list(newcam.serial,true);
            // Recording mode 2 from the camera's cloud entry lets the record button show for
            // non-USB cameras. A missing entry counts as mode 0.
            boolean activity_mode = ((myCloud != null) ? myCloud.videorecord_mode : 0) == 2;


            TextureView texture_view = camera_texture.texture_view;

            MU.set_visi(texture_view, true);
            if(texture_view != null) {
                texture_view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // While check_visible_min_zoom is true the pager is told not to steal the
                        // gesture, so dragging moves the image instead of changing page. The zoom
                        // buttons are refreshed after every touch because on_Touch can change the
                        // zoom.
                        boolean yesInOutPossible = newcam.multitouch.check_visible_min_zoom();
                        mViewPager.requestDisallowInterceptTouchEvent(yesInOutPossible);
                        boolean ans = newcam.on_Touch(v, event);

                        set_controls_zoom_buttons(cam_num);
                        return ans;
                    }
                });
            }


            ImageView zoom_out = camera_texture.zoom_out;

            if(zoom_out != null) {
                final Runnable runn = new Runnable(){
                    public void run(){
                        newcam.multitouch.make_zoom_out();

                        set_controls_zoom_buttons(cam_num);
                        SettingsActivity.on_sd_card_permission(MainActivity.this);
                    }
                };// end runn
                zoom_out.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // When V.STABIL is -1 or less, storage permission is asked for first. runn
                        // is passed for both the granted and denied case, so the zoom happens
                        // either way.
                        if(V.STABIL <= -1){
                            check_android_permission(MainActivity.this ,mHandler, Manifest.permission.WRITE_EXTERNAL_STORAGE,runn,runn, 0);

                        }else {
                            runn.run();
                        }
                    }
                });
            }

            ImageView zoom_in = camera_texture.zoom_in;
            if(zoom_in != null) {
                final Runnable runn = new Runnable(){
                    public void run(){
                        newcam.multitouch.make_zoom_in();

                        set_controls_zoom_buttons(cam_num);
                    }
                };// end runn
                zoom_in.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if(V.STABIL <= -1){
                            check_android_permission(MainActivity.this ,mHandler, Manifest.permission.WRITE_EXTERNAL_STORAGE,runn,runn, 0);

                        }else {
                            runn.run();
                        }
                    }
                });
            }


            // Sets the first visibility of the zoom buttons before any touch.
            set_controls_zoom_buttons(cam_num);



            ImageView im_files = camera_texture.im_files;
            MU.set_visi(im_files, true);
            // The archive folder is worked out once, when the page is wired, and shared by the
            // files icon and the record counter.
            final String sub_folder = NewCamera.get_sub_folder_for_camera(this, newcam.serial);
            if(im_files != null) {
                im_files.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        call_my_archive(sub_folder);
                    }
                });
            }

            Button id_cn_records = camera_texture.id_cn_records;
            if(id_cn_records != null){
                id_cn_records.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        call_my_archive(sub_folder);
                    }
                });
            }



            ImageView im_setup = camera_texture.im_setup;
            MU.set_visi(im_setup, true);
            if(im_setup != null) {
                im_setup.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        call_SettingsActivity();
                    }
                });
            }

            Button id_record = camera_texture.id_record;
            if(id_record != null) {
                id_record.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // invoke_all_files lists all known serials and returns at once if v is
                        // null.
                        invoke_all_files(v);
                    }
                });
            }

            ImageView im_hd_video = camera_texture.im_hd_video;
            Button id_hd_resolution = camera_texture.id_hd_resolution;
            // Resolution controls exist only for USB and phone cameras. set_controls_hd_video then
            // fills icon and text and starts a pulse.
            boolean set_visi_im_hd_video = it_usbcam(cam_num) || it_android_cam(cam_num);
            MU.set_visi(im_hd_video, set_visi_im_hd_video);
            MU.set_visi(id_hd_resolution, set_visi_im_hd_video);
            set_controls_hd_video(cam_num, true);
            if(im_hd_video != null) {
                im_hd_video.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        on_click_hd_video(v, cam_num);
                    }
                });
            }
            if(id_hd_resolution != null) {
                id_hd_resolution.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        on_click_hd_video(v, cam_num);
                    }
                });
            }




            ImageView im_face = camera_texture.im_face;
            MU.set_visi(im_face, it_android_cam(cam_num));
            set_controls_im_face(cam_num);
            if(im_face != null) {
                im_face.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        on_click_im_face(cam_num);
                     }
                });
            }


            ImageView id_show_motion = camera_texture.id_show_motion;
            // Hidden for USB cameras. The USB branch of its click handler, which opens the
            // resolution menu, runs only if the icon is made visible elsewhere.
            MU.set_visi(id_show_motion, !it_usbcam(cam_num));
            set_controls_motion_detector(cam_num, 0);
            if(id_show_motion != null) {
                id_show_motion.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if(it_usbcam(cam_num)){
                            on_click_hd_video(v, cam_num);
                        } else {
                            on_click_motion_detector_button(cam_num);
                        }
                    }
                });
            }



            SeekBar my_louder_seek  = camera_texture.my_louder_seek;
            set_controls_my_louder_seek(number_of_the_selected_audio_stream, cam_num);
            if(my_louder_seek != null) {
                my_louder_seek.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return on_Touch_my_seek(v, event, cam_num);
                    }

                });

                // The slider starts at the saved audio gain, or at the saved enhancement level for
                // USB cameras. Both are written back in do_my_seek_Change.
                int cur_position = V.my_louder_seek_position;
                cur_position = (it_usbcam(cam_num)) ? V.my_louder_seek_position_logar : cur_position;
                my_louder_seek.setProgress(cur_position);

            }

            Button id_detector = camera_texture.id_detector;
            // Starts hidden; do_show_motion_detection makes it visible when motion is first shown.
            MU.set_visi(id_detector, false);
            if(id_detector != null) {
                id_detector.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        on_click_motion_detector_button(cam_num);
                    }
                });
            }


            Button videorecord = camera_texture.videorecord;

            if(videorecord != null){
                // Visible for USB cameras or in recording mode 2, and never while the camera is
                // marked by status 99. The call with execute false only paints the button for the
                // current recording state.
                boolean visi = ((it_usbcam(cam_num) ||  activity_mode))  &&  (V.now_unlegal_camera == false);
                on_start_stop_videorecord(cam_num,false, -1);
                MU.set_visi(videorecord, visi);
                videorecord.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        on_start_stop_videorecord(cam_num,true, -1);
                    }
                });
            }

            ImageView im_photo = camera_texture.im_photo;

            // The photo button follows the same status-99 rule as the record button.
            MU.set_visi(im_photo, V.now_unlegal_camera == false);
            if(im_photo != null){
                im_photo.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        make_photo(cam_num);
                    }
                });
            }


        } catch (Exception e) {
        }
        set_controls_zoom_buttons(cam_num);
    }





    /**
     * Network cameras show the slider only when an audio stream is selected and live audio is on.
     * USB cameras show it whenever enhancement is on and use the enhancement position. Progress is
     * updated only while the slider is visible.
     */
    private void set_controls_my_louder_seek(int number_of_the_selected_audio_stream, int cam_num){
        try{
            if (check_correct_page(cam_num) == false) return;
            if(aclass == null) return;

            NewCamera newcam = aclass.get_NewCamera(cam_num);
            if (newcam == null) return;


            My_camera_texture camera_texture = PlaceholderFragment.my_cam_texture.get(cam_num);
            SeekBar my_louder_seek  = camera_texture.my_louder_seek;
            int cur_position = V.my_louder_seek_position;
            boolean  yes_seekbar = ((number_of_the_selected_audio_stream != -1) && V.enable_live_audio);
            if(it_usbcam(cam_num)){
                yes_seekbar = V.enable_logar_image;
                cur_position = V.my_louder_seek_position_logar;
            }
            MU.set_visi(my_louder_seek, yes_seekbar);

            if(yes_seekbar) {
                if (my_louder_seek != null) {
                    my_louder_seek.setProgress(cur_position);
                }
            }
        }catch (Exception e){

        }
    }






    /**
     * Zoom buttons are always hidden for the phone camera. zoom_out follows
     * check_visible_max_zoom; zoom_in, which widens the window, shows only while zoomed in.
     */
    private void set_controls_zoom_buttons(int cam_num){
        try{
            if (check_correct_page(cam_num) == false) return;
            // Both buttons read zoom state from the camera's multitouch object, so nothing is done
            // before aclass exists.
            if(aclass == null) return;

            NewCamera newcam = aclass.get_NewCamera(cam_num);
            if (newcam == null) return;


            My_camera_texture camera_texture = PlaceholderFragment.my_cam_texture.get(cam_num);

            ImageView zoom_out = camera_texture.zoom_out;

            if(zoom_out != null){
                boolean max_k =  newcam.multitouch.check_visible_max_zoom();
                MU.set_visi(zoom_out, max_k && (it_android_cam(cam_num) == false));
            }

            ImageView zoom_in = camera_texture.zoom_in;

            if(zoom_in != null){
                boolean min_k = newcam.multitouch.check_visible_min_zoom();
                MU.set_visi(zoom_in, min_k && (it_android_cam(cam_num) == false));
            }

        }catch (Exception e){

        }

    }




    /**
     * Sets the icon from the current flag and saves that flag to preferences on every call,
     * including plain refreshes. For USB cameras with enhancement on, the slider position is
     * applied to the camera again, and with flashMes a toast confirms that it is enabled.
     */
    private void set_image_louder(ImageView image_louder, int cam_num, boolean flashMes){
        try{
            NewCamera newcam = this.aclass != null ? this.aclass.get_NewCamera(cam_num) : null;
            int louder_src=0;
            String mess=null;
            if(!it_usbcam(cam_num)){
                louder_src = V.enable_live_audio ? R.drawable.louder50 : R.drawable.louder50_no;

                SettingsActivity.Save_bool_pref(null, MU.s(this, R.string.enable_live_audio), V.enable_live_audio);
            } else {
                louder_src = V.enable_logar_image ? R.drawable.sharpness101: R.drawable.sharpness101_no;
                SettingsActivity.Save_bool_pref(null, MU.s(this, R.string.enable_logar_image), V.enable_logar_image);

                if(newcam != null){
                    if(V.enable_logar_image){
                        newcam.change_my_louder_seek_position_logar(true);

                    }
                }
                if(flashMes) mess =  V.enable_logar_image ? MU.s(this, R.string.enable_logar_image): null;
            }
            image_louder.setImageDrawable(getResources().getDrawable(louder_src));
            if(mess != null) {
                MU.Show_toast(this, mess, Gravity.BOTTOM | Gravity.RIGHT, "S");
            }

        }catch (Exception e){
        }

    }





    /**
     * yes_show_dialog is set before posting the launch, so the pause that follows does not stop
     * the cameras and the next start_app does not rebuild the UI.
     */
    private void show_dialog_enter_password(){
        final Runnable o = new Runnable(){
            public void run(){
                Class<Prefer_Dialog_Username> preferenceFragment = Prefer_Dialog_Username.class;
                MU.Call_activity(MainActivity.this, preferenceFragment, null);
            }
        }; // end o
        yes_show_dialog = true;
        mHandler.postDelayed(o, 0);
    }


    /**
     * A self-repeating loop. Each run loads a fresh animation whose end handler calls this method
     * again after 100 ms. It starts only while the view is VISIBLE, so a hidden view stops the
     * loop at the next end. Passing null while an animation exists cancels it and ends the loop.
     */
    public void make_anim_ifNeed(final ImageView im){
        try{
            if (im == null && an != null) {
                an.cancel();
                an = null;
                return;
            }

            an = set_animation(im);

            if((im != null)
                    && (im.getVisibility() == View.VISIBLE)
                    && (an != null))
            {
                im.startAnimation(an);
            }
        } catch (Exception e) {
            err = 0;
        }
    }

    /**
     * Loads the fast animation for the image loop. If loading fails it returns null, and
     * make_anim_ifNeed then starts nothing.
     */
    private Animation set_animation(final ImageView im){
        Animation an_ = null;
        try {
            an_ = AnimationUtils.loadAnimation(this, R.anim.animate_web_fast);
        } catch (Exception e) {
            an_ = null;
        }
        if(an_ != null){
            an_.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) { }
                @Override
                public void onAnimationRepeat(Animation animation) { }
                @Override
                public void onAnimationEnd(Animation animation) {
                    final Runnable o = new Runnable(){
                        public void run(){
                            make_anim_ifNeed(im);
                        }
                    };// end o
                    if(mHandler != null) mHandler.postDelayed(o, 100);
                }
            });
        }// if(an_ != null)
        return an_;
    }


    /**
     * Cancels the running label animation if there is one and always clears the field, so a later
     * call starts fresh.
     */
    public void cancel_anim_label_ifNeed()  {
        try {
            if (an_label != null) {
                an_label.cancel();
            }

            an_label = null;
        } catch (Exception e) {
        }
    }

    /**
     * Same loop as make_anim_ifNeed but with the slow animation. INVISIBLE cancels it. GONE
     * neither starts nor cancels, so the loop ends after the running cycle.
     */
    public void make_anim_label_ifNeed(final TextView section_label)  {
        try {

            an_label = set_animation(section_label);

            if(section_label != null){
                if((section_label.getVisibility() == View.VISIBLE) && (an_label != null)){
                    section_label.startAnimation(an_label);
                } else if((section_label.getVisibility() == View.INVISIBLE) && (an_label != null)){
                    cancel_anim_label_ifNeed();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Overload for TextView labels. Its end handler restarts the label loop instead of the image
     * loop.
     */
    private Animation set_animation(final TextView section_label){
        Animation an_ = null;
        try {
            an_ = AnimationUtils.loadAnimation(this, R.anim.animate_web_slow);
        } catch (Exception e) {
            an_ = null;
        }
        if(an_ != null){
            an_.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) { }
                @Override
                public void onAnimationRepeat(Animation animation) { }
                @Override
                public void onAnimationEnd(Animation animation) {
                    final Runnable o = new Runnable(){
                        public void run(){
                            make_anim_label_ifNeed(section_label);
                        }
                    };// end o
                    if(mHandler != null) mHandler.postDelayed(o, 100);
                }
            });
        }// if(an_ != null)
        return an_;
    }




    /**
     * Releases and drops the lock so a new one can be created. Release errors are ignored.
     */
    private void mWakeLock_release(){
        try {
            if(mWakeLock != null) {
                mWakeLock.release();
                mWakeLock = null;
            }
        } catch (Exception e) {
        }
    }


    /**
     * With yesON any old lock is released first, so at most one lock is held, then a new
     * bright-screen lock that also wakes the display is acquired. Its tag is the current time in
     * milliseconds. Returns true only when turning off; errors leave the lock state as it is.
     */
    public boolean lock_screen_bright(boolean yesON){
        boolean yes_interrupted = false;
        try {
            if(yesON){
                mWakeLock_release();
                if(mWakeLock == null) {
                    PowerManager powerManager = (PowerManager)getSystemService(POWER_SERVICE);
                    mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                                                         PowerManager.ACQUIRE_CAUSES_WAKEUP,
                                                         "" + System.currentTimeMillis());
                    mWakeLock.acquire();
                }
            } else {
                yes_interrupted = true;
                mWakeLock_release();
            }
        } catch (Exception e) {
        }
        return yes_interrupted;
    }






    /**
     * Returns false when the permission is already granted, after posting the success runnable
     * with after_wake_time_ms. Otherwise it posts the system request after
     * V.PAUSE_BEFORE_CALLING_PERMISSION_ms and returns true. In onCreate with a running service,
     * granted storage means the camera step starts after 3000 ms.
     */
    public static boolean check_android_permission(
            final Activity acivity,
            final Handler mHandler,
            final String what_permission,
            final Runnable  runnable_when_ok_permission,
            final Runnable  runnable_when_bad_permission,
            long after_wake_time_ms)
    {
        if(MU.permission_exists(acivity, what_permission) == true){
            mHandler.postDelayed(runnable_when_ok_permission,  after_wake_time_ms);
            return false;
        }
        mHandler.postDelayed(new  Runnable() {
            @Override
            public void run() {
                do_get_permisssion(acivity, what_permission, runnable_when_ok_permission, runnable_when_bad_permission, mHandler);
            }
            }, V.PAUSE_BEFORE_CALLING_PERMISSION_ms);


        return true;
    }


    /**
     * Single shared slots: a second request started before the first result arrives replaces the
     * runnables, and the first result then runs the second request's actions.
     */
    public static Runnable runn_after_permission = null;
    public static Runnable runnable_when_bad_permission = null;
    static Handler  runn_mHandler = null;
    /**
     * Stores the continuations before asking, because onRequestPermissionsResult reaches them only
     * through these static fields. If the permission was granted in the meantime, the success
     * runnable runs directly on the calling thread instead of being posted.
     */
    public static void do_get_permisssion(final Activity acivity, String what_permission, Runnable runn_after_permission, final Runnable runnable_when_bad_permission, Handler mHandler){
        MainActivity.runn_after_permission = runn_after_permission;
        MainActivity.runnable_when_bad_permission = runnable_when_bad_permission;
        MainActivity.runn_mHandler = mHandler;
        int request_code = cur_pass + 1;
        boolean permission_missing = (acivity.checkSelfPermission(what_permission)
                != PackageManager.PERMISSION_GRANTED);

        if (permission_missing) {
            acivity.requestPermissions(new String[]{what_permission}, request_code);
        } else {
            runn_after_permission.run();
        }
    }


    /**
     * The request code is not checked and only the first result is read. The matching runnable is
     * posted to the stored handler rather than run inline, so it runs after this callback returns.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        try {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if ((MainActivity.runn_after_permission != null) && (MainActivity.runn_mHandler != null)) {
                    MainActivity.runn_mHandler.post(MainActivity.runn_after_permission);
                }

            } else {

                if ((MainActivity.runnable_when_bad_permission != null) && (MainActivity.runn_mHandler != null)) {
                    MainActivity.runn_mHandler.post(MainActivity.runnable_when_bad_permission);
                }

            }
        } catch (Exception e) {
        }
    }


    /**
     * Second link of the chain: storage done, now camera.
     */
    final Runnable runn_after_WRITE_EXTERNAL_STORAGE = new  Runnable() {
        @Override
        public void run() {
                check_android_permission(MainActivity.this ,mHandler, Manifest.permission.CAMERA,runn_after_CAMERA,runn_after_CAMERA, 0);
        }
    };

    final Runnable runn_after_CAMERA = new  Runnable() {
        @Override
        public void run() {
            // Devices without a microphone skip the audio request and go straight to START_APP.
            boolean audio_on_device = MU.feature_present(MainActivity.this, PackageManager.FEATURE_MICROPHONE);
            if (audio_on_device) {
                check_android_permission(MainActivity.this ,mHandler, Manifest.permission.RECORD_AUDIO, runn_after_AUDIO,runn_after_AUDIO, 0);
            } else {
                runn_after_AUDIO.run();
            }

        }
    };

    /**
     * Last link of the chain.
     */
    final Runnable runn_after_AUDIO = new  Runnable() {
        @Override
        public void run() {
            START_APP();
        }
    };



    /**
     * Posts to the main handler, so it can be called from a thread other than the UI thread; all
     * values are captured as finals.
     */
    public void show_motion_detection(final int page, final int ok_show_motion_first, final int max_process_frame_ms, final boolean yes_is_min_zoom, final int ShowMotion, final Rect IntersectRect, final ArrayList<Rect> List_of_super_areas_gabarit,  final int matrix_width,  final int matrix_height){
        final Runnable o = new Runnable() {
            @Override
            public void run() {
                do_show_motion_detection(page, ok_show_motion_first,  max_process_frame_ms, yes_is_min_zoom, ShowMotion,  IntersectRect,  List_of_super_areas_gabarit, matrix_width, matrix_height);
            }
        }; // end my_task
        mHandler.post(o);
    }//  end show_motion_detection



    /**
     * yes_null also drops the object, so the next do_show_motion_detection creates a new overlay
     * on the current page.
     */
    private void clear_showerMotionClass_IfNeed(boolean yes_null){
        if(showerMotionClass != null) {
            showerMotionClass.clear();
        }

        if(yes_null) this.showerMotionClass = null;
    }

    /**
     * Runs on the UI thread. It creates the overlay if needed, clears the old rectangles, then
     * draws one view per motion area when ShowMotion is 1 and the camera is not at minimum zoom.
     * Finally it shows the detector button and border for ok_show_motion_first.
     */
    public void do_show_motion_detection(final int page, int ok_show_motion_first, int max_process_frame_ms, boolean yes_is_min_zoom, int ShowMotion, Rect IntersectRect, final ArrayList<Rect> List_of_super_areas_gabarit, final int matrix_width, final int matrix_height)  {
        if (check_correct_page(page) == false) return;



        My_camera_texture camera_texture = PlaceholderFragment.my_cam_texture.get(page);
        RelativeLayout my_camera_view_layout = camera_texture.my_camera_view_layout;
        Button id_detector = camera_texture.id_detector;

        // The overlay keeps the IntersectRect of the first call after a reset; later calls only
        // redraw rectangles.
        if(this.showerMotionClass == null  &&  (my_camera_view_layout != null)) {
            this.showerMotionClass = new ShowerMotionClass(my_camera_view_layout, IntersectRect, this);
        }



        if(this.showerMotionClass != null) {
            this.showerMotionClass.clear();

            if (ShowMotion == 1 && !yes_is_min_zoom) {
                int size = List_of_super_areas_gabarit.size();
                for (int i = 0; i < size; i++) {
                    Rect lastRect = List_of_super_areas_gabarit.get(i);
                    int x = lastRect.left;
                    int y = lastRect.top;
                    // Sizes are inclusive of both edges: left 10 and right 19 give a width of 10.
                    // Coordinates are in the matrix_width by matrix_height space, which
                    // create_imageView receives for scaling.
                    int myRectwidth = (lastRect.right - lastRect.left) + 1;
                    int myRectheight = (lastRect.bottom - lastRect.top) + 1;
                    this.showerMotionClass.create_imageView(i, x, y, myRectwidth, myRectheight,  matrix_width,  matrix_height);
                }
            }
        }

        MU.set_visi(id_detector, (ok_show_motion_first == 1)  ?   true  :   false);

        set_camera_controls(page, ok_show_motion_first);
    }


    /**
     * The page border turns yellow when motion is shown and empty otherwise, then the motion icon
     * is refreshed. Returns false only for an invalid page.
     */
    private boolean set_camera_controls(final int page, int ShowMotion){
        if (check_correct_page(page) == false) return false;

        My_camera_texture camera_texture = PlaceholderFragment.my_cam_texture.get(page);
        RelativeLayout my_camera_view_layout = camera_texture.my_camera_view_layout;
        try {
            MU.permission_exists(this, Manifest.permission.CAMERA);
            {
                int res_id = R.drawable.rect_empty;
                if (ShowMotion == 1) {
                    res_id = R.drawable.rect_web_yellow;
                }

                if(my_camera_view_layout != null) my_camera_view_layout.setBackgroundDrawable(getResources().getDrawable(res_id));
            }
        } catch (Exception e) {
        }
        set_controls_motion_detector(page, ShowMotion);

        return true;
    }


    /**
     * While recording (status 1 with a known start time), the record indicator is shown with a
     * repeating pulse. When status is 0, the file counter shows number_of_records with a short
     * spin and the pulse is stopped. Only USB cameras get the red border. The record button is
     * repainted last, using the outside status.
     */
    public void show_start_stop_video_writing(final int page, int video_correct_status, int born_time_ms, int number_of_records){ // 1 - True  0 - false
        if (check_correct_page(page) == false) return;
        try {
            boolean it_USB_camera = it_usbcam(page);


            My_camera_texture camera_texture = PlaceholderFragment.my_cam_texture.get(page);
            RelativeLayout my_camera_view_layout = camera_texture.my_camera_view_layout;

            Button id_record = camera_texture.id_record;
            Button id_cn_records = camera_texture.id_cn_records;

            // born_time_ms -1 keeps the indicator hidden even while recording.
            boolean visi = (video_correct_status == 1) && (born_time_ms != -1);
            MU.set_visi(id_record, visi);
            if((id_record != null) && visi) {
                animate_pulse_record = new AnimateClass(this, R.anim.animate_pulse, null, -1);
                animate_pulse_record.make_anim_ifNeed(id_record);
            }

            {
                int res_id = R.drawable.rect_empty;
                // Status 0 ends a recording; the stored pulse is aborted here, which is why it is
                // kept in a field.
                if (video_correct_status == 0) {
                    res_id = R.drawable.rect_empty;
                    if(id_cn_records != null){
                        visi = true;
                        MU.set_visi(id_cn_records, visi);
                        id_cn_records.setText("" + number_of_records);
                        new AnimateClass(this, R.anim.animate_web_fast_rotate, null, 2000).make_anim_ifNeed(id_cn_records);

                        if(animate_pulse_record != null){
                            animate_pulse_record.abort();
                            animate_pulse_record = null;
                        }
                    }

                } else {
                    res_id = R.drawable.rect_web_red_bold;
                }

                // Network cameras keep their border; only USB pages show the recording border.
                if(it_USB_camera && (my_camera_view_layout != null)) my_camera_view_layout.setBackgroundDrawable(getResources().getDrawable(res_id));

            }

            on_start_stop_videorecord(page,false, video_correct_status);
        } catch (Exception e) {
        }
    }// show_start_stop_video_writing



    /**
     * Holds the current record pulse so a later status 0 can abort it. A new recording replaces
     * it.
     */
    AnimateClass animate_pulse_record = null;



    /**
     * Posted so callers off the UI thread can use it.
     */
    public void show_disk_cleaner(final int page){
        final Runnable o = new Runnable(){
            public void run(){
                do_show_disk_cleaner(page);
            }
        }; // end o
        mHandler.post(o);
    }


    /**
     * Shows the deleted-files counter and hides it again from the animation's end runnable after a
     * rotation with 2000 passed in. Pages without the counter view return early.
     */
    public void do_show_disk_cleaner(final int page) {
        if (check_correct_page(page) == false) return;


        My_camera_texture camera_texture = PlaceholderFragment.my_cam_texture.get(page);
        final Button id_cn_records_deleted = camera_texture.id_cn_records_deleted;

        if(id_cn_records_deleted == null) return;
        try{
            boolean visi = true;
            MU.set_visi(id_cn_records_deleted, visi);

            Runnable o = new Runnable(){
                @Override
                public void run(){
                    try{
                        MU.set_visi(id_cn_records_deleted, false);
                    }catch (Exception e) {
                    }
                }
                }; // end o
            new AnimateClass(this, R.anim.animate_web_fast_rotate, o, 2000).make_anim_ifNeed(id_cn_records_deleted);
        } catch (Exception e) {
        }
    }





    /**
     * Only successful results are forwarded, so a cancelled folder picker changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK){
            return;
        }
        Externalstorage.onActivityResult(this, requestCode, data);
    }


    /**
     * Reacts only to move and up events. It returns false so the SeekBar still handles the touch
     * itself. The change is posted, so it reads the progress after the SeekBar has applied the
     * same event.
     */
    private boolean on_Touch_my_seek(View v, MotionEvent event, int cam_num) {
        int actionMasked = event.getAction() & MotionEvent.ACTION_MASK;
        boolean ACTION_UP = (actionMasked == MotionEvent.ACTION_UP);
        boolean ACTION_MOVE = (actionMasked == MotionEvent.ACTION_MOVE);
        if(ACTION_UP || ACTION_MOVE) {
            my_seek_Change(actionMasked, cam_num);
        }
        return false;
    }

    private void my_seek_Change( final int code, final int cam_num){

        final Runnable o = new Runnable(){
            public void run(){
                do_my_seek_Change(code, cam_num);
            }
        }; // end o
        mHandler.post(o);

    }

    /**
     * Network cameras turn the position into a gain on a 0-100 scale and save the position. USB
     * cameras store the enhancement position and apply it to the camera at once. Both positions
     * are saved to preferences, so they survive a restart.
     */
    private void do_my_seek_Change(int code, int cam_num){
        if (check_correct_page(cam_num) == false) return;
        if(aclass == null) return;
        NewCamera newcam = aclass.get_NewCamera(cam_num);
        if(newcam == null) return;

        My_camera_texture camera_texture = PlaceholderFragment.my_cam_texture.get(cam_num);
        SeekBar my_louder_seek  = camera_texture.my_louder_seek;
        if(my_louder_seek == null) return;

        int progress = my_louder_seek.getProgress();
        if (!it_usbcam(cam_num)) {
            V.cur_Gain_Amplitue_100 = SettingsActivity.get_cur_Gain_Amplitue_from_position(progress, 100);
            err = 0;

            V.my_louder_seek_position = progress;
            SettingsActivity.Save_int_pref(null, MU.s(this, R.string.my_louder_seek_position), progress);
            MU.s(this, R.string.my_louder_seek_position);


        } else {

            V.my_louder_seek_position_logar = progress;
            newcam.change_my_louder_seek_position_logar(true);

            SettingsActivity.Save_int_pref(null, MU.s(this, R.string.my_louder_seek_position_logar), progress);
            MU.s(this, R.string.my_louder_seek_position_logar);
        }
    }



    /**
     * Toggles a global flag, so the change applies to every camera, not just cam_num. It is saved,
     * announced and shown on the icon.
     */
    private void on_click_motion_detector_button(int cam_num){
        V.show_motion = !V.show_motion;
        SettingsActivity.Save_bool_pref(null, MU.s(this, R.string.pref_title_show_motion_objects), V.show_motion);
        SettingsActivity.show_info(this, MU.s(this, R.string.pref_title_show_motion_objects), this.mHandler, null, null, null, 0);
        set_controls_motion_detector(cam_num, 0);
    }


    /**
     * Phone cameras toggle between two resolutions; USB cameras open a menu with all choices.
     */
    private  void on_click_hd_video( View v, final int cam_num){
        if(it_usbcam(cam_num)) {
            on_click_hd_video_usbcam(v, cam_num);
        }
        else if(it_android_cam(cam_num)) {
            on_click_hd_video_android_cam(cam_num);
        }
    }


    // Коды разрешения: 0 - normal, 1 - HD, 2 - low, 3 - HD2, 4 - HD3
    private void on_click_hd_video_usbcam( View v, final int cam_num) {
            // Array order is low, normal, HD, HD2, HD3, which differs from the resolution codes in
            // the comment above (0 normal, 2 low).
            String[] modelNames = new String[5];
            modelNames[0] = MU.s(this, R.string.low_resolution);
            modelNames[1] = MU.s(this, R.string.normal_resolution);
            modelNames[2] = MU.s(this, R.string.hd_resolution);
            modelNames[3] = MU.s(this, R.string.hd_resolution2);
            modelNames[4] = MU.s(this, R.string.hd_resolution3);

            int menu_1_id = 0;
            int menu_2_id = 0;
            int menu_3_id = 0;
            int menu_4_id = 0;
            int menu_5_id = 0;

            try {
                ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.MePopupMenu);
                PopupMenu popupMenu = new PopupMenu(ctw, v);
                final int resolution = V.HD_capture;

                int cn_id = -1;
                // The menu lists the four resolutions other than the current one with ids 0 to 3,
                // and the saturation entry gets id 4. With current code 0 the items are low, HD,
                // HD2, HD3.
                if(resolution == 0) {
                    cn_id = cn_id + 1;  menu_1_id = cn_id; popupMenu.getMenu().add(1, menu_1_id, cn_id, modelNames[0]).setIcon(R.drawable.res_low);
                    cn_id = cn_id + 1; menu_2_id = cn_id; popupMenu.getMenu().add(1, menu_2_id, cn_id, modelNames[2]).setIcon(R.drawable.res_hi);
                    cn_id = cn_id + 1; menu_3_id = cn_id; popupMenu.getMenu().add(1, menu_3_id, cn_id, modelNames[3]).setIcon(R.drawable.res_hi2);
                    cn_id = cn_id + 1; menu_4_id = cn_id; popupMenu.getMenu().add(1, menu_4_id, cn_id, modelNames[4]).setIcon(R.drawable.res_hi3);
                } else if(resolution == 1) {
                    cn_id = cn_id + 1;  menu_1_id = cn_id; popupMenu.getMenu().add(1, menu_1_id, cn_id, modelNames[0]).setIcon(R.drawable.res_low);
                    cn_id = cn_id + 1;  menu_2_id = cn_id; popupMenu.getMenu().add(1, menu_2_id, cn_id, modelNames[1]).setIcon(R.drawable.res_normal);
                    cn_id = cn_id + 1; menu_3_id = cn_id; popupMenu.getMenu().add(1, menu_3_id, cn_id, modelNames[3]).setIcon(R.drawable.res_hi2);
                    cn_id = cn_id + 1; menu_4_id = cn_id; popupMenu.getMenu().add(1, menu_4_id, cn_id, modelNames[4]).setIcon(R.drawable.res_hi3);
                } else if(resolution == 2) {
                    cn_id = cn_id + 1;  menu_1_id = cn_id; popupMenu.getMenu().add(1, menu_1_id, cn_id, modelNames[1]).setIcon(R.drawable.res_normal);
                    cn_id = cn_id + 1; menu_2_id = cn_id; popupMenu.getMenu().add(1, menu_2_id, cn_id, modelNames[2]).setIcon(R.drawable.res_hi);
                    cn_id = cn_id + 1; menu_3_id = cn_id; popupMenu.getMenu().add(1, menu_3_id, cn_id, modelNames[3]).setIcon(R.drawable.res_hi2);
                    cn_id = cn_id + 1; menu_4_id = cn_id; popupMenu.getMenu().add(1, menu_4_id, cn_id, modelNames[4]).setIcon(R.drawable.res_hi3);
                } else if(resolution == 3) {
                    cn_id = cn_id + 1;  menu_1_id = cn_id; popupMenu.getMenu().add(1, menu_1_id, cn_id, modelNames[0]).setIcon(R.drawable.res_low);
                    cn_id = cn_id + 1;  menu_2_id = cn_id; popupMenu.getMenu().add(1, menu_2_id, cn_id, modelNames[1]).setIcon(R.drawable.res_normal);
                    cn_id = cn_id + 1; menu_3_id = cn_id; popupMenu.getMenu().add(1, menu_3_id, cn_id, modelNames[2]).setIcon(R.drawable.res_hi);
                    cn_id = cn_id + 1; menu_4_id = cn_id; popupMenu.getMenu().add(1, menu_4_id, cn_id, modelNames[4]).setIcon(R.drawable.res_hi3);
                } else if(resolution == 4) {
                    cn_id = cn_id + 1;  menu_1_id = cn_id; popupMenu.getMenu().add(1, menu_1_id, cn_id, modelNames[0]).setIcon(R.drawable.res_low);
                    cn_id = cn_id + 1;  menu_2_id = cn_id; popupMenu.getMenu().add(1, menu_2_id, cn_id, modelNames[1]).setIcon(R.drawable.res_normal);
                    cn_id = cn_id + 1; menu_3_id = cn_id; popupMenu.getMenu().add(1, menu_3_id, cn_id, modelNames[2]).setIcon(R.drawable.res_hi);
                    cn_id = cn_id + 1; menu_4_id = cn_id; popupMenu.getMenu().add(1, menu_4_id, cn_id, modelNames[3]).setIcon(R.drawable.res_hi2);
                }

                // After four items cn_id is 3, so the saturation entry always gets id 4.
                cn_id = cn_id + 1; menu_5_id = cn_id; // Следующий номер

                String saturation = MU.s(this, R.string.satur_brit_hue);
                popupMenu.getMenu().add(2, menu_5_id, cn_id, saturation).setIcon(R.drawable.sharpness64);


                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        boolean yes_saturat = false;
                        int my_resolution = -1;
                        // Each mapping must match the item order built above. With current code 0,
                        // ids 0..3 map to codes 2, 1, 3, 4. With current code 3, the items low,
                        // normal, HD, HD3 map to 2, 0, 1, 4. Changing one list without the other
                        // selects a wrong resolution.
                        if (resolution == 0) {
                            switch (item.getItemId()) {
                                case 0:  my_resolution = 2; break;
                                case 1:  my_resolution = 1; break;
                                case 2:  my_resolution = 3; break;
                                case 3:  my_resolution = 4; break;
                                case 4:  yes_saturat = true; break;
                                default: my_resolution = -1; break;
                            }
                        } else if (resolution == 1) {
                            switch (item.getItemId()) {
                                case 0:  my_resolution = 2; break;
                                case 1:  my_resolution = 0; break;
                                case 2:  my_resolution = 3; break;
                                case 3:  my_resolution = 4; break;
                                case 4:  yes_saturat = true; break;
                                default: my_resolution = -1; break;
                            }
                        } else if (resolution == 2) {
                            switch (item.getItemId()) {
                                case 0:  my_resolution = 0; break;
                                case 1:  my_resolution = 1; break;
                                case 2:  my_resolution = 3; break;
                                case 3:  my_resolution = 4; break;
                                case 4:  yes_saturat = true; break;
                                default: my_resolution = -1; break;
                            }
                        } else if (resolution == 3) {
                            switch (item.getItemId()) {
                                case 0:  my_resolution = 2; break;
                                case 1:  my_resolution = 0; break;
                                case 2:  my_resolution = 1; break;
                                case 3:  my_resolution = 4; break;
                                case 4:  yes_saturat = true; break;
                                default: my_resolution = -1; break;
                            }
                        } else if (resolution == 4) {
                            switch (item.getItemId()) {
                                case 0:  my_resolution = 2; break;
                                case 1:  my_resolution = 0; break;
                                case 2:  my_resolution = 1; break;
                                case 3:  my_resolution = 3; break;
                                case 4:  yes_saturat = true; break;
                                default: my_resolution = -1; break;
                            }
                        }

                        if(my_resolution != -1) {
                            do_on_click_hd_video_usbcam(my_resolution, cam_num);
                        }

                        if(yes_saturat) {
                            show_saturation();
                        }
                        return true;

                    }
                });

                // setForceShowIcon exists from API 29, so older devices show the menu without
                // icons.
                if (Build.VERSION.SDK_INT >= 29) {
                    try {
                        popupMenu.setForceShowIcon(true);
                    } catch (Exception e) {
                    }
                }

                popupMenu.show();

            } catch (Exception e) {
            }
    }


    /**
     * Picks the info text for the new code. For codes 1 and 4 while is_pa_ap is false, a
     * confirmation dialog is shown and yes_now runs only if confirmed. Every other case applies at
     * once; for example code 3 goes straight to do_change_hd_resolution.
     */
    private void do_on_click_hd_video_usbcam(final int new_resolution, final int cam_num){

        Runnable yes_now = new Runnable() {
            @Override
            public void run() {
                aclass.do_change_hd_resolution(MainActivity.this, cam_num, new_resolution, mHandler);
            }
        };
        Runnable no_now = new Runnable() {
            @Override
            public void run() {
            }
        };

        String hi_quality_video_info = MU.s(this, R.string.normal_quality_video_info);
        if(new_resolution == 1){
            hi_quality_video_info = MU.s(this, R.string.hi_quality_video_info);
        } else if(new_resolution == 2){
            hi_quality_video_info = MU.s(this, R.string.low_quality_video_info);
        } else  if(new_resolution == 3){
            hi_quality_video_info = MU.s(this, R.string.hi_quality_video_info2);
        } else if(new_resolution == 4){
            hi_quality_video_info = MU.s(this, R.string.hi_quality_video_info3);
        }

        if(is_pa_ap()==true || (new_resolution !=1 && new_resolution !=4)){

        } else {
            SettingsActivity.show_info(this, MU.s(this, R.string.HD_capture),
                    this.mHandler, yes_now, hi_quality_video_info, no_now, new_resolution);
            return;
        }

        yes_now.run();
    }
    /**
     * Rebuilding uses camindex both to create the camera and as the slot in all_cams_list, so the
     * new object replaces the old one at the same page.
     */
    private void set_new_resolution_phone(NewCamera newcam){
        int camindex = newcam.camindex;
        newcam.stop_camera();
        newcam = this.aclass.setup_android_camera(camindex);
        this.aclass.all_cams_list.set(camindex, newcam);
        newcam.start_thread(0, false);
    }
    /**
     * Toggles the phone resolution flag between 0 and 1 only after confirmation. The dialog text
     * describes the target: HD text when the flag is 0 now. The value passed to the dialog is the
     * flag it will take.
     */
    private void on_click_hd_video_android_cam(final int cam_num){
        Runnable yes_now = new Runnable() {
            @Override
            public void run() {
                V.HD_capture_phone = 1 - V.HD_capture_phone;
                SettingsActivity.Save_int_pref(null, MU.s(MainActivity.this, R.string.HD_capture_phone), V.HD_capture_phone);
                NewCamera newcam = aclass.get_NewCamera(cam_num);
                if (newcam != null) {
                    set_new_resolution_phone(newcam);
                    set_controls_hd_video(cam_num, false);
                }
            }
        };
        Runnable no_now = new Runnable() {
            @Override
            public void run() {
            }
        };

        String hi_quality_video_info = MU.s(this, R.string.normal_quality_video_info_phone);
        if(V.HD_capture_phone == 0){
            hi_quality_video_info = MU.s(this, R.string.hi_quality_video_info_phone);
        }

        SettingsActivity.show_info(this, MU.s(this, R.string.HD_capture),
                this.mHandler, yes_now, hi_quality_video_info, no_now, 1 - V.HD_capture_phone);


    }




    /**
     * Paints the button for the state after this call. Red "stop" when recording and not
     * executing, or when not recording and about to start; green "start" otherwise. An outside
     * status of 1 counts as recording. With execute true it then starts or stops the recording.
     */
    private void on_start_stop_videorecord(int cam_num, boolean execute, int extern_correct_status){

        final NewCamera newcam = aclass.get_NewCamera(cam_num);
        if(newcam == null) return;

        My_camera_texture camera_texture = PlaceholderFragment.my_cam_texture.get(cam_num);
        Button videorecord = camera_texture.videorecord;

        boolean isVideoorec = newcam.now_writing || (extern_correct_status == 1);


        int res = R.xml.circle_green;
        int stringID2 = R.string.start;
        if((isVideoorec && (execute == false)) || ((isVideoorec == false) && (execute == true))){
            res = R.xml.circle_red_bold;
            stringID2 = R.string.stop;
        }
        if(videorecord != null) {
            videorecord.setBackgroundDrawable(getResources().getDrawable(res));
            videorecord.setText(MU.s(this, stringID2));
        }


        // A button start sets signal_by_button and V.photo_or_video 0 before recording, so the
        // capture is treated as a button-started video; stopping clears the flag.
        if(execute) {
            if(isVideoorec) {
                newcam.signal_by_button = false;
                newcam.stop_record_IfCan();
            } else {
                newcam.signal_by_button = true;
                V.photo_or_video = 0;
                newcam.start_recording(0);

                MU.Show_toast(this, MU.s(this, R.string.Video),Gravity.TOP | Gravity.RIGHT, "S");
            }
            new AnimateClass(me, R.anim.animate_web_fast_rotate, null, 500).make_anim_ifNeed(videorecord);
        }
    }

    /**
     * V.photo_or_video is set to 1 before make_photo, so the capture is saved as a photo; the icon
     * spins, a toast is shown and the device vibrates for 200 ms.
     */
    private void make_photo(final int cam_num){
        final NewCamera newcam = aclass.get_NewCamera(cam_num);
        if(newcam == null) return;
        V.photo_or_video = 1;
        newcam.make_photo();
        My_camera_texture camera_texture = PlaceholderFragment.my_cam_texture.get(cam_num);
        ImageView im_photo = camera_texture.im_photo;
        new AnimateClass(me, R.anim.animate_web_fast_rotate, null, 700).make_anim_ifNeed(im_photo);
        MU.Show_toast(this, MU.s(this, R.string.Photo),Gravity.TOP | Gravity.RIGHT, "S");

        AppPlay.vibrate(this, 200);
    }


    /**
     * False when the page has no camera object.
     */
    private boolean  it_android_cam(int cam_num){
        final  NewCamera newcam = aclass.get_NewCamera(cam_num);
        return (newcam != null)? newcam.it_android_camera : false;
    }

    private boolean  it_usbcam(int cam_num){
        final  NewCamera newcam = aclass.get_NewCamera(cam_num);
        return (newcam != null)? newcam.it_usb_cam : false;
    }




    /**
     * The icon always follows the global V.show_motion flag.
     */
    private void set_controls_motion_detector(int cam_num, int show_motion){
        if (check_correct_page(cam_num) == false) return;

        My_camera_texture camera_texture = PlaceholderFragment.my_cam_texture.get(cam_num);

        ImageView id_show_motion = camera_texture.id_show_motion;
        int res_id = V.show_motion ? R.drawable.motion_yes : R.drawable.motion_no;

        MU.s(this, R.string.NoShow);
        if(V.show_motion)   MU.s(this, R.string.Show);

        if(id_show_motion != null)  id_show_motion.setImageDrawable(getResources().getDrawable(res_id));
    }

    /**
     * The icon follows V.HD_capture for USB cameras and V.HD_capture_phone for phone cameras. The
     * text shows the current frame width: 640 is shown as 720 when V.STABIL is at least 1 and HD
     * is on, and the text view is visible only for a positive width.
     */
    public void set_controls_hd_video(int cam_num, boolean yes_animate){
        if (check_correct_page(cam_num) == false) return;
        try {
            My_camera_texture camera_texture = PlaceholderFragment.my_cam_texture.get(cam_num);
            ImageView im_hd_video = camera_texture.im_hd_video;


            int res_id = R.drawable.res_normal;

            if (V.HD_capture == 1 && it_usbcam(cam_num)) {res_id = R.drawable.res_hi;
            } else if (V.HD_capture == 3 && it_usbcam(cam_num)) {res_id = R.drawable.res_hi2;
            } else if (V.HD_capture == 4 && it_usbcam(cam_num)) {res_id = R.drawable.res_hi3;
            } else if (V.HD_capture == 2 && it_usbcam(cam_num)) {res_id = R.drawable.res_low;
            }

            // Applied after the USB checks, so for a phone camera only HD_capture_phone affects
            // the icon.
            if((V.HD_capture_phone == 1) && it_android_cam(cam_num)) {
                res_id = R.drawable.res_hi;
            }

            if(im_hd_video != null)  im_hd_video.setImageDrawable(getResources().getDrawable(res_id));

            Button id_hd_resolution = camera_texture.id_hd_resolution;
            if(id_hd_resolution != null){
                int hd_width = Get_hd_resolution(cam_num);
                if(hd_width==640 && V.STABIL >= 1 && V.HD_capture == 1){
                    hd_width = 720;
                }
                String sStr = "";
                if(hd_width > 0) {
                    sStr = hd_width  + "";
                } else if(hd_width == -3){
                    sStr = "HD-i";
                }


                id_hd_resolution.setText(sStr);
                MU.set_visi(id_hd_resolution, (hd_width > 0));
            }

            // The pulse starts only if the icon is already visible, so hidden icons are not
            // animated.
            if(yes_animate && im_hd_video!= null){
                AnimateClass ac =  new AnimateClass(me, R.anim.animate_pulse, null, 2000);
                if(im_hd_video.getVisibility() == View.VISIBLE) {
                    ac.make_anim_ifNeed(im_hd_video);
                }
            }
        } catch (Exception e) {
        }
    }



    /**
     * Portrait icon when V.cur_index_camera is 1, landscape icon otherwise.
     */
    private void set_controls_im_face(int cam_num){
        if (check_correct_page(cam_num) == false) return;

        My_camera_texture camera_texture = PlaceholderFragment.my_cam_texture.get(cam_num);
        ImageView im_face = camera_texture.im_face;


            int res_id = R.drawable.landscape80;

            if(V.cur_index_camera == 1) {res_id = R.drawable.portrait80;
            }
            if(im_face != null) im_face.setImageDrawable(getResources().getDrawable(res_id));
    }




    /**
     * A recording on the current page is stopped and durations are saved before the file browser
     * opens. The browser is launched through the market helper with the folder as its URI.
     */
    private void exe_my_archive(final String sub_folder) {
        final Runnable o = new Runnable(){
            public void run(){
                Uri uri = Uri.parse(sub_folder);
                MU.Call_activity(MainActivity.this, MyFilesApp.class, uri);
            }
        }; // end o



        stop_record_IfCan();
        AClass.save_camera_duration_all();
        SettingsActivity.show_invoke_googl_market(this, this.mHandler, o, false);
    }// exe_my_archive

    private void call_my_archive(final String sub_folder) {
        Runnable run_and_review = new Runnable(){
            public void run(){
                exe_my_archive(sub_folder);
            }
        };
        run_and_review.run();
    }

    /**
     * Sorts the shared serial list in place, then builds one item per serial titled by its
     * position (first is 1). With more than one serial a menu appears; otherwise index 0 is opened
     * directly, and with an empty list the lookup fails inside call_archive_from_popup and nothing
     * opens.
     */
    public void invoke_all_files(View v) {
        if(v == null) return;

        Collections.sort(SettingsActivity.list_of_all_serials, new Comparator<String>() {
            @Override
            public int compare(String content1, String content2) {
                    return content1.compareTo(content2);
            }
        });
        int cn_id = 0;

        ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.MePopupMenu);
        PopupMenu popupMenu = new PopupMenu(ctw, v, Gravity.RIGHT);

        int cn_serial = SettingsActivity.list_of_all_serials.size();
        for (String sn : SettingsActivity.list_of_all_serials) {
            String title = "" + (cn_id+1);
            title = MU.s(this, R.string.IP_camera) + "-" + title;

            MenuItem mi = popupMenu.getMenu().add(0, cn_id, cn_id, title);
            try{
                mi.setIcon(R.drawable.onvif38);
            }catch (Exception e) {
            }
            cn_id = cn_id + 1;
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int cam_num = item.getItemId();
                // Re-checks the id against the list size at click time, because the list can
                // change while the menu is open.
                boolean valid_serial_number = (cam_num < SettingsActivity.list_of_all_serials.size());
                if (valid_serial_number) {
                    call_archive_from_popup(cam_num);
                }
                return true;

            }
        });

        if (Build.VERSION.SDK_INT >= 29) {
            try {
                popupMenu.setForceShowIcon(true);
            } catch (Exception e) {
            }
        }
        if(cn_serial > 1) {
            popupMenu.show();

        } else {
            call_archive_from_popup(0);
        }

    }



    /**
     * An index past the end of the list throws; the exception is caught and nothing opens.
     */
    private void call_archive_from_popup(int cam_num){
        try {
            String serialNumber =  SettingsActivity.list_of_all_serials.get(cam_num);
            String sub_folder = NewCamera.get_sub_folder_for_camera(this, serialNumber);
            call_my_archive(sub_folder);
        } catch (Exception e) {
        }
    }




    /**
     * Durations are saved first. With a live activity the link opens through the market helper;
     * without one it opens directly with the given context.
     */
    public static void show_pa_app(final Context context){
        Runnable runnable =  new Runnable() {
            @Override
            public void run() {
                do_show_pa_app(context);
            }
        };


        AClass.save_camera_duration_all();
        if(me != null) {

            SettingsActivity.show_invoke_googl_market(me, me.mHandler, runnable, true);
        } else {
            runnable.run();
        }
    }
    /**
     * The link comes from MU.get_pa_ap_url, a fixed page when V.it_ru is set, or a test link when
     * V.TESTING_APP_MODE is 1.
     */
    public static void do_show_pa_app(Context context){

        String seller = MU.get_pa_ap_url();
        if(V.it_ru){
            seller = "https://app-info.example/home";
        }
        MU.call_link_bro(context, (V.TESTING_APP_MODE == 1) ? "http://google.com" : seller);
    }


    /**
     * No live instance counts as paused.
     */
    public static boolean is_paused(){
        if(me == null) return true;
        return me.paused;
    }


    /**
     * The input is prefilled with the last accepted entry or, if that is empty, the network
     * prefix. The dialog is stored in CallDialog.add_camera_dialog, and the cancel runnable clears
     * that field again.
     */
    private void do_call_add_non_onvif_cam(final Context context, final Handler mHandler){
        String title = MU.s(context, R.string.add_non_onvif_cam);
        String  textYES = MU.s(context, R.string.connect_the_camera);
        String comment = MU.s(context, R.string.add_non_onvif_cam_comment);

        int iconID = R.drawable.setup60;
        Runnable helpRunnable =  new Runnable() {
            @Override
            public void run() {
                SettingsActivity.call_help_html(context, SettingsActivity.seller(MU.s(context, R.string.add_non_onvif_cam_htm)));
            }
        };

        Runnable yes_email = new Runnable() {
            @Override
            public void run() {
                connect_non_onvif_cam(context, mHandler);
            }
        };//end Runnable yes_email

        Runnable runnable_cancel = new Runnable() {
            @Override
            public void run() {
                CallDialog.add_camera_dialog = null;
            }
        };//end runnable_cancel

        String mess_old = V.old_Result_EditText;
        if(MU.S_empty(mess_old)) {
            mess_old = NetworkFinder.ip_prefix;
        }

        CallDialog.add_camera_dialog =  new CallDialog(context, title, mHandler, yes_email, runnable_cancel, comment, textYES, null, null,
                    null, runnable_cancel, iconID, helpRunnable, R.layout.common_dialog_edit, mess_old);
    }



    /**
     * Waiting dialog with a progress layout and no buttons; the caller keeps the returned dialog.
     * With a 30-second maximum the comment reads "... 2-30 seconds.".
     */
    public CallDialog show_waiting_finish_connec_camera(Context context)
    {

        String    execYES_title = MU.s(context, R.string.connecting);
        String   comment_string = MU.s(context, R.string.s_waite) + " 2-" + V.Max_time_connect_to_all_avail_streams_sec + " " + MU.s(context, R.string.seconds) + ".\n";
        int iconID = R.drawable.onvif38;

        return new CallDialog(context, execYES_title, mHandler, null, null,
                comment_string, null, null, null, null, null, iconID,  null, R.layout.common_dialog_progress, null);

    }


    /**
     * Reads the dialog input, removes rtsp and http prefixes (the longer form first so the shorter
     * one does not leave a slash), and splits it into two parts. Both parts are cleaned of slashes
     * and saved as the next prefill. An empty host opens help instead of connecting.
     */
    public void connect_non_onvif_cam(Context context, Handler mHandler){
        try {

            String Result_EditText = CallDialog.Result_EditText;
            if(Result_EditText != null) {
                try {
                    Result_EditText = Result_EditText.replaceAll("rtsp://",  "");
                    Result_EditText = Result_EditText.replaceAll("rtsp:/",  "");
                    Result_EditText = Result_EditText.replaceAll("http://",  "");
                    Result_EditText = Result_EditText.replaceAll("http:/",  "");
                } catch (Exception e) {
                    err = 0;
                }
            }

                CallDialog.String2Class Result_EditText2 = CallDialog.String2Class.decode(Result_EditText);

                if (Result_EditText2.bad_result) {
                    SettingsActivity.call_help_html(context, SettingsActivity.seller(MU.s(context, R.string.add_non_onvif_cam_htm)));
                    return;
                }

                String s1 = Result_EditText2.s1;
                String s2 = Result_EditText2.s2;

                s1 = MU.replace_char(true, s1, '/', "");
                s1 = MU.replace_char(true, s1, '/', "");
                s1 = MU.replace_char(false, s1, '/', "");
                s2 = MU.replace_char(true, s2, '/', "");
                s2 = MU.replace_char(true, s2, '/', "");
                s2 = MU.replace_char(false, s2, '/', "");
                s2 = MU.replace_char(false, s2, '/', "");
                V.old_Result_EditText  = s1  + CallDialog.SEPAR_SYMBOL + s2;
                SettingsActivity.Save_str_preferences(null, MU.s(this, R.string.old_Result_EditText_KEY), V.old_Result_EditText);
                if(MU.S_empty(s1)){
                    SettingsActivity.call_help_html(context, SettingsActivity.seller(MU.s(context, R.string.add_non_onvif_cam_htm)));
                    return;
                }
                String url = "rtsp://"  + s1 + ((!s2.equalsIgnoreCase("") && !s2.startsWith(":")) ? "/"  : "") +  s2;

                // Both abort flags are reset so a cancel from an earlier attempt does not stop
                // this one.
                V.dialog_aborted = false;
                V.camera_smart_connect_dialog_aborted = false;
                aclass.start_non_onvif_camera(context, mHandler, url, 1);
        } catch (Exception e) {
            err = 0;
        }
    }


    /**
     * The purchase screen is offered after 150 ms unless the rate-app prompt is currently blocked.
     */
    public void check_pai(){
        Runnable o = new Runnable(){
            public void run(){
                if(SettingsActivity.zapret_show_app_rate() == false) {
                    show_to_buy(MainActivity.this, -1);
                }
            }
        }; // end o
        mHandler.postDelayed(o, 150);
    }


    /**
     * Opens the archive of the current page's camera; does nothing when there is no camera there.
     */
    private void call_my_archive(){
        try{
            int cur_position = AClass.cur_position;
            final NewCamera newcam = aclass.get_NewCamera(cur_position);


            if(newcam != null){
                String sub_folder = NewCamera.get_sub_folder_for_camera(this, newcam.serial);
                call_my_archive(sub_folder);
            }

        }catch (Exception e) {
        }

    }

    private static boolean cams_exist(){
      return (AClass.amount_ip_cams() > 0) ? true : false;
    }

    /**
     * Does nothing on devices without a phone camera. Otherwise it toggles use, saves it under a
     * literal key, sets the probe counter to 1 and rebuilds the pages so the phone camera page is
     * added or removed.
     */
    public void call_add_phone_cam() {
        int cn_cams = AndroidCamera.amount_phone_cams(this);
        if(cn_cams == 0) return;


        V.use_android_camera = !V.use_android_camera;
        SettingsActivity.Save_bool_pref(null, "Smartphone camera", V.use_android_camera);

        AClass.counter_all_probes = 1;
        aclass.refresh_all_pages_after_add_del_cams(mHandler, 2);

    }

    /**
     * Switches between camera index 0 and 1, saves it, updates the icon and then switches the live
     * camera.
     */
    private  void on_click_im_face(int cam_num){
        final  NewCamera newcam = aclass.get_NewCamera(cam_num);
        if(newcam == null) return;

        V.cur_index_camera = 1 - V.cur_index_camera;

        SettingsActivity.Save_int_pref(null, MU.s(this, R.string.android_camera_list), V.cur_index_camera);
        set_controls_im_face(cam_num);
        newcam.change_android_camera();
    }

    /**
     * Applies maximum sharpness to the current camera and shows the returned message; with no
     * camera an empty toast is shown.
     */
    private void my_test(Context context) {
        int cur_position = AClass.cur_position;
        NewCamera newcam = aclass.get_NewCamera(cur_position);
        String mes1 = "";
        if(newcam != null) {
            mes1 = newcam.setSharpnessMax();
        }
        MU.Show_toast(context.getApplicationContext(), mes1, 0, "L");
    }



    private void show_support(int pa_app){
        SettingsActivity.show_info(this, MU.s(this, R.string.action_support), mHandler, null, null, null, pa_app);
    }



    /**
     * With no live instance it returns true, so ad and purchase prompts stay hidden when there is
     * no activity.
     */
    public static boolean is_pa_ap()
    {
        try {
            return (me == null)?true:(me.pa_ap == 1);
        } catch (Exception e) {
            return true;
        }
    }


    private void  call_SettingsActivity(){
        Class<SettingsActivity> preferenceFragment = SettingsActivity.class;
        MU.Call_activity(this, preferenceFragment, null);
    }


    /**
     * Builds the setup pop-up with fixed ids 11 to 16. The archive entry is added only when
     * cameras exist, and the order counter i keeps the remaining items in sequence either way.
     */
    public static void on_setup_menu(View v, final Context ctx, final Handler mHandler) {
        if (me == null) return;
        try {
            ContextThemeWrapper ctw = new ContextThemeWrapper(ctx,  R.style.MePopupMenu);
            PopupMenu popup = new PopupMenu(ctw, v, Gravity.RIGHT);
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    int itemid = item.getItemId();
                    // The result of this call is not used; the branches below decide by id only.
                    MainActivity.cams_exist();

                    if (itemid == 11) {if(me != null) me.call_my_archive();
                    } else if (itemid == 12) {if (me != null) me.call_SettingsActivity();
                    } else if (itemid == 13) {
                        me.call_add_non_onvif_cam(ctx, mHandler);
                    } else if (itemid == 14) {
                        me.call_add_phone_cam();
                    } else if (itemid == 15) {
                        me.show_support(me.pa_ap);
                    } else if (itemid == 16) {
                        me.check_fin();
                    }

                    return true;
                }
            });

            int i = 0;

            if (cams_exist()) {
                String title = MU.s(ctx, R.string.my_files_title);
                MenuItem mi =  popup.getMenu().add(0, 11, i, title);
                mi.setIcon(R.drawable.mp4_35);
                i = i + 1;
            }

            String title = MU.s(ctx, R.string.settings);
            MenuItem mi =  popup.getMenu().add(0, 12, i, title);
            mi.setIcon(R.drawable.settings80);
            i = i + 1;

            title = MU.s(ctx, R.string.add_non_onvif_cam);
            mi =  popup.getMenu().add(0, 13, i, title);
            mi.setIcon(R.drawable.plus61);
            i = i + 1;

            title = get_title_menu_of_android_camera(ctx);
            mi =  popup.getMenu().add(0, 14, i, title);
            mi.setIcon(R.drawable.cam38);
            i = i + 1;

            title = MU.s(ctx, R.string.action_support);
            mi =  popup.getMenu().add(0, 15, i, title);
            mi.setIcon(R.drawable.quest52);
            i = i + 1;

            title = MU.s(ctx, R.string.exit2);
            mi =  popup.getMenu().add(0, 16, i, title);
            mi.setIcon(R.drawable.exit);

            if (Build.VERSION.SDK_INT >= 29) {
                try {
                    popup.setForceShowIcon(true);
                } catch (Exception e) {
                }
            }

            popup.show();

        } catch (Exception e) {
        }
    }




    /**
     * pa_ap is refreshed each time the menu is created, so menu-driven checks see the current
     * value.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.pa_ap = MU.pa_ap();

        getMenuInflater().inflate(R.menu.main_menu, menu);

        return true;
    }



    /**
     * On API 30 and later it shows the system bars, then hides the navigation and caption bars
     * through the insets controller. Without a controller it clears the low-profile, full-screen,
     * hide-navigation and immersive flags. A null window means this activity's window.
     */
    public void showSystemUI(Window window) {
        try {
            if (window == null) {
                window = this.getWindow();
            }
            boolean process_before_version_30 = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                WindowCompat.setDecorFitsSystemWindows(window, false);
                WindowInsetsController controller = window.getInsetsController();
                if (controller != null) {
                    controller.show(WindowInsets.Type.systemBars());
                    controller.hide(WindowInsets.Type.navigationBars());
                    controller.hide(WindowInsets.Type.captionBar());
                    process_before_version_30 = false;
                }
            }
            if(process_before_version_30){
                // Без контроллера используем старые флаги
                View decorView = window.getDecorView();
                int flags = decorView.getSystemUiVisibility()
                        & ~View.SYSTEM_UI_FLAG_LOW_PROFILE
                        & ~View.SYSTEM_UI_FLAG_FULLSCREEN
                        & ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                decorView.setSystemUiVisibility((Build.VERSION.SDK_INT >= 19)? (flags & ~View.SYSTEM_UI_FLAG_IMMERSIVE  & ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)  :   flags);
            }
        } catch (Exception e) {
        }
    }


    /**
     * Mirror of showSystemUI: hides all bars through the controller, or sets the same flags plus
     * the immersive ones on older systems.
     */
    public void hideSystemUI(Window window){
        try {
            if (window == null) {
                window = this.getWindow();
            }
            boolean process_before_version_30 = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                WindowCompat.setDecorFitsSystemWindows(window, false);
                final WindowInsetsController controller = window.getInsetsController();
                if (controller != null) {
                    controller.hide(WindowInsets.Type.systemBars());
                    controller.hide(WindowInsets.Type.navigationBars());
                    controller.hide(WindowInsets.Type.captionBar());
                    process_before_version_30 = false;
                }
            }
            if(process_before_version_30){
                // Без контроллера используем старые флаги
                View decorView = window.getDecorView();
                int flags = decorView.getSystemUiVisibility()
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                decorView.setSystemUiVisibility((Build.VERSION.SDK_INT >= 19)? (flags | View.SYSTEM_UI_FLAG_IMMERSIVE  | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)  :   flags);
            }
        } catch (Exception e) {
        }
    }



    /**
     * Returns 0 when the page has no camera, which keeps the resolution text hidden.
     */
    private int Get_hd_resolution(int cam_num){
        final NewCamera newcam = aclass.get_NewCamera(cam_num);
        if(newcam == null) return 0;
        return  newcam.cur_width_frame;
    }




    /**
     * Posted, so the dialog opens after the current click or menu callback returns.
     */
    public void call_add_non_onvif_cam(final Context context, final Handler mHandler) {
        Runnable action = new Runnable(){
            public void run(){
                do_call_add_non_onvif_cam(context, mHandler);
            }
        }; // end run
        mHandler.post(action);
    }



    /**
     * Opens the saturation, brightness and hue dialog. The reset button runs
     * reset_satur_brit_hue_all for all cameras.
     */
    private void show_saturation(){

        String    exit  = MU.s(this, R.string.RESET);
        String    appY = MU.s(this, R.string.OK);
        String    appNo = CallDialog.ZAPRET_ABORT_DIALOG_SYMBOL;
        int iconID = -1;

        Runnable yes_runn = new Runnable() {
            @Override
            public void run(){

                SaturationClass.reset_satur_brit_hue_all(MainActivity.this);
            }
        };// end o
        Runnable no_inter_runn = null;
        new CallDialog(this,null, this.mHandler,
                yes_runn, no_inter_runn,
                null, exit, appY,
                appNo,
                null, null, iconID, null,
                R.layout.common_dialog_saturation,
                null);
    }


    /**
     * Posted after 40 ms. Any old banner is destroyed before a new one is loaded, so repeated
     * onResume calls replace it instead of stacking banners.
     */
    public  static void create_banner_adv(final Activity activity, final Handler mHandler) {

        final Runnable o = new Runnable() {
            @Override
            public void run() {
                Destroy_my_banner_IfCan();
                if (ironS != null) {
                    ironS.call_createAndloadBanner(activity);
                }
            }}; // end o

        if(mHandler!=null) {
            mHandler.postDelayed(o,40);
        }
    }// create_banner_adv


    /**
     * The same continuation is passed for closed, load-failed and show-failed, so the follow-up
     * action is meant to run however the ad ends. When no ad may be shown it runs at once.
     */
    public static void show_inter_adv_IfCan(int code_from, Runnable inter_closed_runn){
        if(ADIronS.can_show_interadv(code_from)){
            Runnable inter_load_failed_runn = inter_closed_runn;
            Runnable inter_show_failed_runn = inter_closed_runn;
            call_loadInterstitial(inter_closed_runn, inter_load_failed_runn, inter_show_failed_runn);
        } else {
            if(inter_closed_runn != null) {
                inter_closed_runn.run();
            }
        }
    }

    /**
     * Always returns true; with no ad object nothing is loaded and no runnable is called.
     */
    public static boolean call_loadInterstitial(
            Runnable inter_closed_runn,
            Runnable inter_load_failed_runn,
            Runnable inter_show_failed_runn
    ){
        if(ironS != null){
            ironS.call_loadInterstitial(inter_closed_runn,  inter_load_failed_runn, inter_show_failed_runn);
        }
        return true;
    }



    public static void Destroy_my_banner_IfCan(){
        ADIronS.onDestroy(ironS);
    }


    /**
     * The purchase screen opens from the interstitial continuation, after the ad or at once when
     * no ad applies.
     */
    public static void show_to_buy(final Context context, final int code_from){
        Runnable onClosedInter = new Runnable() {
            @Override
            public void run() {
                MU.Call_activity(context, ApBuy.class, null);
            }
        };// end o

        show_inter_adv_IfCan(code_from, onClosedInter);
    }



    /**
     * Uses the toggle with execute true, which stops a recording because now_writing is true.
     */
    private void stop_record_IfCan() {
        try {

            int cur_position = AClass.cur_position;
            NewCamera newcam = aclass.get_NewCamera(cur_position);
            if ((newcam != null) && (newcam.now_writing == true)) {
                on_start_stop_videorecord(cur_position, true, -1);
            }
        } catch (Exception e) {
        }
    }



    /**
     * Asks for a review only when V.STABIL is at least 1, HD is working, the review has not been
     * shown, and camera 0 has run at least 360 seconds. For example 400 seconds with the flags set
     * triggers the request; 300 seconds does not.
     */
    private void check_need_resume(){

        final Runnable open_market = new Runnable() {
            @Override
            public void run() {

            }
        };


        try {
            boolean ok = false;
            if (V.STABIL >= 1 && V.i_work_HD_RESOLUTION &&  V.flag_show_review_goog_market == false) {
                ok = true;
            }

            if (ok) {
                ok = (V.camera_0_duration_sec >= 360);
            }

            if (ok){
                SettingsActivity.request_review_url(this, this.mHandler,  open_market);
            }
        } catch (Exception e) {
        }
    }



    private void get_controls_size(){
    }


    private void show_mess(String mes){
    }



    /**
     * getItem creates the fragment and posts a screen update for its page, so the camera gets the
     * new fragment's surface after the fragment is built. The count is never below 1.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        private void update_screen(final int cam_num){
            final Runnable o = new Runnable(){
                public void run(){
                    do_update_screen(cam_num, true);
                }
            }; // end o
            mHandler.post(o);
        }

        @Override
        public Fragment getItem(int position) {
            PlaceholderFragment fragment = PlaceholderFragment.newInstance(position);
            update_screen(position);
            return fragment;
        }

        @Override
        public int getCount() {
            return get_Pages_Count();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return AClassUtils.getPageTitle(MainActivity.this, position);
        }
    }


    /**
     * Jumps to page pos when its menu item is clicked. pos is checked against the page count at
     * click time, so an item left over from removed cameras does nothing.
     */
    public class OnMenuItemClickListenerClass implements MenuItem.OnMenuItemClickListener {
        String title = "";
        int pos;

        public OnMenuItemClickListenerClass(int pos, String title) {
            this.pos = pos;
            this.title = title;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            try {
                if (pos < get_Pages_Count()) {
                    mViewPager.setCurrentItem(pos, true);
                }
            } catch (Exception e) {
            }
            return true;
        }
    }
}
