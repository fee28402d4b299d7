/*
 * Stand-in for the phone's com.nokia.mid.sound.Sound, which no registry serves. The phone's sound
 * device is not rebuilt, so nothing is heard: the stand-in keeps the state that the game reads
 * (0 while playing, 1 once stopped) and the gain, and tells its listener of each change.
 */
package com.nokia.mid.sound;

public class Sound {

    private SoundListener listener;
    private int state = 1;
    private int gain;

    public Sound(byte[] data, int type) {}

    public void setSoundListener(SoundListener listener) {
        this.listener = listener;
    }

    public int getState() {
        return state;
    }

    public void setGain(int gain) {
        this.gain = gain;
    }

    public void play(int loop) {
        changeState(0);
    }

    public void stop() {
        changeState(1);
    }

    private void changeState(int state) {
        this.state = state;
        if (listener != null) {
            listener.soundStateChanged(this, state);
        }
    }
}
