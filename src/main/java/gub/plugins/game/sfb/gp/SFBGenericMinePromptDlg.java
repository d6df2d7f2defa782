package gub.plugins.game.sfb.gp;

import gub.GUB;
import gub.GameController;
import gub.Util;
import gub.gp.GamePiece;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import pd.sgbeal.ui.PathSelector;
import pd.sgbeal.ui.PathSelectorListener;

/**
 * Provide a means for handling loading images for a generic mine
 */
public class SFBGenericMinePromptDlg extends SFBMinePromptDlg implements PathSelectorListener
{
  PathSelector   imageFile;
  ImageIcon      icon;
  
  public SFBGenericMinePromptDlg(Frame frame, String title,
                                 GameController game,
                                 GamePiece gp)
  {
    super(frame, title, game, gp);
  }

  protected JComponent getAdditionalFields()
  {
    JPanel out = new JPanel();
    SFBGenericMine pc = (SFBGenericMine)gp;
    icon = new ImageIcon();

    // Created even when it is not shown below, so handleOk can still read its preset path.
    imageFile = new PathSelector("Enter ship counter-image filename: ", 0);
    imageFile.setPathSelectorListener(this);

    // if we already have a counter file there is no reason to allow the user to muck with the config on this
    // plugin.
    if (pc.getCounterFile() != null)
    {
      // Shows the existing counter as a full library path. Only the base fields are returned, so
      // the file cannot be changed here.
      imageFile.setPath(Util.getFullPath(GUB.getLibraryDir("SFB"), pc.getCounterFile(), false));
      return super.getAdditionalFields();
    }
    
    out.setLayout(new BoxLayout(out, BoxLayout.Y_AXIS));
    out.add(imageFile);
    out.add(new JLabel(icon));

    return addSuperComponent(super.getAdditionalFields(), out);
  }

  public void pathSelectorUpdated(PathSelector p)
  {
    ImageIcon newIcon;

    try
    {
      //
      // the preview may be loaded from anywhere; the library check
      // happens when the dialog is confirmed
      //
      newIcon = Util.loadImage(p.getPath(), false);
    }
    catch(Throwable t)
    {
      JOptionPane.showMessageDialog(this, "Problem loading counter image.");
      // A failed load clears the preview, which keeps handleOk from storing a counter file.
      icon.setImage(null);
      repaint();
      return;
    }

    icon.setImage(newIcon.getImage());
    repaint();
  }

  public void handleOk(ActionEvent e)
  {
    SFBGenericMine pc = (SFBGenericMine)gp;

    // A path that is not a file, such as an empty one, leaves the counter file unchanged, and the
    // dialog still confirms.
    if ((new File(imageFile.getPath())).isFile())
    {
      String path = imageFile.getPath();
      if (Util.inLibrary(path, "SFB") == false)
      {
        JOptionPane.showMessageDialog(this,
                                      "Sorry all counters need to be located under the "+
                                      GUB.getLibraryDir("SFB")+
                                      " directory.");
        return;
      }

      //
      // We will store the counter file name relative to the library directory
      //
      path = path.substring(GUB.getLibraryDir("SFB").length());

      // The library prefix was cut by length, so with library "/lib/" the path "/lib/x/m.gif"
      // became "x/m.gif". It is stored only if the preview loaded.
      if (icon.getImage() != null)
        pc.setCounterFile(path);
    }

    super.handleOk(e);
  }
}
