package gub;

/**
 * A frame that can be used for a game.
 */
public interface GameFrame extends ChatFrame {
	/**
	 * Game frames expose their panel; the message calls forward to it.
	 */
	public abstract GamePanel getGamePanel();
	public abstract void message(String m);
    public abstract void message(String m,String skey);
    public abstract void changeUI(String theLookAndFeel);
}
