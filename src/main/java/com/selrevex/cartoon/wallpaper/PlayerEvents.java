package com.selrevex.cartoon.wallpaper;

/**
 * Events of the audio player that InterstitialHelperBase.AudioServiceReceiver listens to.
 */
public class PlayerEvents {
    /**
     * Paused is the only state. The tests broadcast this name as text.
     */
    public enum PlayerState {
        Paused
    }
}
