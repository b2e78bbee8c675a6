package org.apache.xmlbeans.impl.undo;

/**
 * Marker interface for undoable objects.
 */
public interface Undoable {
	
}
