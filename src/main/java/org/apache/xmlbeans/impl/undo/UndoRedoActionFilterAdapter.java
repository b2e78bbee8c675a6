package org.apache.xmlbeans.impl.undo;

/**
 * The default filter: it hides no marker and always allows undo and redo. Extend it to change
 * one of the two decisions.
 */
public class UndoRedoActionFilterAdapter implements UndoRedoActionFilter
{
    public boolean isHideIncomingMarker()
    {
        // Markers always reach the stacks.
        return false;
    }

    public boolean isUndoRedoActionEnabled()
    {
        // Undo and redo are never blocked.
        return true;
    }
}
