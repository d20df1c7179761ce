/*
 * Shows a short message as a styled Snackbar attached to a given view or to the current camera
 * page's dialog layout. Falls back to a plain toast through MU2.Show_toast when the Snackbar
 * cannot be built.
 */
package za.za.maincore;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import net.peltanex.usby4.R;

public class MainToastClass {


    Activity activity;

    public MainToastClass() {
        this.activity = MainActivity.me;
    }


    /**
     * Empty messages show nothing; a GRAVIGE_IF_USE_TOAST of -1 places the Snackbar top-left, and
     * any other value is used as its gravity and passed on to the toast fallback.
     */
    public void My_show_toast(String msg, int GRAVIGE_IF_USE_TOAST, View parent, Activity mParent) {
        this.activity = mParent;
        if (MU2.S_empty(msg))
            return;

        int cur_position = AlClass.cur_position;



        if (parent == null) {
            try {
                // The fallback parent is the Layout_dialog of the camera at AlClass.cur_position;
                // a failed lookup drops the message, while a null result leads to the long toast.
                parent = MyPlaceholderFragment.my_cam_texture.get(cur_position).Layout_dialog;
            } catch (Exception e) {
                return;
            }
        }

        Snackbar snack = null;
        if (parent != null) {
            try {
                try {
                    snack = Snackbar.make(parent, msg, Snackbar.LENGTH_SHORT);
                    View snackbarView = snack.getView();
                    TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
                    if (textView != null) {
                        textView.setTypeface(Typeface.DEFAULT_BOLD);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
                        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        textView.setTextColor(Color.BLACK);

                    }


                    // A null Snackbar view gives a short toast and returns, skipping the long
                    // toast below.
                    View view = snack.getView();
                    if (view == null) {
                        MU2.Show_toast(this.activity.getApplicationContext(), msg, GRAVIGE_IF_USE_TOAST, "S");
                        return;
                    }

                    // The cast assumes a FrameLayout parent; a different layout class throws, the
                    // inner catch clears snack and the long toast is shown instead.
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();

                    int gravity = Gravity.TOP | Gravity.LEFT;

                    if (GRAVIGE_IF_USE_TOAST != -1)
                        gravity = GRAVIGE_IF_USE_TOAST;

                    params.gravity = gravity;
                    params.width = FrameLayout.LayoutParams.WRAP_CONTENT;
                    params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                    params.setMargins(0, 0, 0, 0);
                    view.setLayoutParams(params);

                    setBackgroundDrawable(this.activity, view, R.drawable.rect_marina);

                    snack.show();
                } catch (Exception e) {
                    snack = null;
                }

            } catch (Exception e) {
                return;
            }

        }

        if (snack == null) {
            try {
                MU2.Show_toast(this.activity.getApplicationContext(), msg, GRAVIGE_IF_USE_TOAST, "L");
            } catch (Exception e) {
            }
        }


    }



    /**
     * Does nothing for resource 0 or a null view, and swallows errors from loading the drawable.
     */
    public static void setBackgroundDrawable(Context mcontext, View v, int pResource) {
        if (pResource != 0 && (v != null)) {
            try {
                v.setBackgroundDrawable(mcontext.getResources().getDrawable(pResource));
            } catch (Exception e) {

            }
        }

    }



}
