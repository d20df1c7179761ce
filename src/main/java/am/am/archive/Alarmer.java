package am.am.archive;

/**
 * RTSP stream paths tried for cameras added by address (non-ONVIF), most common first.
 */
public class Alarmer {
	public static String[] all_streams = {
		"live", "stream1", "h264", "live/ch00_0", "cam/realmonitor?channel=1&subtype=0",
		"Streaming/Channels/101", "videoMain", "11", "onvif1", "ch0_0.h264", "live.sdp", ""
	};

	/**
	 * Keeps scheme, credentials, host and port of uri and puts stream as the path:
	 * ("rtsp://u:p@1.2.3.4:554/x/y", "live") gives "rtsp://u:p@1.2.3.4:554/live".
	 */
	public static String construct_rtsp_url(String uri, String stream) {
		int start = uri.indexOf("://");
		start = (start < 0) ? 0 : start + 3;
		int slash = uri.indexOf('/', start);
		String base = (slash < 0) ? uri : uri.substring(0, slash);
		return base + "/" + stream;
	}
}
