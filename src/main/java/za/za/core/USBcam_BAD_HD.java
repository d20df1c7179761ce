/*
 * Keeps a persisted count of how often a warning has been shown and decides whether to show it
 * again. It stores the count as an int preference whose key comes from a string resource.
 * can_show_bad_hd_warning reads the count, compares it with Max_Counter_bad_hd, then saves it
 * incremented. ERR records how far the last call got.
 */
package za.za.core;

import am.am.archive.SettingsActivity;

import android.content.Context;

import net.peltanex.usby4.R;

public class USBcam_BAD_HD {

    public static int ERR = 0;
    public static int cn_show_bad_hd = 0;
    public static int Max_Counter_bad_hd = 1;

    public static final int YES_READ = 0;
    public static final int YES_SAVE = 2;


    /**
     * Сохранить/ Загрузить счётчик показов предупреждения
     * info_phone = 2 - сохранить
     * иначе - просто прочитать
     */
    public static int Read_or_Save(Context context, int cn_show_bad_hd, int info_phone) {
        // A save leaves this at 0. Only a read returns the stored count.
        int ret = 0;

        ERR = 0;

        String PREF_NAME = MU.s(context, R.string.hi_quality_video_info_phone);

        if (info_phone == YES_SAVE) {
            // The preference is written with a null context.
            SettingsActivity.Save_int_pref( null, PREF_NAME, cn_show_bad_hd);

            // Saving also updates the static copy of the count.
            USBcam_BAD_HD.cn_show_bad_hd = cn_show_bad_hd;
        } else {
            ERR = -1;
            int def_val = 0;

            ret = SettingsActivity.Read_int(null, PREF_NAME, def_val);
        }
        return ret;
    }


    public static boolean can_show_bad_hd_warning(Context context) {
        ERR = 1;

        cn_show_bad_hd = Read_or_Save(context, 0, YES_READ);
        // A negative stored count blocks the warning and skips the increment.
        if (cn_show_bad_hd < 0)
            return false;

        // With a limit of 1: a stored 0 returns true and saves 1. The next call reads 1, returns
        // false, and saves 2.
        boolean ret = (cn_show_bad_hd < Max_Counter_bad_hd);

        cn_show_bad_hd++;
        Read_or_Save(context, cn_show_bad_hd, YES_SAVE);

        ERR = 2;
        return ret;
    }



}
