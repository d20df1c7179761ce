/*
 * Captures microphone PCM on its own thread and hands each chunk to whatever audio encoder is
 * currently assigned. The constructor stores rate, channel mask and chunk size. thread_start
 * builds an AudioRecord whose buffer size comes from Media_AudioEncoder.get_buffer_size, checks
 * that it initialized, starts recording and only then starts the thread. run reads into a rotating
 * set of buffers while ok_Running holds, passing each result to mediaAudioEncoder if one is set.
 * thread_stop clears the flag so the loop exits, stops the recorder and releases it through
 * before_abort.
 */
package net.zenlalix.encoder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class AudioRecodClass extends Thread{
	private AudioRecord mRecord;
	/**
	 * Volatile because thread_stop writes it from the caller's thread while run reads it on every
	 * loop pass.
	 */
	volatile boolean ok_Running=false;
	int CHANNEL_IN_MONO=AudioFormat.CHANNEL_IN_MONO;
	int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	int SAMPLES_PER_FRAME=1024;
	int audioEncoding = AudioFormat.ENCODING_PCM_16BIT,SAMPLE_RATE;
	/**
	 * Buffers are reused in rotation, so a chunk handed to the encoder is not overwritten until 15
	 * further reads have happened.
	 */
	private final int BUFF_COUNT = 16;
	Media_AudioEncoder mediaAudioEncoder = null;

	///************************************************************************************************89
	public AudioRecodClass(int SAMPLE_RATE,int CHANNEL_IN_MONO,int SAMPLES_PER_FRAME){
		Logs.save(2);
		this.SAMPLE_RATE=SAMPLE_RATE;
		this.CHANNEL_IN_MONO=CHANNEL_IN_MONO;
		// Any mask other than CHANNEL_IN_MONO selects the stereo configuration.
		if (CHANNEL_IN_MONO==AudioFormat.CHANNEL_IN_MONO)
			channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
		else
			channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
		this.SAMPLES_PER_FRAME=SAMPLES_PER_FRAME;
	}
	/**окончание настройки*******************************************************/
	public void assign_audioencoder(Media_AudioEncoder encoder){
		Logs.save(1);
		// A null encoder is ignored, so this cannot detach the current target; stop_audioencoder
		// does that.
		if (encoder!=null){
			mediaAudioEncoder=encoder;
		}
	}
	public void stop_audioencoder(){
		Logs.save(2);
		mediaAudioEncoder=null;
	}
	public void thread_stop(){
		Logs.save(2);
		this.ok_Running=false;
	}
	/**тут происходит запуск потока*****************************************************/
	public boolean thread_start() {
		Logs.save(2);
		try {
			// Cleared first so that every failure path below leaves the flag false and run never
			// loops on a broken recorder.
			ok_Running = false;
			try {
				Logs.save(2);
				mRecord = null;
				Logs.save(2);
				int buf_size = Media_AudioEncoder.get_buffer_size(SAMPLE_RATE,CHANNEL_IN_MONO,SAMPLES_PER_FRAME);
				mRecord = new AudioRecord(
						MediaRecorder.AudioSource.DEFAULT,
						SAMPLE_RATE, channelConfiguration,
						audioEncoding,buf_size );
				Logs.save(3);
			}catch (Exception e){
				Logs.save(100);
				before_abort();
				return false;
			}
			// A recorder that fails to initialize is not always reported by an exception, so the
			// state is checked before recording starts.
			if (mRecord.getState()==AudioRecord.STATE_INITIALIZED){
				ok_Running=true;
			}

			if (!ok_Running){
				Logs.save(100);
				before_abort();
				return false;
			}
			try{
				this.mRecord.startRecording();
			}catch (IllegalStateException e){
				Logs.save(100);
				before_abort();
				return false;
			}
			// запускаем поток
			this.start();
			return true;
		}catch (Exception e){
			Logs.save(100);
			before_abort();
			return false;
		}
	}//thread_start
	/**
	 * Shared cleanup for failure and normal exit: clears the flag, releases the recorder while
	 * ignoring release errors, and drops the reference.
	 */
	private void before_abort(){
		Logs.save(3);
		ok_Running=false;
		try{
			if (mRecord!=null){
				this.mRecord.release();
			}
		}catch (Exception ex){

		}
		Logs.save(4);
		mRecord = null;
	}
	@SuppressWarnings("deprecation")
	public void run(){
		Logs.save(3);
		// Each read asks for SAMPLES_PER_FRAME bytes, e.g. 1024 bytes, which is 512 samples of
		// 16-bit mono.
		int LenBufer = SAMPLES_PER_FRAME*1;
		Logs.save(3);
		byte[][] Pcmbuf = new byte[BUFF_COUNT][LenBufer];
		try {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
		} catch (final Exception e) {//
		}
		Logs.save(3);
		for (int index=0;ok_Running;){
			// The result is the number of bytes read or a negative error code, and it is passed on
			// to the encoder as the chunk length.
			int sample_asked = mRecord.read(Pcmbuf[index ], 0, Pcmbuf[index ].length );
			Logs.save(3);
			if (sample_asked == AudioRecord.ERROR_INVALID_OPERATION ||
					sample_asked == AudioRecord.ERROR_BAD_VALUE) {
				Logs.save(3);
				break;    // error
			}
			else {
				try{
					if (mediaAudioEncoder != null) {
						// Checked again because thread_stop may have run while read was blocking.
						if (ok_Running){
							Logs.save(4);
							mediaAudioEncoder.my_encode(sample_asked, Pcmbuf[index]);
						}
					}
				}catch (Exception e){

				}
			}
			index++;// {next buf to read}
			index %= BUFF_COUNT;
			Logs.save(3);
		}//while
		// After the loop the recorder is stopped and then released; if stop throws, it is still
		// released.
		try{
			mRecord.stop();
		}catch (Exception e){
			Logs.save(3);
			before_abort();
			return;
		}
		before_abort();
	}//run
}
