/*
 * Plays one of two short sounds loaded from app assets through a single shared SoundPool.
 * getInstance builds the only instance on first call, which loads each SOUND_FILE entry and keeps
 * its pool id in soundIds. play, stop and stopAll index the arrays by TYPE_FAILED or TYPE_SUCCESS,
 * and play stores each returned stream id in streamIds so stop can reach it. dispose stops,
 * unloads and releases everything and nulls the arrays, after which play and stop do nothing.
 */
package jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import java.io.IOException;

final class WLSound
{
    private static final String SOUND_DIR = "sound/";  // Directory containing the sound-file. Specify if there is a directory and then specify with "/" at the end.
    private static WLSound wlSound = null;
    /**
     * These values index SOUND_FILE, soundIds and streamIds, so the file order below must match
     * them.
     */
    public static final int TYPE_FAILED  = 0;
    public static final int TYPE_SUCCESS = 1;
    private final String[] SOUND_FILE =
    {
       "bleling.wav",
       "bleliok.wav"
    };
    private SoundPool soundPool = null;
    private AssetManager assets = null;
    private int[] soundIds = null;
    /**
     * Holds the last stream id started per sound, where 0 means none was started or play failed,
     * and stop skips that slot.
     */
    private int[] streamIds = null;
    private AudioManager audio = null;

    private WLSound(Context context)
    {
        // Before Android P the older constructor is used with the music stream, and from P on the
        // builder sets notification attributes. Either way the pool allows one stream per sound
        // file.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
        {
            soundPool = new SoundPool(SOUND_FILE.length, AudioManager.STREAM_MUSIC, 0);
        }
        else
        {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build();

            soundPool = new SoundPool.Builder()
                    .setAudioAttributes(audioAttributes)
                    .setMaxStreams(SOUND_FILE.length)
                    .build();
        }

        soundIds = new int[SOUND_FILE.length];
        streamIds = new int[SOUND_FILE.length];

        audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        assets = context.getAssets();
        AssetFileDescriptor soundFileDescriptor = null;
        // Each descriptor is closed right after it is handed to load, once per file.
        for (int i = 0; i < SOUND_FILE.length; i++)
        {
            try
            {
                // Reads the sound-file specified in SOUND_FILE[i].
                soundFileDescriptor = assets.openFd(SOUND_DIR + SOUND_FILE[i]);
            }
            catch (IOException e)
            {
                WLUtilLogUtils.outputLog(e.getMessage());
                soundFileDescriptor = null;
            }
            soundIds[i] = soundPool.load(soundFileDescriptor, 1);
            if (soundFileDescriptor != null)
            {
                try
                {
                    soundFileDescriptor.close();
                }
                catch (IOException e)
                {
                    WLUtilLogUtils.outputLog(e.getMessage());
                }
            }
        }
    }

    /**
     * Synchronized so that concurrent first calls create only one instance, and the context
     * matters only on that first call.
     */
    public static synchronized WLSound getInstance(Context _context)
    {
        if(wlSound == null)
        {
            wlSound = new WLSound(_context);
        }
        return wlSound;
    }

    public void dispose()
    {
        if (soundPool != null)
        {
            for (int i = 0; i < SOUND_FILE.length; i++)
            {
                // Streams are stopped before their sounds are unloaded and the pool is released.
                if((streamIds != null) && (streamIds[i] != 0))
                {
                    soundPool.stop(streamIds[i]);
                }
                if(soundIds != null)
                {
                    soundPool.unload(soundIds[i]);
                }
            }

            soundPool.release();
            soundPool = null;
        }
        soundIds = null;
        streamIds = null;
    }

    public void play(int soundNum)
    {
        if (soundNum >= 0 && SOUND_FILE.length > soundNum)
        {
            //Volume control
            int streamVolume = audio.getStreamVolume(AudioManager.STREAM_RING);
            int streamMaxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_RING);
            // Scales playback by the ring stream's level. For example, level 5 of max 7 gives
            // about 0.71, and a muted ring or a zero max gives silence.
            float volume = (streamVolume > 0 && streamMaxVolume > 0) ? (float)streamVolume / (float)streamMaxVolume : 0;

            // This is skipped after dispose. Otherwise the sound plays once with no loop at normal
            // rate, and the new stream id overwrites the earlier one, so only the latest stream
            // can be stopped.
            if((soundIds != null) && (soundPool != null))
            {
                // Plays the sound
                streamIds[soundNum] = soundPool.play(soundIds[soundNum], volume, volume, 0, 0, 1.0f);
            }
        }
    }

    public void stop(int soundNum)
    {
        if (soundNum >= 0 && SOUND_FILE.length > soundNum)
        {
            if((streamIds != null) && (streamIds[soundNum] != 0))
            {
                if(soundPool != null)
                {
                    soundPool.stop(streamIds[soundNum]);
                }
            }
        }
    }

    /**
     * Stops the last recorded stream of each sound and ignores sounds that were never started.
     */
    public void stopAll()
    {
        for (int i = 0; i < SOUND_FILE.length; i++)
        {
            if ((streamIds != null) && (streamIds[i] != 0))
            {
                if (soundPool != null)
                {
                    soundPool.stop(streamIds[i]);
                }
            }
        }
    }

}
