import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shared drawing helper and the settings GameScreen reads and writes.
 */
public class Sprites {

    public static String brickSheetPath = "/bricks.png";

    public static String panelImagePath = "/panel.png";

    public static boolean soundEnabled = true;

    // Soft-key icon in the brick sheet, 49 x 18, drawn by the score panel.
    public static int softKeyIconX = 342;
    public static int softKeyIconY = 188;

    public static int leftSoftKeyCode = -6;
    public static int rightSoftKeyCode = -7;

    /**
     * Draws the width x height region at (srcX,srcY) of the image with its top left at
     * (destX,destY), by clipping to the destination; the caller's clip is kept.
     */
    public static void drawRegion( Graphics g, Image image, int srcX, int srcY, int width, int height, int destX, int destY ) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();

        g.clipRect( destX, destY, width, height );
        g.drawImage( image, destX - srcX, destY - srcY, Graphics.TOP | Graphics.LEFT );
        g.setClip( clipX, clipY, clipWidth, clipHeight );
    }
}
