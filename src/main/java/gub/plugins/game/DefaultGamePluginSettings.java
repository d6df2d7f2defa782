/*
 * Settings panel with a single path selector for the plugin's library directory. loadSettings and
 * saveSettings copy that path from and to GUB under the plugin id, and validateSettings checks the
 * path before it is kept.
 */
package gub.plugins.game;

import gub.GUB;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import pd.sgbeal.ui.PathSelector;

public class DefaultGamePluginSettings extends JPanel implements GamePluginSettings {
	
	String pluginId;
	protected PathSelector libPath;

	public DefaultGamePluginSettings(String pluginId) {
		this.pluginId = pluginId;
		init(pluginId);
	}
	
	protected void init(String pluginId){
		libPath = new PathSelector("Enter Library Path", 1);

		setLayout(new BorderLayout());
		add(libPath, BorderLayout.NORTH);
	}
	
	public boolean validateSettings(){
		File dir = new File(libPath.getPath());
		// A missing directory is created only if the user agrees; the result is what mkdirs
		// returns, so a failed create also rejects the settings.
		if (!dir.exists()) {
			int result =
				JOptionPane.showConfirmDialog(
					this,
					"Folder/directory "
						+ dir
						+ " does not exist. Create?",
					"Library Directory/Folder",
					JOptionPane.YES_NO_OPTION);

			if (result == JOptionPane.YES_OPTION) {
				return dir.mkdirs();
			} else {
				return false;
			}
		} else {
			return true;
		}
	}
	
	public void loadSettings(){ libPath.setPath(GUB.getLibraryDir(pluginId)); }
	public void saveSettings(){ GUB.setLibraryDir(pluginId, libPath.getPath()); }
}
