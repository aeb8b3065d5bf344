/*
 * Checks BitmapFont's wrapping through measure, and its drawing by reading back pixels drawn in a
 * tinted font; Host.start is called before each font is built.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class BitmapFontTest {

    // 150 px holds 21 glyphs of 7 px.
    private static int measure( String text ) {
        Host.start();
        return new BitmapFont( "font", 0x232765 ).measure( new StringBuffer( text ), 0, 0, 150 );
    }

    @Test
    public void wrapsAtWordsAndCutsWordsLongerThanALine() {
        // At 21 glyphs a line, the 22-character text breaks after "one" because 10 + 1 + 11
        // exceeds 21, the 26-letter word is cut after its 21st letter, and empty text yields no
        // lines.
        assertEquals( 1, measure( "twenty one characters" ) );
        assertEquals( 2, measure( "twenty one characters!" ) );
        assertEquals( 2, measure( "abcdefghijklmnopqrstuvwxyz" ) );
        assertEquals( 0, measure( "" ) );
    }

    @Test
    public void drawsTintedGlyphsCentredOnTheAnchorAndWrappedLines13PxApart() {
        Host.start();
        Image image = Image.createImage( 60, 40 );
        Graphics g = image.getGraphics();
        g.setColor( 0 );
        g.fillRect( 0, 0, 60, 40 );
        BitmapFont font = new BitmapFont( "font", 0x00ff00 );
        // Centring two 7 px glyphs on 30 starts them at x 23, so the checks sit on the edges of
        // cells 23-29 and 30-36; a 7 px width wraps one glyph a line, at y 13 and 26.
        font.drawText( g, new StringBuffer( "ab" ), 30, 0, Graphics.HCENTER );
        font.drawWrapped( g, new StringBuffer( "a b" ), 0, 13, 7 );

        int[] row = new int[ 60 ];
        image.getRGB( row, 0, 60, 0, 2, 60, 1 );
        assertEquals( 0, row[ 22 ] & 0xffffff );
        assertEquals( 0x00ff00, row[ 23 ] & 0xffffff );
        assertEquals( 0, row[ 29 ] & 0xffffff );
        assertEquals( 0x00ff00, row[ 30 ] & 0xffffff );
        assertEquals( 0, row[ 36 ] & 0xffffff );
        int[] column = new int[ 40 ];
        image.getRGB( column, 0, 1, 0, 0, 1, 40 );
        assertEquals( 0x00ff00, column[ 13 ] & 0xffffff );
        assertEquals( 0, column[ 25 ] & 0xffffff );
        assertEquals( 0x00ff00, column[ 26 ] & 0xffffff );
    }
}
