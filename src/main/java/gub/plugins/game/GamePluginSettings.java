package gub.plugins.game;

/**
* This interface is implemented by the settings component of a game plugin.
*/
public interface GamePluginSettings {
  
    /**
    * Returns true if the current settings are valid
    */
    public boolean validateSettings();
  
    /**
    * Load all the settings
    */
    public void loadSettings();
  
    /**
    * Save all the settings
    */
    public void saveSettings();
}
