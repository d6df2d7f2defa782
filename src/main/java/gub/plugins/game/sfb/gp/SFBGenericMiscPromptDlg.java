/*
 * Edits the counter image of a generic misc piece. It adds a path chooser with a live preview to
 * the base prompt fields, and on OK stores the chosen image path relative to the SFB library
 * before passing control to the base dialog. The chooser calls pathSelectorUpdated, which
 * refreshes the shared icon. handleOk later reads both the chooser path and that icon, so
 * getAdditionalFields must have built them first.
 */
package gub.plugins.game.sfb.gp;

import gub.GUB;
import gub.GameController;
import gub.Util;
import gub.gp.GamePiece;
import gub.gp.GamePiecePromptDlg;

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
 * Prompt dialog for Counter Sets for the basic SFB counters and
 * chits.
 */
public class SFBGenericMiscPromptDlg extends GamePiecePromptDlg implements
        PathSelectorListener {
    PathSelector imageFile;
    /**
     * Preview shown under the chooser; handleOk treats a null image here as a failed load and then
     * keeps the old counter file.
     */
    ImageIcon icon;

    public SFBGenericMiscPromptDlg(Frame frame, String title,
            GameController game, GamePiece gp) {
        super(frame, title, game, gp);

    }

    /**
     * Overriden in subclasses to add their own specific fields.
     */
    protected JComponent getAdditionalFields() {

        JPanel outerPanel = new JPanel();

        SFBGenericMisc pc = (SFBGenericMisc) gp;

        icon = new ImageIcon();

        imageFile = new PathSelector("Enter ship counter-image filename: ",
                0);

        imageFile.setPathSelectorListener(this);

        // When a counter file is already set, the chooser is only preloaded with its full library
        // path, and the base fields are returned without the chooser panel.
        if (pc.getCounterFile() != null) {
            imageFile.setPath(Util.getFullPath(GUB.getLibraryDir("SFB"), pc
                    .getCounterFile(), false));
            return super.getAdditionalFields();
        } else {
            outerPanel.setLayout(new BoxLayout(outerPanel, BoxLayout.Y_AXIS));
            outerPanel.add(imageFile);
            outerPanel.add(new JLabel(icon));
            return super.addSuperComponent(super.getAdditionalFields(),
                    outerPanel);
        }

    }

    /**
     * callback when the image file is changed.
     */
    public void pathSelectorUpdated(PathSelector selector) {
        ImageIcon newIcon;

        try {
            newIcon = Util.loadImage(selector.getPath(), false);
        } catch (Throwable t) {
            JOptionPane.showMessageDialog(this,
                    "Problem loading counter image.");
            icon.setImage(null);
            this.repaint();
            return;
        }

        icon.setImage(newIcon.getImage());
        this.repaint();
    }

    public void handleOk(java.awt.event.ActionEvent e) {

        SFBGenericMisc pc = (SFBGenericMisc) gp;

        File temp = new File(imageFile.getPath());

        // A missing path or a directory stops here and leaves the dialog open, because
        // super.handleOk is not reached.
        if (!temp.isFile()) {
            JOptionPane.showMessageDialog(this,
                    "A game piece image needs to be specified");
        } else {

            String path = imageFile.getPath();
            // Require that the counter file be in the library.

            if (!Util.inLibrary(path, "SFB")) {
                JOptionPane
                        .showMessageDialog(this,
                                "Sorry all counters need to be located under the "
                                        + GUB.getLibraryDir("SFB")
                                        + " directory.");
                return;
            }

            // Keeps only the text after the library directory, so the stored path is relative and
            // getFullPath can rebuild it when the dialog reopens.
            path = path.substring(GUB.getLibraryDir("SFB").length());

            if (icon.getImage() != null) {
                pc.setCounterFile(path);
            }

            // Runs even when the preview failed to load, so the base settings are saved while the
            // counter file keeps its earlier value.
            super.handleOk(e);
        }

    }

}
