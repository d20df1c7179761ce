// Stand-in for the UVCCamera library's USBMonitor (a USB camera device with native code); not the real one. Plain Java over Android's UsbManager, only the members the app calls.
package com.serenegiant.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class USBMonitor {
	public static final String ACTION_USB_PERMISSION = "com.serenegiant.USB_PERMISSION";

	public interface OnDeviceConnectListener {
		void onAttach(UsbDevice device);
		void onDettach(UsbDevice device);
		void onConnect(UsbDevice device, UsbControlBlock ctrlBlock, boolean createNew);
		void onDisconnect(UsbDevice device, UsbControlBlock ctrlBlock);
		void onCancel(UsbDevice device);
	}

	public static class UsbControlBlock {
		private final UsbDevice mDevice;
		private final UsbDeviceConnection mConnection;

		UsbControlBlock(UsbDevice device, UsbDeviceConnection connection) {
			mDevice = device;
			mConnection = connection;
		}
		public UsbDevice getDevice() { return mDevice; }
		public String getDeviceName() { return mDevice.getDeviceName(); }
		// null under Robolectric when the shadow gives no connection
		public UsbDeviceConnection getConnection() { return mConnection; }
		void close() { if (mConnection != null) mConnection.close(); }
	}

	private final Context mContext;
	private final OnDeviceConnectListener mListener;
	private final MyMonitor mMyMonitor;
	private final UsbManager mUsbManager;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final HashMap<String, UsbControlBlock> mCtrlBlocks = new HashMap<>();
	private boolean registered = false;

	public USBMonitor(Context context, OnDeviceConnectListener listener, MyMonitor myMonitor) {
		mContext = context;
		mListener = listener;
		mMyMonitor = myMonitor;
		mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
	}

	public void register() {
		if (registered) return;
		IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		if (Build.VERSION.SDK_INT >= 33) mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else mContext.registerReceiver(mReceiver, filter);
		registered = true;
		for (final UsbDevice device : getDeviceList()) {
			mHandler.post(new Runnable() {
				@Override
				public void run() { if (registered) mListener.onAttach(device); }
			});
		}
	}

	public void unregister() {
		if (!registered) return;
		registered = false;
		mContext.unregisterReceiver(mReceiver);
	}

	public void destroy() {
		unregister();
		for (UsbControlBlock b : mCtrlBlocks.values()) b.close();
		mCtrlBlocks.clear();
	}

	public int getDeviceCount() {
		return mUsbManager.getDeviceList().size();
	}

	public List<UsbDevice> getDeviceList() {
		return new ArrayList<>(mUsbManager.getDeviceList().values());
	}

	public void requestPermission(UsbDevice device) {
		if (mUsbManager.hasPermission(device)) {
			connect(device);
			return;
		}
		Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(mContext.getPackageName());
		int flags = (Build.VERSION.SDK_INT >= 31) ? PendingIntent.FLAG_MUTABLE : 0;
		mUsbManager.requestPermission(device, PendingIntent.getBroadcast(mContext, 0, intent, flags));
	}

	private void connect(UsbDevice device) {
		UsbControlBlock block = mCtrlBlocks.get(device.getDeviceName());
		boolean createNew = (block == null);
		if (createNew) {
			block = new UsbControlBlock(device, mUsbManager.openDevice(device));
			mCtrlBlocks.put(device.getDeviceName(), block);
		}
		mListener.onConnect(device, block, createNew);
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
			if (device == null) return;
			if (ACTION_USB_PERMISSION.equals(action)) {
				if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) connect(device);
				else {
					// code 3: BigUSB shows its "USB permission refused" help
					mMyMonitor.postMessage(3, 0, device.getDeviceName(), null);
					mListener.onCancel(device);
				}
			} else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
				mListener.onAttach(device);
			} else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
				UsbControlBlock block = mCtrlBlocks.remove(device.getDeviceName());
				if (block != null) {
					mListener.onDisconnect(device, block);
					block.close();
				}
				mListener.onDettach(device);
			}
		}
	};
}
