/*
 * Makes an array of radio buttons act as one exclusive group without a RadioGroup: checking an
 * index unchecks the rest, and styles the checked button bold black and the others normal white.
 * It also reports which index is checked.
 */
package am.amz.archivez;

import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.RadioButton;

public class My_RadioGrupClass {
    /**
     * Static, so each new instance overwrites it with its own array length.
     */
    public static int MAX_cn_RadioButton;
    RadioButton rb_arr[];
    public  My_RadioGrupClass( RadioButton rb_arr[] ){
         this.rb_arr=rb_arr;
         MAX_cn_RadioButton=rb_arr.length;
    }

    /**
     * Null entries are skipped; an index outside the array, such as -1, leaves every button
     * unchecked.
     */
    public void setup_RadioButton_arr(int selected_index) {
        for (int i = 0; i < rb_arr.length; i++) {
            try {
                if (rb_arr[i] != null) {
                    boolean checked = i == selected_index;
                    rb_arr[i].setChecked(checked);
                    set_controls( rb_arr[i], checked );
                }
            } catch (Exception ignore) {
            }
        }
    }


    private void set_controls(RadioButton item, boolean checked) {
        int mode = Typeface.NORMAL;
        int textColor = Color.WHITE;
        if (checked) {
            mode = Typeface.BOLD;
            textColor = Color.BLACK;
        }
            item.setTypeface(null, mode);
            item.setTextColor(textColor);
    }


    /**
     * Returns the first checked index, or 0 when none is checked, which looks the same as index 0
     * being checked.
     */
    public int get_checked_RadioButton() {
        int ret=0;
        for (int i = 0; i < rb_arr.length; i++) {
            try {
                 if (rb_arr[i]!=null)
                 if (rb_arr[i].isChecked()) {
                     ret = i;
                     break;
                 }
            } catch (Exception ignore) {
            }

        }
        return ret;
    }
}
