/*
 * Shows the pieces that are off the board in a scrollable GamePieceTable, with a "Move on to
 * Board" button beneath it. Adding, removing and reading pieces are passed on to the table. When
 * the button is pressed, the selected row's piece is handed to the game controller to be put back
 * on the board.
 */
package gub.board;

import gub.GameController;
import gub.gp.GamePiece;
import gub.gp.GamePieceListManager;
import gub.gp.GamePieceTable;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import pd.pfranz.map.BoardLocation;

/**
 * This panel holds the pieces that are currently off board.
 */
public class OffBoardPanel extends JPanel implements
	ActionListener,
	GamePieceListManager {
	public static final String ACTION_MOVE_TO_BOARD = "ACTION_MOVE_TO_BOARD";
	GameController gc;

	GamePieceTable offBoardPieces;


	/**
	 * Constructor
	 * 
	 * @param lst the off board pieces
	 * @param ugs the game controller
	 */
	public OffBoardPanel( Vector lst, GameController ugs )
	{
        this.gc = ugs;
		// init receives the controller directly as well, to build the table.
		init(lst, ugs);
	}

	protected void init(Vector lst, GameController ugs) {
		offBoardPieces = GamePieceTable.createTable( ugs, lst, 
		        "Off Board Pieces");

		JButton btn = new JButton( "Move on to Board" );
		btn.setMnemonic( 'M' );
		btn.setActionCommand( ACTION_MOVE_TO_BOARD );
		btn.addActionListener( this );
		
		setLayout( new BorderLayout() );
		add( new JScrollPane( offBoardPieces ), BorderLayout.CENTER );

		add( btn, BorderLayout.SOUTH );
		// The viewport asks for the table's whole preferred size, based on the rows present when
		// the panel is built.
		offBoardPieces.setPreferredScrollableViewportSize( offBoardPieces
				.getPreferredSize() );
	}

	public void addPiece( GamePiece p )
	{
		offBoardPieces.addPiece( p );
	}
	public void removePiece( GamePiece gp) {
		offBoardPieces.removePiece(gp);
	}
	public GamePiece getPiece( int i)
	{
		return offBoardPieces.getPiece( i );
	}
	public int getNumOfPieces()
	{
		return offBoardPieces.getNumOfPieces();
	}
	public void actionPerformed( ActionEvent ae)
	{
		if( ae.getActionCommand().equals( ACTION_MOVE_TO_BOARD)) {
			// place the selected piece on the game board
			
			int row =offBoardPieces.getSelectedRow();
			// getSelectedRow returns -1 when nothing is selected, so the user is prompted and
			// nothing moves.
			if( row < 0) {
				JOptionPane.showMessageDialog(this, 
						"Please select a piece to move from the off board pieces.");
				return;
			}
			
			GamePiece gp = offBoardPieces.getPiece( row );
			// The piece is first removed through the controller, its location is set to (-1, -1),
			// and only then is it added again, so addPieceToBoard sees the new location.
			gc.removePieceFromBoard(gp);
			gp.setBoardLocation(new BoardLocation(-1, -1));
			gc.addPieceToBoard(gp);
		}
	}

}
