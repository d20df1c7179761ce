/*
 * Keeps a fixed set of radio buttons acting as one group: setup_RadioButton_arr checks only the
 * button at the given index and styles it bold black, and the rest plain white. Null slots are
 * skipped.
 */
package am.am.archive;

import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.RadioButton;

public class RadioGrupClass {
      RadioButton[] rb_arr;
      /**
       * Static, so it holds the array length of whichever instance was constructed last.
       */
      public static int MAX_cn_RadioButton=0;
      
      public RadioGrupClass(RadioButton[] _rb_arr) {
        rb_arr = _rb_arr;
        MAX_cn_RadioButton=rb_arr.length;
      }
  public void setup_RadioButton_arr(int selected_index) {
      for (int i = 0; i < rb_arr.length; i++) {
        try {
        if ( rb_arr[i] == null ) continue;
        boolean chk=i == selected_index;
        rb_arr[i].setChecked(chk);
        set_controls(rb_arr[i], chk);
        } catch (Exception e) {
          
        }
      
      }
    }
  
  //-
  private  void set_controls(RadioButton rb, boolean as_curent) {
    int bold_mode=0;
    int color_mode=Color.WHITE;
    if ( as_curent ) {
      bold_mode = Typeface.BOLD;
      color_mode=Color.BLACK;
      
    }
    rb.setTypeface(null, bold_mode);
    rb.setTextColor(color_mode);
    
  }
  
  
    //-
    public int get_checked_RadioButton() {
      int k=0;
      for (int i = 0; i < rb_arr.length; i++) {
        try {
        if ( rb_arr[i] == null ) continue;
        if ( rb_arr[i].isChecked() ) {
          k=i;
          break;
        }
        } catch (Exception e) {
          
        }
      }
     return k;
    }
  
  
  
  
}
