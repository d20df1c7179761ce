package be.teletask.onvif;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Xml;

import be.teletask.onvif.listeners.OnvifDeviceInformationListener;
import be.teletask.onvif.listeners.OnvifMediaProfilesListener;
import be.teletask.onvif.listeners.OnvifMediaStreamURIListener;
import be.teletask.onvif.models.OnvifDevice;
import be.teletask.onvif.models.OnvifDeviceInformation;
import be.teletask.onvif.models.OnvifMediaProfile;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * ONVIF SOAP 1.2 calls. Each manager runs its calls one after another, in call order, and hands
 * the results to the main thread; a failed call gets no callback.
 */
public class OnvifManager {

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(3, TimeUnit.SECONDS)
            .readTimeout(5, TimeUnit.SECONDS)
            .writeTimeout(5, TimeUnit.SECONDS)
            .build();
    private static final MediaType SOAP = MediaType.get("application/soap+xml; charset=utf-8");
    private static final String TDS = "http://www.onvif.org/ver10/device/wsdl";
    private static final String TRT = "http://www.onvif.org/ver10/media/wsdl";
    private static final String TT = "http://www.onvif.org/ver10/schema";
    private static final String WSSE = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
    private static final String WSU = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";

    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
    private final Handler handler = new Handler(Looper.getMainLooper());

    private interface Reply {
        void received(XmlPullParser parser) throws Exception;
    }

    public void getDeviceInformation(final OnvifDevice device, final OnvifDeviceInformationListener listener) {
        call(device, "<GetDeviceInformation xmlns=\"" + TDS + "\"/>", parser -> {
            String serial = "";
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "SerialNumber".equals(parser.getName())) serial = parser.nextText().trim();
            }
            final OnvifDeviceInformation information = new OnvifDeviceInformation(serial);
            handler.post(() -> listener.onDeviceInformationReceived(device, information));
        });
    }

    public void getMediaProfiles(final OnvifDevice device, final OnvifMediaProfilesListener listener) {
        call(device, "<GetProfiles xmlns=\"" + TRT + "\"/>", parser -> {
            final List<OnvifMediaProfile> profiles = new ArrayList<>();
            String token = null;
            int depth = 0;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) continue;
                if ("Profiles".equals(parser.getName())) {
                    token = parser.getAttributeValue(null, "token");
                    depth = parser.getDepth();
                } else if ("Name".equals(parser.getName()) && token != null && parser.getDepth() == depth + 1) {
                    profiles.add(new OnvifMediaProfile(parser.nextText().trim(), token));
                    token = null;
                }
            }
            handler.post(() -> listener.onMediaProfilesReceived(device, profiles));
        });
    }

    public void getMediaStreamURI(final OnvifDevice device, final OnvifMediaProfile mediaProfile, final OnvifMediaStreamURIListener listener) {
        String body = "<GetStreamUri xmlns=\"" + TRT + "\"><StreamSetup>"
                + "<Stream xmlns=\"" + TT + "\">RTP-Unicast</Stream>"
                + "<Transport xmlns=\"" + TT + "\"><Protocol>RTSP</Protocol></Transport>"
                + "</StreamSetup><ProfileToken>" + escape(mediaProfile.getToken()) + "</ProfileToken></GetStreamUri>";
        call(device, body, parser -> {
            String uri = "";
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "Uri".equals(parser.getName())) uri = parser.nextText().trim();
            }
            if (uri.isEmpty()) return;
            final String found = uri;
            handler.post(() -> listener.onMediaStreamURIReceived(device, mediaProfile, found));
        });
    }

    private void call(final OnvifDevice device, final String body, final Reply reply) {
        final String url = device.host + device.getPath().getDeviceServicePath();
        final String envelope = envelope(device, body);
        executor.execute(() -> {
            Request request = new Request.Builder().url(url).post(RequestBody.create(envelope, SOAP)).build();
            try (Response response = client.newCall(request).execute()) {
                if (!response.isSuccessful()) return;
                XmlPullParser parser = Xml.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
                parser.setInput(new StringReader(response.body().string()));
                reply.received(parser);
            } catch (Exception e) {
                // no reply: the caller's own timeout takes over
            }
        });
    }

    private static String envelope(OnvifDevice device, String body) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\">");
        String user = device.getUsername();
        if (!user.isEmpty()) {
            byte[] nonce = new byte[16];
            new SecureRandom().nextBytes(nonce);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            String created = format.format(new Date());
            xml.append("<s:Header><wsse:Security s:mustUnderstand=\"1\" xmlns:wsse=\"").append(WSSE)
                    .append("\" xmlns:wsu=\"").append(WSU).append("\"><wsse:UsernameToken>")
                    .append("<wsse:Username>").append(escape(user)).append("</wsse:Username>")
                    .append("<wsse:Password Type=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordDigest\">")
                    .append(digest(nonce, created, device.getPassword())).append("</wsse:Password>")
                    .append("<wsse:Nonce EncodingType=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary\">")
                    .append(Base64.encodeToString(nonce, Base64.NO_WRAP)).append("</wsse:Nonce>")
                    .append("<wsu:Created>").append(created).append("</wsu:Created>")
                    .append("</wsse:UsernameToken></wsse:Security></s:Header>");
        }
        return xml.append("<s:Body>").append(body).append("</s:Body></s:Envelope>").toString();
    }

    /**
     * Base64(SHA1(nonce + created + password)), the WS-Security UsernameToken digest.
     */
    private static String digest(byte[] nonce, String created, String password) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            sha1.update(nonce);
            sha1.update(created.getBytes(StandardCharsets.UTF_8));
            sha1.update(password.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(sha1.digest(), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
