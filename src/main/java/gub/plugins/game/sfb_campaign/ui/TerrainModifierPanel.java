/*
 * Shows the board's terrain visibility modifiers in an editable table, and moves them between that
 * table, line-per-terrain text files and the game board. The constructor builds the rows by
 * merging the board's current terrain visibility list with the list built from the map overlay.
 * importFile replaces the rows, exportFile writes them out, and save passes them back to the
 * board. All three go through the table's TerrainModifierTableModel, so cell edits are what export
 * and save see.
 */
package gub.plugins.game.sfb_campaign.ui;

import gub.GameController;
import gub.plugins.game.sfb_campaign.SFBCampaignGameBoard;
import gub.plugins.game.sfb_campaign.TerrainVisibility;

import java.awt.BorderLayout;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class TerrainModifierPanel extends JPanel implements ModifierRangeUI {

    GameController gc;
    JTable table;

    public TerrainModifierPanel(GameController gc) {
        this.gc = gc;
        List legendList = TerrainVisibility.createTerrainList(gc.getGameBoard().getMapOverlay());
        // The cast requires the controller's board to be an SFBCampaignGameBoard; any other board
        // type throws ClassCastException here.
        SFBCampaignGameBoard board = (SFBCampaignGameBoard) gc.getGameBoard();

        // The merged list becomes the model's backing list, held by reference.
        List result = TerrainVisibility.mergeTerrainList(board.getTerrainVisibility(), legendList);
        table = new JTable(new TerrainModifierTableModel(result));

        this.setLayout(new BorderLayout());
        this.add(new JScrollPane(table), BorderLayout.CENTER);
    }

    public JComponent getComponent() {
        return this;
    }

    public String getTitle() {
        return "Terrain";
    }

    public void importFile(String filename) throws IOException {

        BufferedReader in = new BufferedReader(new FileReader(filename));
        try {
            List modifiers = new ArrayList();
            String line;
            // Each line is parsed into its own terrain, and lines that leave no name are skipped.
            // The model is replaced only after the whole file reads, so a read error leaves the
            // table unchanged.
            while ((line = in.readLine()) != null) {
                TerrainVisibility terrain = new TerrainVisibility();
                terrain.processCSVString(line);
                if (terrain.getName() != null)
                    modifiers.add(terrain);
            }
            ((TerrainModifierTableModel) table.getModel()).setTerrainModifiers(modifiers);
        }
        finally {
            // Closing in finally releases the file even when reading or parsing throws.
            in.close();
        }
    }

    public void exportFile(String filename) throws IOException {

        PrintWriter out = new PrintWriter(new FileWriter(filename));
        try {
            List modifiers = ((TerrainModifierTableModel) table.getModel()).getTerrainModifiers();
            // One output line per table row, in table order.
            for (int i = 0; i < modifiers.size(); ++i) {
                TerrainVisibility terrain = (TerrainVisibility) modifiers.get(i);
                out.println(terrain.getCSVString());
            }
        }
        finally {
            out.close();
        }
    }

    public void save() {
        SFBCampaignGameBoard board = (SFBCampaignGameBoard) gc.getGameBoard();
        // The model's list object is passed as is; no copy is made here.
        board.setTerrainVisibility(((TerrainModifierTableModel) table.getModel()).getTerrainModifiers());
    }

}
