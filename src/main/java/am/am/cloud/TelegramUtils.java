/*
 * Static helpers whose message builder, as shown, returns an empty string and whose ID check
 * returns 0 for every input.
 */
package am.am.cloud;

import android.content.Context;

public class TelegramUtils {

    static int err = 0;

    public static String Generate_alarm_message(Context ctx, int code_alarm, String shot_name, String alarm_time, String original_text, int num_try) {
        String mess = "";
        return mess;
    }


    public static int check_legal_telegram_ID(String userid) {
        int  code_err = 0;
        return code_err;
    }

}
