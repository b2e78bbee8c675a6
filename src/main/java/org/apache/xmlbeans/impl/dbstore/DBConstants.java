/*
 * Reads the database settings once, when the class is initialised, from the DBProperties instance,
 * using a built-in default for each key that has no value. The static block first registers this
 * class for update notifications on Version, then clears init, and only then fills the constants.
 * After that, updateProperty throws on any Version update. A path setting left empty is resolved
 * through pathSetting, and a failure there aborts class initialisation.
 */
package org.apache.xmlbeans.impl.dbstore;

import java.io.File;

import org.apache.xmlbeans.impl.dbstore.properties.DBProperties;
import org.apache.xmlbeans.impl.dbstore.properties.DBPropertyTypes;
import org.apache.xmlbeans.property.PropertyUpdate;

/**
 * This class contains all config values for XML document storage within the XML database.
 * <p/>
 */
public abstract class DBConstants {

    /**
     * Stays true only while the static block registers for notifications; once it is false,
     * updateProperty refuses a Version change.
     */
    private static boolean init = true;
    protected static final String VERSION;
    protected static final boolean DBMODEACTIVE;
    protected static final String DBMODETYPE;
    protected static final String EXISTDRIVER;
    protected static final String EXISTURIEMBEDDED;
    protected static final String EXISTURISTANDALONE;
    protected static final String DUMMYCOLLECTIONNAME;
    protected static final String DUMMYFILENAME;
    protected static final String DUMMYDOCFILENAME;
    protected static final String WORKCOLLECTIONNAME;
    protected static final String EXISTCONFIGURATION;
    protected static final String DUMMYFOLDER;
    protected static final String EXISTUSER;
    protected static final String EXISTPASSWORD;

    static {
        String[] props = {"Version"};
        for (int i = 0; i < props.length; i++) {
            DBProperties.addUpdateNotification(DBConstants.class,
                    props[i]);
        }
        init = false;

        VERSION = DBProperties.getInstance().getProperty("Version", "1.00");
        // Only a value equal to "true", ignoring case, turns DB mode on: "TRUE" gives true, while
        // "yes", "1" or the default "false" give false.
        DBMODEACTIVE = Boolean.TRUE.toString().equalsIgnoreCase(DBProperties.getInstance().getProperty("DBModeActive", Boolean.FALSE.toString()));
        DBMODETYPE = DBProperties.getInstance().getProperty("DBModeType", "embedded");
        EXISTDRIVER = DBProperties.getInstance().getProperty("existDriver", "org.exist.xmldb.DatabaseImpl");
        EXISTURIEMBEDDED = DBProperties.getInstance().getProperty("existURIembedded", "xmldb:exist:///");
        EXISTURISTANDALONE = DBProperties.getInstance().getProperty("existURIstandalone", "xmldb:exist://localhost:8080/exist/xmlrpc");
        DUMMYCOLLECTIONNAME = DBProperties.getInstance().getProperty("dummyCollectionName", "/db/dummy/");
        DUMMYFILENAME = DBProperties.getInstance().getProperty("dummyFileName", "dummy.xml");
        DUMMYDOCFILENAME = DBProperties.getInstance().getProperty("dummyDocFileName", "dummyDoc.xml");
        WORKCOLLECTIONNAME = DBProperties.getInstance().getProperty("workCollectionName", "/db/work/");
        // An empty path setting means the eXist configuration or dummy documents bundled beside
        // this class.
        EXISTCONFIGURATION = pathSetting(DBPropertyTypes.EXISTCONFIGURATION, "exist/conf.xml");
        DUMMYFOLDER = pathSetting(DBPropertyTypes.DUMMYFOLDER, "exist");
        EXISTUSER = DBProperties.getInstance().getProperty(DBPropertyTypes.EXISTUSER, "admin");
        EXISTPASSWORD = DBProperties.getInstance().getProperty(DBPropertyTypes.EXISTPASSWORD, "");
    }

    /**
     * Returns the configured value when it is non-empty. Otherwise it looks up bundled relative to
     * this class's package and turns the resource URL into a file path. A missing resource, or one
     * not on the file system such as inside a jar, ends in an IllegalStateException that names the
     * key to set.
     */
    private static String pathSetting(String key, String bundled) {
        String value = DBProperties.getInstance().getProperty(key, "");
        if (value.length() > 0)
            return value;
        try {
            return new File(DBConstants.class.getResource(bundled).toURI()).getPath();
        }
        catch (Exception e) {
            throw new IllegalStateException("Set " + key + ": the bundled " + bundled + " is not a file", e);
        }
    }

    /**
     * Throws IllegalAccessError for a Version update that arrives after class initialisation;
     * updates to any other key return without effect.
     */
    public static void updateProperty(PropertyUpdate values) {
        if (!init && values.getProperty().equals("Version"))
            throw new IllegalAccessError("Illegal DBProperty modification!");
    }
}
