package unnamed;

import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Holds the background music player. GameController.playMusic loads /player/N.mid into player and
 * updateMusic starts it; volume (0 to 5) is applied as volume * 20.
 */
public final class MusicPlayer {
    public static MusicPlayer instance;
    public Player player;
    public boolean playing;
    public VolumeControl volumeControl;
    /**
     * 5 is the top step, applied as 5 * 20 = 100.
     */
    public int volume = 5;

    public MusicPlayer() {
    }

    /** Stops the player; errors are ignored. */
    public final void stop() {
        try {
            if (this.player != null) {
                this.player.stop();
            }
        } catch (Exception e) {
        }
        // playing is cleared even with no player or when stop throws.
        this.playing = false;
    }

    /** Closes the player and frees it; errors are ignored. */
    public final void close() {
        try {
            if (this.player != null) {
                // Deallocated before closing; player still refers to the closed player afterwards
                // and playing is left as it was.
                this.player.deallocate();
                this.player.close();
            }
        } catch (Exception e) {
        }
    }
}
