package org.apache.xmlbeans.impl.observer;

import org.apache.xmlbeans.property.BeansProperties;
import org.apache.xmlbeans.property.PropertyUpdate;

/**
 * Holds the enabled state of the Observer feature, which follows the
 * "Observer" property.
 *
 */
public interface BeansObserverUser
{

	/**
	 * Registering in the static block makes the current "Observer" value reach enabled as soon as
	 * the class loads.
	 */
	static class ObserverState
	{
		public static boolean enabled;

		static
		{
			BeansProperties.addUpdateNotification( ObserverState.class, "Observer" );
		}

		public static void updateProperty( PropertyUpdate event )
		{
			// The same method could be registered for other keys, so it ignores any other
			// property.
			if ( !"Observer".equals( event.getProperty() ) )
				return ;
			enabled = event.getBoolean();
		}
	}
}
