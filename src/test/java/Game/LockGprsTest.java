/*
 * Runs the lock_gprs MIDlet against a stub HTTP server, which is started as a separate JVM and
 * reached through the JVM's proxy settings. The test then stops that server and checks that a
 * second query ends on the error screen. The stub echoes each query parameter as a line of name
 * and value, so the reply Form shows the sent fields.
 */
package Game;

import static org.junit.Assert.*;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** lock_gprs sends its query through connect to the server and shows the reply, or its error screen. */
public class LockGprsTest {
	/**
	 * Polls the current displayable every 100 ms, up to 100 times (about ten seconds), and returns
	 * the Form whose title matches; otherwise it fails and reports what is on screen instead.
	 */
	static Form shown(lock_gprs midlet, String title) throws Exception {
		for (int i = 0; i < 100; i++) {
			Object current = Display.getDisplay(midlet).getCurrent();
			if (current instanceof Form && title.equals(((Form) current).getTitle()))
				return (Form) current;
			Thread.sleep(100);
		}
		Object current = Display.getDisplay(midlet).getCurrent();
		fail("no " + title + " screen: " + current + " " + (current instanceof Form ? ((Form) current).getTitle() : ""));
		return null;
	}

	@Test
	public void replyThenErrorScreen() throws Exception {
		// Port 0 lets the system pick a free port; it is closed again so the server process can
		// bind it.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		Process server = new ProcessBuilder(java, "stubs/server/LockServer.java", "" + port).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		try {
			// Retries a plain socket connect until the server process accepts it, so the MIDlet's
			// request is not sent before the server is listening.
			for (int i = 0; i < 100; i++) {
				try {
					new Socket("127.0.0.1", port).close();
					break;
				} catch (Exception notYet) {
					Thread.sleep(100);
				}
			}
			// the server's fixed address is reached through the JVM's proxy setting
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", "" + port);
			Suite.start("Game.lock_gprs");
			lock_gprs midlet = (lock_gprs) MIDletBridge.getCurrentMIDlet();
			String reply = ((StringItem) shown(midlet, "lock_gprs").get(0)).getText();
			assertTrue(reply, reply.contains("ID 1") && reply.contains("DEVICE 6600"));
		} finally {
			server.destroy();
			server.waitFor();
		}
		// The server has been destroyed and awaited here, so this second query has nothing to
		// reach and must show the HATA screen.
		lock_gprs midlet = (lock_gprs) MIDletBridge.getCurrentMIDlet();
		new connect(midlet, "2");
		shown(midlet, "HATA");
	}
}
