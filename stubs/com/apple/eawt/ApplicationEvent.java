// Stand-in for the Mac host API com.apple.eawt (ApplicationEvent), written from its callers in
// gub.*: an event from the Mac application menu; a listener marks it handled.
package com.apple.eawt;

public class ApplicationEvent {
	private boolean handled;

	public void setHandled(boolean handled) {
		this.handled = handled;
	}
}
