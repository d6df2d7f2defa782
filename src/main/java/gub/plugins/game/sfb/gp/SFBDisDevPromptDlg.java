package gub.plugins.game.sfb.gp;

import gub.GameController;
import gub.gp.GamePiece;
import gub.gp.GamePiecePromptDlg;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Settings dialog for SFBDisDevGamePiece. gp must be one, or the casts below fail.
 */
public class SFBDisDevPromptDlg extends GamePiecePromptDlg
{
  JTextField    hex;

  /**
   * Construct a dialog box for configuring a game piece
   *
   * @param frame     the parent window/frame
   * @param title     the title for the dialog
   * @param game      the game controller
   * @param gp        the game piece we will configure
   */
  public SFBDisDevPromptDlg(Frame frame, String title,
                            GameController game,
                            GamePiece gp)
  {
    super(frame, title, game, gp);
  }

  // get GUI elements for configuring displacement devices
  protected JComponent getAdditionalFields()
  {
    JPanel out = new JPanel();
    JPanel dd  = new JPanel();
    SFBDisDevGamePiece pc = (SFBDisDevGamePiece)gp;

    // Four columns sets only the preferred width; longer text is still accepted.
    hex = new JTextField(4);
    hex.setText(pc.getDisplacementHex());

    out.setLayout(new BorderLayout());

    // hex list
    dd.setLayout(new BoxLayout(dd, BoxLayout.X_AXIS));
    dd.add(new JLabel("Enter location to displace to : "));
    dd.add(hex);

    out.add(dd, BorderLayout.NORTH);

    return addSuperComponent(super.getAdditionalFields(), out);
  }

  // take new information from user and configure game piece
  public void handleOk(ActionEvent e)
  {
    SFBDisDevGamePiece pc = (SFBDisDevGamePiece)gp;

    // The text is stored verbatim, even when empty. It is set before super.handleOk so the base
    // handling already sees the new value.
    pc.setDisplacementHex(hex.getText());
    super.handleOk(e);
  }

}
