import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the music tracks /music<track>.wav; a device that cannot play them stays silent.
 */
public class SoundPlayer {

    private Player player;

    /**
     * Starts the track, stopping any other first; loops -1 plays it for ever.
     */
    public void play( int track, int loops ) {
        stop();
        try {
            InputStream in = getClass().getResourceAsStream( "/music" + track + ".wav" );
            player = Manager.createPlayer( in, "audio/x-wav" );
            player.setLoopCount( loops );
            player.start();
        } catch (Exception ex) {
            player = null;
        }
    }

    public void stop() {
        if ( player != null ) {
            try {
                player.stop();
            } catch (Exception ex) {
            }
            player.close();
            player = null;
        }
    }
}
