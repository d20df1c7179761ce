package be.teletask.onvif.parsers;

import android.util.Xml;

import be.teletask.onvif.DiscoveryMode;
import be.teletask.onvif.models.Device;
import be.teletask.onvif.models.OnvifDevice;
import be.teletask.onvif.responses.OnvifResponse;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class DiscoveryParser {

    private DiscoveryMode mode;
    private String hostName = "";

    public DiscoveryParser(DiscoveryMode mode) {
        this.mode = mode;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    /**
     * One OnvifDevice per ProbeMatch, with its XAddrs added; an empty list for anything unreadable.
     */
    public List<Device> parse(OnvifResponse<?> response) {
        List<Device> devices = new ArrayList<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(new StringReader(response.getXml()));
            OnvifDevice device = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) continue;
                if ("ProbeMatch".equals(parser.getName())) {
                    device = new OnvifDevice(hostName);
                    devices.add(device);
                } else if ("XAddrs".equals(parser.getName()) && device != null) {
                    for (String address : parser.nextText().trim().split("\\s+")) {
                        if (!address.isEmpty()) device.addAddress(address);
                    }
                }
            }
        } catch (Exception e) {
            return new ArrayList<>();
        }
        return devices;
    }
}
