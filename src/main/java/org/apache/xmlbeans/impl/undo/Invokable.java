package org.apache.xmlbeans.impl.undo;

/**
 * Function Invoker interface - it's expected that there is a list of possible redo/undo functions. 
 * So each of those functions gets specific ID, and when invoked there is a set of parameters that could be used for that function
 *  
 */
public interface Invokable
{
    /**
     * Runs the function named by ID with the arguments recorded for it; implementations decide how
     * parameters are laid out per ID.
     */
    void invoke(int ID, Object[] parameters);
}
