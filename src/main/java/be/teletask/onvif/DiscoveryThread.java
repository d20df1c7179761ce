/*
 * Listens on an already-open UDP socket for discovery replies until the timeout passes, parsing
 * each datagram's text with the sender's host name and passing the found devices to the callback.
 * The callback hears of the start before the first receive and of the finish after the socket
 * closes, whether the loop ends by time or by an I/O error.
 */
package be.teletask.onvif;

import be.teletask.onvif.listeners.DiscoveryCallback;
import be.teletask.onvif.parsers.DiscoveryParser;
import be.teletask.onvif.responses.OnvifResponse;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

public class DiscoveryThread extends Thread {

    private DatagramSocket server;
    private DiscoveryCallback callback;
    private DiscoveryParser parser;
    private int timeout;
    static String s_err;
    static int err;

    DiscoveryThread(DatagramSocket server, int timeout, DiscoveryMode mode, DiscoveryCallback callback) {
        this.server = server;
        this.timeout = timeout;
        this.callback = callback;
        this.parser = new DiscoveryParser(mode);
    }

    @Override
    public void run() {
        try {
            byte[] buffer = new byte[4096];
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            // A receive that waits longer than timeout ms throws SocketTimeoutException, an
            // IOException, which ends the loop.
            server.setSoTimeout(timeout);

            long start = System.currentTimeMillis();
            boolean started = false;
            // Elapsed time is checked only between packets.
            while ((System.currentTimeMillis() - start) < timeout) {
                if (!started) {
                    callback.onDiscoveryStarted();
                    started = true;
                }
                server.receive(packet);
                String data = new String(packet.getData(), 0, packet.getLength());
                s_err=null;
                parser.setHostName(packet.getAddress().getHostName());
                callback.onDevicesFound(parser.parse(new OnvifResponse<>(data)));
            }
        } catch (IOException e) {
            s_err = e.toString();
            err=0;
        } finally {
            // The socket is closed here even on error, so this thread owns it.
            server.close();
            callback.onDiscoveryFinished();
        }
    }

    /**
     * Zero or negative waits return at once; an interrupt is swallowed.
     */
    public static void do_sleep(int time_waite_ms) {
        if(time_waite_ms>0)
            try{ Thread.sleep(time_waite_ms);} catch(Exception e){;}

    }
}
