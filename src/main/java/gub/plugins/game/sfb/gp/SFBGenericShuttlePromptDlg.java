/*
 * Lets the user pick a shuttle definition and a counter image from the SFB library and stores them
 * on an SFBGenericShuttle. When the piece already has both a non-generic definition and a counter
 * file, only the superclass fields are shown. Otherwise the path selectors and a preview are
 * added. handleOk checks that both paths lie inside the library, stores them relative to it, and
 * then lets the superclass finish.
 */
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
 * Prompting dialog for GenericSFBShuttle
 */
public class SFBGenericShuttlePromptDlg extends SFBShuttlePromptDlg implements PathSelectorListener {
    
    PathSelector fighterDef, imageFile;

    ImageIcon icon;

    public SFBGenericShuttlePromptDlg(Frame frame, String title, GameController game, GamePiece gp) {
        super(frame, title, game, gp);
    }

    /**
     * match counts the settings the piece already has. A definition name containing
     * "generic.fighter_def" counts as unset. Only when both are set (match 2) are the selectors
     * left out.
     */
    protected JComponent getAdditionalFields() {
        int match = 0;
        JPanel outerPanel = new JPanel();
        SFBGenericShuttle pc = (SFBGenericShuttle)gp;

        icon = new ImageIcon();
        fighterDef = new PathSelector("Enter shuttle definition filename: ", 0);
        fighterDef.setColumns(20);
        imageFile = new PathSelector("Enter shuttle counter-image filename: ", 0);
        if (GUB.getLibraryDir("SFB") != null) {
            fighterDef.setPath(GUB.getLibraryDir("SFB"));
            imageFile.setPath(GUB.getLibraryDir("SFB"));
        }
 
        String defFile = pc.getFighterDefFilename();
        if (defFile.indexOf("generic.fighter_def") < 0) {
            fighterDef.setPath(Util.getFullPath(GUB.getLibraryDir("SFB"), defFile, false));
            match++;
        }
        imageFile.setPathSelectorListener(this);
        if (pc.getCounterFile() != null) {
            imageFile.setPath(Util.getFullPath(GUB.getLibraryDir("SFB"), pc.getCounterFile(), false));
            match++;
        }
        if (match == 2) {
            return super.getAdditionalFields();
        }else{
            outerPanel.setLayout(new BoxLayout(outerPanel, BoxLayout.Y_AXIS));
            outerPanel.add(fighterDef);
            outerPanel.add(imageFile);
            outerPanel.add(new JLabel(icon));
            return addSuperComponent(super.getAdditionalFields(), outerPanel);
        }
    }

    /**
     * A failed load clears the preview. handleOk then skips storing the counter file, because the
     * icon's image is null.
     */
    public void pathSelectorUpdated(PathSelector p) {
        ImageIcon newIcon;
        try {
            newIcon = Util.loadImage(p.getPath(), false);
        } catch (Throwable t) {
            JOptionPane.showMessageDialog(this, "Problem loading counter image.");
            icon.setImage(null);
            repaint();
            return;
        }
        icon.setImage(newIcon.getImage());
        repaint();
    }

    /**
     * The counter file is optional and is stored only when it is an existing file inside the
     * library that produced a preview. The definition is required. Each path has the library
     * directory prefix stripped before it is stored, and any error shows a message and returns
     * with the dialog still open.
     */
    public void handleOk(ActionEvent e) {
        String path;
        SFBGenericShuttle pc = (SFBGenericShuttle)gp;
        if (new File(imageFile.getPath()).isFile()) {
            path = imageFile.getPath();
            if (!Util.inLibrary(path, "SFB")) {
                JOptionPane.showMessageDialog(this, "Sorry all counters need to be located under the "
                        + GUB.getLibraryDir("SFB") + " directory.");
                return;
            }
            path = path.substring(GUB.getLibraryDir("SFB").length());
            if (icon.getImage() != null) {
                pc.setCounterFile(path);
            }
        }
        if (fighterDef.getPath() != null && fighterDef.getPath().length() != 0) {
            path = fighterDef.getPath();
            if (!Util.inLibrary(path, "SFB")) {
                JOptionPane.showMessageDialog(this, "Sorry all ship definitions need to be located under the "
                        + GUB.getLibraryDir("SFB") + " directory.");
                return;
            }
            path =  path.substring(GUB.getLibraryDir("SFB").length());
            if (path.length() == 0) {
                JOptionPane.showMessageDialog(this, "Please specify a ship definition.");
                return;
            }
            pc.setFighterDefFilename(path, GUB.getLibraryDir("SFB"), false);
            super.handleOk(e);
        } else {
            JOptionPane.showMessageDialog(this, "Please specify a ship definition.");
        }
    }
}
