/*
 * Main screen of a camera viewer. onCreate exits at once for a USB-attach intent or a
 * background-start request, and stops a running background service. It then chains runtime
 * permission requests through Runnables posted on mHandler and only then inflates the layout and
 * builds the pages. Pages come from a FragmentStatePagerAdapter whose count follows
 * AlClass.amount_ip_cams. Each page's widgets are read from the static
 * MyPlaceholderFragment.my_cam_texture list by camera index, guarded by check_correct_page.
 * Background callers post their UI work on mHandler, and the static me exposes the live instance
 * to other classes until onDestroy clears it.
 */
package za.za.maincore;

import CardViewWork.RecyclerViewCenter;

import a.b.inapp.PayScr;

import am.amz.archivez.AnimateMainClass;
import am.amz.archivez.App_MyFiles;
import am.amz.archivez.App_Play;
import am.amz.archivez.CallDialogClass;
import am.amz.archivez.ExternalstorageClass;
import am.amz.archivez.MySettingsActivity;
import am.amz.archivez.My_SaturationClass;
import am.amz.archivez.ReadIni;
import am.amz.cloudz.CloudClass;
import am.amz.network.NetworkFinder;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ZoomControls;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import net.zenlalix.androidcamera.AndroidCameraClass;
import net.zenlalix.androidcamera.MyShowerMotionClass;
import net.zenlalix.encoder.Logs;
import net.peltanex.usby4.R;

import za.za.rotate.RotateClass;
import za.za.usb.AddonBigUSB;

public class MainActivity extends FragmentActivity {

	
	SectionsPagerAdapter mSectionsPagerAdapter;
	ViewPager mViewPager;
	/**
	 * Tab strip height in dp, measured once by get_controls_size. While it is still 0,
	 * set_HEIGHT_pagerTabStrip uses Height_of_pagerTabStrip_def (32 dp) instead.
	 */
	int MAX_height_of_pagerTabStrip = 0;
	/**
	 * Set in onCreate only after the USB-attach check, and cleared in onDestroy before super runs.
	 * Static helpers such as is_paused and show_pa_app treat null as "no live activity".
	 */
	public static MainActivity me = null;
	/**
	 * These three statics carry the callbacks of the pending permission request from
	 * do_get_permisssion to onRequestPermissionsResult. A new request overwrites them, so the
	 * permission chain starts each next check only from inside the previous callback.
	 */
	public static Runnable runn_after_permission=null;
	public static Runnable runnable_when_bad_permission=null;
	public static Handler runn_mHandler;
	static String s_err;
	static int err;
	MainToastClass toastClass;
	PagerTabStrip pagerTabStrip;
	final  int Height_of_pagerTabStrip_def = 32; 
	/**
	 * Reset to 0 in onCreate. do_get_permisssion sends cur_pass + 1 as the request code, so every
	 * request in the chain uses code 1, and onRequestPermissionsResult does not look at the code.
	 */
	static int cur_pass=0;
	ImageView zastavka;
	
	public AlClass aclass;
	/**
	 * True only when onCreate receives no saved state, so AlClass.init_vars runs on a fresh start
	 * but not on a recreation.
	 */
	boolean yes_form_started_first=false;
	RelativeLayout  Layout_pic_zastavka;
	boolean Layout_dialog_is_opened=false;
	int rs_cur_layout=0;
	ImageView im_setup;
	long start_waite_finish_service;
	long finish_waite_finish_service;
	/**
	 * Built while the activity is constructed on the main thread, so every Runnable posted here
	 * runs on the UI thread and may touch views.
	 */
	final Handler mHandler = new Handler();
	/**
	 * Set by show_dialog_enter_password. While set, when_pause skips camera teardown, and the next
	 * start_app clears it and returns without rebuilding the pages.
	 */
	boolean yes_show_dialog=false;
	Animation an=null;
	PowerManager.WakeLock mWakeLock = null;

	MyShowerMotionClass showerMotionClass=null;
	/**
	 * onCreate resets this to 0 and reads it right after Check_Service_Running. Only a value of 1
	 * triggers the service stop and the 3000 ms delay on the first permission step.
	 */
	int service_is_running =0;
	boolean old_service_is_running = false;
	/**
	 * True between onPause and onResume; is_paused reports it to static callers.
	 */
	boolean paused = false;
	public boolean yes_destroy=false;
	Animation an_label=null;
	AnimateMainClass animate_pulse_record=null;
	/**
	 * Checked in onResume: when set it is cleared first, so Show_to_buy_app(this, 1) runs once per
	 * request.
	 */
	public boolean zapros_update_to_premium=false;
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
		
		super.onSaveInstanceState(outState);
		Bundle savedInstanceState=new Bundle();
	}
	
	
    /**
     * Startup order matters here: intent check, service handling, preferences, window flags,
     * orientation, optional splash, then the permission chain. The chain, not onCreate itself,
     * finally loads the layout and starts the app.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		Intent intent;
		boolean fl;
		Window window;
		int delay;
		
		super.onCreate(savedInstanceState);
		
		intent=getIntent();
		if(intent!=null){
			// A USB-attach launch is closed before me is assigned, so this short-lived instance
			// never replaces the static reference held by other classes.
			if(AddonBigUSB.check_ACTION_USB_ATACHED(intent.getAction())){
				finish();
				return;
			}
    	}
		
		me = this;
		
		
		// A recreation after rotation or process restart brings a non-null bundle; only a fresh
		// start counts as first.
		if(savedInstanceState==null) yes_form_started_first=true;
				else yes_form_started_first=false;
		
		V2.targetSdk = MU2.get_targetSdkVersion(this);
		
		
		toastClass =new MainToastClass();
		// Must run before V2.Use_Service and V2.start_service_code are read just below.
		MU2.Check_use_or_not_use_service(this);
		
		// A background-start request resets the code first, so a later onCreate does not repeat
		// it. It then schedules the service and returns before any content view is set.
		if(V2.start_service_code == V2.start_service_code_BACK_GROUND){
			V2.start_service_code = 0;
			if(V2.Use_Service)Service_BackForegroundClass.start_service_by_AlarmManager(this, 1,null,Service_BackForegroundClass.class,true);
			
			return;
		}
		
		
		service_is_running = 0;
		
		// A running service is told to stop through V2.start_service_code. The code is written,
		// the main thread pauses 100 ms, and only then is stop_my_service called.
		if(V2.Use_Service){
			Service_BackForegroundClass.Check_Service_Running(Service_BackForegroundClass.class, getApplicationContext());
			if(service_is_running==1){
	    		V2.start_service_code = V2.STOP_service_code;
	    		MU2.sleep(100);
	    		Service_BackForegroundClass.stop_my_service(Service_BackForegroundClass.class,this);
			}
		}
		
		
		if(yes_form_started_first)AlClass.init_vars();
		
		ReadIni.check_empty_pref(this);
		try{
			window=getWindow();
			// Full-screen flags are set in a try block, so a missing or failing window does not
			// abort startup.
			if(window!=null)window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}catch(Exception e){};
		
		
		// Инициализация размера экрана
		
		try{
			
			// Landscape means width strictly greater than height. A 2340x1080 display gives true,
			// 1080x2340 gives false, and a square display counts as portrait.
			fl = getWindowManager().getDefaultDisplay().getWidth()>getWindowManager().getDefaultDisplay().getHeight();
			V2.landscape =fl;
		} catch (Exception e) {
			err=0;
		}
	
		ActionBar actionbar = getActionBar();
		if(actionbar!=null)actionbar.hide();
		
		delay = 0;
		// The 3000 ms delay only reaches check_android_permission's delay_ms_plus, which applies
		// when storage permission is already granted. Otherwise
		// V2.DELAY_BEFORE_CALLING_PERMISSION_ms is used instead.
		if(service_is_running==1){
			delay = 3000;
		}
		
		// если нет разрешения на камеру, показываем заставку
        if(!MU2.permission_exists(this,"android.permission.CAMERA")){
        	// The splash layout is temporary; load_current_layout_IfCan replaces it with
        	// setContentView once the permission chain finishes.
        	setContentView(R.layout.zastavkaz);
    		zastavka=(ImageView)findViewById(R.id.im_zastavka);
    		if(zastavka!=null){
    			AnimateMainClass amc;
            	amc= new AnimateMainClass(MainActivity.me, R.anim.anim_slow_big,null,-1);
            	amc.make_anim_ifNeed(zastavka);
        	}
    		
        }
        
		V2.start_service_code = 0;
		MySettingsActivity.finish_IfCan();

		cur_pass = 0;
		// цепочка запросов разрешений: запись на диск -> камера -> микрофон -> загрузка экрана
		check_android_permission(this,mHandler ,"android.permission.WRITE_EXTERNAL_STORAGE",runn_after_WRITE_EXTERNAL_STORAGE,runn_after_WRITE_EXTERNAL_STORAGE,delay);
			
		
    }
    
    
    /**
     * Second link: runs on mHandler once the storage step is granted, denied or already present,
     * and asks for camera access with no extra delay.
     */
    final Runnable runn_after_WRITE_EXTERNAL_STORAGE = new Runnable(){
    	@Override
		public void run() {
    		check_android_permission(MainActivity.this,mHandler,"android.permission.CAMERA",runn_after_CAMERA,runn_after_CAMERA,0);
		}
    };
    
    /**
     * Third link: asks for audio recording access after the camera step, again continuing on
     * either outcome.
     */
    final Runnable runn_after_CAMERA = new Runnable(){
    	@Override
		public void run() {
    		check_android_permission(MainActivity.this,mHandler,"android.permission.RECORD_AUDIO",runn_after_AUDIO,runn_after_AUDIO,0);
		}
    };
    
    /**
     * End of the chain: delay -1 makes load_layout run synchronously inside this posted Runnable.
     */
    final Runnable runn_after_AUDIO = new Runnable(){
    	@Override
		public void run() {
    		load_layout(-1 );
		}
    };
    
    /**
     * A negative delay runs the layout load at once. Any other value posts it with 0 ms, so the
     * number only chooses between synchronous and posted. The chain passes -1 and
     * onConfigurationChanged passes 0.
     */
    private void load_layout(int delay){
    	Runnable runn;
    	runn = new Runnable(){
        	@Override
    		public void run() {
        		load_current_layout_IfCan();
        		// START_APP runs after setContentView, so start_app's findViewById calls see the
        		// freshly inflated layout.
        		START_APP();
    		}
    	};
    	if(delay<0){
    		runn.run();
    	}else{
    		mHandler.postDelayed(runn, 0);
    	}
    }
    
    
    
    /**
     * Reads the ini file and handles SD-card permission before creating the log and taking the
     * wake lock, then builds the pages via start_app.
     */
    private void START_APP() {
    	
    	
    	ReadIni.read_ini_file(this);
    	MySettingsActivity.on_sd_card_permission(this);
    	Logs.create_IfCan(V2.sd_folder_nonpublic, MU2.s(this,R.string.log_file_name) ,MU2.s(this,R.string.log_file_ext) );
		// Taking the screen lock here keeps the display on from first start; onPause releases it
		// and onResume takes it again.
		lock_screen_bright(true);
		
		start_app();
		
	}

	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		
	}
	
	/**
	 * The first call creates AlClass. Later calls after a configuration change reuse the existing
	 * aclass and only notify it of the new orientation, so camera state survives layout reloads.
	 */
	private void start_app(){
		
		// A pending password dialog consumes exactly one start: the flag is cleared and nothing is
		// rebuilt.
		if(yes_show_dialog){
			yes_show_dialog=false;
			return;
		}

		pagerTabStrip= (PagerTabStrip) findViewById(R.id.my_pagerTabStrip);
		// findViewById gives null when the current layout has no tab strip; the colour and size
		// measuring are then skipped.
		if(pagerTabStrip!=null){
			pagerTabStrip.setTextColor(Color.GREEN);

			get_controls_size(); 
		}
		
		setup_SectionsPagerAdapter(false);
		
		if(aclass==null){
			aclass = new AlClass(this,false);
			
		}else{
			aclass.on_change_screen_orientation();
		} 

		// show_page posts its work, so the page switch happens after the new adapter is attached
		// to the ViewPager.
		show_page(AlClass.cur_position);
		
	}
	
	/**
	 * Chooses between the two main layouts by camera count: activity_main_nostrip when
	 * check_use_fullscreen is true, otherwise activity_main. Orientation is refreshed before and
	 * after, and the system bars are toggled 300 ms later.
	 */
	public void load_current_layout_IfCan(){
		int idd;
		
		get_display_size();
		boolean yes_layout_nostrip = check_use_fullscreen();
		
		try {
			if(yes_layout_nostrip){idd=R.layout.activity_main_nostrip;}
			else 					{idd=R.layout.activity_main;}

			rs_cur_layout=idd;
			
			// An exception here is swallowed, leaving the previous content view (possibly the
			// splash) on screen.
			setContentView(idd);
    	    
			
			show_hideSystemUI(yes_layout_nostrip);
    	} catch (Exception e) {
		}
		// Measured again after setContentView so V2.landscape matches the window as it is now.
		get_display_size();
	}
	
	
	
	 public boolean check_use_fullscreen(){
		 
		 // True for zero or one camera: one camera fills the screen without a tab strip; two or
		 // more need the strip to switch pages.
		 return  AlClass.How_many_all_cameras()<=1;
		 
	 }
	
	 // скрыть/показать строку с названием страницы
	 private void set_HEIGHT_pagerTabStrip(boolean yes_vis, boolean it_landscape){
		int new_height;
		// yes_vis true collapses the strip to 0 dp. Otherwise the measured height is used, or the
		// 32 dp default before any measurement: measured 40 gives 40, unmeasured gives 32.
		new_height = yes_vis? 0: MAX_height_of_pagerTabStrip>0? MAX_height_of_pagerTabStrip : Height_of_pagerTabStrip_def;
		zero_height_ViewGroup(this,pagerTabStrip, new_height);
	}
	 
	 // показать/скрыть системные панели
	private void show_hideSystemUI(boolean yes_vis){
		// Deferred by 300 ms so the system-UI flags are applied after the new content view is
		// attached to the window.
		Runnable runn = new Runnable(){
        	@Override
    		public void run() {
				exec_show_hideSystemUI(yes_vis);
        	}
		};
		mHandler.postDelayed(runn, 300);
	}
	 /**
	  * true hides the status and navigation bars (immersive sticky); false restores them.
	  * Exceptions are swallowed.
	  */
	 private void exec_show_hideSystemUI(boolean yes_vis){
		 try{
	                          if(yes_vis){
	                              hideSystemUI(getWindow());
	                          }
	                          else {
	                              showSystemUI(getWindow());
	                          }
	             }catch (Exception e) {
	             }
	}
	
	 // установка нулевой/мин высоты viewGroup 
	private  void zero_height_ViewGroup(Context context,ViewGroup vgr, int new_height_dp) {
		// Null context or view group is a no-op. The dp value is rounded to pixels: 32 dp at
		// density 2.75 gives 88 + 0.5, truncated to 88 px. Only the existing LayoutParams object
		// is changed, so the new height shows at the next layout pass.
		if (context==null)return;
		if (vgr==null)return;
		try{
			int pixels_for_1024_dp_height =(int) ( new_height_dp*context.getResources().getDisplayMetrics().density+0.5f); 
			vgr.getLayoutParams().height = pixels_for_1024_dp_height;
		}catch(Exception e){
		}
	}
	
	 public void onDestroy(){
			// Set before when_pause so other code can see teardown has started while the cameras
			// are being released.
			yes_destroy=true;
			when_pause();
			// Cleared before super.onDestroy so static helpers stop reaching this instance from
			// this point on.
			me = null;
			super.onDestroy();
	 }
	
	 /**
	  * Only the wake lock is released here; cameras keep running until onDestroy or full_finish.
	  */
	 public void onPause() {
		paused = true;
		lock_screen_bright(false);
		super.onPause();
    }
	
	/**
	 * Saves the device list, then calls zero_all_INALLY with false; full_finish uses true. Skipped
	 * entirely while a password dialog is pending.
	 */
	private void when_pause(){
		if(	yes_show_dialog )return;
		if(aclass!=null){
			aclass.save_real_devices();
			aclass.zero_all_INALLY(false );
		}
	}
	/**
	 * Re-takes the screen lock and shows a pending purchase screen. check_need_resume may then
	 * offer a rating prompt.
	 */
	public void onResume() {
    	paused = false;
    	
    	lock_screen_bright(true);
    	if(zapros_update_to_premium){
    		zapros_update_to_premium=false;
    		Show_to_buy_app(this, 1);
    	}
    	
    	check_need_resume();
    	
		super.onResume()
		;
	}

	public static int get_Pages_Count(){
		// Never returns less than 1, so the pager always has at least one page to hold the
		// connect/splash controls: 0 cameras gives 1 page, 3 gives 3.
		int how_many = AlClass.amount_ip_cams();
		if(how_many==0)how_many=1;
		return how_many;
	}
	
	// полный выход из всех нитей и процедура Create 
	public void full_finish(int code){
				
		// Code 0 also creates a widget when V2.cn_zapros_create_widget is non-negative. aclass is
		// then torn down with true and nulled, so later handlers that check aclass return early
		// before finish runs.
		if(code==0){
			if(V2.cn_zapros_create_widget>=0){
				create_widget_IfCan();
			}
		}
		if(aclass!=null){
			aclass.zero_all_INALLY(true);
		}
		aclass = null;
		finish();
	}


	public void removePages(){
		// Only the static texture list is cleared; the adapter and pager are left as they are.
		MyPlaceholderFragment.zero_camera_textureview_arr2();
		return;
	}
	
	public void setup_SectionsPagerAdapter(boolean notify){
		
		// The texture list is emptied before a new adapter is made, so no page index reaches
		// widgets of fragments from the old adapter until getItem rebuilds them.
		MyPlaceholderFragment.zero_camera_textureview_arr2();
		
		FragmentManager FM=getSupportFragmentManager();
         
		mSectionsPagerAdapter = new SectionsPagerAdapter(FM);

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.my_pager);
        // Without a pager view in the current layout the adapter is kept but nothing is attached
        // and no listener is installed.
        if(mViewPager==null)return;
        
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // Any value below 6 becomes 6, so up to six pages on each side stay alive and keep their
        // camera views.
        setOffscreenPageLimit(-1);  // количество загружаемых заранее страниц
        
        set_controls();

        mViewPager.setOnPageChangeListener(
        	new ViewPager.OnPageChangeListener() {
        		
        		public void	 onPageScrolled (int position,float positionOffset,int positionOffsetPixels){
                	
               		
        			
            	}
            	
        		public void	 onPageScrollStateChanged (int state){
        			
        			
                	
            	}
        		
        		// Page selection updates AlClass.cur_position first, because update_controls and
        		// other helpers read it as "the current camera".
        		public void	onPageSelected (int position){
        			try{
        				err=0;
        				
	        			AlClass.cur_position = position;

	        			// The motion overlay was built on the previous page's layout; passing true
	        			// drops it so do_show_motion_detection builds a new one for this page.
	        			clear_showerMotionClass_IfNeed(true);
	        			
	        			mSectionsPagerAdapter.notifyDataSetChanged();
	        			
	        			
	        			update_controls(position);
        			}catch(Exception e){
        			}
			           
        		}
        	}); 
        	
        
        // With notify true an extra notifyDataSetChanged is posted after setup, so the page count
        // is re-read once the current message finishes.
        if(notify==true)notify_page();
        return;
	}
	
	
	/**
	 * The adapter is checked for null when the Runnable runs, not when it is posted, because
	 * setup_SectionsPagerAdapter may replace or skip it in between.
	 */
	public void notify_page(){
		Runnable runn = new Runnable(){
        	@Override
    		public void run() {
        		if(mSectionsPagerAdapter!= null)mSectionsPagerAdapter.notifyDataSetChanged();
        	
        	}
		};
		mHandler.postDelayed(runn,0);
	}
	
	public void show_page(final int page_index){

		Runnable runn = new Runnable(){
        	@Override
    		public void run() {
        		do_show_page(page_index);
        	
        	}
		};
		mHandler.postDelayed(runn,0);
		
	}
	
	/**
	 * An index past the last page falls back to 0: cur_position 3 with 2 pages shows page 0 and
	 * stores 0 back into AlClass.cur_position.
	 */
	public void do_show_page(final int page_index){
		if(mViewPager==null)return;
		int pgi = page_index;
		if(pgi>=get_Pages_Count())pgi =0;
		AlClass.cur_position = pgi;
		if(mViewPager!=null)mViewPager.setCurrentItem(pgi);
		update_controls(pgi);
		
		return;
	}
	
	/**
	 * -1 means the current page. yes_zero_surface drops Cam.surface so the camera attaches to the
	 * page's new texture view, then the controls are refreshed.
	 */
	public void do_update_screen(int cam_index, boolean yes_zero_surface){
		if(cam_index==-1)cam_index = AlClass.cur_position;
		NCamera Cam = aclass.get_NewCamera(cam_index);
		if(Cam==null)return;
		if(yes_zero_surface)Cam.surface = null;
		update_controls(cam_index);
	}
	

	public String get_title_menu_of_android_camera(Context context)
	{
		// The menu title flips to the delete text while V2.use_android_camera is true, matching
		// call_add_phone_cam's toggle.
		String result = MU2.s(context, R.string.action_add_phone_camera);
		
		if(V2.use_android_camera){
			result = MU2.s(context, R.string.delete_phone_camera);
		}
		return result;
	}




	/**
	 * Pages are kept by FragmentStatePagerAdapter; the count and titles come from the camera
	 * lists, not from stored fragments.
	 */
	public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

		
		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Posted so the camera refresh runs after getItem returns and the fragment's views exist.
		 */
		private void update_screen(final int cam_index){
    		Runnable runn = new Runnable(){
        	@Override
    		public void run() {
        		do_update_screen(cam_index, true);
    		}
    		};
    		mHandler.post(runn);
    	}
		
		@Override
        public Fragment getItem(int position) {
			// getItem is called to instantiate the fragment for the given page.
			Fragment fragment;
			// A new fragment means a new texture view, so update_screen clears the camera surface
			// to make it bind again.
			fragment = MyPlaceholderFragment.newInstance(position );
			update_screen(position);
			return fragment;
            
        }

		@Override
		public int getCount() {
			return get_Pages_Count();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles come from AlClassUtils.get_PageTitle, so each title follows the camera now at
			// that index.
			return AlClassUtils.get_PageTitle(MainActivity.this, position);
		}
	}
	
	

	public class OnMenuItemClickListenerClass implements MenuItem.OnMenuItemClickListener {
		String title;
		int pos;
		
		
		public OnMenuItemClickListenerClass(int pos, String title) {
			super();
			this.pos = pos;
			this.title = title;
		}

		/**
		 * Jumps to pos with smooth scroll only while pos is still a valid page. A stale position
		 * after cameras were removed is consumed without effect, and true is always returned.
		 */
		public boolean onMenuItemClick(MenuItem item) {
			try {
				if(pos< get_Pages_Count()){
					mViewPager.setCurrentItem(pos,true);
				}
			} catch (Exception e) {
			}
			return true;
		}
	
	}

	
	/**
	 * The overlay is cleared in both cases. With yes_destroy true it is also dropped, so the next
	 * motion event creates one on the current layout.
	 */
	private void clear_showerMotionClass_IfNeed(boolean yes_destroy){
		if(showerMotionClass!=null){
			showerMotionClass.clear();
		}
		if(yes_destroy){
			showerMotionClass = null;
		}
		return;
	}
	
	/**
	 * Runs on the main thread via show_motion_detection. The overlay is created lazily on the page
	 * layout, emptied, then refilled with one view per super area when show_motion is 1 and no
	 * min-zoom button exists. The detector button and page border follow motion_detected.
	 */
	public void do_show_motion_detection(int cam_index, int motion_detected,int max_process_frame_ms,boolean min_zoom_button_exists,final int show_motion,final Rect all_rect,ArrayList<Rect> super_areas,int matrix_width,int matrix_height){
		if(check_correct_page(cam_index)==false)return;
		int k;
		Rect RR;
		int x1,y1,x2,y2,x0,y0,WW,HH;
		
		Button id_detector;
		RelativeLayout my_camera_view_layout ;
		int size_arr;
		
		MyPlaceholderFragment.My_camera_texture myCameraTexture = MyPlaceholderFragment.my_cam_texture.get(cam_index);
		my_camera_view_layout = myCameraTexture.my_camera_view_layout ;
		id_detector = myCameraTexture.id_detector;


		if(showerMotionClass==null && my_camera_view_layout!=null){
			showerMotionClass = new MyShowerMotionClass( my_camera_view_layout, all_rect,this );
		}

		
			
		if(showerMotionClass!=null){
			showerMotionClass.clear();
			if(show_motion==1 && min_zoom_button_exists==false){
				size_arr = super_areas.size();
				for(k=0;k<size_arr;k++)
				{
					RR= super_areas.get(k);
					x1=RR.left; y1 = RR.top; x2= RR.right; y2=RR.bottom;
					x0 = x1; y0 =y1;
					// Rect edges are treated as inclusive: left 10 and right 19 give a width of 10
					// cells in the matrix_width x matrix_height grid.
					WW=x2-x1+1; 
					HH=y2-y1+1;
					
				
					showerMotionClass.create_imageView(  k, x0, y0, WW, HH,matrix_width,matrix_height );
				}
				
				
			}
		}
		
		// Only motion_detected equal to 1 shows the detector button; any other value hides it.
		boolean yes_vis = motion_detected==1;
		MU2.set_visi(id_detector,yes_vis );
		set_camera_controls(cam_index,motion_detected);
		
	}

	/**
	 * Returns false for an index past the built pages, true otherwise. The page border turns to
	 * the yellow rectangle while motion_detected is 1, else transparent; drawable errors are
	 * swallowed.
	 */
	private boolean set_camera_controls(int cam_index, int motion_detected){
		if(check_correct_page(cam_index)==false)return false;
		RelativeLayout my_camera_view_layout ;
		
		MyPlaceholderFragment.My_camera_texture myCameraTexture = MyPlaceholderFragment.my_cam_texture.get(cam_index);
		my_camera_view_layout = myCameraTexture.my_camera_view_layout ;
		
		try{
			MU2.permission_exists(this,"android.permission.CAMERA");
			
			int res_id =	motion_detected==1?			R.drawable.rect_webyel: 
					R.drawable.rect_transparant_full;
		
	        if(my_camera_view_layout!=null)my_camera_view_layout.setBackgroundDrawable(this.getResources().getDrawable(res_id));
		}catch (Exception ex){
		};
		
	
		set_controls_motion_detector(cam_index, motion_detected);
		
		return true;
	}
	
	/**
	 * Reflects recording state on a page. With priznak 1 and a real cur_index the record button
	 * pulses. With priznak 0 the record count badge is shown with a spin and the pulse stops. USB
	 * cameras also get a red border while recording.
	 */
	public void show_start_stop_video_writing(int cam_index,int priznak,int cur_index,int count){

		if(check_correct_page(cam_index)==false)return;
		Button id_record;
		Button id_cn_records;
		try{
			boolean it_usb_cam = it_usbcam(cam_index);
			
			MyPlaceholderFragment.My_camera_texture  myCameraTexture = MyPlaceholderFragment.my_cam_texture.get(cam_index);
			RelativeLayout my_camera_view_layout = myCameraTexture.my_camera_view_layout;
			id_record = myCameraTexture.id_record;
			id_cn_records = myCameraTexture.id_cn_records;


			// priznak 0 means transparent background; any other value gives the bold red frame.
			int res_id = priznak==0? R.drawable.rect_transparant_full: R.drawable.rect_web_red_bold;
			boolean yesZ = priznak==1 && cur_index!=-1;
			MU2.set_visi(id_record,yesZ);
			if(id_record!=null && yesZ){
				// Only the latest pulse animation is kept in animate_pulse_record, and that one is
				// aborted when recording stops.
				animate_pulse_record = new AnimateMainClass(this, R.anim.anim_pulse, null,-1);
				animate_pulse_record.make_anim_ifNeed(id_record);
			}


			if(priznak==0){
				if(id_cn_records!=null){
					MU2.set_visi(id_cn_records,true);
					id_cn_records.setText(""+count);
					AnimateMainClass amc = new AnimateMainClass(this, R.anim.anim_web_fast_rotate, null, 2000);
					amc.make_anim_ifNeed(id_cn_records);
					// The pulse is aborted only when the count badge exists, as it sits inside the
					// id_cn_records null check.
					if(animate_pulse_record!=null){
						animate_pulse_record.abort();
						animate_pulse_record =null;
					}
				}
				
			}
			if(it_usb_cam){
				if(my_camera_view_layout!=null)my_camera_view_layout.setBackgroundDrawable(this.getResources().getDrawable(res_id));
			}
			
			// by_button false only relabels the videorecord button to match priznak; no recording
			// is started or stopped from here.
			on_start_stop_videorecord(cam_index, false, priznak);
		}catch (Exception ex){
		}
		
	
	}
	
	public void show_disk_cleaner(final int cam_index){
		Runnable runn = new Runnable(){
        	@Override
    		public void run() {
				do_show_disk_cleaner(cam_index);
        	}
		};
		// Posted so callers on worker threads can trigger the badge; the view work runs on the UI
		// thread.
		mHandler.post(runn);
	}
	
	/**
	 * Shows the deleted-records badge now and hands the hide Runnable to AnimateMainClass along
	 * with the spin animation and the 2000 value.
	 */
	public void do_show_disk_cleaner(int cam_index){
		if(check_correct_page(cam_index)==false)return;
		Button id_cn_records_deleted ;
		
		MyPlaceholderFragment.My_camera_texture myCameraTexture = MyPlaceholderFragment.my_cam_texture.get(cam_index);
		id_cn_records_deleted = myCameraTexture.id_cn_records_deleted;
		
		if(id_cn_records_deleted==null)return;
		try{

			MU2.set_visi(id_cn_records_deleted,true);
			
			Runnable runn = new Runnable(){
				@Override
				public void run() {
					try{
					MU2.set_visi(id_cn_records_deleted,false);
					}catch (Exception ex){
					}
				}};
			
			
			AnimateMainClass amc = new AnimateMainClass(this, R.anim.anim_web_fast_rotate, runn, 2000);
			amc.make_anim_ifNeed(id_cn_records_deleted);

			
		}catch (Exception ex){
		};
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.mainmenu, menu);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		return super.onOptionsItemSelected(item);
		
	}

	/**
	 * super is not called, so Back never closes the activity directly; check_fin's dialog decides.
	 */
	@Override
	public void onBackPressed() {  
		check_fin();
	    
	}
	
	// запрос на выход из программы
	public void check_fin(){
	// Builds the exit dialog. By default it offers exit and help. When IP cameras exist and
	// V2.Use_Service is on, the second button runs the app in the background after a camera check
	// and a third button opens the system settings screen.
	String title = MU2.s(this,R.string.exit2);
	String bt1 = MU2.s(this, R.string.finish_App);
	String bt2 = MU2.s(this, R.string.Help_lic);
	final MainActivity context = this;
	Runnable R2 = new Runnable(){

		@Override
		public void run() {
			MySettingsActivity.show_help_html(context ,MySettingsActivity.seller(MU2.s(context,R.string.about_app_htm)));
		}};
	Runnable R3 = null;
	String bt3 =null;
	int icon_dialog=0;

	if(AlClass.amount_ip_cams()>0 && V2.Use_Service ){
		title = MU2.s(this,R.string.exit);
		// ---------------------- вторая кнопка
		bt2 = MU2.s(this,R.string.Run_background);
		R2= new Runnable(){

			@Override
			public void run() {
				// Background running goes through the camera permission step with the same
				// Runnable for both outcomes; run_background itself re-checks V2.Use_Service.
				check_android_permission( context, mHandler,"android.permission.CAMERA" ,run_background_global,run_background_global,0);
			}};
		bt3 =MU2.s(this,R.string.Run_background_comment);
		// -------------------- третья кнопка
		R3= new Runnable(){

			@Override
			public void run() {
				int rid = R.string.pref_header_system;
				// The settings screen receives the pref_header_system string as a Uri, which
				// MySettingsActivity reads as its data.
				Uri uri = Uri.parse(MU2.s(MainActivity.this, rid));
				MU2.Call_activity(MainActivity.this, MySettingsActivity.class, uri);
			}};
		icon_dialog = R.drawable.settings78yellow;
		
	}else{
		bt3 = null;
		R3 = null;
		icon_dialog = android.R.drawable.ic_menu_revert ;
	}
	
	
	
		new CallDialogClass(this, title, mHandler, finish_runn, null,bt3,bt1,null,bt2,R2,null,icon_dialog,R3,R.layout.my_common_dialog_base2_no_comment,null);
	}
	
	
	/**
	 * finish_runn is the dialog's positive action; it leads through do_full_finish to
	 * full_finish(0).
	 */
	final Runnable finish_runn = new Runnable(){

		@Override
		public void run() {
			do_full_finish();
		}};
	
	
	/**
	 * full_finish(0) is the continuation handed to a MySettingsActivity helper with mHandler and
	 * false, so exit passes through that step before finish runs.
	 */
	private void do_full_finish(){
		Runnable runn = new Runnable(){

			@Override
			public void run() {
				full_finish(0);
			}};
		MySettingsActivity.show_invoke_googl_market(this,mHandler,runn,false);
	}
	

	
	
	final Runnable run_background_global = new  Runnable(){
		@Override
		public void run() {
			run_background();
		
		}};
	/**
	 * Returns at once when the service is not used. Otherwise it shows a toast and schedules the
	 * service through AlarmManager with code 6109 and an empty Runnable; this method does not
	 * finish the activity.
	 */
	private void run_background(){
		if(! V2.Use_Service)return;
		
		Runnable runn = new Runnable(){

			@Override
			public void run() {
			}};
		Show_toast(MU2.s(this, R.string.finish_App2),-1);
		Service_BackForegroundClass.start_service_by_AlarmManager(this,6109,runn,Service_BackForegroundClass.class,true);
	}
	

	/**
	 * Forwards to aclass only while it exists and is not marked destroyed; any exception is
	 * swallowed.
	 */
	private void postmes(int param, int param3, int param4,
			int param5, int param6, final String PASSWORD1,
			String PASSWORD2,final int arg_toastcode){
		try {
			
			if(aclass!=null && (aclass.yes_destroy == false)){
				aclass.postmes(param, param3, param4, param5, param6, PASSWORD1, PASSWORD2,arg_toastcode,null);
			}
			   
		} catch (Exception e) {
		}
		
	};
	
	private boolean check_correct_page(int cam_index){
		// Only the upper bound is tested: with 3 textures, index 2 passes and 3 fails. Callers
		// return before get() on pages that are not built yet.
		boolean btest =cam_index<MyPlaceholderFragment.my_cam_texture.size();
		return btest;
	}
	/**
	 * Updates one page for a status code. The code decides texture visibility, the positive and
	 * warning buttons with their click actions, and the connect dialog. Unrecognised codes just
	 * show the texture and label. Every failure is swallowed.
	 */
	public void change_page(int cam_index,String status,int iconcode_change,String link){
		try {
			// unlegal is true only for code 99 while MU2.IsPA() is false; it drives the positive
			// button and the default status text.
			boolean unlegal =  iconcode_change == 99 && MU2.IsPA() == false;
			if(check_correct_page(cam_index)==false)return;
			
			
			// The texture is hidden for code 103 while MU2.IsPA() is false, and for -3 and -2.
			// yes_texture is true in those cases, for a null status, for code 0 or for unlegal,
			// and then decides texture_view visibility. Example: code 99 with MU2.IsPA() false
			// gives gone false and yes_texture true.
			boolean gone_textureview = (iconcode_change == 103 && MU2.IsPA() == false ) || (iconcode_change == -3 ||  iconcode_change == -2);
			boolean yes_texture =	gone_textureview || status==null
									|| iconcode_change==0 || (iconcode_change==99 && MU2.IsPA()== false);
		
			// A USB link with code -2 only shows the USB info toast 320 ms later and leaves the
			// page untouched.
			if(MU2.Check_usb_cam(link) && iconcode_change == -2){
				show_calldialog_usbcam();
				return;
			}
			
			// нет ни одной IP-камеры - показать панель подключения камеры
			boolean no_ip_cams_layout = V2.it_app_for_IPcam == 0 && AlClass.amount_ip_cams()==0;
			
			
			boolean show_dil = (iconcode_change == 102);
			boolean yes_id_button_positive_visible; 
			
			

			yes_id_button_positive_visible=  (  iconcode_change ==-4   || unlegal );
			
			
			Button   button_positive;
			Button   button_warning;
			final RelativeLayout  Layout_dialog;
			TextureView texture_view;
			
			MyPlaceholderFragment.My_camera_texture myCameraTexture = MyPlaceholderFragment.my_cam_texture.get(cam_index);
			button_positive = myCameraTexture.button_positive;
			button_warning  = myCameraTexture.button_warning ;
			Layout_dialog   = myCameraTexture.Layout_dialog;
			texture_view    = myCameraTexture.texture_view;
			
			
			MU2.set_visi(texture_view,yes_texture );
			// The visibility set here is replaced below whenever Layout_dialog exists, where
			// show_dil (code 102) decides the final state.
			if(Layout_dialog!=null)MU2.set_visi(Layout_dialog,no_ip_cams_layout);
		
			if(button_positive!=null) {
				int button_positive_visible =	yes_id_button_positive_visible?View.VISIBLE:View.INVISIBLE;
			
			
				if( status!=null)status= status.trim();
				// An empty status on an unlegal page is replaced by the legal-check and buy texts
				// joined by line breaks.
				if(MU2.S_empty(status) && unlegal)status = MU2.s(this, R.string.status_checl_legal)+ "\n" + MU2.s(this, R.string.buy_app2) + "\n"  ; 
				
				String button_title = status;
				
				button_positive.setText(button_title);
			
				button_positive.setVisibility(button_positive_visible);
			
				// Each call installs a new listener. Code -4 opens the password dialog, codes 99
				// and 103 open the purchase screen, and other codes do nothing.
				button_positive.setOnClickListener( new Button.OnClickListener() {
					public void onClick(View v) {
						if(iconcode_change ==-4){
							show_dialog_enter_password();
						}else if(iconcode_change == 99 || iconcode_change == 103){
							Show_to_buy_app(MainActivity.this, 0);
						}
					}   
				});
			}
			if(button_warning!=null){
				
	
				set_visible_button_warning(cam_index);
				
				String title_warning = AlClassUtils.Get_title_connect_camera(this);
				// Each '#' in the connect title becomes a line break.
				title_warning = title_warning.replaceAll("#","\n");
				
				
				// When hasSystemFeature is false the title goes to the splash label instead of the
				// warning button.
				if(AddonBigUSB.hasSystemFeature(this, null) == false){
					if(MyPlaceholderFragment.pic_zastavka_title!=null)
					MyPlaceholderFragment.pic_zastavka_title .setText(title_warning);
				}else {
					button_warning.setText(title_warning);
				}
	
				// Copied into final locals so the listener keeps the values of this call even
				// after later change_page calls.
				final boolean show_connect_usb_or_ip_camera = no_ip_cams_layout ;
				final int cam_index_final = cam_index;
				button_warning.setOnClickListener( new Button.OnClickListener() {
					public void onClick(View v) {
						if(show_connect_usb_or_ip_camera){
							show_connect_menu(MainActivity.this,v,cam_index_final,iconcode_change);
						}else if(iconcode_change == 103){
							Show_to_buy_app(MainActivity.this, 0);
						}
					}   
									});
				
			}
			
			if(Layout_dialog!=null){
				
				MU2.set_visi(Layout_dialog, show_dil);
				if(show_dil==true){
					set_controls_Layout_dialog(myCameraTexture, false);
				}
			}

			// Section labels are filled only while the texture is shown; hidden pages keep their
			// current labels.
			if(gone_textureview==false){
				MyPlaceholderFragment.Fill_section_labels(status,null,null,-1 ,button_positive,texture_view,yes_texture );
			}
			
		
			
		
		} catch (Exception e) {
		}
		return;
	};
	
	
	
	/**
	 * The warning button and the splash layout are shown only when there are no cameras at all. A
	 * negative index looks up no button.
	 */
	public void set_visible_button_warning(int cam_index){
		int total =  AlClass.How_many_all_cameras();
		boolean gone_button_warning = total ==0;
		
		Button    button_warning = null;
		if(cam_index>=0){
			try {
				MyPlaceholderFragment.My_camera_texture myCameraTexture = MyPlaceholderFragment.my_cam_texture.get(cam_index);
				// A missing texture entry returns before the splash layout is touched.
				if(myCameraTexture==null)return;
				button_warning  = myCameraTexture.button_warning ;
			}catch (Exception ex){
			}
		}

		MU2.set_visi(button_warning,gone_button_warning);
		MU2.set_visi(MyPlaceholderFragment.Layout_pic_zastavka,gone_button_warning);
		
	}
	
	/**
	 * Shows the page's connect dialog in USB mode; anchor_view and iconcode_change do not affect
	 * it.
	 */
	private void show_usbcam_connect_menu(Context context,View anchor_view,int cam_index,int iconcode_change){
		try {
			MyPlaceholderFragment.My_camera_texture myCameraTexture = MyPlaceholderFragment.my_cam_texture.get(cam_index);
			
			MU2.set_visi(myCameraTexture.Layout_dialog,true);
			set_controls_Layout_dialog(myCameraTexture,true);
		} catch (Exception e) {
		}
	}
	
	
	
	private void show_connect_menu(Context context,View anchor_view,int cam_index,int iconcode_change){
		show_usbcam_connect_menu(  context, anchor_view,cam_index, iconcode_change);
	}
	

	
	private void show_calldialog_usbcam(){
		Runnable runn = new Runnable(){
    	@Override
		public void run() {
    		do_show_calldialog_usbcam();
           	
    	}};
        // The USB info toast is deferred by 320 ms through mHandler.
        mHandler.postDelayed(runn, 320);
	}
	private void do_show_calldialog_usbcam(){
		String bt = MU2.s(this, R.string.USB_camera_info);
		bt += "\n";
		Show_toast(bt, 0);
	}

	/**
	 * Fills a page's connect dialog. The left button is always Help. In USB mode the second button
	 * is hidden, the USB title and text are set, and the warning and splash are hidden. Otherwise
	 * the title stays empty and the second button opens the add-camera dialog.
	 */
	public void set_controls_Layout_dialog(MyPlaceholderFragment.My_camera_texture myCameraTexture, boolean usb_cam){
		
		MU2.set_visi(myCameraTexture.Layout_dialog,true);
		Button id_b_cancel = myCameraTexture.id_b_cancel;
		Button id_b_YES = myCameraTexture.id_b_YES;
		
		TextView  dialog_title = myCameraTexture.dialog_title ;
		TextView my_comment =  myCameraTexture.my_comment ;
		
		final MainActivity  context=this;
		String bt1 = MU2.s(this,R.string.Help);
		String bt2 = MU2.s(this,R.string.add_non_onvif_cam); 

		String title = "";
		String comment = "";
		
		if(usb_cam==true){
			bt2=null;
			title =MU2.s(context,R.string.how_connect_usb_camera);
			comment =MU2.s(context,R.string.how_connect_usb_camera_info);
			MU2.set_visi(myCameraTexture.button_warning, false);
			MU2.set_visi(MyPlaceholderFragment.Layout_pic_zastavka,false);
		}
		

		if(dialog_title!=null) {
			dialog_title.setText(title);
		}
		if(my_comment!=null){
			my_comment.setText(comment);
			my_comment.setTextColor(Color.BLACK);
		}
		
		if(id_b_cancel!=null){
			id_b_cancel.setText( bt1 );
			id_b_cancel.setTextColor(Color.BLACK);
			id_b_cancel.setOnClickListener( new Button.OnClickListener() {
				public void onClick(View v) {
					MySettingsActivity.show_help_html(context ,MySettingsActivity.seller(MU2.s(context,R.string.about_app_htm)));
				}
			});
		}
		

		// bt2 is null only in USB mode, so the YES button is hidden there and wired otherwise.
		if(bt2==null){
			MU2.set_visi(id_b_YES,false);
		}
		else if(id_b_YES!=null){
			id_b_YES.setText(  bt2   );
			id_b_YES.setTextColor(Color.BLACK);
			MU2.focus(id_b_YES);
			id_b_YES.setOnClickListener( new Button.OnClickListener() {
				public void onClick(View v) {
					
					call_add_non_onvif_cam(context,mHandler);
				}
				});
						
			}
			
	};
	
	

	
	
	/**
	 * Delegates to NCamera.update_controls for a built page with a live aclass; errors are
	 * swallowed.
	 */
	public void update_controls(int cam_index){
		if(check_correct_page(cam_index)==false)return;
		if(aclass==null)return;
		
		try {
			NCamera Cam = aclass.get_NewCamera(cam_index);
			if(Cam==null)return;
			Cam.update_controls();
		}catch(Exception e){
		}
	
	};
	
	
	public void change_button_adv(int cam_index){
		Runnable runn = new Runnable(){
        	@Override
    		public void run() {
				do_change_button_adv(cam_index);
        	}
		};
		mHandler.post(runn);
	}
	
	/**
	 * A negative index means the current page. The ad button is visible and animated only while
	 * MU2.IsPA() is false, and its click opens the purchase screen.
	 */
	public void do_change_button_adv(int cam_index){
		try {
			Button button_adv;

			if(cam_index<0)cam_index = AlClass.cur_position;
			
			if(check_correct_page(cam_index)==false)return;
			
			MyPlaceholderFragment.My_camera_texture myCameraTexture = MyPlaceholderFragment.my_cam_texture.get(cam_index);
			if(myCameraTexture==null)return;
			button_adv = myCameraTexture.button_adv;
			boolean yes_vis = (MU2.IsPA() == false);

			MU2.set_visi(button_adv,yes_vis);
			if(yes_vis){
				AnimateMainClass amc = new AnimateMainClass(me, R.anim.anim_adv, null,-1);
				amc.make_anim_ifNeed(button_adv);
			}
			
			if(button_adv!=null){
				button_adv.setOnClickListener( new Button.OnClickListener() {
					public void onClick(View v) {
						Show_to_buy_app(MainActivity.this, 0);
					}
				});
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Unlocks the current page: record and photo buttons appear when any camera exists, and the
	 * positive and ad buttons are hidden. change_button_adv(-1) then posts a recheck that hides or
	 * shows the ad button by MU2.IsPA().
	 */
	public void  deblock_free_ap(){
		
		int cur_cam_index=AlClass.cur_position;

		if(check_correct_page(cur_cam_index)){
			
			MyPlaceholderFragment.My_camera_texture myCameraTexture = MyPlaceholderFragment.my_cam_texture.get(cur_cam_index);
			
			if(AlClass.How_many_all_cameras()>0){
				MU2.set_visi(myCameraTexture.videorecord,true);
				MU2.set_visi(myCameraTexture.im_photo,true);
			}
			
			Button    button_positive = myCameraTexture.button_positive ;
			Button    button_adv = myCameraTexture.button_adv;
			
			MU2.set_visi(  button_positive , false);  
			MU2.set_visi(  button_adv , false);  
			
		}

		change_button_adv(-1);
		
		return;
	}
	
	// настройка всех кнопок и обработчиков на странице камеры
	public void change_munu_page(final int cam_index, final int audio_index, int iconcode_change){
		// Wires all controls of a camera page after it connects: audio or sharpness toggle,
		// rotate, touch and zoom, archive, settings, HD, front/back switch, motion locator, volume
		// seek, record and photo. Visibility depends on whether the camera is USB, phone or IP,
		// and the final zoom refresh runs even if wiring throws.
		try {
			if(check_correct_page(cam_index)==false)return;
			
			// V2.now_unlegal_camera is raised for code 99 without MU2.IsPA(); it stays set until
			// MU2.IsPA() becomes true further down and hides record and photo.
			if(iconcode_change==99 && MU2.IsPA()==false){
				V2.now_unlegal_camera = true;
			}
			
			MyPlaceholderFragment.My_camera_texture myCameraTexture = MyPlaceholderFragment.my_cam_texture.get(cam_index);
			
			final ImageView image_louder = myCameraTexture.image_louder;
			if(image_louder!=null){
				boolean vis_louder = audio_index!=-1;
				// Shown for any USB camera, or when an audio stream index is present (not -1).
				MU2.set_visi(image_louder, it_usbcam(cam_index) || vis_louder);
				set_image_louder(image_louder, cam_index, false);
				image_louder.setOnClickListener( new Button.OnClickListener() {
					public void onClick(View v) {
						if(it_usbcam(cam_index)){
							show_RecyclerViewCenter();
						}else{
							// On non-USB cameras the icon toggles live audio; on USB cameras it
							// toggles the RecyclerViewCenter panel instead.
							V2.enable_live_audio ^= true;
						}
						set_image_louder(image_louder, cam_index, true);
						set_controls_my_louder_seek(audio_index, cam_index);
					}
				});
			}
			
			if(aclass==null)return;
			final NCamera Cam = aclass.get_NewCamera(cam_index);
			if(Cam==null)return;
			
			CloudClass cloud = CloudClass.get_cloud_from_list(Cam.serial, true);
			// yes_cloud_record is true only when a cloud entry exists and its videorecord_mode is
			// 2; no entry counts as 0.
			boolean yes_cloud_record = (cloud!=null ? cloud.videorecord_mode : 0) == 2;
			
			TextureView texture_view = myCameraTexture.texture_view;
			MU2.set_visi(texture_view, true);
			MU2.set_visi(MyPlaceholderFragment.Layout_pic_zastavka, false);
			MU2.set_visi(myCameraTexture.im_menu, true);
			
			ImageView im_rotate = myCameraTexture.im_rotate;
			MU2.set_visi(im_rotate, it_usbcam(cam_index));
			set_controls_rotate_help(cam_index);
			if(im_rotate!=null){
				im_rotate.setOnClickListener( new Button.OnClickListener() {
					public void onClick(View v) {
						RotateClass.get_rotate_next_angle(MainActivity.this, 1);
						set_controls_rotate_help(cam_index);
						Show_toast(MU2.s(MainActivity.this, R.string.rotate_image), 51);
						App_Play.Vibrate(MainActivity.this, 200);
					}
				});
			}
			
			if(texture_view!=null){
				texture_view.setOnTouchListener( new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						boolean min_zoom_visible = Cam.multitouch.check_visible_min_zoom();
						// While check_visible_min_zoom is true the pager may not take the gesture,
						// so drags pan the image instead of swiping pages.
						mViewPager.requestDisallowInterceptTouchEvent(min_zoom_visible);
						boolean result = Cam.on_Touch(v, event);
						set_controls_zoom_buttons(cam_index);
						return result;
					}
				});
			}
			
			// Each zoom Runnable changes Cam.multitouch and then refreshes both zoom buttons, so
			// their enabled state follows the new zoom level.
			final Runnable runn_plus = new Runnable(){
				@Override
				public void run() {
					Cam.multitouch.make_zoom_out();
					set_controls_zoom_buttons(cam_index);
					MySettingsActivity.on_sd_card_permission(MainActivity.this);
				}
			};
			final Runnable runn_minus = new Runnable(){
				@Override
				public void run() {
					Cam.multitouch.make_zoom_in();
					set_controls_zoom_buttons(cam_index);
				}
			};
			ZoomControls zoomControls = myCameraTexture.zoomControls;
			if(zoomControls!=null){
				zoomControls.setOnZoomInClickListener( new View.OnClickListener() {
					public void onClick(View v) {
						runn_plus.run();
					}
				});
				zoomControls.setOnZoomOutClickListener( new View.OnClickListener() {
					public void onClick(View v) {
						runn_minus.run();
					}
				});
			}
			set_controls_zoom_buttons(cam_index);
			
			ImageView im_files = myCameraTexture.im_files;
			MU2.set_visi(im_files, true);
			// The archive folder is computed once from Cam.serial at wiring time, and both archive
			// buttons reuse it.
			final String sub_folder_for_camera = NCamera.get_sub_folder_for_camera(this, Cam.serial);
			if(im_files!=null){
				im_files.setOnClickListener( new View.OnClickListener() {
					public void onClick(View v) {
						call_my_archive(sub_folder_for_camera);
					}
				});
			}
			
			Button id_cn_records = myCameraTexture.id_cn_records;
			if(id_cn_records!=null){
				id_cn_records.setOnClickListener( new Button.OnClickListener() {
					public void onClick(View v) {
						call_my_archive(sub_folder_for_camera);
					}
				});
			}
			
			ImageView im_setup = myCameraTexture.im_setup;
			MU2.set_visi(im_setup, true);
			if(im_setup!=null){
				im_setup.setOnClickListener( new View.OnClickListener() {
					public void onClick(View v) {
						call_SettingsActivity();
					}
				});
			}
			
			Button id_record = myCameraTexture.id_record;
			if(id_record!=null){
				id_record.setOnClickListener( new Button.OnClickListener() {
					public void onClick(View v) {
						// The record indicator opens the archive chooser, which goes straight to
						// the archive when there is at most one camera.
						invoke_all_files(v);
					}
				});
			}
			
			ImageView im_hd_video = myCameraTexture.im_hd_video;
			Button id_hd_resolution = myCameraTexture.id_hd_resolution;
			// HD resolution controls exist only for USB and phone cameras.
			boolean vis_hd = it_usbcam(cam_index) || it_android_cam(cam_index);
			MU2.set_visi(im_hd_video, vis_hd);
			MU2.set_visi(id_hd_resolution, vis_hd);
			set_controls_hd_video(cam_index, true);
			if(im_hd_video!=null){
				im_hd_video.setOnClickListener( new View.OnClickListener() {
					public void onClick(View v) {
						on_click_hd_video(v, cam_index);
					}
				});
			}
			if(id_hd_resolution!=null){
				id_hd_resolution.setOnClickListener( new Button.OnClickListener() {
					public void onClick(View v) {
						on_click_hd_video(v, cam_index);
					}
				});
			}
			
			ImageView im_face = myCameraTexture.im_face;
			MU2.set_visi(im_face, it_android_cam(cam_index));
			set_controls_im_face(cam_index);
			if(im_face!=null){
				im_face.setOnClickListener( new View.OnClickListener() {
					public void onClick(View v) {
						on_click_im_face(cam_index);
					}
				});
			}
			
			ImageView id_show_motion = myCameraTexture.id_show_motion;
			MU2.set_visi(id_show_motion, it_usbcam(cam_index)==false);
			set_controls_motion_detector(cam_index, 0);
			if(id_show_motion!=null){
				id_show_motion.setOnClickListener( new View.OnClickListener() {
					public void onClick(View v) {
						if(it_usbcam(cam_index)){
							on_click_hd_video(v, cam_index);
						}else{
							on_click_motion_detector_button(cam_index);
						}
					}
				});
			}
			
			SeekBar my_louder_seek = myCameraTexture.my_louder_seek;
			set_controls_my_louder_seek(audio_index, cam_index);
			if(my_louder_seek!=null){
				my_louder_seek.setOnTouchListener( new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						return on_Touch_my_seek(v, event, cam_index);
					}
				});
				// USB cameras show the sharpness position; other cameras show the volume position.
				my_louder_seek.setProgress(it_usbcam(cam_index)? V2.my_louder_seek_position_logar : V2.my_louder_seek_position);
			}
			
			Button id_detector = myCameraTexture.id_detector;
			MU2.set_visi(id_detector, false);
			if(id_detector!=null){
				id_detector.setOnClickListener( new Button.OnClickListener() {
					public void onClick(View v) {
						on_click_motion_detector_button(cam_index);
					}
				});
			}
			
			if(MU2.IsPA()){
				V2.now_unlegal_camera = false;
			}
			
			Button videorecord = myCameraTexture.videorecord;
			if(videorecord!=null){
				// The record button shows for USB cameras or cloud recording mode 2, and only
				// while the camera is not marked unlegal.
				boolean vis_record = (it_usbcam(cam_index) || yes_cloud_record) && V2.now_unlegal_camera==false;
				// A -1 status with by_button false only labels the button from Cam.now_writing.
				on_start_stop_videorecord(cam_index, false, -1);
				MU2.set_visi(videorecord, vis_record);
				videorecord.setOnClickListener( new Button.OnClickListener() {
					public void onClick(View v) {
						on_start_stop_videorecord(cam_index, true, -1);
					}
				});
			}
			
			ImageView im_photo = myCameraTexture.im_photo;
			MU2.set_visi(im_photo, V2.now_unlegal_camera==false);
			if(im_photo!=null){
				im_photo.setOnClickListener( new View.OnClickListener() {
					public void onClick(View v) {
						make_photo(cam_index);
					}
				});
			}
		} catch (Exception e) {
		}
		// Outside the try, so zoom buttons get their state even when wiring stops early.
		set_controls_zoom_buttons(cam_index);
	}
	
	/**
	 * Non-USB pages show the seek bar only with an audio stream (media_index not -1) and live
	 * audio on. USB pages ignore media_index and follow V2.enable_logar_image with the sharpness
	 * position. after_click_enable_logar_image passes -1, so it can only show the bar on USB
	 * pages.
	 */
	private void set_controls_my_louder_seek(final int media_index,int cam_index){
		MyPlaceholderFragment.My_camera_texture myCameraTexture;
		SeekBar my_louder_seek;
		int my_louder_seek_position;
		boolean vis;
		
		try{
			
			if(check_correct_page(cam_index)==false)return;
			if(aclass==null)return;
			
			NCamera Cam = aclass.get_NewCamera(cam_index);
			if(Cam==null)return;
			
			myCameraTexture = MyPlaceholderFragment.my_cam_texture.get(cam_index);
		
			my_louder_seek = myCameraTexture.my_louder_seek;
			
			
			my_louder_seek_position = V2.my_louder_seek_position;
			vis =media_index!=-1 && V2.enable_live_audio;
			
			if(it_usbcam(cam_index)){
				vis = V2.enable_logar_image;
				my_louder_seek_position = V2.my_louder_seek_position_logar;

			}

			
			MU2.set_visi(    my_louder_seek,    vis   );
			
			if(vis){
				if(my_louder_seek!=null)my_louder_seek.setProgress(my_louder_seek_position);
			}
			
		}catch(Exception e){
		}
	}
	
	/**
	 * Phone cameras hide the zoom control. Other cameras enable zoom-in or zoom-out from
	 * Cam.multitouch's max- and min-zoom checks.
	 */
	private void set_controls_zoom_buttons(int cam_index){
		MyPlaceholderFragment.My_camera_texture myCameraTexture;
		ZoomControls zoom_plus;
		try{
			if(check_correct_page(cam_index)==false)return;
			if(aclass==null)return;
			
			NCamera Cam = aclass.get_NewCamera(cam_index);
			if(Cam==null)return;

			myCameraTexture = MyPlaceholderFragment.my_cam_texture.get(cam_index);
		
			zoom_plus = myCameraTexture.zoomControls;
			
			boolean vis_zoom_plus,vis_zoom_minus;
			
			vis_zoom_plus =Cam.multitouch.check_visible_max_zoom() && it_android_cam(cam_index)==false;
			if(zoom_plus!=null)zoom_plus .setIsZoomInEnabled(vis_zoom_plus  );
			MU2.set_visi(zoom_plus  ,it_android_cam(cam_index)==false);
			
			vis_zoom_minus =Cam.multitouch.check_visible_min_zoom() && it_android_cam(cam_index)==false;
			if(zoom_plus!=null)zoom_plus .setIsZoomOutEnabled(vis_zoom_minus  );
			
		}catch(Exception e){
		}
	}
	
	
	/**
	 * Sets the icon and saves the matching preference on every call, including page wiring. USB
	 * pages save V2.enable_logar_image and push the sharpness position to the camera when it is
	 * on; other pages save V2.enable_live_audio.
	 */
	private void set_image_louder(ImageView  image_louder,int cam_index,boolean by_button){
		NCamera Cam;
		int passed;
		
		try{
			Cam = null;
			if(aclass!=null)Cam = aclass.get_NewCamera(cam_index);
			
			if(it_usbcam(cam_index)){
				passed = V2.enable_logar_image ? R.drawable.sharpness100_icon : R.drawable.sharpness100_icon_no;
				ReadIni.Save_bool_pref(null, MU2.s(this, R.string.enable_logar_image), V2.enable_logar_image );
				
				if(Cam!=null){
					if(V2.enable_logar_image)Cam.change_my_louder_seek_position_logar(true );
				}
			}else{
				passed = V2.enable_live_audio? R.drawable.louder80: R.drawable.louder_no80;
				ReadIni.Save_bool_pref(null, MU2.s(this,R.string.Enable_live_audio),V2.enable_live_audio );
			}
			image_louder.setImageDrawable(getResources().getDrawable(passed));
		}catch(Exception e){
		}
	}
	
	
	// показать диалог для ввода пароля 
	private void show_dialog_enter_password(){
		// yes_show_dialog is set before the dialog activity starts, so the start_app and
		// when_pause it can trigger are skipped while the password screen is open.
		Runnable runn = new Runnable(){
    	@Override
		public void run() {
			MU2.Call_activity(MainActivity.this,Prefer_Dialog_User.class, null);
               		
    	}};
    	yes_show_dialog = true;
        mHandler.postDelayed(runn, 0);
	}
	
	
	/**
	 * A null view cancels the running animation. Otherwise a fresh animation is loaded each call
	 * and started only on a visible view. Its end listener calls this method again 100 ms later,
	 * so the loop keeps going while the view stays visible and stops once it is hidden.
	 */
	public void make_anim_ifNeed(ImageView imageView){
		boolean bb;
		
		try{
			if(imageView==null  && an!=null){
				an.cancel();
				an = null;
				return;
			}
			
			an = set_animation(imageView);
			
			bb = imageView!=null && imageView.getVisibility()==View.VISIBLE ;
			if(an==null)bb=false;
			
			if(bb){
				imageView.startAnimation(an);
			}
				
		}catch (Exception e){ 
			err=0;
		}
	}
	
	/**
	 * Loads anim_web_fast and attaches the restart listener; exceptions leave the result null,
	 * which make_anim_ifNeed treats as "do not start".
	 */
	private Animation set_animation(final ImageView im ){
		 Animation  an = null;
		 try{   
		    
			 
			 an  = AnimationUtils.loadAnimation(this, R.anim.anim_web_fast);
			 
			 	if(an!=null){
			 	
		    	  an.setAnimationListener(    new Animation.AnimationListener() {

		    		  @Override
		    		  public void onAnimationStart(Animation arg0) {
		    			  
		    		  }

		    		  @Override
		    		  public void onAnimationRepeat(Animation arg0) {
		    			  
		    		  }

		    		  @Override
		    		  public void onAnimationEnd(Animation arg0) {
		    			  Runnable runn = new Runnable(){
		    	                public void run() {
		    	                	make_anim_ifNeed(im);
		    			  }};
			  
		    		  	if (mHandler != null) {
		    		  		mHandler.postDelayed(runn, 100);
		    		  	}	  
			      			      		     
		            	  
		    		  }
		    	  });		    	
			 }
					
			 
		 }catch (Exception e){
		 }
		 return an;
	 }
	 
	
	/**
	 * Cancels and forgets the label animation; a null field is allowed.
	 */
	public void cancel_anim_label_ifNeed(){
		 try{
			 	if( an_label!=null)an_label.cancel();
			 	an_label=null;
		 }catch (Exception e){
		 }
	}
	
	
	

	/**
	 * Same self-restarting loop as make_anim_ifNeed, for a section label with anim_web_slow. An
	 * INVISIBLE label cancels the animation; a GONE label neither starts nor cancels, so the loop
	 * simply ends.
	 */
	public void make_anim_label_ifNeed(TextView section_label){
		boolean bb;
		
		try{
			an_label = set_animation(section_label);
			
			if(section_label!=null){
				bb = section_label!=null && section_label.getVisibility()==View.VISIBLE ;
				if(bb && an_label!=null){
					section_label.startAnimation(an_label);
					return;
				}
				if(section_label.getVisibility()==View.INVISIBLE && an_label!=null){
					cancel_anim_label_ifNeed();
				}
				
			}
		
				
		}catch (Exception e){ }
	}
	
	/**
	 * The local an_label shadows the field; the caller assigns the result to the field.
	 */
	private Animation set_animation(final TextView section_label )	{
		 Animation  an_label = null;
		 try{   
		    
			 
			 an_label  = AnimationUtils.loadAnimation(this, R.anim.anim_web_slow);
			 
			 	if(an_label!=null){
			 	
		    	  an_label.setAnimationListener(    new Animation.AnimationListener() {

		    		  @Override
		    		  public void onAnimationStart(Animation arg0) {
		    			  
		    		  }

		    		  @Override
		    		  public void onAnimationRepeat(Animation arg0) {
		    			  
		    		  }

		    		  @Override
		    		  public void onAnimationEnd(Animation arg0) {
		    			  Runnable runn = new Runnable(){
		    	                public void run() {
		    	                	make_anim_label_ifNeed(section_label);
		    			  }};
			  
		    		  	if (mHandler != null) {
		    		  		mHandler.postDelayed(runn, 100);
		    		  	}	  
			      			      		     
		            	  
		    		  }
		    	  });		    	
			 }
			 
		 }catch (Exception e){
		 }
		 return an_label;
	 }
	
	
	
	
	
	 /**
	  * Sets the field to null after release so lock_screen_bright can tell a lock is no longer
	  * held.
	  */
	 private void mWakeLock_release(){
		   try{
			   if(mWakeLock!=null) mWakeLock.release();
			   mWakeLock = null;
		   }catch (Exception e){
		   }
	}
	 
	// Не дает спать экрану
	public boolean lock_screen_bright(boolean yes_bright){
		// Returns !yes_bright whether or not the lock call succeeds. Any held lock is released
		// before a new one is acquired, so repeated onResume calls never stack locks. The tag is
		// the current time in milliseconds.
		boolean result=!yes_bright;
	
		try{
		    PowerManager pm;
			if(yes_bright==true){
				mWakeLock_release();
				if(mWakeLock==null){
					pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
					mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK 
						| PowerManager.ACQUIRE_CAUSES_WAKEUP, ""+System.currentTimeMillis() );
					mWakeLock.acquire();
				}
			}else{
				mWakeLock_release();
			}
		}catch (Exception e){
		}
		return result;
	}
	 
	/**
	 * Granted permission: the ok Runnable is posted after delay_ms_plus and false is returned.
	 * Missing permission: do_get_permisssion is posted after V2.DELAY_BEFORE_CALLING_PERMISSION_ms
	 * and true is returned. The labelled do-while(false) only serves as an early exit.
	 */
	public static boolean check_android_permission(final Activity acivity,final Handler mHandler,final String what_permission,final Runnable runnable_when_ok_permission,final Runnable runnable_when_bad_permission,long delay_ms_plus){
    	long how_long;
    	boolean result;
    	
    	result=true;
    	End:
    	do{
			if(MU2.permission_exists(acivity,what_permission)  ){
				result=false;
		    	mHandler.postDelayed(runnable_when_ok_permission, delay_ms_plus);
				break End;
			}

			Runnable runn = new Runnable(){
		    	@Override
				public void run() {
		    		do_get_permisssion( acivity, what_permission, runnable_when_ok_permission, runnable_when_bad_permission,mHandler);
				}
			};
			how_long = V2.DELAY_BEFORE_CALLING_PERMISSION_ms;
	        mHandler.postDelayed(runn, how_long);
    	}while (false);
			
		return result;
    }
	
	/**
	 * Stores the callbacks and handler in statics for onRequestPermissionsResult. The permission
	 * is checked again when the post runs: if granted by then, the ok Runnable runs directly on
	 * this thread; otherwise the system request is shown.
	 */
	public static void do_get_permisssion(final Activity acivity,final String what_permission,final Runnable runn_after_permission1,final Runnable runnable_when_bad_permission1,final Handler runn_mHandler1){
    	String permission;
    	runn_after_permission = runn_after_permission1;
    	runnable_when_bad_permission = runnable_when_bad_permission1;
		runn_mHandler = runn_mHandler1;

		
		permission = what_permission;
		int request_code = cur_pass + 1;
		
		boolean TRANSGRESSION = acivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED;
		if(TRANSGRESSION){
			acivity.requestPermissions( new String[] { permission },    request_code);
		}else{
			runn_after_permission.run();
		}
		
		
		return;
	}
	
	/**
	 * Looks only at the first grant result. An empty array, as on a cancelled request, counts as
	 * denied. The chosen callback is posted on the stored handler, not run inline.
	 */
	@Override
	public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults){
		boolean step_permission_is_ok=true;
      	
    	Runnable runn;
    	
		try {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) 
			{
			} 
			else {
				// Permission Denied
				step_permission_is_ok =false;
			}
     		
     		if(step_permission_is_ok){
          		runn = runn_after_permission;
     		}else{
     			runn = runnable_when_bad_permission;
     		}
     		if(runn!=null && runn_mHandler!=null)runn_mHandler.post(runn);
		} catch (Exception e) {
		}
     	
	}
	
	/**
	 * Marshals a motion update onto the UI thread. The list is passed by reference and read when
	 * the Runnable runs.
	 */
	public void show_motion_detection(int cam_index, int motion_detected,int max_process_frame_ms,boolean min_zoom_button_exists,int show_motion,Rect all_rect,ArrayList<Rect> List_of_super_areas_gabarit,int matrix_width,int matrix_height){
		Runnable runn = new Runnable(){
        	@Override
    		public void run() {
        		do_show_motion_detection(cam_index, motion_detected,max_process_frame_ms, min_zoom_button_exists, show_motion, all_rect,List_of_super_areas_gabarit,matrix_width, matrix_height);
        	
        	}
		};
		mHandler.post(runn);
	}
	


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    	super.onActivityResult(requestCode, resultCode, data);
    	
        // Only successful results are forwarded to ExternalstorageClass; cancelled or failed
        // results are dropped after super.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        ExternalstorageClass.onActivityResult(MainActivity.this, requestCode,data);
        
      	
    }
    
    
    /**
     * ACTION_UP maps to code 1 and ACTION_MOVE to 2; other actions are ignored. Returning false
     * lets the SeekBar handle the touch itself, and the posted change reads the progress after the
     * SeekBar has updated it.
     */
    private boolean on_Touch_my_seek(View v, MotionEvent event, int cam_index){
    	boolean result=false;
    	int what=0;
    	int code=0;

    	what =  event.getAction() & MotionEvent.ACTION_MASK ;
    	
    	End:
    	do{
    		if(what ==MotionEvent.ACTION_UP )code =1;
    		else if (what ==MotionEvent.ACTION_MOVE ){
    			code=2;
    		}else break End;
    		
    		my_seek_Change(code,cam_index);
    		
    	}while (false);
    	return result;
    }


	private void my_seek_Change(final int code, final int cam_index){
		Runnable runn = new Runnable(){
	    	@Override
			public void run() {
	    		do_my_seek_Change(code,cam_index);
	           	
	    	}};
	       
			mHandler.post(runn);
	
	}
	
	/**
	 * Non-USB pages turn the seek position into V2.cur_Gain_Amplitue_100 on a 100 scale and save
	 * the position. USB pages save the sharpness position and apply it to the camera. The code
	 * argument does not change the result.
	 */
	private void do_my_seek_Change(int code, int cam_index){
		int position;
		SeekBar my_louder_seek;
		MyPlaceholderFragment.My_camera_texture my;
		NCamera ncam;
		
		if(check_correct_page(cam_index)==false)return;
		if(aclass==null)return;
		ncam = aclass.get_NewCamera(cam_index);
		if(ncam==null)return;
		
		
		
		my = MyPlaceholderFragment.my_cam_texture.get(cam_index);
		my_louder_seek = my.my_louder_seek;
		if(my_louder_seek!=null){
			position = my_louder_seek.getProgress();
			if(it_usbcam(cam_index)==false){
				V2.cur_Gain_Amplitue_100 = ReadIni.get_cur_Gain_Amplitue_from_position(position,100);
				err=0;
	
				V2.my_louder_seek_position = position;
				ReadIni.Save_int_pref(null,MU2.s(this, R.string.my_louder_seek_position) , position);
				
				MU2.s(this, R.string.my_louder_seek_position);

			}else{
				V2.my_louder_seek_position_logar = position;
				ncam.change_my_louder_seek_position_logar(true );
				ReadIni.Save_int_pref(null,MU2.s(this, R.string.my_louder_seek_position_logar) , position);
				MU2.s(this, R.string.my_louder_seek_position_logar);
			}
		}
		
		
				 
	}
	
	// нажатие на кнопку локатор срабатывания детектора
	private void on_click_motion_detector_button(int cam_index){
		// Toggles the locator setting, saves it and shows the info note, then refreshes the page's
		// motion controls with no motion.
		V2.show_motion ^=true;
		
		ReadIni.Save_bool_pref(null,  MU2.s(this,R.string.pref_title_show_motion_objects), V2.show_motion );
		MySettingsActivity.display_info(this,MU2.s(this,R.string.pref_title_show_motion_objects),mHandler, null,null,null,0);
		
		
		set_controls_motion_detector(cam_index, 0);
	}
	
	
	/**
	 * Constructing PopMenuVideoResolution is the whole action; the reference is not kept.
	 */
	private void on_click_hd_video(View v,int cam_index){
		PopMenuVideoResolution pmh = new PopMenuVideoResolution(this,v,cam_index);
	};

	/**
	 * Phone cameras store V2.HD_capture_phone and rebuild the camera. USB cameras store
	 * V2.HD_capture and let aclass reapply the resolution. IP cameras are left alone, and the
	 * preference is saved before the camera is touched.
	 */
	public void after_click_hd_video_all_camera(int code, int cam_index){
		NCamera Cam;
		
		if(it_android_cam(cam_index)){
			V2.HD_capture_phone = code;
			ReadIni.Save_int_pref(null, MU2.s(this, R.string.HD_capture_phone), V2.HD_capture_phone);
			Cam = aclass.get_NewCamera(cam_index);
			if(Cam!=null){
				set_new_resolution_phone(Cam);
				set_controls_hd_video(cam_index ,false );
			}
		}else if(it_usbcam(cam_index)){
			V2.HD_capture = code;
			ReadIni.Save_int_pref(null, MU2.s(this, R.string.HD_capture), V2.HD_capture);
			Cam = aclass.get_NewCamera(cam_index);
			if(Cam!=null){
				aclass.set_new_resolution(Cam,mHandler );
				set_controls_hd_video(cam_index ,true );
			}
			
		}
	}
	
	/**
	 * The old camera is stopped before a new one is built at the same index and swapped into
	 * all_cams_list, so the device is free before the new thread starts.
	 */
	private void set_new_resolution_phone(NCamera Cam){
		int cam_index=Cam.camindex;
		NCamera new_Camera;
		
		Cam.stop_camera();
		
		new_Camera = aclass.setup_android_camera(cam_index);
		aclass.all_cams_list.set(cam_index, new_Camera);
		new_Camera.start_thread(0,false);
	}
	
	/**
	 * yes_is_capture is true when the camera writes or stattus_record is 1. The label shows Stop
	 * when capturing without a button press, or when a press is about to start a recording.
	 * Example: idle and pressed gives Stop and starts recording; writing and pressed gives Start
	 * and stops it.
	 */
	private void on_start_stop_videorecord(int cam_index,boolean by_button,int stattus_record){
		boolean yes_stop,yes_is_capture;
		Button videorecord;
		
		NCamera Cam = aclass.get_NewCamera(cam_index);
		if(Cam==null)return;
		
		MyPlaceholderFragment.My_camera_texture myCameraTexture = MyPlaceholderFragment.my_cam_texture.get(cam_index);
		
		videorecord = myCameraTexture.videorecord;
		int my_txt,my_ico1;
		{
			yes_is_capture = Cam!=null && ((Cam.now_writing ==true || stattus_record==1)   );
			
			
				yes_stop = (yes_is_capture==true && by_button==false) ||		(yes_is_capture==false && by_button==true);
			
			my_ico1 =  yes_stop?   R.xml.circle_red_bold :  R.xml.circle_lt_green 	;
			
			my_txt = yes_stop?R.string.stop:R.string.start ;
			
			try {
				if(videorecord!=null){
					videorecord.setBackgroundDrawable( this.getResources().getDrawable(my_ico1) );
					videorecord.setText(MU2.s(this, my_txt));
				}
				
			} catch (Exception e) {
			}
	
			
			if(by_button){
				if(yes_is_capture==true){
					Cam.signal_by_button = false;
					Cam.stop_record_IfCan();
					Show_toast(MU2.s(this, R.string.VideoFIN) ,51);
				}else{
					Cam.signal_by_button =true;
					V2. photo_or_video = 0;
					Cam.start_recording(0);
					Show_toast(MU2.s(this, R.string.VideoSTARTED) ,51);
				}
				AnimateMainClass amc = new AnimateMainClass(me, R.anim.anim_web_fast_rotate, null, 500);
				amc.make_anim_ifNeed(videorecord);
				
			}
		}
	}
	
	private void make_photo(int cam_index){
		
		NCamera Cam = aclass.get_NewCamera(cam_index);
		if(Cam==null)return;
		
		// V2.photo_or_video is set to 1 before make_photo; on_start_stop_videorecord sets it to 0
		// for video.
		V2.photo_or_video = 1;
		Cam.make_photo();
		
		ImageView  im_photo = MyPlaceholderFragment.my_cam_texture.get(cam_index).im_photo;
		AnimateMainClass amc = new AnimateMainClass(me, R.anim.anim_web_fast_rotate, null, 700);
		amc.make_anim_ifNeed(im_photo);
		App_Play.Vibrate(this,203);

	}
	
	
	/**
	 * -1 means the current page. Unlike it_usbcam, there is no try block, so a null aclass throws
	 * here.
	 */
	public boolean it_android_cam(int cam_index){
		NCamera NewCamera=null;
		if(cam_index==-1)cam_index = AlClass.cur_position;
		NewCamera = aclass.get_NewCamera(cam_index);
		return NewCamera!=null && NewCamera.it_android_camera;
	}
	
	/**
	 * -1 means the current page; any exception, such as a null aclass, yields false.
	 */
	public boolean it_usbcam(int cam_index){
		boolean result=false;
		if(cam_index==-1)cam_index = AlClass.cur_position;
		NCamera NewCamera;
		try {
			NewCamera = aclass.get_NewCamera(cam_index);
			result= NewCamera!=null && NewCamera.it_usb_cam;
			
		} catch (Exception e) {
		}
		
		return result;
	}
	public NCamera it_usbcam2 (int cam_index){
		NCamera NewCamera = aclass.get_NewCamera(cam_index);
		if(NewCamera!=null && NewCamera.it_usb_cam) return NewCamera;
		return null;
	}

	
	/**
	 * Shows the frame width from Get_hd_resolution. Values from 1 to 719 are shown as 720 when
	 * MU2.IsPA() is true and V2.HD_capture is above 0: 640 shows as 720, 1280 stays 1280. A width
	 * of 0 hides the label. anim pulses the icon only when it is visible.
	 */
	public void set_controls_hd_video(int cam_index,boolean anim){
		MyPlaceholderFragment.My_camera_texture myCameraTexture;
		
		ImageView  im_hd_video; 
		Button id_hd_resolution;
		String str;
		int resolution;
		boolean vis;
		
		if(check_correct_page(cam_index)==false)return;
		try{
	
		myCameraTexture = MyPlaceholderFragment.my_cam_texture.get(cam_index);
			 im_hd_video = myCameraTexture.im_hd_video;
			id_hd_resolution = myCameraTexture.id_hd_resolution;
		
		
			if(id_hd_resolution!=null){
				resolution = Get_hd_resolution(cam_index);
				if(resolution>0 && resolution<720 && MU2.IsPA() && V2.HD_capture >0){
					resolution = 720;
				}
				str = ""+resolution;
				id_hd_resolution.setText(str);
				
				vis =  resolution>0;
				MU2.set_visi(id_hd_resolution,vis   );
			}
			
			if(anim){
				if(im_hd_video!=null){
					AnimateMainClass amc = new AnimateMainClass(me, R.anim.anim_pulse, null, 2000);
					vis = im_hd_video.getVisibility()==View.VISIBLE;
					if(vis)amc.make_anim_ifNeed(im_hd_video);

				}
			}
		}catch(Exception e){
		}
	}
	
	
	// установка иконки кнопки передняя/задняя камера
	private void set_controls_im_face(int cam_index){
		
		if(check_correct_page(cam_index)==false)return;
		ImageView  im_face;
		
		
		MyPlaceholderFragment.My_camera_texture myCameraTexture = MyPlaceholderFragment.my_cam_texture.get(cam_index);
		im_face = myCameraTexture.im_face;
		
		int my_ico1;
		
			// V2.cur_index_camera 1 selects the portrait icon; any other value selects the
			// landscape one.
			my_ico1 =  V2.cur_index_camera==1?   R.drawable.portrait_82 :  R.drawable.landscape_81; 
		
		if(im_face!=null)im_face.setImageDrawable( this.getResources().getDrawable(my_ico1) );

		return;
		
		
		
	}
	private void set_controls_motion_detector(int cam_index,int motion_detected){
	}
	
	/**
	 * Reads the angle by calling get_rotate_next_angle with 0, while the rotate click passes 1.
	 * The help label shows only on USB pages with a non-zero angle.
	 */
	private void set_controls_rotate_help(int cam_index){
		if(check_correct_page(cam_index)==false)return;
		int angle = RotateClass.get_rotate_next_angle(this, 0);
		Button rotate_help = MyPlaceholderFragment.my_cam_texture.get(cam_index).rotate_help;
		MU2.set_visi(rotate_help, it_usbcam(cam_index) && angle!=0);
		String str = ""+angle;
		if(rotate_help!=null)rotate_help.setText(str);
	}
	
	private int Get_hd_resolution(int cam_index){
		NCamera Cam = aclass.get_NewCamera(cam_index);
		// A missing camera gives 0, which set_controls_hd_video treats as "hide".
		return Cam!=null? Cam.cur_width_frame : 0;
	}
	
	
	/**
	 * Stops the current recording and saves camera durations first, then opens App_MyFiles with
	 * the folder as Uri. When MU2.IsPA() is false the opening goes through a MySettingsActivity
	 * helper; otherwise it runs at once.
	 */
	private void exe_my_archive(final String sub_folder_for_camera){
		Runnable runn = new Runnable(){
			@Override
			public void run() {
				Uri uri = Uri.parse(sub_folder_for_camera);
				MU2.Call_activity(MainActivity.this, App_MyFiles.class, uri);
			}
		};
		stop_record_IfCan();
		AlClass.save_camera_duration_all();
		if(MU2.IsPA()==false){
			MySettingsActivity.show_invoke_googl_market(this, mHandler, runn, false);
		}else{
			runn.run();
		}
	}
	
	private void call_my_archive(final String sub_folder_for_camera){
		exe_my_archive(sub_folder_for_camera);
	}
	
	/**
	 * Opens the archive of the current page's camera; no camera means no action.
	 */
	public void call_my_archive(){
		try {
			int cur_cam_index = AlClass.cur_position;
			NCamera Cam = aclass.get_NewCamera(cur_cam_index);
			if(Cam!=null){
				call_my_archive(NCamera.get_sub_folder_for_camera(this, Cam.serial));
			}
		} catch (Exception e) {
		}
	}
	
	// меню выбора архива камеры; если камера одна - сразу открываем её архив
	public void invoke_all_files(View anchor_view){
		// Sorts the shared ReadIni.list_of_all_serials in place, so menu item k is the k-th serial
		// in string order, labelled from 1 upward. With more than one serial a popup is shown.
		// Otherwise index 0 opens directly, and an empty list fails inside
		// call_archive_from_popup's try.
		if(anchor_view==null)return;
		
		Collections.sort(ReadIni.list_of_all_serials, new Comparator<String>(){
			@Override
			public int compare(String first, String second) {
				return first.compareTo(second);
			}
		});
		
		ContextThemeWrapper wrapper = new ContextThemeWrapper(this, R.style.MyNormalPopupMenu);
		PopupMenu popup = new PopupMenu(wrapper, anchor_view, Gravity.RIGHT);
		int size = ReadIni.list_of_all_serials.size();
		int k;
		for(k=0;k<size;k++){
			String title = MU2.s(this, R.string.IP_camera) + "-" + (k+1);
			popup.getMenu().add(0, k, k, title);
		}
		
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				int id = item.getItemId();
				// Menu ids are list positions; an id beyond the current list size is ignored and
				// the click still counts as handled.
				if(id<ReadIni.list_of_all_serials.size()){
					call_archive_from_popup(id);
				}
				return true;
			}
		});
		
		// setForceShowIcon exists from API 29, so older systems skip it.
		if(Build.VERSION.SDK_INT >= 29){
			try {
				popup.setForceShowIcon(true);
			} catch (Exception e) {
			}
		}
		
		if(size>1){
			popup.show();
		}else{
			call_archive_from_popup(0);
		}
	}
	
	private void call_archive_from_popup(int index){
		try {
			call_my_archive(NCamera.get_sub_folder_for_camera(this, ReadIni.list_of_all_serials.get(index)));
		} catch (Exception e) {
		}
	}
	
	/**
	 * Saves camera durations, then runs do_show_pa_app through the MySettingsActivity helper when
	 * an activity is live, or directly otherwise.
	 */
	public static void show_pa_app(final Context context){
		Runnable runn = new Runnable(){
			@Override
			public void run() {
				do_show_pa_app(context);
			}
		};
		AlClass.save_camera_duration_all();
		MainActivity activity = MainActivity.me;
		if(activity!=null){
			MySettingsActivity.show_invoke_googl_market(activity, activity.mHandler, runn, true);
		}else{
			runn.run();
		}
	}
	
	public static void do_show_pa_app(Context context){
	}
	
	/**
	 * No live activity counts as paused.
	 */
	public static boolean is_paused(){
		MainActivity activity = MainActivity.me;
		if(activity==null)return true;
		return activity.paused;
	}
	
	public void call_add_non_onvif_cam(final Context context, final Handler handler){
		handler.post(new Runnable(){
			@Override
			public void run() {
				do_call_add_non_onvif_cam(context, handler);
			}
		});
	}
	
	/**
	 * Builds the add-camera dialog prefilled with the last saved input. Connecting runs
	 * connect_non_onvif_cam, and closing clears CallDialogClass.add_camera_dialog so the static
	 * does not keep the old dialog.
	 */
	private void do_call_add_non_onvif_cam(final Context context, final Handler handler){
		String title = MU2.s(context, R.string.add_non_onvif_cam);
		String bt1 = MU2.s(context, R.string.connect_the_camera);
		String bt2 = MU2.s(this, R.string.Detect_IP_address);
		String comment = MU2.s(context, R.string.smart_connect_info);
		
		Runnable runn_empty = new Runnable(){
			@Override
			public void run() {
			}
		};
		Runnable runn_connect = new Runnable(){
			@Override
			public void run() {
				connect_non_onvif_cam(context, handler);
			}
		};
		Runnable runn_close = new Runnable(){
			@Override
			public void run() {
				CallDialogClass.add_camera_dialog = null;
			}
		};
		
		String initial_text = V2.old_Result_EditText;
		if(MU2.S_empty(initial_text)){
			String ip_prefix = NetworkFinder.ip_prefix;
		}
		
		CallDialogClass.add_camera_dialog = new CallDialogClass(context, title, handler, runn_connect, runn_close, comment, bt1, null, bt2, null,
				runn_close, android.R.drawable.presence_video_away, runn_empty, R.layout.my_common_dialog_add_ipcam, initial_text);
	}
	
	public CallDialogClass show_waiting_finish_connec_camera(Context context){
		String title = MU2.s(context, R.string.connecting);
		// The wait text names a 2 to N second range: with
		// V2.Max_time_connect_to_all_avail_streams_sec at 20 it reads "2-20 seconds".
		String comment = MU2.s(context, R.string.s_waite) + " 2-" + V2.Max_time_connect_to_all_avail_streams_sec + " "
				+ MU2.s(context, R.string.seconds) + ".\n";
		return new CallDialogClass(context, title, mHandler, null, null, comment, null, null, null, null, null, -1, null,
				R.layout.my_common_dialog_progress, null);
	}
	
	/**
	 * Turns the dialog text into an RTSP URL. Scheme prefixes are stripped, the text is decoded
	 * into address and path, and the result is saved for next time. A bad decode or empty address
	 * opens the help page; otherwise aclass starts the camera.
	 */
	public void connect_non_onvif_cam(Context context, Handler handler){
		String text;
		String address, path, url;
		CallDialogClass.String2Class sc;
		
		text = CallDialogClass.Result_EditText;
		if(text!=null){
			try {
				text = text.replaceAll("rtsp://", "");
				text = text.replaceAll("rtsp:/", "");
				text = text.replaceAll("http://", "");
				text = text.replaceAll("http:/", "");
			} catch (Exception e) {
				err=0;
			}
		}
		
		try {
			sc = CallDialogClass.String2Class.decode(text);
			if(sc.bad_result){
				MySettingsActivity.show_help_html(context, MySettingsActivity.seller(MU2.s(context, R.string.add_non_onvif_cam_htm)));
				return;
			}
			address = MU2.replace_char(false, MU2.replace_char(true, MU2.replace_char(true, sc.s1, '/', ""), '/', ""), '/', "");
			path = MU2.replace_char(false,
					MU2.replace_char(false, MU2.replace_char(true, MU2.replace_char(true, sc.s2, '/', ""), '/', ""), '/', ""), '/', "");
			
			V2.old_Result_EditText = address + CallDialogClass.SEPAR_SYMBOL + path;
			ReadIni.Save_str_preferences(null, MU2.s(this, R.string.old_Result_EditText_KEY), V2.old_Result_EditText);
			
			if(MU2.S_empty(address)){
				MySettingsActivity.show_help_html(context, MySettingsActivity.seller(MU2.s(context, R.string.add_non_onvif_cam_htm)));
				return;
			}
			
			url = "rtsp://" + address + ((path.equalsIgnoreCase("")==false && path.startsWith(":")==false) ? "/" : "") + path;
			// Both abort flags are cleared so the new connection is not treated as cancelled by an
			// earlier dialog.
			V2.dialog_aborted = false;
			V2.camera_smart_connect_dialog_aborted = false;
			aclass.start_non_onvif_camera(context, handler, url, 1);
		} catch (Exception e) {
			err=0;
		}
	}
	
	/**
	 * After 120 ms the purchase screen is shown unless zapret_show_app_rate returns true.
	 */
	public void check_pai(){
		Runnable runn = new Runnable(){
			@Override
			public void run() {
				if(MySettingsActivity.zapret_show_app_rate()==false){
					Show_to_buy_app(MainActivity.this, -1);
				}
			}
		};
		mHandler.postDelayed(runn, 120);
	}
	
	public static boolean cams_exist(){
		return AlClass.amount_ip_cams()>0;
	}
	
	public void call_add_phone_cam(){
		// Without phone cameras the toggle is refused. Otherwise use_android_camera flips, is
		// saved under the literal key, and every page is rebuilt after 20 via aclass.
		if(AndroidCameraClass.amount_phone_cams(this)==0)return;
		V2.use_android_camera ^= true;
		ReadIni.Save_bool_pref(null, "Smartphone camera", V2.use_android_camera);
		AlClass.counter_all_probes = 1;
		aclass.Refresh_all_pages_after_add_del_cams(mHandler, 20);
	}
	
	public void on_click_im_face(int cam_index){
		if(cam_index==-1)cam_index = AlClass.cur_position;
		NCamera Cam = aclass.get_NewCamera(cam_index);
		if(Cam==null)return;
		// 1 - x flips between 0 and 1, so repeated taps alternate the front/back index.
		V2.cur_index_camera = 1 - V2.cur_index_camera;
		ReadIni.Save_int_pref(null, MU2.s(this, R.string.Android_camera_list), V2.cur_index_camera);
		set_controls_im_face(cam_index);
		Cam.change_android_camera(false);
	}
	
	public void show_support(){
		String title = MU2.s(this, R.string.Support);
		int pa_code = is_pa_ap()? 1 : 0;
		MySettingsActivity.display_info(this, title, mHandler, null, null, null, pa_code);
	}
	
	public static boolean is_pa_ap(){
		return MU2.IsPA();
	}
	
	public void call_SettingsActivity(){
		MU2.Call_activity(this, MySettingsActivity.class, null);
	}
	
	public void on_setup_menu(View anchor_view, Context context, Handler handler){
		new PopMenuMainMenu(this, anchor_view);
	}
	
	/**
	 * Clears only the five hiding flags and keeps every other system-UI bit.
	 */
	public void showSystemUI(Window window){
		try {
			View decorView = (window==null? getWindow() : window).getDecorView();
			decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
					& ~View.SYSTEM_UI_FLAG_LOW_PROFILE
					& ~View.SYSTEM_UI_FLAG_FULLSCREEN
					& ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					& ~View.SYSTEM_UI_FLAG_IMMERSIVE
					& ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Adds the five hiding flags and keeps every other system-UI bit.
	 */
	public void hideSystemUI(Window window){
		try {
			View decorView = (window==null? getWindow() : window).getDecorView();
			decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
					| View.SYSTEM_UI_FLAG_LOW_PROFILE
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_IMMERSIVE
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		} catch (Exception e) {
		}
	}
	
	public void show_saturation(){
		String bt1 = MU2.s(this, R.string.RESET);
		String bt2 = MU2.s(this, R.string.OK);
		String bt3 = CallDialogClass.ZAPRET_ABORT_DIALOG_SYMBOL;
		final MainActivity context = this;
		Runnable runn = new Runnable(){
			@Override
			public void run() {
				// Reset runs only from the dialog's button; ZAPRET_ABORT_DIALOG_SYMBOL is passed
				// as the third button label.
				My_SaturationClass.reset_satur_brit_hue_all(context);
			}
		};
		new CallDialogClass(this, null, mHandler, runn, null, null, bt1, bt2, bt3, null, null, -1, null,
				R.layout.my_common_dialog_saturation, null);
	}
	
	public static void show_adv(int code, Runnable runnable){
		// Runs the Runnable at once on the caller's thread; the code argument does not change the
		// result.
		if(runnable!=null)runnable.run();
	}
	
	public static void Show_to_buy_app(final Context context, int code){
		show_adv(code, new Runnable(){
			@Override
			public void run() {
				new PayScr(context);
			}
		});
	}
	
	/**
	 * Uses by_button true so on_start_stop_videorecord takes its stop branch for the current
	 * camera while it is writing.
	 */
	private void stop_record_IfCan(){
		try {
			int cur_cam_index = AlClass.cur_position;
			NCamera Cam = aclass.get_NewCamera(cur_cam_index);
			if(Cam!=null && Cam.now_writing){
				on_start_stop_videorecord(cur_cam_index, true, -1);
			}
		} catch (Exception e) {
		}
	}
	
	private void check_need_resume(){
		Runnable runn = new Runnable(){
			@Override
			public void run() {
			}
		};
		try {
			// The rating request appears only when MU2.IsPA() is false, no review was shown yet
			// and camera 0's time has reached the minimum.
			if(MU2.IsPA()==false && V2.flag_show_review_goog_market==false
					&& V2.camera_0_duration_sec >= V2.MIN_camera_usb_duration_sec_TO_SHOW_RATE){
				MySettingsActivity.request_review_url(this, mHandler, runn);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Tab text is blue with cameras and black without. Full-screen mode collapses the strip.
	 * Otherwise it gets its measured or default height, with 13 dp text when at least one camera
	 * is shown in landscape and 15 dp otherwise.
	 */
	private void set_controls(){
		int how_many = AlClass.How_many_all_cameras();
		boolean yes_fullscreen = check_use_fullscreen();
		
		if(pagerTabStrip!=null){
			pagerTabStrip.setTextColor(how_many!=0? Color.BLUE : Color.BLACK);
			if(yes_fullscreen){
				set_HEIGHT_pagerTabStrip(yes_fullscreen, false);
			}else{
				boolean it_landscape = how_many>=1 && V2.landscape;
				float text_size = it_landscape? 13.0f : 15.0f;
				set_HEIGHT_pagerTabStrip(yes_fullscreen, it_landscape);
				pagerTabStrip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, text_size);
			}
		}
	}
	
	// запомнить высоту строки с названием страницы (в dp)
	private void get_controls_size(){
		// Measures only in landscape and only until a value is stored. A read of 0 before layout
		// leaves it at 0, so the next start_app tries again.
		if(MAX_height_of_pagerTabStrip!=0)return;
		if(V2.landscape==false)return;
		Runnable runn = new Runnable(){
			@Override
			public void run() {
				if(pagerTabStrip!=null){
					int height = pagerTabStrip.getHeight();
					MAX_height_of_pagerTabStrip = pix2dip(height);
				}
			}
		};
		mHandler.postDelayed(runn, 0);
	}
	
	/**
	 * Pixels to dp with rounding: 88 px at density 2.75 gives 32. Errors give 0.
	 */
	private int pix2dip(float pixels){
		int result = 0;
		try {
			result = (int) (pixels / getResources().getDisplayMetrics().density + 0.5f);
		} catch (Exception e) {
		}
		return result;
	}
	
	private void get_display_size(){
		int width = 0;
		int height;
		try {
			height = getWindowManager().getDefaultDisplay().getHeight();
			width = getWindowManager().getDefaultDisplay().getWidth();
		} catch (Exception e) {
			height = 0;
		}
		// A failed query gives width 0 and height 0, which counts as portrait.
		V2.landscape = width>height;
	}
	
	public void setOffscreenPageLimit(int limit){
		// Any value below 6, including -1, becomes 6; 10 stays 10.
		if(limit<0 || limit<6)limit = 6;
		try {
			if(mViewPager!=null)mViewPager.setOffscreenPageLimit(limit);
		} catch (Exception e) {
		}
	}
	
	public void Show_toast(String s, int code){
		toastClass.My_show_toast(s, code, null, this);
	}
	
	private void exec_call_Miracast(){
		// Nothing happens when AlClassUtils.Check_no_wifi returns true. When no activity handles
		// the cast-settings intent, an error toast is shown.
		if(AlClassUtils.Check_no_wifi(this, mHandler, true))return;
		try {
			startActivity(new Intent("android.settings.CAST_SETTINGS"));
		} catch (Exception e) {
			Show_toast(MU2.s(this, R.string.Screen_mirroring_error), 0);
		}
	}
	
	/**
	 * Shows a dialog whose connect button runs exec_call_Miracast.
	 */
	public void call_Miracast(){
		String title = MU2.s(this, R.string.Screen_mirroring);
		String comment = MU2.s(this, R.string.Screen_mirroring_comm);
		String bt1 = MU2.s(this, R.string.connect_to_tv);
		Runnable runn = new Runnable(){
			@Override
			public void run() {
				exec_call_Miracast();
			}
		};
		new CallDialogClass(this, title, mHandler, runn, null, comment, bt1, null, null, null, null, R.drawable.miror82, null,
				R.layout.my_common_dialog_base, null);
	}
	
	@Override
	public void onConfigurationChanged(Configuration configuration){
		super.onConfigurationChanged(configuration);
		// Orientation changes reload the layout on the next message; start_app then reuses the
		// existing aclass instead of recreating cameras.
		load_layout(0);
	}
	
	/**
	 * Refreshes the current page's icon and seek bar after the sharpness setting changes
	 * elsewhere; -1 as media index keeps the non-USB seek bar hidden.
	 */
	public void after_click_enable_logar_image(){
		int cur_cam_index = AlClass.cur_position;
		try {
			set_image_louder(MyPlaceholderFragment.my_cam_texture.get(cur_cam_index).image_louder, cur_cam_index, true);
			set_controls_my_louder_seek(-1, cur_cam_index);
		} catch (Exception e) {
		}
	}
	
	public void show_RecyclerViewCenter(){
		RecyclerViewCenter recyclerViewCenter = MyPlaceholderFragment.recyclerViewCenter;
		if(recyclerViewCenter==null)return;
		// Flips the panel between shown and hidden from its yes_visual_now state, passing 0.
		recyclerViewCenter.setvisual(!recyclerViewCenter.yes_visual_now, 0);
	}
	
	
	private void show_mess(String s){
	}


	private void  create_widget_IfCan(){
	}
	
	
}
