// Stand-in for the pd.eirc IRC client library's IRCListener, written from its callers in gub.*
// (GUB.GUBIrcListener implements it): what IRCEngine reports about the connection.
package pd.eirc;

public interface IRCListener {
	/** We joined a channel; its messages come through the buffer. */
	void openChannel(String name, ChannelBuffer channel);

	/** A private conversation with the nick was opened, by us or by a message from it. */
	void openPrivate(String name, PrivateBuffer privChannel);

	/** A channel seen in the answer to /list or /names. */
	void addChannel(String name, Channel channel);

	void endOfChannelList();

	/**
	 * A line of the server that belongs to no buffer. The style is one of IRCEngine.STYLE_*:
	 * 1 Error, 2 Info, 3 Warning, 4 Nick, 5 Notice, 6 MyNick, 7 Action, 8 PrivMsg, 9 PersonalNotice.
	 */
	void output(String nick, String text, int style);

	/** The server accepted (true) or refused (false) the registration sent by login. */
	void login(boolean success);

	/** The connection ended: forced when the server or the network ended it. */
	void logout(boolean forced);

	/** A message that the engine does not handle itself. */
	void processMessage(String command, String prefix, String[] params);
}
