/*
 * Finds, among the codecs passed in one by one, the one whose largest supported video width times
 * height is biggest, then tests whether a requested frame fits in that area. Creating an instance
 * zeroes the static maximums that every instance shares. So construct first, feed each codec to
 * get_Maxframesize_info, then call check_frameSize.
 */
package net.zenlalix.encoder;

import android.media.MediaCodecInfo;
import android.util.Range;

public class OptimalFormatClass {
    public static int maxWidth = 0;
    public static int maxHeight = 0;
    int maxFormat = -1;
    int max_i_Codec = -1;

    public OptimalFormatClass() {
        maxWidth = 0;
        maxHeight = 0;
        maxFormat = -1;
        max_i_Codec = -1;
    }

    public void get_Maxframesize_info(String mime, int format, final MediaCodecInfo codecInfo, int i_Codec) {
        if (codecInfo == null) {
            return;
        }

        int heightRange = 0;
        int widthRange = 0;

        // If any capability lookup throws, the bounds read so far are kept and the rest stay 0; a
        // product of 0 never beats the stored maximum.
        try {
            Range<Integer> widthR = codecInfo.getCapabilitiesForType(mime).getVideoCapabilities().getSupportedWidths();
            if (widthR != null)
                widthRange = widthR.getUpper().intValue();

            Range<Integer> H = codecInfo.getCapabilitiesForType(mime).getVideoCapabilities().getSupportedHeights();
            if (H != null)
                heightRange = H.getUpper().intValue();

        } catch (Exception e) {
        }

        get_max_sizes(widthRange, heightRange, format, i_Codec);

    }

    private void get_max_sizes(int widthRange, int heightRange, int format, int i_Codec) {

        // Strict greater-than keeps the first codec on a tie: 1920x1080 followed by 1080x1920
        // gives equal products, so the first one stays.
        if (widthRange * heightRange > maxWidth * maxHeight) {
            this.maxWidth = widthRange;
            this.maxHeight = heightRange;
            this.maxFormat = format;
            this.max_i_Codec = i_Codec;

        }
    }

    public static boolean check_frameSize(int width, int height) {
        long size = maxWidth * maxHeight;
        long size_sahar = width * height;
        if (size >= size_sahar) {
            return true;
        } else {
            return false;
        }
    }


}
