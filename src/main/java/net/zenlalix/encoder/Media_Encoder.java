package net.zenlalix.encoder;

import android.media.MediaCodec;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * MediaCodec base: input is queued by the subclass on the caller's thread, output is drained on
 * an own thread into the MuxerWrapper. The thread ends after stopRecording (EOS, drain, release).
 */
public abstract class Media_Encoder implements Runnable {
	protected static final int TIMEOUT_USEC = 10000;
	protected final Object mSync = new Object();
	protected volatile boolean mIsCapturing;
	protected volatile boolean mRequestStop;
	private int mRequestDrain;
	protected boolean mIsEOS;
	protected boolean mMuxerStarted;
	protected int mTrackIndex = -1;
	protected MediaCodec mMediaCodec;
	protected final MuxerWrapper mMuxer;
	protected final MediaEncoderListener mListener;
	private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
	private long prevOutputPTSUs = 0;
	final Thread mThread;

	public interface MediaEncoderListener {
		void onPrepared(Media_Encoder encoder);
		void onStopped(Media_Encoder encoder);
	}

	protected Media_Encoder(MuxerWrapper muxer, MediaEncoderListener listener) {
		mMuxer = muxer;
		mListener = listener;
		muxer.addEncoder(this);
		mThread = new Thread(this, "enc_drain" + System.currentTimeMillis());
		mThread.setDaemon(true);
		mThread.start();
	}

	protected abstract void prepare() throws IOException;

	public void startRecording() {
		synchronized (mSync) {
			mIsCapturing = true;
			mRequestDrain++;
			mSync.notifyAll();
		}
	}

	/** No more input is taken; the drain thread sends EOS, drains the rest and releases. */
	public void stopRecording() {
		synchronized (mSync) {
			mIsCapturing = false;
			mRequestStop = true;
			mSync.notifyAll();
		}
	}

	public void frameAvailableSoon(int n) {
		synchronized (mSync) {
			if (!mIsCapturing || mRequestStop) return;
			mRequestDrain++;
			mSync.notifyAll();
		}
	}

	@Override
	public void run() {
		while (true) {
			boolean drain;
			synchronized (mSync) {
				while (!mRequestStop && mRequestDrain == 0) {
					try {
						mSync.wait();
					} catch (InterruptedException e) {
						mRequestStop = true;
					}
				}
				drain = mRequestDrain > 0;
				mRequestDrain = 0;
			}
			if (mRequestStop) break;
			if (drain) drain(false);
		}
		try {
			if (mMediaCodec != null) {
				drain(false);
				int idx = mMediaCodec.dequeueInputBuffer(TIMEOUT_USEC * 10);
				if (idx >= 0) {
					mMediaCodec.queueInputBuffer(idx, 0, 0, System.nanoTime() / 1000, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
					drain(true);
				}
			}
		} catch (Exception e) {
		}
		release();
	}

	/** until_eos: keep waiting (up to about 1 s of silence) for the EOS buffer. */
	private void drain(boolean until_eos) {
		int tries = 0;
		while (mMediaCodec != null) {
			int idx;
			try {
				idx = mMediaCodec.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
			} catch (Exception e) {
				break;
			}
			if (idx == MediaCodec.INFO_TRY_AGAIN_LATER) {
				if (!until_eos || ++tries > 100) break;
			} else if (idx == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				mTrackIndex = mMuxer.addTrack(mMediaCodec.getOutputFormat());
				mMuxerStarted = mMuxer.start();
				// waits for the other encoders' tracks; gives up when stop is requested
				synchronized (mMuxer) {
					while (!mMuxer.isStarted() && !mRequestStop) {
						try {
							mMuxer.wait(100);
						} catch (InterruptedException e) {
							break;
						}
					}
					mMuxerStarted = mMuxer.isStarted();
				}
			} else if (idx >= 0) {
				ByteBuffer buf = mMediaCodec.getOutputBuffer(idx);
				// codec config travels in the output format
				if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) mBufferInfo.size = 0;
				if (mBufferInfo.size != 0 && mMuxerStarted && buf != null) {
					if (mBufferInfo.presentationTimeUs < prevOutputPTSUs) mBufferInfo.presentationTimeUs = prevOutputPTSUs;
					prevOutputPTSUs = mBufferInfo.presentationTimeUs;
					mMuxer.writeSampleData(mTrackIndex, buf, mBufferInfo);
				}
				mMediaCodec.releaseOutputBuffer(idx, false);
				if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
					mIsEOS = true;
					break;
				}
			}
		}
	}

	protected void release() {
		mIsCapturing = false;
		if (mMediaCodec != null) {
			try {
				mMediaCodec.stop();
				mMediaCodec.release();
			} catch (Exception e) {
			}
			mMediaCodec = null;
		}
		try {
			if (mListener != null) mListener.onStopped(this);
		} catch (Exception e) {
		}
	}
}
