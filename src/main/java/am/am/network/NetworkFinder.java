package am.am.network;

import am.am.archive.CallDialog;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.text.format.Formatter;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import za.za.core.AClass;
import za.za.core.MU;
import za.za.core.V;

/**
 * Runs the scan off the UI thread. The owner is reached only through aObj and the static fields,
 * which the scan reads and writes.
 */
public class NetworkFinder  extends AsyncTask<Void, Void, Void> {

    static int N_PASS = 3; // колличество проходов проверки пингом на сети
    static int Reachable_ms = 26; // милисекунд ожидания ответа от устройства
    List <String> work_all_ip_addr_list = new ArrayList<>();
    public static int dt_sec; // сколько секунд потрачено на проверку сети на адреса с устройствами

    /**
     * A weak reference, so the running task does not keep the Context alive.
     */
    private WeakReference<Context> mContextRef;
    static int err;
    public static String ipString; // текущий адрес устройства
    public static String ip_prefix; // часть ip адреса без номера в последней части, пример: если текущий ip был 1.2.3.7 , то в ip_prefix будет 1.2.3.
    AClass aObj = null; // головной объект нужен, чтобы из асинхранного процесса посылать сообщение и результаты ситузации поиска устройств

    public NetworkFinder(AClass aObj,Context context) {
        this.aObj = aObj;
        mContextRef = new WeakReference<>(context);
    }

    @Override
    protected Void doInBackground(Void... param1) {
        boolean stoped = false;

        // Clears an abort left over from an earlier scan before this one starts.
        V.find_ip_addrs_dialog_aborted = false;

        long t1 = 0;
        try {
            // определить текущий адрес девайса
            t1 = System.currentTimeMillis();

            Context context = mContextRef.get();
            boolean On_Wifi = get_cur_ip_addr_wifi(context);
            // Without a Wi-Fi address the shared list is emptied and no message is posted.
            if(On_Wifi==false ) {
                AClass.all_ip_addr_list=new ArrayList<String>();
                return null;
            }

            work_all_ip_addr_list.clear();

            int num_fined = 0;
            String addrs_finded = "";
            int we_send_mes = 0; // 1 - найден адрес, но сообщение ещё не отправлено, так как диалога ожидания нет
            // Later passes can catch devices that missed the short timeout. Addresses already
            // found are skipped.
            for (int pass=0; pass<N_PASS && !stoped; pass++) {

                // Hosts 2 to 254. With 26 ms per unanswered probe, one pass of 253 addresses can
                // take about 6.6 s, and three passes about 19.7 s.
                for (int i = 2; i < 255; i++) {
                    String ip_ad = ip_prefix + String.valueOf(i);
                    // ipString is static and can be cleared elsewhere. The scan then stops without
                    // publishing its results or posting the close message.
                    if(ipString==null) return null;
                    stoped = V.find_ip_addrs_dialog_aborted;
                    if (stoped) break;

                    if (ipString.equalsIgnoreCase(ip_ad)) continue; // этот ип адрес на текущемустройстве, пропустить
                    if(AClass.ip_addrs_onvif.indexOf(ip_ad)!=-1) continue; // этот ип адрес уже в списке с onvif устройствами. нет смысла его тут проверять еще одни раз

                    if(work_all_ip_addr_list.indexOf(ip_ad)!=-1) continue; // этот ип адрес уже есть в списке рабочих адресов

                    InetAddress inet_addr = null;
                    inet_addr = InetAddress.getByName(ip_ad);

                    boolean reachable = false;
                    try {
                        reachable = inet_addr.isReachable(Reachable_ms);

                    } catch (Exception ignored) {
                    }

                    if (reachable) {
                                work_all_ip_addr_list.add(ip_ad); // обработается ip адрес устройства которое отвечает

                              num_fined=work_all_ip_addr_list.size();
                           if(CallDialog.wait_dialog!=null){
                                postmes(V.mess_ip_addr, num_fined,0,0,0,ip_ad,""); // найден ip адрес устройства  которое отвечает. 1 параметр число найденых
                                we_send_mes=0;
                            }else{
                             if(CallDialog.wait_dialog==null && we_send_mes==0)
                                we_send_mes=1;
                            }
                            addrs_finded = addrs_finded + ip_ad + "#";
                            err=0;


                    }
                    // Sends a deferred notice once the wait dialog exists. It carries the count so
                    // far and the address of this iteration.
                    if(CallDialog.wait_dialog!=null && we_send_mes==1) {
                        postmes(V.mess_ip_addr, num_fined,0,0,0,ip_ad,""); // найден ip адрес устройства  которое отвечает. 1 параметр число найденых
                        we_send_mes=0;

                    }
                }
            }

        }catch (Exception e){
            // An exception ends every pass. Addresses found so far are still published below.
            err=0;
        }


        long t_finish = System.currentTimeMillis();
        dt_sec=(int) ( (t_finish - t1)/1000); // cколько сек всего потрачено
        // Seconds per pass, for example 12 s over 3 passes gives 4. N_PASS must not be 0.
        dt_sec=dt_sec/N_PASS;
        // два параметра передать в головной активити
        AClass.all_ip_addr_list=new ArrayList<String>();


        int num_addr=work_all_ip_addr_list.size(); // сколько насчитано адресов с устройствами.
        for(String pp: work_all_ip_addr_list){
            AClass.all_ip_addr_list.add(pp);
         }

        // par2 is seconds per pass and par3 is the number of addresses found.
        postmes(V.mess_ip_addr,-1, dt_sec, num_addr,0,null,""); // отправить запрос на закрытие диалога, -1 в параметре 1
        err=0;

        return null;
    }

    /**
     * On failure ipString becomes null and ip_prefix keeps its old value.
     */
    public static boolean get_cur_ip_addr_wifi(Context context) {

            if(context==null)return false;
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if(wm==null) {
            ipString=null;
            return false;
        }
        WifiInfo wifiInfo = wm.getConnectionInfo();
        if(wifiInfo==null) {
            ipString=null;
            err = 0;
            return false;
        }

        int ipAddress = wifiInfo.getIpAddress();
        if(ipAddress==0) {
            ipString=null;
            return false;
        }

            ipString = Formatter.formatIpAddress(ipAddress);
            int i = ipString.lastIndexOf(".");
            ip_prefix = ipString.substring(0, i + 1); // адрес без последнего числа, перебор устройств идёт по нему

        return true;

    }

      // отправлять сообщения в головное активити.
    public void postmes(int code_message,int par,int par2,int par3,int par4,String s_param, String s_param2) {
        try {
            // Nothing is sent once the owner is destroyed. Errors while posting are dropped.
            if ((aObj != null) && (!aObj.yes_destroy)) {
                aObj.postmes(code_message,par,par2,par3,par4, s_param, s_param2, 0, null);
            }
        }catch (Exception ignored){}
    }

    public static boolean is_local_ip(String cur_ip){
         boolean res=false;
         if(MU.S_empty(cur_ip))return res;
       try {
             cur_ip=cur_ip.trim();
           if(cur_ip.equalsIgnoreCase("127.0.0.1"))
                    return true;

           String[] parts = cur_ip.split("\\.");
              int first_octet= MU.Int_from_Str(parts[0]);
              if(first_octet<0)return res;
              if(first_octet==10)return true; // 10.255.255.255

              int second_octet= MU.Int_from_Str(parts[1]);
              if( (first_octet==192) && (second_octet==168) ) return true; // 192.168.255.255

              if( (first_octet==172) && (second_octet>=16) &&  (second_octet<=31)  )  return true; // 172.31.255.255

       }catch (Exception ignored){ err=0;}

         return res;
    }

    }
