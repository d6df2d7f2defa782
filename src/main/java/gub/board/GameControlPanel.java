/*
 * Builds the body of a piece-control window that lists a game's pieces in three tabbed tables (on
 * board, off board, discarded). The user can move, turn, reveal, add, remove and inspect the
 * selected pieces, and the panel can also show an action bar, movement buttons, a mini map and a
 * chat area. It registers with the game controller for piece and board events and keeps the tables
 * in step with them. It sends on-board table selections to the board unless the updateSelection
 * flag is down. Layout choices live in a Configuration that is read from and written back to the
 * board's attribute object, and F-key selection groups are stored as board properties. A host
 * window must be passed to connectToWindow so settings are saved on deactivation or closing and
 * listeners are dropped on close.
 */
package gub.board;

import gub.ChatFrame;
import gub.ChatPanel;
import gub.GUBUI;
import gub.GameController;
import gub.Util;
import gub.event.BoardEvent;
import gub.event.BoardListener;
import gub.event.PieceEvent;
import gub.event.PieceListener;
import gub.gp.FacingGamePiece;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gp.MultiGamePieceEditableTable;
import gub.gp.SinglePieceAttributeDlg;
import gub.gp.filter.Filter;
import gub.gp.filter.FilterConstructorDialog;
import gub.gp.filter.FilterConstructorTableModel;
import gub.gp.filter.NoFilter;
import gub.plugins.game.GamePlugin;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;

import pd.eirc.ChannelBuffer;
import pd.pfranz.map.Map;
import pd.pfranz.ui.ColumnWidthSaverTable;
import pd.pfranz.ui.UIUtil;
import pd.pfranz.util.StringSplitter;

public class GameControlPanel 
    extends JPanel 
    implements PieceListener, BoardListener, ActionListener, ItemListener, ListSelectionListener, MiniMapUI
{

    /**
     * Action command strings routed through actionPerformed. The table group commands end in "_F"
     * and get the slot index appended, as in "ACTION_TABLE_F3", so no group prefix is a prefix of
     * another and the startsWith tests cannot confuse them.
     */
    public static final String ACTION_GOTO_COMMAND = "ACTION_GOTO_COMMAND";
    public static final String ACTION_CHG_FACING = "ACTION_CHG_FACING";
    public static final String ACTION_GOTO = "ACTION_GOTO";
    public static final String ACTION_MOVETO = "ACTION_MOVETO";
    public static final String ACTION_REVEAL_INFO = "ACTION_REVEAL_INFO";
    public static final String ACTION_VIEW_INFO = "ACTION_VIEW_INFO";
    public static final String ACTION_CLOSE = "ACTION_CLOSE";
    public static final String ACTION_CONFIGURE = "ACTION_CONFIGURE";
    public static final String ACTION_SHOW_ACTION = "ACTION_SHOW_ACTION";
    public static final String ACTION_ADD = "ACTION_ADD";
    public static final String ACTION_REMOVE = "ACTION_REMOVE";
    public static final String ACTION_TABLE = "ACTION_TABLE_F";
    public static final String ACTION_TABLE_SET = "ACTION_TABLE_SET_F";
    public static final String ACTION_EDIT_FILTER = "ACTION_EDIT_FILTER";
    public static final String ACTION_SHIFT_TABLE = "ACTION_SHIFT_TABLE_F";
    public static final String ACTION_SHIFT_TABLE_SET = "ACTION_SHIFT_TABLE_SET_F";
    public static final String ACTION_ALT_TABLE = "ACTION_ALT_TABLE_F";
    public static final String ACTION_ALT_TABLE_SET = "ACTION_ALT_TABLE_SET_F";
    public static final String ACTION_ALT_SHIFT_TABLE = "ACTION_ALT_SHIFT_TABLE_F";
    public static final String ACTION_ALT_SHIFT_TABLE_SET = "ACTION_ALT_SHIFT_TABLE_SET_F";
        
    /**
     * Tab positions. They hold only because init adds the On Board, Off Board and Discarded tabs
     * in that order, and both getSelectedTable and setupControls index tabs by them.
     */
    public static final int DISCARDED_INDEX = 2;
    public static final int OFF_BOARD_INDEX = 1;
    public static final int ON_BOARD_INDEX = 0;
    /**
     * Full tab titles, also used as the destination entries of the Move To combo, which moveTo()
     * compares against them.
     */
    public static final String DISCARDED = "Discarded";
    public static final String OFF_BOARD = "Off Board";
    public static final String ON_BOARD = "On Board";
    /**
     * Short tab titles used instead of the full ones when small movement buttons are configured.
     */
    public static final String SMALL_DISCARDED = "Disc.";
    public static final String SMALL_OFF_BOARD = "Off";
    public static final String SMALL_ON_BOARD = "On";
    protected static final double DEFAULT_SPLIT_LEFT_RIGHT = .25d;
    protected static final double DEFAULT_SPLIT_TOP_BOTTOM = .75d;
    public static final int DEFAULT_DIVIDER_SIZE = 10;
    /**
     * Name given to the user-built filter entry; the Edit Filter button is enabled only while the
     * selected filter carries this name.
     */
    protected static final String EDIT_FILTER_NAME = "Editted Filter";

    protected GameController gc;
    protected JComboBox moveTo;
    protected MultiGamePieceEditableTable offBoard;
    protected MultiGamePieceEditableTable onBoard;
    protected MultiGamePieceEditableTable discarded;
    protected JTabbedPane tab;
    protected JPanel dlgPanel;
    protected JPanel wrapperPanel;
    protected JButton addBtn;
    protected JButton removeBtn;
    protected JButton editFilterBtn;
    protected JButton revealInfoBtn;
    protected JButton moveBtn;
    protected JButton chgFacingBtn;
    protected JComboBox facing;
    protected JComboBox filters;
    protected JComponent actionBar;
    /**
     * Window size fallback, replaced in connectToWindow when the board has no saved bounds.
     */
    protected Dimension prevSize = new Dimension(300, 200);
    protected ChatPanel chat;
    protected Configuration conf;
    protected JPanel actionBarPanel;
    protected JPanel moveMapPanel;
    protected JSplitPane split;
    /**
     * Selection groups, one slot per function key F1 to F12 in each of four modifier banks; each
     * slot holds piece ID strings or null. They mirror board properties named "GameBoardPieceDlg:"
     * plus a group name and the slot index.
     */
    protected Vector[] selectIds = new Vector[12];
    protected Vector[] shiftSelectIds = new Vector[12];
    protected Vector[] altShiftSelectIds = new Vector[12];
    protected Vector[] altSelectIds = new Vector[12];
    protected MiniMapPanel mapPanel;
    protected MovementButtonPanel movementPanel;
    protected JScrollPane mapScroller;
    /**
     * Header listener shared by all three tables through createTable.
     */
    protected MouseListener sortOnClick;
    protected Filter filter;
    protected Filter edittedFilter;
    /**
     * Rule model of the last accepted filter edit, so the next Edit Filter dialog reopens with it;
     * it stays null until a filter has been accepted.
     */
    protected FilterConstructorTableModel edittedFilterModel = null;
    protected boolean useSmallButtons;
    /**
     * When false, selection changes in the on-board table are not sent to the board. It starts
     * false and is set true at the end of init. It is cleared around selection changes that come
     * from the board or from group keys, so they are not echoed back.
     */
    boolean updateSelection;

    /**
     * The panel is fully built here, but it does not save its settings or drop its listeners until
     * connectToWindow has attached it to a window.
     */
    public GameControlPanel(GameController gc, ChatFrame frame)
    {
        this.gc = gc;
        init(frame);
    }

    /**
     * Hooks the clean-up listener into the host window and sizes the window. Saved bounds from the
     * board attributes win; otherwise the window gets three quarters of the screen width and a
     * height of 250, for example 1440 by 250 on a screen 1920 wide.
     */
    public void connectToWindow(Window win)
    {
        win.addWindowListener(new CleanUpListener());
        if(null == gc.getGameBoard().getBoardAttributeObject().getPieceDlgBounds()) {
            Toolkit tk = Toolkit.getDefaultToolkit();
            prevSize = tk.getScreenSize();
            prevSize.height = 250;
            prevSize.width *= 3;
            prevSize.width /= 4;
            win.setSize(prevSize);
        } else {
            win.setBounds(gc.getGameBoard().getBoardAttributeObject().getPieceDlgBounds());
        }
    }

    public JComponent getActionBar()
    {
        return actionBar;
    }

    public ChatPanel getChatPanel()
    {
        return chat;
    }

    /**
     * Turns the piece-changing controls on or off together; View Info, Configure and the filter
     * controls are left as they are.
     */
    public void setEnabledActionButtons(boolean enabled)
    {
        addBtn.setEnabled(enabled);
        removeBtn.setEnabled(enabled);
        moveTo.setEnabled(enabled);
        revealInfoBtn.setEnabled(enabled);
        facing.setEnabled(enabled);
        if(movementPanel != null)
            movementPanel.setEnabledButtons(enabled);
    }

    /**
     * Builds the component tree and reads the Configuration before the tables are created, because
     * their columns come from it. The tabs must exist before setupControls renames them by index.
     * updateSelection is raised only as the last step, so no selection event raised while the
     * tables are filled reaches the board.
     */
    protected void init(ChatFrame frame)
    {
        JPanel containerPanel = new JPanel(new BorderLayout());
        JPanel moveToPanel = new JPanel(new BorderLayout());
        JPanel outerPanel = new JPanel(new BorderLayout());
        JPanel tabPanel = new JPanel(new BorderLayout());
        actionBarPanel = new JPanel(new BorderLayout());
        moveMapPanel = new JPanel(new BorderLayout());
        sortOnClick = new SortOnClick();
        JPanel addRemovePanel = new JPanel();
        wrapperPanel = new JPanel(new BorderLayout());
        wrapperPanel.add(moveMapPanel, BorderLayout.EAST);
        addRemovePanel.setLayout(new BoxLayout(addRemovePanel, BoxLayout.X_AXIS));
        mapPanel = new MiniMapPanel(gc.getGamePlugin());
        split = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        split.setDividerSize(DEFAULT_DIVIDER_SIZE);
        split.setDividerLocation(.75);
        split.setTopComponent(containerPanel);
        dlgPanel = new JPanel(new BorderLayout());
        movementPanel = new MovementButtonPanel(useSmallButtons, this);
        outerPanel.add(createSideButtonPanel(), BorderLayout.NORTH);
        chat = new ChatPanel(frame, new ChatPanel.Configuration(true, false, true));
        tab = new JTabbedPane();
        tabPanel.add(tab, BorderLayout.CENTER);
        tabPanel.add(moveToPanel, BorderLayout.SOUTH);
        wrapperPanel.add(dlgPanel, BorderLayout.CENTER);
        // The action bar is built here but is placed into actionBarPanel only by setupControls,
        // when the configuration shows it.
        actionBar = gc.getGameBoard().createActionBar(true);

        // Assign user defined bindings to the GameControl Panel
        gc.getGamePlugin().assignHotKeys(tab);
        gc.getGamePlugin().assignChatHotKeys(chat);

        // Chat bindings for Add and Remove fire on key release, as the final true argument of
        // getKeyStroke requests.
        chat.addKeyStrokeBinding(this, ACTION_ADD, KeyStroke.getKeyStroke(KeyEvent.VK_A, 
                                                                          GUBUI.getHotKeyMask(), true));
        chat.addKeyStrokeBinding(this, ACTION_REMOVE, KeyStroke.getKeyStroke(KeyEvent.VK_D, 
                                                                             GUBUI.getHotKeyMask(), true));

        // Mirrors every text line of the game panel into this chat panel. It uses the nick form
        // when a nick is present and the styled form otherwise, and treats network and local text
        // the same way.
        gc.getGamePanel().addTextListener(new ChatPanel.TextListener()
            {
                public void appendNetworkText(ChatPanel.TextEvent e)
                {
                    if(e.getNick() != null)
                        chat.appendNickText(e.getNick(), e.getMessage());
                    else
                        chat.appendText(e.getMessage(), e.getStyle());
                }
                public void appendLocalText(ChatPanel.TextEvent e)
                {
                    if(e.getNick() != null)
                        chat.appendNickText(e.getNick(), e.getMessage());
                    else
                        chat.appendText(e.getMessage(), e.getStyle());
                }
            });
        // Must run after chat exists; it may switch the chat to the shared buffer before styles
        // are loaded.
        initChatBuffer();
        chat.loadAndAddStyles(gc.getGamePlugin().getPluginId());
        setLayout(new BorderLayout());
        add(split, BorderLayout.CENTER);
        containerPanel.add(wrapperPanel, BorderLayout.CENTER);
        containerPanel.add(actionBarPanel, BorderLayout.SOUTH);
        dlgPanel.add(tabPanel, BorderLayout.CENTER);
        dlgPanel.add(outerPanel, BorderLayout.EAST);

        // Entry 0 is a prompt, not a destination; itemStateChanged acts only on a higher index and
        // then resets the combo to 0.
        moveTo = new JComboBox(new String [] {"Move To:", DISCARDED, ON_BOARD, OFF_BOARD});
        moveTo.addItemListener(this);
        moveTo.setFocusable(false);
        JPanel moveToWrapper = new JPanel();
        moveToWrapper.setLayout(new BoxLayout(moveToWrapper, BoxLayout.X_AXIS));
        moveToWrapper.add(moveTo);
        moveToPanel.add(moveToWrapper, BorderLayout.EAST);
        addBtn = addButton(addRemovePanel, "Add", 'A', ACTION_ADD);
        removeBtn = addButton(addRemovePanel, "Remove", 'E', ACTION_REMOVE);
        moveToPanel.add(addRemovePanel, BorderLayout.WEST);

        JPanel filterWrapper = new JPanel(new BorderLayout());   
        // Plugin filters come first, and the editable filter is appended as the last entry.
        filters = new JComboBox(gc.getGamePlugin().getFilterManager().getFilterArray());
        if(edittedFilter == null)
            edittedFilter = new NoFilter();
        edittedFilter.setName(EDIT_FILTER_NAME);
        
        filters.addItem(edittedFilter);
        filters.addItemListener(this);
        filters.setFocusable(false);
        filterWrapper.add(filters, BorderLayout.CENTER);
        editFilterBtn = addButton(filterWrapper, "Edit Filter", 'F', ACTION_EDIT_FILTER, BorderLayout.EAST);
        // Enables Edit Filter only when the selected entry is the editable one, the same test
        // itemStateChanged repeats on each filter change.
        editFilterBtn.setEnabled( ((Filter)filters.getSelectedItem()).getName().equals(EDIT_FILTER_NAME) );
        moveToPanel.add(filterWrapper, BorderLayout.CENTER);

        addBtn.setMargin(new Insets(1,1,1,1));
        removeBtn.setMargin(new Insets(1,1,1,1));
        addRemovePanel.setBorder(new EmptyBorder(0,0,0,0));

        // Starts from the board's default columns and overlays each saved display flag, the sort
        // column and, when one is saved, the column list.
        conf = new Configuration(gc.getGameBoard().getDefaultColumns());
        conf.showMoveBtns = gc.getGameBoard().getBoardAttributeObject().isMoveButtonsShown();
        conf.showActionBar = gc.getGameBoard().getBoardAttributeObject().isActionBarDlgShown();
        conf.showChatArea = gc.getGameBoard().getBoardAttributeObject().isChatAreaDlgShown();
        conf.showMiniMap = gc.getGameBoard().getBoardAttributeObject().isMiniMapDlgShown();
        conf.showNickList= gc.getGameBoard().getBoardAttributeObject().isNickListShown();
        conf.showChatLog = gc.getGameBoard().getBoardAttributeObject().isChatLogShown();
        conf.useSmallMovementButtons = gc.getGameBoard().getBoardAttributeObject().useSmallButtons();
        conf.sortBy = gc.getGameBoard().getBoardAttributeObject().getSortPieceListBy();

        // Small buttons are applied directly here because setupControls switches the movement
        // buttons only when the stored flag and the configuration differ.
        useSmallButtons = conf.useSmallMovementButtons;
        if(useSmallButtons)
            changeMovementButtons();
        if(gc.getGameBoard().getBoardAttributeObject().getColumns() != null)
            conf.setColumns(gc.getGameBoard().getBoardAttributeObject().getColumns());
        onBoard = createTable(GamePiece.getGamePieceAttributes(gc.getGamePieces(false)),
                              conf.getColumnsArray(),
                              gc.getGameBoard().getBoardAttributeObject().getOnBoardWidths());
                              
        offBoard = createTable(GamePiece.getGamePieceAttributes(gc.getOffBoardGamePieces(false)),
                               conf.getColumnsArray(),
                               gc.getGameBoard().getBoardAttributeObject().getOffBoardWidths());
        discarded = createTable(GamePiece.getGamePieceAttributes(gc.getDiscardedGamePieces(false)),
                                conf.getColumnsArray(),
                                gc.getGameBoard().getBoardAttributeObject().getDiscardedWidths());
        // Only the on-board table feeds selection changes to valueChanged; the other two tables
        // are not connected to the board selection.
        onBoard.getSelectionModel().addListSelectionListener(this);

        addTab(ON_BOARD, onBoard);
        addTab(OFF_BOARD, offBoard);
        addTab(DISCARDED, discarded);
        // For each of F1 to F12, Ctrl stores the current selection in a slot and the bare key
        // recalls it. Shift, Alt and Alt+Shift add three more banks in the same way. All of them
        // fire on key release and are registered on the on-board table for its whole window.
        for(int i = 0; i < selectIds.length; ++i)
        {
            addKeyStrokeBinding(onBoard, ACTION_TABLE_SET + i, KeyStroke.getKeyStroke(KeyEvent.VK_F1+i, InputEvent.CTRL_MASK, true));
            addKeyStrokeBinding(onBoard, ACTION_TABLE + i, KeyStroke.getKeyStroke(KeyEvent.VK_F1+i, 0, true));
            addKeyStrokeBinding(onBoard, ACTION_SHIFT_TABLE_SET + i, KeyStroke.getKeyStroke(KeyEvent.VK_F1+i, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK, true));
            addKeyStrokeBinding(onBoard, ACTION_SHIFT_TABLE + i, KeyStroke.getKeyStroke(KeyEvent.VK_F1+i, KeyEvent.SHIFT_MASK, true));
            // With Ctrl as the hot key mask, F4 gets no Alt or Alt+Shift bindings, so slot 3 of
            // altSelectIds and altShiftSelectIds has no key.
            if(i == 3 && GUBUI.getHotKeyMask() == InputEvent.CTRL_MASK)
                continue;
            addKeyStrokeBinding(onBoard, ACTION_ALT_TABLE_SET + i, KeyStroke.getKeyStroke(KeyEvent.VK_F1+i, InputEvent.ALT_MASK | InputEvent.CTRL_MASK, true));
            addKeyStrokeBinding(onBoard, ACTION_ALT_TABLE + i, KeyStroke.getKeyStroke(KeyEvent.VK_F1+i, InputEvent.ALT_MASK, true));
            
            addKeyStrokeBinding(onBoard, ACTION_ALT_SHIFT_TABLE_SET + i, KeyStroke.getKeyStroke(KeyEvent.VK_F1+i, InputEvent.SHIFT_MASK | InputEvent.ALT_MASK | InputEvent.CTRL_MASK, true));
            addKeyStrokeBinding(onBoard, ACTION_ALT_SHIFT_TABLE + i, KeyStroke.getKeyStroke(KeyEvent.VK_F1+i, InputEvent.ALT_MASK | KeyEvent.SHIFT_MASK, true));
        }
        // Hot key plus E jumps to the game frame's command line, and hot key plus L hides this
        // window, whenever the window holding the tabs has focus.
        tab.registerKeyboardAction(this, ACTION_GOTO_COMMAND, KeyStroke.getKeyStroke(KeyEvent.VK_E, GUBUI.getHotKeyMask(), true), JComponent.WHEN_IN_FOCUSED_WINDOW);
        tab.registerKeyboardAction(this, ACTION_CLOSE, KeyStroke.getKeyStroke(KeyEvent.VK_L, GUBUI.getHotKeyMask(), true), JComponent.WHEN_IN_FOCUSED_WINDOW);
        setupControls(conf);
        addListeners();
        gc.getGameBoard().setParentForMsgs(wrapperPanel);
        restoreSelectionGroups();
        updateSelection = true;
    }

    /**
     * Re-reads the configuration from the board attributes as init does and reapplies saved bounds
     * and column widths. It then reloads all three piece lists, lays out the controls and reloads
     * the selection groups. The small-button flag is not set here; setupControls switches the
     * movement buttons when the flag differs from the configuration.
     */
    public void gameRestored()
    {
        conf = new Configuration(gc.getGameBoard().getDefaultColumns());
        conf.showMoveBtns = gc.getGameBoard().getBoardAttributeObject().isMoveButtonsShown();
        conf.showActionBar = gc.getGameBoard().getBoardAttributeObject().isActionBarDlgShown();
        conf.showChatArea = gc.getGameBoard().getBoardAttributeObject().isChatAreaDlgShown();
        conf.showMiniMap = gc.getGameBoard().getBoardAttributeObject().isMiniMapDlgShown();
        conf.showNickList= gc.getGameBoard().getBoardAttributeObject().isNickListShown();
        conf.showChatLog = gc.getGameBoard().getBoardAttributeObject().isChatLogShown();
        conf.useSmallMovementButtons = gc.getGameBoard().getBoardAttributeObject().useSmallButtons();
        conf.sortBy = gc.getGameBoard().getBoardAttributeObject().getSortPieceListBy();
        if(gc.getGameBoard().getBoardAttributeObject().getColumns() != null)
            conf.setColumns(gc.getGameBoard().getBoardAttributeObject().getColumns());
        if(gc.getGameBoard().getBoardAttributeObject().getPieceDlgBounds() != null)
            setBounds(gc.getGameBoard().getBoardAttributeObject().getPieceDlgBounds());
        setColumnWidths(onBoard, gc.getGameBoard().getBoardAttributeObject().getOnBoardWidths());
        setColumnWidths(offBoard, gc.getGameBoard().getBoardAttributeObject().getOffBoardWidths());
        setColumnWidths(discarded, gc.getGameBoard().getBoardAttributeObject().getDiscardedWidths());
        updateAllLists();
        setupControls(conf);
        restoreSelectionGroups();
    }

    /**
     * When the game panel keeps a chat buffer, this chat stops its own network traffic and is fed
     * from that buffer instead; with no buffer nothing changes.
     */
    public void initChatBuffer()
    {
        if(gc.getGamePanel().getChatBuffer() != null)
        {
            chat.setDisableNetworkTraffic(true);
            ((ChannelBuffer)gc.getGamePanel().getChatBuffer()).addChannelListener(chat);
            chat.setChatBuffer(gc.getGamePanel().getChatBuffer());
        }
    }

    /**
     * Facing combo entry 0 is a prompt; entries A to F map to facing values 0 to 5 in
     * changeFacing.
     */
    protected JPanel createSideButtonPanel()
    {
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
        JPanel p = new JPanel(new BorderLayout());
        String[] facings = new String[] {"Facing To:", "A", "B", "C", "D", "E", "F"};
        facing = new JComboBox(facings);
        facing.addItemListener(this);
        buttonPanel.add(facing);
        addButton(buttonPanel, "View Info", 'V', ACTION_VIEW_INFO);
        revealInfoBtn = addButton(buttonPanel, "Reveal Info", 'R', ACTION_REVEAL_INFO);
        addButton(buttonPanel, "Configure", 'O', ACTION_CONFIGURE);
        facing.setFocusable(false);

        return buttonPanel;
    }

    public void updateChatStyles()
    {
        chat.copyStyles(gc.getGamePanel().getStyles());
    }

    /**
     * Reloads each slot from the board property "GameBoardPieceDlg:" + prop + index by splitting
     * the comma-joined ID list that processSetActionKey writes. For example, the key
     * "GameBoardPieceDlg:selectionGroup2" feeds slot 2, which F3 recalls.
     */
    protected void restoreSelectionGroups(String prop, Vector[] ids)
    {
        for(int i = 0; i < ids.length; ++i)
        {
            String select = (String)gc.getGameBoard().getProperty("GameBoardPieceDlg:" + prop + i);
            if(select == null)
            {
                ids[i] = null;
            }

            ids[i] = StringSplitter.splitString(select, ",");
        }
    }

    /**
     * Loads the four banks under the same names processSetActionKey writes, so a saved game brings
     * back its F-key groups.
     */
    protected void restoreSelectionGroups()
    {
        restoreSelectionGroups("selectionGroup", selectIds);
        restoreSelectionGroups("shiftSelectionGroup", shiftSelectIds);
        restoreSelectionGroups("altSelectionGroup", altSelectIds);
        restoreSelectionGroups("altShiftSelectionGroup", altShiftSelectIds);
    }

    protected void changeMovementButtons()
    {
        movementPanel.changeMovementButtons(useSmallButtons);
    }

    protected void addKeyStrokeBindingsToChat()
    {
    }

    /**
     * Binds a command to the chat panel with this panel as the action listener, so the command
     * arrives in actionPerformed.
     */
    protected void addKeyStrokeBindingToChat(String command, KeyStroke ks)
    {
        chat.addKeyStrokeBinding(this, command, ks);
    }

    /**
     * Bindings use WHEN_IN_FOCUSED_WINDOW, so they fire wherever focus is inside the window
     * holding comp, not only when comp itself has focus.
     */
    protected void addKeyStrokeBinding(JComponent comp, String command, KeyStroke ks)
    {
        comp.registerKeyboardAction(this, command, ks, JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    protected JButton addButton(JPanel panel, String name, char hotKey, String actionCommand)
    {
        return addButton(panel, name, hotKey, actionCommand, null);
    }

    /**
     * Wraps each button in its own BorderLayout panel so it fills the slot it is given. The button
     * is non-focusable, so clicking it leaves keyboard focus where it was. Null constraints add it
     * with the container's default placement.
     */
    protected JButton addButton(JPanel panel, String name, char hotKey, String actionCommand, Object constraints)
    {
        JPanel btnPanel = new JPanel(new BorderLayout());
        JButton btn = new JButton(name);
        btn.setMnemonic(hotKey);
        btn.setActionCommand(actionCommand);
        btn.addActionListener(this);
        btn.setMargin(new Insets(1,1,1,1));
        btn.setFocusable(false);
        btnPanel.add(btn, BorderLayout.CENTER);
        if(constraints == null)
        {
            panel.add(btnPanel);
        }
        else
            panel.add(btnPanel, constraints);
        return btn;
    }

    /**
     * Same as addButton, but it inserts at a child index of panel instead of appending.
     */
    protected JButton insertButton(JPanel panel, int at, String name, char hotKey, String actionCommand)
    {
        JPanel btnPanel = new JPanel(new BorderLayout());
        JButton btn = new JButton(name);
        btn.setMnemonic(hotKey);
        btn.setActionCommand(actionCommand);
        btn.addActionListener(this);
        btn.setMargin(new Insets(1,1,1,1));
        btn.setFocusable(false);
        btnPanel.add(btn, BorderLayout.CENTER);
        panel.add(btnPanel, at);
        return btn;
    }

    /**
     * Every table shares the sortOnClick header listener, so clicking a header in any tab re-sorts
     * all three.
     */
    protected MultiGamePieceEditableTable createTable(Vector pieces, String[] attribs, int[] columnWidths)
    {
        MultiGamePieceEditableTable table = 
            new MultiGamePieceEditableTable(gc, pieces, attribs, true, columnWidths);
        table.getTableHeader().addMouseListener(sortOnClick);
        return table;
    }

    /**
     * Each table goes in its own scroll pane, and the preferred viewport is set to the table's
     * current preferred size after the tab is added.
     */
    protected void addTab(String name, JTable table)
    {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        JScrollPane scroller = new JScrollPane(table);
        panel.add(scroller, BorderLayout.CENTER);
        tab.addTab(name, panel);
        table.setPreferredScrollableViewportSize(table.getPreferredSize());
    }

    /**
     * Returns the attribute rows selected in the visible tab, in selection order. It returns null
     * when no tab is selected or no row is, so a returned Vector is never empty.
     */
    protected Vector getSelectedPieces()
    {
        MultiGamePieceEditableTable table = getSelectedTable();
        if(table == null)
        {
            return null;
        }
        int rows[] = table.getSelectedRows();
        Vector vec = new Vector();
        if(rows == null || rows.length == 0)
        {
            return null;
        }

        for(int i = 0; i < rows.length; ++i)
        {
            GamePieceAttributes attribs = table.getGamePieces()[rows[i]];
            vec.addElement(attribs);
        }
        return vec;
    }

    /**
     * Like getSelectedPieces, but it resolves each row to its live GamePiece through the
     * controller and skips IDs the controller does not know. The list can therefore be empty while
     * still non-null.
     */
    protected List getSelectedGamePieces()
    {
        MultiGamePieceEditableTable table = getSelectedTable();
        if(table == null)
        {
            return null;
        }
        int rows[] = table.getSelectedRows();
        ArrayList vec = new ArrayList();
        if(rows == null || rows.length == 0)
        {
            return null;
        }

        for(int i = 0; i < rows.length; ++i)
        {
            GamePieceAttributes attribs = table.getGamePieces()[rows[i]];
            GamePiece gp = gc.getGamePiece(attribs.getID());
            if(gp != null)
                vec.add(gp);
        }
        return vec;
    }

    /**
     * Maps the selected tab index to its table using the index constants; -1 (no tab) and any
     * unexpected index give null.
     */
    protected MultiGamePieceEditableTable getSelectedTable()
    {
        int index = tab.getSelectedIndex();
        if(index < 0)
            return null;

        if(index == DISCARDED_INDEX)
        {
            return discarded;
        }
        else if(index == ON_BOARD_INDEX)
        {
            return onBoard;
        }
        else if(index == OFF_BOARD_INDEX)
        {
            return offBoard;
        }

        return null;
    }

    /**
     * Refreshes the row of an updated or changed piece in whichever table holds it now; other
     * event types and unknown IDs are ignored.
     */
    public void pieceEvent(PieceEvent pe)
    {
        if(PieceEvent.PIECE_UPDATE.equals(pe.getType()) || PieceEvent.PIECE_CHANGE.equals(pe.getType()))
        {
            GamePiece gp = gc.getGamePiece(pe.getId());
            if(gp == null)
                return;
            updatePiece(gp.getAttributeObject());
        }
    }

    /**
     * Added and re-added pieces are inserted through updateList. A removed piece is dropped from
     * all three tables and, when the event's old value is TRUE, put back through updateList so it
     * lands in the discarded tab. The selection messages mirror the board's selection into the
     * on-board table with updateSelection lowered, so valueChanged does not send the same
     * selection back.
     */
    public void boardEvent(BoardEvent e)
    {
        if("MsgBoardPcAdded".equals(e.getType()))
        {
            GamePieceAttributes attribs = (GamePieceAttributes)e.getObject();
            if(attribs != null)
            {
                updateList(attribs.getID());
            }
        } 
        else if("MsgBoardPcReAdded".equals(e.getType()))
        {
            GamePieceAttributes attribs = (GamePieceAttributes)e.getObject();
            if(attribs != null)
            {
                updateList(attribs.getID());
            }
        } 
        else if("MsgBoardPcRemoved".equals(e.getType()))
        {
            // The old value marks whether the removal was a discard; null counts as not discarded.
            Boolean isDiscarded = (Boolean)e.getOldValue();
            GamePieceAttributes attribs = (GamePieceAttributes)e.getObject();
            removePiece(attribs.getID());
            if(isDiscarded != null && isDiscarded.booleanValue())
                updateList(attribs.getID());
        }
        else if("MsgBoardAddPiecSelect".equals(e.getType()))
        {
            try {
                updateSelection = false;
                onBoard.selectPiece((String)e.getOldValue());
            } finally {
                updateSelection = true;
            }
        }
        else if("MsgBoardRemovePiecSelect".equals(e.getType()))
        {
            try {
                updateSelection = false;
                onBoard.unselectPiece((String)e.getOldValue());
            } finally {
                updateSelection = true;
            }
        }
        else if("MsgBoardClearPiecSelection".equals(e.getType()))
        {
            try {
                updateSelection = false;
                onBoard.clearSelection();
            } finally {
                updateSelection = true;
            }
        }
        else if("MsgBoardSetPiecSelection".equals(e.getType()))
        {
            try {
                updateSelection = false;
                onBoard.clearSelection();
                onBoard.selectPieces((Vector)e.getOldValue());
            } finally {
                updateSelection = true;
            }
        }
    }

    /**
     * Removes the ID from all three tables because the caller does not say which one holds it.
     */
    protected void removePiece(String id)
    {
        onBoard.removePiece(id);
        offBoard.removePiece(id);
        discarded.removePiece(id);
    }

    /**
     * Tests on board first, then off board, then discarded, and updates only the first matching
     * table; a piece in none of them is ignored.
     */
    protected void updatePiece(GamePieceAttributes gpa)
    {
        String id = gpa.getID();
        if(gc.isOnBoard(id)) {
            onBoard.updatePiece(gpa);
        }
        else if(gc.isOffBoard(id)) {
            offBoard.updatePiece(gpa);
        }
        else if(gc.isDiscarded(id)) {
            discarded.updatePiece(gpa);
        }
    }

    /**
     * Picks the list and table for the piece's current location, then reloads that whole table
     * from the controller only when the piece is not already in it, so repeated add events cause
     * no reload. A piece in no location leaves all tables untouched.
     */
    protected void updateList(String id)
    {
        Vector list = null;
        MultiGamePieceEditableTable table = null;
        if(gc == null)
            return;
        if(gc.isOnBoard(id))
        {
            list = GamePiece.getGamePieceAttributes(gc.getGamePieces(true));
            table = onBoard;
        }
        else if(gc.isOffBoard(id))
        {
            list = GamePiece.getGamePieceAttributes(gc.getOffBoardGamePieces(true));
            table = offBoard;
        }
        else if(gc.isDiscarded(id))
        {
            list = GamePiece.getGamePieceAttributes(gc.getDiscardedGamePieces(true));
            table = discarded;
        }
        if(table == null)
        {
            return;
        }

        if(table.findPiece(id) < 0) // Check if already in the list
            table.setPieceList(list, true);
    }

    /**
     * Reloads all three tables from the controller; used after a filter change or a restore.
     */
    protected void updateAllLists()
    {
        onBoard.setPieceList(GamePiece.getGamePieceAttributes(gc.getGamePieces(true)));
        offBoard.setPieceList(GamePiece.getGamePieceAttributes(gc.getOffBoardGamePieces(true)));
        discarded.setPieceList(GamePiece.getGamePieceAttributes(gc.getDiscardedGamePieces(true)));
    }

    /**
     * Applies a configuration to the live panel. Each optional part is added or removed only when
     * isDescendingFrom shows its presence differs from the flag, so repeated calls never add a
     * part twice. The mini map is registered with or removed from the board together with its
     * panel. Columns and sort order go to all three tables, and the window is revalidated at its
     * old size so layout changes do not resize it.
     */
    protected void setupControls(Configuration conf)
    {
        chat.showChatLog(conf.showChatLog);
        chat.showNickList(conf.showNickList);
        if(useSmallButtons != conf.useSmallMovementButtons)
        {
            useSmallButtons = conf.useSmallMovementButtons;
            changeMovementButtons();
        }

        if(useSmallButtons)
        {
            tab.setTitleAt(ON_BOARD_INDEX, SMALL_ON_BOARD);
            tab.setTitleAt(OFF_BOARD_INDEX, SMALL_OFF_BOARD);
            tab.setTitleAt(DISCARDED_INDEX, SMALL_DISCARDED);
        }
        else
        {
            tab.setTitleAt(ON_BOARD_INDEX, ON_BOARD);
            tab.setTitleAt(OFF_BOARD_INDEX, OFF_BOARD);
            tab.setTitleAt(DISCARDED_INDEX, DISCARDED);
        }
        
        if(conf.showActionBar)
        {
            if(!SwingUtilities.isDescendingFrom(actionBar, actionBarPanel))
            {
                actionBarPanel.add(actionBar, BorderLayout.NORTH);
            }
        }
        else
        {
            if(SwingUtilities.isDescendingFrom(actionBar, actionBarPanel))
            {
                actionBarPanel.remove(actionBar);
            }
        }

        if(conf.showMoveBtns)
        {
            if(!SwingUtilities.isDescendingFrom(movementPanel, moveMapPanel))
            {
                moveMapPanel.add(movementPanel, BorderLayout.NORTH);
            }
        }
        else
        {
            if(SwingUtilities.isDescendingFrom(movementPanel, moveMapPanel))
            {
                moveMapPanel.remove(movementPanel);
            }
        }

        if(conf.showMiniMap)
        {
            if(!SwingUtilities.isDescendingFrom(mapPanel, moveMapPanel))
            {
                moveMapPanel.add(mapPanel, BorderLayout.CENTER);
                gc.getGameBoard().addMiniMap(this);
            }
        }
        else
        {
            if(SwingUtilities.isDescendingFrom(mapPanel, moveMapPanel))
            {
                moveMapPanel.remove(mapPanel);
                gc.getGameBoard().removeMiniMap(this);
            }
        }

        if(conf.showChatArea)
        {
            split.setBottomComponent(chat);
        }
        else
        {
            split.setBottomComponent(null);
        }

        onBoard.setAttributes(conf.getColumnsArray());
        offBoard.setAttributes(conf.getColumnsArray());
        discarded.setAttributes(conf.getColumnsArray());
        onBoard.setSortedBy(conf.sortBy);
        offBoard.setSortedBy(conf.sortBy);
        discarded.setSortedBy(conf.sortBy);

        Window win = UIUtil.getFirstWindow(this);
        if(win != null)
        {
            // The size is captured before validate and set again after it, keeping the window at
            // the size the user had.
            Dimension dim = win.getSize();
            win.validate();
            win.setSize(dim);

            win.invalidate();
            win.repaint();
        }
    }

    /**
     * Moves each selected piece, through the controller, to the destination chosen in the Move To
     * combo. Pieces not owned locally are skipped with a message, and the rest still move; with
     * nothing selected nothing happens. If the combo shows its prompt, type stays 0 and is passed
     * as is.
     */
    protected void moveTo()
    {
        // Destination type: 1 = discarded, 2 = on board, 4 = off board
        int type = 0;
        String selected = (String)moveTo.getSelectedItem();
        if(DISCARDED.equals(selected))
            type = 1;
        else if(ON_BOARD.equals(selected))
            type = 2;
        else if(OFF_BOARD.equals(selected))
            type = 4;

        Vector pieces = getSelectedPieces();
        if(pieces == null || pieces.size() == 0)
        {
            return;
        }
        for(int i = 0; i < pieces.size(); ++i)
        {
            GamePieceAttributes attribs = (GamePieceAttributes)pieces.elementAt(i);
            if(!attribs.isLocal())
            {
                JOptionPane.showMessageDialog(this, "Sorry but only the owner can move the piece \"" + attribs.getLabel() + "\"");
                continue;
            }

            gc.movePieceTo(gc.getGamePiece(attribs.getID()), type);
            attribs = null;
        }
    }

    /**
     * Sets the facing of each selected piece that is a FacingGamePiece and owned locally. The
     * combo index minus one is the facing, so "A" at index 1 gives 0 and "F" gives 5. The prompt
     * index, no selection or no table do nothing, and pieces without facing are skipped silently.
     */
    protected void changeFacing()
    {
        MultiGamePieceEditableTable table = getSelectedTable();
        if(table == null)
        {
            return;
        }
        if(facing.getSelectedIndex() == 0)
            return;
        GamePieceAttributes attribs = null;
        Vector pieces = getSelectedPieces();
        if(pieces == null || pieces.size() == 0)
        {
            return;
        }
        for(int i = 0; i < pieces.size(); ++i)
        {
            attribs = (GamePieceAttributes)pieces.elementAt(i);
            if(attribs == null)
                continue;
            GamePiece gp = gc.getGamePiece(attribs.getID());
            if(gp == null)
                continue;

            if(!(gp instanceof FacingGamePiece))
                continue;
            // This local shadows the facing combo field, which is why the combo is read through
            // this.facing below.
            FacingGamePiece facing = (FacingGamePiece)gp;

            if(!gp.isLocalOwner())
            {
                JOptionPane.showMessageDialog(this, "Sorry but only the owner can move the piece \"" + gp.getLabel() + "\"");
                continue;
            }

            facing.setFacing(this.facing.getSelectedIndex() - 1);
        }
    }

    /**
     * A filter change pushes the selected filter to all three tables, reloads them and updates the
     * Edit Filter button. That branch does not check the state change, so it runs for both the
     * deselect and the select event of one change. Move To and facing act only on selection of a
     * non-prompt entry, then reset the combo to its prompt later on the event thread; the event
     * fired by that reset fails the index test.
     */
    public void itemStateChanged(ItemEvent e)
    {
        if(e.getSource() == filters)
        {
            onBoard.setFilter((Filter)filters.getSelectedItem());
            offBoard.setFilter((Filter)filters.getSelectedItem());
            discarded.setFilter((Filter)filters.getSelectedItem());
            updateAllLists();
            editFilterBtn.setEnabled( ((Filter)filters.getSelectedItem()).getName().equals(EDIT_FILTER_NAME) );
        }
        else if(e.getSource() == moveTo)
        {
            if(e.getStateChange() == ItemEvent.SELECTED && moveTo.getSelectedIndex() > 0)
            {
                moveTo();
                SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            moveTo.setSelectedIndex(0);
                        }
                    });
            }
        }
        else if(e.getStateChange() == ItemEvent.SELECTED && facing.getSelectedIndex() > 0)
        {
            changeFacing();
            SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        facing.setSelectedIndex(0);
                    }
                });
        }
    }

    /**
     * Sends the on-board table's selection to the board as live pieces, unless the change came
     * from the board or a group key while updateSelection was lowered.
     */
    public void valueChanged(ListSelectionEvent e)
    {
        if(!updateSelection)
            return;
        gc.getGameBoard().setSelectedGamePiece(getSelectedGamePieces());
    }

    /**
     * Dispatches on the action command string. Order matters where commands overlap:
     * "ACTION_MOVE_4" is caught by the goto branch before the general "ACTION_MOVE_" branch.
     * ACTION_MOVETO does not start with "ACTION_MOVE_", so it falls through to its own branch.
     */
    public void actionPerformed(ActionEvent ae)
    {
        if(ae.getActionCommand().equals(ACTION_GOTO_COMMAND))
        {
            gc.getGamePanel().getFrame().toFront();
            // The panel's bounds are stored in the board attributes before focus leaves for the
            // command line.
            gc.getGameBoard().getBoardAttributeObject().setPieceDlgBounds(getBounds());
            gc.getGameBoard().getGameFrame().getGamePanel().requestFocusForCommandLine();
        }
        else if(ae.getActionCommand().equals(ACTION_ADD))
        {
            gc.getGameBoard().addPiece(Util.getFirstFrame(this));
        }
        else if(ae.getActionCommand().equals(ACTION_EDIT_FILTER))
        {
            // Reopens the dialog with the previously accepted rule model when there is one. An
            // accepted filter is renamed to the edit name and applied to all tables, while a null
            // result leaves the current filter in place. The dialog is disposed either way.
            FilterConstructorDialog dialog = null;
            if(edittedFilterModel == null)
                dialog = new FilterConstructorDialog(Util.getFirstFrame(this), gc);
            else
                dialog = new FilterConstructorDialog(Util.getFirstFrame(this), gc, edittedFilterModel);
            dialog.pack();
            dialog.show();
            Filter editFilter = dialog.selectedFilter();

            if(editFilter != null)
            {
                edittedFilterModel = dialog.selectedModel();
                edittedFilter = editFilter;
                edittedFilter.setName(EDIT_FILTER_NAME);
                onBoard.setFilter(edittedFilter);
                offBoard.setFilter(edittedFilter);
                discarded.setFilter(edittedFilter);
                updateAllLists();
            }

            dialog.dispose();
        }
        else if(ae.getActionCommand().equals(ACTION_CLOSE))
        {
            UIUtil.getFirstWindow(this).hide();
        }
        else if(ae.getActionCommand().equals(ACTION_GOTO) || ae.getActionCommand().equals("ACTION_MOVE_4"))
        {
            // Only the first selected piece is used: the game frame and board get focus, then that
            // piece is made current.
            Vector pieces = getSelectedPieces();
            if(pieces == null || pieces.size() == 0)
            {
                return;
            }
            gc.getGamePanel().getFrame().requestFocus();
            gc.getGameBoard().requestFocus();
            gc.getGameBoard().setCurrentGamePiece(gc.getGamePiece(((GamePieceAttributes)pieces.elementAt(0)).getID()), true);
        }
        else if(ae.getActionCommand().equals(ACTION_CONFIGURE))
        {
            // The dialog edits conf in place. When it is accepted, the panel reapplies it, reloads
            // the three lists and writes each setting back to the board attributes so gameRestored
            // can read them again.
            ConfigPieceDlg dlg = new ConfigPieceDlg(Util.getFirstFrame(this), conf, gc);
            dlg.show();
            if(!dlg.wasCancelled())
            {
                setupControls(conf);
                onBoard.setPieceList(GamePiece.getGamePieceAttributes(gc.getGamePieces(true)), true);
                offBoard.setPieceList(GamePiece.getGamePieceAttributes(gc.getOffBoardGamePieces(true)), true);
                discarded.setPieceList(GamePiece.getGamePieceAttributes(gc.getDiscardedGamePieces(true)), true);
                gc.getGameBoard().getBoardAttributeObject().setMoveButtonsShown(conf.showMoveBtns);
                gc.getGameBoard().getBoardAttributeObject().setActionBarDlgShown(conf.showActionBar);
                gc.getGameBoard().getBoardAttributeObject().setChatAreaDlgShown(conf.showChatArea);
                gc.getGameBoard().getBoardAttributeObject().setMiniMapDlgShown(conf.showMiniMap);
                gc.getGameBoard().getBoardAttributeObject().setNickListShown(conf.showNickList);
                gc.getGameBoard().getBoardAttributeObject().setChatLogShown(conf.showChatLog);
                gc.getGameBoard().getBoardAttributeObject().setUseSmallButtons(conf.useSmallMovementButtons);
                gc.getGameBoard().getBoardAttributeObject().setColumns(conf.getColumnString());
                gc.getGameBoard().getBoardAttributeObject().setSortPieceListBy(conf.sortBy);
            }
        }
        else if(ae.getActionCommand().startsWith("ACTION_MOVE_") || 
                ae.getActionCommand().startsWith("ACTION_TAKE_BACK_MOVE"))
        {
            // Take-back commands use -1; other move commands carry their number after
            // "ACTION_MOVE_", so "ACTION_MOVE_7" gives 7. The number and the selected pieces go to
            // GameBoard.movePieces, and a suffix that is not a number throws
            // NumberFormatException.
            int val;
            if(ae.getActionCommand().startsWith("ACTION_TAKE_BACK_MOVE"))
            {
                val = -1;
            }
            else
            {
                val = Integer.valueOf(ae.getActionCommand().substring("ACTION_MOVE_".length()));
            }
            MultiGamePieceEditableTable table = getSelectedTable();
            if(table == null)
            {
                return;
            }
            GamePieceAttributes attribs = null;
            Vector pieces = getSelectedPieces();
            GameBoard.movePieces(gc, val, pieces);
        }
        else if(ae.getActionCommand().equals(ACTION_MOVETO))
        {
            moveTo();
        }
        else if(ae.getActionCommand().equals(ACTION_VIEW_INFO))
        {
            MultiGamePieceEditableTable table = getSelectedTable();
            if(table == null)
            {
                return;
            }
            // Creates one info dialog per selected row; rows whose attributes are null are
            // skipped.
            int[] rows = table.getSelectedRows();
            if(rows == null || rows.length == 0)
                return;
            GamePieceAttributes[] gpas = table.getGamePieces();
            for(int i = 0; i < rows.length; ++i)
            {
                GamePieceAttributes attribs = gpas[rows[i]];
                if(attribs != null)
                {
                    new SinglePieceAttributeDlg(Util.getFirstFrame(this), gc, 
                                                attribs, attribs.getInfoColumnsArray(), 
                                                attribs.getName() + " Info", 
                                                false);
                }
            }
        }
        else if(ae.getActionCommand().equals(ACTION_REVEAL_INFO))
        {
            MultiGamePieceEditableTable table = getSelectedTable();
            if(table == null)
            {
                return;
            }
            GamePieceAttributes attribs = null;
            int[] rows = table.getSelectedRows();
            if(rows == null || rows.length == 0)
                return;
            // Reveals each selected piece between lockParentComp and unlockParentComp; the finally
            // block unlocks even when a reveal throws.
            try {
                gc.getGameBoard().lockParentComp();
                GamePieceAttributes[] gpas = table.getGamePieces();
                for(int i = 0; i < rows.length; ++i)
                {
                    attribs = gpas[rows[i]];
                    if(attribs != null) {
                        GamePiece gp = gc.getGamePiece(attribs.getID());
                        if(gp != null) {
                            gp.revealInfo();
                        }
                    }
                }
            } finally {
                gc.getGameBoard().unlockParentComp();
            }
        }
        else if(ae.getActionCommand().equals(ACTION_REMOVE))
        {
            MultiGamePieceEditableTable table = getSelectedTable();
            if(table == null)
            {
                return;
            }
            GamePieceAttributes attribs = null;
            Vector pieces = getSelectedPieces();
            if(pieces == null || pieces.size() == 0)
                return;
            // Asks each selected piece to remove itself, passing this panel, inside the same lock
            // and unlock pair as reveal. This branch does not change the tables itself.
            try {
                gc.getGameBoard().lockParentComp();
                for(int i = 0; i < pieces.size(); ++i)
                {
                    attribs = (GamePieceAttributes)pieces.elementAt(i);
                    if(attribs != null)
                    {
                        GamePiece gp = gc.getGamePiece(attribs.getID());
                        if(gp != null)
                        {
                            gp.removePiece(this);
                        }
                    }
                }
            } finally {
                gc.getGameBoard().unlockParentComp();
            }
        }
        else if(ae.getActionCommand().startsWith(ACTION_TABLE_SET))
        {
           processSetActionKey(ACTION_TABLE_SET, ae.getActionCommand(), "selectionGroup", selectIds);
        }
        else if(ae.getActionCommand().startsWith(ACTION_TABLE))
        {
            processActionKey(ACTION_TABLE, ae.getActionCommand(), selectIds);
        }
        else if(ae.getActionCommand().startsWith(ACTION_SHIFT_TABLE_SET))
        {
           processSetActionKey(ACTION_SHIFT_TABLE_SET, ae.getActionCommand(), "shiftSelectionGroup", shiftSelectIds);
        }
        else if(ae.getActionCommand().startsWith(ACTION_SHIFT_TABLE))
        {
            processActionKey(ACTION_SHIFT_TABLE, ae.getActionCommand(), shiftSelectIds);
        }
        else if(ae.getActionCommand().startsWith(ACTION_ALT_TABLE_SET))
        {
           processSetActionKey(ACTION_ALT_TABLE_SET, ae.getActionCommand(), "altSelectionGroup", altSelectIds);
        }
        else if(ae.getActionCommand().startsWith(ACTION_ALT_TABLE))
        {
            processActionKey(ACTION_ALT_TABLE, ae.getActionCommand(), altSelectIds);
        }
        else if(ae.getActionCommand().startsWith(ACTION_ALT_SHIFT_TABLE_SET))
        {
           processSetActionKey(ACTION_ALT_SHIFT_TABLE_SET, ae.getActionCommand(), "altShiftSelectionGroup", altShiftSelectIds);
        }
        else if(ae.getActionCommand().startsWith(ACTION_ALT_SHIFT_TABLE))
        {
            processActionKey(ACTION_ALT_SHIFT_TABLE, ae.getActionCommand(), altShiftSelectIds);
        }
    }

    /**
     * Parses the slot index from the command suffix, so "ACTION_TABLE_F3" gives slot 3, which F4
     * triggers; a suffix that does not parse returns quietly. The visible tab's selection is
     * replaced by the stored IDs, and the board gets the same IDs. updateSelection is lowered
     * meanwhile so valueChanged does not send them a second time.
     */
    protected void processActionKey(String startsWith, String action, Vector[] ids)
    {
        int num;
        try
        {
            num = Integer.valueOf(action.substring(startsWith.length()));
        }
        catch(Throwable t)
        {
            return;
        }
        System.out.println("Read " + startsWith +": Pressed F" + num);
        MultiGamePieceEditableTable selectedTable = getSelectedTable();
        try {
            updateSelection = false;
            selectedTable.clearSelection();
            selectedTable.selectPieces(ids[num]);
            gc.getGameBoard().setSelectedGamePieceIds(ids[num]);
        } finally {
            updateSelection = true;
        }
    }

    /**
     * Stores the IDs of the selected rows in slot num and saves them as a comma-joined string. For
     * example, IDs "12" and "15" in slot 0 of selectionGroup become property
     * "GameBoardPieceDlg:selectionGroup0" with value "12,15". With no selection, the slot is set
     * to null and the property to an empty string.
     */
    protected void processSetActionKey(String startsWith, String action, String prop, Vector[] ids)
    {
        int num;
        try
        {
            num = Integer.valueOf(action.substring(startsWith.length()));
        }
        catch(Throwable t)
        {
            return;
        }
        System.out.println("Set " + startsWith+": Pressed F" + num);
        Vector pieces = getSelectedPieces();
        if(pieces == null || pieces.size() == 0)
        {
            ids[num] = null;
            gc.getGameBoard().setProperty("GameBoardPieceDlg:" + prop + num, "");
            return;
        }
        ids[num] = new Vector(pieces.size());
        GamePieceAttributes attribs;
        for(int i = 0; i < pieces.size(); ++i)
        {
            attribs = (GamePieceAttributes)pieces.elementAt(i);
            ids[num].addElement(attribs.getID());
            attribs = null;
        }

        gc.getGameBoard().setProperty("GameBoardPieceDlg:" + prop + num, StringSplitter.join(ids[num], ","));
    }

    /**
     * Mouse adapter that opens a piece's own popup menu when a single-click release is the popup
     * trigger over a row, with the point converted into the table's coordinates.
     */
    class PopupMenu extends MouseAdapter
    {
        MultiGamePieceEditableTable table;

        public PopupMenu(MultiGamePieceEditableTable table)
        {
            this.table = table;
        }

        public void mouseClicked(MouseEvent e)
        {
        }

        public void mouseReleased(MouseEvent e)
        {
            if(e.getClickCount() < 2 && e.isPopupTrigger())
            {
                int row = table.rowAtPoint(e.getPoint());
                GamePieceAttributes attribs = null;
                attribs = table.getGamePieces()[row];
                if(attribs != null)
                {
                    GamePiece gp = gc.getGamePiece(attribs.getID());
                    if(gp != null)
                    {
                        Point loc = SwingUtilities.convertPoint((Component)e.getSource(), e.getPoint(), table);
                        gp.popupMenu(table, loc.x, loc.y);
                    }
                }
            }
        }
    }
    
    /**
     * Registered in init and removed by the window listener once the host window has closed.
     */
    protected void addListeners()
    {
        gc.addPieceListener(this);
        gc.addBoardListener(this);
    }

    protected void removeListeners()
    {
        gc.removePieceListener(this);
        gc.removeBoardListener(this);
    }

    /**
     * Asks the table to capture its current widths first, so the returned array reflects any
     * resizing by the user; the table must be a ColumnWidthSaverTable or the cast fails.
     */
    protected int[] getColumnWidths(JTable table)
    {
        ((ColumnWidthSaverTable)table).saveWidths();
        return ((ColumnWidthSaverTable)table).getColumnWidths();
    }

    protected void setColumnWidths(JTable table, int[] widths)
    {
        ((ColumnWidthSaverTable)table).setColumnWidths(widths);
    }

    /**
     * Saves the host window's bounds and the column widths of all three tables into the board
     * attributes, which init and gameRestored read back.
     */
    protected void saveSettings()
    {
        gc.getGameBoard().getBoardAttributeObject().setPieceDlgBounds(UIUtil.getFirstWindow(this).getBounds());
        gc.getGameBoard().getBoardAttributeObject().setOnBoardWidths(getColumnWidths(onBoard));
        gc.getGameBoard().getBoardAttributeObject().setOffBoardWidths(getColumnWidths(offBoard));
        gc.getGameBoard().getBoardAttributeObject().setDiscardedWidths(getColumnWidths(discarded));
    }

    /**
     * Clears the board's message parent and saves settings, the same steps the window listener
     * takes on deactivation.
     */
    public void hideNotification()
    {
        gc.getGameBoard().setParentForMsgs(null);
        saveSettings();
    }

    /**
     * Mini map calls go to the MiniMapPanel, which setupControls registers with the board.
     */
    public Map getMap()
    {
        return mapPanel.getMap();
    }

    public void setBoardAsImage(boolean b)
    {
        mapPanel.setBoardAsImage(b);
    }

    /**
     * While the window is active, board messages are parented to wrapperPanel. Deactivation and
     * closing clear that parent and save settings, and only a completed close removes the event
     * listeners.
     */
    class CleanUpListener extends WindowAdapter
    {
        public void windowActivated(WindowEvent e)
        {
            gc.getGameBoard().setParentForMsgs(wrapperPanel);
        }

        public void windowDeactivated(WindowEvent e)
        {
            gc.getGameBoard().setParentForMsgs(null);
            saveSettings();
        }
            
        public void windowClosing(WindowEvent e)
        {
            gc.getGameBoard().setParentForMsgs(null);
            saveSettings();
        }

        public void windowClosed(WindowEvent e)
        {
            removeListeners();
        }
    }

    /**
     * Display settings of the panel. Columns are kept as one comma-joined string, so
     * {"Name","Hex"} is stored as "Name,Hex" and getColumnsArray splits it back; a column name
     * containing a comma would come back as two names.
     */
    public static class Configuration
    {
        public boolean showMiniMap = true;
        public boolean showMoveBtns = true;
        public boolean showActionBar = true;
        public boolean showChatArea = false;
        public boolean showNickList = false;
        public boolean showChatLog = false;
        public boolean useSmallMovementButtons = false;
        StringBuffer columns = new StringBuffer();
        public String sortBy;

        public Configuration(String[] cols)
        {
            setColumns(cols);
        }
        
        public Configuration(Vector cols)
        {
            setColumns(cols);
        }

        /**
         * Builds the column list from plugin column descriptions, keeping only each attribute
         * name.
         */
        public Configuration(List cols)
        {
            String[] columns = new String[cols.size()];
            for(int i = 0; i < cols.size(); ++i)
            {
                columns[i] = ((GamePlugin.ColumnDescription)cols.get(i)).getAttributeName();
            }
            setColumns(columns);
        }

        public void setColumns(String[] cols)
        {
            columns = new StringBuffer();
            for(int i = 0; i < cols.length; ++i)
            {
                if(i != 0)
                    columns.append(",");
                
                columns.append(cols[i]);
            }
        }

        public void setColumns(Vector cols)
        {
            columns = new StringBuffer();
            for(int i = 0; i < cols.size(); ++i)
            {
                if(i != 0)
                    columns.append(",");
                columns.append((String)cols.elementAt(i));
            }
        }

        /**
         * Takes an already comma-joined string as it is, the same form getColumnString returns.
         */
        public void setColumns(String cols)
        {
            columns = new StringBuffer(cols);
        }

        public String getColumnString()
        {
            return columns.toString();
        }

        /**
         * Splits the stored string afresh on each call, so callers get a new Vector every time.
         */
        public Vector getColumns()
        {
            return StringSplitter.splitStringBuffer(columns, ",");
        }

        public String[] getColumnsArray()
        {
            Vector vec = getColumns();
            String[] cols = new String[vec.size()];
            vec.copyInto(cols);
            return cols;
        }
    }

    /**
     * Uses the clicked header's view column index directly as an index into the configured
     * columns. That column becomes the sort key for all three tables and is stored in the board
     * attributes. A click outside any column gives -1 and is ignored.
     */
    class SortOnClick extends MouseAdapter
    {
        public void mouseClicked(MouseEvent e)
        {
            int col = ((JTableHeader)e.getSource()).columnAtPoint(e.getPoint());
            if(col<0)
                return;
            conf.sortBy = conf.getColumnsArray()[col];
            gc.getGameBoard().getBoardAttributeObject().setSortPieceListBy(conf.sortBy);
            onBoard.setSortedBy(conf.sortBy);
            offBoard.setSortedBy(conf.sortBy);
            discarded.setSortedBy(conf.sortBy);
        }
    }
}
