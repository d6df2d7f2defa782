// Stand-in for the pd.eirc IRC client library's ChannelBuffer, written from its callers in gub.*:
// a channel that we joined, with its nick list.
package pd.eirc;

public class ChannelBuffer extends ChatBuffer {
	Channel channel;

	ChannelBuffer(IRCEngine engine, String name, Channel channel) {
		super(engine, name);
		this.channel = channel;
	}

	/** Adds a window; it gets the topic at once, since that arrives with the join. */
	public void addChannelListener(ChannelListener l) {
		addListener(l);
		if ( l != null && channel.topic != null )
			l.changeTopic(channel.topic);
	}

	public NickList getNickList() {
		return channel.nicks;
	}

	/** The prefix of the nick's highest mode: "@", "%", "+" or "". */
	public String getMode(String nick) {
		return NickList.modeToString(channel.nicks.getMode(nick));
	}

	void addNick(String nick, int mode) {
		boolean changed = channel.nicks.contains(nick) && channel.nicks.getMode(nick) != mode;
		channel.nicks.add(nick, mode);
		ChannelListener[] all = listeners();
		for ( int i = 0; i < all.length; i++ ) {
			if ( changed )
				all[i].removeNick(nick);
			all[i].addNick(nick);
		}
	}

	void removeNick(String nick) {
		channel.nicks.remove(nick);
		ChannelListener[] all = listeners();
		for ( int i = 0; i < all.length; i++ )
			all[i].removeNick(nick);
	}

	void changeMode(String nick, char mode, boolean addState) {
		channel.nicks.setMode(nick, NickList.modeCharToMode(mode), addState);
		ChannelListener[] all = listeners();
		for ( int i = 0; i < all.length; i++ )
			all[i].changeMode(nick, mode, addState);
	}

	void changeTopic(String topic) {
		channel.topic = topic;
		ChannelListener[] all = listeners();
		for ( int i = 0; i < all.length; i++ )
			all[i].changeTopic(topic);
	}
}
