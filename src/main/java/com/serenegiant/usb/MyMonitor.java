/*
 * MyMonitor owns one USBMonitor and reacts to its attach, connect and disconnect callbacks to open
 * and close UVC cameras. On attach it asks for camera permission first and then requests USB
 * access for every device whose subclass is 2. On connect it opens a UVCCamera and stores it; on
 * disconnect it closes it. Each change is reported to BigUSB through postMessage. The static me
 * points to the live instance, and on_Destroy clears it. Work on the camera lists runs under
 * m_Sync.
 */
package com.serenegiant.usb;

import android.Manifest;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.os.Build;

import com.serenegiant.usb.USBMonitor.OnDeviceConnectListener;
import com.serenegiant.usb.USBMonitor.UsbControlBlock;

import java.util.ArrayList;
import java.util.List;

import net.zenlalix.encoder.Logs;

import za.za.core.MU;
import za.za.usb.BigUSB;

public class MyMonitor {
	public static MyMonitor me;
    private final Object m_Sync = new Object();
	public static int start_prepare;
	Context context =null;
	public USBMonitor m_USBMonitor = null;
	/**
	 * Publishes itself in me before creating the monitor, so getDeviceList triggered by a callback
	 * sees a non-null instance.
	 */
	public MyMonitor(Context c) {
		me = this;
		context = c;
		On_create_USBMonitor();
		start_prepare=0;
		Logs.save(0);
	}
//---------------------------------------------------------------------------------------------------------------------------------------
	public void postMessage(int code_message,int int_par,String string_par,Object object_par) {
		start_prepare=1;
		Logs.save(1);
		BigUSB.postmes(code_message,int_par,0,0,0,string_par,object_par);
	}
//---------------------------------------------------------------------------------------------------------------------------------------
	private void On_create_USBMonitor() {
		start_prepare=1;
		Logs.save(1);
		try {
			synchronized(m_Sync) {
				m_USBMonitor=new USBMonitor(context, mOnDeviceConnectListener,this);
				m_USBMonitor.register();
			}
		} catch(Exception e) {}
		Logs.save(-start_prepare);
		Init_usb_cam_List();
	}
//---------------------------------------------------------------------------------------------------------------------------------------
	// only devices with subclass 2 are treated as cameras
	private boolean it_cam_device(UsbDevice U) {
		Logs.save(2);
		// A null device counts as a camera.
		if(U==null) return true;
		U.getDeviceClass();
		boolean T=U.getDeviceSubclass()==2;Logs.save(-1);
		Logs.save(-1);
		return T;
	}
//---------------------------------------------------------------------------------------------------------------------------------------
	public void getDeviceList() {
		if(me==null) return;
		try {
			Logs.save(1);
			boolean B = m_USBMonitor.getDeviceCount() > 0;
			// From Android P (API 28) on, the CAMERA runtime permission is checked; without it no
			// USB permission is requested and message 1 is posted instead.
			boolean c_permission=(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) && (!MU.permission_exists(context, Manifest.permission.CAMERA));		
			Logs.save(-1);
			if (c_permission) {
				postMessage(1, 0, "", null);
				return;
			}
			Logs.save(1);
			if (B) {
				List < UsbDevice > list = m_USBMonitor.getDeviceList();Logs.save(-1);
				for (int k = 0; k < list.size(); k++) {
					UsbDevice U = list.get(k);
					
					if (U != null) {Logs.save(1);
						B = it_cam_device(U);Logs.save(-1);
						if (B) {
							// Only devices passing the subclass test get a permission request,
							// which can then lead to onConnect.
							m_USBMonitor.requestPermission(U);
						}
					}
				}
			}
		} catch (Exception e) {}
		Logs.save(0);
	}
//---------------------------------------------------------------------------------------------------------------------------------------
	public void on_Destroy() {
		if(me==null) {
			Logs.save(1);
			Init_usb_cam_List();
			Logs.save(-1);
			return;
		}
		try {
			synchronized(m_Sync) {
				Destroy_usb_cam_List();
				try {
					Logs.save(3);m_USBMonitor.unregister();
				} catch(Exception e) {}
				try {
					if(m_USBMonitor!=null) {Logs.save(-2);
						m_USBMonitor.destroy();
						m_USBMonitor=null;
					}
				} catch(Exception e) {}
			}
		} catch(Exception e) {}
		try {
			Logs.save(-1);
			UVCCamera.was_Loaded = 0;
			Init_usb_cam_List();
			me=null;
		} catch(Exception e) {}
	}
//---------------------------------------------------------------------------------------------------------------------------------------
	private void Init_usb_cam_List (){
		Logs.save(4);usb_dev_List.clear();
		Logs.save(-3);usb_cam_List.clear();
		Logs.save(-1);
	}
//---------------------------------------------------------------------------------------------------------------------------------------
	private UVCCamera GetIndexOf_usb_cam_List(UsbControlBlock ctrlblock) {
		try {
			int K=usb_cam_List.size()-1;
			UVCCamera Ucam;
			while(K>=0) {Logs.save(2);
				Ucam = usb_cam_List.get(K);
				UsbControlBlock U = Ucam.mCtrlBlock;Logs.save(-1);
				boolean B=U.getDeviceName().equalsIgnoreCase(ctrlblock.getDeviceName());Logs.save(-1);
				if(B) {return Ucam;}
				--K;
			}
		} catch(Exception e){}
		return null;
	}
//---------------------------------------------------------------------------------------------------------------------------------------
	ArrayList < UVCCamera > usb_cam_List = new ArrayList < UVCCamera > ();
	ArrayList < UsbDevice > usb_dev_List = new ArrayList < UsbDevice > ();

	private void DeleteItem_from_usb_cam_List(UVCCamera Ucam,UsbControlBlock ctrlblock) {
		try {
			Logs.save(2);
			if(Ucam==null) Ucam=GetIndexOf_usb_cam_List(ctrlblock);
			Logs.save(-1);
			if(Ucam!=null) {
				usb_cam_List.remove(Ucam);Logs.save(-1);
				Ucam.close();
				Ucam.destroy();
			}
		} catch(Exception e) {}
	}
//---------------------------------------------------------------------------------------------------------------------------------------
	private String AddItem_to_usb_cam_List(UVCCamera Ucam,UsbDevice Udev) {
		Logs.save(2);
		usb_cam_List.clear();
		Logs.save(-1);
		usb_dev_List.add(Udev);
		Logs.save(-1);
		usb_cam_List.add(Ucam);
		return null;
	}
//---------------------------------------------------------------------------------------------------------------------------------------
	private void Destroy_usb_cam_List() {
		try {
			Logs.save(5);
			// Walks backwards because each deletion removes an entry, and the remaining lower
			// indices stay valid.
			int K=usb_cam_List.size()-1;
			UVCCamera Ucam;
			while(K>=0) {Logs.save(-2);
				Ucam = usb_cam_List.get(K);
				if(Ucam!=null) {
					DeleteItem_from_usb_cam_List(Ucam,null);
					Logs.save(-1);
				}
				--K;
			}
		} catch(Exception e) {}
		Logs.save(0);
		Init_usb_cam_List();
	}
//---------------------------------------------------------------------------------------------------------------------------------------
	private final OnDeviceConnectListener mOnDeviceConnectListener = new OnDeviceConnectListener() {
		@Override
		public void onAttach(final UsbDevice device) {
			Logs.save(3);getDeviceList();
			
			Logs.save(-3);
		}

		@Override
		public void onConnect(final UsbDevice device, final UsbControlBlock ctrlBlock, final boolean createNew) {
			if(device==null) return;
			Logs.save(1);
			boolean it_cam =it_cam_device(device);
			Logs.save(-1);
			try {synchronized(m_Sync) {UVCCamera uvc_camera=null;
				
				if(it_cam) {
					UVCCamera u=GetIndexOf_usb_cam_List(ctrlBlock);
					// A camera already stored under the same device name is closed and removed
					// before a new one is opened.
					if(u!=null) {DeleteItem_from_usb_cam_List(null,ctrlBlock);}
					uvc_camera = new UVCCamera();
					// If open fails the new camera is destroyed and the exception is rethrown to
					// the outer catch, so nothing is stored or posted.
					try {uvc_camera.open(ctrlBlock);} catch(Exception e) {uvc_camera.destroy(); throw e;}
					Logs.save(3);
					AddItem_to_usb_cam_List(uvc_camera,device);
					int size=usb_cam_List.size();
					String name=ctrlBlock.getDeviceName();Logs.save(-2);
					// Message 2 carries the list size, which is 1 here because
					// AddItem_to_usb_cam_List keeps a single camera.
					postMessage(2,size,name,uvc_camera);
				}
			}} catch(Exception e) {}
		}

		@Override
		public void onDisconnect(final UsbDevice device, final UsbControlBlock ctrlBlock) {
			if(device==null) return;
			Logs.save(1);
			boolean it_cam =it_cam_device(device);
			synchronized(m_Sync) {if(it_cam) {
				try {Logs.save(-1);
					UVCCamera u=GetIndexOf_usb_cam_List(ctrlBlock);
					if(u!=null) {
						String name=ctrlBlock.getDeviceName();
						DeleteItem_from_usb_cam_List(u,ctrlBlock);
						Logs.save(1);
						// After removing the matching camera, every other camera is also closed
						// and the lists are cleared; message 2 then carries -1 to mark the
						// removal.
						Destroy_usb_cam_List();
						Logs.save(-1);
						postMessage(2,-1,name,u);
					}
				} catch(Exception e) {}
			}}
		}

		@Override
		public void onDettach(final UsbDevice device) {
			Logs.save(0);
		}

		@Override
		public void onCancel(UsbDevice device) {
			Logs.save(0);
		}
	};
}
