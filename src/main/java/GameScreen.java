/*
 * Draws every screen of the game on a full-screen GameCanvas and turns soft-key presses into held
 * flags. The publisher intro needs loadPublisherLogoImages before playIntroAnimation, and the
 * splash needs loadSplashImages before drawSplash is called with the elapsed time. The menus use
 * loadFrontendImages with drawScreen, and play uses loadGameImages with drawHud, which ends in
 * drawBoard, plus the score and help panels; the release methods drop each image set again. All
 * drawing shares the graphics field, which only playIntroAnimation, drawSplash, drawHud and
 * drawScorePanel fetch when it is null, so one of them must run before drawFrontend,
 * drawProgressBar, drawScreen or drawHelpOverlay. The text helpers share one StringBuffer and two
 * BitmapFonts, and board drawing reads Board cells, GameState counters and frame tables built in
 * the constructor.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class GameScreen extends GameCanvas {

    /**
     * Receives pauseGame from hideNotify and resumeGame from showNotify, so the game stops
     * whenever the canvas leaves the screen.
     */
    private LegoBricksMIDlet midlet;

    private Display display;

    /**
     * Supplies the stage, progress, level, score, topScores, soundPlayer and currentScreen values
     * that the drawing methods read; nothing here writes to it.
     */
    private GameState gameState;

    /**
     * Read by drawBoard for its cells, while drawHud hands its own board parameter to
     * drawQueuedPieces, so the two can be different objects.
     */
    private Board board;

    /**
     * Shared drawing context for every method, set lazily from getGraphics() by the methods that
     * check it for null and reused afterwards.
     */
    public Graphics graphics;

    /**
     * In-game atlas that holds the frame strips, the 12-px brick cells at y 208, the
     * clear-animation frames at y 148 and the digit glyphs; it is null after releaseTempImages, so
     * in-game drawing must not run until loadGameImages has loaded it again.
     */
    public Image brickSheet;

    /**
     * Board backdrop atlas read by drawBackgroundTile as a 5 by 2 grid of 96x153 tiles.
     */
    private Image backgroundImage;

    /**
     * Full 176x208 menu backdrop that drawFrontend and drawScreen paint before anything else.
     */
    public Image frontendBackground;

    /**
     * Menu atlas holding the 141x26 button bars at y 0, 26 and 52, the 135x95 text panel at y 124
     * and the scroll arrows at x 74.
     */
    public Image frontendSheet;

    // Splash and in-game images; auxImage is never assigned in this class.
    private Image panelImage;
    public Image splashImage;
    public Image auxImage;
    public Image brandSplashImage;
    public Image reflectionImage;

    private int animCounter;

    private boolean introActive;

    /**
     * Set to the current time by startIntro.
     */
    private long startTime;

    // Logical screen metrics used by the intro animation.
    private int screenWidth = 176;
    private int screenHeight = 208;
    /**
     * Half the logical size: 88 and 104, the point the splash and logo images are centred on.
     */
    private int centerX = screenWidth >> 1;
    private int centerY = screenHeight >> 1;

    // Positions and clip height of the sliding logo strip in the intro.
    private int logoRightX;
    private int logoLeftX;
    private int logoY;
    private int logoClipHeight;

    // Intro logo: logoBackImage is the static backdrop, logoSlideImage the part that slides in.
    public Image logoBackImage;
    public Image logoSlideImage;

    // Small system font; not used in this class.
    private static final Font systemFont = Font.getFont(64, 0, 8);

    // X position of the sliding logo piece; starts at the right screen edge and
    // moves left until it passes -centerX.
    private int slideX = screenWidth;

    // Cell animation frame table: source X in the brick sheet.
    public int[] spriteX;

    // Cell animation frame table: source Y in the brick sheet.
    public int[] spriteY;

    // Cell animation frame table: source width.
    public byte[] spriteWidth;

    // Cell animation frame table: source height.
    public byte[] spriteHeight;

    // Cell animation frame table: screen draw X offset.
    public byte[] spriteOffsetX;

    // Cell animation frame table: screen draw Y offset.
    public byte[] spriteOffsetY;

    // Dark bitmap font used by drawText, drawAlignedText and the text pages.
    public BitmapFont darkFont;

    // White bitmap font used by drawShadowText and drawShadowAlignedText.
    public BitmapFont lightFont;

    /**
     * Scratch buffer shared by every text helper; each helper clears it with setLength(0) and
     * refills it before handing it to a font, so it never holds text between calls.
     */
    public StringBuffer textBuffer;

    // Scroll limit returned by measureText() for the current text page.
    public static int lineCount;

    // Menu and overlay labels.
    public static String[] labels;

    // X coordinate of the right-hand action button.
    public static int nextButtonX = 146;

    // X coordinate of the right-hand back button.
    public static int backButtonX = 142;

    // Last keyPressed value delivered by the canvas.
    public int lastKeyPressed;

    // Last keyReleased value delivered by the canvas.
    public int lastKeyReleased;

    // True while the right soft key is held down.
    public boolean rightSoftHeld;

    // True while the left soft key is held down.
    public boolean leftSoftHeld;

    // Digit glyph source rectangles (0-9) in the brick sheet.
    private short[][] digitGlyphs = { { 290, 148, 8, 14 }, { 298, 148, 5, 14 }, { 303, 148, 7, 14 }, { 310, 148, 8, 14 }, { 318, 148, 8, 14 }, { 291, 162, 7, 14 }, { 298, 162, 8, 14 }, { 306, 162, 6, 14 }, { 312, 162, 8, 14 }, { 320, 162, 7, 14 } };

    /**
     * super(false) leaves key events on, so the keyPressed and keyReleased overrides below get
     * called. The fonts, frame tables and soft-key codes are set up here because drawing and key
     * handling read them from the first frame on.
     */
    public GameScreen(LegoBricksMIDlet midlet, Display display, Board board, GameState gameState) {
        super( false );
        setFullScreenMode( true );

        this.midlet = midlet;
        this.display = display;
        this.gameState = gameState;
        this.board = board;

        initFonts();
        initFrameTables();
        detectSoftKeys();

        // Allocated after the helper calls, which is fine because none of them draw text.
        textBuffer = new StringBuffer();
    }

    public void initFonts() {
        // Both fonts come from the same "font" resource and differ only in colour: the dark navy
        // 0x232765 also used for panel fills, and white.
        darkFont = new BitmapFont( "font", 0x232765 );
        lightFont = new BitmapFont( "font", 0xffffff );
    }

    public void drawText( Graphics graphics, String text, int x, int y ) {
        textBuffer.setLength( 0 );
        textBuffer.append( text );
        // Anchor 0x4 equals MIDP's Graphics.LEFT; callers that centre text pass 1, the value of
        // Graphics.HCENTER.
        darkFont.drawText( graphics, textBuffer, x, y, 0x4 );
    }

    public void drawAlignedText( Graphics graphics, String text, int x, int y, int align ) {
        textBuffer.setLength( 0 );
        textBuffer.append( text );
        darkFont.drawText( graphics, textBuffer, x, y, align );
    }

    /**
     * Despite the name this draws only the white copy; callers make the shadow by drawing the dark
     * text at (x, y) and this one at (x - 1, y - 1).
     */
    public void drawShadowText( Graphics graphics, String text, int x, int y ) {
        textBuffer.setLength( 0 );
        textBuffer.append( text );
        lightFont.drawText( graphics, textBuffer, x, y, 0x4 );
    }

    public void drawShadowAlignedText( Graphics graphics, String text, int x, int y, int align ) {
        textBuffer.setLength( 0 );
        textBuffer.append( text );
        lightFont.drawText( graphics, textBuffer, x, y, align );
    }

    public void drawWrappedText( Graphics graphics, String text, int x, int y ) {
        // Wrap width of 150 px, matching the 135-px clip window plus the 24-px left margin used by
        // the text pages.
        int width = 150;

        textBuffer.setLength( 0 );
        textBuffer.append( text );
        darkFont.drawWrapped( graphics, textBuffer, x, y, width );
    }

    /**
     * Lays the text out with the same 150-px width as drawWrappedText without drawing it; the
     * result is stored in lineCount and compared with scrollLine to decide when the down arrow
     * appears.
     */
    public int measureText( String text, int x, int y ) {
        int width = 150;

        textBuffer.setLength( 0 );
        textBuffer.append( text );
        return darkFont.measure( textBuffer, x, y, width );
    }

    public void startIntro() {
        // Marks the start of the intro timing and resets the frame counter before any intro frame
        // is drawn.
        startTime = System.currentTimeMillis();
        animCounter = 0;

        introActive = false;
    }

    public void loadPublisherLogoImages() {
        try {
            // If either load fails the exception is only printed, and the metric lines below then
            // read a missing image.
            logoBackImage = Image.createImage( "/mf0.png" );
            logoSlideImage = Image.createImage( "/mf1.png" );
        } catch (Exception ex) {
            System.out.println( "Error loading Brightleaf images" );
        }

        // The slide image is a 35-px strip on top of a lower part; logoClipHeight is the height of
        // that lower part, which is later revealed below the strip. logoY places the strip 17 px
        // above the centre, at 87, and logoRightX sits 10 px short of the image's right edge.
        logoClipHeight = logoSlideImage.getHeight() - 35;
        logoY = centerY - 17;
        logoLeftX = centerX - ( logoSlideImage.getWidth() >> 1 );
        logoRightX = logoLeftX + logoSlideImage.getWidth() - 10;
    }

    /**
     * Plays the logo slide animation, drawing a frame every 80 ms while the canvas is shown.
     */
    public void playIntroAnimation() {
        // Lazy fetch, so this method can be the first drawing call.
        if ( graphics == null ) {
            graphics = getGraphics();
        }

        // Reset so a second run of the intro starts again from the right edge.
        slideX = screenWidth;

        // slideX drops by 6 from 176 and the loop ends once it is below -88: 176, 170 … -82, -88
        // are drawn, 45 frames at 80 ms or more each.
        while ( slideX >= -centerX ) {
            try {
                Thread.sleep( 80 );
            } catch (InterruptedException ex) {
            }

            // While the canvas is hidden the loop keeps sleeping without drawing or moving, so the
            // animation continues from the same frame once the canvas is shown again.
            if ( isShown() ) {
                drawLogoFrame( graphics );

                slideX -= 6;
            }
        }

        // begin and elapsed are read one after the other, so the sleep below holds the final frame
        // for close to a full second.
        long begin = System.currentTimeMillis();
        long elapsed = System.currentTimeMillis() - begin;
        if ( elapsed < 1000 ) {
            try {
                Thread.sleep( 1000 - elapsed );
            } catch (InterruptedException ex) {
            }
        }

        // drawLogoFrame leaves the clip at full screen too; this reset keeps later drawing on the
        // same context from being cut off.
        graphics.setClip( 0, 0, screenWidth, screenHeight );
    }

    public void drawLogoFrame( Graphics graphics ) {
        // Each frame repaints from scratch: black background, the static backdrop centred at (88,
        // 104), then the strip.
        graphics.setColor( 0x000000 );
        graphics.fillRect( 0, 0, screenWidth, screenHeight );
        graphics.drawImage( logoBackImage, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER );

        // Confines the strip drawing to the 35-px band starting at logoY.
        graphics.setClip( 0, logoY, screenWidth, 35 );

        if ( slideX >= logoLeftX ) {
            // While sliding in: the part already passed, then the moving piece itself.
            graphics.clipRect( slideX + 38, logoY, logoRightX - ( slideX + 38 ), 35 );
            graphics.drawImage( logoSlideImage, centerX, logoY, Graphics.HCENTER | Graphics.TOP );

            graphics.setClip( 0, logoY, screenWidth, 35 );

            // A 40-px window at slideX showing the image's left 40 columns, which is the piece
            // that appears to move.
            graphics.clipRect( slideX, logoY, 40, 35 );
            graphics.drawImage( logoSlideImage, slideX, logoY, Graphics.LEFT | Graphics.TOP );

        } else if ( slideX == Integer.MIN_VALUE ) { // -2147483648
            graphics.drawImage( logoSlideImage, centerX, logoY, Graphics.HCENTER | Graphics.TOP );
        } else {

            // After the slide: two white lines spread out from the centre below the strip.
            if ( logoLeftX - slideX < centerX ) {
                graphics.drawImage( logoSlideImage, centerX, logoY, Graphics.HCENTER | Graphics.TOP );
                // With no lower part there is nothing to reveal; slideX is pushed another 88 px
                // left so the loop condition fails sooner.
                if ( logoClipHeight == 0 ) {
                    slideX -= centerX;
                    return;
                }

                graphics.setColor( 0xffffff );
                // The clip covers the area below the strip between the two lines: with spread 12
                // it starts at x 76 and is 25 px wide, and the lines are drawn at x 76 and x 100.
                graphics.setClip( centerX - ( logoLeftX - slideX ), logoY + 35, 1 + ( logoLeftX - slideX << 1 ), logoClipHeight );
                graphics.fillRect( centerX - ( logoLeftX - slideX ), logoY + 35, 1, logoClipHeight );
                graphics.fillRect( centerX + ( logoLeftX - slideX ), logoY + 35, 1, logoClipHeight );

                // Drawn again under the widening clip, this shows the image's lower part only
                // between the two lines.
                graphics.drawImage( logoSlideImage, centerX, logoY, Graphics.HCENTER | Graphics.TOP );

            } else {
                // Once the lines are off screen the clip takes in the strip and the lower part
                // together.
                graphics.setClip( 0, logoY, screenWidth, 35 + logoClipHeight );
                graphics.drawImage( logoSlideImage, centerX, logoY, Graphics.HCENTER | Graphics.TOP ); // full image
            }
        }

        // Restored before flushing so later drawing is not limited to the logo band.
        graphics.setClip( 0, 0, screenWidth, screenHeight );

        flushGraphics();
    }

    public void loadSplashImages() {
        try {
            // A failed load is swallowed, leaving the rest of the images in this block unloaded.
            splashImage = Image.createImage( "/cobra_splash.png" );
            brandSplashImage = Image.createImage( "/lego_176_208_above.png" );
            reflectionImage = Image.createImage( "/tt_reflection.png" );
        } catch (Exception ex) {
        }
    }

    /**
     * Renders one frame of the splash sequence for the given elapsed time,
     * with the artwork centred at (88,104).
     */
    public void drawSplash( long elapsed ) {
        // Lazy fetch, so the splash can be the first screen drawn.
        if ( graphics == null ) {
            graphics = getGraphics();
        }

        // Thresholds are absolute: an elapsed value of 2500 shows the reflection image, and 4000
        // or more shows the splash image for as long as this keeps being called.
        if ( elapsed < 2000 ) { // first 2 s: first logo over white
            graphics.setColor( 255, 255, 255 );
            graphics.fillRect( 0, 0, screenWidth, screenHeight );
            graphics.drawImage( brandSplashImage, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER );
        } else if ( elapsed < 4000 ) { // next 2 s: reflection image over white
            graphics.setColor( 255, 255, 255 );
            graphics.fillRect( 0, 0, screenWidth, screenHeight );
            graphics.drawImage( reflectionImage, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER );
        } else { // afterwards: splash image over black
            graphics.setColor( 0x000000 );
            graphics.fillRect( 0, 0, screenWidth, screenHeight );
            graphics.drawImage( splashImage, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER );
        }
        flushGraphics();
    }

    /**
     * Draws the frontend background followed by label 11 in both fonts.
     */
    public void drawFrontend() {
        // Uses graphics without a null check, so an earlier drawing call must have set it. Label
        // 11 is drawn dark at (88, 91) and white at (87, 90), giving a shadowed centred caption.
        Sprites.drawRegion( graphics, frontendBackground, 0, 0, 176, 208, 0, 0 );
        drawAlignedText( graphics, labels[ 0xb ], 88, 91, 1 );
        drawShadowAlignedText( graphics, labels[ 0xb ], 87, 90, 1 );
        flushGraphics();
    }

    public void drawProgressBar( int percent ) {
        int left = 40;
        int top = 113;
        int width = 94;
        int height = 5;

        // The inner width is 92 px: 25 gives 23 px, 50 gives 46, 75 gives 69 and 100 gives 92.
        int filled = ( width - 2 ) * percent / 100;

        // Navy frame 94x5 at (40, 113), then the light fill inset by one pixel, so the bar keeps a
        // one-pixel border.
        graphics.setColor( 0x232765 );
        graphics.fillRect( left, top, width, height );
        graphics.setColor( 0xbcfaff );
        graphics.fillRect( left + 1, top + 1, filled, height - 2 );

        flushGraphics();
    }

    /**
     * Loads the two bitmaps required by the frontend.
     */
    public void loadFrontendImages() {
        try {
            frontendBackground = Image.createImage( "/frontend_background.png" );
            frontendSheet = Image.createImage( "/lego_frontend_spritesheet.png" );
        } catch (Exception ex) {
        }
    }

    /**
     * Loads the in-game graphics one asset at a time, updating the loading
     * progress bar in 25 % steps, and starts sound playback when sound is enabled.
     */
    public void loadGameImages() {
        try {
            // Sound is stopped before the loads begin; the progress calls need graphics to be set.
            gameState.soundPlayer.stop();
            drawProgressBar( 0x19 );

            // The bar moves after each image, so a failure leaves it at the last step reached and
            // skips the remaining loads and the sound restart.
            backgroundImage = Image.createImage( "/backgrounds.png" );
            drawProgressBar( 0x32 );

            brickSheet = Image.createImage( Sprites.brickSheetPath );
            drawProgressBar( 0x4b );

            panelImage = Image.createImage( Sprites.panelImagePath );
            drawProgressBar( 0x64 );

            if ( Sprites.soundEnabled ) {
                // Sound restarts only after all three images have loaded.
                gameState.soundPlayer.play( 0, -1 );
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Releases the in-game images.
     */
    public void releaseTempImages() {
        // Each reference is pointed at the image from /pixel.png and then cleared, and System.gc()
        // asks the VM to reclaim the memory; in-game drawing after this needs loadGameImages
        // first.
        try {
            panelImage = Image.createImage( "/pixel.png" );
        } catch (Exception ex) {
        }
        panelImage = null;

        try {
            brickSheet = Image.createImage( "/pixel.png" );
        } catch (Exception ex) {
        }
        backgroundImage = null;
        brickSheet = null;

        System.gc();
    }

    /**
     * Releases the frontend menu bitmaps.
     */
    public void releaseFrontendImages() {
        // Same pattern as releaseTempImages: replace, clear, then request a collection.
        try {
            frontendBackground = Image.createImage( "/pixel.png" );
            frontendSheet = Image.createImage( "/pixel.png" );
        } catch (Exception ex) {
        }
        frontendBackground = null;
        frontendSheet = null;

        System.gc();
    }

    /**
     * Draws one of the 10 board background tiles.
     * Tiles are arranged in a 5x2 grid in the background atlas.
     *
     * @param index 0-9 selects the tile.
     */
    public void drawBackgroundTile( Graphics graphics, int index ) {
        int tileY;
        // Indexes 0 to 4 are the top row and 5 to 9 the row at y 153; index 7 reads the tile at
        // (192, 153). The tile is drawn at (39, 28), the board area.
        if ( index >= 5 ) {
            tileY = 153;
        } else {
            tileY = 0;
        }
        int tileX = 96 * ( index % 5 );

        Sprites.drawRegion( graphics, backgroundImage, tileX, tileY, 96, 153, 39, 28 );
    }

    public void drawHud( Board board, boolean showProgress, boolean showQueue, boolean showStage, boolean flush ) {
        if ( graphics == null ) {
            graphics = getGraphics();
        }

        // stage 1 selects tile 0, stage 10 tile 9, stage 11 wraps to tile 0.
        drawBackgroundTile( graphics, ( gameState.stage - 1 ) % 10 );
        // A 96x11 strip at (39, 177) just below the tile; source and destination coordinates
        // match, because the atlas is laid out like the screen.
        Sprites.drawRegion( graphics, brickSheet, 0x27, 0xb1, 0x60, 0xb, 0x27, 0xb1 );

        if ( showQueue ) {
            Sprites.drawRegion( graphics, brickSheet, 0x0, 0x0, 0x87, 0x1c, 0x0, 0x0 ); // drawRegion(image, x_src, y_src, width, height, x_dest, y_dest)
            // Order matters: the top band, the left column, then the pieces, then the lower-left
            // corner, the 48x188 strip at x 342 and the 72x23 panel region drawn at (50, 0); the
            // regions drawn after the pieces paint over any piece pixels inside them.
            Sprites.drawRegion( graphics, brickSheet, 0x0, 0x1c, 0x27, 0xa0, 0x0, 0x1c );
            drawQueuedPieces( graphics, board );
            Sprites.drawRegion( graphics, brickSheet, 0x0, 0xbc, 0x27, 0x14, 0x0, 0xbc );
            Sprites.drawRegion( graphics, brickSheet, 0x156, 0x0, 0x30, 0xbc, 0x0, 0x0 );
            Sprites.drawRegion( graphics, panelImage, 0x0, 0x23, 0x48, 0x17, 0x32, 0x0 );
        }
        if ( showStage ) {
            // Right-hand column 41x188 at (135, 0), painted before the stage digits at y 162.
            Sprites.drawRegion( graphics, brickSheet, 0x87, 0x0, 0x29, 0xbc, 0x87, 0x0 );
            // Two single digits: stage 47 draws 4 at x=150 and 7 at x=160; a stage of 100 or more
            // makes the first call draw several digits running into the second.
            drawNumber( gameState.stage / 10, 0x96, 0xa2 );
            drawNumber( gameState.stage % 10, 0xa0, 0xa2 );
        }
        if ( showProgress ) {
            Sprites.drawRegion( graphics, brickSheet, 0x27, 0xbc, 0x89, 0x14, 0x27, 0xbc );
            // The bar grows upward from y 125, up to 105 px tall: progress 50 gives 52 px drawn
            // from y 73.
            int barHeight = 0x69 * gameState.progress / 100;
            Sprites.drawRegion( graphics, brickSheet, 0x186, 0x0, 0xd, barHeight, 0x9a, 0x7d - barHeight );
            int scoreValue;
            // For level 3 the displayed value adds 3 * 10 = 30 to the score; for level 1 it adds 1
            // * -10, showing 10 less than the score; level 2 adds nothing.
            if ( gameState.level > 0 ) {
                scoreValue = gameState.score + gameState.level * ( ( gameState.level - 2 ) * 10 );
            } else {
                scoreValue = gameState.score;
            }
            // Drawn as text at (60, 191) through drawIntAt, not with the digit glyphs.
            drawIntAt( scoreValue, 0x3c, 0xbf );
        }
        // Cells go over everything else drawn here.
        drawBoard( graphics );
        graphics.setColor( 0x000000 );
        // Paints the 12 rows below the 208-px layout black, which is visible on full-screen
        // displays taller than the layout.
        graphics.fillRect( 0, screenHeight, screenWidth, 12 );
        // Callers can pass false to add more drawing before one flush.
        if ( flush ) {
            flushGraphics();
        }
    }

    /**
     * Draws the queued pieces: two groups of three along the top edge and
     * three groups of three down the left edge, both shifted by the board's scroll offset.
     *
     * @param graphics Target graphics context.
     * @param board The playing board
     */
    private void drawQueuedPieces( Graphics graphics, Board board ) {
        // Top groups are 12 px apart with a 30-px gap: i = 1 draws A, B, C at x 31, 43, 55 and i =
        // 0 at 85, 97, 109, all shifted left by scrollOffset.
        int x = 31;
        int y = 7;

        // top edge
        for ( int i = 1; i >= 0; i-- ) {
            // An EMPTY slot still advances x, so the other pieces keep their places.
            if ( board.typesA[ i ] != Board.EMPTY ) {
                drawPiece( graphics, x - board.scrollOffset, y, board.typesA[ i ], board.rotationsA[ i ], true );
            }
            x += 12;

            if ( board.typesB[ i ] != Board.EMPTY ) {
                drawPiece( graphics, x - board.scrollOffset, y, board.typesB[ i ], board.rotationsB[ i ], true );
            }
            x += 12;

            if ( board.typesC[ i ] != Board.EMPTY ) {
                drawPiece( graphics, x - board.scrollOffset, y, board.typesC[ i ], board.rotationsC[ i ], true );
            }
            x += 30;
        }

        // left edge
        int px = 5;
        // Left groups go down: i = 2 at y 46, 58, 70, i = 3 at 100, 112, 124 and i = 4 at 154,
        // 166, 178, shifted down by scrollOffset.
        int py = 46;

        for ( int i = 2; i < 5; i++ ) {
            if ( board.typesA[ i ] != Board.EMPTY ) {
                drawPiece( graphics, px, py + board.scrollOffset, board.typesA[ i ], board.rotationsA[ i ], false );
            }
            py += 12;

            if ( board.typesB[ i ] != Board.EMPTY ) {
                drawPiece( graphics, px, py + board.scrollOffset, board.typesB[ i ], board.rotationsB[ i ], false );
            }
            py += 12;

            if ( board.typesC[ i ] != Board.EMPTY ) {
                drawPiece( graphics, px, py + board.scrollOffset, board.typesC[ i ], board.rotationsC[ i ], false );
            }
            py += 30;
        }
    }

    /**
     * Draws one preview piece with an optional overlay.
     *
     * @param graphics Target graphics context.
     * @param x Screen x.
     * @param y Screen y.
     * @param type Piece-type indexed from the brick sheet strip.
     * @param flags 0=none, 8 or 16 select one of two overlays.
     * @param topRow Whether the piece is in the top row; there type 8 is shifted one cell right.
     */
    private void drawPiece( Graphics graphics, int x, int y, int type, int flags, boolean topRow ) {
        // Type 8 in the top row is moved one 12-px cell to the right, and type 8 never gets an
        // overlay.
        if ( topRow && type == 8 ) {
            x += 12;
        }
        // Piece sprites are 12x12 cells in a row at y 208, so type 3 reads x 36.
        Sprites.drawRegion( graphics, brickSheet, 12 * type, 0xd0, 0xc, 0xc, x, y );

        if ( type == 8 ) {
            return;
        }

        // The overlays are 10x10 and inset by one pixel; flags other than 8 and 16 draw the piece
        // alone, and the rotation values passed by drawQueuedPieces arrive here as these flags.
        if ( flags != 0 ) {
            if ( flags == 8 ) {
                Sprites.drawRegion( graphics, brickSheet, 0x83, 0xd0, 0xa, 0xa, x + 1, y + 1 );
            } else if ( flags == 0x10 ) {
                Sprites.drawRegion( graphics, brickSheet, 0x78, 0xd0, 0xa, 0xa, x + 1, y + 1 );
            }
        }
    }

    /**
     * Draws the 8x13 board cells, their running animation frames and the
     * border pieces next to any animated edge cell.
     */
    public void drawBoard( Graphics g ) {
        // Each edge flag starts at 0 and is set when any animated cell lies on that edge.
        int originX = 39;
        int originY = 32;
        int inset = 6;
        int leftEdge = 0;

        int rightEdge = 0;

        int topEdge = 0;

        int bottomEdge = 0;

        int cellX;
        int cellY;
        // Column col sits at x = 39 + 12 * col and row row at y = 32 + 12 * row, so column 2, row
        // 3 is drawn at (63, 68).
        for ( int col = 0; col < Board.COLUMNS; col++ ) {
            cellX = originX;
            cellY = originY;

            for ( int row = 0; row < Board.ROWS; row++ ) {
                Cell cell = this.board.cells[ col ][ row ];

                if ( cell.type != Board.EMPTY ) {

                    // Same sprite row as drawPiece, but the flags are tested as bits, so when bit
                    // 8 and bit 16 are both set only the 8 overlay appears.
                    Sprites.drawRegion( g, this.brickSheet, 12 * cell.type, 0xd0, 0xc, 0xc, cellX, cellY );
                    if ( ( cell.flags & 8 ) != 0 ) {
                        Sprites.drawRegion( g, this.brickSheet, 0x83, 0xd0, 0xa, 0xa, cellX + 1, cellY + 1 );
                    } else if ( ( cell.flags & 0x10 ) != 0 ) {
                        Sprites.drawRegion( g, this.brickSheet, 0x78, 0xd0, 0xa, 0xa, cellX + 1, cellY + 1 );
                    }
                }
                // A clearing cell with an EMPTY type still gets its animation frame drawn.
                if ( cell.clearTimer > 0 && cell.clearTimer < 0x12 ) {

                    // three timer steps per animation frame
                    int frame = cell.clearTimer / 3;
                    // clearTimer is 1..17 here, so clearTimer / 3 gives frames 0..5, the six entries
                    // built in initFrameTables; a timer of 18 would index frame 6, which the upper
                    // bound of the check keeps out. The inset of 6 is half a 12-px cell, so frame
                    // offsets are measured from the cell's middle.
                    Sprites.drawRegion( g, this.brickSheet, this.spriteX[ frame ], this.spriteY[ frame ], this.spriteWidth[ frame ], this.spriteHeight[ frame ], cellX + this.spriteOffsetX[ frame ] + inset, cellY + this.spriteOffsetY[ frame ] + inset );

                    // A cell in an outer column or row asks for the border strip on that side.
                    if ( col == 0 ) {
                        leftEdge = 1;
                    }
                    if ( row == 0 ) {
                        topEdge = 1;
                    }
                    if ( col == 7 ) {
                        rightEdge = 1;
                    }
                    if ( row == 12 ) {
                        bottomEdge = 1;
                    }

                }
                // Redundant with the reset at the end of the column loop, which also resets cellY.
                cellY += 12;
            }
            originX += 12;
            cellY = originY;
        }
        // The four strips are copied from the same atlas positions they occupy on screen: left
        // 9x171 at (30, 17), top 106x9 at (34, 19), right 9x171 at (135, 17) and bottom 112x5 at
        // (31, 188).
        int boardX = 39;
        int boardY = 32;

        // redraw the border pieces the animation may have overdrawn
        if ( leftEdge != 0 ) {
            Sprites.drawRegion( g, this.brickSheet, boardX - 9, boardY - 15, 9, 171, boardX - 9, boardY - 15 );
        }

        if ( topEdge != 0 ) {
            Sprites.drawRegion( g, this.brickSheet, boardX - 5, boardY - 13, 106, 9, boardX - 5, boardY - 13 );
        }

        if ( rightEdge != 0 ) {
            Sprites.drawRegion( g, this.brickSheet, boardX + 96, boardY - 15, 9, 171, boardX + 96, boardY - 15 );
        }

        if ( bottomEdge != 0 ) {
            Sprites.drawRegion( g, this.brickSheet, boardX - 8, boardY + 156, 0x70, 5, boardX - 8, boardY + 156 );
        }

    }

    /**
     * Draws a screen branch in the frontend.
     *
     * @param screen Active branch state.
     * @param showFocus Whether to show the focused menu entry.
     */
    public void drawScreen( Screen screen, boolean showFocus ) {
        // Both offsets are 0, so every offset term below adds nothing.
        int offsetX = 0;
        int offsetY = 0;

        // Uses graphics without a null check, so an earlier drawing call must have set it.
        Sprites.drawRegion( graphics, frontendBackground, 0, 0, 176, 208, 0, 0 );

        switch ( screen.kind ) {
        case 0: // two-option prompt, focus follows the sound setting
        case 3:
            // This reads the kind of gameState.currentScreen, not of the screen parameter, so the
            // back label depends on the game's current screen.
            if ( gameState.currentScreen.kind == 3 ) {
                drawText( graphics, labels[ 2 ], backButtonX, 190 );
                drawShadowText( graphics, labels[ 2 ], backButtonX - 1, 189 );
            }

            drawText( graphics, labels[ 3 ], 7, 190 );
            drawShadowText( graphics, labels[ 3 ], 6, 189 );

            // The 141x26 title bar at (19, 94), then a 137x18 navy box holding two light 67x16
            // halves at x 20 and x 88.
            Sprites.drawRegion( graphics, frontendSheet, 0, 52, 141, 26, 19, 94 );
            graphics.setColor( 0x232765 );
            graphics.fillRect( 19 + offsetX, 120 + offsetY, 137, 18 );
            graphics.setColor( 0xbcfaff );
            graphics.fillRect( 20 + offsetX, 121 + offsetY, 67, 16 );
            graphics.fillRect( 88 + offsetX, 121 + offsetY, 67, 16 );

            // Label 7 is the question; labels 5 and 6 are the left and right answers. With focus
            // on, the half matching Sprites.soundEnabled is redrawn dark over the white text.
            drawAlignedText( graphics, labels[ 7 ], 88, 102 + offsetY, 1 );
            drawShadowAlignedText( graphics, labels[ 6 ], 121 + offsetX, 121 + offsetY, 1 );
            drawShadowAlignedText( graphics, labels[ 5 ], 53 + offsetX, 121 + offsetY, 1 );

            if ( showFocus ) {
                if ( Sprites.soundEnabled ) {
                    drawAlignedText( graphics, labels[ 5 ], 53 + offsetX, 121 + offsetY, 1 );
                } else {
                    drawAlignedText( graphics, labels[ 6 ], 121 + offsetX, 121 + offsetY, 1 );
                }
            }
            break;

        case 1: // main menu
            // The five bars zigzag between x 4 and x 32 at y 70, 89, 108, 127 and 146, in label
            // order 0, 1, 10, 8, 9; their text is centred 70 px right of each bar and 8 px lower.
            int spreadX = 14;
            int stepY = 19;

            Sprites.drawRegion( graphics, frontendSheet, 0, 52, 141, 26, 18 - spreadX, 70 + stepY * 4 );
            Sprites.drawRegion( graphics, frontendSheet, 0, 0, 141, 26, 18 + spreadX, 70 + stepY * 3 );
            Sprites.drawRegion( graphics, frontendSheet, 0, 26, 141, 26, 18 - spreadX, 70 + stepY * 2 );
            Sprites.drawRegion( graphics, frontendSheet, 0, 0, 141, 26, 18 + spreadX, 70 + stepY );
            Sprites.drawRegion( graphics, frontendSheet, 0, 52, 141, 26, 18 - spreadX, 70 );

            drawShadowAlignedText( graphics, labels[ 0 ], 18 - spreadX + 70, 78, 1 );
            drawShadowAlignedText( graphics, labels[ 1 ], 18 + spreadX + 70, 78 + stepY, 1 );
            drawShadowAlignedText( graphics, labels[ 10 ], 18 - spreadX + 70, 78 + stepY * 2, 1 );
            drawShadowAlignedText( graphics, labels[ 8 ], 18 + spreadX + 70, 78 + stepY * 3, 1 );
            drawShadowAlignedText( graphics, labels[ 9 ], 18 - spreadX + 70, 78 + stepY * 4, 1 );

            // The focused entry is redrawn in the dark font over its white text; selected values
            // outside 0 to 4 highlight nothing.
            if ( showFocus ) {
                switch ( screen.selected ) {
                case 0:
                    drawAlignedText( graphics, labels[ 0 ], 18 - spreadX + 70, 78, 1 );
                    break;
                case 1:
                    drawAlignedText( graphics, labels[ 1 ], 18 + spreadX + 70, 78 + stepY, 1 );
                    break;
                case 2:
                    drawAlignedText( graphics, labels[ 10 ], 18 - spreadX + 70, 78 + stepY * 2, 1 );
                    break;
                case 3:
                    drawAlignedText( graphics, labels[ 8 ], 18 + spreadX + 70, 78 + stepY * 3, 1 );
                    break;
                case 4:
                    drawAlignedText( graphics, labels[ 9 ], 18 - spreadX + 70, 78 + stepY * 4, 1 );
                    break;
                }
            }

            drawText( graphics, labels[ 3 ], 7, 190 );
            drawText( graphics, labels[ 4 ], nextButtonX, 190 );
            drawShadowText( graphics, labels[ 3 ], 6, 189 );
            drawShadowText( graphics, labels[ 4 ], nextButtonX - 1, 189 );
            break;

        case 2: // high score table
            // The title and the score list are drawn twice; the first copies are covered by the
            // panel drawn after them.
            drawShadowAlignedText( graphics, labels[ 1 ], 88, 73 + offsetY, 1 );
            drawScoreList( 0, 50 + offsetX, 103 + offsetY, screen );
            drawText( graphics, labels[ 2 ], backButtonX, 190 );
            drawShadowText( graphics, labels[ 2 ], backButtonX - 1, 189 );

            Sprites.drawRegion( graphics, frontendSheet, 0, 26, 141, 26, 20 + offsetX, 63 + offsetY );
            graphics.setColor( 0x232765 );
            // 137x100 navy box at (20, 89), then the 135x95 text panel one pixel in.
            graphics.fillRect( 20 + offsetX, 89 + offsetY, 137, 100 );
            Sprites.drawRegion( graphics, frontendSheet, 0, 124, 135, 95, 21 + offsetX, 89 + offsetY );

            drawShadowAlignedText( graphics, labels[ 1 ], 88, 73 + offsetY, 1 );
            drawScoreList( 0, 50 + offsetX, 103 + offsetY, screen );
            break;

        case 4: // scrolling text page
            drawText( graphics, labels[ 2 ], backButtonX, 190 );
            drawShadowText( graphics, labels[ 2 ], backButtonX - 1, 189 );

            Sprites.drawRegion( graphics, frontendSheet, 0, 52, 141, 26, 20 + offsetX, 63 + offsetY );
            graphics.setColor( 0x232765 );
            graphics.fillRect( 20 + offsetX, 89 + offsetY, 137, 100 );
            Sprites.drawRegion( graphics, frontendSheet, 0, 124, 135, 95, 21 + offsetX, 89 + offsetY );

            drawAlignedText( graphics, labels[ 8 ], 88, 73 + offsetY, 1 );
            // Text starts at y = 97 - 13 * scrollLine, so each scroll step moves it up one 13-px
            // line: scrollLine 3 puts it at y 58.
            lineCount = measureText( screen.helpText.toString(), 24 + offsetX, 94 - screen.scrollLine * 13 + 3 + offsetY );
            if ( screen.scrollLine > 0 ) {
                Sprites.drawRegion( graphics, frontendSheet, 0x4a, 0x4e, 9, 7, 83 + offsetX, 89 + offsetY );
            }
            if ( screen.scrollLine < lineCount ) {
                Sprites.drawRegion( graphics, frontendSheet, 0x4a, 0x55, 9, 7, 83 + offsetX, 177 + offsetY );
            }
            // Limits the text to y 99 to 175, hiding the lines scrolled above the panel and those
            // still below it.
            graphics.setClip( 21 + offsetX, 99 + offsetY, 135, 77 );
            drawWrappedText( graphics, screen.helpText.toString(), 24 + offsetX, 94 - screen.scrollLine * 13 + 3 + offsetY );
            graphics.setClip( 0, 0, screenWidth, screenHeight );
            break;

        case 5: // scrolling text page with a fixed length
            drawText( graphics, labels[ 2 ], backButtonX, 190 );
            drawShadowText( graphics, labels[ 2 ], backButtonX - 1, 189 );

            Sprites.drawRegion( graphics, frontendSheet, 0, 52, 141, 26, 20 + offsetX, 63 + offsetY );
            graphics.setColor( 0x232765 );
            graphics.fillRect( 20 + offsetX, 89 + offsetY, 137, 100 );
            Sprites.drawRegion( graphics, frontendSheet, 0, 124, 135, 95, 21 + offsetX, 89 + offsetY );
            drawAlignedText( graphics, labels[ 9 ], 88, 73 + offsetY, 1 );
            graphics.setClip( 21 + offsetX, 99 + offsetY, 135, 77 );
            drawWrappedText( graphics, screen.aboutText.toString(), 24 + offsetX, 94 - screen.scrollLine * 13 + 3 + offsetY );
            graphics.setClip( 0, 0, screenWidth, screenHeight );
            if ( screen.scrollLine > 0 ) {
                Sprites.drawRegion( graphics, frontendSheet, 0x4a, 0x4e, 9, 7, 83 + offsetX, 89 + offsetY );
            }
            // About text has a fixed limit of 15 instead of a measured one, so the down arrow
            // shows while scrollLine is below 15.
            if ( screen.scrollLine < 0xf ) {
                Sprites.drawRegion( graphics, frontendSheet, 0x4a, 0x55, 9, 7, 83 + offsetX, 177 + offsetY );
            }
            break;

        case 6: // two-option prompt, focus follows the selection
            drawText( graphics, labels[ 3 ], 7, 190 );
            drawShadowText( graphics, labels[ 3 ], 6, 189 );

            Sprites.drawRegion( graphics, frontendSheet, 0, 52, 141, 26, 19, 94 );
            graphics.setColor( 0x232765 );
            graphics.fillRect( 19 + offsetX, 120 + offsetY, 137, 18 );
            graphics.setColor( 0xbcfaff );
            graphics.fillRect( 20 + offsetX, 121 + offsetY, 67, 16 );
            graphics.fillRect( 88 + offsetX, 121 + offsetY, 67, 16 );

            // Label 19 is the question; selected 1 focuses label 20 on the left half, and any
            // other value focuses label 21 on the right.
            drawAlignedText( graphics, labels[ 19 ], 88, 102 + offsetY, 1 );
            drawShadowAlignedText( graphics, labels[ 21 ], 121 + offsetX, 121 + offsetY, 1 );
            drawShadowAlignedText( graphics, labels[ 20 ], 53 + offsetX, 121 + offsetY, 1 );

            if ( showFocus ) {
                if ( screen.selected == 1 ) {
                    drawAlignedText( graphics, labels[ 20 ], 53 + offsetX, 121 + offsetY, 1 );
                } else {
                    drawAlignedText( graphics, labels[ 21 ], 121 + offsetX, 121 + offsetY, 1 );
                }
            }
            break;

        case 7: // language
            int titleY = 80;
            int itemY = 100;
            int itemStep = 15;

            // The six names are fixed strings in every language, 15 px apart from y 100.
            drawShadowAlignedText( graphics, "english", 88, itemY, 1 );
            drawShadowAlignedText( graphics, "francais", 88, itemY + itemStep, 1 );
            drawShadowAlignedText( graphics, "deutsch", 88, itemY + itemStep * 2, 1 );
            drawShadowAlignedText( graphics, "italiano", 88, itemY + itemStep * 3, 1 );
            drawShadowAlignedText( graphics, "espa\u00f1ol", 88, itemY + itemStep * 4, 1 );
            drawShadowAlignedText( graphics, "czech", 88, itemY + itemStep * 5, 1 );

            // The title and the left soft-key caption follow the highlighted entry, so moving the
            // selection changes them at once; values outside 0 to 5 draw no title at all.
            switch ( screen.selected ) {
            case 0:
                drawAlignedText( graphics, "language", 88, titleY, 1 );
                drawShadowAlignedText( graphics, "language", 87, titleY - 1, 1 );
                drawText( graphics, "select", 7, 190 );
                drawShadowText( graphics, "select", 6, 189 );
                if ( showFocus ) {
                    drawAlignedText( graphics, "english", 88, itemY, 1 );
                }
                break;
            case 1:
                drawAlignedText( graphics, "langue", 88, titleY, 1 );
                drawShadowAlignedText( graphics, "langue", 87, titleY - 1, 1 );
                drawText( graphics, "s\u00e9lect.", 7, 190 );
                drawShadowText( graphics, "s\u00e9lect.", 6, 189 );
                if ( showFocus ) {
                    drawAlignedText( graphics, "francais", 88, itemY + itemStep, 1 );
                }
                break;
            case 2:
                drawAlignedText( graphics, "sprache", 88, titleY, 1 );
                drawShadowAlignedText( graphics, "sprache", 87, titleY - 1, 1 );
                drawText( graphics, "w\u00e4hlen", 7, 190 );
                drawShadowText( graphics, "w\u00e4hlen", 6, 189 );
                if ( showFocus ) {
                    drawAlignedText( graphics, "deutsch", 88, itemY + itemStep * 2, 1 );
                }
                break;
            case 3:
                drawAlignedText( graphics, "lingua", 88, titleY, 1 );
                drawShadowAlignedText( graphics, "lingua", 87, titleY - 1, 1 );
                drawText( graphics, "selez.", 7, 190 );
                drawShadowText( graphics, "selez.", 6, 189 );
                if ( showFocus ) {
                    drawAlignedText( graphics, "italiano", 88, itemY + itemStep * 3, 1 );
                }
                break;
            case 4:
                drawAlignedText( graphics, "idioma", 88, titleY, 1 );
                drawShadowAlignedText( graphics, "idioma", 87, titleY - 1, 1 );
                drawText( graphics, "elegir", 7, 190 );
                drawShadowText( graphics, "elegir", 6, 189 );
                if ( showFocus ) {
                    drawAlignedText( graphics, "espa\u00f1ol", 88, itemY + itemStep * 4, 1 );
                }
                break;
            case 5:
                drawAlignedText( graphics, "jazyk", 88, titleY, 1 );
                drawShadowAlignedText( graphics, "jazyk", 87, titleY - 1, 1 );
                drawText( graphics, "vybrat", 7, 190 );
                drawShadowText( graphics, "vybrat", 6, 189 );
                if ( showFocus ) {
                    drawAlignedText( graphics, "czech", 88, itemY + itemStep * 5, 1 );
                }
                break;
            }
            break;
        }
        // Each branch draws into the same buffer, and nothing appears until this flush.
        flushGraphics();
    }

    /**
     * Draws the high-score panel screen over the board area.
     */
    public void drawScorePanel( int time, Screen screen ) {
        // Lazy fetch, so this panel can be drawn without an earlier in-game frame.
        if ( graphics == null ) {
            graphics = getGraphics();
        }

        drawBackgroundTile( graphics, 0 );

        // The 176x188 frame and the 48x188 strip at x 342 are both drawn at (0, 0), the second
        // over the left part of the first.
        Sprites.drawRegion( graphics, brickSheet, 0, 0, 176, 188, 0, 0 );
        Sprites.drawRegion( graphics, brickSheet, 342, 0, 48, 188, 0, 0 );
        graphics.setColor( 0x232765 );
        // A navy one-pixel outline at (39, 28), filled light inside from (40, 29), blanks the
        // board area.
        graphics.drawRect( 39, 28, 95, 152 );
        graphics.setColor( 0xbcfaff );
        graphics.fillRect( 40, 29, 94, 151 );

        int offsetY = 0;
        graphics.setColor( 0, 115, 57 );

        // Soft-key icon 49x18 at (1, 190) from the atlas position held in Sprites, next to a green
        // 33x18 box at (142, 189).
        Sprites.drawRegion( graphics, brickSheet, Sprites.softKeyIconX, Sprites.softKeyIconY, 49, 18, 1, 190 );
        graphics.fillRect( 142, 189 + offsetY, 33, 18 );

        Sprites.drawRegion( graphics, panelImage, 0, 0, 73, 34, 52, 40 );
        // Rows start at (55, 88) under the 73x34 panel graphic at (52, 40).
        drawScoreList( time, 55, 88, screen );
        flushGraphics();
    }

    /**
     * Draws five score rows; the first row equal to the current score blinks,
     * hidden while time % 600 is above 300.
     *
     * @param time Animation time value used for the flashing highlight.
     * @param x screen coordinate
     * @param y screen coordinate
     * @param screen screen
     */
    private void drawScoreList( int time, int x, int y, Screen screen ) {
        // searchHighlight lets only the first rank equal to the current score blink; flashOn is
        // reset to true after every row, so the other rows always show.
        boolean searchHighlight = true;
        boolean flashOn = true;
        int rowY = y;
        int rank;

        for ( rank = 0; rank < 5; rank++ ) {
            if ( searchHighlight && gameState.score == gameState.topScores[ rank ] ) {
                searchHighlight = false;
                // At time 450 the matching row is hidden and at 150 it is shown; for times below
                // zero the remainder is never above 300, so the row stays visible.
                if ( time % 600 > 300 ) {
                    flashOn = false;
                }
            }
            if ( flashOn ) {
                // Each row draws the 1-based rank and the score 20 px to its right, one row every
                // 15 px.
                drawIntAt( rank + 1, x, rowY );
                drawIntAt( gameState.topScores[ rank ], x + 20, rowY );
            }
            flashOn = true;
            rowY += 0xf;
        }
    }

    /**
     * Draws the scrolling help overlay for the given screen.
     */
    public void drawHelpOverlay( Screen screen ) {
        // offsetY 18 moves the whole overlay 18 px up compared with the frontend text page.
        int offsetX = 0;
        int offsetY = 18;
        // Same measurement as drawScreen case 4, with the text starting at 79 - 13 * scrollLine.
        lineCount = measureText( screen.helpText.toString(), 24 + offsetX, 94 - screen.scrollLine * 13 + 3 - offsetY );

        // A navy 137x125 box at (20, 45) with a light 135x120 inside at (21, 46).
        graphics.setColor( 0x232765 );
        graphics.fillRect( 20 + offsetX, 63 - offsetY, 137, 125 );
        graphics.setColor( 0xbcfaff );
        graphics.fillRect( 21 + offsetX, 64 - offsetY, 135, 120 );

        // Uses graphics without a null check, so an earlier drawing call must have set it.
        drawText( graphics, labels[ 8 ], 74 + offsetX, 72 - offsetY );

        graphics.setColor( 0x232765 );

        // Arrows are drawn as two-line chevrons instead of atlas sprites: up with its point at
        // (88, 73), down with its point at (88, 161).
        if ( screen.scrollLine > 0 ) {
            graphics.drawLine( 88 + offsetX, 91 - offsetY, 85, 94 - offsetY );
            graphics.drawLine( 88 + offsetX, 91 - offsetY, 91, 94 - offsetY );
        }
        if ( screen.scrollLine < lineCount ) {
            graphics.drawLine( 88 + offsetX, 179 - offsetY, 85, 176 - offsetY );
            graphics.drawLine( 88 + offsetX, 179 - offsetY, 91, 176 - offsetY );
        }
        // The text window runs from y 81 to 156.
        graphics.setClip( 21 + offsetX, 99 - offsetY, 135, 76 );
        drawWrappedText( graphics, screen.helpText.toString(), 24 + offsetX, 94 - screen.scrollLine * 13 + 3 - offsetY );
        graphics.setClip( 0, 0, screenWidth, screenHeight );

        // Green 49x18 box over the left soft-key area, and a 33x9 atlas caption at (142, 198) for
        // the right.
        graphics.setColor( 0, 115, 57 );
        graphics.fillRect( 1, 189, 49, 18 );

        Sprites.drawRegion( graphics, brickSheet, 290, 0xd5, 33, 9, 142, 198 );
        flushGraphics();
    }

    /**
     * Initializes the source rectangles and draw offsets of the six
     * animation frames drawn over a cell while its clear timer runs.
     */
    private void initFrameTables() {
        // All six frames read y 148 in brickSheet, left to right from x 176 to 272; offsetX is 0.
        int offsetX = 0;

        spriteX = new int[ 6 ];
        spriteY = new int[ 6 ];
        spriteWidth = new byte[ 6 ];
        spriteHeight = new byte[ 6 ];
        spriteOffsetX = new byte[ 6 ];
        spriteOffsetY = new byte[ 6 ];

        // The offsets place each frame around the cell's middle: frame 0 is a 12x12 sprite shifted
        // by half its size, which drawBoard's inset of 6 cancels, putting it on the cell's corner.
        spriteX[ 0 ] = 0xb0 + offsetX;
        spriteY[ 0 ] = 0x94;
        spriteWidth[ 0 ] = 0xc;
        spriteHeight[ 0 ] = 0xc;
        spriteOffsetX[ 0 ] = -6;
        spriteOffsetY[ 0 ] = -6;

        spriteX[ 1 ] = 0xbc + offsetX;
        spriteY[ 1 ] = 0x94;
        spriteWidth[ 1 ] = 0xc;
        spriteHeight[ 1 ] = 0xd;
        spriteOffsetX[ 1 ] = -6;
        spriteOffsetY[ 1 ] = -6;

        // Frames 2 to 4 are wider than a cell, up to 28 px, so they reach into the neighbouring
        // cells and the border; frame 2 sits 17 px above the cell middle.
        spriteX[ 2 ] = 0xc8 + offsetX;
        spriteY[ 2 ] = 0x94;
        spriteWidth[ 2 ] = 0x14;
        spriteHeight[ 2 ] = 0xf;
        spriteOffsetX[ 2 ] = -10;
        spriteOffsetY[ 2 ] = -17;

        spriteX[ 3 ] = 0xdc + offsetX;
        spriteY[ 3 ] = 0x94;
        spriteWidth[ 3 ] = 0x18;
        spriteHeight[ 3 ] = 0x13;
        spriteOffsetX[ 3 ] = -12;
        spriteOffsetY[ 3 ] = -9;

        spriteX[ 4 ] = 0xf4 + offsetX;
        spriteY[ 4 ] = 0x94;
        spriteWidth[ 4 ] = 0x1c;
        spriteHeight[ 4 ] = 0x13;
        spriteOffsetX[ 4 ] = -14;
        spriteOffsetY[ 4 ] = -9;

        spriteX[ 5 ] = 0x110 + offsetX;
        spriteY[ 5 ] = 0x94;
        spriteWidth[ 5 ] = 0x12;
        spriteHeight[ 5 ] = 0x8;
        spriteOffsetX[ 5 ] = -9;
        spriteOffsetY[ 5 ] = -9;
    }

    public void hideNotify() {
        // Called by the platform when the canvas is hidden, for example by an incoming call.
        midlet.pauseGame();
    }

    public void showNotify() {
        midlet.resumeGame();
    }

    // input

    public void keyPressed( int keyCode ) {
        // The base class is called first, then the raw code is stored for polling.
        super.keyPressed( keyCode );
        lastKeyPressed = keyCode;

        // Codes are compared with the values chosen by detectSoftKeys.
        if ( keyCode == Sprites.leftSoftKeyCode ) {
            leftSoftHeld = true;
        } else if ( keyCode == Sprites.rightSoftKeyCode ) {
            rightSoftHeld = true;
        }
    }

    public void keyReleased( int keyCode ) {
        // Here the base class is called last, after the flags are cleared.
        lastKeyReleased = keyCode;

        if ( keyCode == Sprites.leftSoftKeyCode ) {
            leftSoftHeld = false;
        } else if ( keyCode == Sprites.rightSoftKeyCode ) {
            rightSoftHeld = false;
        }
        super.keyReleased( keyCode );
    }

    public void keyRepeated( int keyCode ) {
        // Repeats are only forwarded; they update neither the last-key fields nor the held flags.
        super.keyRepeated( keyCode );
    }

    /**
    * Detects the platform-specific soft-key codes at start-up.
    */
    private final void detectSoftKeys() {
        // The checks run in order, and the first that matches returns. -6 and -7 are set up front
        // as the fallback.
        Sprites.leftSoftKeyCode = -6;
        Sprites.rightSoftKeyCode = -7;
        try {
            // Presence of a vendor class selects that device family's codes.
            Class.forName( "com.siemens.mp.lcdui.Image" );

            Sprites.leftSoftKeyCode = -1;
            Sprites.rightSoftKeyCode = -4;
            return;
        } catch (ClassNotFoundException ex) {
        }
        try {
            Class.forName( "com.motorola.phonebook.PhoneBookRecord" );
            // getKeyName throws IllegalArgumentException for a code the device does not use, which
            // the catch treats like a failed probe.
            if ( getKeyName( -21 ).toUpperCase().indexOf( "SOFT" ) >= 0 ) {
                Sprites.leftSoftKeyCode = -21;
                Sprites.rightSoftKeyCode = -22;
                return;
            } else {
                Sprites.leftSoftKeyCode = 21;
                Sprites.rightSoftKeyCode = 22;
                return;
            }

        } catch (Exception ex) {
        }

        try {
            // Probes the two common pairs, 21/22 and -6/-7, by checking whether the key name
            // contains SOFT.
            if ( getKeyName( 21 ).toUpperCase().indexOf( "SOFT" ) >= 0 ) {
                Sprites.leftSoftKeyCode = 21;
                Sprites.rightSoftKeyCode = 22;
                return;
            }
            if ( getKeyName( -6 ).toUpperCase().indexOf( "SOFT" ) >= 0 ) {
                Sprites.leftSoftKeyCode = -6;
                Sprites.rightSoftKeyCode = -7;
                return;
            }
        } catch (Exception ex) {
        }

        // scan all key codes for keys named "SOFT...1" / "SOFT...2"
        try {
            int candidateKey;
            // Later matches overwrite earlier ones, so the last code in -127..126 whose name
            // contains SOFT and 1 becomes the left key; a name containing both 1 and 2 sets both
            // keys.
            for ( candidateKey = -127; candidateKey < 127; candidateKey++ ) {
                if ( getKeyName( candidateKey ).toUpperCase().indexOf( "SOFT" ) >= 0 ) {
                    if ( getKeyName( candidateKey ).indexOf( "1" ) >= 0 ) {
                        Sprites.leftSoftKeyCode = candidateKey;
                    }
                    if ( getKeyName( candidateKey ).indexOf( "2" ) >= 0 ) {
                        Sprites.rightSoftKeyCode = candidateKey;
                    }
                }
            }
        } catch (Exception ex) {
            // getKeyName throwing for any code in the scan abandons it and restores the -6/-7
            // pair, even when matches were already found.
            Sprites.leftSoftKeyCode = -6;
            Sprites.rightSoftKeyCode = -7;
        }
    }

    // digits
    /**
    * Draws a number with the bitmap digit glyphs, using the
     * (x, y, width, height) rectangles stored in {@link #digitGlyphs}.
    */
    public void drawNumber( int value, int x, int y ) {
        int divisor;
        // Finds the largest power of ten not above value: 305 gives 100, while 0 to 9 give 1 and
        // draw a single glyph.
        for ( divisor = 1; divisor * 10 <= value; divisor *= 10 ) {
        }
        int rest = value;
        int offset = 0;
        for ( ; divisor > 1; divisor /= 10 ) {
            // Each glyph advances x by its width plus 2 px. For 305 it draws 3, then 0 (305 / 10 %
            // 10), then 5.
            offset += drawDigit( rest / divisor, x + offset, y ) + 2;
            rest = value % divisor;
        }
        // The last digit is drawn after the loop because the loop stops at divisor 1.
        drawDigit( rest, x + offset, y );
    }

    /**
    * Draws one bitmap digit glyph from the digit-glyph table and returns
     * the digit width.
    */
    private int drawDigit( int digit, int x, int y ) {
        // digit must be 0 to 9, since it indexes the ten-row glyph table.
        int glyphX = digitGlyphs[ digit ][ 0 ];
        short glyphY = digitGlyphs[ digit ][ 1 ];
        short glyphW = digitGlyphs[ digit ][ 2 ];
        short glyphH = digitGlyphs[ digit ][ 3 ];
        Sprites.drawRegion( graphics, brickSheet, glyphX, glyphY, glyphW, glyphH, x, y );
        // Returns only the width, which drawNumber uses to place the next digit.
        return glyphW;
    }

    private void drawIntAt( int value, int x, int y ) {
        // Goes through drawText, so the number uses the dark bitmap font, not the digit glyphs.
        drawText( graphics, "" + value, x, y );
    }

}
