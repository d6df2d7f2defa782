/*
 * Shows one tab per ship, each holding a ShipPanel that places a one-row attribute table above the
 * ship's SSD component, and runs ship actions chosen from a combo box with a Go button. Three
 * structures share indexes: the tabs, ssds (piece attributes) and ssdComps (SSD components);
 * addPiece appends to all three and removePiece removes the same index from all three. The combo
 * box works as a small state machine: it starts with the owner or non-owner action set, and
 * entering edit, guard or hit-and-run mode swaps in that mode's actions until it ends. currentMode
 * is pushed to the selected SSD component, and tab selection changes are reported to the game
 * board unless disableNotification is set.
 */
package gub.plugins.game.sfb;

import gub.GUB;
import gub.GameController;
import gub.Util;
import gub.exceptions.LoadFailedException;
import gub.gp.GamePieceAttributes;
import gub.gp.SingleRowGamePieceAttributesTableModel;
import gub.gpanel.MultiPiecePanel;
import gub.plugins.game.sfb.gp.SFBShipGamePiece;
import gub.plugins.game.sfb.gp.SFBShipGamePieceAttributes;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import pd.pfranz.util.ExtensionFilter;
import pd.pfranz.util.ReaderUtil;
import pd.sgbeal.ui.JFileSaver;
import pd.sgbeal.ui.UIUtils;

public class
MultishipSSDPanel
    extends	JPanel
    implements	ActionListener, ChangeListener, MultiPiecePanel
{
  private static final String	GO_BUTTON = "go_button";
  private static final String	ACTION_RELOAD_SSD = "Reload SSD";
  private static final String	ACTION_ALLOC_DAMAGE = "Allocate Damage";
  private static final String	ACTION_UNDO_DAMAGE = "Undo Damage";
  private static final String	ACTION_START_EDIT_SHIP = "Start Edit Ship";
  private static final String	ACTION_STOP_EDIT_SHIP = "Stop Edit Ship";
  private static final String	ACTION_ASSIGN_GUARDS = "Assign Guards";
  private static final String	ACTION_COMMIT_ASSIGN_GUARDS = "Commit Guard Assignment";
  private static final String	ACTION_CANCEL_ASSIGN_GUARDS = "Cancel Guard Assignment";
  private static final String	ACTION_HR_RAIDS = "H&R Raids";
  private static final String	ACTION_ATTEMPT_HR_RAIDS = "Attempt H&R Raids";
  private static final String	ACTION_CANCEL_HR_RAIDS = "Cancel H&R Raids";
  private static final String	ACTION_VIEW_NOTES = "View Notes";
  private static final String	ACTION_IMPORT = "Import";
  private static final String	ACTION_EXPORT = "Export";

  /**
   * Default list for own ships; restored after editing stops and after guard assignment is
   * committed or cancelled.
   */
  private static final String	ownerActions[] = {
				    ACTION_ALLOC_DAMAGE,
				    ACTION_UNDO_DAMAGE,
				    ACTION_START_EDIT_SHIP,
				    ACTION_ASSIGN_GUARDS,
				    ACTION_RELOAD_SSD,
				    ACTION_IMPORT,
				    ACTION_EXPORT,
				    ACTION_VIEW_NOTES,
				  };
  /**
   * Default list for other players' ships; restored after hit-and-run raids are attempted or
   * cancelled.
   */
  private static final String	nonOwnerActions[] = {
				    ACTION_HR_RAIDS,
				    ACTION_RELOAD_SSD,
				    ACTION_EXPORT,
				    ACTION_VIEW_NOTES,
				  };
  /**
   * These mode lists replace the combo box contents while a mode is active; for example, Start
   * Edit Ship swaps in editActions, so Stop Edit Ship is the only choice until editing ends.
   */
  private static final String	hrActions[] = {
				    ACTION_ATTEMPT_HR_RAIDS,
				    ACTION_CANCEL_HR_RAIDS,
				  };
  private static final String	guardsActions[] = {
				    ACTION_COMMIT_ASSIGN_GUARDS,
				    ACTION_CANCEL_ASSIGN_GUARDS,
				  };
  private static final String	editActions[] = {
				    ACTION_STOP_EDIT_SHIP,
				  };


  SFBPlugin	plugin;
  JTabbedPane	tabs;
  ArrayList	ssds = new ArrayList();
  ArrayList	ssdComps = new ArrayList();
  JButton	goButton = new JButton("Go!!");
  JComboBox	actionList;
  /**
   * Set to 1 when editing starts, to 2 when guard assignment or raid selection starts, and to 0
   * when either ends; each value is passed to SSDModify.setMode.
   */
  int		currentMode;
  /**
   * Set while a tab is added or removed so stateChanged does not report a selection meanwhile.
   */
  boolean	disableNotification;

  public
  MultishipSSDPanel(SFBPlugin plugin, boolean ownShips)
  {
    this.plugin = plugin;

    tabs = new JTabbedPane();
    tabs.addChangeListener(this);

    setLayout(new BorderLayout());

    add(tabs, BorderLayout.CENTER);

    if (ownShips) {
      actionList = new JComboBox(ownerActions);
    }
    else {
      actionList = new JComboBox(nonOwnerActions);
    }

    JPanel	panel = new JPanel();
    JPanel	centerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 1));

    goButton.setMnemonic('G');
    goButton.setActionCommand(GO_BUTTON);
    goButton.addActionListener(this);
    goButton.setMargin(new Insets(1, 1, 1, 1));

    centerPanel.add(actionList);
    centerPanel.add(goButton);

    panel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    panel.add(centerPanel);

    add(panel, BorderLayout.NORTH);
  }

  public int
  getNumOfPieces()
  {
    return tabs.getTabCount();
  }

  public void
  addPiece(GamePieceAttributes attribs)
  {
    if (attribs == null) {
      return;
    }

    // Pieces without an "SSD" attribute get no tab.
    SSD			ssd = (SSD)attribs.getAttribute("SSD");

    if (ssd == null) {
      return;
    }

    String	shipName = attribs.getLabel();
    String	baseDir = attribs.getPluginDir();
    // The component returned here is later cast to SSDModify in updatePiece and actionPerformed,
    // so createUI must return one that implements it.
    JComponent	ssdComponent = ssd.createUI(attribs.getPluginId(), baseDir, GUB.loadFilesAsResource());
    ssdComponent.setLocation(0, 0);

    ShipPanel	panel = new ShipPanel(plugin.getGameController(), attribs, ssdComponent);
    JScrollPane	scroller = panel.getScroller();

    Util.debug("width = " + ssdComponent.getWidth() + ", height = " + ssdComponent.getHeight() + "");

    Dimension	frameDim = getSize();
    Dimension	dim = new Dimension(ssdComponent.getWidth(), ssdComponent.getHeight());

    if (dim.width > 0 && dim.height > 0) {
      scroller.setMaximumSize(dim);
    }

    int	width = frameDim.width;
    int	height = frameDim.height;

    if (dim.width > 0 && dim.height > 0) {
      // For example, a 600x800 SSD gives a panel of 630x400.
      panel.setSize(ssdComponent.getWidth() + 30, ssdComponent.getHeight() / 2);
    }

    // Both lists are appended before the tab is added, so the new tab's index matches its list
    // entries.
    ssds.add(attribs);
    ssdComps.add(ssdComponent);
    addTab(shipName, panel);

    // Width and height grow independently: a 500x300 panel with a 600x800 SSD is resized to
    // 600x800.
    if (width < ssdComponent.getWidth()) {
      width = ssdComponent.getWidth();
    }

    if (height < ssdComponent.getHeight()) {
      height = ssdComponent.getHeight();
    }

    setSize(width, height);
  }

  public void
  selectPiece(GamePieceAttributes attribs)
  {
    if (attribs == null) {
      return;
    }

    SSD	ssd = (SSD)attribs.getAttribute("SSD");

    if (ssd == null) {
      return;
    }

    String	shipName = attribs.getLabel();
    int		i = 0;

    for (i = 0; i < tabs.getTabCount(); i++) {
      String	tabName = tabs.getTitleAt(i);

      if (shipName.equals(tabName)) {
	break;
      }
    }

    // When no title matched, i equals the old tab count, and addPiece appends the new tab at
    // exactly that index.
    if (i >= tabs.getTabCount()) {
      addPiece(attribs);
    }

    tabs.setSelectedIndex(i);
  }

  /**
   * Matches the stored entry by piece id and replaces its attributes in place, then gives the new
   * SSD to the component and refreshes it; returns true only when the piece was new and had to be
   * added.
   */
  public boolean
  updatePiece(GamePieceAttributes attribs)
  {
    if (attribs == null) {
      return false;
    }

    SSD			ssd = (SSD)attribs.getAttribute("SSD");
    boolean		added = false;

    if (ssd == null) {
      return added;
    }

    SSDModify	comp = null;

    for (int i = 0; i < ssds.size(); i++) {
      GamePieceAttributes	attrib = (GamePieceAttributes)ssds.get(i);

      if (attrib.getID().equals(attribs.getID())) {
        comp = (SSDModify)ssdComps.get(i);
        ssds.set(i, attribs);
	break;
      }
    }

    if (comp == null) {
      addPiece(attribs);
      // addPiece appended the new component, so it is the last entry.
      comp = (SSDModify)ssdComps.get(ssdComps.size() - 1);
      added = true;
    }

    comp.setSSD(ssd);
    comp.update();

    return added;
  }

  /**
   * Retitles the first tab whose title matches and returns; only when no title matches are all
   * tabs relabeled from their stored attributes.
   */
  public void
  renamePiece(String fromShipName, String toShipName)
  {
    if (fromShipName == null || toShipName == null) {
      return;
    }

    for (int i = 0; i < tabs.getTabCount(); i++) {
      String	tabName = tabs.getTitleAt(i);

      if (fromShipName.equals(tabName)) {
	tabs.setTitleAt(i, toShipName);
	return;
      }
    }

    updateAllTabs();
  }

  protected void
  updateAllTabs()
  {
    for (int i = 0; i < ssds.size(); i++) {
      GamePieceAttributes	gp = (GamePieceAttributes)ssds.get(i);

      // Relies on ssds index i matching tab i.
      tabs.setTitleAt(i, gp.getLabel());
    }
  }

  public void
  removePiece(GamePieceAttributes attribs)
  {
    if (attribs == null) {
      return;
    }

    SSD	ssd = (SSD)attribs.getAttribute("SSD");

    if (ssd == null) {
      return;
    }

    String	shipName = attribs.getLabel();
    int		i = 0;

    for (i = 0; i < tabs.getTabCount(); i++) {
      String	tabName = tabs.getTitleAt(i);

      if (shipName.equals(tabName)) {
	// Removing a tab can change the selection; the flag stops stateChanged from reporting it while
	// the lists still hold the removed entry.
	disableNotification = true;
	tabs.removeTabAt(i);
	disableNotification = false;
	ssdComps.remove(i);
	ssds.remove(i);
	break;
      }
    }
  }

  public void
  actionPerformed(ActionEvent e)
  {
    if (e.getActionCommand().equals(GO_BUTTON)) {
      // Every branch acts on the selected tab, and the same index is used for all three lists.
      String	shipName = tabs.getTitleAt(tabs.getSelectedIndex());
      SFBShipGamePieceAttributes		attribs = (SFBShipGamePieceAttributes)ssds.get(tabs.getSelectedIndex());
      SSD					ssd = (SSD)attribs.getAttribute("SSD");
      SSDModify					comp = (SSDModify)ssdComps.get(tabs.getSelectedIndex());

      if (ACTION_RELOAD_SSD.equals(actionList.getSelectedItem())) {
	// Reloading removes the tab and builds a fresh SSD component, which is appended as the last
	// tab.
	removePiece(attribs);
	addPiece(attribs);
      }
      else if (ACTION_IMPORT.equals(actionList.getSelectedItem())) {
	JFileSaver	jfs = new JFileSaver(".");

	jfs.setFileFilter(new ExtensionFilter("ssd", "SSD Export File"));

	if (jfs.showOpenDialog(Util.getFirstFrame(this)) != 1) {
	  try {
	    // The import goes into the existing SSD object, then the "SSD" change event tells
	    // listeners and the component is refreshed.
	    SSD.importString(ssd, jfs.getTextToSave());
	    attribs.firePieceChangeEvent("SSD");
	    comp.update();
	  }
	  catch (LoadFailedException lfe) {
	    // On failure the change event and refresh are skipped, and the message is shown to the
	    // user.
	    lfe.printStackTrace();
	    JOptionPane.showMessageDialog(this, lfe.getMessage(), "Import Error", JOptionPane.ERROR_MESSAGE);
	  }
	}
      }
      else if (ACTION_EXPORT.equals(actionList.getSelectedItem())) {
	JFileSaver	jfs = new JFileSaver(".");

	jfs.setTextToSave(Util.exportString(ssd));
	jfs.setFileFilter(new ExtensionFilter("ssd", "SSD Export File"));
	jfs.setExtension("ssd");
	jfs.showSaveDialog(Util.getFirstFrame(this));
      }
      else if (ACTION_UNDO_DAMAGE.equals(actionList.getSelectedItem())) {
	// The game piece is fetched from the controller by id, because undoing damage works on the
	// piece rather than on its attributes.
	SFBShipGamePiece		ship = (SFBShipGamePiece)plugin.getGameController().getGamePiece(attribs.getID());

	SelectUndoDamageDlg	dlg = new SelectUndoDamageDlg(
							Util.getFirstFrame(this),
							"Select Amount to Undo",
							ship,
							plugin.getGameController());

	if (dlg.wasCancelled()) {
	  return;
	}

	ship.undoDamage(dlg.getUndoDamage());
      }
      else if (ACTION_ALLOC_DAMAGE.equals(actionList.getSelectedItem())) {
	DamageDlg	dlg = attribs.getDamageDlg((Frame)Util.getWindowAncestor(this), attribs, plugin);
	UIUtils.centerDialog(dlg);
	dlg.show();

	int		internals = dlg.getTotalInternals();

	// Only when internal damage is present is the player asked how to allocate it through the DAC
	// allocator.
	if (internals > 0) {
	  // we need to ask the user how they want the damage allocated (DAC)
	  DACAllocator	dac = dlg.createDACAllocator();

	  dac.setFrame((Frame)Util.getWindowAncestor(this));
	  plugin.allocateDamage(dac, attribs, internals);
	}

	// The change event is fired whenever the dialog was not cancelled, even when there were no
	// internals.
	if (!dlg.wasCancelled())
	  attribs.firePieceChangeEvent("SSD");
      }
      else if (ACTION_START_EDIT_SHIP.equals(actionList.getSelectedItem())) {
	currentMode = 1;
	comp.setMode(currentMode);
	actionList.setModel(new DefaultComboBoxModel(editActions));
	actionList.setSelectedIndex(0);
      }
      else if (ACTION_STOP_EDIT_SHIP.equals(actionList.getSelectedItem())) {
	currentMode = 0;
	comp.setMode(currentMode);
	attribs.firePieceChangeEvent("SSD");
	actionList.setModel(new DefaultComboBoxModel(ownerActions));
	actionList.setSelectedIndex(0);
      }
      else if (ACTION_ASSIGN_GUARDS.equals(actionList.getSelectedItem()) ||
	  ACTION_HR_RAIDS.equals(actionList.getSelectedItem())) {
        ssd.setSelectionColor(Color.blue);

	if (ACTION_ASSIGN_GUARDS.equals(actionList.getSelectedItem())) {
	  // A locked guard assignment returns here, leaving the mode and the action list unchanged.
	  if (attribs.isAssignGuardLocked())
	    return;
        // Existing guard assignments are preloaded as selected boxes so the player edits them
        // rather than starting over.
        ssd.setSelectedBoxString(attribs.getGuardAssignments());
	((JComponent)comp).repaint();
      }

      currentMode = 2;
      comp.setMode(currentMode);
      if (ACTION_HR_RAIDS.equals(actionList.getSelectedItem())) {
	actionList.setModel(new DefaultComboBoxModel(hrActions));
      }
      else {
	actionList.setModel(new DefaultComboBoxModel(guardsActions));
      }
      actionList.setSelectedIndex(0);
      }
      else if (ACTION_CANCEL_ASSIGN_GUARDS.equals(actionList.getSelectedItem()) ||
	  ACTION_CANCEL_HR_RAIDS.equals(actionList.getSelectedItem()) ||
	  ACTION_COMMIT_ASSIGN_GUARDS.equals(actionList.getSelectedItem())) {
	currentMode = 0;
	comp.setMode(currentMode);
	// Only Commit copies the selected boxes into the attributes; both Cancel actions discard them.
	if (ACTION_COMMIT_ASSIGN_GUARDS.equals(actionList.getSelectedItem())) {
	  attribs.setGuardAssignments(ssd.getSelectedBoxString());
	}

	// The selection is cleared so that the next mode starts with no boxes selected.
	ssd.resetSelectionColor();
	ssd.clearSelectedBoxList();
	((JComponent)comp).repaint();
	// Cancelling raids returns to the non-owner list; the guard actions return to the owner list.
	if (ACTION_CANCEL_HR_RAIDS.equals(actionList.getSelectedItem())) {
	  actionList.setModel(new DefaultComboBoxModel(nonOwnerActions));
	}
	else {
	  actionList.setModel(new DefaultComboBoxModel(ownerActions));
	}
	actionList.setSelectedIndex(0);
      }
      else if (ACTION_ATTEMPT_HR_RAIDS.equals(actionList.getSelectedItem())) {
        currentMode = 0;
        comp.setMode(currentMode);
        StringBuffer    hrRaids = ssd.getSelectedBoxString();
        // A raid request is sent only when at least one box is selected, as a single ship request
        // wrapped in a HitRunRequest.
        if (hrRaids != null && hrRaids.length() > 0) {
          SFBPlugin.ShipHitRunRequest   shipRequest = new SFBPlugin.ShipHitRunRequest(attribs.getID(), hrRaids);

          SFBPlugin.HitRunRequest       request = new SFBPlugin.HitRunRequest();

          request.add(shipRequest);
          plugin.attemptHitAndRun(request);
        }
        ssd.resetSelectionColor();
        ssd.clearSelectedBoxList();
        ((JComponent)comp).repaint();
        actionList.setModel(new DefaultComboBoxModel(nonOwnerActions));
        actionList.setSelectedIndex(0);
      } 
      else if (ACTION_VIEW_NOTES.equals(actionList.getSelectedItem())) {
	String	file = attribs.getShipDefFilename();

	// The notes file is the ship definition file with ".def" replaced by ".txt", resolved under
	// the SFB library directory; for example, "fed/ca.def" becomes "fed/ca.txt". Other names
	// return without any message.
	if (!file.endsWith(".def")) {
	  return;
	}

	String	tmp = file.substring(0, file.length() - 4);

	file = tmp + ".txt";

	String	filename = Util.getFullPath(GUB.getLibraryDir("SFB"), file, false);

	try {
	  StringBuffer		buf = ReaderUtil.readFileIntoBuffer(filename);

	  new NotesDlg(Util.getFirstFrame(this), "Notes", buf.toString());
	}
	catch (IOException ioe) {
	  // Any read failure, including a missing file, is reported as no notes.
	  JOptionPane.showMessageDialog(this, "Sorry. No user notes on this ship.");
	}
      }
    }
  }

  public void
  stateChanged(ChangeEvent e)
  {
    // The bounds check skips the -1 index of an empty tab pane and any tab without a matching
    // entry in ssds.
    if (!disableNotification && tabs.getSelectedIndex() < ssds.size() && tabs.getSelectedIndex() >= 0) {
      GamePieceAttributes	attrib = (GamePieceAttributes)ssds.get(tabs.getSelectedIndex());

      plugin.getGameBoard().firePieceAuxilaryWindowSelected(attrib.getID());
    }
  }

  protected void
  addTab(String name, JComponent comp)
  {
    try {
      // The finally block clears the flag even if addTab throws.
      disableNotification = true;
      tabs.addTab(name, comp);
    }
    finally {
      disableNotification = false;
    }
  }

  static class
  NotesDlg
    extends	JDialog
  {
    /**
     * The dialog is modal and init ends with show(), so constructing it blocks until the user
     * closes it.
     */
    public NotesDlg(Frame frame, String title, String text)
    { super(frame, title, true); init(text); }

    private void
    init(String text)
    {
      this.getContentPane().setLayout(new BorderLayout());
      getContentPane().add(new NotesPanel(text), BorderLayout.CENTER);

      // close button
      JButton	btn = new JButton("OK");
      btn.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent e)
	  { dispose(); }
      	});
      JPanel	btnPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
      btnPanel.add(btn);

      getContentPane().add(btnPanel, BorderLayout.SOUTH);

      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      pack();
      Dimension	dim = getSize();
      // Doubles the packed size so the text area shows more than its minimal layout.
      dim.height *= 2;
      dim.width *= 2;
      setSize(dim);
      UIUtils.centerDialog(this);
      show();
    }
  }

  static class
  NotesPanel
    extends	JPanel
  {
    public NotesPanel(String text)
    { init(text); }

    protected void
    init(String text)
    {
      JTextArea	area = new JTextArea(text);
      area.setEditable(false);
      area.setWrapStyleWord(true);
      area.setLineWrap(true);

      setLayout(new BorderLayout());
      add(new JScrollPane(area), BorderLayout.CENTER);
      Dimension	dim = Toolkit.getDefaultToolkit().getScreenSize();
      // Limits the panel's maximum width to a quarter of the screen width.
      dim.width /= 4;
      setMaximumSize(dim);
    }
  }

  static class
  ShipPanel
    extends	JPanel
  {
    Component	comp;
    JScrollPane	scroller;
    JTable	table;

    public
    ShipPanel(GameController gc, GamePieceAttributes attrib, Component comp) {
      this.comp = comp;
      init(gc, attrib, comp);
    }

    public Component
    getSSDComponent()
    { return comp; }

    public JScrollPane
    getScroller()
    { return scroller; }

    protected void
    init(GameController gc, GamePieceAttributes attrib, Component comp)
    {
      scroller = new JScrollPane(comp);
      // Shows these three attributes of this one piece as a single table row.
      table = new JTable(new SingleRowGamePieceAttributesTableModel(gc, attrib, new String[] {
	"current_speed",
	"total_ew",
	"doubling_status",
      }));

      setLayout(new BorderLayout());
      add(new JScrollPane(table), BorderLayout.NORTH);
      add(scroller, BorderLayout.CENTER);
      // Sizes the table's viewport to the table itself, so the table takes only the height of its
      // row and the SSD gets the rest.
      table.setPreferredScrollableViewportSize(table.getPreferredSize());

      // don't need to edit it
      table.setFocusable(false);
      table.setRowSelectionAllowed(false);
      table.setColumnSelectionAllowed(false);
      table.setCellSelectionEnabled(false);
    }
  }
}
