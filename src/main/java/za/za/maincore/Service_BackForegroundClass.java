package za.za.maincore;

import am.amz.archivez.ReadIni;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.util.Timer;
import java.util.TimerTask;

import net.peltanex.usby4.R;

/**
 * Foreground service that keeps an AlClass running in the background with an ongoing notification,
 * and stops when V2.start_service_code is set to the stop code.
 */
public class Service_BackForegroundClass extends Service {

    private AlClass  aclass;

    private int WIDTH = 1280;
    private int HEIGHT = 720;

    final static int Service_notification_ID = 11;

    private static int err;



    /**
     * Delay before AlClass is created. start_service_by_AlarmManager overwrites it.
     */
    private static int delay_ms_start_service = 1500;
    private static int MAX_WAITE_SERVICE = 3000;
    Timer main_timer = null;


    private boolean check_service_is_running() {

        int q = Check_Service_Running (Service_BackForegroundClass.class, getApplicationContext());
        return q == 1;

    }

    private void check_finish_MainActivity() {
        try {
            if (MainActivity.me != null) {
                MainActivity.me.full_finish(1);
            }
        } catch (Exception e) {
        }
    }
    public void onDestroy(){
        super.onDestroy();

        when_stop_service();
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // A later start id or non-zero flags (redelivery or retry) is treated as a system restart.
        // The service restarts itself with a 7300 ms delay and stops, returning START_NOT_STICKY
        // so the system does not restart it again.
        boolean first_start_from_android_system = (startId > 1) || (flags != 0);
        if (first_start_from_android_system) {
            service_restart_again();
            return START_NOT_STICKY;
        } else {
            when_start_service();
            // startForeground must follow a startForegroundService call promptly, so it runs here
            // rather than in the delayed start.
            Foreground_start();
        }
        return START_STICKY;
    }

    private void service_restart_again() {
        try {
            start_service_by_AlarmManager(this, 7300, null, Service_BackForegroundClass.class, true);
            stopSelf();
        } catch (Exception e) {
        }
    }
    
    private void Foreground_start() {
        try {
            Notification n = generate_notification();
            if (n== null) return;

            // From API 29 the foreground types must declare camera and microphone use.
            if (Build.VERSION.SDK_INT >= 29) {
                startForeground(Service_notification_ID,
                        n,
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA |
                                ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
            } else {
                startForeground(Service_notification_ID, n);
            }
        } catch (Exception e) {
        }
    }


    /**
     * The channel id is the app name with spaces turned into hyphens; it is empty if the lookup
     * fails.
     */
    private String get_NOTIFICATION_CHANNEL_ID() {
        String s = "";
        try {
            s = MU2.s(this, R.string.app_name).replaceAll(" ", "-");
        } catch (Exception e) {
        }
        return s;
    }

    private Notification generate_notification() {
        String NOTIFICATION_CHANNEL_ID = get_NOTIFICATION_CHANNEL_ID();
        String s_title = MU2.s(this, R.string.app_name).toUpperCase();
        String s_text = MU2.s(this, R.string.Run_background);
        Notification n= null;
        try {
            // From API 26 the builder needs the channel id registered earlier by
            // setup_Notification_Channel.
            if (Build.VERSION.SDK_INT >= 26) {
                n = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID)
                        .setContentText(s_text)
                        .setCategory("service")
                        .setWhen(System.currentTimeMillis())
                        .setOngoing(true)
                        .setContentTitle(s_title)
                        .setPriority(Notification.PRIORITY_LOW)
                        .build();
            } else {
                n = new Notification.Builder(this)
                        .setContentText(s_text)
                        .setCategory("service")
                        .setWhen(System.currentTimeMillis())
                        .setOngoing(true)
                        .setContentTitle(s_title)
                        .setPriority(Notification.PRIORITY_LOW)
                        .build();
            }
        } catch (Exception e) {
        }
        return n;
    }


    private void Foreground_stop() {
        try {
            stopForeground(true);
        } catch (Exception e) {
        }
    }

    /**
     * AlClass is released and the timer stopped before the notification is removed.
     */
    private void when_stop_service() {

        try {
            if (aclass!= null) aclass.zero_all_INALLY(true);
            do_start_stop_timer(0);
            all_zero_FINALY();
            Foreground_stop();

            NotificationManager notification = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (notification!= null) {
                notification.cancel(Service_notification_ID);
            }

            String message = MU2.s(this, R.string.Stop_background);
            show_message(message);
        } catch (Exception e) {
        }
    }

    private void show_message(String message) {
        try {
            MU2.Show_toast(this.getApplicationContext(), message, 5, "S");
        } catch (Exception e) {
        }
    }

    private void when_start_service() {

        final int wait_time_ms = delay_ms_start_service;

        Runnable run_runnable = new Runnable() {
            public void run() {
                do_when_start_service();
            }
        };

        setup_Notification_Channel();
        // MainActivity is finished before the background work starts.
        check_finish_MainActivity();

        String message = MU2.s(this, R.string.run_background_message);
        MU2.Show_toast(this.getApplicationContext(), message, 5, "S");
        mHandler.postDelayed(run_runnable, wait_time_ms);
    }


    private void do_when_start_service() {

        try {
            ReadIni.read_ini_file(this);
            ReadIni.check_empty_pref(this);
            send_Broadcast_to_widget();

            MU2.on_sd_card_permission(this);

            do_start_stop_timer(1);
            aclass = new AlClass(this, true);

        } catch (Exception e) {
        }
    }


    private void setup_Notification_Channel() {

        final int TARGET_SDK = 26;
        if (Build.VERSION.SDK_INT < TARGET_SDK) return;

        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            String NOTIFICATION_CHANNEL_ID = get_NOTIFICATION_CHANNEL_ID();
            // The id stays fixed while the timestamp makes the display name differ on each start.
            String NOTIFICATION_CHANNEL_ID_unic_name = get_NOTIFICATION_CHANNEL_ID() + " " + System.currentTimeMillis();

            int importance = NotificationManager.IMPORTANCE_LOW;
            final String channelName = NOTIFICATION_CHANNEL_ID_unic_name;

            NotificationChannel notificationChannel =
                    new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                            channelName,
                            importance);
            notificationChannel.setDescription(NOTIFICATION_CHANNEL_ID_unic_name);

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        } catch (Exception e) {
        }
    }
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Returns 1 if any running service has this class name (case-insensitive), otherwise 0,
     * including on error.
     */
    public static int Check_Service_Running(Class service_name, Context cnt) {
        int is_ok = 0;
        try {
            ActivityManager manager = (ActivityManager) cnt.getSystemService(Context.ACTIVITY_SERVICE);
            if (manager == null) return 0;

            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (service_name.getName().equalsIgnoreCase(service.service.getClassName())) {
                    is_ok = 1;
                    break;
                }
            }
        } catch (Exception e) {
        }
        return is_ok;
    }



    public static boolean start_my_service(Class<?> service_name, Context cnt) {

        boolean is_ok = false;
        try {
            Intent mIntent = new Intent(cnt, service_name);

            // From API 26, background starts must use startForegroundService.
            if (Build.VERSION.SDK_INT < 26) {
                cnt.startService(mIntent);
            } else {
                cnt.startForegroundService(mIntent);
            }

            is_ok = true;
        } catch (Exception e) {
        }
        return is_ok;
    }


    public static void stop_my_service(Class<?> service_name, Context cnt) {

        try {
            Intent mIntent = new Intent(cnt, service_name);
            cnt.stopService(mIntent);
        } catch (Exception e) {
        }
    }


    /**
     * Runs on the Timer thread every 30 ms. Once the stop code appears, it is reset to 0 so the
     * stop runs only once. stopSelf is posted to mHandler rather than called from the timer
     * thread.
     */
    private void work_main_timer() {
        
        if (V2.start_service_code == V2.STOP_service_code) {
            V2.start_service_code = 0;

            do_start_stop_timer(0);
            all_zero_FINALY();
            Runnable run_runnable2 = new Runnable() {
                public void run() {
                    stopSelf();
                }
            };
            mHandler.postDelayed(run_runnable2, 0);
        }
    }

    

    private void all_zero_FINALY() {
        try {
            if (aclass != null) aclass.zero_all_INALLY(true);
        } catch (Exception e) {
        }
    }

    /**
     * Flag 1 starts the 30 ms timer; any other value cancels it.
     */
    private void do_start_stop_timer(int flag) {
        final int MAIN_TIMER_ms = 30;

        try {
            if (flag == 1) {
                main_timer = new Timer();
                main_timer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {

                        work_main_timer();

                    }
                }, 0, MAIN_TIMER_ms);
            } else {
                if (main_timer != null) {
                    main_timer.cancel();
                    main_timer = null;
                }
            }
        } catch (Exception e) {
        }
    }


    final Handler mHandler = new Handler();




    /**
     * When ok is false, this opens MainActivity with the background code set instead of starting
     * the service. When true, it stores the start delay and starts service cc.
     */
    public static void start_service_by_AlarmManager(Context current_android_cnt, int mode_or_time, Runnable run_accepted, Class cc, boolean ok) {

        if (!ok) {
            V2.start_service_code = V2.start_service_code_BACK_GROUND;
            MU2.Call_activity(current_android_cnt, MainActivity.class, null);
        } else {
            delay_ms_start_service = mode_or_time;
            start_my_service(cc, current_android_cnt);
        }
    }


    private void send_Broadcast_to_widget() {
    }
   
}
