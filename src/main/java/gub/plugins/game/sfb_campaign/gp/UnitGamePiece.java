/*
 * Represents a campaign unit on the map, keeping its campaign data in a UnitGamePieceAttributes
 * object that the one-line pass-through accessors near the end read and write. The attribute
 * constructor rewrites "Fed" prefixes in race, name, counter file and image pattern to
 * "Federation". Images load lazily: getCurrentImage calls loadBaseImage, which tries the image
 * cache, the library file, a fallback file, the plugin resources and then the default counter, and
 * registers the result under a pattern-derived name before the superclass takes over. The nested
 * menu adds info, SSD and fleet items and dispatches them by action command, checking local
 * ownership before most edits. getVisibleRange prefers per-unit values over the board's table.
 */
package gub.plugins.game.sfb_campaign.gp;

import gub.GUB;
import gub.GameController;
import gub.Util;
import gub.gp.CalcFacingGamePiece;
import gub.gp.FacingGamePiece;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePiecePopupMenu;
import gub.gp.GamePiecePromptDlg;
import gub.plugins.game.sfb.SSD;
import gub.plugins.game.sfb.SSDFrame;
import gub.plugins.game.sfb_campaign.ChangeStatusDlg;
import gub.plugins.game.sfb_campaign.ExpendableEntryDlg;
import gub.plugins.game.sfb_campaign.ManageFleets;
import gub.plugins.game.sfb_campaign.SFBCampaignGameBoard;
import gub.plugins.game.sfb_campaign.SFBCampaignGamePlugin;
import gub.plugins.game.sfb_campaign.ui.DlgVisibleTo;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import pd.pfranz.util.ExtensionFilter;
import pd.pfranz.util.StreamUtil;
import pd.sgbeal.ui.JFileSaver;

public class UnitGamePiece extends CalcFacingGamePiece
{
  //---------------------------------------------------------------------------
  //  Action Commands
  //---------------------------------------------------------------------------
  public static final String SET_PLAYER                   = "SET_PLAYER";
  /**
   * Each value equals its own name; the menu sets these as action commands, and actionPerformed
   * matches them with equals, so the menu item and its branch must use the same constant.
   */
  public static final String SET_CREW                     = "SET_CREW";
  public static final String SET_REFIT                    = "SET_REFIT";
  public static final String SET_EXPENDABLES              = "SET_EXPENDABLES";
  public static final String SET_MAX_SPEED                = "SET_MAX_SPEED";
  public static final String SET_FIGHTERS                 = "SET_FIGHTERS";
  public static final String SET_CONDITION                = "SET_CONDITION";
  public static final String CHANGE_VISIBLE_TO            = "CHANGE_VISIBLE_TO";
  public static final String SSD_ATTACH                   = "SSD_ATTACH";
  public static final String SSD_VIEW                     = "SSD_VIEW";
  public static final String SSD_EXPORT                   = "SSD_EXPORT";
  public static final String SSD_DETACH                   = "SSD_DETACH";
  public static final String ACTION_MANAGE_FLEET          = "ACTION_MANAGE_FLEET";

  static  UnitGamePieceMenu     menu             = null;

  /**
   * Hands name and label to the superclass; no attribute rewriting happens on this path.
   */
  public UnitGamePiece(String name, String lbl)
  {
    super(name,lbl);
  }

  /**
   * The casts below require attribs to be a UnitGamePieceAttributes, otherwise they throw
   * ClassCastException. Only an exact race of "Fed" is rewritten, so "Federation" or "FED" pass
   * through unchanged.
   */
  public UnitGamePiece(GamePieceAttributes attribs)
  {
    super(attribs);
    if ("Fed".equals(((UnitGamePieceAttributes)attribs).getRace()))
    {
      ((UnitGamePieceAttributes)attribs).setRace("Federation");
      
    }
    // incase it is a new SFB Moduel converted to SFF let's standardize
    // some of the names
    if (attribs.getName() != null && attribs.getName().startsWith("Fed "))
    {
      // Example: a name "Fed CA" becomes "Federation CA", while "Fedora" is skipped because the
      // test needs the trailing space.
      attribs.setName(Util.replaceString(attribs.getName(),"Fed ", "Federation "));
    }
    // incase it is a new SFB Moduel converted to SFF let's standardize
    // some of the names
    if (getCounterFile() != null && getCounterFile().startsWith("Fed/"))
    {
      // setCounterFile also resets the image pattern, so "Fed/CA.gif" gives a counter of
      // "Federation/CA.gif" and a pattern of "Federation/CA.gif#". The next test then fails
      // because "Federation/" does not start with "Fed/", so it only acts when the counter file
      // was null or had another prefix.
      setCounterFile(Util.replaceString(getCounterFile(),"Fed/", "Federation/"));
    }
    if (getImagePatternName() != null && getImagePatternName().startsWith("Fed/"))
    {
      setImagePatternName(Util.replaceString(getImagePatternName(),"Fed/", "Federation/"));
    }
        
  }

  public UnitGamePiece()
  {
    super();
    
  }
  
  //---------------------------------------------------------------------------
  //  Attribute Methods
  //---------------------------------------------------------------------------
  protected GamePieceAttributes createAttributes()
  {
    // The pass-through accessors cast attribs to UnitGamePieceAttributes on every call, so
    // attributes built here must stay of that type.
    return new UnitGamePieceAttributes(this);
  }
  //---------------------------------------------------------------------------
  //  Property Accessors
  //---------------------------------------------------------------------------
  /**
     Sets the counter file name that is used to represent the piece.
  */
  public void setCounterFile(String file)
  {
    // The pattern is the counter path plus "#": "Orion/CR.gif" gives "Orion/CR.gif#".
    // loadBaseImage cuts at that marker, and getCurrentImage swaps it for 'a'.
    attribs.setAttribute("counter_file", file);
    setImagePatternName(file + "#");
  }

  /**
     Returns the name of the counter file.
  */
  public String getCounterFile()
  {
    // Null until a counter file has been stored, which loadBaseImage handles by rebuilding it from
    // the image pattern.
    String tmp = (String) attribs.getAttribute("counter_file");
    return tmp;
  }
  //---------------------------------------------------------------------------
  //  Image Work
  //---------------------------------------------------------------------------
  
  /**
     Normally the UnitGamePiece is created at run time and we would easily have our
     plugin setService, however it is not the case when reading from a file.
     Therefore we have to wait until the first time we need the baseImage to look it up.
  */
  transient Image baseImage;
  /**
   * The result is cached in the transient baseImage, so a deserialized piece starts with null and
   * reloads on first use. Once any image, including the default, has been assigned, later calls
   * return at the first check.
   */
  protected void loadBaseImage()
  {
    // already loaded, we do not want to load the image each time       
    if (baseImage != null) return;
    // A null counter file is recovered from the image pattern, which the code then requires to be
    // non-null.
    String imageFilename = getCounterFile();
    if (imageFilename == null)
    {
      // because of the way we copy pieces we may have a scenario where we
      // are adding a piece whose picture is not found in a module
      // or at least found in our attributes
      // let's try to determine where the imageFilename is located by
      // the image pattern name
      imageFilename = getImagePatternName();
      if (imageFilename.indexOf("#") >= 0)
      {
        // Example: a pattern "Orion/CR.gif#" yields "Orion/CR.gif". setCounterFile then stores it
        // and rebuilds the same pattern.
        imageFilename = imageFilename.substring(0,imageFilename.indexOf("#"));
      }
      setCounterFile(imageFilename);
    }
    // special  Since this is a serialized object when a new image is loaded we may
    // encounter rehyrdation problem and no plugin
    // just assign to the default image.
    if (getGamePlugin() == null)
    {
      // Without a plugin, the library directory cannot be found, so the default counter is used
      // and kept. It stays in place because baseImage is now non-null.
      System.out.println("plugin is null");
      new Throwable().printStackTrace();
      baseImage = SFBCampaignGamePlugin.getDefaultCounterImage();
      setImagePatternName(imageFilename + "#");
      return;
    }
    // The counter file is resolved against the plugin's library directory to get the file checked
    // below.
    String dir = GUB.getLibraryDir(getGamePlugin().getPluginId());
    String path = Util.getFullPath(dir,imageFilename,false);
    File file = new File(path);
    // First lookup in image cache
    baseImage = getImageHolder().getImage(imageFilename);
    if (baseImage == null) 
    {
      if (file.exists())
      {
        try
        {
          // A load failure is only printed and leaves baseImage null, so the default counter
          // assigned at the end takes over.
          baseImage = Util.loadImage(path,false).getImage();
        }
        catch (Throwable tt)
        {
          tt.printStackTrace();
        }
      }
      else
      {
        System.err.println("Missing Counter : " + file.getPath());
        // right now let's try 1 more time with the default counter
        boolean found = false;
        // The fallback path is built from the text before the last '/'. index > 0 requires a slash
        // that is not the first character, otherwise this step is skipped.
        int index = path.lastIndexOf('/');
        if (index > 0)
        {
          String defaultPath = path.substring(0,index) + "DEFFAULT.gif";
          file = new File(defaultPath);
          if (file.exists())
          {
          try
          {
            baseImage = Util.loadImage(defaultPath,false).getImage();
            // found is set only after a successful load, so a failed fallback still moves on to
            // the resource lookup.
            found = true;
          }
          catch (Throwable tt)
          {
            tt.printStackTrace();
          }
          }
        }
        // we didn't find it in user library let's see in resource
        if (! found)
        {
          try
          {
            // Last lookup is inside the plugin's own directory as a resource. A missing file gets
            // a one-line message, and other errors get a stack trace.
            String resPath = Util.getFullPath(getGamePlugin().getPluginDir(),imageFilename,true);
            baseImage = Util.loadImage(resPath,true).getImage();
          }
          catch(FileNotFoundException ffnf)
          {
            System.err.println("UnitGamePiece File Not Found :" + ffnf);
          }
          catch (Throwable tt)
          {
            tt.printStackTrace();
          }
        }
      }
      // if we can't find the image lets return the default image
      if (baseImage == null) baseImage = SFBCampaignGamePlugin.getDefaultCounterImage();
    }
  }

  /**
     Instead of looking in the image cache for an image with the specified name
     we simply look up the image using the baseImage. TBD decide whether it is
     good idea to pound the cache every time.
  */
  protected Image getCurrentImage()
  {
    // Makes sure the base image exists and is in the image holder under the name the superclass
    // will look for, then delegates.
    loadBaseImage();
    if (baseImage != null)
    {
      // Example: pattern "Hydran/LN.gif#" becomes "Hydran/LN.gifa" before getImageFilename is
      // applied. The image is added only when that name is not yet available, so repeated paints
      // do not re-add it.
      String imageFilename = getImageFilename(getImagePatternName().replace('#','a'));
      if (!getImageHolder().isImageAvailable(imageFilename))
        getImageHolder().addImage(baseImage, imageFilename);
    }
    return super.getCurrentImage();
  }
  //---------------------------------------------------------------------------
  //  Popup Menus
  //---------------------------------------------------------------------------
  protected GamePiecePromptDlg getPromptDlg(Frame frame, GameController gc)
  {
    // Settings for a unit are edited through UnitGamePiecePromptDlg, titled "Unit Settings".
    return new UnitGamePiecePromptDlg(frame, "Unit Settings", gc, this);
  }
  //---------------------------------------------------------------------------
  //  Popup Menu / Option Commands
  //---------------------------------------------------------------------------

  protected GamePiecePopupMenu createPopupMenu()
  {
    // The local variable starts null, so a new UnitGamePieceMenu is built from this piece's
    // attributes on every call.
    GamePiecePopupMenu menu = null;

    if (menu == null)
      menu = new UnitGamePieceMenu(attribs);

    return menu;
  }
  //---------------------------------------------------------------------------
  //  Tool Tip Info
  //---------------------------------------------------------------------------

  public String getMultiPieceToolTipTextLine()
  {
    // we really only have a default
    try
    {
      // Covered pieces reveal nothing but this fixed text in the tooltip.
      if (isCovered())
      {
        return "Covered Piece";
      }

      StringBuffer buf = new StringBuffer();
      // The line uses HTML bold tags. Example: label "Alpha", name "CA", note "damaged" gives
      // "Alpha (<b>Type :</b> CA) <b>Note :</b> damaged", and an empty label gives "<b>Type :</b>
      // CA".
      if (getLabel() != null && getLabel().length() > 0)
      {
        buf.append(getLabel());
        buf.append(" (<b>Type :</b> ");
        buf.append(getName());
        buf.append(")");
      }
      else
      {
        buf.append("<b>Type :</b> ");
        buf.append(getName());
      }
      if (getNote() != null && getNote().length() > 0)
      {
        buf.append(" <b>Note :</b> ");
        buf.append(getNote());
      }

      return buf.toString();
    }
    catch (NullPointerException npe)
    {
      // if we don't have a type attribute the press on
      return getName();
    }
    catch (Throwable t)
    {
      // Any other failure is printed, and the method falls through to an empty string. A
      // NullPointerException above yields only the name.
      t.printStackTrace();
    }
    return "";
  }

  /**
     Shows the attached SSD if there is one, otherwise the piece info.
  */
  public void doubleClickAction()
  {
    // An attached but empty SSD counts as none, because detaching stores an empty SSD rather than
    // removing the attribute.
    SSD ssd = (SSD)getGamePiece().getAttribute("SSD");
    if (ssd != null && !ssd.isEmpty())
    {
      // Creating the frame is the whole action, and no reference to it is kept here.
      new SSDFrame(this,"SSD", "SSD for " + getLabel());
    }
    else
    {
      viewInfo();
    }
  }

  /**
   * Adds unit items to the inherited info menu and appends a fleet item and an SSD submenu to the
   * popup itself. This menu is the listener for every item it adds.
   */
  public static class UnitGamePieceMenu extends FacingGamePiece.FacingGamePieceMenu
  {
    public UnitGamePieceMenu(GamePieceAttributes attribs)
    {
      super(attribs);
      JMenuItem menuItem;
      // These eight items go into infoMenu in the order shown.
      menuItem = new JMenuItem("Change Visible To...");
      menuItem.setActionCommand(CHANGE_VISIBLE_TO);
      menuItem.addActionListener(this);
      infoMenu.add(menuItem);
      menuItem = new JMenuItem("Set Status/Condition...");
      menuItem.setActionCommand(SET_CONDITION);
      menuItem.addActionListener(this);
      infoMenu.add(menuItem);
      menuItem = new JMenuItem("Set Crew...");
      menuItem.setActionCommand(SET_CREW);
      menuItem.addActionListener(this);
      infoMenu.add(menuItem);
      menuItem = new JMenuItem("Set Refit...");
      menuItem.setActionCommand(SET_REFIT);
      menuItem.addActionListener(this);
      infoMenu.add(menuItem);
      menuItem = new JMenuItem("Set Fighters/PFs...");
      menuItem.setActionCommand(SET_FIGHTERS);
      menuItem.addActionListener(this);
      infoMenu.add(menuItem);
      menuItem = new JMenuItem("Set Max Speed...");
      menuItem.setActionCommand(SET_MAX_SPEED);
      menuItem.addActionListener(this);
      infoMenu.add(menuItem);
      menuItem = new JMenuItem("Set Player...");
      menuItem.setActionCommand(SET_PLAYER);
      menuItem.addActionListener(this);
      infoMenu.add(menuItem);
      menuItem = new JMenuItem("Examine/Modify Expendables...");
      menuItem.setActionCommand(SET_EXPENDABLES);
      menuItem.addActionListener(this);
      infoMenu.add(menuItem);

      JMenu ssdMenu = new JMenu("SSD");
      
      menuItem = new JMenuItem("Attach...");
      menuItem.setActionCommand(SSD_ATTACH);
      menuItem.addActionListener(this);
      ssdMenu.add(menuItem);
      
      menuItem = new JMenuItem("View...");
      menuItem.setActionCommand(SSD_VIEW);
      menuItem.addActionListener(this);
      ssdMenu.add(menuItem);

      menuItem = new JMenuItem("Export...");
      menuItem.setActionCommand(SSD_EXPORT);
      menuItem.addActionListener(this);
      ssdMenu.add(menuItem);
      
      menuItem = new JMenuItem("Detach...");
      menuItem.setActionCommand(SSD_DETACH);
      menuItem.addActionListener(this);
      ssdMenu.add(menuItem);
      
      
      // The fleet item and then the SSD submenu are added at the top level of the popup, below the
      // inherited entries.
      menuItem = new JMenuItem("Manage Fleet(s)...");
      menuItem.setActionCommand(ACTION_MANAGE_FLEET);
      menuItem.addActionListener(this);
      add(menuItem);
      
      add(ssdMenu);
    }

    /**
     * Dispatches by comparing the action command to each constant in turn, and anything unmatched
     * goes to the superclass. gp assumes the menu's piece is a UnitGamePiece.
     */
    public void actionPerformed(ActionEvent ae)
    {
      int result;
      UnitGamePiece gp = (UnitGamePiece)getGamePiece();
      
      if (ae.getActionCommand().equals(SSD_ATTACH))
      {
        // The open dialog starts in the working directory and filters on the "ssd" extension.
        JFileSaver jfs = new JFileSaver(".");
        jfs.setFileFilter(new ExtensionFilter("ssd", "SSD Export File"));
        // 1 means the dialog was cancelled
        if (jfs.showOpenDialog(Util.getFirstFrame((Component)getGamePiece().notifyParentComponent())) != 1)
        {
          // The file text from the saver is deserialized and cast to SSD. A null result shows an
          // error and leaves any current SSD in place.
          SSD ssd = (SSD)StreamUtil.streamStringToObject(jfs.getTextToSave());          
          if (ssd == null)
          {
            JOptionPane.showMessageDialog(getGamePiece(), "Problem reading the string", "Import Error", JOptionPane.ERROR_MESSAGE);
          }
          else
          {
            // A successful import replaces whatever SSD was attached before.
            getGamePiece().setAttribute("SSD",ssd);
          }
        }
      }        
      else
      if (ae.getActionCommand().equals(CHANGE_VISIBLE_TO))
      {
        
        // show a dlg that allows you to choose who can see this piece.
        DlgVisibleTo dlg = new DlgVisibleTo(Util.getFirstFrame(getGamePiece()),getGamePiece().getVisibleTo());
        // The dialog is seeded with the current visibility list, and its choice is applied only
        // when not cancelled.
        if (!dlg.wasCancelled())
        {
          getGamePiece().setVisibleTo(dlg.getActionList());            
        }
      }
      else
      if (ae.getActionCommand().equals(SSD_VIEW))
      {
        // Uses the same absent-or-empty test as doubleClickAction, and both cases just show a
        // message.
        SSD ssd = (SSD)getGamePiece().getAttribute("SSD");
        if (ssd == null || ssd.isEmpty())
        {
          JOptionPane.showMessageDialog(getGamePiece().notifyParentComponent(),
                                        "Sorry there is no SSD attached to this piece",
                                        "View SSD",
                                        JOptionPane.INFORMATION_MESSAGE);
          return;
        }
        new SSDFrame(getGamePiece(),"SSD", "SSD for " + getGamePiece().getLabel());
      }        
      else
      if (ae.getActionCommand().equals(SSD_EXPORT))
      {
        SSD ssd = (SSD)getGamePiece().getAttribute("SSD");
        if (ssd == null || ssd.isEmpty())
        {
          JOptionPane.showMessageDialog(getGamePiece().notifyParentComponent(),
                                        "Sorry there is no SSD attached to this piece",
                                        "View SSD",
                                        JOptionPane.INFORMATION_MESSAGE);
          return;
        }
        JFileSaver jfs = new JFileSaver(".");
        // The SSD is converted to text with Util.exportString and written through the save dialog,
        // using the "ssd" extension that the attach filter looks for.
        jfs.setTextToSave(Util.exportString(ssd));
        jfs.setFileFilter(new ExtensionFilter("ssd", "SSD Export File"));
        jfs.setExtension("ssd");
        jfs.showSaveDialog(Util.getFirstFrame(this));
      }        
      else
      if (ae.getActionCommand().equals(SSD_DETACH))
      {
        // Detaching needs an OK. Any other answer, including closing the dialog, leaves the SSD
        // alone.
        result = JOptionPane.showConfirmDialog(this,"Are you sure you want to remove the SSD?", "Confirm SSD Removal", JOptionPane.OK_CANCEL_OPTION);
        if (result == JOptionPane.OK_OPTION)
        {
          // Storing an empty SSD instead of null keeps later casts and isEmpty checks working.
          getGamePiece().setAttribute("SSD",new SSD());
        }
      }        
      else
      if (ae.getActionCommand().equals(SET_MAX_SPEED))
      { 
        // Each edit command below first checks isLocalOwner. Non-owners get a message and nothing
        // changes.
        if (!gp.isLocalOwner())
        {
          JOptionPane.showMessageDialog(getGamePiece().notifyParentComponent(),
                                        "Sorry but only the owner can change the refit of this piece");
          return;
        }
        // The prompt is prefilled with the current speed as text. Cancelling returns null, which
        // skips the update.
        String result2 = (String)JOptionPane.showInputDialog(getGamePiece().notifyParentComponent(),
                                                          "Enter Max Speed:",
                                                          "Set Max Speed",
                                                          JOptionPane.WARNING_MESSAGE,
                                                          null,
                                                          null,
                                                          gp.getMaxSpeed()+""
                                                          );
        if (result2 != null)
        {
          try
          {
            // "12" sets 12. Non-numeric input such as "fast", an empty string or " 12" throws
            // NumberFormatException, which is swallowed, leaving the speed unchanged.
            gp.setMaxSpeed(Integer.valueOf(result2).intValue());
          }
          catch(Throwable  t)
          {
          }
        }        
      }
      else
      if (ae.getActionCommand().equals(SET_FIGHTERS))
      { 
        if (!gp.isLocalOwner())
        {
          JOptionPane.showMessageDialog(getGamePiece().notifyParentComponent(),
                                        "Sorry but only the owner can change the refit of this piece");
          return;
        }
        String result2 = (String)JOptionPane.showInputDialog(getGamePiece().notifyParentComponent(),
                                                          "Enter Fighters/PFs:",
                                                          "Set Fighters/PFs",
                                                          JOptionPane.WARNING_MESSAGE,
                                                          null,
                                                          null,
                                                          gp.getFightersPFs()
                                                          );
        if (result2 != null)
        {
          // Fighters/PFs are stored as free text with no parsing or validation.
          gp.setFightersPFs(result2);
        }        
      }
      else
      if (ae.getActionCommand().equals(SET_CREW))
      { 
        if (!gp.isLocalOwner())
        {
          JOptionPane.showMessageDialog(getGamePiece().notifyParentComponent(),
                                        "Sorry but only the owner can change the status/condition of this piece");
          return;
        }
        String result2 = (String)JOptionPane.showInputDialog(getGamePiece().notifyParentComponent(),
                                                          "Enter Crew:",
                                                          "Set Crew",
                                                          JOptionPane.WARNING_MESSAGE,
                                                          null,
                                                          null,
                                                          gp.getCrew()
                                                          );
        if (result2 != null)
        {
          // Crew is stored as the entered text. An empty entry is stored as an empty string, not
          // ignored.
          gp.setCrew(result2);
        }        
      }
      else
      if (ae.getActionCommand().equals(SET_CONDITION))
      { 
        if (!gp.isLocalOwner())
        {
          JOptionPane.showMessageDialog(getGamePiece().notifyParentComponent(),
                                        "Sorry but only the owner can change the status/condition of this piece");
          return;
        }
        // The dialog gets the owner frame and the piece, and any status or condition change is
        // left to it.
        new ChangeStatusDlg(getGamePiece().notifyFrame(),"Change Status/Condition", (UnitGamePiece)getGamePiece());
      }
      else
      if (ae.getActionCommand().equals(SET_REFIT))
      { 
        if (!gp.isLocalOwner())
        {
          JOptionPane.showMessageDialog(getGamePiece().notifyParentComponent(),
                                        "Sorry but only the owner can change the refit of this piece");
          return;
        }
        String result2 = (String)JOptionPane.showInputDialog(getGamePiece().notifyParentComponent(),
                                                          "Enter Refit:",
                                                          "Set Refit Info",
                                                          JOptionPane.WARNING_MESSAGE,
                                                          null,
                                                          null,
                                                          gp.getRefit()
                                                          );
        if (result2 != null)
        {
          // Refit text is stored as entered, with the current value offered as the default.
          gp.setRefit(result2);
        }        
      }
      else
      if (ae.getActionCommand().equals(SET_PLAYER))
      { 
        if (!gp.isLocalOwner())
        {
          JOptionPane.showMessageDialog(getGamePiece().notifyParentComponent(),
                                        "Sorry but only the owner can change the player of this piece");
          return;
        }
        String result2 = (String)JOptionPane.showInputDialog(getGamePiece().notifyParentComponent(),
                                                          "Enter Player",
                                                          "Set Player",
                                                          JOptionPane.WARNING_MESSAGE,
                                                          null,
                                                          null,
                                                          gp.getPlayer()
                                                          );
        if (result2 != null)
        {
          // The player value is free text prefilled with the current player.
          gp.setPlayer(result2);
        }        
      }
      else
      if (ae.getActionCommand().equals(SET_EXPENDABLES))
      { 
        if (!gp.isLocalOwner())
        {
          JOptionPane.showMessageDialog(getGamePiece().notifyParentComponent(),
                                        "Sorry but only the owner can change the expendables of this piece");
          return;
        }
        // Expendables are edited through ExpendableEntryDlg, which receives this piece directly.
        new ExpendableEntryDlg(getGamePiece().notifyFrame(), "Manage Expendables", (UnitGamePiece)getGamePiece());
      }
      else
      if (ae.getActionCommand().equals(ACTION_MANAGE_FLEET))
      {
        // all pieces sharing this piece's board location
        Vector vec = gp.getGameController().findGamePieceExistsByAttribute("boardLocation",
                                                                          gp.getBoardLocation(),
                                                                          2);
        // copyInto needs every found element to be a UnitGamePiece, otherwise it throws
        // ArrayStoreException.
        UnitGamePiece[] pieces = new UnitGamePiece[vec.size()];
        vec.copyInto(pieces);
        // The dialog gets every piece at this location, including the clicked one, plus the
        // controller.
        ManageFleets dlg = new ManageFleets(getGamePiece().notifyFrame(), pieces, gp.getGameController());
        dlg.show();
      }
      else
      {
        // Inherited commands, such as the facing entries from the superclass menu, are handled
        // there.
        super.actionPerformed(ae);
      }
    }
  }
    
  //---------------------------------------------------------------------------
  //  Pass-Through
  //---------------------------------------------------------------------------
  public Vector getExpendables() { return ((UnitGamePieceAttributes) attribs).getExpendables(); }
  /**
   * Each accessor in this group casts attribs to UnitGamePieceAttributes and forwards the call, so
   * this piece holds no copies of these values.
   */
  public void setExpendables(Vector val) { ((UnitGamePieceAttributes) attribs).setExpendables(val); }
  public void fireExpendablesChange() { ((UnitGamePieceAttributes) attribs).fireExpendablesChange(); }
  public void setFightersPFs(String val) { ((UnitGamePieceAttributes) attribs).setFightersPFs(val); }
  public String getFightersPFs() { return ((UnitGamePieceAttributes) attribs).getFightersPFs(); }
  public void setRefit(String val) { ((UnitGamePieceAttributes) attribs).setRefit(val); }
  public String getRefit() { return ((UnitGamePieceAttributes) attribs).getRefit(); }
  public void setPlayer(String val) { ((UnitGamePieceAttributes) attribs).setPlayer(val); }
  public String getPlayer() { return ((UnitGamePieceAttributes) attribs).getPlayer(); }
  public void setRace(String val) { ((UnitGamePieceAttributes) attribs).setRace(val); }
  public String getRace() { return ((UnitGamePieceAttributes) attribs).getRace(); }
  public void setCrew(String val) { ((UnitGamePieceAttributes) attribs).setCrew(val); }
  public String getCrew() { return ((UnitGamePieceAttributes) attribs).getCrew(); }
  public void setUnitType(String val) { ((UnitGamePieceAttributes) attribs).setUnitType(val); }
  public String getUnitType() { return ((UnitGamePieceAttributes) attribs).getUnitType(); }
  public int getMaxSpeed() { return ((UnitGamePieceAttributes) attribs).getMaxSpeed(); }
  public void setMaxSpeed(int val) { ((UnitGamePieceAttributes) attribs).setMaxSpeed(val); }
  /**
   * One entry per range number. Integer.MIN_VALUE in an entry means that getVisibleRange should
   * consult the board's table instead.
   */
  public int[] getVisibility() { return ((UnitGamePieceAttributes) attribs).getVisibility(); }
  public void setVisibility(int[] val) { ((UnitGamePieceAttributes) attribs).setVisibility(val); }
  public int getBPV() { return ((UnitGamePieceAttributes) attribs).getBPV(); }
  public void setBPV(int val) { ((UnitGamePieceAttributes) attribs).setBPV(val); }
  public int getEPV() { return ((UnitGamePieceAttributes) attribs).getEPV(); }
  public void setEPV(int val) { ((UnitGamePieceAttributes) attribs).setEPV(val); }
  public void setStatus(String val) { ((UnitGamePieceAttributes) attribs).setStatus(val); }
  public String getStatus() { return ((UnitGamePieceAttributes) attribs).getStatus(); }
  public void setCondition(int val) { ((UnitGamePieceAttributes) attribs).setCondition(val); }
  public int getCondition() { return ((UnitGamePieceAttributes) attribs).getCondition(); }
    
  /**
     Returns the visibility range of this ship.
  */
  public int getVisibleRange(int rangeNum)
  {
    // we can either get it from the unit or if that fails look in the table

    int[] vis = getVisibility();
    // Example: with vis = {5, MIN_VALUE}, range 0 gives 5, while ranges 1 and 2 go to the table. A
    // negative rangeNum with a non-null array throws ArrayIndexOutOfBoundsException.
    if (vis == null || rangeNum >= vis.length || vis[rangeNum] == Integer.MIN_VALUE)
    {
      // The fallback requires the board to be an SFBCampaignGameBoard and looks up the value by
      // this unit's race, unit type and range number.
      return ((SFBCampaignGameBoard)getGameBoard()).getVisibilityForShipType(getRace(), getUnitType(), rangeNum);
    }
    return vis[rangeNum];
  }
}
