package org.apache.xmlbeans.impl.observer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.apache.xmlbeans.BeansObservable;
import org.apache.xmlbeans.BeansObserver;
import org.apache.xmlbeans.XmlObject;

/**
 * This base class provides a simple implementation of the
 * {@link BeansObservable} interface. If {@link #notifyObservers()}
 * gets called all {@link BeansObserver} objects will be informed about an update.
 * Errors coming from an observer's update method are logged and the remaining
 * observers are still notified.
 * 
 */
abstract public class BeansObservableImpl implements BeansObservable
{
	private static Logger log = Logger.getLogger(BeansObservableImpl.class);

	private boolean changedVal = false;

	private Collection obsCol = null;
	
	/**
	 * The first observer is kept apart so the common single-observer case needs no collection.
	 */
	private Object firstObserver = null;

	/**
	 * Adds an {@link BeansObserver} implemented listener to this object
	 * 
	 * @param o the observer to add
	 */
	synchronized public void addObserver(BeansObserver o)
	{
		if (o == null)
			throw new NullPointerException();
		
		if (this.firstObserver == null)
		{
			this.firstObserver = o;
		}
		else
		{
			// Duplicates are checked with equals against both places, so an observer is held at
			// most once.
			if (this.firstObserver.equals(o))
				return;
	
			if (obsCol == null)
				obsCol = new ArrayList(1);
	
			if (!obsCol.contains(o))
				obsCol.add(o);
		}
	}

	/**
	 * Returns a new set, so callers can change it without touching this object.
	 */
	synchronized public Collection getObservers()
	{
		Collection c = new HashSet();
		
		if (firstObserver != null)
			c.add(firstObserver);
		
		if (obsCol != null)
			c.addAll(obsCol);
		
		return c;
	}
	
	/**
	 * Copies this object's observers onto another one; they stay registered here too.
	 */
	synchronized public void shareObservers(BeansObservable observable)
	{
		if (firstObserver == null)
			return;
		
		observable.addObserver((BeansObserver)firstObserver);
		
		if (obsCol == null)
			return;

		Iterator iter = obsCol.iterator();
		while (iter.hasNext())
			observable.addObserver((BeansObserver)iter.next());			
	}
	
	/**
	 * Removes a {@link BeansObserver} implemented listener from this component.
	 * 
	 * @param o the observer to remove
	 */
	synchronized public void deleteObserver(BeansObserver o)
	{
		if (firstObserver == null)
			return;
			
		// Removing the first observer promotes the oldest entry of the collection, keeping
		// firstObserver non-null while any observer remains.
		if (firstObserver.equals(o))
		{
			firstObserver = null;
			
			if (obsCol == null || obsCol.isEmpty())
				return;
			
			Iterator iter = obsCol.iterator();
			firstObserver =  iter.next();
			iter.remove();
			if (obsCol.isEmpty())
				obsCol = null;
			return;			
		}
		
		if (obsCol == null)
			return;
			
		Iterator iterator = obsCol.iterator();
		while (iterator.hasNext())
		{
			if (iterator.next().equals(o))
				iterator.remove();
			// Nulling inside the loop is safe only because hasNext is still asked of the old
			// iterator, which then ends.
			if (obsCol.isEmpty())
				obsCol = null;
		}
		return;
	}

	/**
	 * Returns the {@link XmlObject} passed to the observers as the subject of
	 * a notification.
	 * 
	 */
	abstract public XmlObject getXmlObject();

	/**
	 * Notifies all registered {@link BeansObserver} objects without an
	 * argument.
	 * 
	 * @see #notifyObservers(Object)
	 */
	public void notifyObservers()
	{
		notifyObservers(null);
	}

	/**
	 * Notifies all registered {@link BeansObserver} objects, only if the
	 * object is marked as changed; the changed mark is cleared before the
	 * observers are called.
	 * 
	 * @see #notifyObservers()
	 */
	public void notifyObservers(Object arg)
	{
		// Read outside the lock as a quick exit; the lock below guards the changed flag.
		if (firstObserver == null)
			return;
		 
		Object[] extraObservers = null;
		synchronized (this)
		{
			// Without a call to setChanged nothing is sent, and the flag is cleared before calling
			// out, so a change made during notification triggers the next round.
			if (!changedVal)
				return;
			if (obsCol != null)
				extraObservers = obsCol.toArray();
			clearChanged();
		}
		
		XmlObject external = getXmlObject();
			
		// firstObserver is read again unlocked, so an observer removed after the snapshot may be
		// skipped here.
		if (firstObserver != null)
			try
			{
				( (BeansObserver) firstObserver).update(external, arg);
			}
			catch (Throwable th)
			{
				log.error("Failed to update Observer! " + th.getMessage(), th);
			}
			
		if (extraObservers == null)
			return;
		
		// Extra observers are called newest first, after the first observer.
		for (int i = extraObservers.length - 1; i >= 0; i--)
		{
			try
			{
				( (BeansObserver) extraObservers[ i ]).update(external, arg);
			}
			catch (Throwable th)
			{
				log.error("Failed to update Observer! " + th.getMessage(), th);
			}
		}
	}

	synchronized public void deleteObservers()
	{
		if (firstObserver == null)
			return;
		
		firstObserver = null;
		
		if (obsCol == null)
			return;
		
		obsCol = null;
		return;
	}

	/**
	 * Marks the {@link BeansObservableImpl} object as 'changed'.
	 * 
	 */
	synchronized public void setChanged()
	{
		changedVal = true;
	}

	/**
	 * Marks the {@link BeansObservableImpl} object as 'unchanged'.
	 * 
	 */
	synchronized protected void clearChanged()
	{
		changedVal = false;
	}

	/**
	 * Gets the value of the 'dirty' flag of the {@link BeansObservableImpl}
	 * object.
	 * 
	 * @return <code>true</code> if the {@link BeansObservableImpl} is
	 *         defined as dirty.
	 */
	synchronized public boolean hasChanged()
	{
		return changedVal;
	}

	/**
	 * Returns the number of currently registered observers.
	 * 
	 */
	synchronized public int countObservers()
	{
		if (this.firstObserver == null)
			return 0;
		
		if (obsCol == null)
			return 1;
			
		// The first observer lives outside obsCol, hence the +1.
		return obsCol.size() + 1;
	}
}
