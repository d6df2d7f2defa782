/*
 * Swing table listing the player's own weapons for fire orders, built over a WeaponFireTableModel
 * of the controller's own game pieces. The constructor sets the model first, then installs the
 * column editors, then preselects default modes, because both later steps read the model. The
 * target column's choices are a fixed list taken at construction. The mode and fired-as columns
 * build their choices per row on demand from the weapon's box definition. The remaining public
 * methods forward to the model, which holds the fire state.
 */
package gub.plugins.game.sfb;

import gub.gp.GamePiece;
import gub.gp.GamePieceListInfo;
import gub.gp.GamePieceSelectInfo;

import java.util.HashMap;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

import pd.pfranz.ui.DynamicListCellEditor;
import pd.pfranz.ui.ListCellEditor;

public class WeaponsFireTable extends JTable {
   public WeaponsFireTable(SFBPlugin plugin) {
      createTableModel(plugin);
      initTableEditors(plugin);
      initWeaponModes();
   }

   /** creates the table model */
   protected void createTableModel(SFBPlugin plugin) {
      setModel(new WeaponFireTableModel(plugin.getGameController(),
         plugin.getGameController().getMyGamePieces(false)));
   }

   /** initializes selection for different columns in the table */
   protected void initTableEditors(SFBPlugin plugin) {
      getWeaponsFireModel();
      // Sizes the scroll viewport to the whole table's preferred size, so all rows show without
      // scrolling when there is room.
      setPreferredScrollableViewportSize(getPreferredSize());
      TableColumn col = null;

      // init the target column
      col = getTableHeader().getColumnModel().getColumn(6);
      col.setCellEditor(new ListCellEditor(GamePieceListInfo.createGamePieceListInfo(plugin
         .getTargets(false))));

      // init the mode list column
      col = getTableHeader().getColumnModel().getColumn(5);
      col.setCellEditor(new DynamicListCellEditor(new ModeList()));

      // init the fired as list column
      col = getTableHeader().getColumnModel().getColumn(4);
      col.setCellEditor(new DynamicListCellEditor(new FireAsList()));
   }

   /** intialize weapon modes to what they 'default' to. */
   protected void initWeaponModes() {
      // init seleceted modes, select first mode (primary).
      WeaponFireTableModel model = getWeaponsFireModel();
      // Each row gets the first mode listed in its kind's box definition. Rows whose kind has no
      // definition, or an empty mode list, keep whatever mode the model already holds.
      for(int i = 0; i < model.getRowCount(); i++) {
         SSD.BoxDefinition boxDef = SSD.getBoxDefinition(model.getKind(i));
         String modes[] = boxDef == null ? null : boxDef.getModes();
         if(modes != null && modes.length != 0)
            model.setInitialWeaponMode(i, modes[0]);
      }
   }

   /**
    * A single blank entry, so the mode editor still has one choice for kinds without a box
    * definition.
    */
   static String EMPTY_LIST[] = { "" };

   /** list of modes for a weapon */
   class ModeList implements DynamicListCellEditor.ListChooser {
      /**
       * Called for the row being edited, so the list follows that row's weapon kind.
       */
      public Object[] getList(int row, int col) {
         WeaponFireTableModel model = getWeaponsFireModel();
         SSD.BoxDefinition boxDef = SSD.getBoxDefinition(model.getKind(row));
         if(boxDef == null)
            return EMPTY_LIST;
         return boxDef.getModes();
      }
   }

   /** list of fired as types */
   class FireAsList implements DynamicListCellEditor.ListChooser {
      public Object[] getList(int row, int col) {
         WeaponFireTableModel model = getWeaponsFireModel();
         SSD.BoxDefinition boxDef = SSD.getBoxDefinition(model.getKind(row));
         // Without a box definition the only choice is the weapon's own kind name. Otherwise each
         // fire-as kind number becomes its name, in the same order.
         if(boxDef == null) {
            String list[] = new String[1];
            list[0] = SSD.getKindName(model.getKind(row));
            return list;
         } else {
            int firedAs[] = boxDef.getFireAs();
            String list[] = new String[firedAs.length];
            for(int i = 0; i < firedAs.length; i++) {
               list[i] = SSD.getKindName(firedAs[i]);
            }
            return list;
         }
      }
   }

   public WeaponFireTableModel getWeaponsFireModel() {
      // Throws ClassCastException if the model has been replaced by another type.
      return(WeaponFireTableModel) getModel();
   }

   public GamePieceSelectInfo[] getPieceList() {
      return getWeaponsFireModel().getPieceList();
   }

   public int[] getWeaponList() {
      return getWeaponsFireModel().getWeaponList();
   }

   public void clearFire() {
      getWeaponsFireModel().clearFire();
   }

   public boolean isWeaponFiring(String id, SystemBoxStatus weapon) {
      return getWeaponsFireModel().isWeaponFiring(id, weapon);
   }

   public void setWeaponFire(String id, SystemBoxStatus weapon, GamePiece target) {
      getWeaponsFireModel().setWeaponFire(id, weapon, target);
   }

   public void setWeaponsFire(HashMap weaponOrders) {
      getWeaponsFireModel().setWeaponsFire(weaponOrders);
   }

   public HashMap getWeaponsFire() {
      return getWeaponsFireModel().getWeaponsFire();
   }

}
