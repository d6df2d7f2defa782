package gub.net;

/**
 * A chat server from gub.ini: type (e.g. "irc"), name shown at login and "host:port".
 */
public class ServerConfiguration {
	String type;
	String name;
	String connectionString;

	public ServerConfiguration(String type, String name, String connectionString) {
		this.type = type;
		this.name = name;
		this.connectionString = connectionString;
	}

	public String getName() {
		return name;
	}

	/**
	 * Kept as the "host:port" text; it is neither split nor checked here.
	 */
	public String getConnectionString() {
		return connectionString;
	}
}
