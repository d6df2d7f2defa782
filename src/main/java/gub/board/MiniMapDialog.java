package gub.board;

import gub.plugins.game.GamePlugin;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JScrollPane;

import pd.pfranz.map.Map;

/**
 * This is the window that shows the minimap.
 */
public class MiniMapDialog extends JDialog implements MiniMapUI, RestoreSavePosition {

    MiniMapPanel panel;
    
    public MiniMapDialog(Frame frame, String title, GamePlugin plugin) {
        // Not modal, so the game window stays usable while the minimap is open.
        super(frame, title, false/* not modal */);
        init(plugin);
    }

    protected void init(GamePlugin plugin) {
        panel = new MiniMapPanel(plugin);
        getContentPane().setLayout(new BorderLayout());
        // The scroll pane lets a map larger than the dialog be scrolled.
        getContentPane().add(new JScrollPane(panel), BorderLayout.CENTER);

        // Sizes the dialog to the panel's preferred size, so it must come after the panel is
        // added.
        pack();
        
    }

    /**
     * Return the window name so the window position can be restored
     */
    public String getWindowName() {
        // Key for the saved position; changing it loses previously saved positions.
        return "FloatingMiniMap";
    }

    
	/**
	 * @see MiniMapUI
	 */
    public Map getMap() {
        return panel.getMap();
    }
    
    /**
	 * @see MiniMapUI
	 */
	public void setBoardAsImage(boolean asImage) {
		panel.setBoardAsImage(asImage);
	}

}
