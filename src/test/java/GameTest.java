/*
 * Checks a game started from the main menu. All tests share the one midlet Host starts, so they
 * run in name order and each inherits what the last one left. arrange pauses play, empties the
 * board and fixes the next trio's types, so a test can build an exact position before resuming.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A game from the main menu: starting, play, in-game help, pause and resume, game over.
 */
@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class GameTest {

    private LegoBricksMIDlet midlet;

    private Board board;

    private GameState state;

    @Before
    public void inGame() {
        midlet = Host.start();
        // A game left running by an earlier test is kept; otherwise fire at the main menu starts
        // one.
        if ( !midlet.playing ) {
            Host.toMenu();
            Host.press( Host.FIRE );
        }
        board = midlet.board;
        state = midlet.gameState;
    }

    // Arranges the board while the play stands still.
    private void arrange( int nextA, int nextB, int nextC ) {
        // Pausing first keeps the play from moving bricks while the board is rewritten.
        midlet.pauseGame();
        Host.pause( 200 );
        board.reset();
        board.typesA[ 0 ] = nextA;
        board.typesB[ 0 ] = nextB;
        board.typesC[ 0 ] = nextC;
    }

    // A new trio entering a board like the one at the start of a game.
    private void freshTrio() {
        arrange( 1, 2, 3 );
        midlet.resumeGame();
        Host.pause( 300 );
    }

    @Test
    public void test1StartLoadsTheGameImagesAndANewGame() {
        assertTrue( midlet.playing );
        assertNotNull( midlet.gameScreen.brickSheet );
        assertNull( midlet.gameScreen.frontendSheet );
        assertEquals( 1, state.stage );
        assertEquals( 0, state.level );
        Host.pause( 300 );
        assertTrue( board.falling );
        assertTrue( board.scrollOffset > 0 && board.scrollOffset < 54 );
    }

    @Test
    public void test2LandedTrioCompletingARunClearsItAndScores() {
        arrange( 1, 2, 3 );
        // When the trio's type-3 brick lands in column 3, row 12 holds three type-3 bricks.
        // Afterwards the type-2 brick is expected to drop into their place.
        board.cells[ 1 ][ 12 ].type = 3;
        board.cells[ 2 ][ 12 ].type = 3;
        int score = state.score;
        midlet.resumeGame();
        // Bounded at 12 presses, so a trio that never lands fails the assert below instead of
        // looping forever.
        for ( int i = 0; i < 12 && board.cells[ 1 ][ 12 ].clearTimer == 0; i++ ) {
            Host.press( Host.DOWN );
        }
        assertTrue( board.cells[ 1 ][ 12 ].clearTimer > 0 );
        Host.pause( 1600 );
        assertEquals( Board.EMPTY, board.cells[ 1 ][ 12 ].type );
        assertEquals( 2, board.cells[ 3 ][ 12 ].type );
        assertEquals( score + 30, state.score );
        assertEquals( 15, state.progress );
    }

    @Test
    public void test3HelpPausesThePlayUntilTheRightSoftKey() {
        freshTrio();
        Host.press( Host.SOFT1 );
        assertTrue( midlet.helpShown );
        int offset = board.scrollOffset;
        Host.press( Host.DOWN );
        assertEquals( 1, state.currentScreen.scrollLine );
        Host.pause( 500 );
        // An offset unchanged after half a second shows the fall stops while help is up.
        assertEquals( offset, board.scrollOffset );
        Host.press( Host.SOFT2 );
        assertFalse( midlet.helpShown );
        assertTrue( board.scrollOffset < offset );
    }

    @Test
    public void test4HiddenCanvasFreezesThePlay() {
        freshTrio();
        midlet.gameScreen.hideNotify();
        int offset = board.scrollOffset;
        Host.press( Host.LEFT );
        Host.pause( 500 );
        assertEquals( offset, board.scrollOffset );
        // Left was ignored while hidden, so the trio stays in column 3.
        assertEquals( 3, board.trioColumn );
        midlet.gameScreen.showNotify();
        Host.pause( 300 );
        assertTrue( board.scrollOffset < offset );
    }

    @Test
    public void test5FullBoardEndsTheGameIntoTheTable() {
        arrange( 1, 2, 3 );
        for ( int row = 0; row < Board.ROWS; row++ ) {
            // Types alternating 0 and 1 fill column 3 to the top without a run, so the new trio
            // finds no room and the game ends.
            board.cells[ 3 ][ row ].type = row & 1;
        }
        state.topScores = new int[] { 500, 400, 300, 200, 100 };
        state.score = 350;
        midlet.resumeGame();
        Host.pause( 300 );
        assertTrue( midlet.gameOver );
        // 350 takes third place and 100 drops out.
        assertArrayEquals( new int[] { 500, 400, 350, 300, 200 }, state.topScores );
        assertTrue( midlet.overTime > 0 );
        Host.press( Host.SOFT1 );
        assertFalse( midlet.playing );
        assertEquals( 1, state.currentScreen.kind );
        assertNull( midlet.gameScreen.brickSheet );
        assertNotNull( midlet.gameScreen.frontendSheet );
    }
}
