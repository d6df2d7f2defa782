// Stand-in for the pd.eirc IRC client library's PrivateBuffer, written from its callers in gub.*:
// a private conversation with one nick.
package pd.eirc;

public class PrivateBuffer extends ChatBuffer {
	PrivateBuffer(IRCEngine engine, String nick) {
		super(engine, nick);
	}

	public void addChatListener(ChannelListener l) {
		addListener(l);
	}
}
