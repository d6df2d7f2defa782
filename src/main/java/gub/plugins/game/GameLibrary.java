/*
 * Client for a saved-game store on a server. Each operation calls a CGI script under the server
 * base given to the constructor and sends the plugin id and the user's credentials. Saving posts
 * the game text; the other calls send a GET with a URL-encoded query and read the reply as bytes.
 * updateGameList passes the reply to processList, which fills the entries that getGameEntries
 * returns. The no-argument constructor leaves the plugin id and all URLs unset.
 */
package gub.plugins.game;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import pd.pfranz.http.HttpPost;
import pd.pfranz.util.StreamUtil;
import pd.pfranz.util.StringSplitter;

public class GameLibrary {
	
	String pluginId, downloadUrl, uploadUrl, deleteUrl, listUrl, checkUrl, maxGamesUrl;
	GameEntry[] entries;
	long lastUpdate;
	
	/**
	 * One listed game: its name and the server's last-updated text, which toString joins as "name
	 * (update)".
	 */
	public static class GameEntry {
		String gameName;
		String lastUpdated;
		public GameEntry(String game, String update){
			gameName = game;
			lastUpdated = update;
		}
		
		public String getGameName(){ return gameName; }
		public String getLastUpdate(){ return lastUpdated; }
		public String toString(){ return gameName + " (" + lastUpdated + ")"; }
	}
	
	public GameLibrary(){
	}
	
	public GameLibrary(String pluginId, String server){
		this.pluginId = pluginId;

		downloadUrl = server + "/cgi-bin/get_game.cgi";
		uploadUrl = server + "/cgi-bin/save_game.cgi";
		deleteUrl = server + "/cgi-bin/delete_game.cgi";
		checkUrl = server + "/cgi-bin/check_game.cgi";
		listUrl = server + "/cgi-bin/list_games.cgi";
		maxGamesUrl = server + "/cgi-bin/max_games.cgi";
	}
	
	private static String encode(String value) throws UnsupportedEncodingException {
		// String.valueOf turns a null argument into the text "null" instead of throwing, so a
		// missing value is still sent as a parameter.
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}
	
	/**
	 * Rejects null and any name holding a space, plus sign, ampersand or either quote, characters
	 * that have meaning in a query string or in quoting.
	 */
	public boolean validGameName(String gameName){
		if(gameName == null){ return false; }
		if(gameName.indexOf(' ') >= 0){ return false; }
		if(gameName.indexOf('+') >= 0){ return false; }
		if(gameName.indexOf('&') >= 0){ return false; }
		if(gameName.indexOf('"') >= 0){ return false; }
		if(gameName.indexOf("'") >= 0){ return false; }		
		return true;
	}
	public void saveGame(String username, String password, String gameName, String gameStream)
	throws MalformedURLException, IOException, FileNotFoundException {
		Hashtable hash = new Hashtable();
		hash.put("user", username);
		hash.put("pass", password);
		hash.put("name", gameName);
		hash.put("pluginId", pluginId);
		hash.put("game", gameStream);
		
		// The values travel in a Hashtable, which rejects null values, so every argument and the
		// plugin id must be non-null here.
		HttpPost.post(uploadUrl, hash);
	}
	
	public String getGame(String username, String password, String gameName)
	throws MalformedURLException, IOException {
		String query = 	"?pluginId=" + encode(pluginId)+
			"&user=" + encode(username) +
		"&pass=" + encode(password) +
		"&game=" + encode(gameName);
		
		byte[] bytes = StreamUtil.downloadUrl(downloadUrl+query);
		// The reply is decoded with the platform default charset.
		return new String(bytes);
	}
	
	public int getMaxGamesAllowed(String username, String password)
	throws MalformedURLException, IOException {
		String query = 	"?pluginId=" + encode(pluginId) +
			"&user=" + encode(username) +
		"&pass=" + encode(password);
		
		byte[] bytes = StreamUtil.downloadUrl(maxGamesUrl+query);
		try {
			// Any parse failure, such as a non-numeric reply, yields the default of 5 games.
			return Integer.valueOf(new String(bytes)).intValue();
		} catch(Throwable t){
			return 5;
		}
	}
	
	public boolean canBeSaved(String username, String password, String gameName)
	throws MalformedURLException, IOException {
		String query = 	"?pluginId=" + encode(pluginId) +
			"&user=" + encode(username) +
			"&pass=" + encode(password) +
			"&game=" + encode(gameName);
		
		byte[] bytes = StreamUtil.downloadUrl(checkUrl+query);
		String str = new String(bytes);
		System.out.println("canBeSave result = <" + str+ ">");
		// Only a reply that is exactly "1" counts as allowed; any other text, including "1" with
		// whitespace around it, gives false.
		return "1".equals(str);
	}
	
	public void deleteGame(String username, String password, String gameName)
	throws MalformedURLException, IOException {
		String query = 	"?pluginId=" + encode(pluginId) +
			"&user=" + encode(username) +
			"&pass=" + encode(password) +
			"&game=" + encode(gameName);
		

		// The server's reply is discarded; only transport failures come back, as exceptions.
		StreamUtil.downloadUrl(deleteUrl+query);
	}
	
	public void updateGameList(String username, String password)
	throws MalformedURLException, IOException, FileNotFoundException {
		String query = 	"?pluginId=" + encode(pluginId) +
			"&user=" + encode(username) +
			"&pass=" + encode(password);
		
		byte[] bytes = StreamUtil.downloadUrl(listUrl+query);
		processList(new String(bytes));
	}
	
	public void processList(String str){
		Vector lines = StringSplitter.splitString(str, "\n");
		ArrayList games = new ArrayList();
		for(int i=0;i<lines.size();i++){
			String line = (String)lines.elementAt(i);
			Vector parts = StringSplitter.splitString(line, ",");
			// Each line should read name,update; a line with fewer than two comma-separated parts
			// is skipped and extra parts are ignored, e.g. "g1,u1" becomes the entry g1 (u1).
			if(parts.size() >= 2){
				games.add(new GameEntry((String)parts.elementAt(0), (String)parts.elementAt(1)));
			}
		}
		entries = (GameEntry[])games.toArray(new GameEntry[0]);
	}
	
	/**
	 * Null until processList has run.
	 */
	public GameEntry[] getGameEntries(){ return entries; }
}
