/*
 * Keeps saturation, sharpness and hue for the UVC camera: the values live in static V2 fields, are
 * stored through ReadIni under keys taken from string resources, and are pushed to the camera at
 * AlClass.cur_position. read_satur_brit_hue loads the stored values; setOnTouchListener binds a
 * SeekBar to one setting by its INDEX code, shows the current V2 value, and saves and applies the
 * bar's progress when the finger lifts. Camera updates do nothing when no camera or UVC device is
 * present.
 */
package am.amz.archivez;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import net.peltanex.usby4.R;

import za.za.maincore.AlClass;
import za.za.maincore.MU2;
import za.za.maincore.NCamera;
import za.za.maincore.V2;

public class My_SaturationClass {
    /**
     * Index codes used by the switches; any other value is ignored by updates and reads back as
     * 50.
     */
    public static final int Saturation_INDEX=10;
    public static final int Sharpness_INDEX=20;
    public static final int Hue_INDEX=30;
    /**
     * def_val0 is the read default for saturation and hue; def_val is the read default for
     * sharpness and the value every reset writes.
     */
    static int def_val0=0, def_val=50;

    /**
     * On an exception, the V2 fields not yet read keep their earlier values.
     */
    public static void read_satur_brit_hue(Context c) {//read values
        try {

            V2.Saturation = ReadIni.Read_int(null, MU2.s(c, R.string.Saturation), def_val0);
            V2.Sharpness = ReadIni.Read_int(null, MU2.s(c, R.string.Sharpness), def_val);
            V2.Hue = ReadIni.Read_int(null, MU2.s(c, R.string.Hue), def_val0);

        }catch (Exception e) {}
    }


    /**
     * The save methods update V2 and storage only; applying the value to the camera needs
     * update_satur_brit_hue.
     */
    public static void save_saturation(Context c,  int progress) {
        V2.Saturation = progress;
        ReadIni.Save_int_pref(null, MU2.s(c, R.string.Saturation), progress);
    }


    public static void save_sharpness(Context c, int progress) {
        V2.Sharpness = progress;
        ReadIni.Save_int_pref(null, MU2.s(c, R.string.Sharpness), progress);
    }


    public static void save_hue(Context c, int progress) {
        V2.Hue = progress;
        ReadIni.Save_int_pref(null, MU2.s(c, R.string.Hue), progress);
    }


    //set new listener for each seekbar
    public static void setOnTouchListener( final Context context, final SeekBar seek_bar, final int INDEX) {
        if (seek_bar!=null) {

            // The bar starts at the current V2 value, so the stored values must be loaded first
            // for the bar to show them.
            seek_bar.setProgress( read_saturation_value(INDEX) );

            // The listener returns false, so the SeekBar still handles each touch and moves its
            // thumb.
            seek_bar.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    return on_Touch_my_seek(context, v, event, seek_bar, INDEX);
                }
            });

        }
    }

    private static boolean on_Touch_my_seek(Context context, View v, MotionEvent event, SeekBar seek_bar, int INDEX) {
        // Masking drops the pointer-index bits, so multi-touch up events still compare as
        // ACTION_UP.
        int Action = (event.getAction() & MotionEvent.ACTION_MASK);
        // only apply the value when the finger is lifted
        if (Action != MotionEvent.ACTION_UP)
            return false;
        // The listener runs before the bar handles this up event, so the progress read next comes
        // from the moves already processed.
        my_seek_Change( context, Action , seek_bar, INDEX);

        return false;
    }

    private static void my_seek_Change(Context context, int Action, SeekBar seek_bar, int INDEX) {

        //save current seekbar progress into temp
        int progress=seek_bar.getProgress();//read the current progress on up event
        // Each case stores the value, saves it, then applies it to the camera.
        switch (INDEX) {
            case Saturation_INDEX:
                V2.Saturation = progress;
                save_saturation(context, progress);
                update_satur_brit_hue(INDEX);
                break;

            case Sharpness_INDEX:
                V2.Sharpness = progress;
                save_sharpness(context, progress);
                update_satur_brit_hue(INDEX);
                break;

            case Hue_INDEX:
                V2.Hue = progress;
                save_hue(context, progress);
                update_satur_brit_hue(INDEX);
                break;

        }
    }

    private static int read_saturation_value(int INDEX) {
        switch (INDEX) {
            case Saturation_INDEX:
                return V2.Saturation;
            case Sharpness_INDEX:
                return V2.Sharpness;
            case Hue_INDEX:
                return V2.Hue;
        }
        // Unknown index codes start the bar at 50.
        return 50;
    }

    /**
     * Resets all three settings to def_val (50), including saturation and hue, whose read default
     * is 0, then saves and applies each one.
     */
    public static void reset_satur_brit_hue_all(Context c) {
        //update current values v2
        V2.Saturation = def_val;
        V2.Sharpness = def_val;
        V2.Hue = def_val;
        //update ini
        My_SaturationClass.save_sharpness(c, def_val);
        My_SaturationClass.save_saturation(c, def_val);
        My_SaturationClass.save_hue(c, def_val);

        My_SaturationClass.update_satur_brit_hue(My_SaturationClass.Saturation_INDEX);
        My_SaturationClass.update_satur_brit_hue(My_SaturationClass.Hue_INDEX);
        My_SaturationClass.update_satur_brit_hue(My_SaturationClass.Sharpness_INDEX);
    }

    public static void update_satur_brit_hue_all() {
        update_satur_brit_hue(Saturation_INDEX);
        update_satur_brit_hue(Hue_INDEX);
        update_satur_brit_hue(Sharpness_INDEX);
    }


    public static void update_satur_brit_hue(int INDEX) {
        try {
            // Targets only the camera at the current position and returns silently when the
            // manager, the camera or its UVC device is missing.
            int index =AlClass.cur_position;
            if (AlClass.me==null) return;
            NCamera whichNCamera = AlClass.me.get_NewCamera(index);
            if (whichNCamera==null) return;
            if (whichNCamera.mUVCCamera==null) return;
            switch (INDEX) {
                case Saturation_INDEX:
                    whichNCamera.mUVCCamera.setSaturation(V2.Saturation);
                    break;
                case Sharpness_INDEX:
                    whichNCamera.mUVCCamera.setSharpness(V2.Sharpness);
                    break;
                case Hue_INDEX:
                    whichNCamera.mUVCCamera.setHue(V2.Hue);
                    break;
            }
        }catch (Exception e){}
    }

}
