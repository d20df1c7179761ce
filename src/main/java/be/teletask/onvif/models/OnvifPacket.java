/*
 * OnvifPacket pairs a name with a raw byte payload and converts payloads to and from a printable
 * escaped text form. toAscii writes printable bytes as characters, LF and CR as backslash-n and
 * backslash-r, and every other byte or a backslash as a backslash plus two hex digits.
 * asciiToBytes reads that form back, turning each backslash escape into one byte.
 */
package be.teletask.onvif.models;

import java.util.ArrayList;
import java.util.List;

public class OnvifPacket {

	private String name;
	private byte[] data;
	private String timestamp;

	public OnvifPacket() {
		this("");
	}

	public OnvifPacket(String name) {
		this(name, new byte[0]);
	}

	public OnvifPacket(String name, byte[] data) {
		this.name = name;
		this.data = data;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

    /**
     * Characters outside 32..126 are dropped, so real line breaks in the input vanish; only
     * escaped forms produce bytes 10 and 13.
     */
    public static byte[] asciiToBytes(String str) {

        List<Byte> bytes = new ArrayList<>();
        // Rewrites the two-character backslash-r and backslash-n escapes into their hex form so
        // the single escape branch below handles them, e.g. "A\r" becomes "A\0d" and yields {65,
        // 13}.
        str = str.replace("\\r", "\\0d");
        str = str.replace("\\n", "\\0a");

        for (int i = 0; i < str.length(); i++) {

            int c = unsignedCharAt(str, i);
            if (c < 32 || c > 126) continue;

            if (c == '\\') {

                int low = unsignedCharAt(str, i + 1);
                int high = unsignedCharAt(str, i + 2);
                // A backslash with fewer than two characters after it is skipped and produces no
                // byte.
                if (low <= -1 || high <= -1) continue;

                char lowChar = str.charAt(i + 1);
                char highChar = str.charAt(i + 2);

                try {

                    String s = lowChar + "" + highChar;
                    // The two characters following the backslash are read as one hex number, e.g.
                    // "5c" gives 92.
                    int b = 0 + (Integer.parseInt(s, 16) & 0xFF);
                    bytes.add((byte) b);

                } catch (NumberFormatException e) {

                    e.printStackTrace();
                }

                // The two escape characters are consumed even if parsing failed, so a bad escape
                // such as "\zz" is dropped whole.
                i = i + 2;

            } else {

                int b = unsignedCharAt(str, i);
                bytes.add((byte) b);
            }
        }

        return toByteArray(bytes);
    }

    /**
     * Returns -1 past the end of the string, which the escape branch uses as its bounds check; the
     * 0xFF mask keeps only the low 8 bits of a character.
     */
    private static int unsignedCharAt(String str, int index) {
        if (index < str.length()) {
            return str.charAt(index) & 0xFF;
        }
        return -1;
    }

    private static byte[] toByteArray(List<Byte> array) {

        byte[] arr = new byte[array.size()];
        for (int i = 0; i < array.size(); i++) {
            arr[i] = array.get(i);
        }
        return arr;
    }

    public String toAscii(byte[] bytes) {

        StringBuilder str = new StringBuilder();
        String zahl;
        for (byte b : bytes) {

            if (b == 10) {
                str.append("\\n");
            } else if (b == 13) {
                str.append("\\r");
            } else if (b < 32 || b > 126 || b == '\\') {

                zahl = Integer.toHexString((int) b & 0xFF);
                // Pads to two digits so the reader, which always takes exactly two characters,
                // stays aligned, e.g. 7 becomes "07".
                if (zahl.length() == 1) {
                    zahl = "0" + zahl;
                }

                str.append("\\").append(zahl);
            } else {
                str.append((char) b);
            }
        }
        return str.toString();
    }
}
