package com.prirovo.newsomatic.schoolpro.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import com.prirovo.newsomatic.schoolpro.R;

import java.util.HashMap;

/**
 *         Singleton SoundManager Class that loads sounds and plays them in
 *         the app
 */
public class SoundManager {
    /**
     * Tag for the log line written by playSound.
     */
    private static final String TAG = "SoundManager";
    private SoundPool mSoundPool;
    private AudioManager mAudioManager;
    private Context mContext;
    private HashMap<Sounds, Integer> mSoundPoolMap;
    /**
     * Shared instance. cleanup() sets it back to null, so the next getInstance call builds a new
     * manager with a fresh pool.
     */
    private static SoundManager _instance;
    private boolean isInit;
    // sounds that has to loaded depending on the usage
    public static enum Sounds {
        ARTICLE_TONE, NEWSOMETIC_LOGO, NEWSOMETIC_READTOME, NEWSOMETIC_RATE_AWESOME, NEWSOMETIC_RATE_GOOD, NEWSOMETIC_RATE_STINKS, NEWSOMETIC_PUZZLE_SHAKE, NEWSOMETIC_PUZZLE_COMPLETE
    }

    /**
     * Constructor
     */
    private SoundManager(Context context) {
        // The context is kept for as long as this instance lives, and every load call uses it.
        mContext = context;
        // MAX_SIMULTANEOUS_AUDIOS - no of sounds to be played
        // simultaneously
        // third param is source quality which is set to default
        mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        // create a sound pool map
        mSoundPoolMap = new HashMap<Sounds, Integer>();
        // create an audio manager object
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Creates SoundManager instance if it doesnot exits
     * 
     * @param context
     * @return
     */
    public synchronized static SoundManager getInstance(Context context) {

        // Synchronized so that two threads cannot each create an instance. Only the first caller's
        // context is stored; later contexts are ignored until cleanup.
        if (_instance == null) {
            _instance = new SoundManager(context);
        }

        return _instance;
    }

    /**
     * Sets the default values of the sound pool map
     * 
     * @param context
     */
    public void initSounds(Context context) {

        // Guards loadSounds so repeated calls do not load ARTICLE_TONE and NEWSOMETIC_LOGO into
        // the pool again.
        if (isInit) {
            // return if already exists
            return;
        } else {
            // set isinit to true which is false by default
            loadSounds();
            // Set only after loading. cleanup() resets it so a new instance loads again.
            isInit = true;
        }
    }

    /**
     * Adds a new sound to the sound pool map if needs to be added
     * 
     * @param Sound
     *            which is an enum
     * @param resId
     */
    public void addSound(Sounds Sound, int resId) {

        // SoundPool.load returns a sound ID, not a stream ID. Putting the same enum again replaces
        // the stored ID.
        mSoundPoolMap.put(Sound, mSoundPool.load(mContext, resId, 1));

    }

    public void loadSounds() {

        // Only these two sounds are preloaded. Any other Sounds value must go through addSound or
        // loadSound before playSound.
        mSoundPoolMap.put(Sounds.ARTICLE_TONE, mSoundPool.load(mContext, R.raw.article, 1));
        mSoundPoolMap.put(Sounds.NEWSOMETIC_LOGO, mSoundPool.load(mContext, R.raw.efx1, 1));
    }

    /**
     * Loads a sound into the sound pool from the resource id
     * 
     * @param resId
     */
    public void loadSound(Sounds Sound, int resId) {
        mSoundPoolMap.put(Sound, mSoundPool.load(mContext, resId, 1));
    }

    /**
     * The last requested sound, and the stream of it that the no-argument stopSound stops.
     */
    private Sounds current_sound;
    private int current_stream;

    /**
     * Plays a sound that was added to the sound pool
     * 
     * @param sound
     *            the sound to be played
     * @param rate
     *            playback rate
     */
    public int playSound(final Sounds sound, float rate) {

        // -1 is this class's own "nothing played" result, returned for sound off or a null sound.
        // SoundPool.play itself returns 0 on failure.
        if (!PrefrenceUtils.isSoundOn()) {
            return -1;
        }
        current_sound = sound;
        // Calculate the volume
        if (sound != null) {
            // Follows the music stream level. For example, level 6 of max 15 gives 0.4, used for
            // both left and right.
            float fVolume = (float) mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                    / (float) mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            // Get the sound from the sound pool
            // Play the sound
            Log.v(TAG, "playing " + mSoundPoolMap.get(sound));
            // If the sound was never loaded, get() returns null and unboxing it throws
            // NullPointerException. Arguments are priority 1, loop 0 (play once) and the caller's
            // rate.
            return current_stream = mSoundPool.play(mSoundPoolMap.get(sound), fVolume, fVolume, 1, 0, rate);
        } else {
            return -1;
        }
    }

    /**
     * Expects the stream ID returned by playSound.
     */
    public void stopSound(int streamId) {
        if (mSoundPool != null && mSoundPoolMap != null) {
            mSoundPool.stop(streamId);
        }
    }

    public void stopSound() {
        mSoundPool.stop(current_stream);
    }

    /**
     * removes the sound from the sound pool
     * 
     * @param Sound
     */
    public void unloadSound(Sounds Sound) {

        // Catches errors such as unboxing a null ID for a sound that was never loaded.
        try {
            if (mSoundPool != null && mSoundPoolMap != null) {
                mSoundPool.unload(mSoundPoolMap.get(Sound));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * releases the sound pool values
     */
    public void cleanup() {

        if (mSoundPool != null) {
            mSoundPool.release();
            // The pool is unusable after release. Since _instance is also dropped, callers must
            // fetch a new instance.
            mSoundPool = null;
        }

        mSoundPoolMap.clear();
        mAudioManager.unloadSoundEffects();
        _instance = null;
        isInit = false;
    }

}
