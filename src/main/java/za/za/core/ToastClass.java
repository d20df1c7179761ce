/*
 * Shows a short bold message as a Snackbar placed in the dialog layout of the camera page selected
 * by AClass.cur_position. It falls back to MU.Show_toast when that layout is null, when the
 * Snackbar view is missing, or when building the Snackbar throws. The static background helper
 * sets the Snackbar's drawable and is also usable on any view.
 */
package za.za.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import net.peltanex.usby4.R;

public class ToastClass {


    /**
     * Read once from MainActivity.me when the instance is created, so it keeps whatever that field
     * held at that moment.
     */
    MainActivity mainActivity = MainActivity.me;

    public void my_show_toast(String text_txt, int gravity) {
        // Empty text shows nothing at all.
        if (  MU.S_empty( text_txt)  )
            return;

        Snackbar snackbar;

        int Color_orange = R.drawable.rect_orange;
        int Color_red_red = R.drawable.rect_red_red;
        int snackbar_bgr_color = Color_orange;

        int Cur_position_ = AClass.cur_position;

        try {
            // A bad position index or a missing page throws here, and the outer catch then
            // swallows it, so no message appears.
            RelativeLayout Layout_dialog = PlaceholderFragment.my_cam_texture.get(Cur_position_).Layout_dialog;

            if (Layout_dialog != null)

                try {
                    snackbar = Snackbar.make(Layout_dialog, text_txt, Snackbar.LENGTH_SHORT);
                    TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);

                    if (textView != null) {
                        int sizeText = 18;
                        snackbar_bgr_color = Color_orange;

                        // When V.STABIL is 1 or more, the text becomes 21dip on a red background.
                        // Otherwise it stays 18dip on orange.
                        if (V.STABIL >= 1) {
                            sizeText = 21;
                            snackbar_bgr_color = Color_red_red;
                        }

                        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeText);
                        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        textView.setTypeface(Typeface.DEFAULT_BOLD);
                        textView.setTextColor(Color.WHITE);
                    }

                    View snackbarView = snackbar.getView();
                    if (snackbarView == null) {
                        // Falls back with the "S" flag and returns before any layout changes are
                        // made.
                        MU.Show_toast(mainActivity.getApplicationContext(), text_txt, gravity, "S");
                        return;
                    }

                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) snackbarView.getLayoutParams();

                    // -1 is the caller's way to ask for the default top-left placement.
                    if (gravity == -1)
                        gravity = Gravity.TOP | Gravity.LEFT;

                    layoutParams.gravity = gravity;

                    // -2 is WRAP_CONTENT, so the Snackbar shrinks to fit its text instead of
                    // spanning the layout.
                    layoutParams.width = -2;
                    layoutParams.height = -2;

                    snackbarView.setLayoutParams(layoutParams);

                    // Set the snackbar's background color
                    setBackgroundDrawable(mainActivity, snackbarView, snackbar_bgr_color);

                    snackbar.show();

                } catch (Exception e) {
                    // Clearing the layout reference sends the message to the fallback toast below,
                    // which uses the "L" flag.
                    Layout_dialog = null;
                }

            // Fall back to a plain toast when the snackbar could not be shown
            if (Layout_dialog == null)
                MU.Show_toast(mainActivity.getApplicationContext(), text_txt, gravity, "L");
        } catch (Exception e) {
        }

    }



    public static void setBackgroundDrawable(Context context, View view, int resource_drawable) {
        // A zero resource id or a null view leaves the view unchanged.
        if (resource_drawable == 0 || view == null)
            return;

        try {
            // Failures while loading or applying the drawable are ignored.
            view.setBackgroundDrawable(context.getResources().getDrawable(resource_drawable));
        } catch (Exception e) {
        }
    }



}
