/*
 * Keeps a copy of a redo stack, taken at construction, as a stack marker that also carries the
 * invisible tag.
 */
package org.apache.xmlbeans.impl.undo.marker;

import java.util.Collection;
import java.util.LinkedList;

public class BaseRedoBackupMarker implements StackMarker, InvisibleMarker {


  private LinkedList backupRedoStack = new LinkedList();
  /**
   * Returns the live list, not a copy.
   */
  public LinkedList getBackupRedoStack() {
    return backupRedoStack;
  }

  public BaseRedoBackupMarker(Collection redoStack) {
    backupRedoStack.addAll(redoStack);
  }

  @Override
  public String toString() {
    return BaseRedoBackupMarker.class.getName();
  }
}
