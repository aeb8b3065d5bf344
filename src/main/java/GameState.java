/**
 * The game's state: the music, the stage (from 1), the drop speed level (from 0), the
 * stage's progress in percent, the score, the five best scores and the frontend screen.
 */
public class GameState {

    // What one cleared brick adds to the score and to the stage's progress.
    private static final int BRICK_SCORE = 10;
    private static final int BRICK_PROGRESS = 5;

    public SoundPlayer soundPlayer = new SoundPlayer();

    public int stage = 1;

    public int progress;

    public int level;

    public int score;

    public int[] topScores = new int[ 5 ];

    public Screen currentScreen = new Screen();

    /**
     * Starts a new game on the board.
     */
    public void newGame( Board board ) {
        score = 0;
        progress = 0;
        stage = 1;
        level = 0;
        board.reset();
    }

    /**
     * Frames between the falling trio's drops: 12 at level 0, one fewer each level, 2 at least.
     */
    public int dropInterval() {
        return Math.max( 2, 12 - level );
    }

    /**
     * Scores the cleared bricks; a progress of 100 ends the stage.
     */
    public void addCleared( int bricks ) {
        score += bricks * BRICK_SCORE;
        progress += bricks * BRICK_PROGRESS;
        if ( progress >= 100 ) {
            stage++;
            level++;
            progress = 0;
        }
    }

    /**
     * Puts the score into the table where it belongs; lower ones move down and the last drops
     * off.
     */
    public void enterScore() {
        for ( int rank = 0; rank < 5; rank++ ) {
            if ( score > topScores[ rank ] ) {
                for ( int i = 4; i > rank; i-- ) {
                    topScores[ i ] = topScores[ i - 1 ];
                }
                topScores[ rank ] = score;
                return;
            }
        }
    }
}
