/*
 * Plays the video files listed by App_MyFiles in a TextureView through a MediaPlayer, with
 * play/pause, previous/next, a seek bar and controls that hide themselves after a delay. Playback
 * starts when the texture surface becomes available: start_mp4_palyer builds a player for the path
 * at App_MyFiles.selected_list_index and prepares it asynchronously, and the prepared callback
 * posts on_Prepared to mHandler. on_Prepared reads duration and frame size, fits the view, starts
 * playback, restores the saved position and play state, and schedules after_start_runn. While
 * playing, a Timer posts update_progress_bar_runn every Timer_Interval_ms. now_play and
 * old_now_play together decide whether stop_or_play really changes state.
 */
package am.amz.archivez;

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
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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

import za.za.maincore.MU2;
import za.za.maincore.MainActivity;
import za.za.maincore.MainToastClass;
import za.za.maincore.Utils;
import za.za.maincore.V2;

/**
 * The static field me holds the live instance so that static helpers such as is_paused can reach
 * it; onDestroy sets it back to null.
 */
public class App_Play extends Activity {
	ImageView im_menu, im_menu2, im_basket, im_next_file, im_prev_file,
			im_play;
	TextureView player_view;
	RelativeLayout Layout_player, layout_player_view, layout_mediacontrol,
			all_layout_player_view;
	RelativeLayout id_layout_no_files, id_layout_file, id_layout_title;
	TextView the_file_path;
	ListView id_ListView;
	Button id_Max;

	/**
	 * Set by update_controls from the position of App_MyFiles.selected_list_index in the list;
	 * do_after_deleted_file reads them to choose the neighbouring file.
	 */
	boolean can_visible_NEXT, can_visible_PREV;
	///////////////////////////////////////////////////////////////////////////////////
	static int DURATION_VIEW_PLAYER_AFTER_START_ms = 2905; // msec
	static boolean SORT_BY_DATE = true;
	MediaPlayer mediaPlayer = null;
	/**
	 * Media length in ms, read in on_Prepared; seek percentages are converted against it, so 60000
	 * ms at progress 25 gives 15000 ms.
	 */
	long all_duration = 0;
	int FRAME_WIDTH, FRAME_HEIGHT;
	/**
	 * Reset to 0 on a fresh start in onCreate; file navigation itself moves
	 * App_MyFiles.selected_list_index.
	 */
	public static int selected_list_index = 0;
	/**
	 * Position in ms and play state (1 playing, 0 paused) that on_Prepared applies to a new
	 * player; they come from saved state and are zeroed when a different file is chosen.
	 */
	int last_cur_frame = 0, last_now_play = 1;
	///////////////////////////////////////////////////////////////////////////////////
	int Timer_Interval_ms = 20 * 5 + 5; // msec
	boolean yes_first_started = false, landscape_file, landscape_screen, paused;
	/**
	 * now_play is the requested state (1 play, 0 pause) and old_now_play the last state applied,
	 * so do_play and do_stop do nothing when the two match; show_player 1 means the controls are
	 * shown.
	 */
	int now_play = 1, old_now_play = 0, POINTER_DOWN = 0, show_player = 0;
	List<Adapter_File_Info_Class> file_list;
	/**
	 * Created with the activity on the main thread; timer ticks, prepared callbacks and delete
	 * callbacks are posted through it so they touch views on that thread.
	 */
	final Handler mHandler = new Handler();
	SeekBar my_seek;
	Timer my_timer;
	////////////////////////////////////////////////////////////////////////////////////
	MainToastClass toastClass;
	static int err;
	static String s_err;
	public static App_Play me = null;

	////////////////////////////////////////////////////////////////////////////////////
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		int the_pos = 0;
		try {
			if( mediaPlayer != null )
				the_pos = mediaPlayer.getCurrentPosition();
			savedInstanceState.putInt(getString(R.string.getCurrentPosition),
					the_pos);
			savedInstanceState.putInt(getString(R.string.getPlayState),
					now_play);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// A missing key falls back to starting at 0 and playing.
		try {
			if (savedInstanceState
					.containsKey(getString(R.string.getCurrentPosition)))
				last_cur_frame = savedInstanceState
						.getInt(getString(R.string.getCurrentPosition));
			else
				last_cur_frame = 0;
			if (savedInstanceState
					.containsKey(getString(R.string.getPlayState)))
				last_now_play = savedInstanceState
						.getInt(getString(R.string.getPlayState));
			else
				last_now_play = 1;
		} catch (Exception e) {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		me = this;
		///////////////////////////////////////////////
		toastClass = new MainToastClass();
		///////////////////////////////////////////////
		yes_first_started = (savedInstanceState == null);
		if (yes_first_started) {
			selected_list_index = 0;
			set_zero_last_cur_frame();
		}
		setContentView(R.layout.play_main);

		// If the overlay cannot be added, setup stops here and no listeners are attached.
		if (!App_MyFiles.add_overlay(this, R.layout.overlay_play))
			return;

		// Both fields refer to the same view: layout_player_view gets the border drawable, and
		// all_layout_player_view is measured in check_adapt_player_view.
		layout_player_view = (RelativeLayout) findViewById(R.id.layout_player_view);
		all_layout_player_view = (RelativeLayout) findViewById(R.id.layout_player_view);

		im_menu = (ImageView) findViewById(R.id.im_menu);
		if (im_menu != null)
			im_menu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new DisplayPopMenu4Archive_Player(App_Play.this,
							App_Play.this, v, 2);
				}
			});
		im_menu2 = (ImageView) findViewById(R.id.im_menu2);
		if (im_menu2 != null)
			im_menu2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new DisplayPopMenu4Archive_Player(App_Play.this,
							App_Play.this, v, 2);
				}
			});
		Layout_player = (RelativeLayout) findViewById(R.id.Lay_player);
		layout_mediacontrol = (RelativeLayout) findViewById(R.id.layout_mediacontrol);
		// The controls stay hidden until on_Prepared sets show_player to 1.
		if (Layout_player != null)
			Layout_player.setVisibility(View.INVISIBLE);
		if (layout_mediacontrol != null)
			layout_mediacontrol.setVisibility(View.INVISIBLE);

		my_seek = (SeekBar) findViewById(R.id.my_seek);
		id_Max = (Button) findViewById(R.id.butt_Max);

		im_next_file = (ImageView) findViewById(R.id.im_next);
		if (im_next_file != null)
			im_next_file.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancels the pending auto-hide and clears the restore values, so the next or
					// previous file starts from 0 and plays.
					reset_after_start();
					set_zero_last_cur_frame();
					goto_next_file(1);
					///////////////////////////////////////////////
					Vibrate(App_Play.this, 90);
					///////////////////////////////////////////////
				}
			});
		im_prev_file = (ImageView) findViewById(R.id.im_prev);
		if (im_prev_file != null)
			im_prev_file.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					reset_after_start();
					set_zero_last_cur_frame();
					goto_next_file(-1);
					///////////////////////////////////////////////
					Vibrate(App_Play.this, 90);
					///////////////////////////////////////////////
				}
			});
		///////////////////////////////////////////////
		im_play = (ImageView) findViewById(R.id.im_play);
		if (im_play != null)
			im_play.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					reset_after_start();
					// Flips between 1 and 0.
					now_play = (1 - now_play);
					stop_or_play(now_play);
				}
			});
		///////////////////////////////////////////////
		player_view = (TextureView) findViewById(R.id.player_view);
		if (player_view != null)
			player_view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					reset_after_start();
					// Returning false from this listener leaves the event to any further handling
					// of the view.
					return on_Touch_player_view(v, event);
				}
			});
		///////////////////////////////////////////////
		if (my_seek != null)
			my_seek.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					reset_after_start();
					// This listener runs before the SeekBar's own onTouchEvent, so the progress
					// read in my_seek_Change is the value left by the previous event.
					return on_Touch_my_seek(v, event);
				}
			});
		///////////////////////////////////////////////////////
		player_view.setSurfaceTextureListener(On_SurfaceTexture_Listener);
		///////////////////////////////////////////////
		update_controls();
		///////////////////////////////////////////////////////
	}

	@Override
	public void onDestroy() {
		me = null;
		// Stops the timer before the player is released, so no more progress updates are queued.
		timer_startstop(false);
		free_mediaPlayer();
		//////////////////////////////////
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// Read by the static is_paused.
		paused = true;
		//////////////////////////////////
		super.onPause();
	}

	@Override
	public void onResume() {
		paused = false;
		//////////////////////////////////
		super.onResume();
	}

	private void set_zero_last_cur_frame() {
		// 1 means the next prepared file starts playing, from position 0.
		last_now_play = 1;
		last_cur_frame = 0;
	}

	private boolean on_Touch_my_seek(View ch, MotionEvent event) {
		// Only a press or a drag triggers a seek; a release and other actions are ignored.
		int action = event.getAction(), what_action = action & MotionEvent.ACTION_MASK;
		if( what_action != MotionEvent.ACTION_DOWN && 
				what_action != MotionEvent.ACTION_MOVE )
			return false;
		//////////////////////////////////////////////////////
		my_seek_Change();
		return false;
	}
	
	private boolean on_Touch_player_view(View ch, MotionEvent event) {
		int action = event.getAction(), mask = action & MotionEvent.ACTION_MASK;
		// Each press on the video switches the controls between shown and hidden.
		if (mask == MotionEvent.ACTION_DOWN) {
			show_player = 1 - show_player;
			show_or_hidden_player(show_player);
		}
		return false;
	}

	private void my_seek_Change() {
		// Treats progress as a percentage of all_duration: with 200000 ms and progress 30, the
		// seek goes to 60000 ms and the label shows 60 seconds.
		int new_val = my_seek.getProgress();
		int the_duration = (int) (all_duration * new_val / 100);
		///////////////////////////////////////////////////////
		show_cur_sec(the_duration);
		///////////////////////////////////////////////////////
		if (mediaPlayer != null)
			mediaPlayer.seekTo(the_duration);
	}

	/**
	 * Deletion is done by App_MyFiles.me for App_MyFiles.selected_list_index; runn_ok runs
	 * afterwards, and nothing happens when that activity is not alive.
	 */
	public void show_delete_file() {
		if (App_MyFiles.me == null)
			return;
		final App_Play the_me = this;
		Runnable runn_ok = new Runnable() {
			@Override
			public void run() {
				the_me.after_deleted_file();
			}
		};
		App_MyFiles.me.show_delete_files(this, mHandler,
				App_MyFiles.selected_list_index, runn_ok);
	}

	/**
	 * Posts the follow-up through mHandler, so do_after_deleted_file runs as its own message on
	 * the handler's thread and not inside the deletion callback.
	 */
	private void after_deleted_file() {
		final App_Play the_me = this;
		Runnable new_runn = new Runnable() {
			@Override
			public void run() {
				the_me.do_after_deleted_file();
			}
		};
		mHandler.post(new_runn);
	}

	/**
	 * Recomputes the neighbours for the current index: with 2 files left and index 1, NEXT is
	 * false (2 < 2 fails) and PREV is true, so the index moves to 0. If there is no neighbour, the
	 * activity finishes.
	 */
	private void do_after_deleted_file() {
		reset_after_start();
		set_zero_last_cur_frame();
		update_controls();
		if (can_visible_NEXT == false && can_visible_PREV == false) {
			finish();
		} else {
			if (can_visible_NEXT)
				App_MyFiles.selected_list_index++;
			else
				App_MyFiles.selected_list_index--;
		}
		///////////////////////////////////////////////
		start_mp4_palyer();
	}

	public static String get_full_path() {
		return App_MyFiles.get_full_path(App_MyFiles.selected_list_index);
	}

	private String get_date_of_file() {
		return App_MyFiles.get_title_of_file_in_list(App_MyFiles.selected_list_index);
	}

	/**
	 * Shows the file's title as a toast, reapplies the current visibility of the controls, and
	 * shows the arrows only where a neighbour exists: at index 0 of 3, next is shown and previous
	 * is hidden.
	 */
	private void update_controls() {
		String s_date = get_date_of_file();
		SHOW( s_date );
		//////////////////////////////////////////////////////////
		show_or_hidden_player(show_player);
		//////////////////////////////////////////////////////////
		int cn_file_list = App_MyFiles.get_cn_file_list();
		can_visible_NEXT = ((App_MyFiles.selected_list_index + 1) < cn_file_list);
		if (im_next_file != null)
			im_next_file.setVisibility(MU2
					.get_visibility_from_bool(can_visible_NEXT));

		can_visible_PREV = ((App_MyFiles.selected_list_index - 1) >= 0);
		if (im_prev_file != null)
			im_prev_file.setVisibility(MU2
					.get_visibility_from_bool(can_visible_PREV));
	}

	/**
	 * 1 plays and sets the stop icon; any other value pauses and sets the play icon. The icon is
	 * set even when the state was already applied.
	 */
	public void stop_or_play(int is_play) {
		try {
			int new_res_id = -1;
			if (is_play == 1) {
				do_play();
				new_res_id = R.drawable.stop_80_icon;
			} else {
				do_stop();
				new_res_id = R.drawable.play_53_icon;
			}
			if (new_res_id != -1 && im_play != null) {
				im_play.setImageDrawable(this.getResources().getDrawable(
						new_res_id));
			}
		} catch (Exception e) {
			err = 0;
		}
	}

	private boolean do_play() {
		// Matching states mean the request is already in effect, so the timer is not restarted.
		if (now_play == old_now_play)
			return false;
		old_now_play = now_play;
		timer_startstop(true);
		if (mediaPlayer != null)
			mediaPlayer.start();
		return true;
	}

	private boolean do_stop() {
		// Same guard as in do_play, so a repeated pause neither cancels the timer twice nor pauses
		// the player again.
		if (now_play == old_now_play) {
			err = 0;
			return false;
		}
		old_now_play = now_play;
		timer_startstop(false);
		if (mediaPlayer != null)
			mediaPlayer.pause();
		return true;
	}

	private void start_mp4_palyer() {
		try {
			// Any previous player is released first, so at most one player is kept in mediaPlayer.
			free_mediaPlayer();
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setLooping(true);
			Uri the_src = Uri.parse(get_full_path());
			mediaPlayer.setDataSource(this, the_src);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			/////////////////////////////////////////////////
			SurfaceTexture texture = player_view.getSurfaceTexture();
			Surface surface = new Surface(texture);
			mediaPlayer.setSurface(surface);
			surface.release();
			mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
			/////////////////////////////////////////////////
			MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					free_mediaPlayer();
				}
			};
			mediaPlayer.setOnCompletionListener(mCompletionListener);
			/////////////////////////////////////////////////
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					final App_Play the_me = App_Play.this;
					Runnable new_runn = new Runnable() {
						@Override
						public void run() {
							the_me.on_Prepared();
						}
					};
					mHandler.post(new_runn);
				}
			});
			/////////////////////////////////////////////////
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			// A failure keeps only the message in s_err; the player is left unprepared and
			// on_Prepared is not reached.
			s_err = e.toString();
			err = 0;
		}
	}

	/**
	 * Stops and releases the player, ignoring exceptions from a player that is not in a stoppable
	 * state, and always leaves mediaPlayer null so other methods see that there is no player.
	 */
	private void free_mediaPlayer() {
		try {
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
			}
		} catch (Exception e) {
		}
		mediaPlayer = null;
	}

	private void on_Prepared() {
		all_duration = mediaPlayer.getDuration();
		FRAME_WIDTH = mediaPlayer.getVideoWidth();
		FRAME_HEIGHT = mediaPlayer.getVideoHeight();
		landscape_file = (FRAME_WIDTH > FRAME_HEIGHT);
		check_adapt_player_view();
		// Setting old_now_play to 0 against now_play 1 makes sure stop_or_play really starts
		// playback and the timer.
		now_play = 1;
		old_now_play = (1 - 1);
		show_player = 1;
		stop_or_play(now_play);
		update_controls();
		///////////////////////////////////////
		reset_after_start();
		try {
			mediaPlayer.seekTo(last_cur_frame);
		} catch (Exception e) {
			err = 0;
		}
		// A restored paused state pauses the player 50 ms later, after it has started and seeked.
		if (last_now_play == 0) {
			Runnable runn = new Runnable() {
				@Override
				public void run() {
					now_play = 0;
					stop_or_play(now_play);
				}
			};
			mHandler.postDelayed(runn, 50);
		}
		mHandler.postDelayed(after_start_runn,
				DURATION_VIEW_PLAYER_AFTER_START_ms);
		// The green border and the title animation mark a newly started file until
		// after_start_runn removes the border.
		set_border(1);// (отобразить)
		//////////////////////////////////////////
		AnimateMainClass an3 = new AnimateMainClass(App_Play.this,
				R.anim.anim_web_fast_x, null, 1100);
		an3.make_anim_ifNeed(the_file_path);
		//////////////////////////////////////////
	}

	/**
	 * Only in a portrait container (width < height) is the view resized and moved to the rectangle
	 * that Utils centres for the frame. The +1 counts both edges, so left 0 and right 1079 give a
	 * width of 1080. In landscape the layout is left as it is.
	 */
	private void check_adapt_player_view() {
		if (all_layout_player_view == null)
			return;
		int WW = all_layout_player_view.getWidth();
		int HH = all_layout_player_view.getHeight();
		int xx = all_layout_player_view.getLeft();
		int yy = all_layout_player_view.getTop();
		boolean is_vertical = (WW < HH);
		if (!is_vertical)
			return;
		Rect rr = Utils.centering_rect_in_surface(FRAME_WIDTH, FRAME_HEIGHT,
				WW, HH, true);
		int WW2 = rr.right - rr.left + 1;
		int HH2 = rr.bottom - rr.top + 1;
		///////////////////////////////////////////////
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				WW2, HH2);
		player_view.setLayoutParams(params);
		xx = rr.left;
		yy = rr.top;
		player_view.setX(xx);
		player_view.setY(yy);
		err = 0;
	}

	/**
	 * Runs DURATION_VIEW_PLAYER_AFTER_START_ms after on_Prepared unless reset_after_start cancels
	 * it first.
	 */
	final Runnable after_start_runn = new Runnable() {
		@Override
		public void run() {
			show_player = 0;
			show_or_hidden_player(show_player);
			////////////////////////
			set_border(0);
		}
	};

	/**
	 * Called on any user interaction: it cancels the pending auto-hide and sets the black border,
	 * and the controls keep their current visibility.
	 */
	private void reset_after_start() {
		mHandler.removeCallbacks(after_start_runn);
		set_border(0);
	}
	
	/**
	 * With 1, the player layout, the media controls and the title are shown and the menu icon is
	 * hidden; with 0, the reverse.
	 */
	private void show_or_hidden_player(int show) {
		boolean visible = (show == 1);
		MU2.set_visi(Layout_player, visible);
		MU2.set_visi(layout_mediacontrol, visible);
		///////////////////////////////////////////////
		MU2.set_visi(id_layout_title, visible);
		MU2.set_visi(im_menu, !visible);
	}

	/**
	 * Only availability is handled. Returning true from onSurfaceTextureDestroyed lets the
	 * TextureView release the SurfaceTexture itself.
	 */
	private TextureView.SurfaceTextureListener On_SurfaceTexture_Listener = new TextureView.SurfaceTextureListener() {
		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surface,
				int width, int height) {
		}

		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
				int height) {
			start_mp4_palyer();
		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
			return true;
		}
	};

	private void timer_startstop(boolean do_start) {
		try {
			// Cancels any running timer first, so only one schedule posts updates; TimerTask runs
			// on the timer's own thread, so it only posts to mHandler.
			if (do_start) {
				if (my_timer != null)
					my_timer.cancel();
				my_timer = new Timer();
				TimerTask tt = new TimerTask() {
					@Override
					public void run() {
						mHandler.post(update_progress_bar_runn);
					}
				};
				my_timer.scheduleAtFixedRate(tt, 0, Timer_Interval_ms);
			} else {
				if (my_timer != null) {
					my_timer.cancel();
					my_timer = null;
				}
			}
		} catch (Exception e) {
		}
	}

	final Runnable update_progress_bar_runn = new Runnable() {
		@Override
		public void run() {
			update_progress_bar();
		}
	};

	/**
	 * Converts the position to a percentage for the seek bar: 45000 ms of 180000 ms gives 25.
	 */
	private void update_progress_bar() {
		if (mediaPlayer == null)
			return;
		//////////////////////////////////
		long current_position = mediaPlayer.getCurrentPosition();
		///////////////////////////////////////////////////////
		show_cur_sec(current_position);
		///////////////////////////////////////////////////////////////
		int new_val = (int) (100 * current_position / all_duration);
		if (my_seek != null)
			my_seek.setProgress(new_val);
	}

	/**
	 * Formats in tenths of a second: 7350 ms gives current 73 and cur_sec 7, shown as 7, V2.DOT,
	 * 3. From 10000 ms (current 100) upward only whole seconds are shown.
	 */
	private void show_cur_sec(long milliseconds) {
		long current = milliseconds / 100; // 100 = 0.1 sec
		int cur_sec = (int) (current / 10); // 10 = 1 sec
		String cur_sec2;
		if (current <= 99)
			cur_sec2 = Integer.toString(cur_sec) + V2.DOT
					+ Integer.toString((int) (current % 10));// 1 = 100 ms
		else
			cur_sec2 = "" + cur_sec;
		// cur_sec2 always holds at least one digit, so the seconds label is always appended.
		if (!cur_sec2.equalsIgnoreCase(""))
			cur_sec2 += V2.PROBEL + MU2.s(App_Play.this, R.string.seconds_shot);
		///////////////////////////////////////////////////////////
		if (id_Max != null) {
			id_Max.setTextColor(Color.BLACK);
			id_Max.setText(cur_sec2);
		}
	}

	/**
	 * Pauses the current file first; an index outside the list leaves it paused and loads nothing.
	 */
	private void goto_next_file(int direction) {
		now_play = 0;
		stop_or_play(now_play);
		int max_lst_index = App_MyFiles.get_cn_file_list();
		int index = App_MyFiles.selected_list_index + direction;
		int is_ok = (index >= 0 && index < max_lst_index) ? 1 : 0;
		if (is_ok == 1) {
			App_MyFiles.selected_list_index = index;
			start_mp4_palyer();
		}
	}

	/**
	 * 1 sets the rect_webed background and shows id_layout_file; any other value sets
	 * rect_webblack and hides it.
	 */
	private void set_border(int is_green) {
		int res_id = (is_green == 1 ? R.drawable.rect_webed : R.drawable.rect_webblack);
		if (layout_player_view != null)
			layout_player_view.setBackgroundDrawable(this.getResources()
					.getDrawable(res_id));
		int visibility = MU2.get_visibility_from_bool(is_green == 1);

		if (id_layout_file != null)
			id_layout_file.setVisibility(visibility);
	}

	/**
	 * A null path falls back to the current file. A URI string is shared as it is, and a plain
	 * path is wrapped by FileProvider under the authority of the package name plus .fileProvider.
	 * Nothing is sent if the package name is null, and exceptions are ignored.
	 */
	public static void Share_file(Activity the_activity, String filepath,
			String title, String type) {
		if (filepath == null)
			filepath = get_full_path();
		if (filepath == null)
			return;
		String filepath2 = ExternalstorageClass
				.convert_from_uri_2_stroka(filepath);
		if (title == null)
			title = MU2.s(the_activity, R.string.Share) + "\n" + filepath2;
		try {
			Intent share = new Intent(Intent.ACTION_SEND);
			Uri photoFile = null;
			if (App_MyFiles.is_uri(filepath2))
				photoFile = Uri.parse(filepath);
			else {
				File ff = new File(filepath2);
				String packet = MU2.Get_packet();
				if (packet == null)
					return;
				photoFile = FileProvider.getUriForFile(the_activity, packet
						+ ".fileProvider", ff);
			}
			share.setType(type);
			share.putExtra(Intent.EXTRA_STREAM, photoFile);
			share.putExtra("output", photoFile);
			share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			the_activity.startActivity(Intent.createChooser(share, title));
		} catch (Exception e) {
		}
	}

	/**
	 * From API 26 a one-shot VibrationEffect at the default amplitude is used; older versions use
	 * the duration-only call, and only for a non-negative duration.
	 */
	public static void Vibrate(Context context, long milliseconds) {
		try {
			Vibrator vibrator = (Vibrator) context
					.getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator != null && Build.VERSION.SDK_INT >= 26)
				vibrator.vibrate(VibrationEffect.createOneShot(milliseconds,
						VibrationEffect.DEFAULT_AMPLITUDE));
			else if (vibrator != null && milliseconds >= 0)
				vibrator.vibrate(milliseconds);
		} catch (Exception e) {
		}
	}

	/**
	 * Reports paused when there is no live instance.
	 */
	public static boolean is_paused() {
		if (me == null)
			return true;
		return me.paused;
	}

	@Override
	public void onBackPressed() {
		// Finishing is left to runn_finish, which is handed to MainActivity.show_adv.
		final App_Play the_me = this;
		Runnable runn_finish = new Runnable() {
			@Override
			public void run() {
				the_me.finish();
			}
		};
		MainActivity.show_adv(0, runn_finish);
	}
	//////////////////////////////////////////////////////////////////////////////////////////
	private void SHOW(String S) {
		try {
			toastClass.My_show_toast(S, 0, im_menu, this);
		} catch (Exception e) {
		}
	}
	//////////////////////////////////////////////////////////////////////////////////////////
}
