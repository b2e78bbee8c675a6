package org.apache.xmlbeans.impl.undo;

/**
 * Decides which markers reach the stacks and whether undo and redo may run; set it with
 * UndoRedoStacks.setStackMarkerFilter.
 */
public interface UndoRedoActionFilter
{
    /** True while incoming start and stop markers are to be left off the stacks. */
    boolean isHideIncomingMarker();

    /** True while undo and redo may run. */
    boolean isUndoRedoActionEnabled();
}
