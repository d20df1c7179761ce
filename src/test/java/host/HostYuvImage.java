package host;

import android.graphics.ImageFormat;
import android.graphics.YuvImage;
import java.awt.image.BufferedImage;
import java.io.OutputStream;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The phone's JPEG encoder behind YuvImage.compressToJpeg, which Robolectric lacks (its native
 * part returns false). Registered for every test in robolectric.properties. YuvImage itself checks
 * the arguments and works out the offsets and strides of the cropped rectangle; this encodes it.
 */
@Implements(YuvImage.class)
public class HostYuvImage {
    @Implementation
    protected static boolean nativeCompressToJpeg(byte[] yuv, int format, int w, int h, int[] offsets, int[] strides,
            int quality, OutputStream stream, byte[] tempStorage) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int l, u, v;
                if (format == ImageFormat.NV21) {
                    int c = offsets[1] + y / 2 * strides[1] + x / 2 * 2;
                    l = yuv[offsets[0] + y * strides[0] + x] & 0xff;
                    v = (yuv[c] & 0xff) - 128;
                    u = (yuv[c + 1] & 0xff) - 128;
                } else { // YUY2: Y0 U Y1 V
                    int p = offsets[0] + y * strides[0] + x / 2 * 4;
                    l = yuv[p + x % 2 * 2] & 0xff;
                    u = (yuv[p + 1] & 0xff) - 128;
                    v = (yuv[p + 3] & 0xff) - 128;
                }
                img.setRGB(x, y, rgb(l + 1.402 * v) << 16 | rgb(l - 0.344 * u - 0.714 * v) << 8 | rgb(l + 1.772 * u));
            }
        }
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(stream)) {
            ImageWriteParam p = writer.getDefaultWriteParam();
            p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            p.setCompressionQuality(quality / 100f);
            writer.setOutput(out);
            writer.write(null, new IIOImage(img, null, null), p);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            writer.dispose();
        }
    }

    private static int rgb(double c) {
        return Math.max(0, Math.min(255, (int) c));
    }
}
