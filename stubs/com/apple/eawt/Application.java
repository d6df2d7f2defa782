// Stand-in for the Mac host API com.apple.eawt (Application), written from its callers in gub.*.
// There is no Mac application menu here: listeners are kept, and no event ever reaches them.
package com.apple.eawt;

import java.util.Vector;

public class Application {
	private static Application application = new Application();

	private Vector listeners = new Vector();
	private boolean preferencesMenuItem;
	private boolean preferencesMenuEnabled;

	public static Application getApplication() {
		return application;
	}

	public void addApplicationListener(ApplicationListener listener) {
		listeners.addElement(listener);
	}

	public void addPreferencesMenuItem() {
		preferencesMenuItem = true;
	}

	public void setEnabledPreferencesMenu(boolean enabled) {
		preferencesMenuEnabled = enabled;
	}
}
