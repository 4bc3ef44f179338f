/*
 * Holds only the AudioState enum of player states: Playing, Paused and Stopped.
 */
package com.mivorio.dev260217.app324020;

/**
 * The audio player's states, as audio-state broadcasts name them.
 */
public final class AudioPlayer {

    public enum AudioState {
        Playing,
        Paused,
        Stopped
    }

    private AudioPlayer() {
    }
}
