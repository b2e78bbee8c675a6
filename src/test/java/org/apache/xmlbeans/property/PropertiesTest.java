/*
 * Checks the bean and database property singletons. Each overlays a user file on bundled defaults,
 * tells registered classes when a key changes, and can save and reload its file. The @BeforeClass
 * step writes both user files before any test touches a singleton, because the files are read only
 * when a singleton is first built. The tests share state through the singletons and through
 * Listener.last.
 */
package org.apache.xmlbeans.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Properties;

import org.apache.xmlbeans.impl.dbstore.properties.DBProperties;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Runs in a JVM of its own: the user files are read when the singletons are first built. */
public class PropertiesTest
{
    private static File beansFile;
    /**
     * A fixed relative name: the database properties are expected to find db.properties in the
     * working directory.
     */
    private static final File DB_FILE = new File("db.properties");

    /**
     * The test expects registration to need a static updateProperty(PropertyUpdate) method and to
     * call it with an update whose text is "key: value".
     */
    public static class Listener
    {
        /**
         * Static, because listeners are registered as classes, not instances.
         */
        static String last;

        public static void updateProperty(PropertyUpdate update)
        {
            last = update.toString();
        }
    }

    private static void write(File f, String text) throws IOException
    {
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
    }

    @BeforeClass
    public static void userFiles() throws Exception
    {
        beansFile = File.createTempFile("beans", ".properties");
        write(beansFile, "UndoStackSize=7\nCustomKey=mine\n");
        // This must run before the first getInstance; after that the call is refused.
        BeansProperties.setPropertyFile(beansFile.getPath());
        write(DB_FILE, "workCollectionName=/db/mine/\n");
    }

    @AfterClass
    public static void removeFiles()
    {
        beansFile.delete();
        DB_FILE.delete();
    }

    @Test
    public void theUserFileOverridesTheBundledDefaults() throws Exception
    {
        Properties beans = BeansProperties.getInstance();
        // The "7" comes from the user file, while Observer, and DBModeType below, come from the
        // bundled defaults.
        assertEquals("7", beans.getProperty("UndoStackSize"));
        assertEquals("false", beans.getProperty("Observer"));
        Properties db = DBProperties.getInstance();
        assertEquals("/db/mine/", db.getProperty("workCollectionName"));
        assertEquals("embedded", db.getProperty("DBModeType"));
        try
        {
            // Refused even with the same path, because the singleton is already built.
            BeansProperties.setPropertyFile(beansFile.getPath());
            fail("the file is read already");
        }
        catch (IllegalAccessException expected)
        {
        }
        try
        {
            // A missing path gives IllegalArgumentException even now, so the existence check is
            // expected to run before the already-read check.
            BeansProperties.setPropertyFile("no such file");
            fail("missing file");
        }
        catch (IllegalArgumentException expected)
        {
        }
    }

    @Test
    public void registeredClassesHearOfChanges()
    {
        // Registering reports the current value at once, so last holds "CustomKey: mine" without
        // any set.
        BeansProperties.addUpdateNotification(Listener.class, "CustomKey");
        assertEquals("CustomKey: mine", Listener.last);
        BeansProperties.getInstance().setProperty("CustomKey", "changed");
        assertEquals("CustomKey: changed", Listener.last);
        BeansProperties.removeUpdateNotification(Listener.class, "CustomKey");
        BeansProperties.getInstance().setProperty("CustomKey", "unheard");
        // After removal, a set reaches no listener and last keeps the earlier text.
        assertEquals("CustomKey: changed", Listener.last);

        DBProperties.addUpdateNotification(Listener.class, "DBModeType");
        assertEquals("DBModeType: embedded", Listener.last);
        DBProperties.getInstance().setProperty("DBModeType", "standalone");
        assertEquals("DBModeType: standalone", Listener.last);
        // Puts back the default value for the other tests that share the singleton.
        DBProperties.getInstance().setProperty("DBModeType", "embedded");
    }

    @Test
    public void aClassWithoutUpdatePropertyIsRefused()
    {
        try
        {
            // String has no updateProperty(PropertyUpdate), so it is refused when registered.
            BeansProperties.addUpdateNotification(String.class, "CustomKey");
            fail("no updateProperty(PropertyUpdate)");
        }
        catch (IllegalArgumentException expected)
        {
        }
        try
        {
            DBProperties.addUpdateNotification(String.class, "Version");
            fail("no updateProperty(PropertyUpdate)");
        }
        catch (IllegalArgumentException expected)
        {
        }
    }

    @Test
    public void saveWritesTheFileAndReloadReadsItBack() throws Exception
    {
        BeansProperties beans = (BeansProperties) BeansProperties.getInstance();
        beans.setProperty("CustomKey", "saved");
        // Writes the values held in memory, including a key that the defaults lack, to the user
        // file.
        beans.save();
        assertTrue(new String(Files.readAllBytes(beansFile.toPath())).contains("CustomKey=saved"));
        beans.setProperty("CustomKey", "unsaved");
        // Reload replaces the unsaved change with the file content, so "saved" returns.
        beans.reload();
        assertEquals("saved", beans.getProperty("CustomKey"));

        DBProperties db = (DBProperties) DBProperties.getInstance();
        db.setProperty("dummyFileName", "saved.xml");
        db.save();
        db.setProperty("dummyFileName", "unsaved.xml");
        db.reload();
        assertEquals("saved.xml", db.getProperty("dummyFileName"));
    }
}
