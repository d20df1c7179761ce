package net.zenlalix.encoder;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * One MP4 file fed by the encoders registered in their constructors. The muxer starts once every
 * encoder that has a codec has added its track.
 */
public class MuxerWrapper {
	public static int start_prepare;
	private final MediaMuxer mMediaMuxer;
	private final ArrayList<Media_Encoder> mEncoders = new ArrayList<>();
	private int mTrackCount = 0;
	private boolean mIsStarted = false;

	public MuxerWrapper(String path, Context context) throws IOException {
		mMediaMuxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
	}

	void addEncoder(Media_Encoder encoder) {
		mEncoders.add(encoder);
	}

	/**
	 * Prepares in reverse order of registration, so audio is ready before the video's onPrepared
	 * starts the recording. On failure every encoder thread is stopped.
	 */
	public void prepare() throws IOException {
		start_prepare = 1;
		try {
			for (int i = mEncoders.size() - 1; i >= 0; i--) mEncoders.get(i).prepare();
		} catch (IOException | RuntimeException e) {
			stopRecording();
			throw e;
		}
		start_prepare = 2;
	}

	public void startRecording() {
		for (Media_Encoder e : mEncoders) e.startRecording();
	}

	public void stopRecording() {
		for (Media_Encoder e : mEncoders) e.stopRecording();
	}

	/** Returns when the file is finished: the encoders' drain threads have ended and the muxer is stopped. */
	public void stop() {
		for (Media_Encoder e : mEncoders) {
			try {
				e.mThread.join(5000);
			} catch (InterruptedException ex) {
			}
		}
		synchronized (this) {
			try {
				if (mIsStarted) mMediaMuxer.stop();
			} catch (Exception e) {
			}
			try {
				mMediaMuxer.release();
			} catch (Exception e) {
			}
			mIsStarted = false;
		}
		start_prepare = 0;
	}

	synchronized int addTrack(MediaFormat format) {
		mTrackCount++;
		return mMediaMuxer.addTrack(format);
	}

	synchronized boolean start() {
		int n = 0;
		for (Media_Encoder e : mEncoders) if (e.mMediaCodec != null) n++;
		if (!mIsStarted && mTrackCount >= n) {
			mMediaMuxer.start();
			mIsStarted = true;
			notifyAll();
		}
		return mIsStarted;
	}

	synchronized boolean isStarted() {
		return mIsStarted;
	}

	synchronized void writeSampleData(int trackIndex, ByteBuffer buf, MediaCodec.BufferInfo info) {
		if (mIsStarted) mMediaMuxer.writeSampleData(trackIndex, buf, info);
	}
}
