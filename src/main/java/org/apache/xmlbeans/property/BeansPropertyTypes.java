package org.apache.xmlbeans.property;

/**
 * This Class defines all in other parts of the System used property types
 */

public interface BeansPropertyTypes{	
	/**
	 * boolean 
	 * if switch on it activates the Undo-Redo support
	 */
	public static final String UNDO_REDO = "UndoRedoSupport";  
	
	/**
	 * int
	 * if Undo-Redo support is switched on, it defines the history Items can be undone
	 */
	public static final String UNDO_STACK_SIZE = "UndoStackSize";
        
        /**
         * String LOG4J_PROPERTY
         * location of the log4j configuration file
         */
        public static final String LOG4J_PROPERTY = "Log4JProperty";

        /**
         * String LOG4J_LOGGER_NAME
         * name of the used log4j logger
         */
        public static final String LOG4J_LOGGER_NAME = "Log4JLoggerName";

        /**
         *  
         * boolean DB_ACCESS
         */
        public static final String DB_ACCESS = "DbAccess";
        
	/**
	 * boolean
	 * Activates the recording of all Node Values all time while editing a value
	 * it makes a dynamic redo/undo during the change of attributes/double Entries possible
	 */
	public static final String DYNAMIC_UNDO_REDO = "DynamicUndoRedo";  
	
	/**
	 * boolean
	 * if switch on this application works only as observer
	 */
	public static final String OBSERVER = "Observer"; // boolean
}
