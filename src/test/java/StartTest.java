/*
 * Follows the start of the midlet step by step, in name order, against the one instance Host
 * starts. Each test waits on a visible sign of its step, such as the reflection image or a screen
 * kind, and checks timings from it.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * The way in, in the order the player meets it: start, logo, splash, language, sound prompt.
 */
@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class StartTest {

    @Test
    public void test1HostStartsTheMidletFullScreenWithSoftKeys() {
        LegoBricksMIDlet midlet = Host.start();
        Host.pause( 500 );
        assertSame( midlet.gameScreen, MIDletBridge.getMIDletAccess( midlet ).getDisplayAccess().getCurrent() );
        assertTrue( midlet.gameScreen.isShown() );
        assertEquals( 176, midlet.gameScreen.getWidth() );
        assertEquals( 220, midlet.gameScreen.getHeight() );
        // These codes match Host.SOFT1 and Host.SOFT2, which the other tests press.
        assertEquals( -6, Sprites.leftSoftKeyCode );
        assertEquals( -7, Sprites.rightSoftKeyCode );
    }

    @Test
    public void test2LogoSlidesInBeforeTheSplash() {
        GameScreen screen = Host.start().gameScreen;
        assertTrue( screen.logoSlideImage.getWidth() > 40 );
        assertTrue( screen.logoSlideImage.getHeight() > 35 );
        assertNotNull( screen.logoBackImage );
        // The reflection image appearing marks the end of the logo, which must take over 4 s from
        // start.
        while ( screen.reflectionImage == null ) {
            Host.pause( 20 );
        }
        assertTrue( System.currentTimeMillis() - Host.startTime > 4000 );
    }

    @Test
    public void test3SplashRunsSixSecondsBeforeTheLanguages() {
        GameScreen screen = Host.start().gameScreen;
        while ( screen.reflectionImage == null ) {
            Host.pause( 20 );
        }
        long splashStart = System.currentTimeMillis();
        assertNotNull( screen.splashImage );
        assertNotNull( screen.brandSplashImage );
        Host.waitFor( 7 );
        // The bound sits below six seconds to leave room for timing slack.
        assertTrue( System.currentTimeMillis() - splashStart > 5500 );
    }

    @Test
    public void test4LanguageChosenLoadsItsTexts() {
        LegoBricksMIDlet midlet = Host.at( 7 );
        // Down twice then up leaves focus on entry 1 and checks that both directions move it.
        Host.press( Host.DOWN );
        Host.press( Host.DOWN );
        Host.press( Host.UP );
        assertEquals( 1, midlet.gameState.currentScreen.selected );
        Host.press( Host.FIRE );
        Host.waitFor( 0 );
        // The chosen language's labels and texts are loaded by the time the sound prompt shows.
        assertEquals( "jouer", GameScreen.labels[ 0 ] );
        assertEquals( "quitter le jeu ?", GameScreen.labels[ 19 ] );
        assertTrue( midlet.gameState.currentScreen.helpText.startsWith( "Les briques" ) );
        assertTrue( midlet.gameState.currentScreen.aboutText.startsWith( "Un jeu" ) );
    }

    @Test
    public void test5SoundPromptSetsSoundAndGoesOn() {
        Host.at( 0 );
        // Right turns sound off and left turns it on; soft key 1 leaves the prompt keeping
        // whatever was chosen last.
        Host.press( Host.RIGHT );
        assertFalse( Sprites.soundEnabled );
        Host.press( Host.LEFT );
        assertTrue( Sprites.soundEnabled );
        Host.press( Host.RIGHT );
        Host.press( Host.SOFT1 );
        Host.waitFor( 1 );
        assertFalse( Sprites.soundEnabled );
    }
}
