package org.apache.xmlbeans.logger;

import java.io.File;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.xml.DOMConfigurator;
import org.apache.xmlbeans.property.BeansProperties;
import org.apache.xmlbeans.property.BeansPropertyTypes;

/**
 * This is a standard Logger Class.
 * The log4j configuration file is taken from the bean property
 * Log4JProperty, which is a normal properties file or a xml file.
 * If that file does not exist, the bundled default configuration is used.
 */

public class BeansLogger {

    private static Logger logger =Logger.getLogger(BeansLogger.class);
	    
    private static final String LOGGER_DEFAULT_EXTERNAL_PROPERTY = "log4j.beans.xml";
    private static final String LOGGER_DEFAULT_PROPERTY = "log4j.beans.default.xml";
    private static final String LOG4J_LOGGER_NAME_DEFAULT = "BEANSLOGGER";
   
    private static Logger instance=null;

    /**
     * In milliseconds: 60 * 1000 = 60000, so a watched configuration file is checked once a
     * minute.
     */
    private static final long UPDATE_INTERVAL = 60*1000;  // Update alle 60 Sekunden
    
    /**
     * Called once by getInstance, which then hands out the logger built here.
     */
    private static Logger initLogger(){
	InputStream iStream = null;    	   
	try {   
	    Properties props = BeansProperties.getInstance();
	    // The file name decides the configurator: a name ending in ".xml" is read as DOM, anything
	    // else as properties.
	    String property = props.getProperty(BeansPropertyTypes.LOG4J_PROPERTY, LOGGER_DEFAULT_EXTERNAL_PROPERTY);
	    String name = props.getProperty(BeansPropertyTypes.LOG4J_LOGGER_NAME,LOG4J_LOGGER_NAME_DEFAULT);
	    // Only an existing regular file is watched; a directory or a missing path falls through to
	    // the bundled default.
	    if (new File(property).isFile()){
		if (property.endsWith(".xml")) {
		    DOMConfigurator.configureAndWatch(property, UPDATE_INTERVAL);
		}
		else {
		    PropertyConfigurator.configureAndWatch(property, UPDATE_INTERVAL);
		}
	    }
	    else {
		// The bundled default is loaded once and never watched, so changing it needs a restart.
		property = LOGGER_DEFAULT_PROPERTY;
		// get Resource as Stream
		// The name is relative, so it is resolved against this class's package on the class path.
		iStream = BeansLogger.class.getResourceAsStream(property);
		if (property.endsWith(".xml")) {
		    DOMConfigurator log4jDom = new DOMConfigurator();
		    log4jDom.doConfigure(iStream, LogManager.getLoggerRepository());
		}
		else {
		    Properties defaultProp = new Properties();
		    defaultProp.load(iStream);
		    PropertyConfigurator.configure(defaultProp);
		}
	    }
	    instance= Logger.getLogger(name);
	    
	}
	catch (Exception e){
	    e.printStackTrace();
	    throw new IllegalArgumentException("Can not create BeansLogger!");
	}   
	finally {
	    if (iStream != null){
		try { iStream.close();}catch(Exception ex) {}
	    }
	}
	return instance;
    } 
	
	
    /**
     * Return the used logger
	 * @return Logger
	 */
    public static synchronized Logger getInstance(){
        if (instance == null)
            initLogger();
        return instance;
    }
}
