import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts LegoBricksMIDlet once in MicroEmulator's headless host and drives it as a player would.
 */
class Host {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;

    static LegoBricksMIDlet midlet;

    static long startTime;

    static synchronized LegoBricksMIDlet start() {
        if ( midlet == null ) {
            startTime = System.currentTimeMillis();
            Headless.main( new String[] { "--appclassloader", "system", "LegoBricksMIDlet" } );
            midlet = (LegoBricksMIDlet) MIDletBridge.getCurrentMIDlet();
        }
        return midlet;
    }

    /** Starts the host and waits until the frontend shows screen kind. */
    static LegoBricksMIDlet at( int kind ) {
        start();
        waitFor( kind );
        return midlet;
    }

    static void waitFor( int kind ) {
        long end = System.currentTimeMillis() + 20000;
        while ( midlet.gameState.currentScreen.kind != kind || midlet.gameScreen.frontendSheet == null ) {
            if ( System.currentTimeMillis() > end ) {
                throw new AssertionError( "screen kind " + kind + " not reached" );
            }
            pause( 50 );
        }
    }

    /** Presses and releases a key, each held over a few frames. */
    static void press( int keyCode ) {
        DisplayAccess display = MIDletBridge.getMIDletAccess( midlet ).getDisplayAccess();
        display.keyPressed( keyCode );
        pause( 200 );
        display.keyReleased( keyCode );
        pause( 200 );
    }

    static void pause( long millis ) {
        try {
            Thread.sleep( millis );
        } catch (InterruptedException ex) {
        }
    }
}
