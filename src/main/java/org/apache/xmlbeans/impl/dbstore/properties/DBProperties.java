package org.apache.xmlbeans.impl.dbstore.properties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

import org.apache.xmlbeans.property.PropertyUpdate;

/**
 * Configuration manager. Loads the default properties from the package and a
 * user configuration file db.properties of the current dir.
 *
 */
public class DBProperties extends Properties implements DBPropertyTypes
{
	private static final long serialVersionUID = 1L;
	private final static String DEFAULT_PROP = "db.default.properties";
	private final static String PROPERTY = "db.properties";

	static private Properties instance;

	private static Hashtable updateList;

	private static Hashtable classToMethodList;

	private static Properties defaultProperties;
	/**
	 * Runs once when the class is initialised, so the defaults are in place before the first
	 * instance is built.
	 */
	static
	{
		updateList = new Hashtable();
		classToMethodList = new Hashtable();
		defaultProperties = new Properties();
		InputStream in = null;
		try
		{
			in = DBProperties.class.getResourceAsStream(DEFAULT_PROP);
			// If the resource is absent, in is null and load throws a NullPointerException, which
			// this catch does not handle.
			defaultProperties.load(in);
		}
		catch (IOException ioe)
		{
			System.err.println("Loading Defaultproperties failed! " + DEFAULT_PROP);
		}
		finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (Exception ee)
				{
					// Do nothing
				}

			}
		}
	}

	private DBProperties()
	{
		// User values shadow the defaults; getProperty falls back to defaultProperties only for
		// keys the file does not set.
		super(defaultProperties);
		reload();
	}

	/**
	 * Loads properties from the user config file "db.properties". If the file
	 * cannot be loaded, nothing happens.
	 */
	public void reload()
	{
		FileInputStream in = null;
		try
		{
			File propFile;
			// A missing file or a directory silently leaves only the defaults in effect.
			if (!( propFile = new File(DBProperties.PROPERTY)).isFile())
				return;
			in = new FileInputStream(propFile);
			// Loading adds to the current entries; keys removed from the file keep their earlier
			// value.
			super.load(in);
			in.close();
		}
		catch (Exception e)
		{
			System.out.println("Loading Property File failed!! " + DBProperties.PROPERTY
					+ " Using default values..");
		}
		finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException e)
				{
					// Do Nothing
				}
			}
		}
		return;
	}

	/**
	 * Saves all properties to the db.properties file
	 */
	public void save()
	{
		FileOutputStream out = null;
		try
		{
			out = new FileOutputStream(PROPERTY);
			// Only entries set on this object are written, not the defaults behind them.
			super.save(out, "OdxProperties");
			out.close();

		}
		catch (Exception e)
		{
			System.err.println("Saving Property File failed!! " + PROPERTY);
		}
		finally
		{
			if (out != null)
			{
				try
				{
					out.close();
				}
				catch (IOException e)
				{
					// Do Nothing
				}
			}
		}
	}

	/**
	 * Returns the singelton instance of the Properties
	 *
	 * @return the properties object
	 */
	public static synchronized Properties getInstance()
	{
		if (instance == null)
		{
			instance = new DBProperties();
		}
		return instance;
	}

	/**
	 * Sets a named property to a given value. The registered classes will get
	 * notified about a change.
	 *
	 * @param key the property name
	 * @param value the new value
	 */
	public synchronized Object setProperty(String key, String value)
	{
		try
		{
			return super.setProperty(key, value);
		}
		finally
		{
			// Listeners run in the finally block, so they are notified even if the store throws.
			updatePropertyListener(key, value);
		}
	}

	private void updatePropertyListener(String key, String value)
	{
		HashSet updater;
		// Keys with no registered class notify nobody.
		if ((updater = (HashSet) updateList.get(key)) == null)
			return;

		PropertyUpdate event = new PropertyUpdate(key, value);
		Iterator ii = updater.iterator();
		while (ii.hasNext())
		{
			try
			{
				( (Method) classToMethodList.get(ii.next())).invoke(null, new Object[]
				{ event });
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Adds the class to the notification list of the given property. The
	 * class must have a static method accepting one PropertyUpdate object,
	 * which is called at once with the current value.
	 *
	 * @param listener the class to notify
	 * @param key the property name
	 * @throws IllegalArgumentException
	 *                 if the class has no such method
	 */

	public static void addUpdateNotification(Class listener, String key)
	{
		HashSet updater;
		// The key's set is created before validation, so a rejected class still leaves an empty
		// set behind.
		if (updateList.containsKey(key))
			updater = (HashSet) updateList.get(key);
		else
		{
			updater = new HashSet();
			updateList.put(key, updater);
		}

		try
		{
			// check for valid method and type
			Method methods[] = listener.getMethods();
			Class[] params;
			Method method;
			// The first public method taking exactly one PropertyUpdate wins; later matches are
			// ignored.
			for (int i = 0; i < methods.length; i++)
			{
				method = methods[i];
				params = method.getParameterTypes();
				if ((params == null) || (params.length != 1)
						|| (!params[ 0 ].equals(PropertyUpdate.class)))
					continue;

				// store the reference of the method to invoke
				classToMethodList.put(listener, method);
				updater.add(listener);
				try
				{
					// The listener gets the current value at once, possibly null when the key is
					// unset.
					method.invoke(null, new Object[]
					{ new PropertyUpdate(key, getInstance().getProperty(key)) });
				}
				catch (Exception e)
				{
					System.err.println("registerUpdate Property Failed! " + key);
				}
				return;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Reached only when no matching method was found or reflection failed.
		throw new IllegalArgumentException("Not valid Classfile!");
	}

	/**
	 * Removes the class from the notification list of the given property
	 *
	 * @param listener the class to remove
	 * @param key the property name
	 */
	public static void removeUpdateNotification(Class listener, String key)
	{
		HashSet updater;
		if ((updater = (HashSet) updateList.get(key)) == null)
			return;

		if (!updater.contains(listener))
			return;
		// Removing the last listener drops the whole set, so the key is no longer looked up.
		if (updater.size() == 1)
			updateList.remove(key);
		else
			updater.remove(listener);
	}
}
