/*
 * Stand-in for the phone's com.nokia.mid.sound.SoundListener, which no registry serves: told of
 * each change of a Sound's state.
 */
package com.nokia.mid.sound;

public interface SoundListener {

    void soundStateChanged(Sound sound, int event);
}
