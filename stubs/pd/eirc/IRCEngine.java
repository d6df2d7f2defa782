// Stand-in for the pd.eirc IRC client library's IRCEngine, written from its callers in gub.*:
// an IRC client (RFC 1459/2812) on a socket. It registers with NICK and USER, turns typed
// "/commands" and text into IRC messages, keeps a buffer for each joined channel and private
// conversation, and reports the rest to its IRCListener. Lines go out whole, in order and within
// IRC's 512 bytes, through a queue that a writer thread empties. The server for it is ngircd,
// configured in stubs/ircd/ngircd.conf.
package pd.eirc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.Vector;

public class IRCEngine {
	// output styles, as GUB.GUBIrcListener and gub.ChatPanel name them
	static final int STYLE_ERROR = 1;
	static final int STYLE_INFO = 2;
	static final int STYLE_WARNING = 3;
	static final int STYLE_NICK = 4;
	static final int STYLE_NOTICE = 5;
	static final int STYLE_MY_NICK = 6;
	static final int STYLE_ACTION = 7;
	static final int STYLE_PRIV_MSG = 8;
	static final int STYLE_PERSONAL_NOTICE = 9;

	/** Bytes of an IRC line without its CR LF. */
	static final int MAX_LINE = 510;
	/** Room left for the ":nick!user@host " that the server puts before a message it relays. */
	static final int RELAY_PREFIX = 100;

	IRCListener listener;
	volatile Link link;
	String nick = "";
	Hashtable channels = new Hashtable();		// lower-case name -> ChannelBuffer
	Hashtable privates = new Hashtable();		// lower-case nick -> PrivateBuffer
	Hashtable channelList = new Hashtable();	// lower-case name -> Channel
	Hashtable listed;				// channels of the LIST or NAMES answer under way

	public IRCEngine(IRCListener listener) {
		this.listener = listener;
	}

	public static boolean validChannelName(String name) {
		if ( name == null || name.length() < 2 || name.length() > 50 || "#&+!".indexOf(name.charAt(0)) < 0 )
			return false;
		for ( int i = 1; i < name.length(); i++ ) {
			if ( " ,:\007\r\n\000".indexOf(name.charAt(i)) >= 0 )
				return false;
		}
		return true;
	}

	/** Opens the connection to "host:port" (port 6667 when none is given). */
	public void connect(String server) throws IOException {
		disconnect();
		int colon = server.lastIndexOf(':');
		String host = colon < 0 ? server : server.substring(0, colon);
		int port = colon < 0 ? 6667 : Integer.parseInt(server.substring(colon + 1).trim());
		link = new Link(new Socket(host.trim(), port));
		link.start();
	}

	/**
	 * Registers with the server. The password is not sent: IRC's PASS is a password of the
	 * whole server, and the chat server keeps no accounts (the program's "/login" named them).
	 */
	public void login(String nick, String password, String realName) {
		this.nick = nick;
		send("NICK " + nick);
		send("USER " + nick + " 0 * :" + (realName == null || realName.length() == 0 ? nick : realName));
	}

	public void disconnect() {
		Link old = link;
		if ( old == null )
			return;
		link = null;
		old.quit();
		forget();
		listener.logout(false);
	}

	/** Bytes queued for the server and not written yet. */
	public int getNonSentBytes() {
		Link l = link;
		return l == null ? 0 : l.queuedBytes();
	}

	/** The channel of that name as LIST, NAMES or our membership know it, or null. */
	public Channel getChannelFromList(String name) {
		return (Channel)channelList.get(name.toLowerCase());
	}

	public void openPrivate(String nick) {
		listener.openPrivate(nick, privateBuffer(nick));
	}

	/** Leaves the channel, or forgets the private conversation, of that name. */
	public void closeChannel(String name) {
		String key = name.toLowerCase();
		if ( channels.remove(key) != null ) {
			channelList.remove(key);
			send("PART " + name);
		} else
			privates.remove(key);
	}

	/** A typed "/command", or text, which needs a buffer to go to. */
	public void processText(String text) {
		processText(null, text);
	}

	void processText(ChatBuffer buf, String text) {
		if ( text == null || text.trim().length() == 0 )
			return;
		if ( !text.startsWith("/") ) {
			if ( buf != null )
				say(buf.name, text, buf);
			return;
		}
		int space = text.indexOf(' ');
		String command = (space < 0 ? text.substring(1) : text.substring(1, space)).toLowerCase();
		String args = space < 0 ? "" : text.substring(space + 1).trim();
		space = args.indexOf(' ');
		String first = space < 0 ? args : args.substring(0, space);
		String rest = space < 0 ? "" : args.substring(space + 1).trim();
		boolean firstIsChannel = first.length() > 0 && "#&+!".indexOf(first.charAt(0)) >= 0;

		if ( command.equals("join") ) {
			if ( first.length() > 0 )
				send("JOIN " + (firstIsChannel ? first : "#" + first) + (rest.length() > 0 ? " " + rest : ""));
		} else if ( command.equals("part") ) {
			String name = firstIsChannel || buf == null ? first : buf.name;
			send("PART " + name);
		} else if ( command.equals("topic") ) {
			if ( !firstIsChannel && buf instanceof ChannelBuffer ) {
				first = buf.name;
				rest = args;
			}
			send("TOPIC " + first + (rest.length() > 0 ? " :" + rest : ""));
		} else if ( command.equals("away") ) {
			send(args.length() > 0 ? "AWAY :" + args : "AWAY");
		} else if ( command.equals("kick") ) {
			space = rest.indexOf(' ');
			send("KICK " + first + " " + (space < 0 ? rest : rest.substring(0, space) + " :" + rest.substring(space + 1)));
		} else if ( command.equals("msg") ) {
			ChatBuffer to = (ChatBuffer)(firstIsChannel ? channels : privates).get(first.toLowerCase());
			say(first, rest, to);
		} else if ( command.equals("me") ) {
			if ( buf != null && isOpen(buf) ) {
				send("PRIVMSG " + buf.name + " :\001ACTION " + args + "\001");
				buf.output(null, "* " + nick + " " + args, STYLE_ACTION);
			}
		} else if ( command.equals("login") ) {
			// The program's own servers checked the account here. The chat server keeps no
			// accounts, and login() has registered the nick already.
		} else {
			if ( args.length() == 0 && (command.equals("names") || command.equals("list")) )
				listed = new Hashtable();
			send(command.toUpperCase() + (args.length() > 0 ? " " + args : ""));
		}
	}

	boolean isOpen(ChatBuffer buf) {
		String key = buf.name.toLowerCase();
		return channels.get(key) == buf || privates.get(key) == buf;
	}

	/**
	 * Sends text to a channel or nick, one PRIVMSG a line. A line too long for IRC goes in
	 * several parts. Our own lines are shown in the buffer (the server does not echo them).
	 */
	void say(String target, String text, ChatBuffer echo) {
		if ( echo != null && !isOpen(echo) )
			return;
		String head = "PRIVMSG " + target + " :";
		int room = MAX_LINE - RELAY_PREFIX - utf8Length(head);
		StringTokenizer lines = new StringTokenizer(text, "\r\n");
		while ( lines.hasMoreTokens() ) {
			String line = lines.nextToken();
			while ( line.length() > 0 ) {
				int end = 0;
				int bytes = 0;
				while ( end < line.length() ) {
					int next = line.offsetByCodePoints(end, 1);
					bytes += utf8Length(line.substring(end, next));
					if ( bytes > room )
						break;
					end = next;
				}
				if ( end == 0 )
					end = line.offsetByCodePoints(0, 1);
				String part = line.substring(0, end);
				line = line.substring(end);
				send(head + part);
				if ( echo != null )
					echo.output(nick, part, STYLE_MY_NICK);
				else
					listener.output("-> " + target + " ", part + "\n", STYLE_MY_NICK);
			}
		}
	}

	static int utf8Length(String s) {
		try {
			return s.getBytes("UTF-8").length;
		} catch ( UnsupportedEncodingException e ) {
			return s.length();
		}
	}

	void send(String line) {
		Link l = link;
		if ( l != null )
			l.send(line, false);
	}

	/** The connection is gone: the conversations end, and their windows close. */
	void forget() {
		Vector open = new Vector(channels.values());
		open.addAll(privates.values());
		channels.clear();
		privates.clear();
		channelList.clear();
		listed = null;
		for ( int i = 0; i < open.size(); i++ )
			((ChatBuffer)open.elementAt(i)).close();
	}

	PrivateBuffer privateBuffer(String nick) {
		PrivateBuffer buf = (PrivateBuffer)privates.get(nick.toLowerCase());
		if ( buf == null ) {
			buf = new PrivateBuffer(this, nick);
			privates.put(nick.toLowerCase(), buf);
		}
		return buf;
	}

	static String join(String[] params, int from) {
		StringBuffer text = new StringBuffer();
		for ( int i = from; i < params.length; i++ )
			text.append(i > from ? " " : "").append(params[i]);
		return text.toString();
	}

	/** Handles one line from the server. */
	void handle(Link l, String line) {
		String prefix = null;
		if ( line.startsWith(":") ) {
			int space = line.indexOf(' ');
			if ( space < 0 )
				return;
			prefix = line.substring(1, space);
			line = line.substring(space + 1);
		}
		String command = null;
		Vector params = new Vector();
		while ( line.length() > 0 ) {
			if ( command != null && line.startsWith(":") ) {
				params.addElement(line.substring(1));
				break;
			}
			int space = line.indexOf(' ');
			String word = space < 0 ? line : line.substring(0, space);
			line = space < 0 ? "" : line.substring(space + 1);
			if ( word.length() == 0 )
				continue;
			if ( command == null )
				command = word.toUpperCase();
			else
				params.addElement(word);
		}
		if ( command == null )
			return;
		String[] p = new String[params.size()];
		params.copyInto(p);
		String from = prefix == null ? "" : prefix.indexOf('!') < 0 ? prefix : prefix.substring(0, prefix.indexOf('!'));
		String last = p.length > 0 ? p[p.length - 1] : "";

		if ( command.equals("PING") ) {
			l.send("PONG :" + last, true);
		} else if ( command.equals("001") ) {
			l.registered = true;
			nick = p[0];
			listener.output("", last + "\n", STYLE_INFO);
			listener.login(true);
		} else if ( !l.registered && " 432 433 436 464 465 ".indexOf(" " + command + " ") >= 0 ) {
			listener.output("", join(p, 1) + "\n", STYLE_ERROR);
			l.close();
		} else if ( command.equals("ERROR") ) {
			listener.output("", last + "\n", STYLE_WARNING);
		} else if ( command.equals("JOIN") ) {
			joined(from, p[0]);
		} else if ( command.equals("PART") ) {
			left(from, p[0], from + " has left " + p[0]);
		} else if ( command.equals("KICK") ) {
			String why = " by " + from + " (" + (p.length > 2 ? p[2] : "") + ")";
			// The room closes first, so the notice is not parented on (and closed with) it.
			boolean kicked = p[1].equalsIgnoreCase(nick) && channels.containsKey(p[0].toLowerCase());
			left(p[1], p[0], p[1] + " was kicked out of " + p[0] + why);
			if ( kicked )
				listener.output("", "You were kicked out of " + p[0] + why + "\n", STYLE_PERSONAL_NOTICE);
		} else if ( command.equals("QUIT") ) {
			quit(from, from + " has quit (" + last + ")");
		} else if ( command.equals("NICK") ) {
			nickChanged(from, p[0]);
		} else if ( command.equals("MODE") ) {
			mode(from, p);
		} else if ( command.equals("TOPIC") ) {
			topic(from, p[0], last);
		} else if ( command.equals("332") ) {
			topic(null, p[1], last);
		} else if ( command.equals("353") ) {
			names(p[2], last);
		} else if ( command.equals("366") ) {
			if ( "*".equals(p[1]) )
				endOfList();
		} else if ( command.equals("322") ) {
			listed(p[1]).topic = p.length > 3 ? p[3] : null;
		} else if ( command.equals("323") ) {
			endOfList();
		} else if ( command.equals("321") || command.equals("333") ) {
			// header of LIST, and who set the topic when
		} else if ( command.equals("PRIVMSG") || command.equals("NOTICE") ) {
			message(prefix, from, command.equals("NOTICE"), p[0], last);
		} else if ( command.equals("INVITE") ) {
			listener.output("", from + " invites you to " + last + "\n", STYLE_PERSONAL_NOTICE);
		} else if ( command.length() == 3 && Character.isDigit(command.charAt(0)) && command.compareTo("400") < 0 ) {
			listener.output("", join(p, 1) + "\n", STYLE_INFO);
		} else if ( command.length() == 3 && command.compareTo("400") >= 0 && command.compareTo("502") <= 0 ) {
			listener.output("", join(p, 1) + "\n", STYLE_ERROR);
		} else {
			listener.processMessage(command, prefix, p);
		}
	}

	void joined(String who, String name) {
		String key = name.toLowerCase();
		if ( who.equalsIgnoreCase(nick) ) {
			Channel channel = new Channel(name);
			channelList.put(key, channel);
			ChannelBuffer buf = new ChannelBuffer(this, name, channel);
			channels.put(key, buf);
			listener.openChannel(name, buf);
		} else {
			ChannelBuffer buf = (ChannelBuffer)channels.get(key);
			if ( buf != null ) {
				buf.addNick(who, 0);
				buf.output(null, "*** " + who + " has joined " + name, STYLE_INFO);
			}
		}
	}

	/** The nick left the channel (PART or KICK); when it is us, the windows close. */
	void left(String who, String name, String text) {
		String key = name.toLowerCase();
		if ( who.equalsIgnoreCase(nick) ) {
			ChannelBuffer buf = (ChannelBuffer)channels.remove(key);
			channelList.remove(key);
			if ( buf != null )
				buf.close();
		} else {
			ChannelBuffer buf = (ChannelBuffer)channels.get(key);
			if ( buf != null ) {
				buf.removeNick(who);
				buf.output(null, "*** " + text, STYLE_INFO);
			}
		}
	}

	void quit(String who, String text) {
		for ( Enumeration e = channels.elements(); e.hasMoreElements(); ) {
			ChannelBuffer buf = (ChannelBuffer)e.nextElement();
			if ( buf.channel.nicks.contains(who) ) {
				buf.removeNick(who);
				buf.output(null, "*** " + text, STYLE_INFO);
			}
		}
		ChatBuffer buf = (ChatBuffer)privates.get(who.toLowerCase());
		if ( buf != null )
			buf.output(null, "*** " + text, STYLE_INFO);
	}

	void nickChanged(String from, String to) {
		if ( from.equalsIgnoreCase(nick) )
			nick = to;
		for ( Enumeration e = channels.elements(); e.hasMoreElements(); ) {
			ChannelBuffer buf = (ChannelBuffer)e.nextElement();
			if ( buf.channel.nicks.contains(from) ) {
				buf.channel.nicks.rename(from, to);
				buf.changeNick(from, to);
				buf.output(null, "*** " + from + " is now known as " + to, STYLE_INFO);
			}
		}
		PrivateBuffer buf = (PrivateBuffer)privates.remove(from.toLowerCase());
		if ( buf != null ) {
			buf.name = to;
			privates.put(to.toLowerCase(), buf);
			buf.changeNick(from, to);
		}
	}

	/** MODE: the nick modes o, h and v go to the nick list; the other modes are only shown. */
	void mode(String from, String[] p) {
		ChannelBuffer buf = (ChannelBuffer)channels.get(p[0].toLowerCase());
		String text = from + " sets mode " + join(p, 1);
		if ( buf == null || p.length < 2 ) {
			listener.output("", text + "\n", STYLE_INFO);
			return;
		}
		boolean add = true;
		int arg = 2;
		for ( int i = 0; i < p[1].length(); i++ ) {
			char c = p[1].charAt(i);
			if ( c == '+' || c == '-' )
				add = c == '+';
			else if ( "ohv".indexOf(c) >= 0 && arg < p.length )
				buf.changeMode(p[arg++], c, add);
			else if ( "qabeIk".indexOf(c) >= 0 || c == 'l' && add )
				arg++;
		}
		buf.output(null, "*** " + text, STYLE_INFO);
	}

	void topic(String from, String name, String text) {
		ChannelBuffer buf = (ChannelBuffer)channels.get(name.toLowerCase());
		if ( buf == null )
			return;
		buf.changeTopic(text);
		if ( from != null )
			buf.output(null, "*** " + from + " changes the topic to " + text, STYLE_INFO);
	}

	/** A line of a NAMES answer: "@op +voiced plain". */
	void names(String name, String nicks) {
		if ( !validChannelName(name) )
			return;		// "*" lists the users on no channel
		String key = name.toLowerCase();
		ChannelBuffer buf = (ChannelBuffer)channels.get(key);
		if ( buf == null && listed != null && !listed.containsKey(key) && channelList.containsKey(key) )
			((Channel)channelList.get(key)).nicks.clear();
		Channel channel = listed(name);
		StringTokenizer st = new StringTokenizer(nicks, " ");
		while ( st.hasMoreTokens() ) {
			String token = st.nextToken();
			String who = NickList.canonicalize(token);
			int mode = NickList.prefixToMode(token.charAt(0));
			if ( buf != null )
				buf.addNick(who, mode);
			else
				channel.nicks.add(who, mode);
		}
	}

	/** The channel-list entry of a channel that LIST or NAMES named. */
	Channel listed(String name) {
		String key = name.toLowerCase();
		Channel channel = (Channel)channelList.get(key);
		if ( channel == null ) {
			channel = new Channel(name);
			channelList.put(key, channel);
		}
		if ( listed != null && !listed.containsKey(key) ) {
			listed.put(key, channel);
			listener.addChannel(channel.name, channel);
		}
		return channel;
	}

	/** End of a LIST or NAMES answer: channels it did not name are gone. */
	void endOfList() {
		if ( listed == null )
			return;
		for ( Enumeration e = channelList.keys(); e.hasMoreElements(); ) {
			Object key = e.nextElement();
			if ( !listed.containsKey(key) && !channels.containsKey(key) )
				channelList.remove(key);
		}
		listed = null;
		listener.endOfChannelList();
	}

	void message(String prefix, String from, boolean notice, String target, String text) {
		boolean action = text.startsWith("\001ACTION ");
		if ( action )
			text = "* " + from + " " + text.substring(8, text.endsWith("\001") ? text.length() - 1 : text.length());
		else if ( text.startsWith("\001") )
			return;		// other CTCP requests get no answer
		ChatBuffer buf;
		if ( "#&+!".indexOf(target.charAt(0)) >= 0 ) {
			buf = (ChatBuffer)channels.get(target.toLowerCase());
			if ( buf == null )
				return;
		} else if ( prefix == null || prefix.indexOf('!') < 0 ) {
			listener.output("", text + "\n", STYLE_NOTICE);
			return;
		} else if ( notice ) {
			listener.output("-" + from + "- ", text + "\n", STYLE_PERSONAL_NOTICE);
			return;
		} else {
			buf = (ChatBuffer)privates.get(from.toLowerCase());
			if ( buf == null ) {
				buf = privateBuffer(from);
				listener.openPrivate(from, (PrivateBuffer)buf);
			}
		}
		if ( action )
			buf.output(null, text, STYLE_ACTION);
		else if ( notice )
			buf.output(null, "-" + from + "- " + text, STYLE_NOTICE);
		else
			buf.output(from, text, buf instanceof PrivateBuffer ? STYLE_PRIV_MSG : STYLE_NICK);
	}

	/** One connection: a reader thread that handles the server's lines, a writer thread that sends the queue. */
	class Link implements Runnable {
		Socket socket;
		OutputStream out;
		LinkedList queue = new LinkedList();
		int queued;
		boolean quitting;
		boolean closed;
		boolean registered;

		Link(Socket socket) throws IOException {
			this.socket = socket;
			socket.setTcpNoDelay(true);
			out = socket.getOutputStream();
		}

		void start() {
			Thread reader = new Thread(this, "IRC reader");
			reader.setDaemon(true);
			reader.start();
			Thread writer = new Thread(new Runnable() {
				public void run() {
					write();
				}
			}, "IRC writer");
			writer.setDaemon(true);
			writer.start();
		}

		synchronized void send(String line, boolean first) {
			byte[] bytes;
			try {
				bytes = (line + "\r\n").getBytes("UTF-8");
			} catch ( UnsupportedEncodingException e ) {
				bytes = (line + "\r\n").getBytes();
			}
			if ( first )
				queue.addFirst(bytes);
			else
				queue.addLast(bytes);
			queued += bytes.length;
			notifyAll();
		}

		synchronized int queuedBytes() {
			return queued;
		}

		/** Sends QUIT after what is queued, then closes. */
		void quit() {
			send("QUIT", false);
			synchronized ( this ) {
				quitting = true;
				notifyAll();
			}
		}

		synchronized void close() {
			closed = true;
			notifyAll();
			try {
				socket.close();
			} catch ( IOException e ) {
			}
		}

		void write() {
			try {
				while ( true ) {
					byte[] bytes;
					synchronized ( this ) {
						while ( queue.isEmpty() && !quitting && !closed )
							wait();
						if ( queue.isEmpty() || closed )
							break;
						bytes = (byte[])queue.removeFirst();
					}
					out.write(bytes);
					out.flush();
					synchronized ( this ) {
						queued -= bytes.length;
					}
				}
			} catch ( Exception e ) {
			}
			close();
		}

		public void run() {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
				String line;
				while ( (line = in.readLine()) != null && link == this ) {
					try {
						handle(this, line);
					} catch ( RuntimeException e ) {
						e.printStackTrace();
					}
				}
			} catch ( IOException e ) {
			}
			close();
			if ( link == this ) {
				link = null;
				forget();
				if ( registered )
					listener.logout(true);
				else
					listener.login(false);
			}
		}
	}
}
