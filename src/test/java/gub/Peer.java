package gub;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Properties;

import bsh.Interpreter;

/**
 * The second player of TwoPlayersTest, a whole client in a JVM of its own (GUB is a singleton):
 * `Peer <chat port> <nick>` starts the program in a fresh folder and logs in Online through the
 * login dialog, then runs each line of stdin as BeanShell code on the event thread (on the main
 * thread when it starts with "~", for the fixture's waiting helpers) and answers "= result" or
 * "! error" on one line.
 */
public class Peer {
	public static void main(String[] args) throws Exception {
		PrintStream out = System.out;	// the program sends System.out to its debug file
		GubFixture.start(GubFixture.folder());
		Properties props = GUB.getGUB().getProperties();
		props.setProperty("server1", "irc,Local,127.0.0.1:" + args[0]);
		// Downloads point at a local port that no server is started on here.
		props.setProperty("download_server", "http://127.0.0.1:" + ChatTest.freePort());
		GUB.getGUB().setProperties(props);
		GubFixture.window("Login Dialog");
		ChatTest.login(args[1], "Online - ");
		ChatTest.waitFor("online", () -> GUB.getMode() == GUB.MODE_ONLINE);
		bsh.Capabilities.setAccessibility(true);	// the tests' package-private helpers
		Interpreter bsh = new Interpreter();
		bsh.eval("import gub.*; import gub.board.*; import gub.gp.*; import gub.plugins.game.*; import pd.pfranz.ui.*;");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		// Nothing may be sent before this line; startWithBob waits for it.
		out.println("= ready");
		for (String line; (line = in.readLine()) != null; ) {
			String code = line.replaceFirst("^~", "");
			Object[] result = new Object[1];
			try {
				// Lines that wait run on the main thread, since waiting on the event thread would
				// block the dialogs they wait for.
				if (line.startsWith("~"))
					result[0] = bsh.eval(code);
				else
					GubFixture.edt(() -> result[0] = bsh.eval(code));
				// Newlines are flattened so each answer is exactly one line for
				// TwoPlayersTest.answer.
				out.println("= " + String.valueOf(result[0]).replace('\n', ' '));
			} catch (Throwable e) {
				// Throwable, so failed assertions also answer "! " and the loop keeps reading.
				out.println("! " + String.valueOf(e).replace('\n', ' '));
			}
		}
		// Swing threads would keep the JVM alive after stdin closes.
		System.exit(0);
	}
}
