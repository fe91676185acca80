/*
 * Runs the battle game as a MIDlet: startApp creates one BattleScreen on first start, starts it
 * and shows it, while pauseApp hides it and stops its thread.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet
{
	public Display display = null;
	private BattleScreen gameScreen = null;

	@Override
	protected void destroyApp(boolean unconditional)
	{
		exitApp();
	}

	public final void exitApp()
	{
		notifyDestroyed();
	}

	protected void pauseApp()
	{
		gameScreen.hideNotify();
		gameScreen.stopThread();
	}

	protected void startApp()
	{
		display = Display.getDisplay(this);
		try
		{
			// Reused on later starts, so resuming keeps the same screen.
			if (gameScreen == null)
			{
				gameScreen = new BattleScreen(this);
			}
			gameScreen.start();
			display.setCurrent(gameScreen);
		}
		catch (Exception e)
		{
			exitApp();
		}
	}
}
