/*
 * Plays 16-bit PCM audio through an AudioTrack in streaming mode, using a ring of NUM_BUFFERS
 * fixed-size byte buffers. Producers call write_next_data, which scales samples by a gain, fills
 * the buffer at WRITE_BUF_INDEX and advances it. A thread started by play writes the buffer at
 * READ__BUF_INDEX to the track and advances that index. The indexes, the buffer list and the
 * buffer size are static, so they are shared with every instance. play must run first because it
 * allocates the buffers and resets both indexes; stop ends the thread and releases the track.
 */
package za.za.core;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class AudioTrackPlayer {

	 private AudioTrack audioPlayer;
     private Thread mThread = null;
     volatile boolean it_first_cycle=true;
     
     public static volatile int READ__BUF_INDEX=0;
     static public volatile int WRITE_BUF_INDEX=0;
     
     /**
      * During the first pass round the ring, reading waits until 40 buffers have been written,
      * which builds up some audio before playback starts.
      */
     public static int MIN_WRITE_BUF_INDEX_to_start_read=40;
  
   /**
    * The ring holds 750 buffers of audio_data_size bytes each; with 2048-byte buffers that is
    * about 1.5 MB.
    */
   public static int NUM_BUFFERS = 750;
   public static List<byte[]> all_bufs = new  ArrayList<byte[]>();
  
  
  
  public volatile boolean isPlay=true;
    
    int audio_samplerate;
    static int audiochannels;
  
      static int audio_data_size=0;
      static   int err=0;
  
    private FileInputStream in=null;

    public AudioTrackPlayer()
    {
	}	

	private void clear_all_bufs()
	{
		   try {
       	all_bufs=new  ArrayList<byte[]>();
		   }
       		catch (Exception e) {}
    }
	
    /**
     * Each new array starts zero-filled. If an allocation fails, the list stays shorter, and both
     * the reader and the writer check all_bufs.size() before indexing.
     */
    private void create_all_bufs()
    {
    	   clear_all_bufs();
     
    	   try {
    	for (int i = 0; i < NUM_BUFFERS; i++) {
    		byte buf[] = new byte[audio_data_size];
			all_bufs.add(buf);
		}
    		
    	   }
    	catch (Exception e) {}
    	
    }
   
    
    private class PlayerProcess implements Runnable {
        
    	@Override
    	public void run() {
        
    		try {
    			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
    		} catch (Exception e) {}
    	  // The loop ends when stop clears isPlay or interrupts the thread. The reader does
    	  // nothing while its index equals WRITE_BUF_INDEX, which means the ring is empty.
    	  while(isPlay && !Thread.currentThread().isInterrupted()){
    		 
    	    	// playback starts only after enough buffers are written in the first cycle
    	    	if (!(it_first_cycle&&(WRITE_BUF_INDEX<MIN_WRITE_BUF_INDEX_to_start_read))) 
    	    	if (READ__BUF_INDEX<all_bufs.size() && READ__BUF_INDEX!=WRITE_BUF_INDEX)
    	    	{
    	    try {
    	    	    byte[] dst_buf = all_bufs.get(READ__BUF_INDEX);
    	    	    audioPlayer.write(dst_buf, 0,audio_data_size);
    	    	} catch (Exception e) {}
    	    	    
    	    	READ__BUF_INDEX++;
    	    	// Wrapping to 0 ends the first pass, after which the 40-buffer wait no longer
    	    	// applies.
    	    	if (READ__BUF_INDEX>=NUM_BUFFERS)
    	    	{it_first_cycle=false;
    	    		READ__BUF_INDEX=0;
    	    	}
    	    	
    	    }
          }
    	  
    	  try 
    	  {if (audioPlayer!=null)
    	  if (audioPlayer.getState()!=AudioTrack.STATE_INITIALIZED)
    		  {audioPlayer.stop();
    		  audioPlayer.release();
    		  }}
    	  catch (Exception e) {}
    	
      }
    }
    
    
    private int size;
    private int bytesread=0,ret=0;
    
    
    
 
    
	int camindex=-22;
 
	   /**
	    * Input longer than one buffer is cut to audio_data_size. When the gain equals
	    * V.Gain_Amplitue_Factor the bytes are copied unchanged; otherwise each sample is
	    * multiplied by the gain and shifted right by V.Gain_Amplitue_Factor_shl.
	    */
	   public void write_next_data(int in_camindex,byte[] src_buf, int src_audio_data_size, int Gain_Amplitue)
       {
		
		int i;
		
		src_audio_data_size=Math.min(src_audio_data_size, audio_data_size);
		if (WRITE_BUF_INDEX>=all_bufs.size()) {err=0;return;}
		boolean write_failed=true;
	
	   try 
       {byte[] dst_buf = all_bufs.get(WRITE_BUF_INDEX);
       
        // Increase volume
        
       if (Gain_Amplitue==V.Gain_Amplitue_Factor)
        System.arraycopy(src_buf, 0, dst_buf, 0, src_audio_data_size);
        else
        for (i = 0;i < src_audio_data_size; i+=2)
        {
        	// Each sample is little-endian: src_buf[i] is the low byte. With an odd length,
        	// src_buf[i+1] can fall outside the array; the exception is caught and the index is
        	// not advanced.
        	int audio_short_data=(short)
        			((short)((short)src_buf[i+1]&255)<<8|(short)((short)src_buf[i]&255));
	
        	// Scaling the magnitude and then restoring the sign makes the shift and the 32700 cap
        	// act the same on both signs. With a shift of 8 and a gain of 512, -1000 becomes
        	// -2000, and -20000 becomes -40000, which is capped to -32700.
        	boolean znak=(audio_short_data>=0);
			if (!znak)
		    
		{audio_short_data=-audio_short_data;err=0;}
        	audio_short_data=(audio_short_data*Gain_Amplitue)>>V.Gain_Amplitue_Factor_shl;
			
        	if (audio_short_data>32700) audio_short_data=32700;
			if (!znak) audio_short_data=-audio_short_data;
           dst_buf[i] = (byte)audio_short_data;
       
           dst_buf[i+1] = (byte)(audio_short_data>>8);
        }

       write_failed=false;
		
       } catch (Exception e) { }
    	
    	// The write index moves on only after a buffer is fully written, and wraps to 0 at
    	// NUM_BUFFERS.
    	if (!write_failed)
        {WRITE_BUF_INDEX++;
	    if (WRITE_BUF_INDEX>=NUM_BUFFERS) {WRITE_BUF_INDEX=0;}
        }
	
       }  

  
    
    /**
     * Records the format, reallocates all buffers, resets both indexes and the first-pass flag,
     * then starts the track and a new reader thread.
     */
    public void play(int id,int rate,int audiochannelx,int audio_data_size2) {

    	this.camindex=id;
	  
        this.audio_samplerate = rate;
        audiochannels=audiochannelx;
        AudioTrackPlayer.audio_data_size = audio_data_size2;
	
        
        create_all_bufs();
        READ__BUF_INDEX=0;
        WRITE_BUF_INDEX=0;
        
    	isPlay=true;
    	it_first_cycle=true;
    	
    	bytesread=0;
    	ret=0;
    	audioPlayer=createAudioPlayer();
    	
    	  if (audioPlayer==null) return;
    	   
    	audioPlayer.play() ;  
    	  mThread = new Thread(new PlayerProcess());
    	  mThread.start();
    
	    
    }


	
	private int get_AudioFormat_CHANNEL()
		{
		// A channel count of 2 gives stereo; any other count gives mono.
		return (audiochannels==2)?AudioFormat.CHANNEL_OUT_STEREO:AudioFormat.CHANNEL_OUT_MONO;
		}
	
	private AudioTrack createAudioPlayer() {
	 
	        // The track's own buffer is the minimum size the platform reports for this rate,
	        // channel layout and 16-bit encoding.
	        int bufferSizeInBytes = AudioTrack.getMinBufferSize(audio_samplerate, get_AudioFormat_CHANNEL(),
	                AudioFormat.ENCODING_PCM_16BIT);
	 
	        AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, audio_samplerate,
	        		
	        		get_AudioFormat_CHANNEL(), AudioFormat.ENCODING_PCM_16BIT, bufferSizeInBytes,
	                AudioTrack.MODE_STREAM);
	 
	        return audioTrack;
	 
	    }
	 
	  public void pause222222() {	 
	    }
	 
	    /**
	     * isPlay is cleared before the interrupt so the reader loop exits by either route. The
	     * track is then stopped, released and set to null, and any exception is ignored.
	     */
	    public void stop() {
	    	try {
	    	 
	    	isPlay=false;
	    	if (mThread!=null)
	    	{   mThread.interrupt();
                 mThread=null;
		    }
	    	if (audioPlayer!=null)
	    	{	
	    	audioPlayer.stop();
	        audioPlayer.release();
	        audioPlayer=null;
	    	}
		
	    	
	    		} catch (Exception e) {}
	    }

	
}
