package Game;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

/**
 * The suite's second MIDlet. It sends the JAD's Query through connect and shows the server's reply,
 * or an error screen when the server can't be reached.
 */
public class lock_gprs extends MIDlet {
	public void startApp() {
		// getAppProperty gives null when the descriptor has no Query; connect gets it as it is.
		new connect(this, getAppProperty("Query"));
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}

	public void proccessMsg(String msg) {
		Form screen = new Form("lock_gprs");
		screen.append(msg);
		Display.getDisplay(this).setCurrent(screen);
	}

	/**
	 * Each call builds a new Form that replaces whatever screen is current.
	 */
	public void errorScreen() {
		Form screen = new Form("HATA");
		screen.append("SUNUCUYA BAĞLANILAMADI");
		Display.getDisplay(this).setCurrent(screen);
	}
}
