// Stand-in for the pd.eirc IRC client library's ChatBuffer, written from its callers in gub.*:
// one conversation (a channel or a private one) and the windows listening to it.
package pd.eirc;

import java.util.Vector;

public class ChatBuffer {
	IRCEngine engine;
	String name;
	Vector listeners = new Vector();

	ChatBuffer(IRCEngine engine, String name) {
		this.engine = engine;
		this.name = name;
	}

	/** Sends a line typed in the window: a "/command" or text for the conversation. */
	public void processText(String text) {
		engine.processText(this, text);
	}

	void addListener(ChannelListener l) {
		if ( l != null && !listeners.contains(l) )
			listeners.addElement(l);
	}

	ChannelListener[] listeners() {
		ChannelListener[] all = new ChannelListener[listeners.size()];
		listeners.copyInto(all);
		return all;
	}

	void output(String nick, String text, int style) {
		ChannelListener[] all = listeners();
		for ( int i = 0; i < all.length; i++ )
			all[i].output(nick, text + "\n", style);
	}

	void changeNick(String fromNick, String toNick) {
		ChannelListener[] all = listeners();
		for ( int i = 0; i < all.length; i++ )
			all[i].changeNick(fromNick, toNick);
	}

	void close() {
		ChannelListener[] all = listeners();
		for ( int i = 0; i < all.length; i++ )
			all[i].close();
	}
}
