// Stand-in for the Mac host API com.apple.eawt (ApplicationListener), written from its callers in
// gub.*: the application menu and Finder events that a Mac sends. Nothing sends them elsewhere.
package com.apple.eawt;

import java.util.EventListener;

public interface ApplicationListener extends EventListener {
	void handleAbout(ApplicationEvent e);

	void handleOpenApplication(ApplicationEvent e);

	void handleOpenFile(ApplicationEvent e);

	void handlePreferences(ApplicationEvent e);

	void handlePrintFile(ApplicationEvent e);

	void handleQuit(ApplicationEvent e);

	void handleReOpenApplication(ApplicationEvent e);
}
