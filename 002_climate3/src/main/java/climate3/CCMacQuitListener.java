/*
 * Registers a checker with the desktop quit request so the checker decides whether the application
 * quits or keeps running; on platforms without desktop or quit handler support it only logs.
 */
package climate3;

import java.awt.Desktop;
import java.awt.desktop.QuitEvent;
import java.awt.desktop.QuitHandler;
import java.awt.desktop.QuitResponse;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Listens for requests to quit application.
 * 
 * Installs a quit handler that asks the given checker whether to
 * perform or cancel the quit.
 */
class CCMacQuitListener {
	private static final Logger LOGGER=Logger.getLogger(CCMacQuitListener.class.getName());
	public static final void listenWith(final CCMacQuitChecker quitChecker) {
		LOGGER.log(Level.FINER,"ENTERING: {0}",quitChecker);
		// When desktop or quit handler support is absent, no handler is installed and the method
		// just logs its return.
		if (Desktop.isDesktopSupported()) {
			Desktop desktop = Desktop.getDesktop();
			boolean found = desktop.isSupported(Desktop.Action.APP_QUIT_HANDLER);
			LOGGER.log(Level.CONFIG,"isSupported(APP_QUIT_HANDLER): {0}",found);
			if (found) {
				desktop.setQuitHandler(new QuitHandler(){
					@Override public void handleQuitRequestWith(QuitEvent e, QuitResponse response) {
						LOGGER.log(Level.FINER,"ENTERING: {0}",new Object[]{e,response});
						LOGGER.log(Level.INFO,"WILL CALL: CCMacQuitChecker.shouldQuit() (May not return)");
						// The checker's answer settles the request: true performs the quit, false
						// cancels it, so every request gets exactly one response once shouldQuit
						// returns, which the log warns it may not.
						boolean shouldQuit=quitChecker.shouldQuit();
						LOGGER.log(Level.INFO,"shouldQuit: {0}",shouldQuit);
						if (shouldQuit) {
							response.performQuit();
						} else {
							response.cancelQuit();
						}
						LOGGER.log(Level.INFO,"response: {0}",response);
						LOGGER.log(Level.FINER,"EXITING");
					}}
				);
			}
		}
		LOGGER.log(Level.FINER,"RETURN");
	}
}
