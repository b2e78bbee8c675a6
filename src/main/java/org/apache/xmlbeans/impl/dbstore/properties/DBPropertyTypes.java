package org.apache.xmlbeans.impl.dbstore.properties;

/**
 * Property Types
 */
public interface DBPropertyTypes
{
	/**
	 * Version property
	 */
	public static final String VERSION = "Version";
	
	/**
	 * on/off, true when all on-demand store commands should not run
	 */
	public static final String DBMODEACTIVE = "DBModeActive";
	
	/**
	 * on-demand, incremental	
	 */
	public static final String DBMODETYPE = "DBModeType";

	/**
	 * Properties for DB detection
	 */
	public static final String EXISTURIEMBEDDED = "existURIembedded";

	/**
	 * Standalong detection
	 */
	public static final String EXISTURISTANDALONE = "existURIstandalone";

	/**
	 * Driver detection
	 */
	public static final String EXISTDRIVER = "existDriver";
	
	/**
	 * Collection to use
	 */
	public static final String DUMMYCOLLECTIONNAME = "dummyCollectionName";
	
	/**
	 * Default used, if SchemaDoc name is not provided
	 */
	public static final String DUMMYFILENAME = "dummyFileName";
	
	/**
	 * Default used, if SchemaType name is not provided
	 */
	public static final String DUMMYDOCFILENAME = "dummyDocFileName";
	
	/**
	 * Temporary collection name
	 */
	public static final String WORKCOLLECTIONNAME = "workCollectionName";

	/**
	 * eXist configuration file of the embedded database; empty: the bundled one
	 */
	public static final String EXISTCONFIGURATION = "existConfiguration";

	/**
	 * Folder of the dummy documents; empty: the bundled ones
	 */
	public static final String DUMMYFOLDER = "dummyFolder";

	/**
	 * User and password the collections are opened with
	 */
	public static final String EXISTUSER = "existUser";

	public static final String EXISTPASSWORD = "existPassword";
}
