package am.am.archive;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Plays an animation resource on a view, restarting it while the view is VISIBLE. duration_ms -1
 * repeats until abort(); a positive value stops after that many ms and then posts after_runn.
 */
public class AnimateClass {
	Context context;
	int anim_res;
	Runnable after_runn;
	long duration_ms;
	View view = null;
	boolean aborted = false;
	final Handler mHandler = new Handler(Looper.getMainLooper());

	// A repeat needs the view still on screen: one taken off the window counts as hidden.
	final Runnable restart_runn = new Runnable() {
		public void run() {
			if (view.isShown()) start_anim();
		}
	};

	final Runnable timeout_runn = new Runnable() {
		public void run() {
			abort();
			if (after_runn != null) mHandler.post(after_runn);
		}
	};

	public AnimateClass(Context context, int anim_res, Runnable after_runn, long duration_ms) {
		this.context = context;
		this.anim_res = anim_res;
		this.after_runn = after_runn;
		this.duration_ms = duration_ms;
	}

	public void make_anim_ifNeed(View v) {
		if (v == null || context == null) return;
		view = v;
		start_anim();
		if (duration_ms > 0) mHandler.postDelayed(timeout_runn, duration_ms);
	}

	void start_anim() {
		if (aborted || view.getVisibility() != View.VISIBLE) return;
		Animation an = AnimationUtils.loadAnimation(context, anim_res);
		an.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) { }
			public void onAnimationRepeat(Animation animation) { }
			public void onAnimationEnd(Animation animation) {
				if (!aborted) mHandler.post(restart_runn);
			}
		});
		view.startAnimation(an);
	}

	public void abort() {
		aborted = true;
		mHandler.removeCallbacks(restart_runn);
		mHandler.removeCallbacks(timeout_runn);
		if (view != null) view.clearAnimation();
	}
}
