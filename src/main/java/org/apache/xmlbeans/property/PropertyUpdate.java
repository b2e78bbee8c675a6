/*
 * Carries one property key and its new value to registered listeners, and can read the value as a
 * boolean or an int.
 */
package org.apache.xmlbeans.property;

/**
 * This is a handsome class to notifcate Components 
 * when Property Values was change.
 */

public class PropertyUpdate{

    private String property;
    private String value;
		
    public PropertyUpdate(String property, String value){
        if (property == null || value == null) throw new IllegalArgumentException();
        this.property = property;
        this.value = value;
    }
    public String getProperty(){
        return property;
    }
    public String getValue(){
        return value;
    }
    public boolean getBoolean(){
        // Gives true only for "true" in any letter case, and false for any other text.
        return (Boolean.valueOf(value)).booleanValue();
	}
    public int getInt(){
        // Throws NumberFormatException if the value is not a decimal int.
        return (Integer.valueOf(value)).intValue();
	}		
	
    public String toString(){
        return property + ": " + value;
    }
}
