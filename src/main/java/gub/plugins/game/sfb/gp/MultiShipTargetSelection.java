/*
 * A launcher row selection that also records its game piece, so rows from several pieces can share
 * one table.
 */
package gub.plugins.game.sfb.gp;

public class MultiShipTargetSelection extends ShipTargetSelection
{
    SFBMovingGamePiece gp;

    public MultiShipTargetSelection(SFBMovingGamePiece gp, String desig)
    {
        super(desig);
        this.gp = gp;
    }

    public SFBMovingGamePiece getGamePiece()
    {
        return gp;
    }
}
