import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/** This class stores a series of Image objects and their corresponding
 * link images to a gallery inside the game.
 */
public final class Gallery
{
    private boolean[]  unlocked = null;
    private Image[]    wallpapers = null;
    private Sprite     frame = null;
    private Sprite     lockIcon = null;
    private Sprite     cursor = null;
    /**
     * Thumbnail centres for the five gallery slots; paint offsets each by 32 to place the top-left
     * of a 65 by 65 frame.
     */
    private int[]      xPositions = new int[] { 80, 160, 80, 160, 120 };
    private int[]      yPositions = new int[] { 120, 120, 192, 192, 260 };
    private boolean    thumbnailMode = true;
    /**
     * Selection is one-based, from 1 to the number of links; 0 means none, and every array access
     * uses selected-1.
     */
    private int        selected = 1;
    private int        width;
    private int        height;

    /** Constructor.
     * @param unlocks array of True/False containing which ones are unlocked.
     */
    public Gallery( boolean[] unlocks, int w, int h )
    {
        unlocked = unlocks;
        width = w;
        height = h;
        try
        {
            Image frameImage = Image.createImage( "/thumb_icons.png" );
            // Frames 0 to 4 of this strip are the thumbnails, 5 is the lock cover and 6 is the
            // cursor, all taken from the same image.
            frame = new Sprite( frameImage, 65, 65 );
            cursor = new Sprite( frameImage, 65, 65 );
            cursor.setFrame( 6 );
            lockIcon = new Sprite( frameImage, 65, 65 );
            lockIcon.setFrame( 5 );
            selected = 1;
            // Wallpapers are loaded lazily in paint, one per slot, the first time a full view is
            // shown.
            wallpapers = new Image[5];
        }
        catch( IOException ex )
        {
            System.out.println( "Exception in gallery Images." );
            ex.printStackTrace();
        }
    }
    /**
     * Unlocks access to an image
     * @param link Index of link being accessed
     */
    public final void unlock( int link )
    {
        // A link outside the unlocked array throws; no range check is made.
        unlocked[ link ] = true;
    }
    /** Moves the square indicator to the next highlightable gallery image.
     * @param right direction in which to move 
     */
    public final void move( boolean right )
    {
        if( thumbnailMode)
        {
            if( right )
            {
                selected++;
                // Wraps around, so moving right from the last link returns to 1 and moving left
                // from 1 goes to the last.
                if( selected > unlocked.length )
                {
                    selected = 1;
                }
            }
            else
            {
                selected--;
                if( selected <= 0 )
                {
                    selected = unlocked.length;
                }
            }
        }
    }
    /** Paints accessible link images at computed positions. Marks
     * which links are accessible and which are not by covering the
     * latter.
     * @param g The Graphics frame object onto which to paint.
     */
    public final void paint( Graphics g )
    {
        if( thumbnailMode )
        {
            // Always paints five slots, so the unlocked array must hold at least five entries.
            for( int k = 0; k < 5; k++ )
            {
                frame.setFrame( k );
                frame.setPosition( xPositions[k]-32,yPositions[k]-32 );
                frame.paint( g );
                if( (k+1) == selected )
                {
                    cursor.setPosition( xPositions[k]-32, yPositions[k]-32 );
                    cursor.paint( g );
                }
                // A locked slot still shows its thumbnail, with the lock icon painted over it.
                if( unlocked[k] == false )
                {
                    lockIcon.setPosition( xPositions[k]-32,yPositions[k]-32 );
                    lockIcon.paint( g );
                }
            }
        }        
        else
        {
            if( unlocked[selected-1] == true )
            {
                if( wallpapers[selected-1] == null )
                {
                    try{
                        // For example, selected 3 loads "/wallpaper3.png".
                        wallpapers[selected-1] = Image.createImage(
                                "/wallpaper" + selected + ".png" );
                    }catch( IOException ex ){  
                        System.out.println( "error in loading wallpaper" );
                        ex.printStackTrace();
                    }
                }
                // If loading failed, the slot stays null and a later paint tries again.
                g.drawImage( wallpapers[selected-1], width/2, height/2, Graphics.HCENTER | Graphics.VCENTER );
            }
        }
    }

    public final void toggleView()
    {
        // Only an unlocked link can switch between thumbnail and full view, so locked images are
        // never opened.
        if( unlocked[selected-1] == true )
        {
            if( thumbnailMode )
            {
                thumbnailMode = false;
            }
            else
            {
                thumbnailMode = true;
            }
        }
    }
    
    /** Determines whether in next paint() call the thumbnails are shown.
     * @return true if gallery thumbnail display mode is active, false otherwise
     */
    public final boolean isThumbnailMode()
    {
          return thumbnailMode;
    }

    public final void showThumbnails()
    {
        if( thumbnailMode == false )
        {
              thumbnailMode = true;
        }
    }
}
