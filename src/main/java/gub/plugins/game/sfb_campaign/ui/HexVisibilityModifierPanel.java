/*
 * One tab of the modifier dialogs, offering visibility modifiers entered hex by hex. It edits a
 * copy of the board's hex visibility list held in a HexVisbilityModiferTableModel, and the board
 * sees changes only when save passes the table's list to it. Rows come from a typed hex, from
 * every hex on the board, or from hexes that have a map overlay legend entry. Import replaces the
 * rows from a CSV file, one modifier per line, and export writes them back in the same form.
 */
package gub.plugins.game.sfb_campaign.ui;

import com.cim.dlgedit.loader.DialogResource;
import com.cim.util.swing.DlgUtils;

import gub.GameController;
import gub.plugins.game.sfb_campaign.HexVisbilityModifer;
import gub.plugins.game.sfb_campaign.SFBCampaignGameBoard;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;

import pd.foam.FoamLoader;
import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.MapOverlay;

/**
 * Panel that allows for visibility modifiers to be entered or
 * modified on a hex by hex basis for the selected
 * game board.
 */
public class HexVisibilityModifierPanel extends JPanel implements ActionListener,ModifierRangeUI {
	// reference to game controller for all board information
	GameController gc;
	
	private JButton btnAdd,btnRemove,btnAddAll,btnAddDefined;
	private JTable tableHexModifiers;
	
	
	public HexVisibilityModifierPanel(GameController gc) {
		this.gc = gc;
		
		setLayout(new BorderLayout());
		
		JPanel panel = (JPanel) FoamLoader.loadResource("forms/sfb_campaign/HexBasedModifiers.gui_xml");
		add(panel,BorderLayout.CENTER);		

		SFBCampaignGameBoard board = (SFBCampaignGameBoard) gc.getGameBoard();
		
		btnAdd = (JButton) DialogResource.getComponentByName(panel,"btnAdd");
		btnRemove = (JButton) DialogResource.getComponentByName(panel,"btnRemove");
		btnAddAll = (JButton) DialogResource.getComponentByName(panel,"btnAddAll");
		btnAddDefined = (JButton) DialogResource.getComponentByName(panel,"btnAddDefined");
		
		
		tableHexModifiers = (JTable) DialogResource.getComponentByName(panel,"tableHexModifiers");		
		// a copy, so that edits reach the board only through save
		List mods = new ArrayList();
		// The null check is made on every pass, so a board with no list yields an empty copy. Only
		// location and modifier are carried over.
		for(int i=0;board.getHexVisibility()!=null && i<board.getHexVisibility().size();i++) {
			HexVisbilityModifer mod = new HexVisbilityModifer(), from = (HexVisbilityModifer) board.getHexVisibility().get(i);
			mod.setLocation(from.getLocation());
			mod.setModifier(from.getModifier());
			mods.add(mod);
		}
		tableHexModifiers.setModel(new HexVisbilityModiferTableModel(mods,board.getMap()));		
		
		btnAdd.addActionListener(this);
		btnRemove.addActionListener(this);
		btnAddAll.addActionListener(this);
		btnAddDefined.addActionListener(this);

	}
		
	public void actionPerformed(ActionEvent e) {
		DlgUtils.invokeHandler(this,e);
	}

	public void onbtnAdd() {
		String hex = JOptionPane.showInputDialog(tableHexModifiers,"Enter Hex:","");
		
		// Null means the input prompt was cancelled.
		if (hex==null)
			return;

		// Text the map cannot parse gives null, which raises an error message and adds nothing.
		BoardLocation loc = gc.getGameBoard().getMap().convertStringToBoardLocation(hex);
		if (loc==null) {
			JOptionPane.showMessageDialog(tableHexModifiers,"Illegal Format for Hex Location","Bad Format",JOptionPane.ERROR_MESSAGE);
			return;
		}
			
		HexVisbilityModifer hexMod = new HexVisbilityModifer();
		hexMod.setLocation(loc);
		
		((HexVisbilityModiferTableModel) tableHexModifiers.getModel()).addModifier(hexMod);
	}

	public void onbtnRemove() {
		if (tableHexModifiers.getSelectedRow()<0)
			return;
		
		((HexVisbilityModiferTableModel) tableHexModifiers.getModel()).removeModifier(tableHexModifiers.getSelectedRow());
	}
	
	/**
	 * Walks every hex from (1,1) to the board size, so a 3 by 2 board offers 6 modifiers. Hexes
	 * already listed are left to addModifier's duplicate check.
	 */
	public void onbtnAddAll() {
		BoardLocation size = gc.getGameBoard().getBoardSize();
		
		for(int x=1;x<=size.x;x++) {
			for(int y=1;y<=size.y;y++) {
				HexVisbilityModifer hexMod = new HexVisbilityModifer();
				hexMod.setLocation(new BoardLocation(x,y));
				
				((HexVisbilityModiferTableModel) tableHexModifiers.getModel()).addModifier(hexMod);
			}
	
		}

	}
	
	/**
	 * Adds all hexes that have a legend entry in the map overlay.
	 */
	public void onbtnAddDefined() {
		BoardLocation size = gc.getGameBoard().getBoardSize();
		
		// Without an overlay there are no legend entries, so nothing is added.
		if (gc.getGameBoard().getMapOverlay()==null)
			return;
		
		for(int x=1;x<=size.x;x++) {
			for(int y=1;y<=size.y;y++) {
				BoardLocation loc = new BoardLocation(x,y);
				
				HexVisbilityModifer hexMod = new HexVisbilityModifer();
				
				MapOverlay.LegendEntry legend = gc.getGameBoard().getMapOverlay().findLegendEntry(loc);
				
				// skip locations without a legend entry
				if (legend!=null) {
					hexMod.setLocation(loc);
					
					((HexVisbilityModiferTableModel) tableHexModifiers.getModel()).addModifier(hexMod);
				}
			}
	
		}

	}
	
	
	public JComponent getComponent() {
		return this;
	}
	
	public String getTitle() {
		return "Hex";
	}
	
	
	/**
	 * The new list is swapped into the model only after the whole file is read. An IOException or
	 * a parse exception part way through leaves the table as it was, and the reader is still
	 * closed.
	 */
	public void importFile(String filename) throws IOException {
			BufferedReader in = new BufferedReader(new FileReader(filename));
			try {
				List modifiers = new ArrayList();
					
				String line;
				while((line=in.readLine())!=null) {					
					HexVisbilityModifer hex = new HexVisbilityModifer();
					hex.processCSVString(gc.getGameBoard().getMap(),line);
					
					// Lines that yield no location, such as blank or malformed ones, are dropped.
					if (hex.getLocation()!=null) {
						modifiers.add(hex);
					}
				}
				
				((HexVisbilityModiferTableModel) tableHexModifiers.getModel()).setModifiers(modifiers);
			}
			finally {
				in.close();
			}
	}
	
	
	/**
	 * FileWriter truncates an existing file. Writes then go through PrintWriter, which does not
	 * throw on write errors, so the IOException can come only from opening the file.
	 */
	public void exportFile(String filename) throws IOException {
			PrintWriter out = new PrintWriter(new FileWriter(filename));
			try {
				List modifiers = ((HexVisbilityModiferTableModel) tableHexModifiers.getModel()).getModifiers();
				
				for(int i=0;i<modifiers.size();i++) {
					HexVisbilityModifer hex = (HexVisbilityModifer) modifiers.get(i);
					
					out.println(hex.getCSVString(gc.getGameBoard().getMap()));
				}
			}
			finally {
				out.close();
			}
	}
	
	/**
	 * Saves panel changes back to the GameBoard.
	 */
	public void save() {
		// The table's current list is handed to the board, and it holds any rows added, removed or
		// edited since the panel opened.
		SFBCampaignGameBoard board = (SFBCampaignGameBoard) gc.getGameBoard();
		board.setHexVisibility(((HexVisbilityModiferTableModel) tableHexModifiers.getModel()).getModifiers());
	}
	
}
