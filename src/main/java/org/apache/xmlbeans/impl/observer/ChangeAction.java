package org.apache.xmlbeans.impl.observer;

import org.apache.xmlbeans.XmlObject;

/**
 * Holds one change: the {@link ChangeEventType} value and the changed
 * {@link XmlObject}.
 * 
 */
public class ChangeAction implements ChangeEventType
{
	private int eventType;

	private XmlObject object;

	/**
	 * The changed object stays null for events that carry none.
	 */
	public ChangeAction( int eventType )
	{
		this( eventType, null );
	}

	public ChangeAction( int eventType, XmlObject xmlObject )
	{
		this.object = xmlObject;
		this.eventType = eventType;
	}

	public int getEvent()
	{
		return eventType;
	}

	public XmlObject getChangedObject()
	{
		return object;
	}
}
