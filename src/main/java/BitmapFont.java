import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Fixed-width bitmap font. The sheet /<name>.png holds the glyphs of characters 32 to 383
 * (Latin-1 and Latin Extended-A), 16 to a row, each in a 7 x 11 cell; every opaque pixel is
 * drawn in the colour given.
 */
public class BitmapFont {

    private static final int FIRST_CHAR = 32;
    private static final int LAST_CHAR = 383;
    private static final int CELL_WIDTH = 7;
    private static final int CELL_HEIGHT = 11;

    // Distance between wrapped lines; GameScreen scrolls by the same 13 px.
    private static final int LINE_HEIGHT = 13;

    private Image glyphs;

    public BitmapFont( String name, int rgb ) {
        try {
            Image sheet = Image.createImage( "/" + name + ".png" );
            int width = sheet.getWidth();
            int height = sheet.getHeight();
            int[] pixels = new int[ width * height ];
            sheet.getRGB( pixels, 0, width, 0, 0, width, height );
            for ( int i = 0; i < pixels.length; i++ ) {
                if ( ( pixels[ i ] & 0xff000000 ) != 0 ) {
                    pixels[ i ] = ( pixels[ i ] & 0xff000000 ) | rgb;
                }
            }
            glyphs = Image.createRGBImage( pixels, width, height, true );
        } catch (Exception ex) {
            System.out.println( "Error loading font " + name );
        }
    }

    /**
     * Draws the text with its top at y; align 1 (HCENTER) centres it on x, otherwise x is its
     * left edge.
     */
    public void drawText( Graphics g, StringBuffer text, int x, int y, int align ) {
        if ( ( align & Graphics.HCENTER ) != 0 ) {
            x -= text.length() * CELL_WIDTH / 2;
        }
        for ( int i = 0; i < text.length(); i++ ) {
            int c = text.charAt( i );
            if ( c > FIRST_CHAR && c <= LAST_CHAR ) {
                c -= FIRST_CHAR;
                Sprites.drawRegion( g, glyphs, ( c & 15 ) * CELL_WIDTH, ( c >> 4 ) * CELL_HEIGHT, CELL_WIDTH, CELL_HEIGHT, x, y );
            }
            x += CELL_WIDTH;
        }
    }

    /**
     * Draws the text word-wrapped to the width, left-aligned at x, lines 13 px apart from y.
     */
    public void drawWrapped( Graphics g, StringBuffer text, int x, int y, int width ) {
        Vector lines = wrap( text, width );
        for ( int i = 0; i < lines.size(); i++ ) {
            drawText( g, (StringBuffer) lines.elementAt( i ), x, y + i * LINE_HEIGHT, Graphics.LEFT );
        }
    }

    /**
     * Returns how many lines drawWrapped takes for the same text and width.
     */
    public int measure( StringBuffer text, int x, int y, int width ) {
        return wrap( text, width ).size();
    }

    private Vector wrap( StringBuffer text, int width ) {
        int perLine = width / CELL_WIDTH;
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        int i = 0;
        while ( i < text.length() ) {
            int end = i;
            while ( end < text.length() && text.charAt( end ) != ' ' ) {
                end++;
            }
            // A word that fits nowhere whole is cut at the line's end.
            int wordEnd = Math.min( end, i + perLine );
            int needed = line.length() == 0 ? wordEnd - i : line.length() + 1 + wordEnd - i;
            if ( needed > perLine ) {
                lines.addElement( line );
                line = new StringBuffer();
                continue;
            }
            if ( line.length() > 0 ) {
                line.append( ' ' );
            }
            for ( ; i < wordEnd; i++ ) {
                line.append( text.charAt( i ) );
            }
            if ( i == end ) {
                i++;
            }
        }
        if ( line.length() > 0 ) {
            lines.addElement( line );
        }
        return lines;
    }
}
