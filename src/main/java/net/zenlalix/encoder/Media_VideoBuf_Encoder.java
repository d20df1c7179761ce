package net.zenlalix.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * AVC encoder fed with whole frames (w*h*3/2 bytes). Frames come as I420 when what_my_video_codec
 * is 11, otherwise as NV21; for a semi-planar (NV12) codec the chroma pairs are swapped.
 */
public class Media_VideoBuf_Encoder extends Media_Encoder {
	public static final String MIME_TYPE = "video/avc";
	static final int FRAME_RATE = 20;
	/** -1 not probed; 11 the codec takes planar I420; other values semi-planar (0 when no encoder). */
	public static int what_my_video_codec = -1;
	static String codec_name = null;
	static int codec_color_format = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
	private final int mWidth, mHeight;
	private boolean mSwapUV;
	private byte[] mConv;

	public Media_VideoBuf_Encoder(int width, int height, MuxerWrapper muxer, MediaEncoderListener listener) {
		super(muxer, listener);
		mWidth = width;
		mHeight = height;
	}

	@Override
	protected void prepare() throws IOException {
		mIsEOS = false;
		mMuxerStarted = false;
		mTrackIndex = -1;
		if (what_my_video_codec == -1) check_what_my_video_codec();
		mSwapUV = what_my_video_codec != 11;
		MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, mWidth, mHeight);
		format.setInteger(MediaFormat.KEY_COLOR_FORMAT, codec_color_format);
		format.setInteger(MediaFormat.KEY_BIT_RATE, mWidth * mHeight * 4);
		format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
		format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
		mMediaCodec = codec_name != null ? MediaCodec.createByCodecName(codec_name) : MediaCodec.createEncoderByType(MIME_TYPE);
		mMediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		mMediaCodec.start();
		if (mListener != null) mListener.onPrepared(this);
	}

	/** Copies the frame at once (the caller reuses the array); dropped before start or when no input buffer is free within 10 ms. */
	public void my_encode(byte[] yuv) {
		if (!mIsCapturing || mMediaCodec == null) return;
		int len = mWidth * mHeight * 3 / 2;
		int idx = mMediaCodec.dequeueInputBuffer(TIMEOUT_USEC);
		if (idx >= 0) {
			ByteBuffer in = mMediaCodec.getInputBuffer(idx);
			in.clear();
			byte[] src = yuv;
			if (mSwapUV) {
				if (mConv == null) mConv = new byte[len];
				int wh = mWidth * mHeight;
				System.arraycopy(yuv, 0, mConv, 0, wh);
				for (int i = wh; i + 1 < len; i += 2) {
					mConv[i] = yuv[i + 1];
					mConv[i + 1] = yuv[i];
				}
				src = mConv;
			}
			in.put(src, 0, len);
			mMediaCodec.queueInputBuffer(idx, 0, len, System.nanoTime() / 1000, 0);
		}
		frameAvailableSoon(0);
	}

	/**
	 * Picks the video/avc encoder with the largest frame size (the first found if none reports
	 * sizes).
	 */
	public static void check_what_my_video_codec() {
		String name = null, first_name = null;
		int first_format = 0;
		OptimalFormatClass opt = new OptimalFormatClass();
		try {
			MediaCodecInfo[] infos = new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos();
			for (int i = 0; i < infos.length; i++) {
				MediaCodecInfo info = infos[i];
				if (!info.isEncoder()) continue;
				for (String type : info.getSupportedTypes()) {
					if (!type.equalsIgnoreCase(MIME_TYPE)) continue;
					int f = pick_color_format(info.getCapabilitiesForType(type).colorFormats);
					if (f == 0) continue;
					if (first_name == null) {
						first_name = info.getName();
						first_format = f;
					}
					opt.get_Maxframesize_info(type, f, info, i);
				}
			}
			if (opt.max_i_Codec >= 0) {
				name = infos[opt.max_i_Codec].getName();
				first_format = opt.maxFormat;
			} else name = first_name;
		} catch (Exception e) {
		}
		codec_name = name;
		if (name != null) codec_color_format = first_format;
		what_my_video_codec = name == null ? 0 :
				(first_format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar ? 11 : 22);
	}

	/** Planar or semi-planar as listed first; flexible (taken as semi-planar) only when neither is listed. */
	private static int pick_color_format(int[] formats) {
		int ret = 0;
		for (int f : formats) {
			if (f == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar
					|| f == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) return f;
			if (f == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible) ret = f;
		}
		return ret;
	}

	/** The layout code for CameraService.get_Data_From_Image: 11 (I420), 22 (NV21), -1 without an encoder. */
	public static int get_convert_color_format(boolean probe) {
		if (probe || what_my_video_codec == -1) check_what_my_video_codec();
		if (codec_name == null) return -1;
		return what_my_video_codec == 11 ? 11 : 22;
	}
}
