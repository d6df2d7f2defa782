/*
 * Modal Swing dialog for picking a game piece from lists grouped by race and category, then adding
 * either one piece or a numbered series of clones to the board through the controller. The
 * constructor fills the lists from the controller's piece definitions and, when the library is
 * shown, from the plugin's library entries; one race list is shared between them. Changing the
 * race combo refilters the ship, other and library lists. A selection in a list is stored in a
 * current field for that tab, and the add path reads the field for the selected tab index to
 * create the piece. The race filter and the last used tab are kept as board properties, so the
 * next dialog opens the same way.
 */
package gub.plugins.game.sfb;

import gub.DownloadMsgDlg;
import gub.GUB;
import gub.GameController;
import gub.GamePieceList;
import gub.Util;
import gub.gp.GamePiece;
import gub.gp.GamePieceInfo;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.GamePluginLibrary;
import gub.plugins.game.sfb.gp.SFBShipGamePiece;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.util.Properties;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.ui.UIUtil;
import pd.pfranz.util.SortUtil;
import pd.sgbeal.ui.UIUtils;

/**
 * Listens to its own buttons, the race combo and all four piece lists; the tab order Tournament,
 * Other, Terrain/Monsters, Library fixes the indices 0 to 3 that the add methods switch on.
 */
public class SFBGamePieceSelectorDlg extends JDialog implements ActionListener, ItemListener,
                                                            ListSelectionListener
{
   static final String           ACTION_ADD_MULTIPLE = "ACTION_ADD_MULTIPLE";
   static final String           ACTION_CANCEL       = "ACTION_CANCEL";
   static final String           ACTION_OK           = "ACTION_OK";

   /**
    * One list per tab; when the library is hidden only pieceList is placed on screen.
    */
   protected GamePieceList       pieceList           = new GamePieceList();
   protected GamePieceList       otherPieceList      = new GamePieceList();
   protected GamePieceList       terrainPieceList    = new GamePieceList();
   protected GamePieceList       libraryPieceList    = new GamePieceList();

   protected JTextField          position;
   protected JComboBox           races;
   protected JCheckBox           offBoard;
   protected JTabbedPane         tabs;
   /**
    * The all vectors hold every piece of a category, and the current vectors hold the
    * race-filtered view that was set as list data, so a list's selected index points into its
    * current vector.
    */
   protected Vector              allPieces;
   protected Vector              allLibraryPieces;
   protected Vector              allOtherPieces;
   protected Vector              allTerrainPieces;
   protected Vector              currentPieces;
   protected Vector              currentLibraryPieces;
   protected Vector              currentOtherPieces;

   /**
    * Each tab keeps its own selection, so switching tabs does not lose it; the add path reads only
    * the one for the selected tab.
    */
   private GamePlugin.GamePieceDefinition         currentPiece;
   private GamePlugin.GamePieceDefinition         currentOtherPiece;
   private GamePlugin.GamePieceDefinition         currentTerrainPiece;
   private LibraryGamePiece      currentLibraryPiece;

   private GameController        gc;

   MouseHandler                  mouseHandler          = new MouseHandler();

   /**
    * When false, no tabs are built, every permitted definition goes into the single ship list and
    * the library is not loaded.
    */
   boolean          showLibrary          = true;

   /**
    * Set only by Cancel, so the caller can tell a dismissed dialog from one that added a piece.
    */
   boolean                       wasCancelled;
   /**
    * Definitions whose class name equals this go to the Tournament tab; those of other classes go
    * to Other.
    */
   String                        shipClassName;

   /**
    * Race names from both the definitions and the library, sorted, with "All Races" at index 0.
    */
   Vector                        raceList              = new Vector();

   /**
    * Uses the given modality and no race limit; the other constructors always build a modal
    * dialog.
    */
   public SFBGamePieceSelectorDlg(Frame frame, GameController gc, boolean modal)
   {
      super(frame, "Piece Selection Dialog", modal);

      this.gc = gc;
      this.shipClassName = "gub.plugins.game.sfb.gp.SFBShipGamePiece";

      // init ends by showing the dialog, so for a modal dialog the constructor returns only after
      // the dialog is closed.
      init(null);
   }

   public SFBGamePieceSelectorDlg(Frame frame, GameController gc,
                                  String limitedRace, boolean showLibrary)
   {
      this(frame, gc, limitedRace, showLibrary,
           "gub.plugins.game.sfb.gp.SFBShipGamePiece");
   }

   /**
    * A non-null limitedRace fixes the race filter and locks the race combo; shipClassName picks
    * which definitions count as tournament ships.
    */
   public SFBGamePieceSelectorDlg(Frame frame, GameController gc,
                                  String limitedRace, boolean showLibrary,
                                  String shipClassName)
   {
      super(frame, "Piece Selection Dialog", true);

      this.gc = gc;
      this.showLibrary = showLibrary;
      this.shipClassName = shipClassName;

      init(limitedRace);
   }

   public SFBGamePieceSelectorDlg(Frame frame, GameController gc)
   {
      this(frame, gc, true);
   }

   public SFBGamePieceSelectorDlg(Frame frame)
   {
      this(frame, null, true);
   }

   /**
    * Builds the whole UI and fills the lists. The steps must keep their order: initPiecesList
    * creates the races combo that later steps use, and it seeds raceList with "All Races", which
    * initLibraryPiecesList strips and re-adds.
    */
   protected void init(String limitedRace)
   {
      JPanel racePanel = new JPanel();
      JPanel buttonPanel = new JPanel();
      JPanel outerPanel = new JPanel();
      JPanel posPanel = new JPanel();
      JPanel tabPanel = new JPanel(new BorderLayout());

      // Selections feed valueChanged and double clicks feed MouseHandler.
      pieceList.setAutoscrolls(false);
      pieceList.addMouseListener(mouseHandler);
      pieceList.addListSelectionListener(this);
      if (showLibrary)
      {
         otherPieceList.setAutoscrolls(false);
         otherPieceList.addMouseListener(mouseHandler);
         otherPieceList.addListSelectionListener(this);
         terrainPieceList.setAutoscrolls(false);
         terrainPieceList.addMouseListener(mouseHandler);
         terrainPieceList.addListSelectionListener(this);
         libraryPieceList.setAutoscrolls(false);
         libraryPieceList.addMouseListener(mouseHandler);
         libraryPieceList.addListSelectionListener(this);
         tabs = new JTabbedPane();
      }
      offBoard = new JCheckBox();

      // filter for a certain race before the piece lists are initialized
      if (limitedRace != null)
         gc.getGameBoard().setProperty("SFB:filterPieceList", limitedRace);

      System.out.println("start = "+System.currentTimeMillis());
      // Must run first, because it creates races and seeds raceList.
      initPiecesList();

      System.out.println("start init Lib = "+System.currentTimeMillis());
      if (showLibrary)
         initLibraryPiecesList();
      System.out.println("end init lib = "+System.currentTimeMillis());

      // Added only after both lists are filled, so setting the initial selection above does not
      // trigger a refilter.
      races.addItemListener(this);
      getContentPane().setLayout(new BorderLayout());
      if (tabs != null)
      {
         tabPanel.add(pieceList.getUserInterface(), BorderLayout.CENTER);
         tabs.addTab("Tournament", tabPanel);
         tabPanel = new JPanel(new BorderLayout());
         tabPanel.add(otherPieceList.getUserInterface(), BorderLayout.CENTER);
         tabs.addTab("Other", tabPanel);
         tabPanel = new JPanel(new BorderLayout());
         tabPanel.add(terrainPieceList.getUserInterface(), BorderLayout.CENTER);
         tabs.addTab("Terain/Monsters", tabPanel);
         tabPanel = new JPanel(new BorderLayout());
         tabPanel.add(libraryPieceList.getUserInterface(), BorderLayout.CENTER);
         tabs.addTab("Library", tabPanel);
         // Demo users get no restored tab, so the tabbed pane stays on its first tab.
         if (!gc.getGamePlugin().isDemoMode())
         {
            // The index is stored by an earlier dialog; with none stored, the Library tab (index
            // 3) opens first.
            Integer value = (Integer) gc.getGameBoard().getProperty("SFB:selectedPieceListTab");
            if (value != null && value.intValue() >= 0)
               tabs.setSelectedIndex(value.intValue());
            else
               tabs.setSelectedIndex(3);
         }
      }
      if (tabs == null)
         getContentPane().add(pieceList.getUserInterface(), BorderLayout.CENTER);
      else
         getContentPane().add(tabs, BorderLayout.CENTER);
      getContentPane().add(outerPanel, BorderLayout.SOUTH);
      pieceList.requestFocus();
      posPanel.setLayout(new BoxLayout(posPanel, BoxLayout.X_AXIS));
      position = new JTextField(6);
      posPanel.add(UIUtil.addField("Position: ", position));
      posPanel.add(UIUtil.addField("Add Off Board? ", offBoard));
      outerPanel.setLayout(new BoxLayout(outerPanel, BoxLayout.Y_AXIS));
      outerPanel.add(racePanel);
      outerPanel.add(posPanel);
      outerPanel.add(buttonPanel);
      racePanel.setLayout(new BoxLayout(racePanel, BoxLayout.X_AXIS));
      racePanel.add(new JLabel("Race: "));
      racePanel.add(races);
      // if a limited race is specified, disable the races combo to insure
      // that only for the specified race game pieces will be available
      if (limitedRace != null)
         races.setEnabled(false);
      buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
      buttonPanel.add(Box.createHorizontalGlue());
      // The Ok button
      JButton jbtn = new JButton("Ok");
      jbtn.setActionCommand(ACTION_OK);
      jbtn.addActionListener(this);
      jbtn.setDefaultCapable(true);
      getRootPane().setDefaultButton(jbtn);
      buttonPanel.add(jbtn);
      buttonPanel.add(Box.createHorizontalGlue());
      // The Add Multiple button
      jbtn = new JButton("Add Multiple");
      jbtn.setActionCommand(ACTION_ADD_MULTIPLE);
      jbtn.addActionListener(this);
      buttonPanel.add(jbtn);
      buttonPanel.add(Box.createHorizontalGlue());
      // The Cancel button
      jbtn = new JButton("Cancel");
      jbtn.setActionCommand(ACTION_CANCEL);
      jbtn.addActionListener(this);
      buttonPanel.add(jbtn);
      buttonPanel.add(Box.createHorizontalGlue());
      // Prefills the field with the board's current add location, which Cancel clears and a valid
      // typed position replaces.
      position.setText(gc.getGameBoard().formatBoardLocation(
                       gc.getGameBoard().getAddPieceLocation()));
      // now show the dlg
      System.out.println("before setSize = "+System.currentTimeMillis());
      setSize(400, 300);
      UIUtils.centerDialog(this);
      // For a modal dialog this blocks until dispose is called by Ok, Add Multiple, Cancel or a
      // double click.
      show();
   }

   /**
    * Wraps each library entry, merges its race into raceList, rebuilds the combo model from the
    * sorted list and filters to the stored race. For demo users, or when the plugin returns no
    * entry array, the library list is left empty and the combo is unchanged.
    */
   public void initLibraryPiecesList()
   {
      String initialRace = (String) gc.getGameBoard().getProperty("SFB:filterPieceList");
      boolean isDemoUser = gc.getGamePlugin().isDemoMode();

      allLibraryPieces = new Vector();

      SFBPlugin.LibraryGamePiece[] entries =
         ( (SFBPlugin) gc.getGamePlugin() ).getLibraryGamePieces();
      if (entries != null && ! isDemoUser)
      {
         for (int i=0; i<entries.length; i++)
         {
            if (!raceList.contains(entries[i].getRace()))
               raceList.addElement(entries[i].getRace());
            allLibraryPieces.addElement(new LibraryGamePiece(entries[i]));
         }
         // get rid of "All Races" as this is added AFTER all other
         // piece list were initialized since the raceList is shared
         // between both and will get resorted before initializing
         // the library list again, so we have to remove it!
         raceList.removeElementAt(0);
         // Example: ["All Races", "Fed", "Klingon"] plus library race "Lyran" becomes ["Fed",
         // "Klingon", "Lyran"] after the removal, is sorted, and gets "All Races" back at index 0.
         SortUtil.bubbleSort(raceList, SortUtil.stringCompare);
         raceList.insertElementAt("All Races", 0);
         // The new model replaces the one built in initPiecesList; when called from init the combo
         // has no item listener yet, so no refilter fires.
         races.setModel(new DefaultComboBoxModel(raceList));
         // filter thru the list so only the matching pieces are shown
         filterLibraryPiecesList(initialRace);
         // keep the initial selection if set
         if (initialRace != null)
            races.setSelectedItem(initialRace);
      }
      else return;
   }

   /**
    * Adapts a plugin library entry to GamePieceInfo so it can be listed in libraryPieceList, and
    * makes sure its files are on disk before a piece is created.
    */
   public class LibraryGamePiece implements GamePieceInfo
   {
      SFBPlugin.LibraryGamePiece lgp;
      public LibraryGamePiece(SFBPlugin.LibraryGamePiece lgp)
      {
         this.lgp = lgp;
      }
      public String getName()
      {
         return lgp.getName();
      }
      public ImageIcon getImageIcon()
      {
         return lgp.getImageIcon();
      }
      public String getRace()
      {
         return lgp.getRace();
      }
      public String getShipDefFile()
      {
         return lgp.getShipDefFile();
      }
      public String getCounterFile()
      {
         return lgp.getCounterFile();
      }
      /**
       * Returns null when the user declines the download or a download fails; otherwise creates
       * the piece from the wrapped entry.
       */
      public GamePiece createGamePiece()
      {
         // before we use this library piece we need to check if
         // all necessary files have been downloaded
         GamePluginLibrary lib = GUB.getGamePluginDefUsingId(
               gc.getGamePlugin().getPluginId()).getPluginLibrary();
         Vector vec = new Vector();
         String files = null;
         // check if the counter file is present on the filesystem
         if (getCounterFile() != null && ! lib.fileExist(getCounterFile()))
         {
            files = "Counter File";
            vec.addElement(getCounterFile());
         }
         // check if the ship def file is present on the filesystem
         if (getShipDefFile() != null && ! lib.fileExist(getShipDefFile()))
         {
            // files names what is missing for the prompt; with both files missing it reads
            // "Counter File and Ship Definition File".
            if (files == null)
               files = "Ship Definition File";
            else
               files += " and Ship Definition File";
            vec.addElement(getShipDefFile());
         }
         // now see if we need to do a download
         if (vec.size() > 0)
         {
            // prompt first
            int result = JOptionPane.showConfirmDialog(tabs,
                  "You need to download the "+files+". Do you want to download now?",
                  "Missing file(s)", JOptionPane.YES_NO_OPTION);
            if (result != JOptionPane.YES_OPTION)
               return null;
            // get username and password from the default user info
            Properties props = GUB.getDefaultUserInfoProps();
            String username = props.getProperty("username");
            String password = props.getProperty("password");
            // we can go on, fire the downloads
            DownloadMsgDlg downloadDlg = new DownloadMsgDlg(Util.getFirstFrame(tabs),
                  "Downloading missing file(s)", "Downloading...Please Wait...");
            // Downloads run one after another; the first failure ends the loop and later files are
            // not tried.
            for (int i=0; i<vec.size(); i++)
            {
               boolean error = false;
               try
               {
                  lib.downloadFile(username, password, (String)vec.elementAt(i));
               }
               catch (MalformedURLException mal)
               {
                  error = true;
                  mal.printStackTrace();
               }
               catch (IOException io)
               {
                  error = true;
                  io.printStackTrace();
               }
               if (error)
               {
                  // we hit an error, don't go on;
                  // close out the downloadMsg dialog
                  downloadDlg.dispose();
                  JOptionPane.showMessageDialog(tabs,
                        "Error downloading file "+(String)vec.elementAt(i)+
                        " . Adding game piece cancelled.", "Download Failure",
                        JOptionPane.ERROR_MESSAGE);
                  return null;
               }
            }
            // we're done! close out the downloadMsg dialog
            downloadDlg.dispose();
         }
         return lgp.createGamePiece();
      }
   }

   /**
    * Sorts every definition the user may see into ships, others or terrain, builds raceList and
    * the races combo, then applies the stored race filter. Demo users see only pieces whose first
    * breakdown is Fed, Federation or Klingon.
    */
   public void initPiecesList()
   {
      GamePlugin.GamePieceDefinition[] pieces;
      boolean isDemoUser;
      String initialRace;

      isDemoUser = gc.getGamePlugin().isDemoMode();

      initialRace =
         (String) gc.getGameBoard().getProperty("SFB:filterPieceList");

      pieceList.setPreview(false);

      pieces = gc.getGamePieceDefs();
      allPieces = new Vector();
      allOtherPieces = new Vector();
      allTerrainPieces = new Vector();

      if (pieces != null)
      {
         for (int i=0; i<pieces.length; i++)
         {
            if (! isDemoUser ||
                pieces[i].getFirstBreakdown().equals("Fed") ||
                pieces[i].getFirstBreakdown().equals("Federation") ||
                pieces[i].getFirstBreakdown().equals("Klingon"))
            {
               if (!raceList.contains(pieces[i].getFirstBreakdown()))
                  raceList.addElement(pieces[i].getFirstBreakdown());

               // Without the library there are no category tabs, so every permitted definition
               // lands in allPieces.
               if (showLibrary)
               {
                  // check if the piece is from Monster or Terrain breakdown
                  if (pieces[i].getFirstBreakdown().equals("Monster") ||
                      pieces[i].getFirstBreakdown().equals("Terrain"))
                  {
                     // add them to the allTerrainPieces
                     allTerrainPieces.addElement(pieces[i]);
                     // continue skips the final addElement, so each definition lands in exactly
                     // one category.
                     continue;
                  }
                  // else check if the piece is some other than the ship class
                  // but not from Monster or Terrain
                  else if (! pieces[i].getClassName().equals(shipClassName))
                  {
                     // add them to the allOtherPieces
                     allOtherPieces.addElement(pieces[i]);
                     continue;
                  }
               }
               // add them to the allPieces
               allPieces.addElement(pieces[i]);
            }
         }
         // sort the raceList
         SortUtil.bubbleSort(raceList, SortUtil.stringCompare);
         raceList.insertElementAt("All Races", 0);
         races = new JComboBox(raceList);
      }
      // keep selection of initial race
      if (initialRace != null)
         races.setSelectedItem(initialRace);
      // initialize terrain piece list with complete list
      if (showLibrary)
         terrainPieceList.setListData(allTerrainPieces);
      // filter pieces lists and set the specified race
      filterPiecesList(initialRace);
   }

   /**
    * Rebuilds currentPieces and, when the library is shown, currentOtherPieces for the race, using
    * the full vectors for null or "All Races", and stores the race as the board's filter property.
    * The current selections are cleared because list indices change. The terrain list is not
    * refiltered; it keeps the full list set in initPiecesList.
    */
   public void filterPiecesList(String race)
   {
      // set race to 'All Races' when it's passed as null
      if (race == null)
         race = "All Races";

      // only filter when a race is selected, otherwise set whole pieces lists
      if (race == null || race.equals("All Races"))
      {
         // The all vectors are shared rather than copied.
         currentPieces = allPieces;
         currentOtherPieces = allOtherPieces;
      }
      else
      {
         // filter ships list
         currentPieces = new Vector();
         // A piece matches when its first breakdown equals the race exactly; for example, race
         // "Klingon" keeps only definitions whose first breakdown is "Klingon".
         for (int i=0; i<allPieces.size(); i++)
         {
            if (race.equals(
                  ((GamePlugin.GamePieceDefinition)allPieces.elementAt(i)).getFirstBreakdown()))
               currentPieces.addElement(allPieces.elementAt(i));
         }
         // filter other pieces list
         if (showLibrary)
         {
            currentOtherPieces = new Vector();
            for (int i=0; i<allOtherPieces.size(); i++)
            {
               if (race.equals(
                     ((GamePlugin.GamePieceDefinition)allOtherPieces.elementAt(i)).getFirstBreakdown()))
                  currentOtherPieces.addElement(allOtherPieces.elementAt(i));
            }
         }
      }

      // The lists show the current vectors, which keeps list indices and vector indices in step
      // for valueChanged.
      pieceList.setListData(currentPieces);
      if (showLibrary)
         otherPieceList.setListData(currentOtherPieces);
      // store this selection as the 'last' one in the property holder
      gc.getGameBoard().setProperty("SFB:filterPieceList", race);
      // reset current pieces
      currentPiece = null;
      currentOtherPiece = null;
      currentTerrainPiece = null;
   }

   /**
    * Applies the same race rule as filterPiecesList to the library entries, matching on their
    * race.
    */
   public void filterLibraryPiecesList(String race)
   {
      // set race to 'All Races' when it's passed as null
      if (race == null)
         race = "All Races";

      // only filter when a race is selected, otherwise set whole pieces lists
      if (race == null || race.equals("All Races"))
      {
         currentLibraryPieces = allLibraryPieces;
      }
      else
      {
         // filter library list
         currentLibraryPieces = new Vector();
         for (int i=0; i<allLibraryPieces.size(); i++)
         {
            if (race.equals(
                  ((LibraryGamePiece)allLibraryPieces.elementAt(i)).getRace()))
               currentLibraryPieces.addElement(allLibraryPieces.elementAt(i));
         }
      }

      libraryPieceList.setListData(currentLibraryPieces);
      // reset current pieces
      currentPiece = null;
   }

   // monitor pieces lists changes
   public void valueChanged(ListSelectionEvent e)
   {
      // Maps the selected index back into the vector the list was filled from; an index of -1
      // leaves no selection for that tab.
      if (e.getSource() == pieceList)
      {
         // retrieve the selected piece for storing it
         int i = pieceList.getSelectedIndex();
         // Clearing the selection gives -1, which leaves no current piece.
         currentPiece = i < 0 ? null : (GamePlugin.GamePieceDefinition)currentPieces.elementAt(i);
      }
      else if (e.getSource() == otherPieceList)
      {
         // retrieve the selected piece for storing it
         int i = otherPieceList.getSelectedIndex();
         currentOtherPiece = i < 0 ? null : (GamePlugin.GamePieceDefinition)currentOtherPieces.elementAt(i);
      }
      else if (e.getSource() == terrainPieceList)
      {
         // retrieve the selected piece for storing it
         int i = terrainPieceList.getSelectedIndex();
         // The terrain list holds allTerrainPieces unfiltered, so its index is read from that
         // vector.
         currentTerrainPiece = i < 0 ? null : (GamePlugin.GamePieceDefinition)allTerrainPieces.elementAt(i);
      }
      else if (e.getSource() == libraryPieceList)
      {
         // retrieve the selected piece for storing it
         int i = libraryPieceList.getSelectedIndex();
         currentLibraryPiece = i < 0 ? null : (LibraryGamePiece)currentLibraryPieces.elementAt(i);
      }
   }

   /**
    * Any item event from the race combo refilters the lists for the race that is now selected.
    */
   public void itemStateChanged(ItemEvent e)
   {
      filterPiecesList((String)races.getSelectedItem());
      if (showLibrary)
         filterLibraryPiecesList((String)races.getSelectedItem());
   }

   /**
    * Checks that the selected tab has a selection, applies a typed position, stores the tab index
    * and closes the dialog before adding. Returns false to keep the dialog open; once adding
    * starts it returns true, even when an exception is caught and printed.
    */
   protected boolean addSelectedPiece(boolean multiple)
   {
      try
      {
         // Index 0, or no tabs at all, means the tournament ship list.
         if (tabs == null || tabs.getSelectedIndex() == 0)
         {
            if (currentPiece == null)
               return false;  // leave early.
         }
         else if (tabs.getSelectedIndex() == 1)
         {
            if (currentOtherPiece == null)
               return false;  // leave early.
         }
         else if (tabs.getSelectedIndex() == 2)
         {
            if (currentTerrainPiece == null)
               return false;  // leave early.
         }
         else if (tabs.getSelectedIndex() == 3)
         {
            if (currentLibraryPiece == null)
               return false;  // leave early.
         }
   
         String str = position.getText();
         // An empty field keeps the board's current add location.
         if (str != null && str.length() > 0)
         {
            try
            {
               BoardLocation loc =
                  gc.getGameBoard().getMap().convertStringToBoardLocation(str);
               // A null result leaves the add location unchanged; any exception is reported as a
               // format error and keeps this dialog open.
               if (loc != null)
                  gc.getGameBoard().setAddPieceLocation(loc);
            }
            catch (Throwable e)
            {
               JOptionPane.showMessageDialog(this,
                     "The format for the position is bad.",
                     "Position Format Error", JOptionPane.ERROR_MESSAGE);
               return false;
            }
         }
   
         // The dialog's parent is used as the anchor for the add prompts.
         Component comp = getParent();
         GamePiece gp;
         if (! multiple)
         {
            gp = createCurrentPiece();
            setTournamentShipFlag(gp);
   
            if (tabs != null)
               gc.getGameBoard().setProperty("SFB:selectedPieceListTab",
                     new Integer(tabs.getSelectedIndex()));
            dispose();
            gc.addPieceWithPrompt(comp, gp,
                  ((JToggleButton.ToggleButtonModel)offBoard.getModel()).isSelected());
            return true;
         }
         else
         {
            AddMultipleInputDlg dlg = new AddMultipleInputDlg(gc.getGameBoard().notifyFrame(),
                                                              "Add Multiple Pieces");
            // Cancelling the count dialog keeps this dialog open.
            if (dlg.wasCanceled())
               return false;
   
            if (tabs != null)
               gc.getGameBoard().setProperty("SFB:selectedPieceListTab", new Integer(tabs.getSelectedIndex()));
            dispose();
   
            // One piece is created here and then cloned for each further label.
            gp = createCurrentPiece();
            setTournamentShipFlag(gp);
   
            // the first piece keeps its id, every further one is a clone with a new id
            for (int i = dlg.startingNumber(); i < (dlg.startingNumber() + dlg.numOfUnits()); i++)
            {
               // Example: starting number 3, two units and prefix "D" label the created piece D3
               // and a clone with a new id D4.
               if(i !=dlg.startingNumber())
               {
                  gp = gp.getClone();
                  gp.resetId();
               }
               gp.setLabel(dlg.getPrefix()+i);
               gc.addPieceWithPrompt(comp, gp,
                     ((JToggleButton.ToggleButtonModel)offBoard.getModel()).isSelected());
            }
         }
      }
      catch (Throwable e)
      {
         e.printStackTrace();
      }
      return true;
   }

   /**
    * Creates a piece from the selection of the selected tab, so callers must first check that this
    * selection is not null. A library piece can come back null when its files are not obtained.
    */
   protected GamePiece createCurrentPiece()
   {
      GamePiece gp;
      if (tabs == null || tabs.getSelectedIndex() == 0)
         gp = currentPiece.createGamePiece();
      else if (tabs.getSelectedIndex() == 1)
         gp = currentOtherPiece.createGamePiece();
      else if (tabs.getSelectedIndex() == 2)
         gp = currentTerrainPiece.createGamePiece();
      else
         gp = currentLibraryPiece.createGamePiece();
      return gp;
   }

   /**
    * With no tabs, or with the Tournament or Other tab selected, ship pieces are marked as
    * tournament ships in their SSD; Terrain and Library mark them as not. Non-ship pieces and null
    * are left alone.
    */
   protected void setTournamentShipFlag(GamePiece gp)
   {
      if (! (gp instanceof SFBShipGamePiece))
         return;
      // pieces from the first two tabs are flagged as tournament ships in the SSD
      if (tabs == null || tabs.getSelectedIndex() == 0 || tabs.getSelectedIndex() == 1)
         ((SFBShipGamePiece)gp).getSSD().setTournamentShip(true);
      else
         ((SFBShipGamePiece)gp).getSSD().setTournamentShip(false);
   }

   public boolean wasCancelled()
   {
      return wasCancelled;
   }

   /**
    * Ok and Add Multiple close the dialog only when addSelectedPiece succeeds; Cancel also clears
    * the board's add location and marks the dialog as cancelled.
    */
   public void actionPerformed(ActionEvent e)
   {
      if (e.getActionCommand().equals(ACTION_OK))
      {
         if (! addSelectedPiece(false))
            return;
         dispose();
         // store currently selected tab in the property holder
         if (tabs != null)
            gc.getGameBoard().setProperty("SFB:selectedPieceListTab",
                  new Integer(tabs.getSelectedIndex()));
      }
      else if (e.getActionCommand().equals(ACTION_ADD_MULTIPLE))
      {
         if (! addSelectedPiece(true))
            return;
         dispose();
         // store currently selected tab in the property holder
         if (tabs != null)
            gc.getGameBoard().setProperty("SFB:selectedPieceListTab",
                  new Integer(tabs.getSelectedIndex()));
      }
      else if (e.getActionCommand().equals(ACTION_CANCEL))
      {
         gc.getGameBoard().setAddPieceLocation(null);
         wasCancelled = true;
         dispose();
      }
   }

   /**
    * A double click on any of the four lists acts like Ok for the selected piece.
    */
   class MouseHandler extends MouseAdapter implements Serializable
   {
      public void mouseClicked(MouseEvent me)
      {
         if ((me.getSource()==pieceList || me.getSource()==otherPieceList ||
             me.getSource()==terrainPieceList || me.getSource()==libraryPieceList)
             && me.getClickCount() > 1)
         {
            if (addSelectedPiece(false))
               dispose();
         }
      }
   }
}
