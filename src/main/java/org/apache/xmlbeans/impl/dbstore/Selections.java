package org.apache.xmlbeans.impl.dbstore;

import java.util.LinkedList;

final class Selections
{
	
	/** Inhalte/Eintraege der selections*/
	private LinkedList content;
	/** Anzeige, wo sich der Cursor innerhalb der Selections befindet; -1 vor der ersten.*/
	private int position;
	
	
	public Selections()
	{
		content = new LinkedList();
		position=-1;
	}
	
	protected void insertSelection(CursorPosition cp)
	{
		content.add(cp);
	}
	
	/**
	 * Abfrage, ob es in den nextselections etwas gibt.
	 *
	 */
	protected boolean hasNextSelection()
	{
		// A null entry ends the forward walk, even when later indexes still hold entries.
		if (this.position+1 < content.size() && content.get(this.position+1)!=null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Zur naechsten Position; Zugriff auf CursorPosition-Objekt
	 */
	protected CursorPosition getNextSelection()
	{
		// Position moves only when a next entry exists, so a failed call keeps the cursor in
		// place. Since position starts at -1 and is advanced before reading, the first call
		// reaches index 0.
		if (hasNextSelection())
		{
			//muss innerhalb von if sein
			position++;
			return (CursorPosition)content.get(position);
		}
		else
		{
		  return null;	
		}
	}
	
	protected CursorPosition jumpToSelection(int i)
	{
		// An out-of-range or null target returns null and leaves position unchanged.
		if (i < 0 || i >= content.size() || content.get(i)==null)
		{
			return null;
		}
		else
		{
		  position=i;
		  return (CursorPosition)content.get(i);
		}

	}
	
	/**
	 * Loeschen von entries fuer neue selections
	 *
	 */
	protected void clear()
	{
		position=-1;
		content.clear();
	}
	
	/**
	 * Ermittlung der Anzahl selections
	 */
	protected int count()
	{
		return this.content.size();
	}

}
