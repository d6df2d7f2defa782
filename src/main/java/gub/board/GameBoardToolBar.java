/*
 * Builds the strip of controls shown with a game board: a read-only field showing the mouse's
 * board location, a scaling combo box, width and height fields, and an image file selector. It
 * listens to the board's mouse motion and board events, so the location field follows the cursor.
 * The size fields and path are refreshed whenever a board finishes loading. Choosing a scaling
 * entry resizes the board from the typed width and height, then writes the board's real size back
 * into the fields.
 */
package gub.board;

import gub.GUBProperties;
import gub.event.BoardEvent;
import gub.event.BoardListener;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import pd.sgbeal.file.GenericFileFilter;
import pd.sgbeal.ui.ImageFilePreviewer;
import pd.sgbeal.ui.LabeledJTextField;
import pd.sgbeal.ui.PathSelector;
import pd.sgbeal.ui.PathSelectorListener;

public class GameBoardToolBar extends JPanel implements GUBProperties, PathSelectorListener, ItemListener,
		ActionListener, BoardListener
{
	JTextField jtfXYTracker;
	MouseMotionAdapter mouseMotionListener;

	GameBoard board;

	JComboBox choiceScaling;
	LabeledJTextField tfHeight;
	LabeledJTextField tfWidth;
	
	PathSelector pathSelector;

	static final String SCALE_NORMAL = "Normal";
	static final String SCALE_TILED = "Tiled";
	static final String SCALE_CENTERED= "Centered";
	static final String SCALE_STRETCHED= "Scaled to fit";

	static final String DEFAULT_HEIGHT = "800";
	static final String DEFAULT_WIDTH = "800";

	static final String ACTION_RESIZE = "ACTION_RESIZE";
	
	String[] straExtensions =
	{ "gif", "jpg", "jpeg" };

	GenericFileFilter filter = new GenericFileFilter( straExtensions,
			"Image Files" );

	public GameBoardToolBar(GameBoard theGB)
	{
		super( new BorderLayout() );
		// With a null board, only the BorderLayout is set: no controls are built and no listeners
		// are registered.
		if( theGB == null )
		{
			return;
		}
		board = theGB;
		mouseMotionListener = new MouseMotionAdapter()
		{
			public void mouseMoved( MouseEvent me )
			{
				// The text changes only while the field is visible; the pixel position is turned
				// into a board location by calcBoardLocation and then into text by
				// formatBoardLocation.
				if( jtfXYTracker.isVisible() )
				{
					jtfXYTracker.setText( board.formatBoardLocation( board
							.calcBoardLocation( me.getX(), me.getY() ) ) );
				}
				super.mouseMoved( me );
			}
		};
		board.addMouseMotionListener( mouseMotionListener );
		board.addBoardListener(this);

		// Buttons - Choices - callbacks
		jtfXYTracker = new JTextField( "X/Y Location" );
		jtfXYTracker.setEditable( false );
		jtfXYTracker.setToolTipText("X/Y Location of mouse over game board");
		
		// Middle
		JPanel pnlControls = new JPanel();

		pnlControls.setLayout( new BoxLayout( pnlControls, BoxLayout.X_AXIS ) );
		choiceScaling = new JComboBox();
		choiceScaling.setEditable( false );
		// Item order matters: itemStateChanged treats index 3, the SCALE_STRETCHED entry, as the
		// case that skips resizing.
		choiceScaling.addItem( this.SCALE_NORMAL );
		choiceScaling.addItem( this.SCALE_TILED );
		choiceScaling.addItem( this.SCALE_CENTERED );
		choiceScaling.addItem( this.SCALE_STRETCHED );
		choiceScaling.addItemListener( this );
		choiceScaling.setToolTipText("Layout of game board graphic");

		tfWidth = new LabeledJTextField("Wt:", DEFAULT_WIDTH);
		tfWidth.setResizeText(false);
		tfWidth.addActionListener( this );
		tfWidth.setActionCommand( this.ACTION_RESIZE );
		
		tfHeight = new LabeledJTextField("Ht:", DEFAULT_HEIGHT);
		tfHeight.setResizeText(false);
		tfHeight.addActionListener( this );
		tfHeight.setActionCommand( this.ACTION_RESIZE );
		
		pathSelector = new PathSelector( "File: ", 0 );
		pathSelector.setResizeText( false );
		pathSelector.setPathSelectorListener( this );
		pathSelector.setAccessory( new ImageFilePreviewer( pathSelector.getJFileChooser() ) );
		pathSelector.setFileFilter( filter );

		// Populate contents
		pnlControls.add( pathSelector );
		pnlControls.add( Box.createHorizontalGlue() );

		// Lay it out
		add( BorderLayout.CENTER, pnlControls );
		add( BorderLayout.EAST, jtfXYTracker );
	}
	public void pathSelectorUpdated(PathSelector ps) {
	}
	public void boardEvent( BoardEvent event) {
		// Only "MsgBoardLoaded" is handled: the fields take the loaded board's actual size, and
		// the event's new value is cast to String and shown as the path.
		if (event.getType().equals("MsgBoardLoaded")) {
			tfHeight.setText(board.getSize().height+"");
			tfWidth.setText(board.getSize().width+"");
			pathSelector.setPath( (String)event.getNewValue(), false);
		}
	}
	public void itemStateChanged( ItemEvent ie)
	{
		// For any entry except index 3 the board is resized to the typed numbers. Suppose the
		// width is "abc": parseInt throws, both fields are reset to "800", and then the lines
		// below overwrite them with the board's current size anyway.
		if (this.choiceScaling.getSelectedIndex() != 3) {
			try {
				board.setSize(
						Integer.parseInt(tfWidth.getText()), 
						Integer.parseInt(tfHeight.getText()));
				System.out.println("board.setSize is called");
			} catch( Exception fe) {
				tfHeight.setText(DEFAULT_HEIGHT);
				tfWidth.setText(DEFAULT_WIDTH);
			}
		}
		// The fields always end up holding the board's real size, whether or not setSize ran or
		// succeeded.
		tfWidth.setText(board.getSize().width+"");
		tfHeight.setText(board.getSize().height+"");

		board.repaint();
	}
	public void actionPerformed( ActionEvent ae) {
		if( ae.getActionCommand().equals(ACTION_RESIZE)) {
			// TODO implement
		}
	}
}
