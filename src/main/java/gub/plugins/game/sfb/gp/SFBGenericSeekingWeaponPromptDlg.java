/*
 * Settings dialog for a generic seeking weapon. It offers a weapon type choice and an optional
 * counter image with a live preview. On OK it stores the type and, when a library image was picked
 * and loaded, the counter path relative to the SFB library. getAdditionalFields builds the combo
 * box, chooser and icon that pathSelectorUpdated and handleOk read later.
 */
package gub.plugins.game.sfb.gp;

import gub.GUB;
import gub.GameController;
import gub.Util;
import gub.gp.GamePiece;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import pd.sgbeal.ui.PathSelector;
import pd.sgbeal.ui.PathSelectorListener;

public class SFBGenericSeekingWeaponPromptDlg extends SFBSeekingWeaponPromptDlg
		implements PathSelectorListener {

	PathSelector imageFile;
	ImageIcon icon;
	JComboBox typeOfSeekingWeapon;

	public SFBGenericSeekingWeaponPromptDlg(Frame frame, String title,
			GameController game, GamePiece gp) {
		super(frame, title, game, gp);

	}

	/**
	 * Overriden in subclasses to add their own specific fields.
	 */
	protected JComponent getAdditionalFields() {

		JPanel outerPanel = new JPanel();

		SFBGenericSeekingWeapon pc = (SFBGenericSeekingWeapon) gp;

		// Drone and Plasma are always offered; a stored type outside these is appended once so it
		// can stay selected.
		Vector vec = new Vector();
		vec.addElement("Drone");
		vec.addElement("Plasma");

		if (pc.getSeekingWeaponType() != null) {
			if (!vec.contains(pc.getSeekingWeaponType())) {
				vec.addElement(pc.getSeekingWeaponType());
			}
		}

		typeOfSeekingWeapon = new JComboBox(vec);
		if (pc.getSeekingWeaponType() != null) {
			typeOfSeekingWeapon.setSelectedItem(pc.getSeekingWeaponType());
		}

		icon = new ImageIcon();

		imageFile = new PathSelector("Enter ship counter-image filename: ",
				0);

		imageFile.setPathSelectorListener(this);

		if (pc.getCounterFile() != null) {
			imageFile.setPath(Util.getFullPath(GUB.getLibraryDir("SFB"), pc
					.getCounterFile(), false));
		}

		// The type and image controls are shown only while the counter file or the type is still
		// unset; once both exist, the base fields are returned alone.
		if ((pc.getCounterFile() != null) && (pc.getSeekingWeaponType() != null)) {

			return super.getAdditionalFields();
		} else {
			outerPanel.setLayout(new BoxLayout(outerPanel, BoxLayout.Y_AXIS));
			outerPanel.add(addField("Type Of Seeking Weapon: ",
					typeOfSeekingWeapon));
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
			// Any failure clears the preview, which later makes handleOk skip storing the counter
			// file.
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

		SFBGenericSeekingWeapon pc = (SFBGenericSeekingWeapon) gp;

		// A path that is not a regular file skips the image checks instead of blocking OK, since
		// the image is optional here.
		File temp = new File(imageFile.getPath());

		// The counter image is optional here.
		if (temp.isFile()) {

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

			// Strips the library directory prefix, so the stored path is relative and is resolved
			// again with getFullPath when the dialog reopens.
			path = path.substring(GUB.getLibraryDir("SFB").length());

			if (icon.getImage() != null) {
				pc.setCounterFile(path);
			}
		}
		// The selected type is stored even when no image was chosen or the image failed to load.
		pc.setSeekingWeaponType((String) typeOfSeekingWeapon.getSelectedItem());

		super.handleOk(e);
	}

}
