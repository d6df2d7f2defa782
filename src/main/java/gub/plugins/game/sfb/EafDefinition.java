package gub.plugins.game.sfb;

import gub.Util;
import gub.exceptions.LoadFailedException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Vector;

import pd.pfranz.util.StringSplitter;
import pd.sgbeal.file.DelimitedFile;
import pd.sgbeal.util.DelimitedLine;

/**
 * Information used to write an eaf file.
 */
public class EafDefinition implements Serializable
{
   /**
    * @see Serializable
    */
   static final long serialVersionUID = -547573477972989455L;

   /**
    * Template types numbered 0 to 6; setEafType and getEafType map each type to its template file.
    */
   public static final int STANDARD = 0;
   public static final int TOURNAMENT = STANDARD + 1;
   public static final int ANDROMEDAN = TOURNAMENT + 1;
   public static final int PF = ANDROMEDAN + 1;
   public static final int ORION_TWO_ENGINE = PF + 1;
   public static final int ORION_THREE_ENGINE = ORION_TWO_ENGINE + 1;
   public static final int MWP = ORION_THREE_ENGINE + 1;

   /** Default template that gets included into a eaf file. */
   String templateFilename = "ships/template.eaf";

   /** Pieces which are considered weapons. */
   Vector weaponLines = new Vector();

   /** Pieces which are not considered weapons. */
   Vector nonWeaponLines = new Vector();

   /**
    * Lines that do not require translation at the eaf level. (Usually handled
    * by the java interface).
    */
   Vector additionalLines = new Vector();

   /**
    * A load failure is only printed, and the object keeps its default lists and standard template.
    */
   public EafDefinition(String filename, String baseDir, boolean ttsResource)
   {
      try
      {
         loadDefinition(filename, baseDir, ttsResource);
      }
      catch (LoadFailedException e)
      {
         e.printStackTrace();
      }
   }

   public EafDefinition()
   {
   }

   /**
    * Reads only the lines prefixed "EAF=". All lists and the template are reset first, so a reload
    * replaces the previous contents instead of adding to them.
    */
   public void loadDefinition(String filename, String baseDir,
      boolean ttsResource) throws LoadFailedException
   {
      DelimitedFile file = new DelimitedFile(Util.getFullPath(baseDir,
         filename, ttsResource), ",", false, ttsResource);

      try
      {
         file.readFileLinePrefix("EAF=");
      }
      catch (FileNotFoundException e)
      {
         throw new LoadFailedException(filename, e);
      }

      Vector lines = file.getLines();
      String variable = null;

      boolean continuation = false;

      weaponLines = new Vector();
      nonWeaponLines = new Vector();
      additionalLines = new Vector();
      templateFilename = "ships/template.eaf";

      // Process each line.
      for (int i = 0; i < lines.size(); i++)
      {
         DelimitedLine dl = (DelimitedLine) lines.elementAt(i);
         String preLine = dl.getPreParsedLine();

         // The last !include wins, and it is not kept in additionalLines, so saving writes exactly
         // one include.
         if (preLine.startsWith("!include "))
         {
            templateFilename = preLine.substring("!include ".length()).trim();
            continue;
         }
         else if (preLine.startsWith("!set "))
         {
            preLine = preLine.substring("!set ".length()).trim();

            int index = preLine.indexOf("=");

            // Without "=", no new variable is set, and the line is handled under whatever variable
            // a previous continuation left.
            if (index >= 0)
            {
               variable = preLine.substring(0, index);
               preLine = preLine.substring(index + 1);
            }
         }

         if (preLine.endsWith("\\"))
         {
            continuation = true;
            preLine = preLine.substring(0, preLine.length() - 1);
         }
         else
            continuation = false;

         // Inside a !set block, the second comma field is the name. For example,
         // "Weapon1,PhaserA,E" adds "PhaserA". Lines with fewer than three fields are dropped, and
         // any variable other than "weapons" fills the non-weapon list.
         if (variable != null)
         {
            Vector parts = StringSplitter.splitString(preLine, ",");

            if (parts != null && parts.size() > 2)
            {
               if (variable.equals("weapons"))
                  addWeaponLine((String) parts.elementAt(1));
               else
                  addNonWeaponLine((String) parts.elementAt(1));
            }
         }
         else
            additionalLines.addElement(dl.getPreParsedLine());

         // A variable lasts only as long as lines keep ending in a backslash.
         if (!continuation)
            variable = null;
      }
   }

   /**
    * Save the eaf definition to the file output writer.
    * 
    * @param output the file output writer
    * @throws IOException if there is a problem with the writer
    */
   public void saveDefinition(PrintWriter output) throws IOException
   {
      // Writes the same layout that loadDefinition reads back. For example, two weapons give
      // "EAF=!set weapons=Weapon1,A,E\" followed by "EAF=Weapon2,B,E".
      if (weaponLines != null)
      {
         for (int i = 0; i < weaponLines.size(); i++)
         {
            output.print("EAF=");

            if (i == 0)
               output.print("!set weapons=");

            output.print("Weapon" + (i + 1) + ",");
            output.print((String) weaponLines.elementAt(i));
            output.print(",E");

            if (i + 1 == weaponLines.size())
               output.println("");
            else
               output.println("\\");
         }
      }

      if (nonWeaponLines != null)
      {
         for (int i = 0; i < nonWeaponLines.size(); i++)
         {
            output.print("EAF=");

            if (i == 0)
               output.print("!set nonweapons=");

            output.print("NonWeapon" + (i + 1) + ",");
            output.print((String) nonWeaponLines.elementAt(i));
            output.print(",E");

            if (i + 1 == nonWeaponLines.size())
               output.println("");
            else
               output.println("\\");
         }
      }

      if (additionalLines != null)
      {
         for (int i = 0; i < additionalLines.size(); i++)
            output.println("EAF=" + (String) additionalLines.elementAt(i));
      }

      // The include is written last, after all other lines.
      if (templateFilename != null)
         output.println("EAF=" + "!include " + templateFilename);
   }

   /**
    * Return a list of weapons.
    * 
    * @return the list of weapons.
    */
   public Vector getWeaponLines()
   {
      // Returns the live vector, so changes made by callers bypass the duplicate check in
      // addWeaponLine.
      return weaponLines;
   }

   /**
    * Add an entry to the weapon list.
    * 
    * @param name the name of the new weapon.
    */
   public void addWeaponLine(String name)
   {
      // Duplicates are ignored, so each name appears at most once and removeWeaponLine removes it
      // completely.
      if (!weaponLines.contains(name))
         weaponLines.addElement(name);
   }

   /**
    * Remove the entry to the weapon list.
    * 
    * @param name the name of the weapon to remove.
    */
   public void removeWeaponLine(String name)
   {
      weaponLines.removeElement(name);
   }

   /**
    * Return a list of non-weapons.
    * 
    * @return the list of non-weapons.
    */
   public Vector getNonWeaponLines()
   {
      return nonWeaponLines;
   }

   /**
    * Add an entry to the non-weapon list.
    * 
    * @param name the name of the new non-weapon.
    */
   public void addNonWeaponLine(String name)
   {
      if (!nonWeaponLines.contains(name))
         nonWeaponLines.addElement(name);
   }

   /**
    * Remove the entry to the non-weapon list.
    * 
    * @param name the name of the non-weapon to remove.
    */
   public void removeNonWeaponLine(String name)
   {
      nonWeaponLines.removeElement(name);
   }

   /**
    * Return the type of the eaf file.
    * 
    * @return the type of the eaf.
    */
   public int getEafType()
   {
      // Any template not listed here, including a null one, counts as STANDARD.
      if ("ships/andro.eaf".equals(templateFilename))
         return ANDROMEDAN;
      if ("ships/tourney.eaf".equals(templateFilename))
         return TOURNAMENT;
      if ("ships/pf.eaf".equals(templateFilename))
         return PF;
      if ("ships/orion2.eaf".equals(templateFilename))
         return ORION_TWO_ENGINE;
      if ("ships/orion3.eaf".equals(templateFilename))
         return ORION_THREE_ENGINE;
      if ("ships/mwp.eaf".equals(templateFilename))
         return MWP;

      return STANDARD;
   }

   /**
    * Set the type of the eaf file.
    * 
    * @param type the type of the eaf.
    */
   public void setEafType(int type)
   {
      switch (type)
      {
         case STANDARD:
            templateFilename = "ships/template.eaf";
            break;
         case TOURNAMENT:
            templateFilename = "ships/tourney.eaf";
            break;
         case ANDROMEDAN:
            templateFilename = "ships/andro.eaf";
            break;
         case PF:
            templateFilename = "ships/pf.eaf";
            break;
         case ORION_TWO_ENGINE:
            templateFilename = "ships/orion2.eaf";
            break;
         case ORION_THREE_ENGINE:
            templateFilename = "ships/orion3.eaf";
            break;
         case MWP:
            templateFilename = "ships/mwp.eaf";
            break;
         // Rejects any type outside STANDARD to MWP.
         default:
            throw new IllegalArgumentException("Eaf Type is invalid. Type = "
               + type);
      }
   }
}//end EafDefinition
