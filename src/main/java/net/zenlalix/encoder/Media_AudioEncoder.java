/*
 * Encodes raw PCM bytes to AAC ("audio/mp4a-latm") with a MediaCodec, using mMediaCodec, mListener
 * and mIsCapturing from Media_Encoder. The constructor overwrites the static sample rate, channel
 * mask and samples per frame, so the last construction applies to every instance, and it derives a
 * channel count of 1 or 2. prepare picks the first encoder advertising the MIME type, configures
 * and starts it, then notifies the listener. my_encode copies one caller block into a codec input
 * buffer stamped with the current time and then calls frameAvailableSoon. start_prepare is a
 * static step marker used as amounts for Logs.save and passed to frameAvailableSoon.
 */
package net.zenlalix.encoder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

public class Media_AudioEncoder extends Media_Encoder
{
public static final String MIME_TYPE = "audio/mp4a-latm";

public static int SAMPLE_RATE = 22050;

public static int CHANNEL_IN_MONO = AudioFormat.CHANNEL_IN_MONO;

public static int SAMPLES_PER_FRAME = 1024;

public static final int FRAMES_PER_BUFFER = 25;
public static final int BIT_RATE = 128 * 1024;
static int cn_channels = 1;
public static int start_prepare;
ByteBuffer my_buffer = null;


public Media_AudioEncoder(int new_SAMPLE_RATE, int new_CHANNEL_IN_MONO, int new_SAMPLES_PER_FRAME, final MuxerWrapper muxer, final MediaEncoderListener listener)
{
super(muxer, listener);

SAMPLE_RATE = new_SAMPLE_RATE;
CHANNEL_IN_MONO = new_CHANNEL_IN_MONO;
SAMPLES_PER_FRAME = new_SAMPLES_PER_FRAME;

cn_channels = 1;
// Any mask other than CHANNEL_IN_STEREO counts as one channel.
if (CHANNEL_IN_MONO == AudioFormat.CHANNEL_IN_STEREO)
	cn_channels = 2;
}


@Override
protected void prepare() throws IOException
{
Media_AudioEncoder.start_prepare = 1;
Logs.save(1);

mIsEOS = false;
mMuxerStarted = false;
mTrackIndex = -1;
MediaCodecInfo audioCodecInfo = selectAudioCodec(MIME_TYPE);

Logs.save(-start_prepare);

// With no matching encoder, prepare returns without creating a codec or notifying the listener.
if (audioCodecInfo == null)
	{
	Media_AudioEncoder.start_prepare = -1;
	Logs.save(-1);
	return;
	}

MediaFormat audioFormat = MediaFormat.createAudioFormat(MIME_TYPE, SAMPLE_RATE, cn_channels);
Logs.save(start_prepare);
// The channel count goes into createAudioFormat, while KEY_CHANNEL_MASK carries the raw
// AudioFormat mask.
audioFormat.setInteger(MediaFormat.KEY_CHANNEL_MASK, CHANNEL_IN_MONO);
audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
Logs.save(start_prepare);

mMediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
// No surface and no crypto are given; the flag makes the codec an encoder.
mMediaCodec.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
Logs.save(-start_prepare);

Media_AudioEncoder.start_prepare = 2;
mMediaCodec.start();
Logs.save(start_prepare);

if (mListener != null)
	{
	Logs.save(-start_prepare);
	mListener.onPrepared(Media_AudioEncoder.this);
	}
}


@Override
public void startRecording()
{
super.startRecording();

Media_AudioEncoder.start_prepare = 2;
Logs.save(start_prepare);
}


@Override
protected void release()
{
Media_AudioEncoder.start_prepare = 1;
Logs.save(1);

super.release();

Logs.save(-start_prepare);
}


/**
 * With 1024 samples per frame the wanted size is 25600. If the minimum were 30000, n = 30000/1024
 * + 1 = 30 and the size becomes 1024*3*30 = 92160. A negative error code from getMinBufferSize
 * leaves 25600.
 */
public static int get_buffer_size(int SAMPLE_RATE, int CHANNEL_IN_MONO, int SAMPLES_PER_FRAME)
{
Media_AudioEncoder.start_prepare = 3;
Logs.save(3);
int CH = CHANNEL_IN_MONO;

int min_buffer_size = AudioRecord.getMinBufferSize(SAMPLE_RATE, CH, AudioFormat.ENCODING_PCM_16BIT);
int buffer_size = SAMPLES_PER_FRAME * FRAMES_PER_BUFFER;

if (buffer_size < min_buffer_size)
	{
	int n = (min_buffer_size / SAMPLES_PER_FRAME + 1);
	buffer_size = SAMPLES_PER_FRAME * 3 * n;
	}

Logs.save(-start_prepare);
return buffer_size;
}


/**
 * Walks MediaCodecList by index and returns the first encoder whose supported types match mimeType
 * case-insensitively, or null if there is none.
 */
private final static MediaCodecInfo selectAudioCodec(final String mimeType)
	{
	Media_AudioEncoder.start_prepare = 10;
	Logs.save(10);

	int numCodecs = MediaCodecList.getCodecCount();
	Logs.save(-start_prepare);

	for (int i = 0; i < numCodecs; i++)
		{
		final MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

		if (codecInfo == null || codecInfo.isEncoder())
			{
			final String[] types = codecInfo.getSupportedTypes();

			for (int j = 0; j < types.length; j++)
				{
				Media_AudioEncoder.start_prepare = 1;
				Logs.save(1);
				if (types[j] != null && types[j].equalsIgnoreCase(mimeType))
					{
					Logs.save(-start_prepare);
					return codecInfo;
					}
				}
			}
		else
			{
			// skip decoders
			Media_AudioEncoder.start_prepare = 0;
			Logs.save(0);
			}
		}

	return null;
	}


/**
 * rd is the number of valid bytes in read and must fit in the input buffer; otherwise put throws
 * and the exception leaves after the finally block.
 */
public void my_encode(int rd, byte[] read)
{
Media_AudioEncoder.start_prepare = 2;
Logs.save(2);

if (mMediaCodec == null)
	{
	return;
	}

// Blocks that arrive while not capturing are discarded without touching the codec.
if (!mIsCapturing)
	{
	Logs.save(-start_prepare);
	return;
	}
else
	{
	Logs.save(start_prepare);
	}

long now_us = System.nanoTime() / 1000;

// ****************** encoding1
final ByteBuffer[] input_buffers = mMediaCodec.getInputBuffers();             // очередь проинициализированных буфферов для кодирования, подготавливаемых к кодированию

Logs.save(-start_prepare + 1);

long presentationTimeUs = System.nanoTime() / 1000;

Logs.save(-start_prepare + 1);

try
	{
	long timeoutUs = 10000 + 5;                        // микросекунды ожидания буффера для заполнения данными

	// Waits about 10 ms. A negative index means no buffer was free, and this block is dropped.
	final int inputBufIndex = mMediaCodec.dequeueInputBuffer(timeoutUs);    // вернёт -1, если нет доступных буферов             & получим индекс проинициализированного буффера в очереди
	if (inputBufIndex >= 0)
		{
		Media_AudioEncoder.start_prepare = 2;
		Logs.save(2);
		final ByteBuffer inputBuffer = input_buffers[inputBufIndex];
		inputBuffer.clear();

		Logs.save(-start_prepare + 1);

		inputBuffer.put(read, 0, rd);

		Logs.save(-start_prepare + 1);

		// The size is the buffer position after put, that is rd bytes, queued with no flags.
		mMediaCodec.queueInputBuffer(inputBufIndex, 0, inputBuffer.position(), presentationTimeUs, 0);
		}
	else
		{
		Logs.save(3);
		}
	}
finally
	{
	Logs.save(0);

	// Runs whether the block was queued, dropped or interrupted by an exception. It passes the
	// static start_prepare, which this call set to 2.
	frameAvailableSoon(start_prepare);
	}
}
}
