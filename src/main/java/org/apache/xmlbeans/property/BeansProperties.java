/*
 * Holds one process-wide property set that is loaded from a file over bundled defaults, can be
 * saved back, and tells registered classes when a value changes. A static block reads the defaults
 * from the class path first, and getInstance builds the single object, whose constructor chains
 * those defaults and then calls reload. The file path sits in a static field that setPropertyFile
 * may change only before that first getInstance. setProperty stores a value and then passes a
 * PropertyUpdate to the static method of each class registered for that key through
 * addUpdateNotification.
 */
package org.apache.xmlbeans.property;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * This Class is refer as Singleton.
 * It reads the properties from the file and writes back the values to the file.
 * Format is java.util.Properties
 */

public class BeansProperties extends Properties implements BeansPropertyTypes{
    private final static long serialVersionUID = 1;
    private final static String DEFAULT_PROP = "beans.default.properties";
    /**
     * Not final: setPropertyFile replaces it, and reload and save read it on every call.
     */
    private static String PROPERTY = "beans.properties";
    private static Properties defaultProperties = new Properties();
    private static Properties instance=null;
    /**
     * Maps a property key to the set of classes registered for it.
     */
    private static Hashtable updateList = new Hashtable();
    /**
     * Maps each registered class to its single callback method, so a class registered for several
     * keys uses the same method for all of them.
     */
    private static Hashtable classToMethodList =new Hashtable();
	
    static {
        InputStream iStream = null;
        try  {
            // The relative name is resolved against this class's package on the class path.
            iStream = BeansProperties.class.getResourceAsStream(DEFAULT_PROP );
            defaultProperties.load(iStream);
        } catch (IOException e){
            System.err.println("Loading Defaultproperties failed! " +DEFAULT_PROP);
        }  
        finally  {
            if (iStream != null) 
                try { iStream.close(); } catch (Exception e) {}   
        }
    }

    public static void setPropertyFile(String file)throws IllegalAccessException{
        if (!new File(file).isFile()) throw new IllegalArgumentException("File not exist!");
        if (instance != null) throw new IllegalAccessException("The Property File Location can only be changed in front of the first Property access!");
        PROPERTY = file;
    }
    private BeansProperties(){
        // Keys missing from this table fall back to the bundled defaults through getProperty.
        super(defaultProperties);
        reload();
    }

    public void reload() {
        FileInputStream fStream= null;
        try{
            File file =null;
            // A missing file is not an error, and the instance then holds only the defaults.
            // Loading again adds or overwrites keys, and keys no longer in the file keep their
            // earlier values.
            if ((file = new File(PROPERTY)).isFile()) {
                fStream = new FileInputStream(file);
                super.load(fStream);
                fStream.close();
            }
		
        }catch(Exception ex){
            System.out.println("Loading Property File failed!! " +PROPERTY+" Using default values..");
        }
        finally {
            if ( fStream != null) try {fStream.close();}catch (IOException ex){} 
        }
    }
    public void save() {
        FileOutputStream fOutStream= null;
        try{
            // Writes only this table's own entries, not the defaults.
            fOutStream = new FileOutputStream(PROPERTY);
            super.save(fOutStream, "OdxProperties");
            fOutStream.close();
        }catch(Exception ex){
            System.err.println("Saving Property File failed!! " +PROPERTY);
        }
        finally {
            if ( fOutStream != null) try {fOutStream.close();}catch (IOException ex){}
        }

    }
    /**
     * Synchronized, so two threads calling this first at the same time share one instance.
     */
    public static synchronized Properties getInstance(){
        if (instance == null){
            instance = new BeansProperties();
        }
        return instance;
    }
    public synchronized Object setProperty(String key, String value) {
        try {
            return super.setProperty(key, value);
        } finally {
            // Runs in finally, so the listeners are called after the store attempt.
            updatePropertyListener(key, value);
        }

    }
    private void updatePropertyListener(String key, String value){
        HashSet set = (HashSet) updateList.get(key);
        if (set == null) return;
        PropertyUpdate update = new PropertyUpdate(key, value);
        Object[] classes = new Object[set.size()];
        classes = set.toArray(classes);
        for (int i=0;i<classes.length;i++){
            try {
                Method method = (Method) classToMethodList.get(classes[i]);
                // The null target means the callback is called as a static method.
                method.invoke(null, new Object[] {update});
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
			
        }
    }
    public static void addUpdateNotification(Class classID, String key) {
        HashSet set = null;
		
        if (updateList.containsKey(key)) {
            set = (HashSet) updateList.get(key);
        } else {
            set = new HashSet();
            updateList.put(key, set);
        }
        try{
            // test ob Methode mit Parameter PropertyUpdate vorhanden
            Method methodList[] = classID.getMethods();
            for (int z=0;z<methodList.length;z++){
                Method method = methodList[z];
                Class params[] = method.getParameterTypes();
                // The first public method, declared or inherited, with exactly one PropertyUpdate
                // parameter becomes the callback; if there is none, the loop ends and the
                // IllegalArgumentException below is thrown.
                if (params != null && params.length == 1) {
                    if ( params[0].equals(PropertyUpdate.class)){
                        // Methode gefunden => registrieren
                        classToMethodList.put(classID, method);
                        method.setAccessible(true);
                        set.add(classID);
                        // jetzt update Aufnehmen
                        try{	
                            // Sends the current value at once; if the key has no value, the
                            // PropertyUpdate constructor throws, and the catch only reports it
                            // while the class stays registered.
                            method.invoke(null, new Object[] {new PropertyUpdate(key, getInstance().getProperty(key))} );
                            return;
                        }
                        catch(Exception e){
                            System.err.println("registerUpdate Property Failed! " +key);
                            e.printStackTrace();
                            return;
                        }
						
                    }
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        throw new IllegalArgumentException("Not valid Classfile!");
    }
    public static void removeUpdateNotification(Class classID, String key) {
        HashSet set = (HashSet) updateList.get(key);
        if (set != null && set.contains(classID)) {
            // Removing the last class drops the key, so later updates for it return early.
            if (set.size() == 1) {
                updateList.remove(key);
            }
            else {
                set.remove(classID);
            }
            return;
        }
    }

    public synchronized String toString() {
        StringBuffer buffer = new StringBuffer("Defaults: \r\n");
        // defaults is the table inherited from Properties, which here holds the bundled defaults.
        Iterator iter = defaults.entrySet().iterator();
        Map.Entry entry = null;
        while (iter.hasNext()) {
            entry = (Map.Entry) iter.next();
            buffer.append(" " + entry.getKey() + " -> " + entry.getValue() + "\r\n");
        }
        buffer.append("Values: \r\n");
        iter = super.entrySet().iterator();
        while (iter.hasNext()) {
            entry = (Map.Entry) iter.next();
            buffer.append(" " + entry.getKey() + " -> " + entry.getValue() + "\r\n");
        }
        return buffer.toString();
    }

}
