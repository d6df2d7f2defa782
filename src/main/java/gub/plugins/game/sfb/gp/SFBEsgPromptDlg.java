package gub.plugins.game.sfb.gp;

import gub.GameController;
import gub.gp.GamePiece;
import gub.gp.GamePiecePromptDlg;
import gub.plugins.game.sfb.SFBGameBoardAttributes;
import gub.plugins.game.sfb.SFBPlugin;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SFBEsgPromptDlg extends GamePiecePromptDlg
{
  JTextField    energy, radius;

  /**
   * Construct a dialog box for configuring a game piece
   *
   * @param frame     the parent window/frame
   * @param title     the title for the dialog
   * @param game      the game controller
   * @param gp        the game piece we will configure
   */
  public SFBEsgPromptDlg(Frame frame, String title,
                      GameController game,
                      GamePiece gp)
  {
    super(frame, title, game, gp);
  }

  // get GUI elements for configuring ESG's
  protected JComponent getAdditionalFields()
  {
    JPanel out = new JPanel();
    JPanel mm  = new JPanel();
    JPanel pp  = new JPanel();
    SFBEsgGamePiece pc = (SFBEsgGamePiece)gp;

    energy = new JTextField(4);
    radius = new JTextField(4);

    energy.setText(""+pc.getEnergy());
    radius.setText(""+pc.getRadius());

    out.setLayout(new BorderLayout());

    // we need to manually rearrange the out components so they fit in the dialog
    // in a decent manner
    mm.setLayout(new BoxLayout(mm, BoxLayout.X_AXIS));
    mm.add(new JLabel("Enter amout of energy : "));
    mm.add(energy);

    out.add(mm, BorderLayout.NORTH);

    // A fresh row panel is needed here: adding the first mm again would pull it out of the NORTH
    // slot of out.
    mm = new JPanel();
    mm.setLayout(new BoxLayout(mm, BoxLayout.X_AXIS));
    mm.add(new JLabel("Enter amout of radius : "));
    mm.add(radius);

    pp.setLayout(new BorderLayout());
    pp.add(mm, BorderLayout.NORTH);

    out.add(pp, BorderLayout.CENTER);

    return addSuperComponent(super.getAdditionalFields(), out);
  }

  // take new information from user and configure game piece
  public void handleOk(ActionEvent e)
  {
    SFBEsgGamePiece  pc = (SFBEsgGamePiece)gp;
    SFBPlugin        plugin = (SFBPlugin)game.getGamePlugin();
    int              value;
    
    // Each number is stored as soon as it parses. A bad value returns before super.handleOk and
    // before the impulse is touched.
    try
    {
      value = Integer.valueOf(energy.getText()).intValue();
      pc.setEnergy(value);
    }
    catch(Throwable f)
    {
      JOptionPane.showMessageDialog(this, "Please enter a number for the energy");
      return;
    }
    
    try
    {
      value = Integer.valueOf(radius.getText()).intValue();
      pc.setRadius(value);
    }
    catch(Throwable f)
    {
      JOptionPane.showMessageDialog(this, "Please enter a number for the radius");
      return;
    }

    // Reached only when both fields parse. Every accepted OK restamps the activation impulse with
    // the current turn impulse, replacing the earlier one.
    SFBGameBoardAttributes.TurnImpulse impulse =
      plugin.getCurrentTurnImpulse();
    
    pc.setImpulseActivated(impulse.toUserString());

    super.handleOk(e);
  }

}
