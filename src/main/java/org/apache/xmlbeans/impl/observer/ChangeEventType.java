package org.apache.xmlbeans.impl.observer;

import java.lang.reflect.Field;

/**
 * This interface represents the type of a change happened in an instance.
 * 
 */
public interface ChangeEventType
{

	/**
	 * The DOMNode referenced by the instance has changed.
	 */
	final static int NODE_CHANGED = 0;

	/**
	 * A DOM node has be inserted into the responsible subtree. This is only
	 * reported at change of the particular object which references only the
	 * inserted node. This means that all parent objects of the affected branch
	 * will report a <code>NODE_CHANGED</code> event.
	 */
	final static int NODE_INSERT = 1;

	/**
	 * A DOM node has be removed from the responsible subtree. This is only
	 * reported at change of the particular object which reference only to the
	 * removed node. This means that all parent instances will report a
	 * <code>NODE_CHANGED</code> event.
	 */
	final static int NODE_REMOVE = 2;

	/**
	 * A DOM node has be replaced by another DOM node.
	 */
	final static int NODE_REPLACED = 3;

	/*
	 * In case of an given DOMNode structure (regardless of the type, wether
	 * attribute, properties (by bean) or an {@link org.apache.xmlbeans.XmlObject}) the
	 * instance do not have an change in his branch.
	 */
	final static int NONE = -1;

	/**
	 * getFields sees every constant here, and the first whose int equals id gives the name.
	 */
	static class Util
	{
		public static String getTextValue( int id )
		{
			Field fields[] = ChangeEventType.class.getFields();
			for ( int i = 0; i < fields.length; i++ )
			{
				try
				{
					// getInt fails for a field that is not an int; the catch skips it.
					if ( fields[ i ].getInt( null ) != id )
						continue;
					return fields[ i ].getName();
				}
				catch ( Exception e )
				{
					// Ignore
				}
			}
			// Unknown ids give a readable name instead of failing, e.g. 7 gives "undefined_7".
			return "undefined_" + id;
		}
	}
}
