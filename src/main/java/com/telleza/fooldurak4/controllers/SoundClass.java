/*
 * Loads two short sounds and a music track into one SoundPool when initialize first runs; later
 * calls keep that instance. playSound plays a sound by index while the sound setting is on.
 * startGameMusic starts the loop only when none is playing and music is on, and stopGameMusic ends
 * it. The music volume is the device's music volume as a fraction of its maximum.
 */
package com.telleza.fooldurak4.controllers;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.telleza.fooldurak4.R;

/**
 * Short sounds and the looping game music, all on one SoundPool. The settings "sound" and "music"
 * (1 on, 0 off) switch them.
 */
public class SoundClass {
    /**
     * These constants index the sounds array.
     */
    public static final int SOUND_CHECKBOX = 0;
    public static final int SOUND_DENIED = 1;

    private static SoundClass self;
    private SoundPool soundPool;
    private AudioManager audioManager;
    private int[] sounds = new int[2];
    private int music;
    /**
     * 0 means no music is playing. SoundPool.play returns 0 when it fails, so a failed start
     * leaves a later call free to try again.
     */
    private int musicStream = 0;

    private SoundClass(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // At most four streams play at once.
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        sounds[SOUND_CHECKBOX] = soundPool.load(context, R.raw.checkbox, 1);
        sounds[SOUND_DENIED] = soundPool.load(context, R.raw.denied, 1);
        music = soundPool.load(context, R.raw.music, 1);
    }

    public static void initialize(Context context) {
        if (self == null) {
            self = new SoundClass(context.getApplicationContext());
        }
    }

    public static SoundClass getInstance() {
        return self;
    }

    public void playSound(int sound) {
        if (SettingsClass.getInt("sound", 1) == 1) {
            soundPool.play(sounds[sound], 1f, 1f, 1, 0, 1f);
        }
    }

    public void startGameMusic() {
        if (musicStream == 0 && SettingsClass.getInt("music", 1) == 1) {
            float volume = getMusicVolume();
            // Priority 0 and loop −1 make the music repeat until it is stopped.
            musicStream = soundPool.play(music, volume, volume, 0, -1, 1f);
        }
    }

    public void stopGameMusic() {
        if (musicStream != 0) {
            soundPool.stop(musicStream);
            musicStream = 0;
        }
    }

    public void refreshGameMusicVolume() {
        float volume = getMusicVolume();
        soundPool.setVolume(musicStream, volume, volume);
    }

    private float getMusicVolume() {
        // Example: a music volume of 9 out of a maximum of 15 gives 0.6; the cast to float before
        // dividing keeps this from truncating to 0.
        return (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }
}
