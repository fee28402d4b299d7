/*
 * Plays one Nokia Sound clip read from a resource entry. A static field records the clip that last
 * reported it started, so any player can stop the one that is playing before starting its own.
 * volume is shared by all players: 0 mutes them, and values above 255 are clamped.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;

public class SoundPlayer implements SoundListener {
    private Sound sound;
    private static Sound currentSound;
    public static int volume = 128;
    /**
     * The buffer size comes from frameSize before readNext is called. If anything fails, sound
     * stays null and both play methods return at once.
     */
    public SoundPlayer(ResourceReader reader, int format)
    {
        try
        {
            byte[] bSound = new byte[reader.frameSize()];
            reader.readNext().readFully(bSound);
            sound = new Sound(bSound, format);
            sound.setSoundListener(this);
        }
        catch (Exception ex)
        {
            sound = null;
        }
    }

    public static void stopCurrent()
    {
        if (currentSound == null)
        {
            return;
        }
        // Stops only when getState is 0, the same value the listener records as a start.
        if (currentSound.getState() == 0)
        {
            try
            {
                currentSound.stop();
            }
            catch (Exception ex)
            {
                currentSound = null;
            }
        }
    }

    private boolean applyVolume()
    {
        if (sound == null)
        {
            return false;
        }
        // Clamps a too-large shared volume. A volume of 0 or less skips playback completely
        // instead of setting a zero gain.
        if (volume > 0xff)
        {
            volume = 0xff;
        }

        if (volume <= 0)
        {
            return false;
        }
        stopCurrent();
        sound.setGain(volume);
        return true;
    }

    public void play()
    {
        if (!applyVolume())
        {
            return;
        }
        try
        {
            sound.play(0);
        }
        catch (Exception ex) {}
    }

    @Override
    public void soundStateChanged(Sound sound, int event)
    {
        switch (event)
        {
            // Event 0 records this clip as the one playing. Event 1 clears it.
            case 0:
            {
                currentSound = sound;
                break;
            }
            case 1:
            {
                currentSound = null;
                break;
            }
            default:
            {
                return;
            }
        }
    }

    public void playLooped()
    {
        if (!applyVolume())
        {
            return;
        }
        try
        {
            sound.play(1);
        }
        catch (Exception ex) {}
    }
}
