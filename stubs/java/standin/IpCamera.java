/*
 * Stand-in IP camera (a device), for runs and tests on this machine; it is not a real camera.
 * It answers WS-Discovery probes on 239.255.255.250:3702 (loopback), the ONVIF SOAP calls
 * GetDeviceInformation, GetProfiles and GetStreamUri on http://127.0.0.1:<http>/onvif/device_service,
 * and serves a moving test picture with sound on 127.0.0.1:<stream> with our own simple protocol (not
 * RTSP): the client sends "PLAY main\n" or "PLAY sub\n", gets "OK <w> <h> 8000 1\n" (picture size,
 * sound rate and channels), then packets, each a 4-byte big-endian length and its bytes: a picture
 * is w*h*3/2 bytes of I420, about 10 a second; a length with its top bit set (0x80000000 | n) marks
 * n bytes of sound, 16-bit signed little-endian PCM, mono, 8000 Hz: five packets of 20 ms (160
 * samples, 320 bytes) after each picture. The sound is a steady 1 kHz tone that peaks at 8000.
 * java -cp target/classes standin.IpCamera [http [stream [user [password]]]]
 * (or -Dipcam.http, -Dipcam.stream, -Dipcam.user, -Dipcam.password).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IpCamera {

    private static final String ENVELOPE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\""
            + " xmlns:a=\"http://schemas.xmlsoap.org/ws/2004/08/addressing\""
            + " xmlns:d=\"http://schemas.xmlsoap.org/ws/2005/04/discovery\""
            + " xmlns:dn=\"http://www.onvif.org/ver10/network/wsdl\""
            + " xmlns:tds=\"http://www.onvif.org/ver10/device/wsdl\""
            + " xmlns:trt=\"http://www.onvif.org/ver10/media/wsdl\""
            + " xmlns:tt=\"http://www.onvif.org/ver10/schema\""
            + " xmlns:ter=\"http://www.onvif.org/ver10/error\">";

    private final int httpPort, streamPort;
    private final String user, password;
    private final MulticastSocket discovery;
    private final HttpServer http;
    private final ServerSocket stream;
    private final List<Socket> clients = new ArrayList<>();
    private volatile boolean running = true;
    /** 20 ms of the 1 kHz tone (8 samples a period), the same in every sound packet. */
    private static final byte[] TONE = new byte[320];

    static {
        for (int i = 0; i < TONE.length / 2; i++) {
            int v = (int) Math.round(8000 * Math.sin(Math.PI * i / 4));
            TONE[2 * i] = (byte) v;
            TONE[2 * i + 1] = (byte) (v >> 8);
        }
    }

    private IpCamera(int httpPort, int streamPort, String user, String password) throws IOException {
        this.httpPort = httpPort;
        this.streamPort = streamPort;
        this.user = user;
        this.password = password;

        discovery = new MulticastSocket(null);
        discovery.setReuseAddress(true);
        discovery.bind(new InetSocketAddress(3702));
        InetAddress group = InetAddress.getByName("239.255.255.250");
        try {
            discovery.joinGroup(new InetSocketAddress(group, 0), NetworkInterface.getByName("lo"));
        } catch (Exception e) {
            discovery.joinGroup(new InetSocketAddress(group, 0), null);
        }

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/onvif/", this::soap);

        stream = new ServerSocket();
        stream.setReuseAddress(true);
        stream.bind(new InetSocketAddress("127.0.0.1", streamPort));

        http.start();
        daemon(this::answer_probes);
        daemon(this::accept_clients);
    }

    public static IpCamera start(int httpPort, int streamPort, String user, String password) throws IOException {
        return new IpCamera(httpPort, streamPort, user, password);
    }

    /** Closes every socket and connection; start may then be called again on the same ports. */
    public void stop() {
        running = false;
        discovery.close();
        http.stop(0);
        try { stream.close(); } catch (IOException e) { }
        synchronized (clients) {
            for (Socket s : clients) try { s.close(); } catch (IOException e) { }
            clients.clear();
        }
    }

    public static void main(String[] args) throws Exception {
        int h = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("ipcam.http", "8080"));
        int s = Integer.parseInt(args.length > 1 ? args[1] : System.getProperty("ipcam.stream", "8554"));
        String u = args.length > 2 ? args[2] : System.getProperty("ipcam.user");
        String p = args.length > 3 ? args[3] : System.getProperty("ipcam.password");
        start(h, s, u, p);
        System.out.println("IpCamera ready: http://127.0.0.1:" + h + "/onvif/device_service, stream 127.0.0.1:" + s
                + (p != null ? ", password required" : ""));
        Thread.currentThread().join();
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "standin-ipcam");
        t.setDaemon(true);
        t.start();
    }

    private static String find(String xml, String element) {
        Matcher m = Pattern.compile("<(?:[\\w.-]+:)?" + element + "(?:\\s[^>]*)?>\\s*([^<]*?)\\s*<").matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    // WS-Discovery: a ProbeMatch sent back to the prober's own address and port.
    private void answer_probes() {
        byte[] buf = new byte[8192];
        while (running) {
            try {
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                discovery.receive(in);
                String probe = new String(in.getData(), 0, in.getLength(), StandardCharsets.UTF_8);
                if (!Pattern.compile("<(?:[\\w.-]+:)?Probe[\\s>/]").matcher(probe).find()) continue;
                String reply = ENVELOPE + "<s:Header>"
                        + "<a:MessageID>uuid:" + UUID.randomUUID() + "</a:MessageID>"
                        + "<a:RelatesTo>" + find(probe, "MessageID") + "</a:RelatesTo>"
                        + "<a:To>http://schemas.xmlsoap.org/ws/2004/08/addressing/role/anonymous</a:To>"
                        + "<a:Action>http://schemas.xmlsoap.org/ws/2005/04/discovery/ProbeMatches</a:Action>"
                        + "</s:Header><s:Body><d:ProbeMatches><d:ProbeMatch>"
                        + "<a:EndpointReference><a:Address>urn:uuid:" + UUID.nameUUIDFromBytes(("standin-" + httpPort).getBytes())
                        + "</a:Address></a:EndpointReference>"
                        + "<d:Types>dn:NetworkVideoTransmitter</d:Types>"
                        + "<d:Scopes>onvif://www.onvif.org/type/video_encoder onvif://www.onvif.org/name/StandIn</d:Scopes>"
                        + "<d:XAddrs>http://127.0.0.1:" + httpPort + "/onvif/device_service</d:XAddrs>"
                        + "<d:MetadataVersion>1</d:MetadataVersion>"
                        + "</d:ProbeMatch></d:ProbeMatches></s:Body></s:Envelope>";
                byte[] out = reply.getBytes(StandardCharsets.UTF_8);
                discovery.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
            } catch (IOException e) {
                if (!running) return;
            }
        }
    }

    private void soap(HttpExchange ex) throws IOException {
        String req = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("<(?:[\\w.-]+:)?Body[^>]*>\\s*<(?:[\\w.-]+:)?(\\w+)").matcher(req);
        String call = m.find() ? m.group(1) : "";
        String body;
        if (password != null && !authorized(req)) {
            body = fault("ter:NotAuthorized", "Sender not authorized");
        } else if (call.equals("GetDeviceInformation")) {
            body = "<tds:GetDeviceInformationResponse><tds:Manufacturer>StandIn</tds:Manufacturer>"
                    + "<tds:Model>IpCamera</tds:Model><tds:FirmwareVersion>1.0</tds:FirmwareVersion>"
                    + "<tds:SerialNumber>STANDIN-" + httpPort + "</tds:SerialNumber>"
                    + "<tds:HardwareId>standin</tds:HardwareId></tds:GetDeviceInformationResponse>";
        } else if (call.equals("GetProfiles")) {
            body = "<trt:GetProfilesResponse>" + profile("main", 640, 480) + profile("sub", 320, 240) + "</trt:GetProfilesResponse>";
        } else if (call.equals("GetStreamUri") && Arrays.asList("main", "sub").contains(find(req, "ProfileToken"))) {
            body = "<trt:GetStreamUriResponse><trt:MediaUri>"
                    + "<tt:Uri>rtsp://127.0.0.1:" + streamPort + "/" + find(req, "ProfileToken") + "</tt:Uri>"
                    + "<tt:InvalidAfterConnect>false</tt:InvalidAfterConnect><tt:InvalidAfterReboot>false</tt:InvalidAfterReboot>"
                    + "<tt:Timeout>PT0S</tt:Timeout></trt:MediaUri></trt:GetStreamUriResponse>";
        } else if (call.equals("GetStreamUri")) {
            body = fault("ter:InvalidArgVal", "No such profile");
        } else {
            body = fault("ter:ActionNotSupported", "Not supported: " + call);
        }
        byte[] out = (ENVELOPE + "<s:Body>" + body + "</s:Body></s:Envelope>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/soap+xml; charset=utf-8");
        ex.sendResponseHeaders(body.startsWith("<s:Fault>") ? 400 : 200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static String profile(String token, int w, int h) {
        return "<trt:Profiles token=\"" + token + "\" fixed=\"true\"><tt:Name>" + token + "</tt:Name>"
                + "<tt:VideoEncoderConfiguration token=\"venc_" + token + "\"><tt:Name>venc_" + token + "</tt:Name>"
                + "<tt:Encoding>H264</tt:Encoding><tt:Resolution><tt:Width>" + w + "</tt:Width><tt:Height>" + h
                + "</tt:Height></tt:Resolution></tt:VideoEncoderConfiguration></trt:Profiles>";
    }

    private static String fault(String subcode, String reason) {
        return "<s:Fault><s:Code><s:Value>s:Sender</s:Value><s:Subcode><s:Value>" + subcode + "</s:Value></s:Subcode></s:Code>"
                + "<s:Reason><s:Text xml:lang=\"en\">" + reason + "</s:Text></s:Reason></s:Fault>";
    }

    // WS-Security UsernameToken: Password = Base64(SHA1(nonce + created + password)).
    private boolean authorized(String req) {
        String u = find(req, "Username"), digest = find(req, "Password"), nonce = find(req, "Nonce"), created = find(req, "Created");
        if (u == null || digest == null || nonce == null || created == null) return false;
        if (user != null && !user.equals(u)) return false;
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            sha1.update(Base64.getDecoder().decode(nonce));
            sha1.update(created.getBytes(StandardCharsets.UTF_8));
            sha1.update(password.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(sha1.digest()).equals(digest);
        } catch (Exception e) {
            return false;
        }
    }

    private void accept_clients() {
        while (running) {
            try {
                Socket s = stream.accept();
                synchronized (clients) {
                    clients.add(s);
                }
                daemon(() -> serve(s));
            } catch (IOException e) {
                if (!running) return;
            }
        }
    }

    // "PLAY <path>\n" -> "OK <w> <h> 8000 1\n", then length-prefixed I420 frames, each followed by
    // five sound packets, until either side closes.
    private void serve(Socket s) {
        try (Socket socket = s) {
            InputStream in = socket.getInputStream();
            StringBuilder line = new StringBuilder();
            for (int c; (c = in.read()) != -1 && c != '\n' && line.length() < 256; ) line.append((char) c);
            String path = line.toString().trim();
            int w = path.equals("PLAY main") ? 640 : path.equals("PLAY sub") ? 320 : 0;
            int h = w * 3 / 4;
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            if (w == 0) {
                out.write("ERR unknown path\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                return;
            }
            out.write(("OK " + w + " " + h + " 8000 1\n").getBytes(StandardCharsets.US_ASCII));
            byte[] frame = new byte[w * h * 3 / 2];
            for (int n = 0; running; n++) {
                picture(frame, w, h, n);
                out.writeInt(frame.length);
                out.write(frame);
                for (int k = 0; k < 5; k++) {
                    out.writeInt(0x80000000 | TONE.length);
                    out.write(TONE);
                }
                out.flush();
                Thread.sleep(100);
            }
        } catch (Exception e) {
            // client gone or camera stopped
        } finally {
            synchronized (clients) {
                clients.remove(s);
            }
        }
    }

    // Mid-grey picture, a red bar along the bottom, and a white square sweeping left to right.
    private static void picture(byte[] f, int w, int h, int n) {
        int ys = w * h, cs = ys / 4;
        Arrays.fill(f, 0, ys, (byte) 128);
        Arrays.fill(f, ys, ys + 2 * cs, (byte) 128);
        int bar = h - h / 8;
        Arrays.fill(f, bar * w, ys, (byte) 81);
        Arrays.fill(f, ys + bar / 2 * (w / 2), ys + cs, (byte) 90);
        Arrays.fill(f, ys + cs + bar / 2 * (w / 2), ys + 2 * cs, (byte) 240);
        int size = h / 4, x0 = (n * w / 40) % (w - size), y0 = (h - size) / 2;
        for (int y = y0; y < y0 + size; y++) Arrays.fill(f, y * w + x0, y * w + x0 + size, (byte) 235);
    }
}
