/*
 * Checked exception that carries only a message string, adding nothing else to Exception.
 */
package org.apache.xmlbeans.impl.store;

public class CursorUndoException extends Exception {
    private static final long serialVersionUID = -2365387278892173622L;

    public CursorUndoException(String s) {
        super(s);
    }
}
