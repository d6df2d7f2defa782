// Stand-in for the pd.eirc IRC client library's ChannelListener, written from its callers in gub.*
// (gub.ChatPanel implements it): what a channel or private buffer tells the window showing it.
package pd.eirc;

public interface ChannelListener {
	/** A line of the conversation, ending with a line end; nick is null for status lines. */
	void output(String nick, String text, int style);

	void addNick(String nick);

	void removeNick(String nick);

	void changeNick(String fromNick, String toNick);

	/** The nick got (addState) or lost a mode, such as 'o' (@) or 'v' (+). */
	void changeMode(String nick, char mode, boolean addState);

	void changeTopic(String topic);

	/** We left the channel: the window closes. */
	void close();
}
