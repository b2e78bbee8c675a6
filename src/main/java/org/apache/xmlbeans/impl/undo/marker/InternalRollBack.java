/*
 * A redo-backup marker whose only change from its base is its class-name string.
 */
package org.apache.xmlbeans.impl.undo.marker;

import java.util.Collection;

public class InternalRollBack extends BaseRedoBackupMarker {

  public InternalRollBack(Collection redoStack) {
    super(redoStack);
  }

  public String toString() {
    return InternalRollBack.class.getName();
  }
}
