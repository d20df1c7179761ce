/*
 * Plays 16-bit PCM audio for one camera through an AudioTrack, fed from a ring of NUM_BUFFERS byte
 * arrays held in static fields. play sizes and allocates the ring, resets both indices, starts the
 * track and launches PlayerProcess. The producer then calls write_next_data to fill the slot at
 * WRITE_BUF_INDEX, while the player thread drains slots from READ__BUF_INDEX into the track. stop
 * ends the loop, interrupts the thread and releases the track.
 */
package za.za.maincore;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class AudioTrackPlayerClass {
    static int  audiochannels;
    static int audio_data_size = 0;
    private Thread mThread = null;



    static int err = 0;

    public static int NUM_BUFFERS=750;

    /**
     * Volatile because the producer advances WRITE_BUF_INDEX while the player thread reads both
     * indices; equal indices mean no slot is ready.
     */
    public static volatile int WRITE_BUF_INDEX=0;
    public static volatile int READ__BUF_INDEX=0;
    /**
     * Head start on the first pass: reading waits until 40 of the 750 slots have been written.
     */
    public  static int MIN_WRITE_BUF_INDEX_to_start_read = 40;
    static public  List<byte[]> all_bufs  = new ArrayList<>();

    private int  bytesread=0;
    private int size;
    private int ret=0;

    volatile boolean it_first_cycle=true;
    private FileInputStream in  = null;

    private AudioTrack audioPlayer;

    public volatile boolean isPlay = true;



    int audio_samplerate;
    int camindex = -22;

    private  void clear_all_bufs(  )
    {
        try {
            all_bufs  = new ArrayList<>();
        }
        catch (Exception e)
        {
        }

    }

    private  void create_all_bufs(  )
    {
        clear_all_bufs();
        try {
            for (int i = 0; i < NUM_BUFFERS; i++) {
                byte[] buf   = new byte[audio_data_size];
                all_bufs.add(buf);
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Chunks longer than audio_data_size are cut to that size; before play has filled the ring,
     * the index check below drops the chunk.
     */
    public void  write_next_data(int camindex, byte[] databuffer,int size,int Gain_Amplitue_Factor)
    {
        if (size>audio_data_size)
            size=audio_data_size;


        if (WRITE_BUF_INDEX>=all_bufs.size()) {
            err=0;
            return;
        }



        boolean ERR=false;
        try {

            byte[] mybuf = null;
            mybuf = all_bufs.get(WRITE_BUF_INDEX);

            // When the factor equals V2.Gain_Amplitue_Factor the bytes are copied unchanged;
            // otherwise each little-endian sample is scaled on its magnitude, clipped at 32700 and
            // given its sign back, e.g. with a factor of 3 and a shift of 1, -1000 becomes 1000,
            // then 3000, then 1500, then -1500.
            boolean NOT_GAIN=(Gain_Amplitue_Factor == V2.Gain_Amplitue_Factor) ;
            if (NOT_GAIN)
                System.arraycopy(databuffer, 0, mybuf, 0, size);
            else for (int i=0; i<size;i+=2)    //16bit pcm, so i+=2
            {
                    // Masking with 0x00FF stops sign extension of each byte, so the high byte at
                    // i+1 and the low byte at i rebuild the signed sample.
                    short aus_bufferU = (short)((short)0x00FF&(short)databuffer[i+1]);
                    short aus_bufferD = (short)((short)0x00FF&(short)databuffer[i]);
                    int aus_SHORT = (short)(aus_bufferU<<8);
                    aus_SHORT = (short)(aus_SHORT | aus_bufferD);
                    boolean PLUSSS=(aus_SHORT>=0);


                if (! PLUSSS)
                {
                    aus_SHORT = -aus_SHORT;
                    err=0;
                }
                aus_SHORT = aus_SHORT * Gain_Amplitue_Factor;
                aus_SHORT>>=V2.Gain_Amplitue_Factor_shl;

                if (aus_SHORT> 32700)  //clip below the 16-bit maximum
                    aus_SHORT= 32700;

                if (! PLUSSS)
                    aus_SHORT = -aus_SHORT;


                    mybuf[i]   = (byte)aus_SHORT;
                    mybuf[i+1] = (byte)((short)aus_SHORT>>8);
            }
        }
        catch (Exception e)
        {
            // Any exception, such as an index past a slot's end, leaves WRITE_BUF_INDEX where it
            // is, so the next chunk reuses the same slot.
            ERR=true;
        }
        if (!ERR) {
            WRITE_BUF_INDEX++;
            if (WRITE_BUF_INDEX >= NUM_BUFFERS)
                WRITE_BUF_INDEX = 0;

        }
    }


    public void play(int camindex,int audio_samplerate, int audio_channels,int audio_data_size)
    {

        this.camindex=camindex;
        this.audio_samplerate=audio_samplerate;
        this.audiochannels=audio_channels;
        this.audio_data_size=audio_data_size;

        create_all_bufs();


        READ__BUF_INDEX=0;
        WRITE_BUF_INDEX=0;
        isPlay = true;
        it_first_cycle=true;

        bytesread = 0;
        ret = 0;
        audioPlayer = createAudioPlayer();

        if (audioPlayer == null) {
            return;
        }

        audioPlayer.play();

        mThread = new Thread(new PlayerProcess());
                mThread.start();

    }




    private int get_AudioFormat_CHANNEL() {
        return audiochannels==2?AudioFormat.CHANNEL_OUT_STEREO:AudioFormat.CHANNEL_OUT_MONO;

    }

    /**
     * Sizes the track's own buffer to the platform minimum for this rate, channel layout and
     * 16-bit encoding.
     */
    private AudioTrack createAudioPlayer() {
        int audioBufferSize = AudioTrack.getMinBufferSize(audio_samplerate
                ,  get_AudioFormat_CHANNEL()
                , AudioFormat.ENCODING_PCM_16BIT);

        return new AudioTrack(AudioManager.STREAM_MUSIC, audio_samplerate,
                get_AudioFormat_CHANNEL(),
                AudioFormat.ENCODING_PCM_16BIT, audioBufferSize, AudioTrack.MODE_STREAM);
    }

    /**
     * 停止播放，释放播放器
     */
    public void stop() {

        try {
            isPlay = false;
            if (mThread != null) {


                    mThread.interrupt();

                mThread = null;
            }
            if (audioPlayer != null) {
                audioPlayer.stop();
                audioPlayer.release();
                audioPlayer = null;
            }

        } catch (Exception e) {

        }
    }

    public void pause222222() {
    }


    private class PlayerProcess implements Runnable {

    public void run()
    {
        try {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
        }
        catch (Exception e)
        {
        }
        while (isPlay && !Thread.currentThread().isInterrupted())
        {

            // The loop runs without sleeping, polling the indices until isPlay is cleared or the
            // thread is interrupted.
            if (( it_first_cycle &&
                 WRITE_BUF_INDEX < MIN_WRITE_BUF_INDEX_to_start_read)   ) {
                //do nothing...wait until enough buffers are written
            }
            else
            {
                if (READ__BUF_INDEX < all_bufs.size() && READ__BUF_INDEX != WRITE_BUF_INDEX) {
                    try {
                        byte[] mybuf = all_bufs.get(READ__BUF_INDEX);
                        audioPlayer.write(mybuf, 0, audio_data_size);
                    }
                    catch (Exception e)
                    {
                    }

                    READ__BUF_INDEX++;
                    if (READ__BUF_INDEX >= NUM_BUFFERS) {

                        // The first wrap of the read index ends the head-start wait for good.
                        it_first_cycle = false;

                        READ__BUF_INDEX = 0;
                    }
                }
            }

        }

        // When thread stop, release resource.
        try {

            if (audioPlayer != null) {
                if (audioPlayer.getState()
                        != AudioTrack.STATE_INITIALIZED) {

                    audioPlayer.stop();
                    audioPlayer.release();

                }
            }
        }
        catch (Exception e)
        {}
    }

}

}
