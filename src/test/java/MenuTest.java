/*
 * Drives the main menu by keys. Each test starts at the menu through Host.toMenu and keeps the
 * screen object, whose kind, focus and scroll line change in place. The last test ends the midlet,
 * so name order matters.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * The main menu and its screens, driven by key presses from the main menu; quitting comes last.
 */
@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class MenuTest {

    private LegoBricksMIDlet midlet;

    private Screen screen;

    @Before
    public void atMenu() {
        midlet = Host.toMenu();
        screen = midlet.gameState.currentScreen;
    }

    private void open( int entry, int kind ) {
        // Focus stops at 0 rather than wrapping, so one up press per selected step resets it
        // before counting down to the entry.
        Host.press( Host.UP, screen.selected );
        Host.press( Host.DOWN, entry );
        Host.press( Host.FIRE );
        assertEquals( kind, screen.kind );
    }

    @Test
    public void test1MenuFocusStaysWithinFiveEntries() {
        Host.press( Host.UP );
        assertEquals( 0, screen.selected );
        // Five presses from 0 stop at 4, the last entry.
        Host.press( Host.DOWN, 5 );
        assertEquals( 4, screen.selected );
        Host.press( Host.UP );
        assertEquals( 3, screen.selected );
    }

    @Test
    public void test2HighScoresShowTheTableAndGoBack() {
        // A five-digit score makes the table draw a fifth digit for the pixel check.
        midlet.gameState.topScores[ 0 ] = 12345;
        open( 1, 2 );
        Host.pause( 200 );
        // the fifth digit of the first score, in the dark font
        assertEquals( 0x232765, Host.pixel( 99, 105 ) );
        Host.press( Host.SOFT2 );
        assertEquals( 1, screen.kind );
        // Going back leaves focus on the entry that was opened.
        assertEquals( 1, screen.selected );
    }

    @Test
    public void test3SoundOptionHoldsItsSetting() {
        open( 2, 3 );
        Host.press( Host.RIGHT );
        assertFalse( Sprites.soundEnabled );
        Host.press( Host.SOFT2 );
        assertEquals( 1, screen.kind );
        // Focus still on entry 2 reopens the sound option, which kept its off setting though it
        // was left with soft key 2.
        Host.press( Host.FIRE );
        assertEquals( 3, screen.kind );
        assertFalse( Sprites.soundEnabled );
        Host.press( Host.LEFT );
        Host.press( Host.SOFT1 );
        assertEquals( 1, screen.kind );
        assertTrue( Sprites.soundEnabled );
    }

    @Test
    public void test4HelpScrollsWithinItsMeasuredLength() {
        // Set before opening, so the help screen measures this text; scrolling then stops at its
        // line count, 3, after four presses.
        screen.helpText = "a help text of three lines that wraps at twenty one characters";
        open( 3, 4 );
        Host.press( Host.UP );
        assertEquals( 0, screen.scrollLine );
        Host.press( Host.DOWN, 4 );
        assertEquals( 3, GameScreen.lineCount );
        assertEquals( 3, screen.scrollLine );
        Host.press( Host.UP );
        assertEquals( 2, screen.scrollLine );
        Host.press( Host.SOFT2 );
        assertEquals( 1, screen.kind );
    }

    @Test
    public void test5AboutScrollsToLine15() {
        open( 4, 5 );
        Host.press( Host.UP );
        assertEquals( 0, screen.scrollLine );
        Host.press( Host.DOWN, 16 );
        assertEquals( 15, screen.scrollLine );
        Host.press( Host.SOFT2 );
        assertEquals( 1, screen.kind );
    }

    @Test
    public void test6QuitThenNoReturnsToTheMenu() {
        Host.press( Host.SOFT2 );
        assertEquals( 6, screen.kind );
        // Left moves the quit prompt's focus to entry 1; right moves it back, and fire there
        // answers no.
        Host.press( Host.LEFT );
        assertEquals( 1, screen.selected );
        Host.press( Host.RIGHT );
        Host.press( Host.FIRE );
        assertEquals( 1, screen.kind );
    }

    @Test
    public void test7HiddenCanvasTakesNoKeys() {
        int selected = screen.selected;
        midlet.gameScreen.hideNotify();
        // Neither key reaches the menu while hidden, so the kind and focus stay as they were.
        Host.press( Host.DOWN );
        Host.press( Host.SOFT2 );
        midlet.gameScreen.showNotify();
        Host.pause( 200 );
        assertEquals( 1, screen.kind );
        assertEquals( selected, screen.selected );
    }

    @Test
    public void test8QuitThenYesEndsTheMidlet() {
        Host.press( Host.SOFT2 );
        Host.press( Host.LEFT );
        Host.press( Host.FIRE );
        // Once the midlet has ended, the bridge no longer reports it as the current one.
        assertNotSame( midlet, MIDletBridge.getCurrentMIDlet() );
    }
}
