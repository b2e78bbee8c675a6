package org.apache.xmlbeans.impl.undo;

/**
 * Listener registered with UndoRedoStacks.addUndoListener; the stacks call it when their content
 * changes, so that a user interface can refresh its undo and redo actions.
 */
public interface UndoListener
{
    /** All stacks were dropped. */
    void clear();

    /** The undo or redo actions on offer may have changed. */
    void guiUpdate();

    /** A change was recorded on a stack. */
    void stackChanged();

    /** An undo or redo run has ended. */
    void undoRedoActionDone();
}
