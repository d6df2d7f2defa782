// Stand-in for the pd.eirc IRC client library's Channel, written from its callers in gub.*:
// a channel of the server, as the answers to LIST and NAMES (or our membership) describe it.
package pd.eirc;

public class Channel {
	String name;
	String topic;
	NickList nicks = new NickList();

	Channel(String name) {
		this.name = name;
	}

	/** The nicks in the channel, each with its mode prefix ("@nick", "+nick", "nick"). */
	public String[] getNicks() {
		String[] all = nicks.getAllNicks();
		for ( int i = 0; i < all.length; i++ )
			all[i] = NickList.modeToString(nicks.getMode(all[i])) + all[i];
		return all;
	}
}
