/*
 * Builds and shows a configurable Android dialog from constructor arguments: a layout, a title, a
 * comment, up to three edit fields prefilled from a SEPAR_SYMBOL-joined string, and buttons whose
 * clicks post caller-supplied Runnables to the caller's Handler. Before the positive, negative and
 * smart callbacks are posted, the typed fields are joined back into the static Result_EditText, so
 * callers read that field from inside their Runnable. Static fields keep the latest instance and
 * several named dialogs so static helpers can cancel them from anywhere. A layout with a wait seek
 * bar gets a Timer that sweeps it repeatedly until dismissal. A popup menu built from
 * AClass.all_ip_addr_list fills the add-camera dialog's first field, refreshes the list or starts
 * a smart connect.
 */
package am.am.archive;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.peltanex.usby4.R;

import za.za.core.AClass;
import za.za.core.AClassUtils;
import za.za.core.MU;
import za.za.core.MainActivity;

/**
 * Each instance builds and shows its dialog inside the constructor; there is no separate show
 * step, and the instance fields below are filled before the view is built.
 */
public class CallDialog {
    //     видимый диалог
    public static CallDialog me = null;  // when start must be null
    /**
     * Stays null when the constructor gets a null context or when creating the Dialog throws, so
     * code that cancels through it has to allow for null.
     */
    public Dialog dialog =
            null;
    Context context;

    final Handler mHandler = new Handler();


    /**
     * Only ever set to 0 inside catch blocks and not read in this class, so failures in this file
     * are swallowed rather than reported.
     */
    static int err = 0;

    String myTitle;
    Handler ext_Handler;
    Runnable ext_runn;
    Runnable cancel_runn;           // по нажатию отрицательной кнопки
    /**
     * Set by the negative button just before it cancels, so the dismiss listener can tell that
     * close apart and skip Dismiss_runn.
     */
    boolean id_b_negative_PRESSED = false;      // призвание кнопки "нигативный - отмена"

    /**
     * Start time of the current seek-bar sweep; update_progress_bar resets it each time the bar
     * wraps back to zero.
     */
    long t_start = 0;
    /**
     * One full sweep lasts 41 000 ms; with ticks every 500 ms that is 82 updates from 0 to 99
     * before wrapping.
     */
    static long MAX_SeekBar_POS_ms = 41 * 1000;   // полное время прогресс-бара
    TextView text_progress = null;
    TextView my_comment = null;
    SeekBar my_waite_seekbar;
    Timer my_timer;

    /**
     * Tick period for the Timer that calls update_progress_bar; the first tick fires with no
     * delay.
     */
    static int Timer_Interval_ms = 500;      // интервал отсчета таймера

    /**
     * Snapshot of AClass.all_ip_addr_list taken when the popup menu is built; menu item ids are
     * indexes into this list, and the click listener compares ids against its size to tell
     * addresses from the extra items.
     */
    List<String> list;        // prepare all IP addrs

    /**
     * Anchor view saved on a real button click, so invoke_all_ip_addr(null) can reopen the menu
     * later without a view of its own.
     */
    public static View View_all_ip_addr;   // запоминаем вьюху для показа всех ип адресов
    public static CallDialog all_ip_addr_dialog;   // запоминаем диалог

    /**
     * Whatever AClassUtils.check_zero_all_ip_addr_list returned last; while it is non-null
     * invoke_all_ip_addr does not open the menu, and finish_wait_dialog_IfCan cancels it and
     * reopens the menu.
     */
    public static CallDialog wait_dialog;      //  show long operation
    public static CallDialog wait_smart_connect_dialog;      //  show long operation of smart connect to camera/s
    public static CallDialog wait_1_connect_dialog;      //  show long operation of connect once to one camera by tapping list of ip addresses
    public static CallDialog show_result_ip_addr_found_dialog;

    public static CallDialog add_camera_dialog;    // диалог присоединения камер
    /**
     * Used both to split old_cash into fields and to join the fields into Result_EditText;
     * String.split treats it as a regular expression, in which "#" has no special meaning.
     */
    public static String SEPAR_SYMBOL = "#";       // разделитель полей ввода в результате диалога
    /**
     * Static and shared by every instance: each button handler overwrites it right before posting
     * its Runnable, so the value belongs to whichever dialog wrote last.
     */
    public static String Result_EditText = "";

    /**
     * These stay null when the chosen layout lacks the matching id; get_result_of_edit then
     * contributes an empty string for that slot.
     */
    EditText id_edit0;
    EditText id_edit1;
    EditText id_edit2;

    String src_comment;
    String ButtonTitle;
    String CancelButton_Title;
    String TopButton_Title;
    Runnable top_button_runn;
    Runnable Dismiss_runn;
    /**
     * -1 means no image: the setup image is hidden and the title gets no click listener.
     */
    int image_rs;
    Runnable image_runn;
    /**
     * -1 selects common_dialog1 or common_dialog2 depending on whether a top button is wanted; any
     * other value is used as the layout directly.
     */
    int src_layout;
    /**
     * Prefill for the three edit fields as one SEPAR_SYMBOL-joined string, for example
     * "cam#user#pw"; null leaves the fields as the layout defines them.
     */
    String old_cash;

    /**
     * True only for R.layout.common_dialog_saturation; it makes the positive button run ext_runn
     * synchronously and keeps the dialog's seek bars rewired after each press.
     */
    boolean it_dialog_saturation = false;

    /**
     * Because the dialog is built and shown inside the constructor, and mHandler is created with
     * the instance, this has to be called on a thread with a Looper, normally the main thread, as
     * Android views and Handler require.
     */
    public CallDialog(Context src_context,
                      String src_myTitle,
                      Handler src_ext_Handler, Runnable src_ext_runn, Runnable src_cancel_runn,
                      String src_comment,
                      String src_Ok_Button_Title,
                      String src_CancelButton_Title,
                      String src_TopButton_Title,
                      Runnable src_top_button_runn,
                      Runnable src_Dismiss_runn,
                      int src_image_rs,
                      Runnable src_image_runn,
                      int src_layout,
                      String src_old_cash
    ) {
        // Assigned before anything is built, so even an instance whose dialog never appears (null
        // context) becomes the one finish_IfCan will try to cancel.
        me = CallDialog.this;

        context = src_context;
        myTitle = src_myTitle;
        ext_Handler = src_ext_Handler;
        ext_runn = src_ext_runn;
        cancel_runn = src_cancel_runn;
        this.src_comment = src_comment;
        ButtonTitle = src_Ok_Button_Title;      // если null - не показать кнопку
        CancelButton_Title = src_CancelButton_Title;
        TopButton_Title = src_TopButton_Title;
        top_button_runn = src_top_button_runn;
        Dismiss_runn = src_Dismiss_runn;
        image_rs = src_image_rs;
        image_runn = src_image_runn;
        this.src_layout = src_layout;
        old_cash = src_old_cash;

        show_common_dialog();
    }

    /**
     * Every view lookup is null-checked and most sit in their own try block, so one layout may
     * lack any of these ids and the rest of the setup still runs.
     */
    private void show_common_dialog() {
        // With no context nothing is created and dialog stays null.
        if (context == null) return;
        if (src_comment == null) src_comment = "";

        it_dialog_saturation = (src_layout == R.layout.common_dialog_saturation);

        try {                       //  диалог приделан к контексту.
            dialog = new Dialog(context);
            try {
                // Both window tweaks are attempted independently; a failure in either is ignored
                // and the build continues.
                dialog.getWindow().setFormat(PixelFormat.TRANSLUCENT);      //, если не убирать рамку заголовка.
            } catch (Exception e) {
            }
            ;
            try {
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);     // без заголовка
            } catch (Exception e) {
            }

            // A top-button title equal, ignoring case, to ZAPRET_ABORT_DIALOG_SYMBOL is a flag
            // rather than a label: for example TopButton_Title "#" yields layout common_dialog1,
            // no top button, and a positive button that leaves the dialog open.
            use_zapret_abort_dialog = false;
            boolean del_top_button = (TopButton_Title != null);     //  есть зеленая кнопка, наверное

            if (del_top_button) {
                use_zapret_abort_dialog = (TopButton_Title.equalsIgnoreCase(ZAPRET_ABORT_DIALOG_SYMBOL));
                if (use_zapret_abort_dialog) {
                    TopButton_Title = null;
                    del_top_button = false;
                }
            }

            // Example: TopButton_Title "Scan" keeps del_top_button true and picks common_dialog2;
            // null or "#" picks common_dialog1.
            int layout1 = del_top_button ? R.layout.common_dialog2 : R.layout.common_dialog1;     //  с зеленой кнопкой и двумя другими или без зеленой, но с двумя другими

            create_menu_camera_connect = false;
            if (ButtonTitle != null) {
                MU.s(context, R.string.connect_the_camera);
            }

            int layout_familiar = src_layout != -1 ? src_layout : layout1;     // свой или обычный

            dialog.setContentView(layout_familiar);

            LinearLayout linearLayout0 = (LinearLayout) dialog.findViewById(R.id.idLayout_my_comment);      // layout чтобы спрятать

            // split_old_cash returns null for a null old_cash, and set_edit_from_cash_IfCan then
            // leaves each field untouched.
            String[] arr_cash = split_old_cash(old_cash);
            boolean IsImageSetup = (image_rs != -1);        // есть изображение сетап
            try {
                ImageView image_setup = (ImageView) dialog.findViewById(R.id.image_setup);     //  тут настройки
                if (image_setup != null) {
                    MU.set_visi(image_setup, IsImageSetup);
                    if (IsImageSetup) {
                        image_setup.setImageDrawable(context.getResources().getDrawable(image_rs));
                    }
                    // The click listener is attached even when the image is hidden; it only posts
                    // image_runn when both the handler and the Runnable were supplied.
                    image_setup.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ext_Handler != null && image_runn != null) {     // его вызываем
                                ext_Handler.post(image_runn);
                            }
                        }
                    });
                }
            } catch (Exception ex) {
                err = 0;
            }

            // Must follow setContentView, since setup_satur_brit_hue looks its seek bars up in the
            // dialog's content.
            if (it_dialog_saturation) {
                setup_satur_brit_hue();
            }

            try {
                TextView my_btn = (TextView) dialog.findViewById(R.id.top_title);
                if (my_btn != null) {
                    my_btn.setTextColor(Color.BLUE);
                    my_btn.setText(myTitle);
                    // The title becomes a second trigger for image_runn only when an image
                    // resource was given.
                    if (IsImageSetup) {
                        my_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (ext_Handler != null && image_runn != null) {     // его вызываем
                                    ext_Handler.post(image_runn);
                                }
                            }
                        });
                    }
                }
            } catch (Exception ex) {
                err = 0;
            }

            // An empty or null comment is not shown; its row layout is handed to
            // zero_height_LinearLayout instead of being filled.
            if (MU.S_empty(src_comment)) {                    // не показываем линию со строкой
                MU.zero_height_LinearLayout(context, linearLayout0, 2);
            } else {
                try {
                    my_comment = (TextView) dialog.findViewById(R.id.my_comment);
                    if (my_comment != null) {
                        my_comment.setTextColor(Color.BLACK);
                        my_comment.setText(src_comment);
                    }
                } catch (Exception ex) {
                    err = 0;
                }
            }

// показываем строку
            try {
                my_comment = (TextView) dialog.findViewById(R.id.my_comment);
                if (my_comment != null) {
                    my_comment.setTextColor(Color.BLACK);
                    my_comment.setText(src_comment);
                }
            } catch (Exception ex) {
                err = 0;
            }

            try {
                // Starts empty; show_text_progress writes it later when called with
                // what_edit_to_inform 0.
                text_progress = (TextView) dialog.findViewById(R.id.text_progress);
                if (text_progress != null) {
                    text_progress.setTextColor(Color.RED);
                    text_progress.setText("");
                }
            } catch (Exception ex) {
                err = 0;
            }

            // Whether this is non-null decides, after show(), if the progress Timer is started at
            // all.
            my_waite_seekbar = (SeekBar) dialog.findViewById(R.id.my_waite_seekbar);

// кладем в  поля ввода то, что уже сделано
            try {
                id_edit0 = (EditText) dialog.findViewById(R.id.id_edit0);
                if (id_edit0 != null) {
                    id_edit0.setTextColor(Color.BLUE);
                    // Example: old_cash "cam#user#pw" puts "cam" here, "user" in id_edit1 and "pw"
                    // in id_edit2.
                    set_edit_from_cash_IfCan(id_edit0, arr_cash, 0);

                    new AnimateClass(context, R.anim.animate_web_fast_rotate, null, 700L).make_anim_ifNeed(id_edit0);

                    // on_Key always returns false, so key events are never consumed and the
                    // EditText handles them as usual.
                    id_edit0.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            return (on_Key(v, keyCode, event));
                        }
                    });

                }
            } catch (Exception ex) {
                err = 0;
            }

            try {
                id_edit1 = (EditText) dialog.findViewById(R.id.id_edit1);
                if (id_edit1 != null) {
                    id_edit1.setTextColor(Color.BLUE);
                    set_edit_from_cash_IfCan(id_edit1, arr_cash, 1);

                    id_edit1.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            return (on_Key(v, keyCode, event));
                        }
                    });

                }
            } catch (Exception ex) {
                err = 0;
            }

            try {
                id_edit2 = (EditText) dialog.findViewById(R.id.id_edit2);
                if (id_edit2 != null) {
                    id_edit2.setTextColor(Color.BLUE);
                    set_edit_from_cash_IfCan(id_edit2, arr_cash, 2);

                    id_edit2.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            return (on_Key(v, keyCode, event));
                        }
                    });

                }
            } catch (Exception ex) {
                err = 0;
            }

//     кнопка, показать ип адреса, всегда
            Button id_b_all_ip = (Button) dialog.findViewById(R.id.id_b_all_ip);
            if (id_b_all_ip != null) {
                id_b_all_ip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        invoke_all_ip_addr(v);
                    }
                });
                id_b_all_ip.setText(MU.s(context, R.string.Select_IP_address));
            }


//      смарт соединение, кнопка с анимацией
            Button id_b_smart = (Button) dialog.findViewById(R.id.id_b_smart);
            // Pulses with a 5500 ms animation built on MainActivity.me rather than on this
            // dialog's context.
            if (id_b_smart != null) {
                int period_anim = R.anim.animate_pulse2;
                AnimateClass anim = new AnimateClass(MainActivity.me, period_anim, null, 5500L);
                anim.make_anim_ifNeed(id_b_smart);
                // With a caller handler and top_button_runn, the fields are collected and the
                // caller's Runnable posted; otherwise the dialog runs its own smart_connect_runn
                // through mHandler. Either way the dialog stays open.
                id_b_smart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ext_Handler != null && top_button_runn != null) {
                            Result_EditText = get_result_of_edit();
                            ext_Handler.post(top_button_runn);
                        } else {
                            mHandler.post(smart_connect_runn);
                        }
                    }
                });
            }

            Button id_green = (Button) dialog.findViewById(R.id.id_green);
            if (id_green != null) {
                // Unlike the smart button, this does not refresh Result_EditText before posting
                // top_button_runn, and it always closes the dialog afterwards.
                id_green.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ext_Handler != null && top_button_runn != null) {
                            ext_Handler.post(top_button_runn);
                        }
                        dialog.cancel();
                    }
                });
                id_green.setText(TopButton_Title);
                id_green.setTextColor(Color.BLACK);

                new AnimateClass(context, R.anim.animate_web_fast_rotate, null, 700L).make_anim_ifNeed(id_green);

            }

            try {       // вряд ли нужен
                RelativeLayout layout1g = (RelativeLayout) dialog.findViewById(R.id.idLayout_green);
                if (layout1g != null) {
                    // INVISIBLE hides the green area but keeps its space in the layout.
                    if (!del_top_button) {
                        layout1g.setVisibility(View.INVISIBLE);
                    }
                }
            } catch (Exception ex) {
                err = 0;
            }

            try {
                Button cancel_button = (Button) dialog.findViewById(R.id.id_b_negative);
                if (cancel_button != null) {
                    cancel_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The flag must be set before cancel(), because cancelling dismisses
                            // the dialog and the dismiss listener reads it to skip Dismiss_runn.
                            id_b_negative_PRESSED = true;
                            Result_EditText = get_result_of_edit();
                            if (ext_Handler != null && cancel_runn != null) {
                                ext_Handler.post(cancel_runn);
                            }

                            zero_me();
                            dialog.cancel();
                        }
                    });
                    cancel_button.setTextColor(Color.BLACK);
                    String CancelButton = MU.s(context, R.string.Cancel);
                    if (CancelButton_Title != null) {
                        CancelButton = CancelButton_Title;
                    }
                    cancel_button.setText(CancelButton);
                }
            } catch (Exception ex) {
                err = 0;
            }

            try {
                Button posit_button = (Button) dialog.findViewById(R.id.id_b_positive);
                if (posit_button != null) {
                    posit_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Collected first so ext_runn, whether run directly or posted, sees
                            // the current field values in Result_EditText.
                            Result_EditText = get_result_of_edit();

                            // The saturation dialog runs ext_runn synchronously on the click
                            // thread and then re-registers its seek bars; other dialogs post
                            // ext_runn and skip it unless both it and ext_Handler exist.
                            if (it_dialog_saturation) {
                                if (ext_runn != null) {
                                    ext_runn.run();
                                }

                                setup_satur_brit_hue();
                            } else {
                                if (ext_runn != null && ext_Handler != null) {
                                    ext_Handler.post(ext_runn);
                                }
                            }

                            // A dialog opened with the abort flag stays open after OK and can only
                            // close through cancel, touch outside or the back key.
                            if (!use_zapret_abort_dialog) {
                                zero_me();
                                dialog.cancel();
                            }
                        }
                    });

                    posit_button.setTextColor(Color.BLACK);
                    MU.s(context, R.string.OK);
                    String ok_button = "";
                    if (ButtonTitle != null) {
                        ok_button = ButtonTitle;
                    }
                    // A null ButtonTitle leaves the button with empty text and INVISIBLE, so its
                    // space is still reserved.
                    if (ButtonTitle == null) {
                        posit_button.setVisibility(View.INVISIBLE);            // чтобы не мешала кнопка ОК
                    }
                    posit_button.setText(ok_button);
                }
            } catch (Exception ex) {
                err = 0;
            }

            try {
                // Runs on every way of closing, including cancel, back key and touch outside: it
                // always stops the progress Timer, and posts Dismiss_runn only when the negative
                // button did not cause the close.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        timer_startstop(false);
                        if (id_b_negative_PRESSED) return;    // была нигативная кнопка, пусто
                        if (Dismiss_runn != null && ext_Handler != null) {
                            ext_Handler.post(Dismiss_runn);
                        }
                    }
                });
            } catch (Exception ex) {
                err = 0;
            }

            try {
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                });
            } catch (Exception ex) {
                err = 0;
            }

            // Touching outside closes every dialog except one whose title equals the Rate_Us
            // string; a null title also allows closing by touch.
            String rate_us = MU.s(context, R.string.Rate_Us);
            boolean cant_close_by_touch = (myTitle != null) ? (!myTitle.equalsIgnoreCase(rate_us)) : true;
            dialog.setCanceledOnTouchOutside(cant_close_by_touch);

            dialog.show();

        } catch (Exception ex) {
            // Any exception while building abandons the dialog unshown and skips the timer start
            // below.
            err = 0;
            return;
        }

        try {
            // t_start is recorded before the Timer starts so the immediate first tick computes a
            // position of 0.
            if (my_waite_seekbar != null) {
                t_start = System.currentTimeMillis();
                timer_startstop(true);
            }
        } catch (Exception ex) {
        }

    }

    //  /////////  saturation!!!!
    private void setup_satur_brit_hue() {
//  резкость
        SeekBar seekSharpness = dialog.findViewById(R.id.seek_Sharpness);
        // Each seek bar is registered with SaturationClass under its own int code, here 2 for the
        // sharpness id, 1 for saturation and 3 for hue.
        SaturationClass.setOnTouchListener(context, seekSharpness, 2);

        SeekBar seek_saturation = dialog.findViewById(R.id.seek_saturation);
        SaturationClass.setOnTouchListener(context, seek_saturation, 1);

        SeekBar seek_hue = dialog.findViewById(R.id.seek_hue);
        SaturationClass.setOnTouchListener(context, seek_hue, 3);
    }

    /**
     * Runs on the Timer's thread every tick. Position is elapsed milliseconds times 100 over
     * MAX_SeekBar_POS_ms: after 20 500 ms, 2 050 000 / 41 000 = 50; at 41 000 ms it reaches 100,
     * so it becomes 0 and t_start restarts the sweep.
     */
    private void update_progress_bar() {
        long time_now = System.currentTimeMillis();
        long dlr = time_now - t_start;
        long dlr100 = dlr * 100;
        try {
            int next_pos = (int) (dlr100 / MAX_SeekBar_POS_ms);

            if (next_pos >= 100) {
                next_pos = 0;
                t_start = time_now;
            }

            if (my_waite_seekbar != null) {
                my_waite_seekbar.setProgress(next_pos);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Start creates a fresh Timer ticking every Timer_Interval_ms; stop cancels and clears it, so
     * a second stop finds my_timer null and does nothing.
     */
    private void timer_startstop(boolean start) {
        try {
            if (start) {
                my_timer = new Timer();
                TimerTask myTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        update_progress_bar();
                    }
                };

                long l1 = 0;
                long l2 = Timer_Interval_ms;
                my_timer.scheduleAtFixedRate(myTimerTask, l1, l2);

            } else {
                if (my_timer != null) {
                    my_timer.cancel();
                    my_timer = null;
                }
            }
        } catch (Exception ex) {
        }
    }

    private boolean on_Key(View v, int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Always builds three slots, leaving null where an edit is missing, and joins them: edit0
     * "cam", no edit1, edit2 "pw" gives "cam##pw". It returns null only when reading a field
     * throws.
     */
    private String get_result_of_edit() {       // сцепить поля ввода через SEPAR_SYMBOL
        String result_edit_stroka = null;       // хочу понять , когда null
        try {
            String[] arr_edit_stroka = new String[3];

            if (id_edit0 != null) {
                String edit0_stroka = id_edit0.getText().toString();
                arr_edit_stroka[0] = edit0_stroka;
            }
            if (id_edit1 != null) {
                String edit1_stroka = id_edit1.getText().toString();
                arr_edit_stroka[1] = edit1_stroka;
            }
            if (id_edit2 != null) {
                String edit2_stroka = id_edit2.getText().toString();
                arr_edit_stroka[2] = edit2_stroka;
            }
            result_edit_stroka = collect_arr_edit_stroka(arr_edit_stroka);
        } catch (Exception ex) {
        }

        return result_edit_stroka;
    }

    /**
     * Puts SEPAR_SYMBOL before every element but the first and turns null elements into "", so n
     * elements give n-1 separators; {"a", null, "c"} gives "a##c". A null array throws inside the
     * try and yields "".
     */
    public static String collect_arr_edit_stroka(String[] arr_edit_stroka) {
        String result_edit_stroka = "";
        try {
            for (int ixe = 0; ixe < arr_edit_stroka.length; ixe++) {
                String plus = (ixe > 0) ? SEPAR_SYMBOL : "";
                String b = "";
                try {
                    b = arr_edit_stroka[ixe];
                    b = (b == null) ? "" : b;
                } catch (Exception ex) {
                    b = "";
                }
                ;
                result_edit_stroka = result_edit_stroka + plus + b;
            }
        } catch (Exception ex) {
            err = 0;
        }
        return result_edit_stroka;
    }

    /**
     * Returns null for null input. String.split drops trailing empty fields, so "cam#user#" gives
     * only two elements, while "cam##pw" keeps the empty middle one.
     */
    public static String[] split_old_cash(String old_cash0) {
        String[] arr_cash = null;

        if (old_cash0 == null) {
            return arr_cash;
        }
        try {
            arr_cash = old_cash0.split(SEPAR_SYMBOL);      //  разделил
        } catch (Exception ex) {
        }
        return arr_cash;
    }

    /**
     * Returns "" without touching the field when the array is null or too short; e.g. with
     * ["cam","user"] and ix 2 the third field keeps its layout text. Newlines in the value become
     * spaces before it is set.
     */
    public static String set_edit_from_cash_IfCan(EditText ed, String[] arr_cash, int ix) {  // если в кэше есть - взять и положить, вернуть что положил
        String a = "";
        if (arr_cash == null) {
            return a;
        }
        try {
            if (ix >= arr_cash.length) {
                return a;
            }
            String b = arr_cash[ix];
            b = (b != null) ? b.replaceAll("\n", " ") : b;
            ed.setText(b);
            a = b;
        } catch (Exception ex) {
        }
        return a;
    }

    /**
     * Cancels only the most recently constructed dialog; when that instance never built a dialog,
     * the resulting exception is swallowed.
     */
    public static void finish_IfCan() {
        try {
            if (me != null) {
                me.dialog.cancel();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Clears the reference even when there was no dialog to cancel, so later calls are no-ops.
     */
    public static void finish_add_camera_dialog_IfCan() {
        try {
            if (add_camera_dialog != null) {
                if (add_camera_dialog.dialog != null) {
                    add_camera_dialog.dialog.cancel();
                }
            }

            add_camera_dialog = null;
        } catch (Exception ex) {
        }
    }

    boolean create_menu_camera_connect;

    /**
     * Uses the dialog's own context and always allows a new address search when no result dialog
     * can be shown.
     */
    Runnable smart_connect_runn = new Runnable() {
        @Override
        public void run() {
            if (dialog != null) {
                Context servicecontext = dialog.getContext();
                boolean invoke_find_ip_addr_ifNeed = true;
                smart_connect(servicecontext, invoke_find_ip_addr_ifNeed);
            }
        }
    };
    /**
     * Delegates to MainActivity.me.connect_non_onvif_cam with this dialog's context and handler,
     * doing nothing when no activity instance is recorded.
     */
    Runnable connect_1_cam_runn = new Runnable() {
        @Override
        public void run() {
            if (MainActivity.me != null) {
                MainActivity.me.connect_non_onvif_cam(context, mHandler);
            }
        }
    };

    /**
     * The result dialog is stored in show_result_ip_addr_found_dialog; only when that comes back
     * null, and searching is allowed, is a wait dialog requested and stored in wait_dialog.
     */
    private void smart_connect(Context context0, boolean invoke_find_ip_addr_ifNeed) {
        boolean firstInvoke = true;
        if (
                ((show_result_ip_addr_found_dialog = AClassUtils.
                        show_result_ip_addr_found_IfCan(context0, mHandler, firstInvoke, invoke_find_ip_addr_ifNeed)) == null)
        ) {
            if (invoke_find_ip_addr_ifNeed) {
                wait_dialog = AClassUtils.check_zero_all_ip_addr_list(context0, mHandler, firstInvoke);   // ждем строчку
                err = 0;
            }
        }
    }

    Runnable refresh_list_runn = new Runnable() {
        @Override
        public void run() {
            refresh_list();
        }
    };

    /**
     * The shared address list is cleared before check_zero_all_ip_addr_list runs, so that check
     * sees a null list; then exec_task_of_ip_finder(1) is started.
     */
    private void refresh_list() {
        AClass.all_ip_addr_list = null;
        boolean firstInvoke = true;
        wait_dialog = AClassUtils.check_zero_all_ip_addr_list(context, mHandler, firstInvoke);
        AClass.exec_task_of_ip_finder(1);
    }

    /**
     * wait_closed records whether a wait dialog existed at entry; only then is the address count
     * refreshed and, if an instance is current, the popup reopened through the anchor view saved
     * by an earlier click.
     */
    public static void finish_wait_dialog_IfCan() {
        boolean wait_closed = (wait_dialog != null);
        try {
            if (wait_closed) {
                if (wait_dialog.dialog != null) {
                    wait_dialog.dialog.cancel();
                }
            }
            wait_dialog = null;
        } catch (Exception ex) {
        }

        if (wait_closed) {
            AClass.get_count_ip_addrs_list();

            if (me != null) {       // если диалог жив - вызвать
                try {
                    me.invoke_all_ip_addr(null);
                } catch (Exception ex) {
                }
            }
        }

    }


    /**
     * Same pattern as the other finish helpers: cancel if present, then always clear the static
     * reference.
     */
    public static void wait_smart_connect_dialog_IfCan() {
        try {
            if (wait_smart_connect_dialog != null) {
                if (wait_smart_connect_dialog.dialog != null) {
                    wait_smart_connect_dialog.dialog.cancel();
                }
            }
            wait_smart_connect_dialog = null;
        } catch (Exception ex) {
        }
    }

    /**
     * Works only when an IP-address dialog was recorded, and passes firstInvoke on as
     * smart_connect's permission to start a new search.
     */
    private void show_result_ip_addr_found_IfCan(boolean firstInvoke) {
        if (
                (all_ip_addr_dialog != null) &&
                        (all_ip_addr_dialog.dialog != null)
        ) {
            Context context0 = all_ip_addr_dialog.dialog.getContext();
            smart_connect(context0, firstInvoke);
        }
    }

    /**
     * A real click passes its view, which is remembered along with this instance; a null view
     * replays the remembered pair. The menu opens only when a view and dialog exist, check_no_wifi
     * returns false and no wait dialog is returned.
     */
    private void invoke_all_ip_addr(View V) {

        try {
            View v = V;
            Dialog dialog1 = dialog;
            if (v == null) {
                v = View_all_ip_addr;
                dialog1 = (all_ip_addr_dialog != null) ? all_ip_addr_dialog.dialog : null;
            } else {
                View_all_ip_addr = v;
                all_ip_addr_dialog = CallDialog.this;
                dialog1 = dialog;
            }
            if (v == null || dialog1 == null) return;

            Context context0 = dialog1.getContext();
            if (context0 == null) return;

            if (AClassUtils.check_no_wifi(context0, mHandler, true)) return;

            wait_dialog = AClassUtils.check_zero_all_ip_addr_list(context0, mHandler, true);

            if (wait_dialog != null) return;

            PopupMenu identify_menu = new PopupMenu(context0, v);

// prepare camera list for id_edit0
            list = AClass.all_ip_addr_list;
            int icom = 0;
            // Menu ids follow list order: with three addresses they get ids 0 to 2, refresh gets 3
            // and smart connect 4. A null list throws here and the outer catch shows no menu.
            for (String laiu1 : list) {
                identify_menu.getMenu().add(0, icom, icom, laiu1);
                icom++;
            }

            String rimeon = MU.s(context0, R.string.refresh_ip_list);        // обновить список ип адресов / рисуем иконку
            identify_menu.getMenu().add(0, icom, icom, rimeon).setIcon(R.drawable.refresh38);
            icom++;

            // Smart connect is offered only when there is at least one address, so with an empty
            // list id list_size + 1 never exists.
            if (list.size() > 0) {          // если есть ип адреса, дадим смарт
                String zarez = MU.s(context0, R.string.smart_connect);        //    рисуем иконку
                identify_menu.getMenu().add(0, icom, icom, zarez).setIcon(R.drawable.onvif38);
                icom++;
            }

// prepare body for selected camera
            identify_menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    int item_id = item.getItemId();
                    int list_size = list.size();

                    // Choosing an address writes it into the first field of the add-camera dialog,
                    // not this one, and only if that dialog and field exist.
                    if (item_id < list_size) {
                        String ip_new = list.get(item_id);
                        try {
                            if (
                                    (add_camera_dialog != null) &&
                                            (add_camera_dialog.id_edit0 != null)
                            ) {     // положим выбранный адрес в диалог
                                add_camera_dialog.id_edit0.setText(ip_new);
                            }
                        } catch (Exception ex) {
                        }
                    } else if (item_id == list_size) {       // refresh_ip_list
                        mHandler.post(refresh_list_runn);
                    } else if (item_id == list_size + 1) {       // SMART
                        mHandler.post(smart_connect_runn);
                    }

                    return true;
                }
            });

            // setForceShowIcon exists only from API 29, so older releases show the menu without
            // icons.
            if (Build.VERSION.SDK_INT >= 29) {
                try {
                    identify_menu.setForceShowIcon(true);       // android от 10  чтобы рисовать еще и иконки
                } catch (Exception ex) {
                }
            }
            identify_menu.show();
        } catch (Exception ex) {
        }
    }


    /**
     * Code 0 targets the progress line; any other value targets the comment line. Nothing is
     * written when the dialog or its progress view is missing.
     */
    public static void show_text_progress(CallDialog mydialog, String txt, int what_edit_to_inform) {
        if (mydialog != null) {
            try {
                if (mydialog.text_progress != null) {
                    if (what_edit_to_inform == 0) {
                        mydialog.text_progress.setText(txt);
                    } else {
                        mydialog.my_comment.setText(txt);
                    }
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Set while building from TopButton_Title; when true the positive button does not close the
     * dialog.
     */
    boolean use_zapret_abort_dialog;     // one button
    public static String ZAPRET_ABORT_DIALOG_SYMBOL = "#";

    private void zero_me() {
    }

    /**
     * Splits a SEPAR_SYMBOL-joined result into up to three strings, with bad_result marking input
     * that gave nothing usable.
     */
    public static class
    String2Class {       // превратим  "передам#dvdv#admin"
        public String s1 = "";
        public String s2 = "";
        public String s3 = "";
        public boolean bad_result = false;

        /**
         * "a#b#c#d" gives s1 "a", s2 "b", s3 "c" and drops "d"; "a#b" gives two fields with s3
         * empty. Null input, or input made only of separators such as "##", which split turns into
         * an empty array, sets bad_result.
         */
        public static String2Class decode(String base) {
            String2Class a = new String2Class();
            if (base == null) {
                a.bad_result = true;
                return a;
            }
            String[] decoded_strings = base.split(SEPAR_SYMBOL);
            a.s1 = a.s2 = a.s3 = "";
            a.bad_result = false;

            if (decoded_strings.length >= 3) {     // передам#dvdv#admin
                a.s1 = decoded_strings[0];
                a.s2 = decoded_strings[1];
                a.s3 = decoded_strings[2];
            } else if (decoded_strings.length >= 2) {     // 101250#aa
                a.s1 = decoded_strings[0];
                a.s2 = decoded_strings[1];
            } else if (decoded_strings.length == 1) {     // 101250
                a.s1 = decoded_strings[0];
                a.s2 = "";
            } else {      // bad path
                a.bad_result = true;
            }

            return a;
        }

    }

}
