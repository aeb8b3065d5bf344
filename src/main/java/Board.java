import java.util.Random;

/**
 * The playing board, cells[ column 0-7 ][ row 0-12 ] with row 0 at the top, the queue of five
 * trios (index 0 enters next) and the falling trio, with the rules that move them.
 */
public class Board {

    public static final int COLUMNS = 8;
    public static final int ROWS = 13;
    public static final int EMPTY = 10;

    // Column the trio enters in, and the queue's slide after a trio has left it.
    private static final int ENTRY_COLUMN = 3;
    private static final int QUEUE_SLOT = 54;

    // A clearing brick empties once its timer passes this.
    private static final int CLEAR_FRAMES = 17;

    public int[] typesA = new int[ 5 ];
    public int[] typesB = new int[ 5 ];
    public int[] typesC = new int[ 5 ];
    public int[] rotationsA = new int[ 5 ];
    public int[] rotationsB = new int[ 5 ];
    public int[] rotationsC = new int[ 5 ];

    public int scrollOffset;

    public Cell[][] cells = new Cell[ COLUMNS ][ ROWS ];

    // The falling trio: its column, the row of its top brick, and whether there is one.
    public int trioColumn;
    public int trioRow;
    public boolean falling;

    private int dropCounter;

    private Random random = new Random();

    public Board() {
        for ( int column = 0; column < COLUMNS; column++ ) {
            for ( int row = 0; row < ROWS; row++ ) {
                cells[ column ][ row ] = new Cell();
            }
        }
        reset();
    }

    /**
     * Empties the board and fills the queue with five random trios.
     */
    public void reset() {
        for ( int column = 0; column < COLUMNS; column++ ) {
            for ( int row = 0; row < ROWS; row++ ) {
                empty( cells[ column ][ row ] );
            }
        }
        for ( int i = 0; i < 5; i++ ) {
            newTrio( i );
        }
        scrollOffset = 0;
        falling = false;
        dropCounter = 0;
    }

    private void newTrio( int i ) {
        typesA[ i ] = random.nextInt( EMPTY );
        typesB[ i ] = random.nextInt( EMPTY );
        typesC[ i ] = random.nextInt( EMPTY );
        rotationsA[ i ] = 0;
        rotationsB[ i ] = 0;
        rotationsC[ i ] = 0;
    }

    private static void empty( Cell cell ) {
        cell.type = EMPTY;
        cell.flags = 0;
        cell.clearTimer = 0;
    }

    private boolean free( int column, int row ) {
        return column >= 0 && column < COLUMNS && row < ROWS && cells[ column ][ row ].type == EMPTY;
    }

    /**
     * One frame of play: slides the queue, runs the clearing timers, lets a new trio enter and
     * drops the falling one every dropInterval frames. Returns the bricks cleared this frame, or
     * -1 when the entering trio finds its cells taken (game over).
     */
    public int update( int dropInterval ) {
        if ( scrollOffset > 0 ) {
            scrollOffset--;
        }

        boolean clearing = false;
        int cleared = 0;
        for ( int column = 0; column < COLUMNS; column++ ) {
            for ( int row = 0; row < ROWS; row++ ) {
                Cell cell = cells[ column ][ row ];
                if ( cell.clearTimer > 0 ) {
                    cell.clearTimer++;
                    if ( cell.clearTimer > CLEAR_FRAMES ) {
                        empty( cell );
                        cleared++;
                    } else {
                        clearing = true;
                    }
                }
            }
        }
        if ( cleared > 0 && !clearing ) {
            collapse();
            markRuns();
        }
        if ( clearing || cleared > 0 ) {
            return cleared;
        }

        if ( !falling ) {
            return enter() ? 0 : -1;
        }
        if ( ++dropCounter >= dropInterval ) {
            drop();
        }
        return 0;
    }

    private boolean enter() {
        for ( int row = 0; row < 3; row++ ) {
            if ( !free( ENTRY_COLUMN, row ) ) {
                return false;
            }
        }
        trioColumn = ENTRY_COLUMN;
        trioRow = 0;
        set( cells[ ENTRY_COLUMN ][ 0 ], typesA[ 0 ], rotationsA[ 0 ] );
        set( cells[ ENTRY_COLUMN ][ 1 ], typesB[ 0 ], rotationsB[ 0 ] );
        set( cells[ ENTRY_COLUMN ][ 2 ], typesC[ 0 ], rotationsC[ 0 ] );
        for ( int i = 0; i < 4; i++ ) {
            typesA[ i ] = typesA[ i + 1 ];
            typesB[ i ] = typesB[ i + 1 ];
            typesC[ i ] = typesC[ i + 1 ];
            rotationsA[ i ] = rotationsA[ i + 1 ];
            rotationsB[ i ] = rotationsB[ i + 1 ];
            rotationsC[ i ] = rotationsC[ i + 1 ];
        }
        newTrio( 4 );
        scrollOffset = QUEUE_SLOT;
        falling = true;
        dropCounter = 0;
        return true;
    }

    private static void set( Cell cell, int type, int flags ) {
        cell.type = type;
        cell.flags = flags;
        cell.clearTimer = 0;
    }

    /**
     * Moves the falling trio one column left (-1) or right (1) where the cells are free.
     */
    public void move( int direction ) {
        if ( !falling ) {
            return;
        }
        int column = trioColumn + direction;
        for ( int row = trioRow; row < trioRow + 3; row++ ) {
            if ( !free( column, row ) ) {
                return;
            }
        }
        for ( int row = trioRow; row < trioRow + 3; row++ ) {
            Cell from = cells[ trioColumn ][ row ];
            set( cells[ column ][ row ], from.type, from.flags );
            empty( from );
        }
        trioColumn = column;
    }

    /**
     * Lets the falling trio down one row at once; where it cannot fall it lands.
     */
    public void drop() {
        if ( !falling ) {
            return;
        }
        dropCounter = 0;
        if ( !free( trioColumn, trioRow + 3 ) ) {
            falling = false;
            markRuns();
            return;
        }
        Cell[] column = cells[ trioColumn ];
        for ( int row = trioRow + 2; row >= trioRow; row-- ) {
            set( column[ row + 1 ], column[ row ].type, column[ row ].flags );
        }
        empty( column[ trioRow ] );
        trioRow++;
    }

    /**
     * Cycles the falling trio's order: the bottom brick goes to the top.
     */
    public void cycle() {
        if ( !falling ) {
            return;
        }
        Cell[] column = cells[ trioColumn ];
        int type = column[ trioRow + 2 ].type;
        int flags = column[ trioRow + 2 ].flags;
        set( column[ trioRow + 2 ], column[ trioRow + 1 ].type, column[ trioRow + 1 ].flags );
        set( column[ trioRow + 1 ], column[ trioRow ].type, column[ trioRow ].flags );
        set( column[ trioRow ], type, flags );
    }

    /**
     * Starts clearing every horizontal or vertical run of three or more equal bricks.
     */
    private void markRuns() {
        boolean[][] marked = new boolean[ COLUMNS ][ ROWS ];
        for ( int column = 0; column < COLUMNS; column++ ) {
            for ( int row = 0; row < ROWS; row++ ) {
                markRun( marked, column, row, 1, 0 );
                markRun( marked, column, row, 0, 1 );
            }
        }
        for ( int column = 0; column < COLUMNS; column++ ) {
            for ( int row = 0; row < ROWS; row++ ) {
                if ( marked[ column ][ row ] ) {
                    cells[ column ][ row ].clearTimer = 1;
                }
            }
        }
    }

    private void markRun( boolean[][] marked, int column, int row, int dx, int dy ) {
        int type = cells[ column ][ row ].type;
        if ( type == EMPTY ) {
            return;
        }
        int length = 1;
        while ( column + dx * length < COLUMNS && row + dy * length < ROWS && cells[ column + dx * length ][ row + dy * length ].type == type ) {
            length++;
        }
        if ( length >= 3 ) {
            for ( int i = 0; i < length; i++ ) {
                marked[ column + dx * i ][ row + dy * i ] = true;
            }
        }
    }

    /**
     * Lets the bricks above each gap fall into it.
     */
    private void collapse() {
        for ( int column = 0; column < COLUMNS; column++ ) {
            int target = ROWS - 1;
            for ( int row = ROWS - 1; row >= 0; row-- ) {
                Cell cell = cells[ column ][ row ];
                if ( cell.type != EMPTY ) {
                    if ( row != target ) {
                        set( cells[ column ][ target ], cell.type, cell.flags );
                        empty( cell );
                    }
                    target--;
                }
            }
        }
    }
}
