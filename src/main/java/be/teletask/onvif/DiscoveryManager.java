package be.teletask.onvif;

import android.os.Handler;
import android.os.Looper;

import be.teletask.onvif.listeners.DiscoveryCallback;
import be.teletask.onvif.listeners.DiscoveryListener;
import be.teletask.onvif.models.Device;
import be.teletask.onvif.models.OnvifDevice;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DiscoveryManager {

    private static final String MULTICAST_ADDRESS = "239.255.255.250";

    private int discoveryTimeout = 3000;

    public void setDiscoveryTimeout(int discoveryTimeout) {
        this.discoveryTimeout = discoveryTimeout;
    }

    /**
     * Returns at once; the probe goes out from a worker thread, and the listener gets one
     * onDevicesFound on the main thread when the round ends, empty if nothing answered or the
     * socket failed.
     */
    public void discover(final DiscoveryMode mode, final DiscoveryListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        final List<Device> found = new ArrayList<>();
        final DiscoveryCallback callback = new DiscoveryCallback() {
            @Override
            public void onDiscoveryStarted() {
                handler.post(listener::onDiscoveryStarted);
            }

            @Override
            public void onDevicesFound(List<Device> devices) {
                for (Device device : devices) {
                    if (!contains(found, (OnvifDevice) device)) found.add(device);
                }
            }

            @Override
            public void onDiscoveryFinished() {
                handler.post(() -> listener.onDevicesFound(found));
            }
        };

        new Thread(() -> {
            DatagramSocket socket = null;
            try {
                socket = new DatagramSocket();
                byte[] probe = probe().getBytes(StandardCharsets.UTF_8);
                socket.send(new DatagramPacket(probe, probe.length, InetAddress.getByName(MULTICAST_ADDRESS), mode.port));
            } catch (Exception e) {
                if (socket != null) socket.close();
                callback.onDiscoveryFinished();
                return;
            }
            new DiscoveryThread(socket, discoveryTimeout, mode, callback).start();
        }).start();
    }

    private static boolean contains(List<Device> devices, OnvifDevice device) {
        for (Device d : devices) {
            if (((OnvifDevice) d).getAddresses().equals(device.getAddresses())) return true;
        }
        return false;
    }

    private static String probe() {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\""
                + " xmlns:a=\"http://schemas.xmlsoap.org/ws/2004/08/addressing\""
                + " xmlns:d=\"http://schemas.xmlsoap.org/ws/2005/04/discovery\""
                + " xmlns:dn=\"http://www.onvif.org/ver10/network/wsdl\">"
                + "<s:Header>"
                + "<a:Action s:mustUnderstand=\"1\">http://schemas.xmlsoap.org/ws/2005/04/discovery/Probe</a:Action>"
                + "<a:MessageID>uuid:" + UUID.randomUUID() + "</a:MessageID>"
                + "<a:ReplyTo><a:Address>http://schemas.xmlsoap.org/ws/2004/08/addressing/role/anonymous</a:Address></a:ReplyTo>"
                + "<a:To s:mustUnderstand=\"1\">urn:schemas-xmlsoap-org:ws:2005:04:discovery</a:To>"
                + "</s:Header>"
                + "<s:Body><d:Probe><d:Types>dn:NetworkVideoTransmitter</d:Types></d:Probe></s:Body>"
                + "</s:Envelope>";
    }
}
