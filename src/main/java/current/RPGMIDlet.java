package current;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Config;
import unnamed.TitleScreen;

/////////////////////////////////////////////////////////////////////////
public class RPGMIDlet extends MIDlet 
{
	public static RPGMIDlet instance;
	private static Config config;	
	
	// singleton access
	public  Squad     squad;
	public  Inventory inventory;
	
	// ui
	private TitleScreen titleScreen;		
	private Display display;
					
	/**
	 * Constructor
	 */
	public RPGMIDlet() 
	{			
		// Published before startApp runs so static lookups such as ItemLookup can reach the
		// inventory through RPGMIDlet.instance.
		instance      = this;
	}

	/**
	 * Starts the MIDlet
	 */
	protected void startApp() 	
	{		
		// display doubles as a first-start flag, so resuming after a pause skips all setup below.
		if (display == null)
		{

			display = Display.getDisplay(this);
			titleScreen = new unnamed.TitleScreen();			
			// The thread is only created here, not started; it is handed to Config along with the
			// title screen.
			Thread thread  = new Thread(titleScreen);
		    
			/**
			 * This acts as a kind of singleton so the midlet can only be initialized one time
			 */
			if (RPGMIDlet.config == null)
			{
				// store reference
				RPGMIDlet.config = new Config(this, titleScreen, thread, -6, -7, 240 , 320, "audio/amr");		
			}
		}
	}

	/**
	 * Pauses the MIDlet
	 */
	protected void pauseApp() 
	{

	}

	/**
	 * Destroys the MIDlet
	 */
	public void destroyApp(boolean unconditional) 
	{
	
	}
	
	/**
	 * Exits the MIDlet
	 */
	public final void quit()
	{	
		destroyApp(true);
	    notifyDestroyed();
	}
}
