/*
 * Ties the MIDlet lifecycle to the game: the first start builds a GameCanvas, shows it and runs it
 * on its own thread, while pause and resume only flip the canvas's shared static paused flag.
 */
package Game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class MainMidlet extends MIDlet {
	public boolean started = false;
    public static GameCanvas gameScreen;

	public void startGame() {
		if(!started) {
			gameScreen = new GameCanvas();
			gameScreen.attach(this);
			Display.getDisplay(this).setCurrent(gameScreen);
			GameCanvas.gameThread  = new Thread(gameScreen);
			gameScreen.startGame();
			// Because started stays true, a startApp after pauseApp skips rebuilding the canvas
			// and thread and only clears paused.
			started = true;

            try
			{
				GameCanvas.gameThread.start();
            }
            catch (Exception e)
			{
            }

        }

    }



    	public void startApp() throws MIDletStateChangeException {
		startGame();
		GameCanvas.paused = false;
	}

	public void pauseApp() {
		GameCanvas.paused = true;
		notifyPaused();
	}

	public void destroyApp(boolean unconditional)throws MIDletStateChangeException {
	}

	public void quit() {
		try {
			destroyApp(true);
			notifyDestroyed();
		}catch(Exception e) {
		}
	}

}
