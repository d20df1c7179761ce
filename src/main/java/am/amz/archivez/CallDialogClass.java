/*
 * Builds and shows a configurable Android dialog the moment it is constructed. The constructor
 * stores the titles, runnables and layout choice, then show_common_dialog inflates a layout, fills
 * up to three EditText fields from a "#"-separated cache string, and wires the buttons to post the
 * caller's runnables on ext_Handler. On confirm or cancel, the field texts are joined back into
 * the static Result_EditText, so the posted runnables can read it. While the dialog is open, a
 * Timer loops a wait SeekBar and a Handler loop polls the shared IP address list. The dismiss
 * listener stops both loops. Static fields hold specific open dialogs so that static helpers can
 * close them from elsewhere.
 */
package am.amz.archivez;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.peltanex.usby4.R;

import za.za.maincore.AlClass;
import za.za.maincore.AlClassUtils;
import za.za.maincore.MU2;
import za.za.maincore.MainActivity;

public class CallDialogClass
{

    /**
     * The most recently constructed instance. The constructor overwrites it, and finish_IfCan
     * cancels this instance's dialog.
     */
    public static CallDialogClass me;

    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the
     * constructing thread. All UI work that is posted later, such as the smart button, the polling
     * loop and show_text_progress, runs there.
     */
    final Handler mHandler = new Handler();

    MainActivity mainActivity = null;

    public Dialog dialog = null;

    /**
     * Shared by every instance and overwritten by each positive or negative click before the
     * caller's runnable is posted. For example, fields "a", empty and "c" give "a##c".
     */
    public static String Result_EditText = ""; // результат Edit
    /**
     * Joins and splits the field values. split treats it as a regex, and "#" has no special
     * meaning there.
     */
    public static String SEPAR_SYMBOL = "#";
    /**
     * When TopButton_Title equals this marker, the top button is dropped and the positive button
     * no longer closes the dialog.
     */
    public static String ZAPRET_ABORT_DIALOG_SYMBOL = "#";

    /**
     * Set only by the negative button, so that the dismiss listener skips Dismiss_runn for a
     * cancel by that button.
     */
    boolean id_b_negative_PRESSED = false;

    /**
     * Length of one wait-bar cycle: 41000 ms maps onto progress 0 to 100.
     */
    static long MAX_SeekBar_POS_ms = 1000L /*1 сек*/ * 41 /*41 сек*/;
    long t_start = 0;
    /**
     * Tick period of my_timer, so one 41 s cycle takes about 82 ticks.
     */
    static int Timer_Interval_ms = 1000 / 2;
    Timer my_timer;

    Context context;

    String myTitle;
    String src_comment;

    EditText id_edit0 = null;
    EditText id_edit1 = null;
    EditText id_edit2 = null;
    SeekBar my_waite_seekbar = null;
    TextView text_progress = null;
    TextView my_info = null; // для показа IP адресов

    List<String> list;

    Handler ext_Handler = null;
    Runnable ext_runn = null;
    Runnable cancel_runn = null;

    String ButtonTitle = null;

    String CancelButton_Title = null;
    String old_cash = null;
    String TopButton_Title = null;
    Runnable top_button_runn = null;

    int image_rs = -1;
    Runnable image_runn = null;

    int src_layout = -1;
    boolean use_zapret_abort_dialog = false;

    Runnable Dismiss_runn = null;

    TextView my_comment = null;

    boolean it_dialog_saturation = false;

    static int err;


    /**
     * Constructing the object immediately builds and shows the dialog. It must therefore run on a
     * thread with a looper, normally the UI thread, or both the Handler and the Dialog will fail.
     * A src_layout of -1 and an image_rs of -1 mean "none".
     */
    public CallDialogClass(Context context,
                           String myTitle,
                           Handler ext_Handler,
                           Runnable ext_runn,
                           Runnable cancel_runn,
                           String src_comment,
                           String button_Title,
                           String CancelButton_Title,
                           String TopButton_Title,
                           Runnable top_button_runn,
                           Runnable Dismiss_runn,
                           int image_rs,
                           Runnable image_runn,
                           int src_layout,
                           String cash
    ) {
        // Published before the dialog exists, so finish_IfCan can see this instance even if
        // building the dialog then fails.
        this.me = this;

        this.mainActivity = mainActivity.me;

        this.context = context;

        this.myTitle = myTitle;
        this.ext_Handler = ext_Handler;
        this.ext_runn = ext_runn;
        this.cancel_runn = cancel_runn;
        this.src_comment = src_comment;
        this.ButtonTitle = button_Title;
        this.CancelButton_Title = CancelButton_Title;
        this.TopButton_Title = TopButton_Title;
        this.top_button_runn = top_button_runn;
        this.Dismiss_runn = Dismiss_runn;

        this.image_rs = image_rs;
        this.image_runn = image_runn;

        this.src_layout = src_layout;

        this.old_cash = cash;

        show_common_dialog();
    }


    /**
     * Returns false when there is no activity, which makes the dialog fall back to the default
     * theme used for landscape.
     */
    private boolean check_portrait() {
        int ori = -1;

        if (mainActivity == null)
            return false;

        ori = mainActivity.getResources().getConfiguration().orientation;

        if (ori == Configuration.ORIENTATION_PORTRAIT)
            return true;
        else
            return false;
    }


    /**
     * Never consumes a key, so the EditTexts keep their normal typing and Enter behavior.
     */
    private boolean on_Key(View v, int keyCode, KeyEvent event) {
        return false;
    }


    /**
     * показать общий диалог с заданным заголовком, Edit, 1 Button по центру
     */
    private void show_common_dialog()
    {
        // Without a context no Dialog can be built, so nothing is shown and the timer is never
        // started.
        if( context == null)
            return;

        String comment = "";
        if( src_comment != null)
            comment = src_comment;

        String myT = myTitle;

        try
        {
            // Only portrait uses the custom style, and landscape gets the platform default.
            if( check_portrait() == true) {
                // it_porttrait
                dialog = new Dialog(context, R.style.My_Custom_dialog);
            }
            else {
                // it_landscape
                dialog = new Dialog(context);
            }


            int layout_ID = R.layout.my_common_dialog_base;

            // форсажный диалог
            use_zapret_abort_dialog = false;
            // The marker is consumed here. TopButton_Title becomes null, so the base layout
            // without a top button is chosen, and the green area is hidden further down.
            if( TopButton_Title != null) {
                if( TopButton_Title.equalsIgnoreCase(ZAPRET_ABORT_DIALOG_SYMBOL) == true ) {
                    use_zapret_abort_dialog = true;
                    TopButton_Title = null;
                }
            }

            if( TopButton_Title != null) {
                // макет с верхней кнопкой
                layout_ID = R.layout.my_common_dialog_base2;
            }

            // An explicit layout overrides both defaults, so the views looked up below may be
            // absent. This is why every lookup is null-checked.
            if( src_layout != -1) {
                layout_ID = src_layout;
            }

            dialog.setContentView(layout_ID);

            // A null cache gives null, and set_edit_from_cash_IfCan then leaves every field
            // untouched.
            String cash_strs[] = null;
            cash_strs = split_old_cash(old_cash);

            boolean it_image = false;
            if( image_rs != -1) {
                it_image = true;
            }

            it_dialog_saturation = false;
            // Only the saturation layout gets its three seek bars wired, here and again after each
            // positive click.
            if( src_layout == R.layout.my_common_dialog_saturation) {
                it_dialog_saturation = true;
            }

            if( it_dialog_saturation == true )
                setup_satur_brit_hue();


            // Each widget is set up in its own try block, so a failure in one does not stop the
            // rest of the dialog from being built.
            try
            {
                TextView tv = (TextView) dialog.findViewById(R.id.the_top_tit);
                if (tv != null) {
                    if( it_image)
                        tv.setCompoundDrawablesWithIntrinsicBounds(image_rs, 0, 0, 0);

                    tv.setText(myT); // заголовок в поле TextView

                    // The title acts as a tap target only when an image is given. It posts
                    // image_runn and leaves the dialog open.
                    if( it_image) {
                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (ext_Handler != null && image_runn != null)
                                    ext_Handler.post(image_runn);
                            }
                        });
                    }
                }
            }
            catch (Exception ec){err = (0);}


            try
            {
                my_comment = (TextView) dialog.findViewById(R.id.the_comment);
                if (my_comment != null) {
                    my_comment.setTextColor(Color.BLACK);
                    my_comment.setText(comment); // поясниловка в поле TextView
                }
            }
            catch (Exception ec){err = (0);}


            try
{
    text_progress = (TextView) dialog.findViewById(R.id.text_progress);
    if (text_progress != null) {
        text_progress.setTextColor(Color.RED);
        text_progress.setText(""); // поясниловка в поле TextView
    }
}
            catch (Exception ec){};


            // The wait bar is optional. Its presence alone decides whether the progress timer
            // starts after show().
            my_waite_seekbar = (SeekBar) dialog.findViewById(R.id.my_waite_seekbar);


            try
            {
                id_edit0 = (EditText) dialog.findViewById(R.id.my_edit);
                if (id_edit0 != null) {
                    id_edit0.setTextColor(Color.BLUE);
                    set_edit_from_cash_IfCan( id_edit0, cash_strs, 0 );

                    id_edit0.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent e) {
                            return on_Key(v, keyCode, e);
                        }
                    });
                }
            }
            catch (Exception ec){};



            try
            {
                id_edit1 = (EditText) dialog.findViewById(R.id.my_edit1);
                if (id_edit1 != null) {
                    id_edit1.setTextColor(Color.BLUE);
                    set_edit_from_cash_IfCan( id_edit1, cash_strs, 1 );

                    id_edit1.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent e) {
                            return on_Key(v, keyCode, e);
                        }
                    });
                }
            }
            catch (Exception ec){};


            try
{
    id_edit2 = (EditText) dialog.findViewById(R.id.my_edit2);
    if (id_edit2 != null) {
        set_edit_from_cash_IfCan( id_edit2, cash_strs, 2 );

        id_edit2.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent e) {
                return on_Key(v, keyCode, e);
            }
        });
    }
}
            catch (Exception ec){};


            // Tapping this button starts an IP search through invoke_all_ip_addr, with the button
            // itself as the anchor view.
            Button id_b_all = (Button) dialog.findViewById(R.id.butt_all_ip);
            if (id_b_all != null) {

                id_b_all.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        invoke_all_ip_addr( v );
                    }
                });
            }

            my_info = (TextView) dialog.findViewById(R.id.my_info);


            // Calling set_enabled_smart_button here sets the button's first visibility and also
            // starts the self-reposting poll loop. Layouts without this button therefore never
            // poll.
            id_b_smart = (Button) dialog.findViewById(R.id.my_smart);
            if (id_b_smart != null) {
                set_enabled_smart_button(0);

                id_b_smart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mHandler.post( smart_connect_runn);
                    }
                });
            }

            // The click posts top_button_runn and then cancels the dialog. Because
            // id_b_negative_PRESSED stays false, the dismiss listener also posts Dismiss_runn.
            Button id_b_green = (Button) dialog.findViewById(R.id.button_green);
            if( id_b_green != null)
            {
                id_b_green.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ext_Handler != null && top_button_runn != null)
                            ext_Handler.post(top_button_runn);

                        dialog.cancel();
                    }
                });

                id_b_green.setText(TopButton_Title);
            }


            try
            {
                RelativeLayout rl = (RelativeLayout) dialog.findViewById(R.id.idLayout_green);
                if( rl != null) {
                    // INVISIBLE hides the green area but keeps its space in the layout.
                    if (TopButton_Title == null) {
                        rl.setVisibility(View.INVISIBLE);
                    }
                }
            }
            catch (Exception ec){err = (0);}


            try
            {
                // The order matters. The flag must be set before cancel(), because cancel() leads
                // to the dismiss listener, which checks the flag. The result is stored before
                // cancel_runn is posted.
                Button id_but_negative = (Button) dialog.findViewById(R.id.but_negative);
                if (id_but_negative != null) {
                    id_but_negative.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            id_b_negative_PRESSED = true;
                            Result_EditText = get_result_of_edit();
                            if (ext_Handler != null && cancel_runn != null)
                                ext_Handler.post(cancel_runn);

                            zero_me();
                            dialog.cancel();
                        }
                    });

                    // CancelButton_Title, if given, replaces the default label.
                    String s = MU2.s(context, R.string.Cancel);
                    if (CancelButton_Title != null) s = CancelButton_Title;

                    id_but_negative.setText(s);
                }
            }
            catch (Exception ec){err = (0);}


            try
            {
                // In the saturation dialog ext_runn runs synchronously on the click thread, and
                // the seek bars are then rewired. Other dialogs post ext_runn to ext_Handler. In
                // keep-open mode the dialog stays shown, so the user can confirm repeatedly.
                Button id_but_positive = (Button) dialog.findViewById(R.id.but_positive);
                if (id_but_positive != null) {
                    id_but_positive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Result_EditText = get_result_of_edit();

                            if (it_dialog_saturation == true)
                            {
                                if (ext_runn != null)
                                    ext_runn.run();

                                setup_satur_brit_hue();
                            }
                            else {
                                if (ext_runn != null && ext_Handler != null)
                                    ext_Handler.post(ext_runn);
                            }

                            if( use_zapret_abort_dialog == false ) {
                                zero_me();
                                dialog.cancel();
                            }
                        }
                    });

                    String ok = "";
                    MU2.s(context, R.string.OK);
                    if( ButtonTitle != null) ok = ButtonTitle;

                    // A null ButtonTitle hides the positive button, leaving only cancel and the
                    // top button.
                    if( ButtonTitle == null) {
                        id_but_positive.setVisibility(View.INVISIBLE);
                    }

                    id_but_positive.setText(ok);
                }
            }
            catch (Exception ec){err = (0);}

            try
            {
                // Every close passes through here, whether by button, back key, outside touch or
                // the static finish helpers. The timer and the poll loop are stopped here;
                // otherwise they would keep running against a closed dialog.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        timer_startstop(false);
                        mHandler.removeCallbacks(Eye_to_all_ip_addr_runn);

                        // если задан Dismiss_runn  то запускаем его в Handler-e
                        if (id_b_negative_PRESSED == true)
                            return;

                        if (Dismiss_runn != null && ext_Handler != null)
                            ext_Handler.post(Dismiss_runn);
                    }
                });
            }
            catch (Exception ec){err = (0);}


            try
            {
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
            }
            catch (Exception ec){err = (0);}


            // A dialog whose title matches the Rate_Us string cannot be closed by touching outside
            // it. All other dialogs, including those with a null title, can.
            String s = MU2.s(context, R.string.Rate_Us);
            boolean b = true;
            if (myTitle != null)
                b = ! myTitle.equalsIgnoreCase(s);

            dialog.setCanceledOnTouchOutside( b );
            dialog.show();
        }
        catch (Exception e)
        {
            err = (0);
            return;
        }

        // The timer starts only after a successful show(), with t_start at zero progress.
        try {
            if (my_waite_seekbar != null) {
                t_start = System.currentTimeMillis();
                timer_startstop(true);
            }
        }
        catch (Exception ec){};
    }


    /**
     * Attaches touch handling to the sharpness, saturation and hue seek bars, passing 20, 10 and
     * 30 respectively.
     */
    private void setup_satur_brit_hue()
    {
        SeekBar sb = (SeekBar) dialog.findViewById(R.id.id_seek_Sharpness);
        My_SaturationClass.setOnTouchListener( context, sb, 20 );

        sb = (SeekBar) dialog.findViewById(R.id.id_seek_saturation);
        My_SaturationClass.setOnTouchListener( context, sb, 10 );

        sb = (SeekBar) dialog.findViewById(R.id.id_seek_hue);
        My_SaturationClass.setOnTouchListener( context, sb, 30 );
    }


    /**
     * Progress is elapsed time as a percent of MAX_SeekBar_POS_ms. For example, 20500 ms gives
     * 100*20500/41000 = 50. At 41000 ms or more, progress is reset to 0 and t_start moves to now,
     * so the bar loops. This runs on the Timer thread, not on mHandler.
     */
    private void update_progress_bar()
    {
        long t_cur = System.currentTimeMillis();
        long delta = t_cur - t_start;

        int progress = (int)(100* delta / MAX_SeekBar_POS_ms );

        try {
            if (progress >= 100) {
                progress = 0;
                t_start = t_cur;
            }

            if (my_waite_seekbar != null)
                my_waite_seekbar.setProgress(progress);
        }
        catch (Exception ec){}
    }


    /**
     * Starting creates a new fixed-rate Timer with no delay before its first tick. Stopping
     * cancels the Timer and clears the reference, so a second stop does nothing.
     */
    private void timer_startstop(boolean start)
    {
        try {
            if (start) {
                my_timer = new Timer();
                my_timer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        update_progress_bar();
                    }
                }, 0, Timer_Interval_ms);
            }
            else {
                if (my_timer != null) {
                    my_timer.cancel();
                    my_timer = null;
                }
            }
        }
        catch (Exception ec){}
    }


    /**
     * Missing fields leave null slots, which collect_arr_edit_stroka turns into empty strings. The
     * result therefore always holds three slots, or it is null if reading a field throws.
     */
    private String get_result_of_edit()
    {
        String ret = null;

        try
        {
            String s[] = new String[3];

            if( id_edit0 != null)
                s[0] = id_edit0.getText().toString();
            if( id_edit1 != null)
                s[1] = id_edit1.getText().toString();
            if( id_edit2 != null)
                s[2] = id_edit2.getText().toString();

            ret = collect_arr_edit_stroka(s);
        }
        catch (Exception ec){}

        return ret;
    }


    /**
     * Puts SEPAR_SYMBOL before every element except the first and maps null to "". For example,
     * {"x", null, "z"} gives "x##z", and an empty array gives "".
     */
    public static String collect_arr_edit_stroka( String s[] )
    {
        String ret = "";

        try
        {
            for (int i = 0; i < s.length; i++)
            {
                try {
                    String mark = "";
                    if (i > 0) mark = SEPAR_SYMBOL;

                    String src = s[i];
                    if (src == null)
                        src = "";

                    ret += mark + src;
                }
                catch (Exception ec){}
            }
        }
        catch (Exception ec){err = (0);}

        return ret;
    }


    /**
     * String.split drops trailing empty strings, so "a#b#" gives {"a","b"} and "#" gives an empty
     * array. A null cache gives null.
     */
    public static String[] split_old_cash(String cash)
    {
        String ret[] = null;

        if (cash == null)
            return null;

        try
        {
            ret = cash.split(SEPAR_SYMBOL);
        }
        catch (Exception ec){}

        return ret;
    }

    /*
    * для текущей базы из старого кеша нужного столбца, берет строку
    * */
    public static String set_edit_from_cash_IfCan(EditText EditView, String cash_strs[], int var_num)
    {
        // Returns the text placed in the field. It returns "" and leaves the field unchanged when
        // there is no cache or var_num is past the end. For example, the cache "a#b" leaves field
        // 2 untouched.
        String s2 = "";

        if (cash_strs == null)
            return "";

        try
        {
            if(var_num >= cash_strs.length)
                return "";

            String src = cash_strs[var_num];
            if( src != null ) {
                // Newlines become spaces, so a value stays on one line in the field. replaceAll
                // takes a regex, and "\n" matches a literal newline.
                src = src.replaceAll("\n", " ");
            }
            EditView.setText( src );
            s2 = src;
        }
        catch (Exception ec)
        {}

        return s2;
    }


    private
    void zero_me()
    {
    }

    /**
     * Closes only the last constructed dialog, not the other open ones. Any failure, such as
     * me.dialog being null, is silently ignored.
     */
    public
    static
    void finish_IfCan()
    {
        try {
            if( me != null)
                me.dialog.cancel();
        }
        catch (Exception ec){}
    }

    /**
     * The reference is cleared even when there was no dialog to cancel, so a later call does
     * nothing.
     */
    public
    static
    void finish_add_camera_dialog_IfCan()
    {
        try {
            if( add_camera_dialog != null)
                if( add_camera_dialog.dialog != null)
                    add_camera_dialog.dialog.cancel();

            add_camera_dialog = null;
        }
        catch (Exception ec){}
    }


    public static CallDialogClass add_camera_dialog = null;
    public static CallDialogClass wait_dialog = null;
    public static CallDialogClass wait_1_connect_dialog;

    /**
     * If no addresses are reported found and the caller wants to be told about an empty list, the
     * wait dialog returned by Check_if_zero_all_ip_addr_list is kept in wait_dialog so
     * finish_wait_dialog_IfCan can close it later.
     */
    private void smart_connect( Context context, boolean inform_if_zero_true )
    {
        boolean b = AlClassUtils.Show_ip_addr_found_IfCan( context, mHandler, true, inform_if_zero_true );
        if( b == false && inform_if_zero_true == true)
            wait_dialog = AlClassUtils.Check_if_zero_all_ip_addr_list( context, mHandler, true ); // инициализация wait_dialog
    }


    /**
     * Clears the shared list before starting a new search, so the poll loop treats it as empty and
     * hides the smart button until results arrive.
     */
    private void refresh_list()
    {
        AlClass.all_ip_addr_list = null;
        wait_dialog = AlClassUtils.Check_if_zero_all_ip_addr_list( context, mHandler, true ); // инициализация wait_dialog

        AlClass.exec_task_of_ip_finder(1);
    }


    /**
     * The post-close count call runs only if a wait dialog existed on entry, even if cancelling it
     * failed.
     */
    public static void finish_wait_dialog_IfCan()
    {
        boolean b = (wait_dialog != null);

        try {
            if( b ) {
                if( wait_dialog.dialog != null)
                    wait_dialog.dialog.cancel();
            }

            wait_dialog = null;
        }
        catch (Exception ec){}

        if(b) {
            AlClass.get_count_ip_addrs_list();
        }
    }

    public static CallDialogClass wait_smart_connect_dialog = null;

    public static void wait_smart_connect_dialog_IfCan()
    {
        try {
            if( wait_smart_connect_dialog != null) {
                if( wait_smart_connect_dialog.dialog != null)
                    wait_smart_connect_dialog.dialog.cancel();
            }

            wait_smart_connect_dialog = null;
        }
        catch (Exception ec){}
    }


    public static CallDialogClass all_ip_addr_dialog = null;
    public static View View_all_ip_addr = null;

    /**
     * With a view, such as a button click, it records this instance and the view in the statics as
     * the anchor for later calls. With null, it reuses the stored anchor and returns if none was
     * stored. The search starts only when Check_no_wifi returns false.
     */
    private void invoke_all_ip_addr(View v)
    {
        Dialog dialog_local = null;

        try {
            if( v == null)
            {
                v = View_all_ip_addr;
                if( all_ip_addr_dialog != null)
                    dialog_local = all_ip_addr_dialog.dialog;
            }
            else {
                dialog_local = dialog;
                View_all_ip_addr = v;
                all_ip_addr_dialog = this;
            }

            if( v == null || dialog_local == null)
                return;

            // The dialog's own context is used, so the messages shown by AlClassUtils belong to
            // the dialog window.
            Context context_for_Toast = dialog_local.getContext();
            if( context_for_Toast == null)
                return;

            boolean b = false;
            b = AlClassUtils.Check_no_wifi( context_for_Toast, mHandler, true );
            if (b == true)
                return;

            AlClass.exec_task_of_ip_finder(1);
            wait_dialog = AlClassUtils.Check_if_zero_all_ip_addr_list( context_for_Toast, mHandler, true ); // инициализация wait_dialog
        }
        catch (Exception ec){}
    }

    Runnable refresh_list_runn = new Runnable() {
        @Override
        public void run()
        {
            refresh_list();
        }
    };


    /**
     * Posted to mHandler by the smart button. It uses the dialog's context, and does nothing once
     * the dialog field is null.
     */
    Runnable smart_connect_runn = new Runnable() {
        @Override
        public void run()
        {
            if( dialog != null)
            {
                Context context = dialog.getContext();
                if (context != null)
                {
                    smart_connect(context, true);
                }
            }
        }
    };

    /**
     * Runs the result check against the dialog recorded by invoke_all_ip_addr, not against this
     * instance.
     */
    private void show_result_ip_addr_found_IfCan( boolean inform_if_zero_true )
    {
        if( all_ip_addr_dialog != null)
            if( all_ip_addr_dialog.dialog != null)
            {
                Context context_for_Toast = all_ip_addr_dialog.dialog.getContext();
                smart_connect(context_for_Toast, inform_if_zero_true);
            }
    }

    /**
     * Callable from any thread, because the update is posted to the target dialog's mHandler. A
     * null dialog or null text is ignored.
     */
    public
    static
    void show_text_progress( final CallDialogClass call_dialog_local, final String text, final  int what_show )
    {
        if(call_dialog_local == null || text == null)
            return;

        try {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    call_dialog_local.do_show_text_progress(text, what_show);
                }
            };

            call_dialog_local.mHandler.post(r);
        }
        catch (Exception ec){}
    }

    private void do_show_text_progress( String text, int what_show )
    {
        try
        {
            if( text_progress != null)
            {
                // A what_show of 0 writes the progress line, and any other value writes the
                // comment line. Either write happens only when the layout has a text_progress
                // view.
                if( what_show == 0)
                    text_progress.setText(text);
                else if( my_comment != null) {
                    my_comment.setText( text );
                }
            }
        }
        catch (Exception ec){}
    }

    private
    void display_my_info()
    {
        if( my_info == null)
            return;

        String s = "";

        // Joins the shared list with ",   " between entries and nothing after the last. For
        // example, entries A and B give "A,   B", and an empty list clears the text.
        if( AlClass.check_zero_all_ip_addr_list() == false) {
            int Last = AlClass.all_ip_addr_list.size() - 1;

            int i = 0;
            for (String smartphone_IP : AlClass.all_ip_addr_list) {
                String Apx = "";
                if (i != Last) Apx = ",   ";
                s = s + smartphone_IP + Apx;
                i++;
            }
        }

        my_info.setText( s );
    }


    /**
    периодически обновляет кнопку smart и список IP адресов
    */
    Runnable Eye_to_all_ip_addr_runn = new Runnable() {
        @Override
        public void run()
        {
            set_enabled_smart_button( -1 );
        }
    };

    Button id_b_smart;
    private static long DURATION_SMARTPHONES_SONM_MS = 1200; // ms

    /**
     * The smart button is made visible only when the shared list is non-empty. A list that
     * check_zero_all_ip_addr_list reports as zero, or that has size 0, hides it. The variant
     * argument does not change the result. Each call schedules the next poll.
     */
    private void set_enabled_smart_button( int variant ) // potok-UI
    {
        final Button id_b_smart_local = id_b_smart;

        boolean increase_enabled = AlClass.check_zero_all_ip_addr_list();
        if( increase_enabled == false )
        {
            if( AlClass.all_ip_addr_list.size() == 0)
                increase_enabled = true;
        }

        MU2.set_visi( id_b_smart_local, !increase_enabled );
        display_my_info();

        mHandler.postDelayed( Eye_to_all_ip_addr_runn,  DURATION_SMARTPHONES_SONM_MS);
    }


    ////////////////////////////
    public static class String2Class
    {
        public String s1 = "";
        public String s2 = "";
        public String s3 = "";

        public boolean bad_result = false;

        // ...#s1#s2#...
        public static String2Class decode(String src)
        {
            // Examples: "a#b#c#d" gives s1="a", s2="b", s3="c", ignoring the rest. "a#b" gives
            // s1="a", s2="b", s3="". "" gives s1="" with bad_result still false. "##" splits to an
            // empty array, so bad_result becomes true. A null input also sets bad_result.
            String2Class ret = new String2Class();

            if(src == null) {
                ret.bad_result = true;
                return ret;
            }

            String ss[] = src.split( SEPAR_SYMBOL );

            ret.s1 = "";
            ret.s2 = "";
            ret.s3 = "";

            ret.bad_result = false;

            if( ss.length >= 3 ) {
                ret.s1 = ss[0];
                ret.s2 = ss[1];
                ret.s3 = ss[2];
            }
            else if( ss.length >= 2 ) {
                ret.s1 = ss[0];
                ret.s2 = ss[1];
            }
            else if( ss.length == 1) {
                ret.s1 = ss[0];
                ret.s2 = "";
            }
            else
                ret.bad_result = true;

            return ret;
        }
    }

}
