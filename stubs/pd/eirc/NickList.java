// Stand-in for the pd.eirc IRC client library's NickList, written from its callers in gub.*:
// the nicks of a channel with their channel modes (@ operator, % half-operator, + voice).
package pd.eirc;

import java.util.Iterator;
import java.util.LinkedHashMap;

public class NickList {
	static final int VOICE = 1;
	static final int HALFOP = 2;
	static final int OP = 4;

	// lower-case nick -> Object[] { nick, Integer mode }, in order of arrival; the methods that
	// touch it are synchronized, as the IRC thread and the Swing thread both use the list
	LinkedHashMap nicks = new LinkedHashMap();

	/** The nick without the mode prefixes that NAMES and the nick lists put in front of it. */
	public static String canonicalize(String nick) {
		int i = 0;
		while ( i < nick.length() && "~&@%+".indexOf(nick.charAt(i)) >= 0 )
			i++;
		return nick.substring(i);
	}

	/** The mode bit for a channel mode letter ('o', 'h', 'v'), 0 for the others. */
	public static int modeCharToMode(char mode) {
		switch ( mode ) {
		case 'o': return OP;
		case 'h': return HALFOP;
		case 'v': return VOICE;
		default: return 0;
		}
	}

	/** The prefix shown for the highest mode: "@", "%", "+" or "". */
	public static String modeToString(int mode) {
		if ( (mode & OP) != 0 )
			return "@";
		if ( (mode & HALFOP) != 0 )
			return "%";
		if ( (mode & VOICE) != 0 )
			return "+";
		return "";
	}

	static int prefixToMode(char prefix) {
		switch ( prefix ) {
		case '~': case '&': case '@': return OP;
		case '%': return HALFOP;
		case '+': return VOICE;
		default: return 0;
		}
	}

	public synchronized String[] getAllNicks() {
		String[] all = new String[nicks.size()];
		Iterator entries = nicks.values().iterator();
		for ( int i = 0; i < all.length; i++ )
			all[i] = (String)((Object[])entries.next())[0];
		return all;
	}

	public boolean isOp(String nick) {
		return (getMode(canonicalize(nick)) & OP) != 0;
	}

	synchronized int getMode(String nick) {
		Object[] entry = (Object[])nicks.get(nick.toLowerCase());
		return entry == null ? 0 : ((Integer)entry[1]).intValue();
	}

	synchronized boolean contains(String nick) {
		return nicks.containsKey(nick.toLowerCase());
	}

	synchronized void add(String nick, int mode) {
		nicks.put(nick.toLowerCase(), new Object[] { nick, Integer.valueOf(mode) });
	}

	synchronized void remove(String nick) {
		nicks.remove(nick.toLowerCase());
	}

	synchronized void rename(String fromNick, String toNick) {
		int mode = getMode(fromNick);
		remove(fromNick);
		add(toNick, mode);
	}

	synchronized void setMode(String nick, int mode, boolean addState) {
		Object[] entry = (Object[])nicks.get(nick.toLowerCase());
		if ( entry == null )
			return;
		int old = ((Integer)entry[1]).intValue();
		entry[1] = Integer.valueOf(addState ? old | mode : old & ~mode);
	}

	synchronized void clear() {
		nicks.clear();
	}
}
