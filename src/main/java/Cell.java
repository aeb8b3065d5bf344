/**
 * One board square: the brick type (10 = empty), its overlay flags (8 or 16) and the clearing
 * timer, which runs 1 to 17 while the brick is being cleared.
 */
public class Cell {

    public int type = Board.EMPTY;

    public int flags;

    public int clearTimer;
}
