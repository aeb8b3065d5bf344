import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

/**
 * The start: creates the state, the board and the canvas, and runs the game on its own thread
 * (intro, splash, the frontend screens and the play), a frame about every 80 ms.
 */
public class LegoBricksMIDlet extends MIDlet implements Runnable {

    // Language files under /lang, in the order of the language screen.
    private static final String[] LANGUAGES = { "en", "fr", "de", "it", "es", "cs" };

    // Milliseconds between frames.
    private static final int FRAME = 80;

    // Lines of a language file: labels 0-21, then the help text and the about text.
    private static final int TEXT_LINES = 24;

    GameState gameState;

    Board board;

    GameScreen gameScreen;

    private volatile boolean running;

    // True between pauseGame and resumeGame: nothing moves and keys are dropped.
    volatile boolean paused;

    // True from the start of a game until its score panel is left.
    boolean playing;

    boolean helpShown;

    boolean gameOver;

    // Milliseconds of play since the game ended, which make the new score flash.
    int overTime;

    private int lastKeys;

    private int frame;

    protected void startApp() {
        if ( gameScreen != null ) {
            resumeGame();
            return;
        }
        gameState = new GameState();
        board = new Board();
        Display display = Display.getDisplay( this );
        gameScreen = new GameScreen( this, display, board, gameState );
        display.setCurrent( gameScreen );

        running = true;
        new Thread( this ).start();
    }

    protected void pauseApp() {
        pauseGame();
    }

    protected void destroyApp( boolean unconditional ) {
        running = false;
        gameState.soundPlayer.stop();
    }

    public void pauseGame() {
        paused = true;
        gameState.soundPlayer.stop();
    }

    public void resumeGame() {
        paused = false;
        if ( playing && Sprites.soundEnabled ) {
            gameState.soundPlayer.play( 0, -1 );
        }
    }

    public void run() {
        gameScreen.startIntro();
        gameScreen.loadPublisherLogoImages();
        gameScreen.playIntroAnimation();

        gameScreen.loadSplashImages();
        long start = System.currentTimeMillis();
        for ( long elapsed = 0; elapsed < 6000; elapsed = System.currentTimeMillis() - start ) {
            gameScreen.drawSplash( elapsed );
            sleep();
        }

        gameScreen.loadFrontendImages();
        show( 7, 0 );
        while ( running ) {
            sleep();
            step();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep( FRAME );
        } catch (InterruptedException ex) {
        }
    }

    private void show( int kind, int selected ) {
        Screen screen = gameState.currentScreen;
        screen.kind = kind;
        screen.selected = selected;
        screen.scrollLine = 0;
    }

    /**
     * One frame: reads the keys pressed since the last frame (game keys from the key states, soft
     * keys from the last key the canvas was given), then runs the play or the frontend.
     */
    private void step() {
        int keys = gameScreen.getKeyStates();
        int pressed = keys & ~lastKeys;
        lastKeys = keys;
        int key = gameScreen.lastKeyPressed;
        gameScreen.lastKeyPressed = 0;
        if ( paused ) {
            return;
        }
        boolean leftSoft = key == Sprites.leftSoftKeyCode;
        boolean rightSoft = key == Sprites.rightSoftKeyCode;
        frame++;
        if ( playing ) {
            play( pressed, leftSoft, rightSoft );
        } else {
            frontend( pressed, leftSoft, rightSoft );
        }
    }

    private void frontend( int pressed, boolean leftSoft, boolean rightSoft ) {
        Screen screen = gameState.currentScreen;
        boolean up = ( pressed & GameCanvas.UP_PRESSED ) != 0;
        boolean down = ( pressed & GameCanvas.DOWN_PRESSED ) != 0;
        boolean left = ( pressed & GameCanvas.LEFT_PRESSED ) != 0;
        boolean right = ( pressed & GameCanvas.RIGHT_PRESSED ) != 0;
        boolean select = leftSoft || ( pressed & GameCanvas.FIRE_PRESSED ) != 0;

        switch ( screen.kind ) {
        case 7: // language
            screen.selected = scroll( screen.selected, up, down, 5 );
            if ( select ) {
                loadLanguage( LANGUAGES[ screen.selected ] );
                show( 0, 0 );
            }
            break;

        case 0: // sound prompt at start, and the sound option with back
        case 3:
            if ( left ) {
                Sprites.soundEnabled = true;
            } else if ( right ) {
                Sprites.soundEnabled = false;
            }
            if ( select || ( rightSoft && screen.kind == 3 ) ) {
                show( 1, screen.kind == 3 ? 2 : 0 );
            }
            break;

        case 1: // main menu: play, high scores, sound, help, about open kinds -, 2, 3, 4, 5
            screen.selected = scroll( screen.selected, up, down, 4 );
            if ( rightSoft ) {
                show( 6, 0 );
            } else if ( select && screen.selected == 0 ) {
                startGame();
                return;
            } else if ( select ) {
                show( screen.selected + 1, 0 );
            }
            break;

        case 2: // high scores
            if ( rightSoft ) {
                show( 1, 1 );
            }
            break;

        case 4: // help, scrolled within its measured length, and about, fixed at 15 lines
        case 5:
            screen.scrollLine = scroll( screen.scrollLine, up, down, screen.kind == 4 ? GameScreen.lineCount : 15 );
            if ( rightSoft ) {
                show( 1, screen.kind - 1 );
            }
            break;

        case 6: // quit prompt: 1 yes, 0 no
            if ( left ) {
                screen.selected = 1;
            } else if ( right ) {
                screen.selected = 0;
            }
            if ( select && screen.selected == 1 ) {
                destroyApp( true );
                notifyDestroyed();
                return;
            } else if ( select ) {
                show( 1, 0 );
            }
            break;
        }
        gameScreen.drawScreen( screen, ( frame & 4 ) == 0 );
    }

    /**
     * Moves value one down for up and one up for down, within 0 and last.
     */
    private static int scroll( int value, boolean up, boolean down, int last ) {
        if ( up && value > 0 ) {
            value--;
        }
        if ( down && value < last ) {
            value++;
        }
        return value;
    }

    /**
     * Reads /lang/<name>.txt (UTF-8, a text a line) into the labels and the help and about texts.
     */
    private void loadLanguage( String name ) {
        try {
            InputStream in = getClass().getResourceAsStream( "/lang/" + name + ".txt" );
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[ 1024 ];
            for ( int read = in.read( buffer ); read > 0; read = in.read( buffer ) ) {
                out.write( buffer, 0, read );
            }
            in.close();
            String text = new String( out.toByteArray(), "UTF-8" );

            String[] lines = new String[ TEXT_LINES ];
            int start = 0;
            for ( int i = 0; i < TEXT_LINES; i++ ) {
                int end = text.indexOf( '\n', start );
                if ( end < 0 ) {
                    end = text.length();
                }
                lines[ i ] = start < end ? text.substring( start, end ).trim() : "";
                start = end + 1;
            }
            GameScreen.labels = lines;
            gameState.currentScreen.helpText = lines[ 22 ];
            gameState.currentScreen.aboutText = lines[ 23 ];
        } catch (Exception ex) {
            System.out.println( "Error loading language " + name );
        }
    }

    private void startGame() {
        gameScreen.drawFrontend();
        gameScreen.loadGameImages();
        gameScreen.releaseFrontendImages();
        gameState.newGame( board );
        playing = true;
        helpShown = false;
        gameOver = false;
    }

    private void play( int pressed, boolean leftSoft, boolean rightSoft ) {
        Screen screen = gameState.currentScreen;
        boolean up = ( pressed & GameCanvas.UP_PRESSED ) != 0;
        boolean down = ( pressed & GameCanvas.DOWN_PRESSED ) != 0;

        if ( gameOver ) {
            if ( leftSoft ) {
                gameState.soundPlayer.stop();
                gameScreen.releaseTempImages();
                gameScreen.loadFrontendImages();
                playing = false;
                show( 1, 0 );
                return;
            }
            overTime += FRAME;
            gameScreen.drawScorePanel( overTime, screen );
            return;
        }

        if ( leftSoft ) {
            helpShown = true;
            screen.scrollLine = 0;
        } else if ( rightSoft ) {
            helpShown = false;
        } else if ( helpShown ) {
            screen.scrollLine = scroll( screen.scrollLine, up, down, GameScreen.lineCount );
        }
        if ( helpShown ) {
            gameScreen.drawHelpOverlay( screen );
            return;
        }

        if ( ( pressed & GameCanvas.LEFT_PRESSED ) != 0 ) {
            board.move( -1 );
        }
        if ( ( pressed & GameCanvas.RIGHT_PRESSED ) != 0 ) {
            board.move( 1 );
        }
        if ( down ) {
            board.drop();
        }
        if ( up || ( pressed & GameCanvas.FIRE_PRESSED ) != 0 ) {
            board.cycle();
        }
        int cleared = board.update( gameState.dropInterval() );
        if ( cleared < 0 ) {
            gameOver = true;
            overTime = 0;
            gameState.enterScore();
        } else {
            gameState.addCleared( cleared );
        }
        gameScreen.drawHud( board, true, true, true, true );
    }
}
