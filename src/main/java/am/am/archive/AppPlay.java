/*
 * Full-screen video player for the entry at MyFilesApp.selected_list_index. When the TextureView's
 * surface becomes available, start_mp4_palyer builds a looping MediaPlayer on it and prepares it
 * asynchronously. on_Prepared then runs on the main thread: it sizes the view, starts playback,
 * seeks to the saved position and schedules the controls to hide. A 100 ms Timer keeps the seek
 * bar and time label up to date. Next, previous and delete change the shared index and rebuild the
 * player, and a saved position and play state carry playback across recreation.
 */
package am.am.archive;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.peltanex.usby4.R;

import za.za.core.MU;
import za.za.core.MainActivity;
import za.za.core.Utils;
import za.za.core.V;

import zov.zov.adv.ADIronS;

public class AppPlay extends Activity{
	/**
	 * Created on the main thread during construction, so everything posted here (prepared
	 * callback, timer ticks, delayed stop, auto-hide) runs on the UI thread.
	 */
	final Handler mHandler = new Handler();
	/**
	 * Set in onCreate and cleared in onDestroy; is_paused reads it to report on the live instance.
	 */
	public static AppPlay me;
    
	TextView the_file_path;
	TextureView player_view;
	ImageView im_play;
	ImageView im_next_file;
	ImageView im_prev_file;
	ImageView im_basket;
    SeekBar my_seek;
    boolean landscape_file;
    boolean landscape_screen;
    Button id_Max;
    LinearLayout Layout_player;
	RelativeLayout layout_player_view;
	RelativeLayout all_layout_player_view;
	RelativeLayout id_layout_title;
	RelativeLayout id_layout_file;
	RelativeLayout id_layout_no_files;
	ListView id_ListView;
	List <MyFilesApp.File_Info_Class>file_list;

	int FRAME_WIDTH;
	int FRAME_HEIGHT;
	int Timer_Interval_ms=100;
	/**
	 * Delay after preparation before after_start_runn hides the controls and border, unless a
	 * touch cancels it first.
	 */
	int DURATION_VIEW_PLAYER_AFTER_START_ms=2900;
	boolean can_visible_NEXT,can_visible_PREV;
	
	boolean yes_first_started=false;
	public static int selected_list_index=0;
	
	/**
	 * 1 means playing and 0 stopped; old_now_play holds the last state actually applied, so
	 * do_play and do_stop act only on a change.
	 */
	int now_play=1;
	int old_now_play=0;
	final int 
    NOW_PLAY=1,
    NOW_STOP=0;
	
	int POINTER_DOWN=0;
    
	/**
	 * 1 shows the control bar and title, 0 hides them; each touch on the video flips it.
	 */
	int show_player=0;
    MediaPlayer mediaPlayer = null;
    Surface playerSurface = null;
    Timer my_timer;
    /**
     * Length in milliseconds from getDuration; the seek bar's 0–100 progress is mapped against it.
     */
    long all_duration=0;
    static boolean SORT_BY_DATE=true;
    
	static int err;
	static String s_err;
    
    /**
     * Position in ms and play state to apply in on_Prepared; defaults are the start of the file,
     * playing.
     */
    int last_cur_frame=0;
    int last_now_play=now_play;
    
    /**
     * Stores the current position and play flag under keys taken from string resources, so a
     * recreated instance can resume at the same spot.
     */
    @Override
	protected void onSaveInstanceState(Bundle outState) {
		    super.onSaveInstanceState(outState);
		    
		    int cur_frame=0;
		    try{
		        if(mediaPlayer!=null)
		        	cur_frame=mediaPlayer.getCurrentPosition();
			    outState.putInt(getString(R.string.getCurrentPosition), cur_frame);
			    outState.putInt(getString(R.string.getPlayState), now_play);
		    }catch(Exception e){}
    }    

	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate, so a saved bundle overrides the defaults; a missing key falls back
        // to position 0 and playing.
        super.onRestoreInstanceState(savedInstanceState);
        
        try{
              if(savedInstanceState.containsKey(getString(R.string.getCurrentPosition))) last_cur_frame = savedInstanceState.getInt(getString(R.string.getCurrentPosition));
              else last_cur_frame=0;

              if(savedInstanceState.containsKey(getString(R.string.getPlayState))) last_now_play = savedInstanceState.getInt(getString(R.string.getPlayState));
              else last_now_play=1;
        }
        catch(Exception e){}
    } 
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		me=this;
		
		// A fresh launch (no bundle) starts at the beginning in the playing state.
		yes_first_started=savedInstanceState==null;
		if(yes_first_started){
			selected_list_index=0;
			set_zero_last_cur_frame();
		}
		
	    try {
	    	// requestWindowFeature has to come before setContentView, which is why it precedes the
	    	// layout.
	    	requestWindowFeature(Window.FEATURE_NO_TITLE);
	    	Window window = this.getWindow();
			if(window!=null)
		    	window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    }catch(Exception e) {}
	    
	    setContentView(R.layout.play);
	    
	    // If the first overlay cannot be added, onCreate stops here: no listeners and no surface
	    // listener are set, so nothing ever plays.
	    if(!MyFilesApp.add_overlay(this, R.layout.ovr_play))
	    	return;
	    MyFilesApp.add_overlay(this, R.layout.ovr_play_menu);
	    
	    id_layout_title=(RelativeLayout)findViewById(R.id.id_layout_title);
	    
	    id_layout_file=(RelativeLayout)findViewById(R.id.id_layout_file);
	    if(id_layout_file!=null)
	    	id_layout_file.setVisibility(View.INVISIBLE);

	    layout_player_view=(RelativeLayout)findViewById(R.id.layout_player_view);
	    // Both fields name the same view; one is used for the border, the other for measuring the
	    // space the video is fitted into.
	    all_layout_player_view=(RelativeLayout)findViewById(R.id.layout_player_view);
	    
	    TextView the_file=(TextView)findViewById(R.id.the_file);	    
	    if(the_file!=null)
	    	the_file.setTextColor(Color.RED);
	    
	    the_file_path=(TextView) findViewById(R.id.the_file_path);
	    if(the_file_path!=null) {
	    	int graw_up=Color.BLACK;
	    	the_file_path.setTextColor(graw_up);
	    }
	    
	    Layout_player=(LinearLayout)findViewById(R.id.Layout_player);
	    if(Layout_player!=null)
	    	Layout_player.setVisibility(View.INVISIBLE);
	    
		my_seek=(SeekBar)findViewById(R.id.my_seek);
		id_Max=(Button)findViewById(R.id.id_Max);
	    
	    im_next_file=(ImageView)findViewById(R.id.im_next_file);
	    if(im_next_file!=null){
		    im_next_file.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cancels the pending auto-hide and clears the saved position, so the next
						// file starts from 0 and plays.
						reset_after_start();
						set_zero_last_cur_frame();
						goto_next_file(1);
						vibrate(AppPlay.this, 60);
					}
				});
	    }
	    
	    ImageView im_share=(ImageView)findViewById(R.id.im_share);
	    if(im_share!=null){
		    im_share.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						share_file(AppPlay.this, null, null, "video/*");
					}
				});
	    }
	    ImageView im_folder=(ImageView)findViewById(R.id.im_folder);
	    if(im_folder!=null){
		    im_folder.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String folder=MyFilesApp.sub_folder_for_camera;
						MyFilesApp.show_folder(AppPlay.this, folder, mHandler);
					}
				});
	    }
	    
	    im_prev_file=(ImageView)findViewById(R.id.im_prev_file);
	    if(im_prev_file!=null) {
		    im_prev_file.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						reset_after_start();
						set_zero_last_cur_frame();
						goto_next_file(-1);
						vibrate(AppPlay.this, 40);
					}
			});
	    }
	    
	    im_play=(ImageView)findViewById(R.id.im_play);
	    if(im_play!=null){
		    im_play.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						reset_after_start();
						// Flips between 1 and 0; stop_or_play then applies the new state and swaps
						// the icon.
						now_play=1-now_play;
						stop_or_play(now_play);
					}
				});
	    }
	    
	    im_basket=(ImageView)findViewById(R.id.im_basket);
	    if(im_basket!=null){
		    im_basket.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						show_delete_file();
					}
				});
	    }
	    
	    player_view=(TextureView)findViewById(R.id.player_view);
	    if(player_view!=null)
	    	player_view.setOnTouchListener(new OnTouchListener() {
	    			@SuppressLint("ClickableViewAccessibility")
					@Override
					public boolean onTouch(View v, MotionEvent event) {
	    				reset_after_start();
	    				return on_Touch_player_view(v, event);
					}
				});

	    if(my_seek!=null)
	    	my_seek.setOnTouchListener(new OnTouchListener() {
	    		@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
	    				reset_after_start();
						return on_Touch_my_seek(v, event);
					}
				});
    	
    	// Playback begins only once the texture exists, because start_mp4_palyer needs its
    	// SurfaceTexture.
    	player_view.setSurfaceTextureListener(On_SurfaceTexture_Listener);
    	
	    update_controls();
	}

    @Override
	public void onDestroy(){
		me=null;
    	// The timer is cancelled before the player is released, so no further progress ticks are
    	// queued for this instance.
    	timer_startstop(false);
    	free_mediaPlayer();
		super.onDestroy();
	}
    
    boolean paused=false;
    boolean paused_playing=false;
    @Override
	public void onPause(){
    	// paused_playing records whether playback was running, so onResume restarts only what
    	// onPause stopped.
    	paused=true;
    	try{
    		if(mediaPlayer!=null&&mediaPlayer.isPlaying()){
    			mediaPlayer.pause();
    			paused_playing=true;
    		}
    	}catch(Exception e){}
    	super.onPause();
    }
	@Override
	public void onResume(){
		paused=false;
		try{
			if(paused_playing){
				paused_playing=false;
				if(mediaPlayer!=null) mediaPlayer.start();
			}
		}catch(Exception e){}
		MainActivity.create_banner_adv(this, mHandler);
		super.onResume();
    }
    
    private void set_zero_last_cur_frame(){
    	last_now_play=1;
		last_cur_frame=0;
    }
    
    /**
     * A touch listener runs before the SeekBar handles the event, so the progress read here
     * reflects the preceding event. Returning false lets the SeekBar still move its thumb.
     */
    private boolean on_Touch_my_seek(View v, MotionEvent event) {
    	int act=(event.getAction()&MotionEvent.ACTION_MASK);
    	switch (act) {
			case MotionEvent.ACTION_DOWN: 
			case MotionEvent.ACTION_MOVE:
				my_seek_Change();
				break;	    							
    	} 
    	return false;
    }

    private boolean on_Touch_player_view(View v, MotionEvent event) {
    	int act=(event.getAction()&MotionEvent.ACTION_MASK);
    	switch (act) {
			case MotionEvent.ACTION_DOWN: 
				// Only ACTION_DOWN counts, so one tap toggles the controls once, whatever moves
				// follow.
				show_player=1-show_player;
				show_or_hidden_player(show_player);
				break;	    							
    	} 
    	return false;
    }
    
    private void my_seek_Change() {
    	int i=my_seek.getProgress();
    	// Example: a 60000 ms clip at progress 25 gives 60000*25/100 = 15000 ms; the product is
    	// computed as long.
    	int frame=(int)(all_duration*i/100);  		
	    show_cur_sec(frame);
	    if(mediaPlayer!=null) mediaPlayer.seekTo(frame);    						    		
    } 

    /**
     * MyFilesApp performs the deletion and then runs do_Deleted, which hands off to
     * after_deleted_file.
     */
    private void show_delete_file(){
    	Runnable do_Deleted=new Runnable(){
        	@Override
			public void run() {
    			after_deleted_file();
			}
        };
        
    	if(MyFilesApp.me!=null)
    		MyFilesApp.me.show_delete_files(this, mHandler, MyFilesApp.selected_list_index, do_Deleted);
    }

    private void after_deleted_file(){    	
    	Runnable do_action=new Runnable(){
        	@Override
			public void run() {
    			do_after_deleted_file();
			}
        };
        // Posting defers the list handling to the main thread, after the deletion code has
        // returned.
        mHandler.post(do_action);                		
    }
    
    /**
     * The list is rescanned already, so the file that followed the deleted one stands at its
     * index; when the deleted file was the last, the index moves to the one before it. With no
     * file left, the activity finishes.
     */
    private void do_after_deleted_file(){
    	reset_after_start();
    	set_zero_last_cur_frame();
    	// Example: three files and index 2 deleted leaves two, 2>=2, so the index becomes 1.
    	// Deleting the only file gives 0>=0, index -1, and the activity finishes.
    	if(MyFilesApp.selected_list_index>=MyFilesApp.get_cn_file_list())
    		MyFilesApp.selected_list_index--;
    	update_controls();
    	if(MyFilesApp.selected_list_index<0){
    		finish();
    		return;
    	}
    	start_mp4_palyer();
    }

    
    /**
     * Path or URI string of the current entry; the player parses it as a Uri and share_file uses
     * it when no path is given.
     */
    public static String get_full_path(){
    	return MyFilesApp.get_full_path(MyFilesApp.selected_list_index);
    }

    private String get_date_of_file(){
    	return MyFilesApp.get_title_of_file_in_list(MyFilesApp.selected_list_index);
    }

    /**
     * Refreshes the title, control visibility and arrows. Example: with 5 files and index 4, next
     * is hidden because 4+1<5 is false, and previous shows because 3>=0.
     */
    private void update_controls(){
    	String s=get_date_of_file();
    	if(the_file_path!=null)
    		the_file_path.setText(s==null ? "" : s);    	
    		
    	show_or_hidden_player(show_player);
    	
   	 	int len=MyFilesApp.get_cn_file_list();
   	 	can_visible_NEXT=MyFilesApp.selected_list_index+1<len;
   	 	if(im_next_file!=null)
   	 		im_next_file.setVisibility(MU.get_visibility_from_bool(can_visible_NEXT));
   	 	
		can_visible_PREV=MyFilesApp.selected_list_index-1>=0;
		if(im_prev_file!=null) 
			im_prev_file.setVisibility(MU.get_visibility_from_bool(can_visible_PREV));
    }
    
	/**
	 * The parameter shadows the field. While playing the icon is stop_84, while stopped play_52;
	 * any exception leaves the icon unchanged.
	 */
	public void stop_or_play(int now_play){
		try{
			int img=-1;
			if(now_play==1){
				do_play();
				img=R.drawable.stop_84;
			}else{
				do_stop();
				img=R.drawable.play_52;  
			}
			if(img!=-1&&im_play!=null) im_play.setImageDrawable(getResources().getDrawable(img));
		}catch (Exception e) {err=0;}
	}

	/**
	 * Returns false and does nothing when the state was already applied; on_Prepared therefore
	 * sets old_now_play to the opposite value before calling stop_or_play.
	 */
	private boolean do_play(){
		if(now_play==old_now_play) return false;
		old_now_play=now_play;
		timer_startstop(true);    		
    	if(mediaPlayer!=null) mediaPlayer.start();
    	return true;
	}
    	
	private boolean do_stop(){
		if(now_play==old_now_play){err=0;return false;}
		old_now_play=now_play;
		timer_startstop(false);
    	if(mediaPlayer!=null) mediaPlayer.pause();
    	return true;
	}
    
	/**
	 * Discards any earlier player and surface, then wires a new player to the TextureView.
	 * prepareAsync returns at once, and on_Prepared continues the setup. An exception is recorded
	 * in s_err and no playback starts.
	 */
	private void start_mp4_palyer(){
		try {
			free_mediaPlayer();
            
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setLooping(true);
            Uri source = Uri.parse(get_full_path());
            mediaPlayer.setDataSource(this, source);
            
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            
            // Reuses the view's current texture; a new Surface wraps it for each player and is
            // released in free_mediaPlayer.
            SurfaceTexture surfaceTexture = player_view.getSurfaceTexture();
            playerSurface = new Surface(surfaceTexture);
            mediaPlayer.setSurface(playerSurface);
            
            int mode=MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT;
            mediaPlayer.setVideoScalingMode(mode);
            
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {      
                @Override
                public void onCompletion(MediaPlayer mp) {
                	// Releasing here nulls mediaPlayer, so later progress ticks return early.
                	free_mediaPlayer();
                }
            });
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {                        
                @Override
                public void onPrepared(MediaPlayer mp) {
					Runnable action=new Runnable() {
						@Override
						public void run() {			
							on_Prepared();
						}
					};
					// The prepared callback is posted so that on_Prepared touches views and fields
					// on the handler's thread.
					mHandler.post(action);                		
                }
            });
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
        	s_err=e.toString();
        	err=0;
        }
	}
    
	/**
	 * Stops and releases the player, then the surface, each in its own try, and always nulls both
	 * fields; with nothing allocated it only clears them.
	 */
	private void free_mediaPlayer(){
		try{
			if(mediaPlayer!=null){
                mediaPlayer.stop();
                mediaPlayer.release();
            }
		}catch(Exception e){}
        mediaPlayer=null;
        try{
        	if(playerSurface!=null) playerSurface.release();
        }catch(Exception e){}
        playerSurface=null;
	}

	
	private void on_Prepared(){
	    all_duration= mediaPlayer.getDuration();
	    
	    FRAME_WIDTH=mediaPlayer.getVideoWidth();
	    FRAME_HEIGHT=mediaPlayer.getVideoHeight();
	    
        // Width greater than height counts as landscape; a square frame counts as portrait.
        landscape_file=FRAME_WIDTH>FRAME_HEIGHT;
    	
        check_adapt_player_view();

    	now_play=NOW_PLAY;
        // Makes old_now_play differ from NOW_PLAY so the next stop_or_play really starts playback
        // instead of returning early.
        old_now_play=1-now_play;
        
        show_player=1;
    	
    	stop_or_play(NOW_PLAY);
    	
    	update_controls();
    	
    	reset_after_start();
    	try{ 
        	// Seeks to the restored position, or 0 after set_zero_last_cur_frame for a new file.
        	mediaPlayer.seekTo(last_cur_frame);
    	}catch(Exception e){err=0;}
    	
    	// A restored stopped state is applied 50 ms later, after the start and the seek above,
    	// leaving the video paused at that frame.
    	if(last_now_play==NOW_STOP){
    		final Runnable action_stop=new Runnable() {
    			@Override
    			public void run() {
    				now_play=NOW_STOP;
    		    	stop_or_play(now_play);
    			}
    		};
    		mHandler.postDelayed(action_stop, 50);     
    	}
    	
    	mHandler.postDelayed(after_start_runn, DURATION_VIEW_PLAYER_AFTER_START_ms);
    	
    	// Red border and visible file label mark the start phase; reset_after_start or
    	// after_start_runn return them to black and hidden.
    	set_border(1);
		new AnimateClass(this, R.anim.animate_web_fast_x, null, 1100).make_anim_ifNeed(the_file_path);
    }
	
	private void check_adapt_player_view() {
        if(all_layout_player_view==null) return;
		
		int frame_width=FRAME_WIDTH;
        int frame_height=FRAME_HEIGHT;
 
        // Container size in pixels; it is 0 if the layout has not been measured yet.
        int surface_width=all_layout_player_view.getWidth();
        int surface_height=all_layout_player_view.getHeight();
        
        int surface_left=all_layout_player_view.getLeft();
        int surface_top=all_layout_player_view.getTop();
        
        // the view is only resized while the container is portrait
        boolean portrait=surface_width<surface_height;
        if(!portrait) return;

	    Rect rect=Utils.centering_rect_in_surface(frame_width, frame_height, surface_width, surface_height, true); 
	    	        
        // Width and height treat both rect edges as inclusive, hence the +1; the view is then
        // placed at the rect's left and top.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(rect.right-rect.left+1, rect.bottom-rect.top+1);
    	
        player_view.setLayoutParams(params);
        player_view.setX(rect.left);
        player_view.setY(rect.top);
        err=0;
    }

	private TextureView.SurfaceTextureListener On_SurfaceTexture_Listener = new TextureView.SurfaceTextureListener() {
		@Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
			start_mp4_palyer();
        }
        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }
        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        	// Returning true lets the TextureView release the SurfaceTexture itself once it is
        	// destroyed.
        	return true;
        }
        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {        
        }
    };

	
	/**
	 * Called on every user action so that auto-hide never fires in the middle of an interaction;
	 * the controls keep their current visibility.
	 */
	private void reset_after_start(){
		mHandler.removeCallbacks(after_start_runn);
		set_border(0);
	}

    final Runnable after_start_runn=new Runnable(){
    	@Override
		public void run() {
    		show_player=0;
    		show_or_hidden_player(show_player);    		
    		set_border(0);
		}
    };
    
	
    private void show_or_hidden_player(int show_player) {
    	int vis=show_player==1 ? View.VISIBLE : View.INVISIBLE;
		if(Layout_player!=null)
    		Layout_player.setVisibility(vis);
		if(id_layout_title!=null)
			id_layout_title.setVisibility(vis);
	}
    
    private void timer_startstop(boolean yes_start){
    	try{
	    	if(yes_start){ 		    		    		
	    		// Cancels any running timer first, so a restart never leaves two timers posting
	    		// ticks.
	    		if(my_timer!=null) my_timer.cancel();
	    		my_timer=new Timer(); 
                my_timer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {                        
                        // TimerTask runs on the Timer's own thread, so it only posts the UI update
                        // to mHandler.
                        mHandler.post(update_progress_bar_runn);
                    }		                    
                }, 0, Timer_Interval_ms);
	    	}else{
				if(my_timer!=null){
		    		my_timer.cancel();
		    		my_timer=null;
				}
	    	}
    	}catch(Exception e){}
    }
    
    
    final Runnable update_progress_bar_runn=new Runnable(){
    	@Override
		public void run() {
    		update_progress_bar();
    	}
    };
    
    private void update_progress_bar(){
    	if(mediaPlayer==null) return;
    	long cur_frame=mediaPlayer.getCurrentPosition();
    	
	    show_cur_sec(cur_frame);
    	
    	// Example: 15000 ms of 60000 gives 25; a zero duration yields 0 instead of dividing by
    	// zero.
    	int i=all_duration!=0 ? (int)(cur_frame*100/all_duration) : 0;
    	if(my_seek!=null) my_seek.setProgress(i);    	
    }

    // below 10 seconds the time is shown with one decimal
    private void show_cur_sec(long cur_frame) {
	    String out_s="";
	    // ss counts tenths of a second. Example: 7350 ms gives ss 73, sec 7, shown as "7" V.DOT
	    // "3"; 12500 ms gives ss 125, shown as "12". An empty result would get no unit appended.
	    long ss=cur_frame/100;
	    int sec=(int)(ss/10);
        String s_frame,s_sec;
        if(ss<=99){
	        int frame=(int)(ss%10);
	        s_sec=Integer.toString(sec);
	        s_frame=Integer.toString(frame);	            
	        out_s=s_sec+V.DOT+s_frame;
	    }else out_s=""+sec;
	    if(! out_s.equalsIgnoreCase("")) out_s+=V.PROBEL + MU.s(this, R.string.seconds_shot);
    	
    	if(id_Max!=null){
	    	id_Max.setTextColor(Color.BLACK);
	    	id_Max.setText(out_s);
    	}
    }

    private void goto_next_file(int inc_file){
    	// The current file is paused first; an index outside 0..len-1 keeps the selection and
    	// starts no new player.
    	now_play=NOW_STOP;
    	stop_or_play(now_play);
 	 	int len=MyFilesApp.get_cn_file_list();
 	 	int new_index=MyFilesApp.selected_list_index+inc_file;
 	 	if(new_index>=0&&new_index<len){
 	 		MyFilesApp.selected_list_index=new_index;
 	 		start_mp4_palyer();
 	 	} 	 
    }
    
	/**
	 * 1 gives a red border and shows the file label; any other value gives a black border and
	 * hides it.
	 */
	private void set_border(int yes_select) {
		int up_down_res=yes_select==1 ? R.drawable.rect_web_red : R.drawable.rect_web_black;
		if(layout_player_view!=null)
			layout_player_view.setBackgroundDrawable(getResources().getDrawable(up_down_res));
		   
		int visibility=MU.get_visibility_from_bool(yes_select==1);
		if(id_layout_file!=null) 
			id_layout_file.setVisibility(visibility);
	}
	
	public static void share_file(Activity activity, String path_before, String title_share, String type_media){
    	// A null path means the current entry. URI strings are passed through as parsed, while
    	// plain file paths go through the FileProvider authority named after the package plus
    	// ".fileProvider".
    	String share_path=Externalstorage.convert_from_uri_2_stroka(path_before==null ? get_full_path() : path_before);

        String title=title_share==null ? MU.s(activity, R.string.Share)+"\n"+share_path : title_share;
		Uri uri;
		try{
			Intent intent=new Intent(Intent.ACTION_SEND);
			if(MyFilesApp.is_uri(share_path)) 
				uri=Uri.parse(path_before==null ? get_full_path() : path_before);
			else{
	        	File photoFile=new File(share_path);
	        	String authorities=activity.getPackageName()+".fileProvider";
	        	uri=FileProvider.getUriForFile(activity, authorities, photoFile);			
			}
			
        	intent.setType(type_media);
	        intent.putExtra(Intent.EXTRA_STREAM, uri);
	        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        // Grants the receiving app read access to the content URI; the chooser shows the
	        // title, and any failure is silently dropped.
	        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	        activity.startActivity(Intent.createChooser(intent, title));
	    }catch(Exception e){}
	}
    
    public static void vibrate(Context context, long ms) {
    	try{
    		Vibrator v=(Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE); 
    		if(v!=null){
                // API 26 and later use a one-shot VibrationEffect at default amplitude; older
                // versions use the legacy call, and only for non-negative durations.
                if(Build.VERSION.SDK_INT>=26)
                	v.vibrate(VibrationEffect.createOneShot(ms, VibrationEffect.DEFAULT_AMPLITUDE));
                else 
                 if(ms>=0)
                	v.vibrate(ms);
    		}
        }catch(Exception e){} 
    }
    
	public static boolean is_paused(){
		// Reports paused when no instance is alive.
		return me==null ? true : me.paused;
	}    
    
    @Override
	public void onBackPressed() {
		Runnable action=new Runnable() {
			@Override
			public void run() {		        
				finish();		        
			}
		};
		// Finishing is handed over as a runnable, so the activity closes only when
		// show_inter_adv_IfCan runs that action.
		MainActivity.show_inter_adv_IfCan(ADIronS.FROM_PLAY, action);
	}
}
