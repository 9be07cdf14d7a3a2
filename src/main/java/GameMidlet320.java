import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Midlet that shows the game canvas.
 */
public class GameMidlet320 extends MIDlet {
    private ScarabGameCanvas canvas = null;
    private Display display;
    /**
     * constructor
     */
    public GameMidlet320() { }

    /**
     * Handles startup of the Midlet or resuming of the midlet.
     */
    public void startApp()
    {
        // The canvas is created only on the first start, so a resume after pauseApp keeps the same
        // canvas and timer instead of starting a second one.
        if( canvas == null )
        {
            canvas = new ScarabGameCanvas( this );
            canvas.startTimer();
        }
        // The display is fetched on every start, so vibrate works only after startApp has run at
        // least once.
        display = Display.getDisplay( this );
        display.setCurrent( canvas );
    }

    /**
     * Handles pausing the midlet from application control.
     */
    public void pauseApp()
    {
        if( canvas != null )
        {
            // Pausing only tells the canvas it is hidden; the canvas itself is kept for the next
            // startApp.
            canvas.hideNotify();
        }
    }

    /**
     * Handles destroying the midlet by notifying the canvas that it is hidden.
     */
    public void destroyApp( boolean unconditional )
    {
        if( canvas != null )
        {
            canvas.hideNotify();
        }
    }

    /**
     * Makes the device vibrate for some milliseconds.
     * @param msTime time in milliseconds
     */
    public void vibrate( int msTime )
    {
        display.vibrate( msTime );
    }
}
