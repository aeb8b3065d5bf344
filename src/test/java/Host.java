import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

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

    /** Starts the host and goes the way in, english and sound on, to the main menu. */
    static LegoBricksMIDlet toMenu() {
        start();
        if ( GameScreen.labels == null ) {
            waitFor( 7 );
            press( FIRE );
            waitFor( 0 );
            press( FIRE );
        }
        waitFor( 1 );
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

    /**
     * Presses and releases a key; the game sees a key again only after two frames without it.
     */
    static void press( int keyCode ) {
        DisplayAccess display = MIDletBridge.getMIDletAccess( midlet ).getDisplayAccess();
        display.keyPressed( keyCode );
        pause( 100 );
        display.keyReleased( keyCode );
        pause( 250 );
    }

    static void press( int keyCode, int times ) {
        for ( int i = 0; i < times; i++ ) {
            press( keyCode );
        }
    }

    /** The colour of a pixel of the canvas as last drawn. */
    static int pixel( int x, int y ) {
        try {
            Field buffer = GameCanvas.class.getDeclaredField( "offscreenBuffer" );
            buffer.setAccessible( true );
            int[] rgb = new int[ 1 ];
            ( (Image) buffer.get( midlet.gameScreen ) ).getRGB( rgb, 0, 1, x, y, 1, 1 );
            return rgb[ 0 ] & 0xffffff;
        } catch (Exception ex) {
            throw new RuntimeException( ex );
        }
    }

    static void pause( long millis ) {
        try {
            Thread.sleep( millis );
        } catch (InterruptedException ex) {
        }
    }
}
