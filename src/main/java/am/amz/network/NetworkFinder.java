/*
 * Scans the device's own IPv4 /24 subnet from the background thread of an AsyncTask for hosts that
 * answer a reachability probe. Get_current_ip_addr_wifi first derives the device address and its
 * three-octet prefix from the Wi-Fi connection into static fields. The scan then probes host
 * numbers 2 to 254, skipping the own address and any in AlClass.ip_addrs_onvif, and collects hits
 * in work_all_ip_addr_list. Progress goes out through postmes with code 133 to the AlClass object,
 * and a final message carries n1 = -1. Setting V2.find_ip_addrs_dialog_aborted stops the scan
 * early.
 */
package am.amz.network;

import am.amz.archivez.CallDialogClass;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.format.Formatter;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import za.za.maincore.AlClass;
import za.za.maincore.MU2;
import za.za.maincore.V2;

public class NetworkFinder extends AsyncTask<Void, Void, Void> {

	final int USE_HTTP_ZAPROS_TO_IP=0;

	public static int FIND_IP_ADDRS=0;
	public static int FIND_FREE_PORTS=1;

	private WeakReference<Context> mContextRef;
 
	public static String ipString;		// IP-адрес сети (собственный) типа 192.168.0.48
	public static String ip_prefix;		// пример:192.168.0.
	public static int dt_sec;

	public static int connectTimeout_ms=500;  // miliseconds
	/**
	 * Timeout in ms for each isReachable probe; over 253 addresses the timeouts alone add up to
	 * about 7.6 s.
	 */
	static int Reachable_ms=30; 		// miliseconds
	/**
	 * Number of full sweeps of the subnet; with 1, each address is probed once.
	 */
	static int N_PASS=1; 

	final Handler mHandler = new Handler();

	public int what_action = FIND_IP_ADDRS;

	static int err=0;
	String res="";

	/**
	 * Set when a host is found while no wait dialog exists, so the scan loop posts the count once
	 * a dialog appears.
	 */
	boolean need_post_info=false;
	long t1=0; 

	int cn_addrs=0;
	List<String> work_all_ip_addr_list = new ArrayList<String>();
	AlClass aObj=null;
	List<String> work_all_free_port_list = new ArrayList<String>();

 
	public NetworkFinder(AlClass a,Context context) {
		aObj=a;
		mContextRef = new WeakReference<Context>(context);
	}


	@Override
	protected Void doInBackground(Void... v) {
		
		return doInBackground_find_ip_addrs(v);
	}

	final Runnable before_finish_runn = new Runnable() {
	 	@Override
		public void run() {
			before_finish();
		}
	};

	private Void doInBackground_find_ip_addrs(Void... v) {

		t1 = 0L;
		V2.find_ip_addrs_dialog_aborted=false;
		need_post_info=false;

		try {
			t1 = System.currentTimeMillis();
			// Without a Wi-Fi address the shared result list is emptied and before_finish is
			// skipped, so no final 133 message is posted.
			boolean is_ok_=Get_current_ip_addr_wifi(mContextRef.get());
			if(!is_ok_) {
				AlClass.all_ip_addr_list = new ArrayList<String>();
				return null;
			};
			work_all_ip_addr_list.clear();

			boolean break2 = false;

			for(int pass=0;pass<N_PASS;pass++) {

				if(break2) break;

				for(int i=2;i<255;i++) {	// сканируем все адреса в сети
					String testIp=ip_prefix + String.valueOf(i);

					// ipString is static and another Get_current_ip_addr_wifi call can null it;
					// this exit also posts no final message.
					if(ipString == null) return null;

					// The abort flag is polled before every address, so an abort takes effect
					// within one probe.
					break2=V2.find_ip_addrs_dialog_aborted;
					if(break2) break; 

					if(ipString.equalsIgnoreCase(testIp)) continue;
					if(AlClass.ip_addrs_onvif.indexOf(testIp)==-1)	{
					} else continue;

					if(work_all_ip_addr_list.indexOf(testIp)!=-1) {
						continue;
					}

					boolean ok=false;
					// через ping
					InetAddress curIp=null;
					ok=false;
					try {
						curIp=InetAddress.getByName(testIp);
					    // Any exception, including a failed lookup, counts as unreachable.
					    ok=curIp.isReachable(Reachable_ms);
					} catch (Exception e) {
					    ok=false;
					}

		 			if(ok) {
						when_reachable(testIp);
					}

					if(CallDialogClass.wait_dialog!=null)
	           			if(need_post_info) {
	           				need_post_info=false;
	           				postmes(133,cn_addrs,0,0,0,testIp,"");
	           			} 

					MU2.sleep(1+1);
			    }

			}  // for all

		} // try

		catch (Exception e) {	}

		// run() is called directly, so before_finish executes on this worker thread and not
		// through mHandler; it is reached after the loop or after a caught exception.
		before_finish_runn.run();

		return null; 
	}

	private void when_reachable(String testIp_) {
		try {
			work_all_ip_addr_list.add(testIp_);		
			cn_addrs=work_all_ip_addr_list.size();
			if(CallDialogClass.wait_dialog!=null) {
				need_post_info=false;
				postmes(133,cn_addrs,0,0,0,testIp_,""); 	
			}else{
				if(CallDialogClass.wait_dialog==null && need_post_info==false) {
					need_post_info=true;
				}	
			}
			res=res+testIp_+"#";
		}
		catch(Exception e) {

		}

	}

	/**
	 * Rebuilds AlClass.all_ip_addr_list from the hits not already in ip_addrs_onvif and posts the
	 * elapsed seconds and that count, with n1 = -1 marking the end.
	 */
	private void before_finish() {
	 	V2.find_ip_addrs_dialog_aborted=false;

		int new_cams=0;
		try {
			AlClass.all_ip_addr_list = new ArrayList<String>();
			for(String f:work_all_ip_addr_list) {
				boolean isnew=true;
				if(AlClass.ip_addrs_onvif!=null) {
					isnew=(AlClass.ip_addrs_onvif.indexOf(f)==-1);
				}
				if(isnew) {
					AlClass.all_ip_addr_list.add(f);
					new_cams++;
				}
			}
		} catch (Exception e) {	 }

		// Integer division truncates, e.g. 8750 ms gives 8.
		dt_sec=(int)((System.currentTimeMillis()-t1)/1000);
		postmes(133,-1,dt_sec,new_cams, 0,null,""); // посылаем задержку в сек :)
		
		err=0;
	}

	private void do_reply_from_server(final String i_testIp, final String s) {
		boolean refresh_ok= !MU2.S_empty(s);

		if(!refresh_ok) return;

		when_reachable(i_testIp);
	}

 	/**
 	 * The reply is handled on the thread that owns mHandler, the one that built this object, not
 	 * on the caller's thread.
 	 */
 	public void reply_from_server(final String i_testIp, final String result) {
		Runnable o= new Runnable() {
		    @Override 
			public void run() {
				do_reply_from_server(i_testIp,result);
			  }
		  };	
		mHandler.post(o);
	}


	/**
	 * Returns true only when the Wi-Fi connection reports a nonzero address; a null context
	 * returns false without touching ipString.
	 */
	public static boolean Get_current_ip_addr_wifi(Context c_)  {
		boolean is_ok=false;

		Context c=c_;

		if(c==null) {
			return false;
		}		

		final ConnectivityManager conMgr =  (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		WifiManager wifiManager = (WifiManager)c.getSystemService(Context.WIFI_SERVICE);

		if (wifiManager==null) {
			ipString=null;
			return is_ok;
		}

		WifiInfo wifiInfo ;
		
		wifiInfo = wifiManager.getConnectionInfo();
		if (wifiInfo==null) {
			ipString=null;
			err=0;
			return is_ok;
		}

		int ipAddress = wifiInfo.getIpAddress();

		if(ipAddress==0) {
			ipString = null;
			return false;
		}

		ipString = Formatter.formatIpAddress(ipAddress);
		
		int ip_prefix_len=ipString.lastIndexOf(".")+1;	// пример:192.168.0.
		ip_prefix=ipString.substring(0,ip_prefix_len);;

		is_ok=true;

		return is_ok;
	}


	/**
	 * Messages are dropped when there is no AlClass object or it is being destroyed; exceptions
	 * are swallowed.
	 */
	public void postmes(int i_what,int n1, int n2, int n3,int n4, String s,String s1) {
		try {
			if(aObj==null) return;
			if(aObj.yes_destroy) return;
			
			aObj.postmes(i_what,n1,n2,n3,n4,s,s1, 0, null);
		} catch (Exception e) {
		} 
	}

	public static boolean is_local_ip(String ip) {
		if(MU2.S_empty(ip)) return false;
		
		try {
			ip=ip.trim();
			if(ip.equalsIgnoreCase("127.0.0.1")) return true;

			String[] splits = ip.split("\\."); // фильтруем по ip-адресам
			int class_a=MU2.Int_from_Str(splits[0]);

			if(class_a<0) return false;

			if(class_a==10) {
				return true;
			}

			int class_b=MU2.Int_from_Str(splits[1]);

			if(class_a==192 && class_b==168) {
				return true;
			}

			if(class_a==172 && ( class_b>=16 && class_b<=31)) {
				return true;
			}

			
		} catch (Exception e) {
			err=0;
		}
		return false;
	}

	/**
	 * For a numeric address getByName only checks the format, so this does not show that a host
	 * answers.
	 */
	public static boolean IP_exists(final String ip) {
		String source = ip;

		try {
			InetAddress curIp=null;
			curIp=InetAddress.getByName(source);
		    return true;				    
		} catch (Exception e) {
		}
		return false;
	}

}
