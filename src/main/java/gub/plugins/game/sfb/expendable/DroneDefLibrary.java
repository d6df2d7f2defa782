/*
 * Keeps an ordered list of named drone definitions and reads or writes it as a text file with one
 * name=definition line per entry. load clears the list and refills it by parsing each line with
 * DroneDefinition.processLine, while save writes each entry's createLine. The nested
 * DroneDefinition pairs a name with an ExpendableTypeDef and leaves that definition's text form to
 * that class.
 */
package gub.plugins.game.sfb.expendable;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import pd.pfranz.util.ReaderUtil;
import pd.pfranz.util.StringSplitter;

public class DroneDefLibrary
{
	Vector defs=new Vector();

	public void load(String filename, boolean asResource) throws FileNotFoundException, IOException
	{
		DataInputStream reader=null;
		if (!asResource)
		{
			reader=new DataInputStream( new FileInputStream(filename) );
		}
		else
		{
			InputStream input = ReaderUtil.getResourceStream(filename);
			if (input==null)
				throw new FileNotFoundException("DroneDefLibrary ("+filename+") - resource not found! ");
			reader = new DataInputStream(input);
		}
		
		// The list is cleared only after the source has opened, so a missing file or resource
		// leaves the previous definitions in place; an error while reading keeps the entries
		// parsed so far.
		defs.setSize(0);

		try
		{
			String line;
			while ( (line=reader.readLine())!=null)
			{
				// Blank lines and lines starting with # are skipped, which also drops the trailing
				// blank line that save writes and any empty line written for a definition without
				// a name.
				if (line.length()==0 || line.startsWith("#"))
					continue;

				DroneDefinition def;
				def= new DroneDefinition();

				def.processLine(line);
				defs.addElement(def);
			}
		}
		finally
		{
			reader.close();
		}
	}

	public void save(String filename) throws IOException
	{
		FileWriter writer=null;
		writer = new FileWriter(filename);
		try
		{
			for (int i=0; i<defs.size(); i++)
			{
				writer.write(
					((DroneDefinition)defs.elementAt(i)).createLine()
				);
				writer.write("\n");
			}
			writer.write("\n");
		}
		finally
		{
			writer.flush();
			writer.close();
		}
	}

	/**
	 * Returns the live list, so changes made through it act on the library directly.
	 */
	public Vector getDefinitions()
	{ return defs; }

	/** Returns the distinct type definitions used in this library */
	public Vector getPossibleTypeDefs()
	{
		Vector vec = new Vector();
		if (defs.size()==0)
			return vec;

		vec.addElement( ((DroneDefinition)defs.elementAt(0)).getExpendableTypeDef() );

		int j;
		// Keeps the first occurrence of each type definition in order, comparing with equals. When
		// the inner loop ends without a break, j equals vec.size() and the definition is new. For
		// entries whose type definitions are A, B, A, the result is A, B.
		for (int i=1; i<defs.size(); i++)
		{
			for (j=0; j<vec.size(); j++)
			{
				if ( vec.elementAt(j).
					equals(((DroneDefinition)defs.elementAt(i)).getExpendableTypeDef()))
				break;
			}
			if (j>=vec.size())
				vec.addElement( ((DroneDefinition)defs.elementAt(i)).getExpendableTypeDef() );
		}
		return vec;
	}

	public void addDefinition(DroneDefinition def)
	{
		if (def==null)
			return;
		defs.addElement(def);
	}

	public void addDefinition(String name, ExpendableTypeDef def)
		{ addDefinition(new DroneDefinition(name,def)); }

	public void removeDefinitionAt(int i)
		{ defs.removeElementAt(i); }

	/**
	 * DroneDefinition does not override equals, so this removes that same object, not an entry
	 * that merely looks alike.
	 */
	public void removeDefinition(DroneDefinition def)
		{ defs.removeElement(def); }

	public int getNumOfDefinitions()
		{ return defs.size(); }

	public DroneDefinition getDefinition(int i)
		{ return (DroneDefinition)defs.elementAt(i); }

	public static class DroneDefinition
	{
		String name;
		ExpendableTypeDef def;
		public DroneDefinition()
			{ }

		public DroneDefinition(String name, ExpendableTypeDef def)
		{
			setName(name);
			setExpendableTypeDef(def);
		}

		public void setName(String name)
			{ this.name=name; }

		public void setExpendableTypeDef(ExpendableTypeDef def)
			{ this.def=def; }

		public String getName()
			{ return name; }

		public ExpendableTypeDef getExpendableTypeDef()
			{ return def; }

		/** Builds a "name=definition" line */
		public String createLine()
		{
			if (name==null)
				return "";

			if (def==null)
				return name+"=";

			return name+"="+def.createLine();
		}

		public void processLine(String line)
		{
			// Only the first two parts are used: the first becomes the name and the second, when
			// present, is parsed into a new ExpendableTypeDef. A line without a second part still
			// gets an empty ExpendableTypeDef.
			Vector parts = StringSplitter.splitString(line,"=");

			if (parts.size()<1)
				return;

			setName((String)parts.elementAt(0));
			def=new ExpendableTypeDef();
			if (parts.size()<2)
				return;

			def.processLine((String)parts.elementAt(1));
		}
	}
}
