/*
 * Drives Board and GameState directly, setting bricks, the queue and the falling trio by hand,
 * then checking entry, moves, landing, timed clearing with its chain, game over, stage progress
 * and the score table.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The rules of play in Board and GameState.
 */
public class BoardTest {

    private static void put( Board board, int column, int row, int type ) {
        board.cells[ column ][ row ].type = type;
    }

    @Test
    public void trioEntersMovesWithinWallsAndFreeCellsCyclesAndLands() {
        Board board = new Board();
        board.typesA[ 0 ] = 1;
        board.typesB[ 0 ] = 2;
        board.typesC[ 0 ] = 3;
        int nextA = board.typesA[ 1 ];
        // With nothing falling, update lets queue entry 0 in at column 3 and shifts the queue;
        // scrollOffset stays 54 because the decrement runs before entry.
        assertEquals( 0, board.update( 12 ) );
        assertTrue( board.falling );
        assertEquals( 54, board.scrollOffset );
        assertEquals( nextA, board.typesA[ 0 ] );
        assertEquals( 2, board.cells[ 3 ][ 1 ].type );

        board.move( -1 );
        board.move( -1 );
        board.move( -1 );
        // The fourth move is refused, since column -1 is outside the wall.
        board.move( -1 );
        assertEquals( 0, board.trioColumn );
        assertEquals( 1, board.cells[ 0 ][ 0 ].type );
        assertEquals( Board.EMPTY, board.cells[ 3 ][ 0 ].type );

        put( board, 1, 2, 7 );
        board.move( 1 );
        assertEquals( 0, board.trioColumn );

        // The bottom brick 3 goes to the top, giving 3, 1, 2 from row 0.
        board.cycle();
        assertEquals( 3, board.cells[ 0 ][ 0 ].type );
        assertEquals( 1, board.cells[ 0 ][ 1 ].type );
        assertEquals( 2, board.cells[ 0 ][ 2 ].type );

        board.drop();
        assertEquals( 1, board.trioRow );
        assertEquals( Board.EMPTY, board.cells[ 0 ][ 0 ].type );
        assertEquals( 2, board.cells[ 0 ][ 3 ].type );

        put( board, 0, 4, 9 );
        // Row 4 under the trio is taken, so the drop lands it in place: trioRow stays 1 and
        // falling is cleared.
        board.drop();
        assertFalse( board.falling );
        assertEquals( 1, board.trioRow );
    }

    @Test
    public void landedRunClearsThenTheChainItMakesClearsToo() {
        Board board = new Board();
        put( board, 0, 12, 4 );
        put( board, 1, 12, 4 );
        put( board, 3, 12, 6 );
        put( board, 4, 12, 6 );
        // the trio in column 2: 5 on top of 6 on top of 4
        put( board, 2, 10, 5 );
        put( board, 2, 11, 6 );
        put( board, 2, 12, 4 );
        board.trioColumn = 2;
        board.trioRow = 10;
        board.falling = true;
        // The trio's bottom is already row 12, so the drop lands it and markRuns starts the run 4,
        // 4, 4 in row 12, leaving the 6, 6 beside it unmarked.
        board.drop();
        assertEquals( 1, board.cells[ 0 ][ 12 ].clearTimer );
        assertEquals( 0, board.cells[ 3 ][ 12 ].clearTimer );

        int frames = 0;
        int first = 0;
        while ( ( first = board.update( 12 ) ) == 0 ) {
            frames++;
            assertEquals( frames + 1, board.cells[ 2 ][ 12 ].clearTimer );
        }
        // Each update returning 0 raises the timer to frames + 1; the 17th takes it to 18, past
        // 17, so three bricks empty, column 2 collapses to put 6 in row 12, and the new 6, 6, 6
        // run starts at timer 1.
        assertEquals( 16, frames );
        assertEquals( 3, first );
        assertEquals( 6, board.cells[ 2 ][ 12 ].type );
        assertEquals( 5, board.cells[ 2 ][ 11 ].type );
        assertEquals( 1, board.cells[ 3 ][ 12 ].clearTimer );

        int second;
        while ( ( second = board.update( 12 ) ) == 0 ) {
        }
        assertEquals( 3, second );
        assertEquals( 5, board.cells[ 2 ][ 12 ].type );
        assertEquals( Board.EMPTY, board.cells[ 3 ][ 12 ].type );
        assertFalse( board.falling );
        // Once the chain is over nothing is falling, so the next update lets a new trio enter and
        // returns 0.
        assertEquals( 0, board.update( 12 ) );
        assertTrue( board.falling );
    }

    @Test
    public void trioFindingItsCellsTakenEndsTheGame() {
        Board board = new Board();
        put( board, 3, 2, 0 );
        // A brick in row 2 of column 3 blocks the entering trio, so update reports -1.
        assertEquals( -1, board.update( 12 ) );
    }

    @Test
    public void fullProgressRaisesTheStageAndTheDropSpeed() {
        GameState state = new GameState();
        state.addCleared( 19 );
        assertEquals( 190, state.score );
        assertEquals( 95, state.progress );
        // 19 bricks give 95 percent, short of 100, so the interval stays 12 at level 0; one more
        // brick reaches 100 and raises the level.
        assertEquals( 12, state.dropInterval() );
        state.addCleared( 1 );
        assertEquals( 2, state.stage );
        assertEquals( 1, state.level );
        assertEquals( 0, state.progress );
        assertEquals( 11, state.dropInterval() );
    }

    @Test
    public void tableKeepsTheFiveBestInOrder() {
        GameState state = new GameState();
        state.topScores = new int[] { 50, 40, 30, 20, 10 };
        state.score = 35;
        state.enterScore();
        // 35 beats 30 at rank 2, so 30 and 20 move down and 10 drops off.
        assertArrayEquals( new int[] { 50, 40, 35, 30, 20 }, state.topScores );
        state.score = 5;
        state.enterScore();
        assertArrayEquals( new int[] { 50, 40, 35, 30, 20 }, state.topScores );
        state.score = 60;
        state.enterScore();
        assertArrayEquals( new int[] { 60, 50, 40, 35, 30 }, state.topScores );
    }
}
