package com.calteto.pro.utils;

/**
 *
 * This class contains enumerations that are related to playback in the music player.
 *
 */
public class PlaybackEnums {

    /**
     * Repeat and shuffle modes of playback.
     */
    public enum RepeatMode {
        NORMAL, 
        REPEAT,
        SHUFFLE
    }

    /**
     * States a player moves through, from idle to end or error.
     */
    public enum PlayerState {
        IDLE,
        PREPARED,
        PREPARING,
        STARTED,
        PAUSED,
        STOP,
        END,
        ERROR,
        LOADING_MORE
    }
}
